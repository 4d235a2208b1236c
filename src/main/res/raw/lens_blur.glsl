precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 singleStepOffset;
uniform float radius;
void main() {
    float away = smoothstep(0.15, 0.6, distance(textureCoordinate, vec2(0.5)));
    vec4 sum = vec4(0.0);
    for (int i = -3; i <= 3; i++) {
        for (int j = -3; j <= 3; j++) {
            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(i), float(j)) * radius * away * singleStepOffset);
        }
    }
    gl_FragColor = sum / 49.0;
}
