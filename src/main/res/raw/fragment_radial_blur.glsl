// Radial (zoom) blur around (centerx, centery): sharp inside radius, streaks towards the centre outside it. sampleStrength = how fast the blur grows, maxBlur = largest streak in texels (texW, texH).
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float texW;
uniform float texH;
uniform float radius;
uniform float sampleStrength;
uniform float centerx;
uniform float centery;
uniform float maxBlur;

void main()
{
    vec2 center = vec2(centerx, centery);
    vec2 dir = textureCoordinate - center;
    float dist = length(dir);
    float amount = clamp((dist - radius) * sampleStrength, 0.0, 1.0);
    vec2 unit = dist > 0.0001 ? dir / dist : vec2(0.0);
    vec2 stepSize = unit * vec2(texW, texH) * amount * maxBlur / 8.0;
    vec4 sum = vec4(0.0);
    for (int i = 0; i < 8; i++) {
        sum += texture2D(inputImageTexture, textureCoordinate - stepSize * float(i));
    }
    gl_FragColor = sum / 8.0;
}
