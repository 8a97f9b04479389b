/*
 * Moves the mover with one- or multi-finger motion by handing raw touch events to an inner
 * MultiTouchDetector subclass. The inner detector can require each start point to lie inside the
 * mover. It takes its threshold from the environment on start and feeds each motion matrix and
 * finger count to moveBy, keeping the returned feedback. It also reports taps to the detector,
 * calls resetPos on pushMotion and clears the feedback when the gesture is over.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.List;

public class TransformDetectorTranslate extends TransformDetectorActor {
  private Inner inner;

  /**
   * When false, gestures may start anywhere, not only inside the mover.
   */
  private boolean checkInside;

  /**
   * Written by the inner detector's onMotion and onOver, and read by feedback.
   */
  private Feedback feedback;

  protected TransformDetectorTranslate(TransformDetector detector, boolean checkInside) {
    super(detector);
    this.checkInside = checkInside;
    inner = new Inner();
  }

  /** {@inheritDoc} */
  @Override
  public boolean handle(int action, List<PointF> points) {
    return inner.handle(action, points);
  }

  /** {@inheritDoc} */
  @Override
  public void feedback(Canvas canvas) {
    if (feedback != null) feedback.draw(canvas);
  }

  private class Inner extends MultiTouchDetector {

    public Inner() {
      super(4);
    }

    @Override
    protected void onOver() {
      feedback = null;
    }

    @Override
    protected void onTap(PointF pos) {
      getDetector().handleTap(pos);
    }

    @Override
    protected void onStart() {
      // The threshold is read at each start, so a change in the environment applies from the next
      // gesture.
      setTh(getDetector().getEnvironment().getTreshold());
    }

    /** {@inheritDoc} */
    @Override
    public boolean checkStart(PointF pos) {
      return !checkInside || getDetector().getEnvironment().isInside(pos.x, pos.y);
    }

    @Override
    public void onMotion(Matrix motion, int fgrNm) {
      feedback = getDetector().getEnvironment().moveBy(motion, fgrNm);
    }

    @Override
    public void pushMotion() {
      // In TransformEnvironmentWithBounds this also clears the bounds-changed flag.
      getDetector().getEnvironment().resetPos();
    }

    /** {@inheritDoc} */
    @Override
    protected Matrix calculateMotion(List<PointF> ps, List<PointF> curr) {
      return super.calculateMotion(ps, curr);
    }

  }
}
