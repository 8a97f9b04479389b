/*
 * Callback taking a start point and a vector from it.
 */
package com.fenlerel.msgs.common.transform.magnets;

import android.graphics.PointF;

public interface TransformVectorListener {

	void onVector(PointF initial, PointF vector);

	
}
