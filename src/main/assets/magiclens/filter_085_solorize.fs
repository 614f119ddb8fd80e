/* Placeholder look of filter_085_solorize.fs: the frame in colour with a light tint of its own. */
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D texture;
uniform sampler2D texture2;
void main() {
    vec2 uv = vTextureCoord;
    float y = texture2D(texture, uv).r;
    vec4 vu = texture2D(texture2, uv);
    float v = vu.r - 0.5;
    float u = vu.a - 0.5;
    vec3 rgb = vec3(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u);
    rgb = mix(rgb, vec3(1.000, 0.000, 0.768), 0.25);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), 1.0);
}
