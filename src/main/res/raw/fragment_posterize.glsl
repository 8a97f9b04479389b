// Posterize: reduces each channel to colorLevels steps.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float colorLevels;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float levels = max(colorLevels, 1.0);
    gl_FragColor = vec4(floor((color.rgb * levels) + vec3(0.5)) / levels, color.a);
}
