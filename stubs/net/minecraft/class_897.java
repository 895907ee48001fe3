// Stand-in for the game's EntityRenderer (class_897): render-state extraction and submit hooks.
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    protected final class_5617.class_5618 context;
    /** shadow radius */
    protected float field_4673;

    protected class_897(class_5617.class_5618 context) {
        this.context = context;
    }

    /** createRenderState */
    public abstract S method_55269();

    /** updateRenderState: interpolated position and age */
    public void method_62354(T entity, S state, float partialTick) {
        class_243 pos = entity.method_30950(partialTick);
        state.field_53325 = pos.field_1352;
        state.field_53326 = pos.field_1351;
        state.field_53327 = pos.field_1350;
        state.field_53328 = entity.field_6012 + partialTick;
    }

    /** getBoundingBox used for culling */
    protected class_238 method_62358(T entity) {
        return entity.method_5829();
    }

    /** render/submit; the base draws nothing of its own here (no name tags) */
    public void method_3936(S state, class_4587 poses, class_11659 collector, class_12075 camera) {
    }

    /** A fresh render state filled from the entity. */
    public S extract(T entity, float partialTick) {
        S state = method_55269();
        method_62354(entity, state, partialTick);
        return state;
    }
}
