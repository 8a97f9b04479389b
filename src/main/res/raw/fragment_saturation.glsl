// Saturation: mixes the luminance gray with the colour by saturation (0 gray, 1 unchanged, 2 doubled).
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float saturation;

const vec3 W = vec3(0.2125, 0.7154, 0.0721);

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 gray = vec3(dot(color.rgb, W));
    gl_FragColor = vec4(clamp(mix(gray, color.rgb, saturation), 0.0, 1.0), color.a);
}
