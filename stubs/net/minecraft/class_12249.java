// Stand-in for the game's render-type factories (class_12249): one cached type per texture and factory.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class class_12249 {
    private static final Map<List<Object>, class_1921> CACHE = new HashMap<>();

    private class_12249() {}

    /** Entity render type for a texture (a vanilla one, named here by its intermediary method name). */
    public static class_1921 method_76000(class_2960 texture) {
        return cached("method_76000", texture, 0f, 0f);
    }

    /** Entity render type for a texture scrolled by (u, v) offsets. */
    public static class_1921 method_75974(class_2960 texture, float u, float v) {
        return cached("method_75974", texture, u, v);
    }

    private static class_1921 cached(String factory, class_2960 texture, float u, float v) {
        return CACHE.computeIfAbsent(List.of(factory, texture, u, v), k -> {
            RenderPipeline pipeline = RenderPipeline.builder()
                    .withLocation(class_2960.method_60655("minecraft", "pipeline/class_12249_" + factory))
                    .withVertexShader("core/entity")
                    .withSampler("Sampler0")
                    .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
                    .build();
            return class_1921.method_75940("class_12249." + factory,
                    class_12247.method_75927(pipeline).method_75934("Sampler0", texture).method_75938());
        });
    }
}
