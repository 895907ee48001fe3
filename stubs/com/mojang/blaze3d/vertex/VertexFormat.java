// Stand-in for the game's blaze3d VertexFormat: the ordered element names of a vertex.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class VertexFormat {
    private final List<String> elements;

    public VertexFormat(List<String> elements) {
        this.elements = List.copyOf(elements);
    }

    @Override
    public String toString() {
        return "VertexFormat" + elements;
    }

    /** Draw mode: how many vertices make one primitive. */
    public enum class_5596 {
        /** quads: four vertices each */
        field_27382(4);

        public final int primitiveLength;

        class_5596(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}
