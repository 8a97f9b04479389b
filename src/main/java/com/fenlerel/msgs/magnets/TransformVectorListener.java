/*
 * Callback that receives a vector given by its start and end points.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.PointF;

public interface TransformVectorListener {

  void onVector(PointF origin, PointF end);
}
