/*
 * Builds the vertex buffer for one attribute from a layout rectangle. Calculate runs the Layout on
 * the intrinsic and viewport sizes, then the converter maps the rectangle's corners and orders
 * them into a four-vertex triangle strip, and push uploads that buffer. Init must run before push
 * so the attribute location is known. Calculate must run before push and before the computed-size
 * getters, because they read bounds and buffer set there.
 */
package com.fenlerel.msgs.gles.program;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.gles.utils.GlesUtility;

import java.nio.Buffer;
import java.util.Arrays;

public class Position {

  public static abstract class BoundsToBufferConverter {
    /**
     * Input is four x,y corners, numbered 0–3 in the order both converters build them. With no
     * flip the strip is 3, 2, 0, 1; with a flip it is 0, 1, 3, 2, which swaps the two rows.
     */
    public static float[] toTriangleStrip(float[] rectT, boolean hFlip) {
      return hFlip ? new float[]{
        rectT[0], rectT[1],
        rectT[2], rectT[3],
        rectT[6], rectT[7],
        rectT[4], rectT[5],
      } : new float[]{
        rectT[6], rectT[7],
        rectT[4], rectT[5],
        rectT[0], rectT[1],
        rectT[2], rectT[3]
      };
    }

    public abstract Buffer toBuffer(RectF rectF, int glWidth, int glHeight, boolean hFlip);
  }

  public static final BoundsToBufferConverter TEXTURE = new BoundsToBufferConverter() {
    @Override
    public Buffer toBuffer(RectF rectF, int w, int h, boolean hFlip) {
      // The unit square is paired with rectF's corners, and the inverse is applied to the viewport
      // corners, so rectF spans 0..1. For example, rect (0,25,100,75) in 100x100 gives y from -0.5
      // to 1.5.
      Matrix gles2tex = MatrixUtils.poly2poly(new float[]{0, 0, 1, 0, 1, 1, 0, 1,
            rectF.left, rectF.top, rectF.right, rectF.top, rectF.right, rectF.bottom, rectF.left, rectF.bottom});
      Matrix tex2gles = MatrixUtils.invert(gles2tex);

      float[] glescoord = new float[]{0, 0, w, 0, w, h, 0, h};
      tex2gles.mapPoints(glescoord);
      return GlesUtility.createBuffer(BoundsToBufferConverter.toTriangleStrip(glescoord, hFlip));
    }
  };

  public static final BoundsToBufferConverter PROGRAM = new BoundsToBufferConverter() {
    @Override
    public Buffer toBuffer(RectF rectF, int w, int h, boolean vFlip) {
      // Clip corners are paired with pixel corners, with y flipped: (-1,1) with (0,0) and (1,-1)
      // with (w,h). Through the inverse, rect (0,25,100,75) in a 100x100 viewport becomes x -1..1
      // and y 0.5..-0.5.
      Matrix gles2screen = MatrixUtils.poly2poly(new float[]{-1, 1, 1, 1, 1, -1, -1, -1,
            0, 0, w, 0, w, h, 0, h});
      Matrix screen2gles = MatrixUtils.invert(gles2screen);

      float[] glescoord = new float[8];
      Arrays.fill(glescoord, 0);
      glescoord[0] = rectF.left;
      glescoord[1] = rectF.top;
      glescoord[2] = rectF.right;
      glescoord[3] = rectF.top;
      glescoord[4] = rectF.right;
      glescoord[5] = rectF.bottom;
      glescoord[6] = rectF.left;
      glescoord[7] = rectF.bottom;

      screen2gles.mapPoints(glescoord);

      return GlesUtility.createBuffer(BoundsToBufferConverter.toTriangleStrip(glescoord, vFlip));
    }
  };

  /**
   * Attribute, layout and converter are fixed at construction, except that setLayout swaps the
   * layout and only the next calculate uses it.
   */
  private Attribute attribute;
  private Layout layout;
  private BoundsToBufferConverter converter;

  /**
   * Bounds and buffer are both written by calculate and stay null until it runs.
   */
  private RectF bounds;
  private Buffer buffer;

  public Position(String name, Layout layout, BoundsToBufferConverter converter) {
    this.attribute = new Attribute(name);
    this.layout = layout;
    this.converter = converter;
  }

  public void setLayout(Layout layout) {
    this.layout = layout;
  }

  public void init(int pid) {
    this.attribute.init(pid);
  }

  public void calculate(final int intrinsicWidth, final int intrinsicHeight, final int vpWidth, final int vpHeight,
        boolean hFlip) {
    bounds = layout.computeBounds(intrinsicWidth, intrinsicHeight, vpWidth, vpHeight);
    buffer = converter.toBuffer(bounds, vpWidth, vpHeight, hFlip);
  }

  public int getComputedWidth() {
    // The float width is truncated toward zero, so 199.7 becomes 199.
    return (int) bounds.width();
  }

  public int getComputedHeight() {
    return (int) bounds.height();
  }

  public void push() {
    GlesUtility.pushPosition(attribute.getId(), buffer);
  }

  public void destroy() {
    // The buffer is null if calculate never ran or destroy already ran, so repeated destroy calls
    // are harmless.
    if (this.buffer != null) {
      this.buffer.clear();
      this.buffer = null;
    }

    attribute.destroy();
  }
}
