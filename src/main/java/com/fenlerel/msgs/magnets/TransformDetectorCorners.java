/*
 * Turns a one-finger drag that starts on a corner handle of the current mover into corner moves on
 * the environment, and draws arrow hints while the drag lasts. onDown records which corner was hit
 * and where the finger went down. onMove and onUp pass moveCorner the total displacement from that
 * point, plus whether the press has become a long tap. onUp then clears the state. feedback draws
 * whatever moveCorner last returned, plus two or four arrows at the grabbed corner.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.utils.DrawUtils;
import com.fenlerel.msgs.utils.MsgsLogger;

public class TransformDetectorCorners extends TransformDetectorActorSimple {

  public static final MsgsLogger logger = MsgsLogger.get(TransformDetectorCorners.class);

  private LongTapHandler freeTransform;

  private Feedback feedback;
  private PointF starter;

  /**
   * Index of the grabbed corner, 0 to 3, or -1 when no drag is in progress; the handlers and
   * feedback test it before they use starter.
   */
  private int working;

  protected TransformDetectorCorners(TransformDetector detector) {
    super(detector);

    // Decides when the press counts as a long tap, which sets the free flag passed to moveCorner
    // and switches the hint to four arrows.
    freeTransform = new LongTapHandler(400L);

    working = -1;
  }

  @Override
  protected boolean onDown(float x, float y) {
    // Unmanaged settings reject the gesture before any corner state is recorded.
    if (!getDetector().getEnvironment().getSettings().isManaged()) return false;
    working = getDetector().getEnvironment().isCorner(x, y);
    starter = new PointF(x, y);
    freeTransform.onDown(x, y);

    return working != -1;
  }

  @Override
  protected boolean onMove(float x, float y) {
    if (working == -1) return false;
    // Measured from the down point, not from the last move, so each call carries the whole
    // displacement: down at (10,10) and a move to (25,4) give (15,-6).
    PointF vector = new PointF(x - starter.x, y - starter.y);
    feedback = getDetector().getEnvironment().moveCorner(working, vector, freeTransform.isLongTap());
    freeTransform.onMove(x, y);

    return true;
  }

  @Override
  protected boolean onUp(float x, float y) {
    if (working == -1) return false;
    PointF vector = new PointF(x - starter.x, y - starter.y);
    // The final move applies the last displacement; its feedback is not kept, because the gesture
    // ends here.
    getDetector().getEnvironment().moveCorner(working, vector, freeTransform.isLongTap());
    freeTransform.onUp(x, y);

    feedback = null;
    working = -1;
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public void feedback(Canvas canvas) {
    if (feedback != null) feedback.draw(canvas);

    if (working != -1) {
      Transformable mover = getDetector().getEnvironment().getMover();
      Matrix canvasMatrix = canvas.getMatrix();
      canvasMatrix = MatrixUtils.concat(mover.getPosition(), canvasMatrix);
      // The grabbed corner of the mover's bounds, mapped through its position and then the canvas
      // matrix into screen pixels; reference is the opposite corner, (working + 2) % 4, so corner
      // 1 pairs with corner 3.
      PointF pointer = MatrixUtils.translate(GeometryUtils.getCorners(mover.getAbsoluteBounds())[working], canvasMatrix);
      PointF reference =
          MatrixUtils.translate(GeometryUtils.getCorners(mover.getAbsoluteBounds())[(working + 2) % 4], canvasMatrix);

      canvas.save();

      // Identity matrix, so the arrows are drawn in screen pixels at a fixed icon size whatever
      // the zoom; restore brings back the saved matrix.
      canvas.setMatrix(new Matrix());
      int dmin = GeometryUtils.ICON_SIZE;
      int dmax = GeometryUtils.ICON_SIZE * 2;
      // Four arrows only when the settings are unlocked and the press is a long tap; otherwise two
      // arrows along the line to the opposite corner.
      boolean flag = !getDetector().getEnvironment().getSettings().isLocked() && freeTransform.isLongTap();

      Path path = flag
          ? PaintUtils.fourArrows(pointer, dmin, dmax)
          : PaintUtils.twoArrows(pointer, reference, dmax, dmin);
      canvas.drawPath(path, DrawUtils.getInvertPaint());

      canvas.restore();
    }
  }
}
