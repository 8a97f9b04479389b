/*
 * Lifecycle driven by a program: init once linked, prepare and push per frame, then destroy.
 */
package com.fenlerel.msgs.gles.params;

public interface ProgramParam extends Param {
  void init(int pid, final int width, final int height);

  void prepare();

  void push();

  void destroy();
}
