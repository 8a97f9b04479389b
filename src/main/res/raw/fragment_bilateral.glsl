// Bilateral blur: smooths while keeping edges. id = spatial spread (in steps), cd = colour distance, step = texelWidth/texelHeight.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float id;
uniform float cd;
uniform float texelWidth;
uniform float texelHeight;

void main()
{
    vec4 center = texture2D(inputImageTexture, textureCoordinate);
    float sigmaSpace = max(id, 0.01);
    float sigmaColor = max(cd, 0.01);
    vec4 sum = vec4(0.0);
    float weightSum = 0.0;
    for (int y = -2; y <= 2; y++) {
        for (int x = -2; x <= 2; x++) {
            vec2 offset = vec2(float(x) * texelWidth, float(y) * texelHeight);
            vec4 tap = texture2D(inputImageTexture, textureCoordinate + offset);
            float spatial = float(x * x + y * y) / (2.0 * sigmaSpace * sigmaSpace);
            float colorDistance = distance(tap.rgb, center.rgb);
            float range = colorDistance * colorDistance / (2.0 * sigmaColor * sigmaColor);
            float weight = exp(-spatial - range);
            sum += tap * weight;
            weightSum += weight;
        }
    }
    gl_FragColor = sum / weightSum;
}
