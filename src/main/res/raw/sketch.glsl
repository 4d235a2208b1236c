precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 singleStepOffset;
uniform float strength;
float lum(vec2 offset) {
    return dot(texture2D(inputImageTexture, textureCoordinate + offset * singleStepOffset).rgb, vec3(0.299, 0.587, 0.114));
}
void main() {
    float gx = lum(vec2(1.0, -1.0)) + 2.0 * lum(vec2(1.0, 0.0)) + lum(vec2(1.0, 1.0))
             - lum(vec2(-1.0, -1.0)) - 2.0 * lum(vec2(-1.0, 0.0)) - lum(vec2(-1.0, 1.0));
    float gy = lum(vec2(-1.0, 1.0)) + 2.0 * lum(vec2(0.0, 1.0)) + lum(vec2(1.0, 1.0))
             - lum(vec2(-1.0, -1.0)) - 2.0 * lum(vec2(0.0, -1.0)) - lum(vec2(1.0, -1.0));
    float pencil = 1.0 - clamp(length(vec2(gx, gy)) * (1.0 + 4.0 * strength), 0.0, 1.0);
    gl_FragColor = vec4(vec3(mix(pencil, pencil * (0.85 + 0.15 * lum(vec2(0.0))), strength)), 1.0);
}
