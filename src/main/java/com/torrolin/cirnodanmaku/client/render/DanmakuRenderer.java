/*
 * Draws every danmaku entity as a camera-facing quad, with method_3936 choosing one path per
 * frame. FDF bullets go to submitFdf. Native kinds 27/28, 13/14 and 21–23 draw a spawn silhouette
 * while their spawn frames last. Everything else draws a body quad, sized by DanmakuGeometry or by
 * a spawn animation. method_62354 first copies entity data into a DanmakuRenderState, and drawing
 * reads only that state. Textures come from the static TEX table, which is filled and checked once
 * at class load; resolveHue picks the colour slot and screenSpin the in-plane rotation.
 */
package com.torrolin.cirnodanmaku.client.render;

import com.torrolin.cirnodanmaku.entity.CirnoAnimation;
import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuGeometry;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.FdfData;
import com.torrolin.cirnodanmaku.entity.MountainAnimation;
import com.torrolin.cirnodanmaku.entity.ScarletAnimation;
import com.torrolin.cirnodanmaku.entity.StarRitualAnimation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11659;
import net.minecraft.class_11785;
import net.minecraft.class_12075;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * 弹幕渲染器——所有弹都画成朝向相机的面片。
 *
 * <p>普通弹型的尺寸以 {@link DanmakuGeometry} 为准；FDF 弹型走原生通道；
 * 各原生生成动画（13/14、21–23、27/28 以及普通弹的出场放大淡入）分别处理。
 */
@Environment(EnvType.CLIENT)
public class DanmakuRenderer extends class_897<DanmakuEntity, DanmakuRenderState> {

    /**
     * [弹型 id][色槽] → 贴图。数组尺寸与 DanmakuType.values().length 联动。
     */
    private static final class_2960[][] TEX = new class_2960[DanmakuType.values().length][16];
    /**
     * Used by resolveHue to divide the state's field_53328 value, so each of the 4 ORB frames
     * lasts 3 units and a full cycle lasts 12.
     */
    private static final int ORB_FRAME_TICKS = 3;

    static {
        // 自校验：弹型 id 必须与枚举声明顺序一致，否则贴图表会和枚举错位
        DanmakuType[] types = DanmakuType.values();
        for (int i = 0; i < types.length; i++) {
            // The 0xFF mask keeps only the id's low 8 bits as a non-negative index, the same form
            // every TEX lookup uses.
            if ((types[i].id & 0xFF) != i) {
                throw new IllegalStateException(String.format(
                        "DanmakuRenderer: 弹型 %s 的 id 是 %d，但它在枚举里排第 %d 位——"
                                + "id 必须与声明顺序一致，否则贴图表会错位",
                        types[i], types[i].id & 0xFF, i));
            }
        }

        // Each type has sixteen colour slots. Types with fewer images reuse them by taking i
        // modulo their image count, so all sixteen slots of these types are filled. For example,
        // IN_FIRE slot 9 gives 9 % 4 = 1, which is in_fire_01.
        for (int i = 0; i < 16; i++) {
            TEX[DanmakuType.ORB.id & 0xFF][i] = tex(String.format("orb_%02d", i));
            TEX[DanmakuType.SHARD.id & 0xFF][i] = tex(String.format("shard_%02d", i));
            TEX[DanmakuType.RING.id & 0xFF][i] = tex(String.format("ring_%02d", i));
            TEX[DanmakuType.PELLET.id & 0xFF][i] = tex(String.format("pellet_%02d", i));
            TEX[DanmakuType.RICE.id & 0xFF][i] = tex(String.format("rice_%02d", i));
            TEX[DanmakuType.SPHERE.id & 0xFF][i] = tex(String.format("sphere_%02d", i));
            TEX[DanmakuType.ROUND.id & 0xFF][i] = tex(String.format("round_%02d", i));
            TEX[DanmakuType.IN_ROUND.id & 0xFF][i] = tex(String.format("in_round_%02d", i));
            TEX[DanmakuType.IN_OVAL.id & 0xFF][i] = tex(String.format("in_oval_%02d", i));
            TEX[DanmakuType.IN_RICE.id & 0xFF][i] = tex(String.format("in_rice_%02d", i));
            TEX[DanmakuType.IN_ARROW.id & 0xFF][i] = tex(String.format("in_arrow_%02d", i));
            TEX[DanmakuType.IN_DARK.id & 0xFF][i] = tex(String.format("in_dark_%02d", i));
            TEX[DanmakuType.IN_SMALL.id & 0xFF][i] = tex(String.format("in_small_%02d", i));
            TEX[DanmakuType.EOSD_MEDIUM.id & 0xFF][i] = tex(String.format("eosd_medium_%02d", i));
            TEX[DanmakuType.EOSD_RING.id & 0xFF][i] = tex(String.format("eosd_ring_%02d", i));
            TEX[DanmakuType.EOSD_SHARD.id & 0xFF][i] = tex(String.format("eosd_shard_%02d", i));
            TEX[DanmakuType.EOSD_RICE.id & 0xFF][i] = tex(String.format("eosd_rice_%02d", i));
            // Daggers have 8 images, so slot 11 maps to eosd_dagger_03.
            TEX[DanmakuType.EOSD_DAGGER.id & 0xFF][i] = tex(String.format("eosd_dagger_%02d", i % 8));
            TEX[DanmakuType.MOF_AMULET.id & 0xFF][i] = tex(String.format("mof_amulet_%02d", i));
            TEX[DanmakuType.IN_FIRE.id & 0xFF][i] = tex(String.format("in_fire_%02d", i % 4));
            TEX[DanmakuType.EOSD_BUBBLE.id & 0xFF][i] = tex(String.format("eosd_bubble_%02d", i % 4));
            TEX[DanmakuType.EOSD_BIG_BALL.id & 0xFF][i] = tex(String.format("eosd_big_ball_%02d", i % 8));
            TEX[DanmakuType.IN_BALL.id & 0xFF][i] = tex(String.format("in_ball_%02d", i % 4));
        }
        // BALL fills only slots 0–8 and leaves 9–15 null, which is why resolveHue clamps BALL hues
        // above 8 to slot 8.
        for (int i = 0; i < 8; i++) {
            TEX[DanmakuType.BALL.id & 0xFF][i] = tex(String.format("ball_%02d", i));
        }
        TEX[DanmakuType.BALL.id & 0xFF][8] = tex("ball_08");

        // 覆盖校验：每个弹型至少要登记第 0 号贴图，漏写新弹型时启动即报错
        for (var t : types) {
            // Only slot 0 is checked, so a type with just some slots filled still passes this
            // check.
            if (TEX[t.id & 0xFF][0] == null) {
                throw new IllegalStateException(String.format(
                        "DanmakuRenderer: 弹型 %s 没有登记任何贴图——新增弹型后要在 TEX 初始化里补一行", t));
            }
        }
    }

    public DanmakuRenderer(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 0.0F;
    }

    private static class_2960 tex(String name) {
        // Builds an id in the cirnodanmaku namespace; for example, "orb_03" becomes
        // textures/entity/danmaku/orb_03.png. method_3936 calls this every frame for the spawn
        // textures, so those ids are rebuilt each time rather than cached in TEX.
        return class_2960.method_60655("cirnodanmaku", "textures/entity/danmaku/" + name + ".png");
    }

    /** 生成动画和 FDF 弹的面片远大于碰撞箱，包围盒要放大，避免被视锥剔除。 */
    @Override
    protected class_238 method_62358(DanmakuEntity entity) {
        // The box is joined with a copy of itself shifted by the horizontal gap between
        // field_6038/field_5989 and the current method_23317/method_23321 coordinates. It then
        // grows by 3.6 while spawn frames remain, since the spawn silhouette reaches four times
        // its size, and by 0.6 afterwards.
        if (entity.nativeKind() == 13 || entity.nativeKind() == 14) {
            return super.method_62358(entity)
                    .method_991(super.method_62358(entity).method_989(
                            entity.field_6038 - entity.method_23317(), 0.0,
                            entity.field_5989 - entity.method_23321()))
                    .method_1014(entity.nativeSpawnFrames() > 0 ? 3.6 : 0.6);
        }
        if (entity.nativeKind() >= 21 && entity.nativeKind() <= 23) {
            // The 5.3 margin applies whether or not the spawn animation is still running.
            return super.method_62358(entity).method_1014(5.3);
        }
        if (entity.nativeKind() == 24 || entity.nativeKind() == 27 || entity.nativeKind() == 28) {
            // The box spans the two points method_73189 and method_61411 rather than starting from
            // the default box.
            return new class_238(entity.method_73189(), entity.method_61411())
                    .method_1014(entity.nativeSpawnFrames() > 0 ? 3.6 : 0.7);
        }
        if (entity.fdfType() == 0) {
            return super.method_62358(entity);
        }
        // FDF margin grows with speed; for example, a visual radius of 1.0 at speed 0.5 gives 1.0
        // + 4.0 = 5.0. It is applied around both points and the two boxes are joined.
        double radius = entity.fdfVisualRadius() + entity.speed() * 8.0f;
        return new class_238(entity.method_73189(), entity.method_73189()).method_1014(radius)
                .method_991(new class_238(entity.method_61411(), entity.method_61411()).method_1014(radius));
    }

    @Override
    public DanmakuRenderState method_55269() {
        return new DanmakuRenderState();
    }

    @Override
    public void method_62354(DanmakuEntity entity, DanmakuRenderState state, float partialTick) {
        // spawnFrames and the trail snapshot are sampled at partialTick, so the spawn animations
        // and trails move smoothly between ticks. The other fields are copied as the entity
        // reports them.
        super.method_62354(entity, state, partialTick);
        state.variant = entity.variant();
        state.frozen = entity.isFrozen();
        state.everFrozen = entity.everFrozen();
        state.hue = entity.hue();
        state.nativeSpawnFrames = entity.nativeSpawnFrames();
        state.spawnFrames = entity.renderSpawnFrames(partialTick);
        state.fade = entity.fade();
        state.nativeKind = entity.nativeKind();
        state.fireFrame = entity.fireFrame();
        state.dirX = entity.dirX();
        state.dirZ = entity.dirZ();
        state.scale = entity.renderScale();
        state.fdfType = entity.fdfType();
        state.fdfWidth = entity.fdfWidth();
        state.fdfHeight = entity.fdfHeight();
        state.fdfAlpha = entity.fdfAlpha();
        state.fdfColor = entity.fdfColor();
        state.fdfFlags = entity.fdfFlags();
        state.fdfDrawOrder = entity.fdfDrawOrder();
        state.fdfTrails = FdfTrails.snapshot(entity, partialTick);
    }

    @Override
    public void method_3936(DanmakuRenderState state, class_4587 poseStack,
            class_11659 collector, class_12075 cameraRenderState) {
        super.method_3936(state, poseStack, collector, cameraRenderState);
        if (state.field_53333) return;

        // FDF bullets take priority over every nativeKind branch below.
        if (state.fdfType > 0) {
            submitFdf(state, poseStack, collector, cameraRenderState);
            return;
        }

        // 27/28 的生成动画：按 MountainAnimation / StarRitualAnimation 缩放并淡入
        if ((state.nativeKind == 27 || state.nativeKind == 28) && state.nativeSpawnFrames > 1) {
            boolean star = state.nativeKind == 28;
            double total = star ? 16.0 : 9.0;
            double left = Math.clamp(state.spawnFrames, 1.0f, total);
            float size = (float) (0.867
                    * (star ? StarRitualAnimation.scale(left) : MountainAnimation.scale(left)));
            float alpha = (float) (star ? StarRitualAnimation.alpha(left) : MountainAnimation.alpha(left))
                    * state.fade;
            // The silhouette colour uses only the low 4 bits of hue, so hues 0–15 select
            // mof_spawn_00 to mof_spawn_15.
            class_2960 silhouette = tex(String.format("mof_spawn_%02d", state.hue & 0xF));
            poseStack.method_22903();
            poseStack.method_22907(cameraRenderState.field_63081);
            collector.method_73483(poseStack,
                    BrightDanmakuRendering.type(silhouette, false),
                    (pose, vc) -> DanmakuMesh.additiveQuad(pose, vc, size, size, class_4608.field_21444, alpha));
            poseStack.method_22909();
            return;
        }

        // 13/14 的生成动画：白/蓝高亮面片从 4 倍大收缩到原尺寸，同时淡入
        if ((state.nativeKind == 13 || state.nativeKind == 14) && state.nativeSpawnFrames > 0) {
            // Kind 13 runs for 15 frames and kind 14 for 30.
            double total = state.nativeKind == 13 ? 15.0 : 30.0;
            double left = Math.clamp(state.spawnFrames, 0.0, total);
            // At left == total the size is 0.867 × 4 = 3.468, shrinking to 0.867 at left == 0.
            float size = (float) (0.867 * (1.0 + 3.0 * Math.pow(left / total, 2.0)));
            // Alpha is rounded down to whole 1/255 steps. For example, with total 15 and left 5,
            // (int)(255 × 10 / 15) = 170, giving about 0.667.
            float alpha = (float) ((int) (255.0 * (total - left) / total) / 255.0) * state.fade;
            class_2960 silhouette = tex(state.nativeKind == 13
                    ? "lbs_spawn_white" : "lbs_spawn_blue");
            poseStack.method_22903();
            poseStack.method_22907(cameraRenderState.field_63081);
            collector.method_73483(poseStack,
                    BrightDanmakuRendering.type(silhouette, false),
                    (pose, vc) -> DanmakuMesh.additiveQuad(
                            pose, vc, size, size, class_4608.field_21444, alpha));
            poseStack.method_22909();
            return;
        }

        // Kind 23 uses the first EOSD_BUBBLE texture with the additive quad. Kinds 21 and 22 use
        // the red silhouette with the plain quad and pass true as the type flag.
        if ((state.nativeKind >= 21 && state.nativeKind <= 23) && state.nativeSpawnFrames > 0) {
            float size = (float) ScarletAnimation.halfWidth(state.nativeKind, state.spawnFrames);
            float alpha = (float) ScarletAnimation.alpha(state.nativeKind, state.spawnFrames) * state.fade;
            class_2960 silhouette = state.nativeKind == 23
                    ? TEX[DanmakuType.EOSD_BUBBLE.id][0]
                    : tex("scarlet_spawn_red");
            poseStack.method_22903();
            poseStack.method_22907(cameraRenderState.field_63081);
            collector.method_73483(poseStack,
                    BrightDanmakuRendering.type(silhouette, state.nativeKind != 23),
                    (pose, vc) -> {
                        if (state.nativeKind == 23) {
                            DanmakuMesh.additiveQuad(pose, vc, size, size, class_4608.field_21444, alpha);
                        } else {
                            DanmakuMesh.quad(pose, vc, size, size, class_4608.field_21444, alpha);
                        }
                    });
            poseStack.method_22909();
            return;
        }

        DanmakuType variant = state.variant;
        int hue = resolveHue(state);
        DanmakuGeometry.Profile profile = DanmakuGeometry.profile(variant, hue);
        double defaultScale = DanmakuGeometry.validScale(state.scale);
        // 27/28 are left out because they only reach this point once their own spawn branch has
        // finished with them.
        boolean anyNativeSpawn = state.nativeSpawnFrames > 0
                && state.nativeKind != 27 && state.nativeKind != 28;
        boolean lightBeam = variant == DanmakuType.IN_BALL;
        boolean sakuya = variant == DanmakuType.EOSD_MEDIUM
                || variant == DanmakuType.EOSD_RING
                || variant == DanmakuType.EOSD_SHARD
                || state.nativeKind == 24 || state.nativeKind == 25;
        boolean shootOne = state.nativeKind >= 5 && state.nativeKind <= 7;
        boolean cosmic = state.nativeKind == 7;
        boolean cirnoShot = state.nativeKind == 3 || state.nativeKind == 4
                || state.nativeKind == 5 || state.nativeKind == 8
                || state.nativeKind == 24;
        boolean meteor = state.nativeKind == 9;
        boolean blazing = variant == DanmakuType.IN_FIRE;
        // The first matching flag decides the length, so order matters. An IN_BALL bullet is 24
        // even if its kind would also make it sakuya. Kind 9 with no other flag gets 11, and
        // anything unmatched gets 10.
        double totalSpawn = lightBeam ? 24.0 : sakuya ? 16.0 : blazing ? 30.0 : cosmic ? 33.0
                : cirnoShot ? 17.0 : meteor ? 11.0 : 10.0;
        // sp counts frames left and sf counts frames elapsed. For example, with a total of 10 and
        // 4 frames left, sp = 4 and sf = 6. Both are 0 when there is no spawn animation.
        double sp = anyNativeSpawn ? Math.min(state.spawnFrames, totalSpawn) : 0.0;
        double sf = anyNativeSpawn ? totalSpawn - sp : 0.0;
        // The default curve shrinks from 2 at sf = 0 to 1 at sf = total. The light beam goes from
        // 2 to 1 over 24 frames, and sakuya from 3 to 3 − 16/12 ≈ 1.667.
        double animScale = lightBeam ? 2.0 - sf / 24.0
                : sakuya ? 3.0 - sf / 12.0 : 1.0 + Math.pow(1.0 - sf / totalSpawn, 2.0);
        // These later lines override the curve above, and the last matching one wins; an IN_FIRE
        // bullet of a cirnoShot kind ends up with the blazing curve.
        if (cirnoShot && anyNativeSpawn) animScale = CirnoAnimation.spawnScale(sp);
        if (meteor && anyNativeSpawn) animScale = CirnoAnimation.fastSpawnScale(sp);
        // The cosmic scale runs from 4 at sp = 33 down to 4 − 33 × 0.075 = 1.525 at sp = 0.
        if (cosmic && anyNativeSpawn) animScale = 4.0 - (33.0 - sp) * 0.075f;
        // The blazing scale runs from 5 at sp = 30 down to 2 at sp = 0.
        if (blazing && anyNativeSpawn) animScale = 2.0 + 3.0 * Math.pow(sp / 30.0, 2.0);
        // During spawn the quad is square: 15 IN_PIXEL (32 for the light beam) times animScale.
        // Otherwise the profile's half-width and half-height are multiplied by the validated
        // scale.
        float hw = (float) (anyNativeSpawn
                ? (lightBeam ? 32 : 15) * DanmakuGeometry.IN_PIXEL * animScale
                : profile.halfW() * defaultScale);
        float hh = (float) (anyNativeSpawn
                ? (lightBeam ? 32 : 15) * DanmakuGeometry.IN_PIXEL * animScale
                : profile.halfH() * defaultScale);
        float angle = screenSpin(state, cameraRenderState.field_63081);
        // Spawn flashes and the round types below do not follow the motion direction.
        if (anyNativeSpawn) angle = 0.0f;
        if (variant == DanmakuType.IN_ROUND || variant == DanmakuType.IN_OVAL
                || variant == DanmakuType.IN_BALL || variant == DanmakuType.EOSD_MEDIUM
                || variant == DanmakuType.EOSD_RING || variant == DanmakuType.EOSD_BUBBLE
                || variant == DanmakuType.EOSD_BIG_BALL || variant == DanmakuType.IN_SMALL) {
            angle = 0.0f;
        }
        // The quarter-turn is added after the spawn reset, so these three types still sit at 90°
        // while spawning.
        if (variant == DanmakuType.PELLET || variant == DanmakuType.RICE
                || variant == DanmakuType.ROUND) {
            angle += 90.0f;
        }
        // The cosmic fade rises from 0 at sp = 33 to 144/255 ≈ 0.565 at sp = 1. The default fade
        // drops to 160/255 at the end, or 144/255 for sakuya. Light beams and bodies that are not
        // spawning stay at 1.
        float fade = anyNativeSpawn && cosmic ? (int) (144.0 * (33.0 - sp) / 32.0) / 255.0f
                : anyNativeSpawn && meteor ? (float) CirnoAnimation.fastSpawnAlpha(sp)
                : anyNativeSpawn && cirnoShot ? (float) CirnoAnimation.spawnAlpha(sp)
                : anyNativeSpawn && !lightBeam ? (float) (1.0 - (sakuya ? 111.0 / 255.0 : 95.0 / 255.0)
                        * (sf / totalSpawn)) : 1.0f;
        // Blazing spawns start dark at sp = 30 and reach full brightness once sp ≤ 5, because (30
        // − sp) / 25 is capped at 1.
        float brightness = fade * state.fade * (blazing
                ? (anyNativeSpawn ? (float) Math.min(1.0, (30.0 - sp) / 25.0) : 1.0f) : 1.0f);
        // This skips the submission on frames like the cosmic bullet's first, where fade works out
        // to exactly 0.
        if (brightness <= 0.0f) return;
        poseStack.method_22903();
        poseStack.method_22907(cameraRenderState.field_63081);
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(angle));

        // Spawn flashes swap to a shared silhouette: eosd_spawn by hue for sakuya, and otherwise
        // in_spawn in red for hue 2, blue for hue 6 and purple for any other hue. Light beams and
        // non-spawning bodies use their own TEX slot.
        class_2960 texture = anyNativeSpawn && sakuya
                ? tex(String.format("eosd_spawn_%02d", hue))
                : anyNativeSpawn && !lightBeam
                ? tex("in_spawn_" + (hue == 2 ? "red" : hue == 6 ? "blue" : "purple"))
                : TEX[variant.id & 0xFF][hue];
        if (blazing) {
            // The body cycles through 4 fire images, advancing one image every 3 fireFrame steps.
            texture = anyNativeSpawn ? tex("in_fire_spawn")
                    : tex(String.format("in_fire_%02d", state.fireFrame / 3 % 4));
        }
        // The body uses the bright body type. Spawn flashes use the spawn type, except light beams,
        // which pass false for the additive glow type, and blazing bullets, which use the FDF type.
        class_1921 renderType = !anyNativeSpawn
                ? BrightDanmakuRendering.body(texture)
                : blazing ? FdfDanmakuRendering.type(texture, true)
                : BrightDanmakuRendering.type(texture, !lightBeam);
        collector.method_73483(poseStack, renderType,
                (pose, vc) -> DanmakuMesh.quad(pose, vc, hw, hh, class_4608.field_21444, brightness));

        poseStack.method_22909();
    }

    /**
     * Sizes the quad from the sprite's pixel width, height and pivot, scaled by fdfWidth/fdfHeight
     * and 0.0578 per pixel. It then draws the main quad and every trail sample into the same
     * collector from method_73529, at the bullet's fdfDrawOrder.
     */
    private void submitFdf(DanmakuRenderState state, class_4587 poses,
            class_11659 collector, class_12075 camera) {
        FdfData.Sprite sprite = FdfData.sprite(state.fdfType);
        int w = sprite.width();
        int h = sprite.height();
        int px = sprite.pivotX();
        int py = sprite.pivotY();
        float sw = state.fdfWidth;
        float sh = state.fdfHeight;
        float alpha = Math.clamp(state.fdfAlpha, 0.0f, 1.0f);
        class_2960 texture = tex(String.format("fdf/type_%03d", state.fdfType));
        float spawn = Math.min(state.spawnFrames, 16.0f);
        // Over the first 16 frames alpha rises as age / 15, from 0 when 16 frames remain to full
        // when 1 remains.
        if (spawn > 0.0f) {
            float age = 16.0f - spawn;
            alpha *= age / 15.0f;
            // Sprites up to 32 pixels wide (48 for types above 228) that have a colour are drawn
            // as a 32×30 mist centred on its pivot. The mist shrinks from w/30 + 1.5 to w/30.
            // Wider sprites instead grow by up to 1 extra scale. A narrow sprite with a negative
            // colour gets neither effect.
            if (w <= (state.fdfType <= 228 ? 32 : 48) && sprite.color() >= 0) {
                texture = tex(String.format("fdf/mist_%02d", sprite.color()));
                float size = w / 30.0f + 1.5f * (15.0f - age) / 15.0f;
                w = 32;
                h = 30;
                px = 16;
                py = 15;
                sw = size;
                sh = size;
            } else if (w > (state.fdfType <= 228 ? 32 : 48)) {
                sw += (15.0f - age) / 15.0f;
                sh += (15.0f - age) / 15.0f;
            }
        }
        alpha *= state.fade;
        if (alpha <= 0.0f || sw <= 0.0f || sh <= 0.0f) return;
        float unit = 0.0578f;
        // For example, w = 16, px = 8 and sw = 1 give left = −0.4624 and right = 0.4624.
        float left = -px * sw * unit;
        float right = (w - px) * sw * unit;
        float top = py * sh * unit;
        float bottom = -(h - py) * sh * unit;
        final float opacity = alpha;
        poses.method_22903();
        poses.method_22907(camera.field_63081);
        poses.method_22907(class_7833.field_40718.rotationDegrees(screenSpin(state, camera.field_63081)));
        class_1921 render = FdfDanmakuRendering.type(texture, (state.fdfFlags & 1) != 0);
        class_11785 ordered = collector.method_73529(state.fdfDrawOrder);
        ordered.method_73483(poses, render,
                (pose, vc) -> DanmakuMesh.nativeQuad(pose, vc, left, top, right, bottom,
                        state.fdfColor, opacity));
        poses.method_22909();
        // screenSpin reads the direction from the state, so each trail briefly writes its own
        // direction there. The main direction is saved here and restored after the loop.
        float mainX = state.dirX;
        float mainZ = state.dirZ;
        for (FdfTrails.Sample trail : state.fdfTrails) {
            poses.method_22903();
            // The offset is the trail sample's position minus the state's
            // field_53325/field_53326/field_53327 coordinates.
            poses.method_22904(
                    trail.x() - state.field_53325,
                    trail.y() - state.field_53326,
                    trail.z() - state.field_53327);
            poses.method_22907(camera.field_63081);
            state.dirX = trail.dx();
            state.dirZ = trail.dz();
            poses.method_22907(class_7833.field_40718.rotationDegrees(screenSpin(state, camera.field_63081)));
            // Trails use their own sampled alpha, so the spawn ramp, fdfAlpha and state.fade do
            // not dim them.
            ordered.method_73483(poses, render,
                    (pose, vc) -> DanmakuMesh.nativeQuad(pose, vc, left, top, right, bottom,
                            state.fdfColor, trail.alpha()));
            poses.method_22909();
        }
        state.dirX = mainX;
        state.dirZ = mainZ;
    }

    /** 把 hue 映射到贴图色槽：IN_BALL/EOSD_BUBBLE 只有 4 色，BALL 最多到槽 8，
     * ORB 每 {@value #ORB_FRAME_TICKS} tick 轮换一帧（4 帧一组，冻结过的停在第 0 组）。
     * 其它弹的 hue 直接用作色槽。 */
    private static int resolveHue(DanmakuRenderState state) {
        if (state.variant == DanmakuType.IN_BALL
                || state.variant == DanmakuType.EOSD_BUBBLE) {
            return state.hue & 3;
        }
        if (state.variant == DanmakuType.BALL && (state.hue & 0x0F) > 8) {
            return 8;
        }
        if (state.variant != DanmakuType.ORB) return state.hue & 0xF;
        // For example, an ORB with hue 6 has base 4, and field_53328 = 7.5 gives 7.5 / 3 = 2.5,
        // which is frame 2, so slot 6. A bullet that has ever been frozen stays in slots 0–3.
        int base = state.frozen || state.everFrozen ? 0 : (state.hue / 4) * 4;
        int frame = (int) (state.field_53328 / ORB_FRAME_TICKS % 4.0f);
        return base + frame;
    }

    /**
     * 把水平运动方向投影到屏幕上，求面片绕视线旋转的角度（度）。
     */
    private static float screenSpin(DanmakuRenderState state, Quaternionf camera) {
        // Rotating the unit X and Y axes by the camera quaternion gives the screen's right and up
        // directions in world space.
        Vector3f screenRight = new Vector3f(1, 0, 0).rotate(camera);
        Vector3f screenUp = new Vector3f(0, 1, 0).rotate(camera);
        Vector3f horizontal = new Vector3f(state.dirX, 0, state.dirZ);
        float screenX = screenRight.dot(horizontal);
        float screenY = screenUp.dot(horizontal);
        // When the projected direction is shorter than 1e-4, for example with no motion or motion
        // along the view line, the spin is 0 rather than an unstable angle.
        if (screenX * screenX + screenY * screenY < 1.0e-8f) return 0.0f;
        // Motion straight up the screen gives 0°, and motion toward screen right gives atan2(−1,
        // 0) = −90°.
        return (float) Math.toDegrees(Math.atan2(-screenX, screenY));
    }

}
