/*
 * Callback that receives the single point where a tap happened.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.PointF;

public interface TransformTapListener {

  void onTap(PointF at);
}
