/*
 * Reports a tap only when no mover is set: onDown arms itself only if getMover is null, onMove
 * keeps consuming the gesture, and onUp reports a tap at the lift point and disarms.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.PointF;

public class TransformDetectorTap extends TransformDetectorActorSimple {

  private boolean isWorking = false;

  protected TransformDetectorTap(TransformDetector detector) {
    super(detector);
  }

  @Override
  protected boolean onDown(float x, float y) {
    isWorking = getDetector().getEnvironment().getMover() == null;
    return isWorking;
  }

  @Override
  protected boolean onMove(float x, float y) {
    return isWorking;
  }

  @Override
  protected boolean onUp(float x, float y) {
    boolean result = isWorking;
    if (isWorking) {
      getDetector().handleTap(new PointF(x, y));
      isWorking = false;
    }
    return result;
  }

  @Override
  public boolean canWorkWithNoTransformer() {
    return true;
  }
}
