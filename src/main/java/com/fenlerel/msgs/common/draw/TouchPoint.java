/*
 * Holds a touch position paired with a timestamp. Both fields are mutable object references that
 * may be null.
 */
package com.fenlerel.msgs.common.draw;

import android.graphics.PointF;

public class TouchPoint {
	private PointF coord;
	private Long time;

	public TouchPoint(PointF p, Long t) {
		coord = p;
		time = t;
	}

	public PointF getCoord() {
		return coord;
	}

	public void setCoord(PointF coord) {
		this.coord = coord;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}
}
