precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = vec4(c.rgb * (1.0 - smoothstep(0.3, 0.75, distance(textureCoordinate, vec2(0.5)))), c.a);
}
