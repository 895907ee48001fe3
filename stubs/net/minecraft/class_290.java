// Stand-in for the game's VertexFormats (class_290): the vertex layouts the sources name.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

public final class class_290 {
    /** position, colour, texture, overlay, light, normal */
    public static final VertexFormat field_1580 =
            new VertexFormat(List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));

    private class_290() {}
}
