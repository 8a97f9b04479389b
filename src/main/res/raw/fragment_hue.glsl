// Hue: rotates the hue by hueAdjust radians in YIQ space.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float hueAdjust;

const vec3 kRGBToYPrime = vec3(0.299, 0.587, 0.114);
const vec3 kRGBToI = vec3(0.595716, -0.274453, -0.321263);
const vec3 kRGBToQ = vec3(0.211456, -0.522591, 0.31135);
const vec3 kYIQToR = vec3(1.0, 0.9563, 0.6210);
const vec3 kYIQToG = vec3(1.0, -0.2721, -0.6474);
const vec3 kYIQToB = vec3(1.0, -1.1070, 1.7046);

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float yPrime = dot(color.rgb, kRGBToYPrime);
    float i = dot(color.rgb, kRGBToI);
    float q = dot(color.rgb, kRGBToQ);
    float hue = atan(q, i) - hueAdjust;
    float chroma = sqrt(i * i + q * q);
    vec3 yiq = vec3(yPrime, chroma * cos(hue), chroma * sin(hue));
    gl_FragColor = vec4(clamp(vec3(dot(yiq, kYIQToR), dot(yiq, kYIQToG), dot(yiq, kYIQToB)), 0.0, 1.0), color.a);
}
