// Gaussian blur: 5x5 binomial kernel with the step texelStep (texelWidthOffset, texelHeightOffset) from vertex_gausian.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
varying vec2 texelStep;

uniform sampler2D inputImageTexture;

void main()
{
    float k[5];
    k[0] = 1.0; k[1] = 4.0; k[2] = 6.0; k[3] = 4.0; k[4] = 1.0;
    vec4 sum = vec4(0.0);
    for (int y = 0; y < 5; y++) {
        for (int x = 0; x < 5; x++) {
            vec2 offset = vec2(float(x - 2), float(y - 2)) * texelStep;
            sum += texture2D(inputImageTexture, textureCoordinate + offset) * (k[x] * k[y]);
        }
    }
    gl_FragColor = sum / 256.0;
}
