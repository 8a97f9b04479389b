/*
 * Smooths a drag into a path and samples points along it every delta of arc length, so samples i
 * and i+1 give the source and destination of warp vector i.
 */
package com.fenlerel.msgs.editor.handlers;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;

import java.util.ArrayList;
import java.util.List;

public class LiquifyHandler implements Handler {

	private float delta;
	private Path path = new Path();
	private List<PointF> pointFs = new ArrayList<PointF>();
	private float nextPointToCollect = 0;
	private PointF last;

	public LiquifyHandler(float delta) {
		this.delta = delta;
	}

	@Override
	public void handle(DetectorEvent event) {
		if (event.isDownOrLongDown()) {
			last = event.getPointer();
			path.moveTo(event.getX(), event.getY());
			pointFs.add(event.getPointer());
			// The down point is sample zero, and the next sample falls one delta further along.
			nextPointToCollect = delta;
		} else {
			final PointF middle = GeometryUtils.middle(event.getPointer(), last);
			path.quadTo(last.x, last.y, middle.x, middle.y);
			last = event.getPointer();
			// The path is measured again on each event and sampling resumes where it stopped; e.g.
			// with delta 10 and length 25, samples at 10 and 20 are added and the next is due at
			// 30. delta must be positive or the loop never ends.
			final PathMeasure measure = new PathMeasure(path, false);
			final float length = measure.getLength();
			while (nextPointToCollect < length) {
				PointF pos = GeometryUtils.getPosition(measure, nextPointToCollect);
				pointFs.add(pos);
				nextPointToCollect += delta;
			}
		}
	}

	public Path getPath() {
		return path;
	}

	public PointF getLastEventPoint() {
		return last;
	}

	public PointF getSrc(int idx) {
		return pointFs.get(idx);
	}

	public PointF getDst(int i) {
		return pointFs.get(i + 1);
	}

	/**
	 * n samples give n-1 vectors.
	 */
	public int getVectorsCount() {
		return pointFs.size() - 1;
	}

	public PointF getLastNecklacePoint() {
		return pointFs.get(pointFs.size() - 1);
	}

}
