precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 singleStepOffset;
void main() {
    vec4 centre = texture2D(inputImageTexture, textureCoordinate);
    vec3 sum = centre.rgb;
    float weight = 1.0;
    for (int i = -2; i <= 2; i++) {
        for (int j = -2; j <= 2; j++) {
            vec3 c = texture2D(inputImageTexture, textureCoordinate + vec2(float(i), float(j)) * 2.0 * singleStepOffset).rgb;
            float w = 1.0 - clamp(distance(c, centre.rgb) * 4.0, 0.0, 1.0);
            sum += c * w;
            weight += w;
        }
    }
    gl_FragColor = vec4(clamp(sum / weight * 1.05 + 0.02, 0.0, 1.0), centre.a);
}
