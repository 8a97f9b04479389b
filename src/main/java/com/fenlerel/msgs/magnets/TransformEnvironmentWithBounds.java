/*
 * Lets a drag resize the mover by rewriting its bounds, not its position matrix. Corner and side
 * moves, locked or free, take the grabbed point from the initial bounds and initial position and
 * add the drag vector. They map the result back into local coordinates and rebuild the bounds from
 * the initial bounds, moving only the grabbed edges and keeping the mover's minimum width and
 * height. Each move sets a flag that resetPos clears. setMover must receive a
 * TransformableWithBounds before any of these run.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;

public class TransformEnvironmentWithBounds extends TransformEnvironment {

  /**
   * The same object the base class holds, kept with its wider type so setBounds and the minimum
   * sizes can be reached.
   */
  private TransformableWithBounds mover;

  /**
   * Set by every corner or side move; cleared only by resetPos.
   */
  private boolean boundsChanged = false;

  /** {@inheritDoc} */
  @Override
  public Path buildControls(Matrix canvasMatrix, int dims) {
    Matrix position = mover.getPosition();
    canvasMatrix = MatrixUtils.concat(position, canvasMatrix);
    // Handle centres are the bounds corners mapped through position and then the canvas matrix;
    // each square is 2 * dims wide, so dims 12 gives a 24 px handle.
    PointF[] squarePts = MatrixUtils.transform(GeometryUtils.getCorners(getMoverBounds()), canvasMatrix);
    Path square = new Path();
    for (PointF pt : squarePts)
      square.addRect(new RectF(pt.x - dims, pt.y - dims, pt.x + dims, pt.y + dims), Path.Direction.CW);
    return square;
  }

  /** {@inheritDoc} */
  @Override
  public boolean boundsChanged() {
    return boundsChanged;
  }

  /** {@inheritDoc} */
  @Override
  public void resetPos() {
    super.resetPos();

    boundsChanged = false;
  }

  /** {@inheritDoc} */
  @Override
  public void setMover(Transformable mover) {
    super.setMover(mover);
    // The cast throws ClassCastException for any other Transformable.
    this.mover = (TransformableWithBounds) mover;
  }

  /** {@inheritDoc} */
  @Override
  protected Feedback moveCornerUnlocked(int corner, PointF vector) {
    return moveCornerFree(corner, vector);
  }

  /** {@inheritDoc} */
  @Override
  protected Feedback moveCornerFree(int corner, PointF vector) {
    // The initial corners are mapped by the initial position into the space of the drag vector;
    // adding the vector and inverting gives the dragged corner in local coordinates.
    PointF[] corners = MatrixUtils.transform(GeometryUtils.getCorners(getInitialBounds()), getInitialPos());
    PointF current = corners[corner];
    PointF modified = new PointF(current.x + vector.x, current.y + vector.y);
    modified = MatrixUtils.invert(modified, getInitialPos());

    RectF bd = getInitialBounds();

    // Clamps keep the minimum size: with left 0, right 100, min width 20 and modified.x 90, corner
    // 0 gets l = 80, a width of exactly 20.
    float l = Math.min(bd.right - mover.getMinWidth(), modified.x);
    float r = Math.max(bd.left + mover.getMinWidth(), modified.x);
    float t = Math.min(bd.bottom - mover.getMinHeight(), modified.y);
    float b = Math.max(bd.top + mover.getMinHeight(), modified.y);
    // Each case moves only the two edges that meet at the grabbed corner, so 0 is left-top, 1
    // right-top, 2 right-bottom and 3 left-bottom. Any other index changes nothing but still sets
    // the flag.
    switch (corner) {
      case 0:
        mover.setBounds(new RectF(l, t, bd.right, bd.bottom));
        break;
      case 1:
        mover.setBounds(new RectF(bd.left, t, r, bd.bottom));
        break;
      case 2:
        mover.setBounds(new RectF(bd.left, bd.top, r, b));
        break;
      case 3:
        mover.setBounds(new RectF(l, bd.top, bd.right, b));
    }
    boundsChanged = true;

    // No feedback is drawn for bounds changes.
    return null;
  }

  /** {@inheritDoc} */
  @Override
  protected Feedback moveSideUnlocked(int direction, PointF vector) {
    return moveSideFree(direction, vector);
  }

  /** {@inheritDoc} */
  @Override
  protected Feedback moveSideFree(int direction, PointF vector) {
    PointF[] corners = MatrixUtils.transform(GeometryUtils.getCorners(getInitialBounds()), getInitialPos());
    // Side d is the midpoint of corners d and d+1, so side 1 lies between right-top and
    // right-bottom, the right edge that case 1 changes.
    PointF current = GeometryUtils.middle(corners[direction % 4], corners[(direction + 1) % 4]);
    PointF modified = new PointF(current.x + vector.x, current.y + vector.y);
    modified = MatrixUtils.invert(modified, getInitialPos());

    RectF bd = getInitialBounds();
    // Only the coordinate across the side is used, so dragging along the side has no effect. For
    // side 0 with bottom 50, min height 10 and modified.y 45, the top becomes 40.
    switch (direction) {
      case 0:
        mover.setBounds(new RectF(
            bd.left,
            Math.min(modified.y, bd.bottom - mover.getMinHeight()),
            bd.right,
            bd.bottom));
        break;
      case 1:
        mover.setBounds(new RectF(
            bd.left,
            bd.top,
            Math.max(modified.x, bd.left + mover.getMinWidth()),
            bd.bottom));
        break;
      case 2:
        mover.setBounds(new RectF(
            bd.left,
            bd.top,
            bd.right,
            Math.max(bd.top + mover.getMinHeight(), modified.y)));
        break;
      case 3:
        mover.setBounds(new RectF(
            Math.min(modified.x, bd.right - mover.getMinWidth()),
            bd.top,
            bd.right,
            bd.bottom));
        break;
    }
    boundsChanged = true;

    return null;
  }
}
