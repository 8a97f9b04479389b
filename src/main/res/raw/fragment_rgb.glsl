// RGB: multiplies each channel by the matching component of color.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform vec3 color;

void main()
{
    vec4 source = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = vec4(source.rgb * color, source.a);
}
