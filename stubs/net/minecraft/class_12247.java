// Stand-in for the game's render setup (class_12247, +class_12248 builder): pipeline plus bound textures.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_12247 {
    private final RenderPipeline pipeline;
    private final Map<String, class_2960> textures;
    private final boolean sortOnUpload;

    private class_12247(class_12248 b) {
        this.pipeline = b.pipeline;
        this.textures = Collections.unmodifiableMap(new LinkedHashMap<>(b.textures));
        this.sortOnUpload = b.sortOnUpload;
    }

    /** Starts a setup for a pipeline. */
    public static class_12248 method_75927(RenderPipeline pipeline) {
        return new class_12248(pipeline);
    }

    public RenderPipeline pipeline() {
        return pipeline;
    }

    /** Sampler name to texture id. */
    public Map<String, class_2960> textures() {
        return textures;
    }

    /** The extra switch only body materials turn on (read as: sort translucent quads on upload). */
    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    public static final class class_12248 {
        private final RenderPipeline pipeline;
        private final Map<String, class_2960> textures = new LinkedHashMap<>();
        private boolean sortOnUpload;

        private class_12248(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        /** Binds a texture to a sampler of the pipeline. */
        public class_12248 method_75934(String sampler, class_2960 texture) {
            if (pipeline != null && !pipeline.getSamplers().contains(sampler)) {
                throw new IllegalArgumentException("pipeline " + pipeline + " has no sampler " + sampler);
            }
            textures.put(sampler, texture);
            return this;
        }

        public class_12248 method_75937() {
            sortOnUpload = true;
            return this;
        }

        /** build */
        public class_12247 method_75938() {
            return new class_12247(this);
        }
    }
}
