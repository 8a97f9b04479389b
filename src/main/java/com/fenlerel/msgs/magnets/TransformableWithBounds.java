/*
 * A transformable whose bounds can be set directly, with a minimum width and height that resizing
 * keeps.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.RectF;

public interface TransformableWithBounds extends Transformable {
  void setBounds(RectF rect);

  float getMinHeight();

  float getMinWidth();
}
