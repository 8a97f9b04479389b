// Gaussian blur vertex stage: passes the coordinate and the sampling step (texelWidthOffset, texelHeightOffset).
attribute vec4 position;
attribute vec4 inputTextureCoordinate;

uniform float texelWidthOffset;
uniform float texelHeightOffset;

varying vec2 textureCoordinate;
varying vec2 texelStep;

void main()
{
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
    texelStep = vec2(texelWidthOffset, texelHeightOffset);
}
