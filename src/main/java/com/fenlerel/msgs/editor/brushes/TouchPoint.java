package com.fenlerel.msgs.editor.brushes;

import android.graphics.PointF;

/*
 * TouchPoint contains touch point coordinates as well as the timestamp
 * at which that touch point came.
 */
public class TouchPoint {
	private PointF coord;
	/**
	 * Boxed Long, so a point can carry a null timestamp; unboxing it in arithmetic would then
	 * throw.
	 */
	private Long time;

	public TouchPoint(PointF coord, Long time) {
		this.coord = coord;
		this.time = time;
	}
	
	public PointF getCoord() {
		return this.coord;
	}
	public void setCoord(PointF coord) {
		this.coord = coord;
	}
	public Long getTime() {
		return this.time;	
	}
	public void setTime(Long time) {
		this.time = time;
	}
}
