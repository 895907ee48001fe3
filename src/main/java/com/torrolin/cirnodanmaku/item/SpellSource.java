package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.block.EnemyEmitterBlock;
import com.torrolin.cirnodanmaku.block.EnemyEmitterBlockEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuEntity;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_243;

/**
 * Abstracts over spellcasting sources so spell implementations don't need to
 * know whether they are driven by a player or a block emitter.
 *
 * <p>Provides the facing angle, eye position, nearest-player lookup, and
 * lifecycle validation that all spell casts share.</p>
 */
public final class SpellSource {

    /**
     * Exactly one of player or block is non-null; every accessor branches on which one is set.
     */
    private final class_1657 player;
    private final EnemyEmitterBlockEntity block;
    /**
     * Generation ties this source to one casting run of the block, so a stale spell stops once the
     * emitter starts a new cast.
     */
    private final long generation;
    private final class_243 origin;
    private final class_2350 facing;

    private SpellSource(class_1657 player, EnemyEmitterBlockEntity block, long generation) {
        this.player = player;
        this.block = block;
        this.generation = generation;
        // Origin and facing are captured once at creation, so a later change to the block state
        // does not move a running spell.
        this.origin = block == null ? null : class_243.method_24953(block.method_11016());
        this.facing = block == null ? null : block.method_11010().method_11654(EnemyEmitterBlock.FACING);
    }

    /** Creates a source backed by a player's gaze. */
    public static SpellSource player(class_1657 player) {
        return new SpellSource(player, null, 0);
    }

    /** Creates a source backed by an enemy-emitter block entity. */
    public static SpellSource block(EnemyEmitterBlockEntity block, long generation) {
        return new SpellSource(null, block, generation);
    }

    public class_1937 level() {
        return player != null ? player.method_73183() : block.method_10997();
    }

    public class_1657 owner() {
        return player;
    }

    public class_243 getEyePosition() {
        return player != null ? player.method_33571() : origin;
    }

    /**
     * Returns the horizontal facing angle, used to orient the pattern grid in
     * the world. Players use their gaze yaw; blocks derive it from their
     * facing direction.
     */
    public double facingAngle() {
        return player != null
                ? DanmakuEntity.facingAngle(player)
                : Math.atan2(facing.method_10165(), facing.method_10148());
    }

    /**
     * Returns whether this source is still active and can continue emitting.
     * Checks player alive/online or block entity still registered and not
     * removed.
     */
    public boolean isActive() {
        if (player != null) {
            return player.method_5805()
                    && !player.method_31481()
                    && level().method_18456().contains(player);
        }
        // The block entity must still be the one at its position, not removed, still casting this
        // generation, and in a loaded chunk.
        class_1937 level = level();
        return level != null
                && !block.method_11015()
                && block.isCasting(generation)
                && level.method_22340(block.method_11016())
                && level.method_8321(block.method_11016()) == block;
    }

    /** Notifies the block entity that this spell has concluded. */
    public void finish() {
        if (block != null) {
            block.finishCasting(generation);
        }
    }

    /**
     * Returns the nearest living, non-spectator player other than the caster,
     * for auto-aiming spells. Block sources measure distance from the emitter
     * position; player sources measure from their own position.
     */
    public class_1657 nearestPlayer() {
        class_1657 best = null;
        double distance = Double.POSITIVE_INFINITY;
        // Distances are squared, which keeps the comparison order without a square root.
        class_243 from = player != null ? player.method_73189() : origin;
        for (class_1657 candidate : level().method_18456()) {
            // For block sources player is null, so no candidate is skipped as the caster.
            if (candidate == player
                    || !candidate.method_5805()
                    || candidate.method_31481()
                    || candidate.method_7325()) {
                continue;
            }
            double d = candidate.method_73189().method_1025(from);
            if (d < distance) {
                distance = d;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Configure {@code bullet}'s emitter state from this source. For block
     * sources, sets emitter position and direction; for player sources, this
     * is a no-op.
     */
    public void configure(DanmakuEntity bullet) {
        if (block != null) {
            bullet.setBlockEmitter(origin, facing);
        }
    }
}
