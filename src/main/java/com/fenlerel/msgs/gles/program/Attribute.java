/*
 * Caches a named vertex attribute's location in a linked program. Id is -1 before init and after
 * destroy, which is the value glGetAttribLocation returns for an unknown name.
 */
package com.fenlerel.msgs.gles.program;

import android.opengl.GLES20;

public class Attribute {
  private String name;
  private int id = -1;

  public Attribute(String name) {
    this.name = name;
  }

  public void init(int pid) {
    this.id = GLES20.glGetAttribLocation(pid, name);
  }

  public String getName() {
    return name;
  }

  public int getId() {
    return id;
  }

  public void destroy() {
    id = -1;
  }
}
