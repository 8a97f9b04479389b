package com.fenlerel.msgs.gles.utils;

import android.graphics.Bitmap;

import com.fenlerel.msgs.gles.program.Program;

/**
 * Builds the offscreen processor that renders a program into a bitmap.
 */
public class StaticProcessorFactory {

  /**
   * The program is initialised at once for the bitmap's size, on the calling thread.
   */
  public static StaticProcessor create(Program program, Bitmap output) {
    // A new processor on every call, so each caller owns the one it gets.
    return new StaticProcessor(program, output);
  }
}
