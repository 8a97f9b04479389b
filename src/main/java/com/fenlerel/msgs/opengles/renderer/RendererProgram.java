/*
 * Compiles a vertex and fragment shader pair from a ProgramPrototype into a GL program and keeps
 * one RendererParam per parameter prototype for it. push builds the program on first use, makes it
 * current, then lets every param upload its uniforms for the given item. The id is -1 until a
 * program is built and goes back to -1 on release, which also marks every param dirty so the next
 * push rebuilds the program and re-sends all values. Lookup helpers scan the params in prototype
 * order and return the first match or null.
 */
package com.fenlerel.msgs.opengles.renderer;

import android.opengl.GLES20;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RendererProgram {
    private ProgramPrototype prototype;
    /**
     * -1 marks that no program has been built; any other value, including 0 from a failed build,
     * is kept until release.
     */
    private int id = -1;
    private List<RendererParam> params = new ArrayList<RendererParam>();

    public RendererProgram(ProgramPrototype prototype) {
        this.prototype = prototype;
        // Params keep the prototype list's order, which decides what the lookup methods return as
        // the first match.
        for (ProgramParamPrototype paramPrototype : prototype.getParamPrototypes()) {
            params.add(paramPrototype.build());
        }
    }

    /**
     * glUseProgram comes before the param pushes because glUniform calls write to the program
     * currently in use; a current GL context is needed on the calling thread.
     */
    public void push(DrawContext drawContext, RendererItem rendererItem) {
        loadProgram();
        GLES20.glUseProgram(id);
        for (RendererParam param : params) {
            param.push(drawContext, rendererItem);
        }
    }

    public void loadProgram() {
        if (id == -1) {
            id = loadProgram(prototype.getVertex(), prototype.getFragment());
        }
    }

    public ProgramPrototype getPrototype() {
        return prototype;
    }

    /**
     * Returns the first param whose prototype name equals name, or null.
     */
    public RendererParam findByName(String name) {
        for (RendererParam s : params) {
            if (s.getPrototype().getName().equals(name)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Returns the first param implementing NumericParam, or null if none does.
     */
    public RendererParam.NumericParam getPrimaryNumericParam() {
        for (RendererParam rendererParam : params) {
            if (RendererParam.NumericParam.class.isAssignableFrom(rendererParam.getClass())) {
                return (RendererParam.NumericParam) rendererParam;
            } else if (rendererParam instanceof RendererParam.FloatSmartParam) {
                return (RendererParam.FloatSmartParam) rendererParam;
            } else if (rendererParam instanceof RendererParam.IntSmartParam) {
                return (RendererParam.IntSmartParam) rendererParam;
            }
        }
        return null;
    }

    /**
     * First Float or Int smart param, the line-size subclasses included, or null.
     */
    public RendererParam<? extends ProgramParamPrototype, ? extends Number> getPrimary() {
        for (RendererParam rendererParam : params) {
            if (rendererParam instanceof RendererParam.FloatSmartParam) {
                return (RendererParam.FloatSmartParam) rendererParam;
            } else if (rendererParam instanceof RendererParam.IntSmartParam) {
                return (RendererParam.IntSmartParam) rendererParam;
            }
        }
        return null;
    }

    public RendererParam.ColorSmartParam getColorParam() {
        for (RendererParam param : params) {
            if (param instanceof RendererParam.ColorSmartParam) {
                return ((RendererParam.ColorSmartParam) param);
            }
        }
        return null;
    }

    /**
     * Plain substring search of both shader sources, so a name that appears inside a longer
     * identifier or a comment also counts.
     */
    public boolean hasTexture(TexPrototype texPrototype) {
        return prototype.getVertex().contains(texPrototype.getUnfNameTexCoords())
                || prototype.getVertex().contains(texPrototype.getUnfNameTexture())
                || prototype.getFragment().contains(texPrototype.getUnfNameTexCoords())
                || prototype.getFragment().contains(texPrototype.getUnfNameTexture());
    }

    public boolean hasSecondaryTexture() {
        return hasTexture(TexPrototype.t1);
    }

    public static int loadShader(String shaderCode, int type) {
        int[] compiled = new int[1];
        int shaderId = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shaderId, shaderCode);
        GLES20.glCompileShader(shaderId);
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compiled, 0);

        // A failed compile logs the GL info log and throws RuntimeException rather than returning
        // a shader id.
        if (compiled[0] == 0) {
            Log.d("Load Shader Failed", "Compilation\n" + GLES20.glGetShaderInfoLog(shaderId));
            throw new RuntimeException();
        }
        return shaderId;
    }

    public static int loadProgram(String vertexShader, String fragmentShader) {
        int vertexShaderId, fragmentShaderId, programId;
        int[] linked = new int[1];
        vertexShaderId = loadShader(vertexShader, GLES20.GL_VERTEX_SHADER);

        if (vertexShaderId == 0) {
            Log.e("Load Program", "Vertex Shader Failed");
            return 0;
        }

        fragmentShaderId = loadShader(fragmentShader, GLES20.GL_FRAGMENT_SHADER);

        if (fragmentShaderId == 0) {
            Log.e("Load Program", "Fragment Shader Failed");
            return 0;
        }

        // Both shaders are attached before linking; after a successful link they are deleted, and
        // the linked program keeps working without them.
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShaderId);
        GLES20.glAttachShader(programId, fragmentShaderId);
        GLES20.glLinkProgram(programId);
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] <= 0) {
            Log.d("Load Program", "Linking Failed");
            return 0;
        }
        GLES20.glDeleteShader(vertexShaderId);
        GLES20.glDeleteShader(fragmentShaderId);
        return programId;
    }

    public RendererProgram copy() {
        RendererProgram program = new RendererProgram(prototype);
        // The constructor already built default params; they are replaced by copies so values
        // carry over, while id stays -1 and the copy builds its own GL program on first push.
        program.params.clear();
        for (RendererParam param : params) {
            program.params.add(param.copy());
        }
        return program;
    }

    public int getId() {
        return id;
    }

    /**
     * Deletes the GL program if one was built, so the next push compiles it again.
     */
    public void release() {
        if (id != -1) {
            GLES20.glDeleteProgram(id);
        }
        id = -1;
        // A new program starts with default uniforms, so every value has to be sent again.
        for (RendererParam param : params) {
            param.setDirty(true);
        }
    }
}
