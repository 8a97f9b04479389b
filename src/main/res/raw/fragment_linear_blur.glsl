// Linear (tilt-shift) blur: sharp along the line through A and B, blurring with the distance from it. radius = sharp half-width, sampleStrength = how fast the blur grows, maxBlur = largest blur (per mille of the image).
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float radius;
uniform float sampleStrength;
uniform float pointAX;
uniform float pointAY;
uniform float pointBX;
uniform float pointBY;
uniform float maxBlur;

void main()
{
    vec2 a = vec2(pointAX, pointAY);
    vec2 b = vec2(pointBX, pointBY);
    vec2 ab = b - a;
    float len = length(ab);
    vec2 ap = textureCoordinate - a;
    float dist = len > 0.0001 ? abs(ap.x * ab.y - ap.y * ab.x) / len : length(ap);
    float amount = clamp((dist - radius) * sampleStrength, 0.0, 1.0);
    float spread = amount * maxBlur * 0.002 / 3.0;
    vec4 sum = vec4(0.0);
    float weightSum = 0.0;
    for (int y = -3; y <= 3; y++) {
        for (int x = -3; x <= 3; x++) {
            float weight = 4.0 - 0.5 * abs(float(x)) - 0.5 * abs(float(y));
            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * spread) * weight;
            weightSum += weight;
        }
    }
    gl_FragColor = sum / weightSum;
}
