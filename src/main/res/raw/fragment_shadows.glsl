// Highlights and shadows: shadows (0..1) lifts the dark tones, highlights (0..1, 1 = unchanged) lowers the bright tones.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float shadows;
uniform float highlights;

void main()
{
    vec4 source = texture2D(inputImageTexture, textureCoordinate);
    float luminance = dot(source.rgb, vec3(0.3, 0.3, 0.3));
    float shadow = clamp((pow(luminance, 1.0 / (shadows + 1.0)) + (-0.76) * pow(luminance, 2.0 / (shadows + 1.0))) - luminance, 0.0, 1.0);
    float highlight = clamp((1.0 - (pow(1.0 - luminance, 1.0 / (2.0 - highlights)) + (-0.8) * pow(1.0 - luminance, 2.0 / (2.0 - highlights)))) - luminance, -1.0, 0.0);
    vec3 result = (luminance + shadow + highlight) * (source.rgb / max(luminance, 0.0001));
    gl_FragColor = vec4(clamp(result, 0.0, 1.0), source.a);
}
