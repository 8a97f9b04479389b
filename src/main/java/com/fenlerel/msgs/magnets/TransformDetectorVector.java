/*
 * Records a one-finger drag as a vector from the down point to the lift point, and draws a dashed
 * rectangle spanning the two points while the finger is down. On lift, three cases are possible. A
 * movement within the environment threshold that took less than 500 ms is reported as a tap at the
 * midpoint. A movement beyond the threshold is reported as a new vector. A slow press within the
 * threshold reports nothing. Every down is accepted, even with no mover.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.utils.DrawUtils;

public class TransformDetectorVector extends TransformDetectorActorSimple {

  private PointF origin, end;

  private boolean isWorking = false;

  public PointF getA() {
    return origin;
  }

  public PointF getB() {
    return end;
  }

  /**
   * Time of the down event in milliseconds, used for the 500 ms tap limit.
   */
  private long start;

  public TransformDetectorVector(TransformDetector detector) {
    super(detector);
  }

  public boolean isWorking() {
    return isWorking;
  }

  @Override
  public boolean canWorkWithNoTransformer() {
    return true;
  }

  @Override
  protected boolean onDown(float x, float y) {
    start = System.currentTimeMillis();
    // Both start as one shared PointF; moves replace end with new objects, so origin keeps the
    // down point.
    origin = end = new PointF(x, y);
    return isWorking = true;
  }

  @Override
  protected boolean onMove(float x, float y) {
    if (!isWorking) {
      return false;
    }
    end = new PointF(x, y);
    return true;
  }

  @Override
  protected boolean onUp(float x, float y) {
    boolean result = false;
    if (isWorking) {
      end = new PointF(x, y);
      // With threshold 10: a distance of 8 reached in 300 ms is a tap, a distance of 8 held for
      // 700 ms is ignored, and a distance of 15 is a vector at any speed.
      boolean isTap = getDetector().getEnvironment().getTreshold() >= GeometryUtils.distance(origin, end);
      boolean fast = (System.currentTimeMillis() - start) < 500;

      if (isTap && fast) {
        getDetector().handleTap(GeometryUtils.middle(origin, end));
      }
      else if (!isTap) {
        getDetector().handleNewVector(origin, end);
      }

      result = true;
      isWorking = false;
    }

    return result;
  }

  /** {@inheritDoc} */
  @Override
  public void feedback(Canvas canvas) {
    if (isWorking) {
      // The matrix is captured before the canvas is reset and applied to the path, so the
      // rectangle sits over the content while its dashes are drawn in screen pixels.
      Matrix square = canvas.getMatrix();
      canvas.save();
      canvas.setMatrix(new Matrix());

      Path path = new Path();
      RectF rect = GeometryUtils.rect(origin, end);
      path.addRect(rect, Path.Direction.CW);
      path.transform(square);
      canvas.drawPath(path, DrawUtils.getDashedInvertPaint());
      canvas.restore();
    }
  }
}
