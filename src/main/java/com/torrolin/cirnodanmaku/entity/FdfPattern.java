/*
 * Simulates a scripted bullet pattern one frame at a time: emitter rows from FdfData.EMITTERS
 * spawn bodies into four layers, and rule texts schedule timed changes to emitter, body and
 * boss-center values. Each step updates each layer's emitters (until finished) and then its
 * bodies, moves the center, and wraps the clock every PERIOD frames, which re-rolls emitter state.
 * Rule texts become Groups of Rules, and a firing Rule becomes an Action that changes one float
 * slot per frame until its duration runs out. All randomness passes through draw, so for a given
 * supplier the order of calls fixes the result; callers read layers or bodies() and must call
 * cleanup to drop dead bodies.
 */
package com.torrolin.cirnodanmaku.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.DoubleSupplier;

public final class FdfPattern {
   /**
    * PERIOD is the clock cycle length; DURATION is the frame at which a non-native pattern stops
    * emitting and drains; STILL_GRACE and TAIL_FADE bound how long a draining body may linger and
    * how many frames its final fade takes.
    */
   public static final int PERIOD = 1600, DURATION = 6180, STILL_GRACE = 120, TAIL_FADE = 20;
   public static final double PX = 0.0578;
   private static final float RAD = (float) (Math.PI / 180), DEG = (float) (180 / Math.PI);
   private static final String[] EMITTER_NAMES = { "发射位置X", "发射位置Y", "半径", "半径方向", "条数", "周期", "角度", "范围", "速度", "速度方向", "加速度", "加速度方向", "生命", "类型", "宽比", "高比", "红", "绿", "蓝", "不透明度", "朝向", "子弹速度", "子弹速度方向", "子弹加速度", "子弹加速度方向", "横比", "纵比", "雾化效果", "消除效果", "高光效果", "拖影效果", "出屏即消", "无敌状态" };
   private static final int[] EMITTER_INDEX = { 10, 11, 12, 13, 15, 16, 17, 19, 20, 21, 23, 24, 26, 27, 28, 29, 30, 31, 32, 33, 34, 37, 38, 40, 41, 43, 44, 45, 46, 47, 48, 49, 50 };
   private static final String[] BODY_NAMES = { "生命", "类型", "宽比", "高比", "红", "绿", "蓝", "不透明度", "朝向", "子弹速度", "子弹速度方向", "子弹加速度", "子弹加速度方向", "横比", "纵比", "雾化效果", "消除效果", "高光效果", "拖影效果", "出屏即消", "无敌状态" };

   private final DoubleSupplier random;
   private final boolean nativeBounds;
   /**
    * Indexed by layer 0..3, taken from template slot 1 of each emitter row; emitters of layer l
    * only add bodies to layers[l].
    */
   private final List<Emitter>[] emitters;
   public final List<Body>[] layers;
   private final List<Action> centerActions = new ArrayList<>();
   private final List<Rule> centerRules = new ArrayList<>();
   private final float[] center = new float[4];
   /**
    * ox and oy are the launch origin that follows the boss at offset (+93, -13); emitters shift
    * their own position by (ox - 315, oy - 140) when firing.
    */
   private float bossX = 224, bossY = 170, ox = 317, oy = 157, cvx, cvy;
   /**
    * A NaN soloDirection means aim at the player position; any other value replaces aiming
    * entirely.
    */
   private float playerX = 317, playerY = 407, soloDirection = Float.NaN;
   private int serial;
   /**
    * clock runs from 1 to PERIOD and drives every emitter and center rule; randomCalls counts each
    * draw from the supplier.
    */
   public int frame, clock = 1, randomCalls;
   public boolean finished;

   public FdfPattern(DoubleSupplier random, boolean nativeBounds) {
      this.random = random;
      this.nativeBounds = nativeBounds;
      this.emitters = new List[4];
      this.layers = new List[4];
      for (int i = 0; i < 4; i++) {
         this.emitters[i] = new ArrayList<>();
         this.layers[i] = new ArrayList<>();
      }
      for (String line : FdfData.EMITTERS) {
         Emitter e = new Emitter(line);
         // The row's slot 1 must be 0..3 or the layer lookup fails.
         this.emitters[(int) e.template[1]].add(e);
      }
      for (String rule : FdfData.CENTER) {
         // Center rules can only address the four center slots in this name order: speed,
         // direction, acceleration and its direction.
         this.centerRules.add(new Rule(rule, new String[] { "速度", "速度方向", "加速度", "加速度方向" }, null));
      }
      resetEmitters();
   }

   public void target(float x, float y) {
      this.playerX = x;
      this.playerY = y;
      // Setting a target clears any solo aim, so aiming goes back to the player position.
      this.soloDirection = Float.NaN;
   }

   public void soloAim(double directionDegrees) {
      this.soloDirection = (float) directionDegrees;
   }

   /**
    * Returns a new list in layer order 0..3, so callers may iterate it while step adds bodies to
    * the layer lists.
    */
   public List<Body> bodies() {
      ArrayList<Body> out = new ArrayList<Body>();
      for (List<Body> l : this.layers) out.addAll(l);
      return out;
   }

   public void step() {
      this.frame++;
      this.ox = this.bossX + 93;
      this.oy = this.bossY - 13;
      // Emitters run before bodies of the same layer, so a body spawned this frame is updated in
      // the same frame and leaves with age 1.
      for (int l = 0; l < 4; l++) {
         if (!this.finished) for (Emitter e : this.emitters[l]) e.update(l);
         // Bodies are still updated after finished so that draining bodies keep moving and fading.
         for (Body b : this.layers[l]) if (!b.dead) b.update();
      }
      if (!this.finished) {
         updateCenter();
         // When the clock passes PERIOD it restarts at 1, pending center actions are dropped and
         // every emitter is reset, which draws new random speed and direction offsets.
         if (++this.clock > PERIOD) {
            this.clock = 1;
            this.centerActions.clear();
            resetEmitters();
         }
      }
      if (!this.nativeBounds && !this.finished && this.frame >= DURATION) {
         this.finished = true;
         // Only non-native patterns end this way; native ones keep cycling and rely on
         // out-of-screen removal instead.
         for (Body b : bodies()) if (!b.dead) b.beginDrain();
      }
   }

   public void cleanup() {
      // Dead bodies stay in the layers, still counted as carriers, until this runs; it is kept
      // outside step so the step loops never remove while iterating.
      for (List<Body> l : this.layers) l.removeIf(b -> b.dead);
   }

   private void resetEmitters() {
      for (List<Emitter> l : this.emitters) for (Emitter e : l) e.reset();
   }

   private double draw() {
      this.randomCalls++;
      return this.random.getAsDouble();
   }

   /**
    * Maps a draw in [0, 1) onto [-range, range); for example range 10 and draw 0.25 give -5.
    */
   private float uniform(float range) { return -range + (range - (-range)) * (float) draw(); }

   /**
    * A zero range skips the draw, so randomCalls only grows for ranges that are actually
    * randomised.
    */
   private float optional(float range) { return range == 0 ? 0 : uniform(range); }

   private static float cos(float d) { return (float) Math.cos(d * RAD); }

   private static float sin(float d) { return (float) Math.sin(d * RAD); }

   /**
    * Returns degrees; atan2 on screen coordinates, where y grows downward, so 90 points down the
    * screen.
    */
   private float aim(float x, float y) { return Float.isNaN(this.soloDirection) ? (float) Math.atan2(this.playerY - y, this.playerX - x) * DEG : this.soloDirection; }

   /**
    * Boolean fields become 1 and 0 so every column fits the float slot arrays.
    */
   private static float value(String s) {
      if (s.equalsIgnoreCase("true")) return 1;
      if (s.equalsIgnoreCase("false")) return 0;
      return Float.parseFloat(s);
   }

   private static class Group {
      int period, offset, loop;
      List<Rule> rules = new ArrayList<>();

      /**
       * The copy shares the rule list but starts with loop 0, so each body counts its own repeats.
       */
      Group copy() {
         Group g = new Group();
         g.period = this.period;
         g.offset = this.offset;
         g.rules = this.rules;
         return g;
      }
   }

   private static final class Rule {
      int frame, index, change, mode, duration = 60;
      float amount, random;
      boolean shoot;
      float[] move;

      Rule(String text, String[] names, int[] indexes) {
         // Splits at the first full-width colon into the frame prefix and the command;
         // substring(4) skips the four-character prefix to reach the digits.
         String[] p = text.split("：", 2);
         if (!p[0].matches("当前帧=\\d+")) throw new IllegalArgumentException(text);
         this.frame = Integer.parseInt(p[0].substring(4));
         // Three command forms: an extra shot, a range move with four numbers (x min, x max, y
         // min, y max), or a value change with an operator, an amount, a mode keyword and a
         // duration.
         if (p[1].equals("额外发射")) {
            this.shoot = true;
            return;
         }
         if (p[1].startsWith("范围移动")) {
            String[] m = p[1].split("，");
            this.move = new float[] { value(m[1]), value(m[2]), value(m[3]), value(m[4]) };
            return;
         }
         // The operator is picked by containment and anything else falls back to decrease; change
         // 0 sets toward the amount, 1 adds and 2 subtracts.
         String op = p[1].contains("变化到") ? "变化到" : p[1].contains("增加") ? "增加" : "减少";
         this.change = op.equals("变化到") ? 0 : op.equals("增加") ? 1 : 2;
         String[] parts = p[1].split(op, 2);
         int n = Arrays.asList(names).indexOf(parts[0]);
         if (n < 0) throw new IllegalArgumentException(text);
         // With an index table the name position is mapped to the emitter slot, otherwise the
         // position is used as the slot directly.
         this.index = indexes == null ? n : indexes[n];
         String[] args = parts[1].split("，");
         // An amount written as base+spread keeps the spread in random, which adds a fresh
         // symmetric draw each time the rule fires.
         String[] range = args[0].split("\\+");
         this.amount = value(range[0]);
         if (range.length > 1) this.random = value(range[1]);
         this.mode = switch (args[1]) {
         case "正比" -> 0;
         case "固定" -> 1;
         case "正弦" -> 2;
         default -> throw new IllegalArgumentException(text);
         };
         // The duration is a count with its frame suffix removed; rules without this argument keep
         // the default 60.
         this.duration = Integer.parseInt(args[2].replace("帧", ""));
      }
   }

   private static final class Action {
      final Rule rule;
      final float region, amount;
      int remaining;
      float goalX, goalY;

      Action(Rule rule, float region, float amount) {
         this.rule = rule;
         this.region = region;
         this.amount = amount;
         this.remaining = rule.duration;
      }

      /**
       * For mode 0 set, each step closes 1/remaining of the gap, so old 0, amount 10, remaining 2
       * gives 5 then 10, landing on the target at the last step.
       */
      float next(float old, boolean integer) {
         float value;
         // Mode 0 add or subtract spreads amount over the duration; on integer slots the per-frame
         // share is truncated, so amount 10 over 60 frames adds nothing.
         if (this.rule.mode == 0) value = this.rule.change == 0 ? (old * (this.remaining - 1) + this.amount) / this.remaining : old + (this.rule.change == 1 ? 1 : -1) * (integer ? (int) (this.amount / this.rule.duration) : this.amount / this.rule.duration);
         else if (this.rule.mode == 1) value = this.rule.change == 0 ? this.amount : old + (this.rule.change == 1 ? this.amount : -this.amount);
         else {
            // Mode 2 sweeps a full sine cycle around the starting value region; with duration 60
            // the angle rises 6 degrees per step and returns to region at step 60.
            float s = (float) Math.sin(360f / this.rule.duration * (this.rule.duration - this.remaining) * RAD);
            value = this.region + (this.rule.change == 0 ? this.amount - this.region : this.rule.change == 1 ? this.amount : -this.amount) * s;
         }
         // Modes 0 and 1 run duration steps, while mode 2 runs one more so the sine ends back at
         // zero; see the removal checks in apply and updateCenter.
         this.remaining--;
         return integer ? (int) value : value;
      }
   }

   private final class Emitter {
      final float[] template = new float[74];
      final String[] raw;
      final List<Group> parentGroups, childGroups;
      final List<Action> actions = new ArrayList<>();
      float[] v;
      float vx, vy, ax, ay;

      Emitter(String line) {
         // Limit -1 keeps empty trailing columns so indexes 51 and 52 exist; non-numeric columns
         // are left at 0 in the template.
         this.raw = line.split(",", -1);
         for (int i = 0; i < this.template.length; i++) try {
            this.template[i] = value(this.raw[i]);
         } catch (NumberFormatException ignored) {}
         // Column 51 holds rules for the emitter itself, column 52 rules handed to each body it
         // spawns.
         this.parentGroups = groups(this.raw[51], EMITTER_NAMES, EMITTER_INDEX);
         this.childGroups = groups(this.raw[52], BODY_NAMES, null);
      }

      void reset() {
         this.v = this.template.clone();
         this.actions.clear();
         this.parentGroups.forEach(g -> g.loop = 0);
         // Speed and acceleration with their directions get per-cycle random offsets from slots
         // 61..64, directions truncated to whole degrees.
         this.v[20] += uniform(this.v[61]);
         this.v[21] += (int) uniform(this.v[62]);
         this.v[23] += uniform(this.v[63]);
         this.v[24] += (int) uniform(this.v[64]);
         // -99998 places the slot 10/11 point relative to the emitter position at (-4, +16), the
         // same point that aiming mode -99998 in emit uses.
         if (this.v[10] == -99998) this.v[10] = this.v[6] - 4;
         if (this.v[11] == -99998) this.v[11] = this.v[7] + 16;
         this.vx = this.v[20] * cos(this.v[21]);
         this.vy = this.v[20] * sin(this.v[21]);
         this.ax = this.v[23] * cos(this.v[24]);
         this.ay = this.v[23] * sin(this.v[24]);
      }

      void update(int layer) {
         // Active only while the clock lies in v[8] .. v[8]+v[9]-1; v[8] 30 and v[9] 100 give
         // clock 30..129, which time maps to 1..100.
         if (clock < this.v[8] || clock > this.v[8] + this.v[9] - 1) return;
         int time = clock - (int) this.v[8] + 1;
         this.vx += this.ax;
         this.vy += this.ay;
         this.v[6] += this.vx;
         this.v[7] += this.vy;
         this.v[10] += this.vx;
         this.v[11] += this.vy;
         float[] snapshot = this.v.clone();
         // Actions on slot 26 take v[9] as their starting value.
         snapshot[26] = this.v[9];
         for (Group g : this.parentGroups) {
            // loop counts completed periods; a rule fires at frame + loop*offset, so period 30,
            // offset 30 and frame 10 fire at times 10, 40, 70, while offset 0 fires once.
            if (time % g.period == 0) g.loop++;
            for (Rule r : g.rules) {
               if (time == r.frame + g.loop * g.offset) {
                  if (r.shoot) shoot(layer);
                  else this.actions.add(new Action(r, snapshot[r.index], r.amount + optional(r.random)));
               }
            }
         }
         apply(this.actions, this.v, true, null);
         // With jitter 0 this fires whenever time is a multiple of v[16], e.g. v[16] 10 fires at
         // times 10, 20, 30.
         int jitter = (int) optional(this.v[58]);
         if (this.v[16] > 0 && time % (int) this.v[16] + jitter == 0) shoot(layer);
      }

      void shoot(int layer) {
         // dx, dy and the radius are drawn before the count check, so a shot with no bullets still
         // consumes those draws.
         int count = (int) this.v[15] + (int) optional(this.v[57]);
         float dx = (int) optional(this.v[53]), dy = (int) optional(this.v[54]), radius = this.v[12] + (int) optional(this.v[55]);
         if (count <= 0) return;
         float rd = optional(this.v[56]);
         float head = (int) optional(this.v[65]);
         float range = this.v[19] + (int) optional(this.v[60]);
         float speed = this.v[37] + optional(this.v[66]);
         float angleJitter = optional(this.v[59]);
         float accel = this.v[40] + optional(this.v[68]);
         float accelJitter = optional(this.v[69]);

         // v[3] of -1 or the emitter's own id fires from the emitter position; any other value
         // names a carrier emitter whose bodies become the launch points.
         if ((int) this.v[3] == -1 || (int) this.v[3] == (int) this.v[0]) {
            emit(layer, this.v[10] + ox - 315, this.v[11] + oy - 140, 0, count, dx, dy, radius, rd, head, range, speed, angleJitter, accel, accelJitter);
            return;
         }

         // Fire from every live body of the carrier emitter on this layer
         int size = layers[layer].size();
         for (int i = 0; i < size; i++) {
            Body carrier = layers[layer].get(i);
            // Mist carriers are skipped until they start moving after 15 frames.
            if (carrier.dead || carrier.parent != (int) this.v[3] || carrier.mist() && carrier.age <= 15) continue;
            // A carrier's heading is passed only once it has aged, and emit adds it only when v[4]
            // > 0.
            emit(layer, carrier.x, carrier.y, carrier.age == 0 ? 0 : carrier.v[10], count, dx, dy, radius, rd, head, range, speed, angleJitter, accel, accelJitter);
         }
      }

      void emit(int layer, float bx, float by, float bound, int count, float dx, float dy, float radius, float rd, float head, float range, float speed, float angleJitter, float accel, float accelJitter) {
         for (int i = 0; i < count; i++) {
            // Bullets are spaced range/count apart and centred on zero; count 3 and range 90 give
            // spreads -30, 0 and 30.
            float spread = (i - (count - 1f) / 2) * range / count;
            // The template marker -99999 makes the ring aim at the player from the launch point
            // instead of using v[13].
            float radiusDirection = (this.template[13] == -99999 ? aim(bx, by) : this.v[13]) + spread + rd;
            Body b = new Body(++serial, layer, (int) this.v[0], this.childGroups);
            b.x = bx + radius * cos(radiusDirection) + dx;
            b.y = by + radius * sin(radiusDirection) + dy;
            // Body slot k copies emitter slot src[k]; slot 10 receives emitter slot 17, its
            // direction, which is replaced below.
            int[] src = { 26, 27, 28, 29, 30, 31, 32, 33, 34, 37, 17, 40, 41, 43, 44, 45, 46, 47, 48, 49, 50 };
            for (int k = 0; k < src.length; k++) b.v[k] = this.v[src[k]];
            // Stored one lower so type() returns the emitter's value.
            b.v[1] = (int) this.v[27] - 1;
            b.v[8] += head;
            b.v[9] = speed;
            b.v[11] = accel;
            // -99999 aims at the player, -99998 at the emitter's origin
            float direction = this.template[17] < -99997 ? this.template[17] : this.v[17];
            if (direction == -99999) direction = aim(b.x, b.y);
            else if (direction == -99998) direction = (float) Math.atan2(this.v[7] + 16 - b.y, this.v[6] - 4 - b.x) * DEG;
            b.v[10] = direction + angleJitter + spread + (this.v[4] > 0 ? bound : 0);
            b.v[12] += accelJitter;
            b.withDirection = this.v[36] > 0;
            b.rebuild();
            // The facing is set only after rebuild so it matches the final direction.
            if (b.withDirection) b.v[8] = b.v[10];
            layers[layer].add(b);
         }
      }
   }

   public final class Body {
      public final int id, layer, parent;
      public int age, fade;
      public final float[] v = new float[21];
      public float x, y, vx, vy, ax, ay, previousX, previousY;
      public boolean dead, withDirection, trailing;
      /**
       * Only used while trailing: tailAge counts drain frames, stillFrames consecutive near-still
       * frames, tailFade the fade step.
       */
      private int tailAge, stillFrames, animationRemaining, tailLimit, tailFade;
      private float tailAlpha;
      private final List<Group> groups;
      private final List<Action> actions = new ArrayList<>();

      Body(int id, int layer, int parent, List<Group> template) {
         this.id = id;
         this.layer = layer;
         this.parent = parent;
         this.groups = new ArrayList<>();
         // Groups are copied per body so loop counts are independent, while Rule objects stay
         // shared.
         for (Group g : template) this.groups.add(g.copy());
      }

      public int type() { return (int) this.v[1] + 1; }
      public boolean mist() { return this.v[15] > 0; }
      /**
       * Counts as collidable only once the mist delay has passed, opacity is above 95 and both
       * size ratios are positive.
       */
      public boolean collidable() { return this.age > (mist() ? 15 : 0) && this.v[7] > 95 && this.v[2] > 0 && this.v[3] > 0 && !this.dead; }
      public boolean visible() { return type() > 0 && this.v[7] > 0 && this.v[2] > 0 && this.v[3] > 0 && !this.dead; }

      void beginDrain() {
         this.trailing = true;
         int mistDelay = mist() ? 15 : 0;
         // animationRemaining becomes the longest of the remaining mist delay, running appearance
         // actions (slots 1..8) and single-shot appearance rules in the first 60 frames that have
         // not yet fired.
         this.animationRemaining = Math.max(0, mistDelay - this.age);
         for (Action a : this.actions) if (appearance(a.rule.index)) this.animationRemaining = Math.max(this.animationRemaining, a.remaining);
         for (Group g : this.groups) if (g.offset == 0) for (Rule r : g.rules) {
            if (appearance(r.index) && r.frame <= 60 && r.frame >= this.age - mistDelay) this.animationRemaining = Math.max(this.animationRemaining, r.frame + r.duration - (this.age - mistDelay));
         }
         // The tail limit also covers the remaining lifetime and is at least STILL_GRACE, plus
         // TAIL_FADE for the final fade.
         this.tailLimit = Math.max(STILL_GRACE, Math.max(this.animationRemaining, (int) Math.ceil(this.v[0]) + mistDelay - this.age)) + TAIL_FADE;
         // Invisible bodies with nothing left to animate die at once rather than lingering unseen.
         if (!visible() && this.animationRemaining == 0) this.dead = true;
         // A body already in its end-of-life fade starts the tail fade immediately from its
         // current opacity.
         if (this.fade > 0) {
            this.tailFade = 1;
            this.tailAlpha = this.v[7];
         }
      }

      private static boolean appearance(int index) { return index >= 1 && index <= 8; }

      void drain(int mistDelay) {
         this.tailAge++;
         boolean parked = Math.hypot(this.vx, this.vy) < .05;
         this.stillFrames = parked ? this.stillFrames + 1 : 0;
         boolean animationDone = this.tailAge >= this.animationRemaining;
         // The body leaves after animations finish if it has either stood still 15 frames after
         // the grace period or is moving and past its lifetime.
         boolean exit = animationDone && (this.tailAge >= STILL_GRACE && this.stillFrames >= 15 || !parked && this.age > mistDelay + this.v[0]);
         if (this.tailFade == 0 && (exit || this.tailAge >= this.tailLimit - TAIL_FADE)) {
            this.tailFade = 1;
            this.tailAlpha = this.v[7];
         }
         if (this.tailFade > 0) {
            // Opacity falls linearly over TAIL_FADE frames; starting at 80 it shows 76, 72 ... 0,
            // and the body dies on the frame tailFade reaches 20.
            this.v[7] = Math.max(0, this.tailAlpha * (1 - this.tailFade / (float) TAIL_FADE));
            if (this.tailFade++ >= TAIL_FADE) this.dead = true;
         }
      }

      void rebuild() {
         // Slots 13 and 14 scale the horizontal and vertical parts, so speed 2 at 0 degrees with
         // ratio 1.5 moves 3 px per frame in x.
         this.vx = this.v[13] * this.v[9] * cos(this.v[10]);
         this.vy = this.v[14] * this.v[9] * sin(this.v[10]);
         this.ax = this.v[13] * this.v[11] * cos(this.v[12]);
         this.ay = this.v[14] * this.v[11] * sin(this.v[12]);
      }

      void update() {
         this.age++;
         this.previousX = this.x;
         this.previousY = this.y;
         int mistDelay = mist() ? 15 : 0;
         // Mist bodies stay frozen for their first 15 frames
         if (this.age > 15 || !mist()) {
            this.vx += this.ax;
            this.vy += this.ay;
            this.x += this.vx;
            this.y += this.vy;
            if (this.v[9] != 0) {
               float angle;
               if (this.vy != 0) {
                  // Gives the heading with the ratio scaling removed; vx 0 and vy 1 give 90
                  // degrees, vy -1 gives 270, and vy 0 picks 0 or 180 from the sign of vx.
                  angle = (float) (Math.PI / 2) - (float) Math.atan(this.vx / this.v[13] / (this.vy / this.v[14]));
                  if (this.vy < 0) angle += (float) Math.PI;
               } else angle = this.vx >= 0 ? 0 : (float) Math.PI;
               // Negative speeds move the body without overwriting its stored direction.
               if (this.v[9] > 0) this.v[10] = angle * DEG;
               if (this.withDirection) this.v[8] = angle * DEG;
            }

            float[] snapshot = this.v.clone();
            for (Group g : this.groups) {
               // Draining bodies no longer start repeating rule groups.
               if (this.trailing && g.offset > 0) continue;
               if ((this.age - mistDelay) % g.period == 0) g.loop++;
               // Unlike emitters this uses uniform, so a draw is consumed even when the rule's
               // random spread is 0.
               for (Rule r : g.rules) if (this.age - mistDelay == r.frame + g.loop * g.offset) this.actions.add(new Action(r, snapshot[r.index], r.amount + uniform(r.random)));
            }
            apply(this.actions, this.v, false, this);

            if (!this.trailing && this.age > mistDelay + this.v[0]) {
               // With slot 16 set, a body past its lifetime fades 5 opacity points per frame and
               // dies after 20 frames; small sprites shrink and others grow by 0.06 per frame.
               if (this.v[16] > 0) {
                  this.fade += 5;
                  this.v[7] = Math.max(0, 100 - this.fade);
                  float d = type() <= 228 && FdfData.sprite(type()).width() <= 32 ? -.06f : .06f;
                  this.v[2] = Math.max(0, this.v[2] + d);
                  this.v[3] = Math.max(0, this.v[3] + d);
                  if (this.fade >= 100) this.dead = true;
               } else this.dead = true;
            }
         }
         if (this.trailing && !this.dead) drain(mistDelay);
         if (nativeBounds) {
            // Slot 19 picks the tight box around the play area, otherwise a wider margin is used;
            // the body is only removed when slot 18 is 0.
            boolean out = this.v[19] > 0 ? this.x < -16 || this.x > 545 || this.y < -33 || this.y > 515 : this.x < -316 || this.x > 767 || this.y < -333 || this.y > 815;
            if (out && this.v[18] == 0) this.dead = true;
         }
      }
   }

   private void apply(List<Action> actions, float[] v, boolean parent, Body body) {
      for (Iterator<Action> it = actions.iterator(); it.hasNext();) {
         Action a = it.next();
         int i = a.rule.index;
         // Integer slots are truncated after each step: emitter slots 15, 16 and 26, body slots 0
         // and 1.
         v[i] = a.next(v[i], parent ? i == 15 || i == 16 || i == 26 : i == 0 || i == 1);
         // Body speed or direction changes rebuild velocity at once so the new value applies on
         // the next move.
         if (!parent && (i == 9 || i == 10)) {
            body.vx = v[13] * v[9] * cos(v[10]);
            body.vy = v[14] * v[9] * sin(v[10]);
         }
         if (!parent && (i == 11 || i == 12)) {
            body.ax = v[13] * v[11] * cos(v[12]);
            body.ay = v[14] * v[11] * sin(v[12]);
         }
         // Mode 2 actions are kept one step longer so the sine reaches its last step.
         if (a.remaining < (a.rule.mode == 2 ? 0 : 1)) it.remove();
      }
   }

   private void updateCenter() {
      this.bossX += this.cvx;
      this.bossY += this.cvy;
      this.ox += this.cvx;
      this.ox += this.cvy;
      float[] snapshot = this.center.clone();
      for (Rule r : this.centerRules) {
         if (this.clock != r.frame) continue;
         if (r.move != null) {
            Action a = new Action(r, 0, 0);
            // Range moves pick a random goal inside the rectangle given by the rule's four
            // numbers.
            a.goalX = r.move[0] + (r.move[1] - r.move[0]) * (float) draw();
            a.goalY = r.move[2] + (r.move[3] - r.move[2]) * (float) draw();
            this.centerActions.add(a);
         } else this.centerActions.add(new Action(r, snapshot[r.index], r.amount + optional(r.random)));
      }
      for (Iterator<Action> it = this.centerActions.iterator(); it.hasNext();) {
         Action a = it.next();
         if (a.rule.move != null) {
            // The boss eases 1/20 of the remaining distance per frame; bossX 224 toward a goal of
            // 417 (417 - 93 = 324) moves 5 px.
            this.bossX += (a.goalX - 93 - this.bossX) / 20;
            this.bossY += (a.goalY - this.bossY) / 20;
            this.ox = (this.ox * 19 + a.goalX - 93) / 20;
            this.oy = (this.oy * 19 + a.goalY) / 20;
            a.remaining--;
         } else {
            this.center[a.rule.index] = a.next(this.center[a.rule.index], false);
            // Center velocity is rebuilt from center slots 0 and 1 after every change.
            this.cvx = this.center[0] * cos(this.center[1]);
            this.cvy = this.center[0] * sin(this.center[1]);
         }
         if (a.remaining < (a.rule.mode == 2 ? 0 : 1)) it.remove();
      }
   }

   private static List<Group> groups(String text, String[] names, int[] indexes) {
      ArrayList<Group> result = new ArrayList<>();
      // Groups are separated by &, each with four |-separated fields: a leading field that is
      // skipped, period, repeat offset, and ;-separated rules.
      for (String s : text.split("&")) {
         if (s.isEmpty()) continue;
         String[] p = s.split("\\|", 4);
         Group g = new Group();
         // Period is kept at least 1 so the modulo tests in update never divide by zero.
         g.period = Math.max(1, Integer.parseInt(p[1]));
         g.offset = Integer.parseInt(p[2]);
         for (String rule : p[3].split(";")) if (!rule.isEmpty()) g.rules.add(new Rule(rule, names, indexes));
         result.add(g);
      }
      return result;
   }
}
