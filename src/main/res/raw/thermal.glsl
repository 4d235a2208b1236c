precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(vec3(smoothstep(0.4, 0.8, l), 1.0 - abs(l - 0.5) * 2.0, 1.0 - smoothstep(0.2, 0.6, l)), c.a);
}
