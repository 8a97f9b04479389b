/*
 * Turns a stream of touch events into a smoothed freehand Path and, after each event, returns the
 * area that changed. A down or long-down event starts a new path. Each event then adds a quadratic
 * segment ending at the midpoint between the last and current points, and up or cancel finishes
 * with a straight line to the exact point. Any other event arriving before a down fails, because
 * path and last are still null.
 */
package com.fenlerel.msgs.common.draw;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;

public class PathBuilder {
	private Path 	path;
	private float 	expand;
	private PointF 	last;
	private PointF 	previous;
	
	public PathBuilder (float expand) {
		this.expand = expand;
	}
	
	public RectF buildPath(DetectorEvent event){
		if(event.isDownOrLongDown()){
			path = new Path();
			path.moveTo(event.getX(), event.getY());
			previous = last = event.getPointer();
		}
		
		PointF current = event.getPointer();
		path.quadTo(last.x, last.y, (last.x + current.x) / 2f, (last.y + current.y) / 2f);
		
		if(event.isUpOrCancel())
			path.lineTo(current.x, current.y);
		
		// The dirty rect spans previous, last and current, the points that define the newest
		// curve, and is then grown by expand.
		RectF dirty = GeometryUtils.rectF(previous, last, current); // current dirty bounds
		previous = last;
		last = current;
		
		return GeometryUtils.expand(dirty, expand);
	}
	
	/**
	 * Returns the path in world coordinates.
	 */
	public Path getPath() {
		return path;
	}
	
	public Rect getBounds(){
		// Bounds of the whole path, grown by expand and rounded outward to integer coordinates.
		return GeometryUtils.toOutRect(GeometryUtils.expand(GeometryUtils.getBounds(path), expand));
	}

	public Rect getBounds(Region clip) {
		return GeometryUtils.getBounds(path, clip, expand);
	}

	/**
	 * Returns current last point in world coordinates.
	 */
	public PointF getCurrentLast() {
		return last;
	}
}
