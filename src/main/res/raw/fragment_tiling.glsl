// Tiling: repeats the whole image in tiles of tileSize (texture coordinates, x and y).
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform vec2 tileSize;

void main()
{
    gl_FragColor = texture2D(inputImageTexture, fract(textureCoordinate / tileSize));
}
