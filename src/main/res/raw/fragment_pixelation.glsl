// Pixelation: blocks of pixel x pixel image pixels (image size imageWidth x imageHeight) take the colour of the block centre.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float pixel;
uniform float imageWidth;
uniform float imageHeight;

void main()
{
    float px = max(pixel, 1.0);
    vec2 blockSize = vec2(px / max(imageWidth, 1.0), px / max(imageHeight, 1.0));
    vec2 coord = (floor(textureCoordinate / blockSize) + 0.5) * blockSize;
    gl_FragColor = texture2D(inputImageTexture, coord);
}
