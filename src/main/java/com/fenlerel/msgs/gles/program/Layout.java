/*
 * Strategies that turn a content size and a target size into a rectangle in target pixels. The
 * options are the full target, the content size at the origin, a fixed rectangle, or the content
 * scaled uniformly and centered so that it either covers or fits inside the target. Position
 * passes the result to a buffer converter.
 */
package com.fenlerel.msgs.gles.program;

import android.graphics.RectF;

public abstract class Layout {
  public abstract RectF computeBounds(int intrinisicWidth, int intrinisicHeight, int width, int height);

  public static class MatchParent extends Layout {
    @Override
    public RectF computeBounds(int intrinisicWidth, int intrinisicHeight, int width, int height) {
      return new RectF(0, 0, width, height);
    }
  }

  public static class WrapContent extends Layout {
    @Override
    public RectF computeBounds(int intrinisicWidth, int intrinisicHeight, int width, int height) {
      return new RectF(0, 0, intrinisicWidth, intrinisicHeight);
    }
  }

  public static class Exact extends Layout {
    private RectF rectF;

    public Exact(final float left, final float top, final float right, final float bottom) {
      this(new RectF(left, top, right, bottom));
    }

    public Exact(final RectF rectF) {
      this.rectF = rectF;
    }

    @Override
    public RectF computeBounds(int intrinisicWidth, int intrinisicHeight, int width, int height) {
      return rectF;
    }
  }

  public static class CropInside extends Layout {
    @Override
    public RectF computeBounds(int intrinisicWidth, int intrinisicHeight, int width, int height) {
      float whWidth;
      float whHeight;

      // For 200x100 content in a 100x100 view, imageAspect 2 exceeds 1, so the height is set to
      // 100 and the width to 200. The bounds then run from -50 to 150 horizontally and overflow
      // the view.
      float viewAspect = width / (float) height;
      float imageAspect = intrinisicWidth / (float) intrinisicHeight;
      if (imageAspect > viewAspect) {// maximize by height
        whHeight = height;
        whWidth = intrinisicWidth * (whHeight / intrinisicHeight);
      } else { // maximize by width
        whWidth = width;
        whHeight = intrinisicHeight * (whWidth / intrinisicWidth);
      }

      // The target halves use integer division, so for an odd width such as 101 the center sits at
      // 50.
      return new RectF(width / 2 - whWidth / 2, height / 2 - whHeight / 2, width / 2 + whWidth / 2, height / 2 + whHeight / 2);
    }
  }

  public static class FitInside extends Layout {
    @Override
    public RectF computeBounds(int intrinisicWidth, int intrinisicHeight, int width, int height) {
      float whWidth;
      float whHeight;

      float viewAspect = width / (float) height;
      float imageAspect = intrinisicWidth / (float) intrinisicHeight;
      // With the same 200x100 content in a 100x100 view, the width is set to 100 and the height to
      // 50, which gives bounds of (0, 25, 100, 75).
      if (imageAspect > viewAspect) {// maximize by width
        whWidth = width;
        whHeight = intrinisicHeight * (whWidth / intrinisicWidth);
      } else { // maximize by height
        whHeight = height;
        whWidth = intrinisicWidth * (whHeight / intrinisicHeight);
      }

      return new RectF(width / 2 - whWidth / 2, height / 2 - whHeight / 2, width / 2 + whWidth / 2, height / 2 + whHeight / 2);
    }
  }
}
