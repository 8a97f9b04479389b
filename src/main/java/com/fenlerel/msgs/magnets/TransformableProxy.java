/*
 * Passes each of the four Transformable calls straight to the object given in the constructor and
 * returns its results unchanged; a null given there fails with a NullPointerException on the first
 * call.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Matrix;
import android.graphics.RectF;

public class TransformableProxy implements Transformable {

  private Transformable transformable;

  public TransformableProxy(Transformable t) {
    transformable = t;
  }

  /** {@inheritDoc} **/
  @Override
  public RectF getAbsoluteBounds() {
    return transformable.getAbsoluteBounds();
  }

  /** {@inheritDoc} **/
  @Override
  public Matrix getPosition() {
    return transformable.getPosition();
  }

  /** {@inheritDoc} **/
  @Override
  public void setPosition(Matrix newPositon) {
    transformable.setPosition(newPositon);
  }

  /** {@inheritDoc} **/
  @Override
  public boolean isTransformableLocked() {
    return transformable.isTransformableLocked();
  }
}
