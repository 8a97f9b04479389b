// Levels: stretches minLevel..maxLevel to 0..1; midLevel (-1..1) brightens (>0) or darkens (<0) the mid tones.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float minLevel;
uniform float midLevel;
uniform float maxLevel;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float range = max(maxLevel - minLevel, 0.0001);
    vec3 c = clamp((color.rgb - vec3(minLevel)) / range, 0.0, 1.0);
    c = pow(c, vec3(exp2(-2.0 * midLevel)));
    gl_FragColor = vec4(c, color.a);
}
