#version 150

uniform sampler2D Sampler0;

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor;
#ifdef BULLET_BODY
    // The body pipeline blends with premultiplied alpha.
    color.rgb *= color.a;
#endif
    fragColor = color;
}
