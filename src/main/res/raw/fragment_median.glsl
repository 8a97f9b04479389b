// Median: per-channel median of the 3x3 neighbourhood from vertex_3x3 (smooths, keeps edges).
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

#define s2(a, b) temp = a; a = min(a, b); b = max(temp, b);
#define mn3(a, b, c) s2(a, b); s2(a, c);
#define mx3(a, b, c) s2(b, c); s2(a, c);
#define mnmx3(a, b, c) mx3(a, b, c); s2(a, b);
#define mnmx4(a, b, c, d) s2(a, b); s2(c, d); s2(a, c); s2(b, d);
#define mnmx5(a, b, c, d, e) s2(a, b); s2(c, d); mn3(a, c, e); mx3(b, d, e);
#define mnmx6(a, b, c, d, e, f) s2(a, d); s2(b, e); s2(c, f); mn3(a, b, c); mx3(d, e, f);

void main()
{
    vec4 center = texture2D(inputImageTexture, textureCoordinate);
    vec3 v0 = texture2D(inputImageTexture, bottomLeftTextureCoordinate).rgb;
    vec3 v1 = texture2D(inputImageTexture, topRightTextureCoordinate).rgb;
    vec3 v2 = texture2D(inputImageTexture, topLeftTextureCoordinate).rgb;
    vec3 v3 = texture2D(inputImageTexture, bottomRightTextureCoordinate).rgb;
    vec3 v4 = texture2D(inputImageTexture, leftTextureCoordinate).rgb;
    vec3 v5 = texture2D(inputImageTexture, rightTextureCoordinate).rgb;
    vec3 temp;
    mnmx6(v0, v1, v2, v3, v4, v5);
    v5 = texture2D(inputImageTexture, bottomTextureCoordinate).rgb;
    mnmx5(v1, v2, v3, v4, v5);
    v5 = texture2D(inputImageTexture, topTextureCoordinate).rgb;
    mnmx4(v2, v3, v4, v5);
    v5 = center.rgb;
    mnmx3(v3, v4, v5);
    gl_FragColor = vec4(v4, center.a);
}
