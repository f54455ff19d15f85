#version 150

uniform sampler2D DiffuseSampler;

// ViewSize, RenderScale and OutputSize are set by the mod but this plain sample does not need them.
uniform vec2 ViewSize;
uniform float RenderScale;
uniform float Sharpening;
uniform float SharpeningStrength;
uniform vec2 InputSize;
uniform vec2 OutputSize;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    // A linear-filtered sample upscales; the four neighbours one source pixel away sharpen it.
    vec4 center = texture(DiffuseSampler, texCoord);
    vec2 texel = 1.0 / max(InputSize, vec2(1.0));
    vec3 around = texture(DiffuseSampler, texCoord + vec2(texel.x, 0.0)).rgb
            + texture(DiffuseSampler, texCoord - vec2(texel.x, 0.0)).rgb
            + texture(DiffuseSampler, texCoord + vec2(0.0, texel.y)).rgb
            + texture(DiffuseSampler, texCoord - vec2(0.0, texel.y)).rgb;
    float amount = Sharpening * SharpeningStrength;
    vec3 color = center.rgb + (center.rgb - around * 0.25) * amount;
    fragColor = vec4(clamp(color, 0.0, 1.0), center.a);
}
