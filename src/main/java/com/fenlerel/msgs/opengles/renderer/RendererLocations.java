package com.fenlerel.msgs.opengles.renderer;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up uniform and attribute locations in the program that is in use, and remembers them per
 * program so each name is queried once.
 */
public class RendererLocations {
    /**
     * Keyed by program id, then by name; a program id's entries hold only until release.
     */
    private Map<Integer, Map<String, Integer>> uniforms = new HashMap<Integer, Map<String, Integer>>();
    private Map<Integer, Map<String, Integer>> attributes = new HashMap<Integer, Map<String, Integer>>();

    /**
     * -1 when the program in use has no such uniform; GL ignores writes to -1.
     */
    public int getUniform(String name) {
        // Needs a current context on the GL thread with the program already in use; the lookup is
        // made against whatever program GL reports.
        int program = currentProgram();
        Map<String, Integer> locations = forProgram(uniforms, program);
        Integer location = locations.get(name);
        if (location == null) {
            location = GLES20.glGetUniformLocation(program, name);
            // -1 is cached too, so a name the program lacks is also queried only once.
            locations.put(name, location);
        }
        return location;
    }

    public int getAttribute(String name) {
        int program = currentProgram();
        Map<String, Integer> locations = forProgram(attributes, program);
        Integer location = locations.get(name);
        if (location == null) {
            location = GLES20.glGetAttribLocation(program, name);
            locations.put(name, location);
        }
        return location;
    }

    /**
     * Forgets every location; program ids are reused once programs are deleted, so this must run
     * whenever the programs are released.
     */
    public void release() {
        uniforms.clear();
        attributes.clear();
    }

    private static Map<String, Integer> forProgram(Map<Integer, Map<String, Integer>> cache, int program) {
        Map<String, Integer> locations = cache.get(program);
        if (locations == null) {
            locations = new HashMap<String, Integer>();
            cache.put(program, locations);
        }
        return locations;
    }

    private static int currentProgram() {
        int[] program = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, program, 0);
        return program[0];
    }
}
