// Normal blend: the top image over the base (base: inputImageTexture, top: inputImageTexture2)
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

void main()
{
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);
    vec3 cb = base.rgb;
    vec3 cs = overlay.rgb;
    gl_FragColor = composite(base, overlay, cs);
}
