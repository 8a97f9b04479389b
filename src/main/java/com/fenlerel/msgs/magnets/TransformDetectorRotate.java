/*
 * Treats a press that starts outside the mover as either a tap or a rotation drag. onDown arms the
 * detector only for points outside the mover. onMove starts rotating once the finger is at least
 * the environment threshold away from the start point, then calls rotateBy on every move. onUp
 * either reports a tap at the start point or applies one last rotation and resets.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.utils.MsgsLogger;

public class TransformDetectorRotate extends TransformDetectorActorSimple {

  public static final MsgsLogger logger = MsgsLogger.get(TransformDetectorRotate.class);

  private Feedback feedback;
  private PointF starter;
  private boolean isWaiting;
  private boolean isWorking;

  protected TransformDetectorRotate(TransformDetector detector) {
    super(detector);
  }

  @Override
  protected boolean onDown(float x, float y) {
    if (!getDetector().getEnvironment().getSettings().isManaged()) return false;
    isWaiting = !getDetector().getEnvironment().isInside(x, y);
    starter = new PointF(x, y);
    return isWaiting;
  }

  @Override
  protected boolean onMove(float x, float y) {
    if (!isWaiting) return false;
    // Once isWorking is set, the distance is no longer checked, so coming back near the start
    // keeps rotating; with threshold 10, a move 12 px away starts the rotation.
    if (isWorking || !(GeometryUtils.distance(starter, new PointF(x, y)) < getDetector().getEnvironment().getTreshold())) {
      isWorking = true;
      feedback = getDetector().getEnvironment().rotateBy(starter, new PointF(x, y));
    }
    return true;
  }

  @Override
  protected boolean onUp(float x, float y) {
    if (isWaiting) {
      if (!isWorking) {
        // Short press: the start point is reported as a tap; isWaiting stays set until the next
        // onDown overwrites it.
        getDetector().handleTap(starter);
      }
      else {
        getDetector().getEnvironment().rotateBy(starter, new PointF(x, y));
        isWorking = false;
        isWaiting = false;
        feedback = null;
      }
    }
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public void feedback(Canvas canvas) {
    if (feedback != null) feedback.draw(canvas);
  }
}
