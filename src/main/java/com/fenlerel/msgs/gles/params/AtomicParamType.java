/*
 * Maps each kind of uniform value to the GLES20 call that uploads it, so a caller passes only a
 * uniform location and an untyped value. A value of the wrong Java type fails with
 * ClassCastException at push time.
 */
package com.fenlerel.msgs.gles.params;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;

public enum AtomicParamType {
  color,
  rgb,
  floatp,
  intp,
  point,
  cmatrix;

  public void push(final int id, final Object v) {
    switch (this) {
      case color:
        GLES20.glUniform1i(id, Number.class.cast(v).intValue());
        break;
      case rgb:
        Integer rgb = Integer.class.cast(v);
        // Channels 0–255 are scaled to 0..1, e.g. 0xFF8040 pushes 1.0, 0.502 and 0.251.
        GLES20.glUniform3f(id, Color.red(rgb.intValue()) / 255f, Color.green(rgb.intValue()) / 255f, Color.blue(rgb.intValue()) / 255f);
        break;
      case floatp:
        GLES20.glUniform1f(id, Number.class.cast(v).floatValue());
        break;
      case intp:
        GLES20.glUniform1i(id, Number.class.cast(v).intValue());
        break;
      case point:
        PointF pt = PointF.class.cast(v);
        GLES20.glUniform2f(id, pt.x, pt.y);
        break;
      case cmatrix:
        float[] floats = (float[]) v;
        // One untransposed 4x4 matrix read from offset 0, so the array needs at least 16 floats.
        GLES20.glUniformMatrix4fv(id, 1, false, floats, 0);
        break;
      default:
    }
  }
}
