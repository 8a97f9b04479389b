// Sketch: dark Sobel edges (scaled by edgeStrength) on white, like a pencil drawing.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
varying vec2 leftTextureCoordinate;
varying vec2 rightTextureCoordinate;
varying vec2 topTextureCoordinate;
varying vec2 topLeftTextureCoordinate;
varying vec2 topRightTextureCoordinate;
varying vec2 bottomTextureCoordinate;
varying vec2 bottomLeftTextureCoordinate;
varying vec2 bottomRightTextureCoordinate;

uniform sampler2D inputImageTexture;
uniform float edgeStrength;

const vec3 W = vec3(0.2125, 0.7154, 0.0721);

float lum(vec2 coord)
{
    return dot(texture2D(inputImageTexture, coord).rgb, W);
}

float sobel()
{
    float bottomLeft = lum(bottomLeftTextureCoordinate);
    float topRight = lum(topRightTextureCoordinate);
    float topLeft = lum(topLeftTextureCoordinate);
    float bottomRight = lum(bottomRightTextureCoordinate);
    float left = lum(leftTextureCoordinate);
    float right = lum(rightTextureCoordinate);
    float bottom = lum(bottomTextureCoordinate);
    float top = lum(topTextureCoordinate);
    float h = -topLeft - 2.0 * top - topRight + bottomLeft + 2.0 * bottom + bottomRight;
    float v = -bottomLeft - 2.0 * left - topLeft + bottomRight + 2.0 * right + topRight;
    return length(vec2(h, v));
}

void main()
{
    float magnitude = clamp(sobel() * edgeStrength * 2.0, 0.0, 1.0);
    float alpha = texture2D(inputImageTexture, textureCoordinate).a;
    gl_FragColor = vec4(vec3(1.0 - magnitude), alpha);
}
