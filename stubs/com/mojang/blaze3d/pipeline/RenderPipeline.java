// Stand-in for the game's blaze3d RenderPipeline (+Builder): keeps every setting it is built with.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_10789;
import net.minecraft.class_2960;

public final class RenderPipeline {
    private final Builder b;

    private RenderPipeline(Builder source) {
        // A private copy, so changing the builder later does not change a built pipeline.
        Builder b = new Builder();
        b.location = source.location;
        b.vertexShader = source.vertexShader;
        b.fragmentShader = source.fragmentShader;
        b.defines.addAll(source.defines);
        b.samplers.addAll(source.samplers);
        b.uniforms.putAll(source.uniforms);
        b.blend = source.blend;
        b.cull = source.cull;
        b.depthWrite = source.depthWrite;
        b.format = source.format;
        b.mode = source.mode;
        this.b = b;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getSamplers() {
        return Collections.unmodifiableList(b.samplers);
    }

    public VertexFormat.class_5596 getVertexFormatMode() {
        return b.mode;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + b.location + "]";
    }

    public static final class Builder {
        private class_2960 location;
        private class_2960 vertexShader;
        private class_2960 fragmentShader;
        private final List<String> defines = new ArrayList<>();
        private final List<String> samplers = new ArrayList<>();
        private final Map<String, class_10789> uniforms = new LinkedHashMap<>();
        private BlendFunction blend;
        private boolean cull = true;
        private boolean depthWrite = true;
        private VertexFormat format;
        private VertexFormat.class_5596 mode;

        private Builder() {}

        public Builder withLocation(class_2960 location) {
            this.location = location;
            return this;
        }

        /** A bare path names a shader in the game's own namespace. */
        public Builder withVertexShader(String path) {
            this.vertexShader = class_2960.method_60655("minecraft", path);
            return this;
        }

        public Builder withFragmentShader(class_2960 shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withShaderDefine(String name) {
            defines.add(name);
            return this;
        }

        public Builder withSampler(String name) {
            samplers.add(name);
            return this;
        }

        public Builder withUniform(String name, class_10789 type) {
            uniforms.put(name, type);
            return this;
        }

        public Builder withBlend(BlendFunction blend) {
            this.blend = blend;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withDepthWrite(boolean depthWrite) {
            this.depthWrite = depthWrite;
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) {
            this.format = format;
            this.mode = mode;
            return this;
        }

        public RenderPipeline build() {
            // Only location and vertex format are checked here, while the game's build also
            // rejects a missing shader or draw mode.
            if (location == null) throw new IllegalStateException("pipeline without a location");
            if (format == null) throw new IllegalStateException("pipeline " + location + " without a vertex format");
            return new RenderPipeline(this);
        }
    }
}
