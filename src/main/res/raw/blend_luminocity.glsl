// Luminosity blend: luminosity of the top with hue and saturation of the base (base: inputImageTexture, top: inputImageTexture2)
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

// Puts the blended colour over the base like a layer: where the base is transparent the top image shows as is.
vec4 composite(vec4 base, vec4 overlay, vec3 blended)
{
    vec3 cs = mix(overlay.rgb, clamp(blended, 0.0, 1.0), base.a);
    float a = overlay.a + base.a * (1.0 - overlay.a);
    vec3 co = overlay.a * cs + (1.0 - overlay.a) * base.a * base.rgb;
    return vec4(a > 0.0 ? co / a : vec3(0.0), a);
}

float lum(vec3 c)
{
    return dot(c, vec3(0.3, 0.59, 0.11));
}

vec3 clipColor(vec3 c)
{
    float l = lum(c);
    float n = min(min(c.r, c.g), c.b);
    float x = max(max(c.r, c.g), c.b);
    if (n < 0.0) {
        c = l + ((c - l) * l) / max(l - n, 0.0001);
    }
    if (x > 1.0) {
        c = l + ((c - l) * (1.0 - l)) / max(x - l, 0.0001);
    }
    return c;
}

vec3 setLum(vec3 c, float l)
{
    return clipColor(c + (l - lum(c)));
}

float sat(vec3 c)
{
    return max(max(c.r, c.g), c.b) - min(min(c.r, c.g), c.b);
}

vec3 setSat(vec3 c, float s)
{
    float cmax = max(max(c.r, c.g), c.b);
    float cmin = min(min(c.r, c.g), c.b);
    float range = cmax - cmin;
    if (range <= 0.0) {
        return vec3(0.0);
    }
    return (c - cmin) * s / range;
}

void main()
{
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);
    vec3 cb = base.rgb;
    vec3 cs = overlay.rgb;
    gl_FragColor = composite(base, overlay, setLum(cb, lum(cs)));
}
