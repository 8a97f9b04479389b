/*
 * Turns a one-finger drag that starts on a side handle of the mover into calls to moveSide. Each
 * call passes the displacement from the down point and whether the press has become a long tap.
 * onUp applies the final move and clears the side index and the feedback. While the drag lasts,
 * feedback draws the environment's feedback and arrows at the midpoint of the grabbed side.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.utils.DrawUtils;

public class TransformDetectorSides extends TransformDetectorActorSimple {

  private LongTapHandler freeTransform;

  private Feedback feedback;
  private PointF starter;

  /**
   * Index of the grabbed side, 0 to 3, or -1 when no drag is in progress.
   */
  private int working;

  protected TransformDetectorSides(TransformDetector detector) {
    super(detector);

    // Decides when the press counts as a long tap, which sets the free flag for moveSide and
    // switches the hint to four arrows.
    freeTransform = new LongTapHandler(400L);

    working = -1;
  }

  /** {@inheritDoc} */
  @Override
  protected boolean onDown(float x, float y) {
    // Unmanaged settings reject the gesture before any side state is recorded.
    if (!getDetector().getEnvironment().getSettings().isManaged()) return false;
    working = getDetector().getEnvironment().isSide(x, y);
    starter = new PointF(x, y);
    freeTransform.onDown(x, y);

    return working != -1;
  }

  /** {@inheritDoc} */
  @Override
  protected boolean onMove(float x, float y) {
    if (working == -1) return false;
    // Total displacement from the down point: down at (40,0) and a move to (40,30) give (0,30).
    PointF vector = new PointF(x - starter.x, y - starter.y);
    feedback = getDetector().getEnvironment().moveSide(working, vector, freeTransform.isLongTap());
    freeTransform.onMove(x, y);

    return true;
  }

  /** {@inheritDoc} */
  @Override
  protected boolean onUp(float x, float y) {
    if (working == -1) return false;
    PointF vector = new PointF(x - starter.x, y - starter.y);
    // The final move applies the last displacement; its feedback is not kept.
    getDetector().getEnvironment().moveSide(working, vector, freeTransform.isLongTap());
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
      // Midpoint of the grabbed side, mapped through the mover position and then the canvas
      // matrix; reference is the midpoint of the opposite side, (working + 2) % 4, so side 0 pairs
      // with side 2.
      PointF pointer = MatrixUtils.translate(GeometryUtils.getMiddles(mover.getAbsoluteBounds())[working], canvasMatrix);
      PointF reference =
          MatrixUtils.translate(GeometryUtils.getMiddles(mover.getAbsoluteBounds())[(working + 2) % 4], canvasMatrix);
      canvas.save();
      // Identity matrix, so the arrow size stays in screen pixels whatever the zoom.
      canvas.setMatrix(new Matrix());
      int dmin = GeometryUtils.ICON_SIZE;
      int dmax = GeometryUtils.ICON_SIZE * 2;
      // Four arrows only when unlocked and the press is a long tap; otherwise two arrows pointing
      // along the line to the opposite side.
      boolean flag = !getDetector().getEnvironment().getSettings().isLocked() && freeTransform.isLongTap();

      Path path = flag
          ? PaintUtils.fourArrows(pointer, dmin, dmax)
          : PaintUtils.twoArrows(pointer, reference, dmax, dmin);
      canvas.drawPath(path, DrawUtils.getInvertPaint());

      canvas.restore();
    }
  }
}
