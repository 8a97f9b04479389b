// Monochrome: tints the luminance with filterColor (overlay), mixed with the original by intensity.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float intensity;
uniform vec3 filterColor;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float luminance = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));
    vec3 tinted = vec3(
        luminance < 0.5 ? (2.0 * luminance * filterColor.r) : (1.0 - 2.0 * (1.0 - luminance) * (1.0 - filterColor.r)),
        luminance < 0.5 ? (2.0 * luminance * filterColor.g) : (1.0 - 2.0 * (1.0 - luminance) * (1.0 - filterColor.g)),
        luminance < 0.5 ? (2.0 * luminance * filterColor.b) : (1.0 - 2.0 * (1.0 - luminance) * (1.0 - filterColor.b)));
    gl_FragColor = vec4(mix(color.rgb, tinted, intensity), color.a);
}
