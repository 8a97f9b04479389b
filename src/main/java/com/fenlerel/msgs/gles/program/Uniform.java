/*
 * Holds a uniform's name and the location looked up for a program in init; destroy resets it to
 * -1.
 */
package com.fenlerel.msgs.gles.program;

import android.opengl.GLES20;

public class Uniform {
	private String name;
	private int id;

	public Uniform(String name) {
		this.name = name;
	}

	public void init(int pid) {
		this.id = GLES20.glGetUniformLocation(pid, name);
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public void destroy() {
		this.id = -1;
	}
}
