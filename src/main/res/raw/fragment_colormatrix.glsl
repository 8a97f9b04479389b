// Colour matrix: colour * colorMatrix, mixed with the original by intensity.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float intensity;
uniform mat4 colorMatrix;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec4 outputColor = color * colorMatrix;
    gl_FragColor = (intensity * outputColor) + ((1.0 - intensity) * color);
}
