// Grayscale: replaces the colour by its luminance.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float luminance = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));
    gl_FragColor = vec4(vec3(luminance), color.a);
}
