/*
 * Describes an object placed by a position matrix over absolute bounds, plus two implementations.
 * DoubleTransformable exposes a larger copy of another object's geometry and ignores setPosition.
 * TransformableGroup records each member's position and the union of their placed bounds when it
 * is built. Its position starts as identity. Each setPosition combines a member's recorded matrix
 * with the new group matrix and hands the result to that member. The group matrix therefore acts
 * as an offset from the state at construction and does not build up over repeated calls.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;

public interface Transformable extends com.fenlerel.msgs.common.transform.Transformable {

  /** Returns the bounds of the object. */
  public RectF getAbsoluteBounds();

  /** Returns the position of the object. */
  public Matrix getPosition();

  /** Changes the position of the object. */
  public void setPosition(Matrix newPositon);

  /** Whether the object is locked. */
  public boolean isTransformableLocked();

  /**
   * A transformable whose bounds are the given one's expanded by their own size; setPosition is ignored.
   */
  public class DoubleTransformable implements Transformable {
    private RectF bounds;
    private Matrix position;

    public DoubleTransformable(Transformable t) {
      bounds = t.getAbsoluteBounds();
      position = t.getPosition();
      bounds = GeometryUtils.expand(bounds, bounds.width(), bounds.height());
    }

    /** {@inheritDoc} **/
    @Override
    public RectF getAbsoluteBounds() {
      return bounds;
    }

    /** {@inheritDoc} **/
    @Override
    public Matrix getPosition() {
      return position;
    }

    /** {@inheritDoc} **/
    @Override
    public void setPosition(Matrix newPositon) {
    }

    /** {@inheritDoc} **/
    @Override
    public boolean isTransformableLocked() {
      return false;
    }
  }

  /** Moves several transformables together. */
  public class TransformableGroup implements Transformable {
    private Transformable[] items;
    private Matrix position = new Matrix();
    private Matrix[] originals;
    /**
     * Union of the members' bounds, each mapped by its own position, so the group bounds and its
     * identity position share one coordinate space.
     */
    private RectF rectF = new RectF();

    public TransformableGroup(Transformable... items) {
      this.items = items;
      originals = new Matrix[items.length];

      int i = 0;
      Path collective = new Path();
      for (Transformable t : items) {
        // Recorded before any setPosition, so later moves start from these matrices.
        originals[i++] = t.getPosition();
        Path path = new Path();
        path.addRect(t.getAbsoluteBounds(), Path.Direction.CW);
        path.transform(t.getPosition());
        collective.addPath(path);
      }
      // Bounding box of every placed rectangle: with identity positions, (0,0,10,10) and
      // (20,0,30,10) give (0,0,30,10).
      collective.computeBounds(rectF, true);
    }

    /** {@inheritDoc} **/
    @Override
    public RectF getAbsoluteBounds() {
      return rectF;
    }

    /** {@inheritDoc} **/
    @Override
    public Matrix getPosition() {
      return position;
    }

    /** {@inheritDoc} **/
    @Override
    public void setPosition(Matrix newPositon) {
      position = newPositon;
      int i = 0;
      for (Transformable t : items) {
        // Combines the member's recorded matrix with the new group matrix, so calling twice with
        // the same matrix leaves the member in the same place.
        t.setPosition(MatrixUtils.concat(originals[i++], newPositon));
      }
    }

    /** {@inheritDoc} **/
    @Override
    public boolean isTransformableLocked() {
      // The group is locked if any member is; an empty group counts as unlocked.
      for (Transformable t : items)
        if (t.isTransformableLocked()) return true;
      return false;
    }
  }
}
