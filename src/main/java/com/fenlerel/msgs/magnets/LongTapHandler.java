/*
 * Decides whether a single touch became a long press, which means the pointer stays within 30 dp
 * of its down point for longer than waitMs. Callers feed it down, move and up events in order and
 * read isLongTap between them. Up and cancel clear the flag. Every handler returns false, so it
 * never consumes the event.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.PointF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.utils.MsgsLogger;

public class LongTapHandler {
	private boolean isFreeTransform;
	
	private long waitMs;
	
	private boolean isWaiting;
	
	public LongTapHandler(long waitMs) {
		this.waitMs = waitMs;
	}

	public static final MsgsLogger logger = MsgsLogger.get(LongTapHandler.class);
	
	protected boolean onDown(float x, float y) {
		start = new PointF(x, y);
		time = System.currentTimeMillis();
		isFreeTransform = false;
		isWaiting = true;
		return false;
	}

	private PointF start;
	private long time;
	
	protected boolean onMove(float x, float y) {
		if (isWaiting) {
			float dst = GeometryUtils.distance(start, new PointF(x, y));
			if (dst > GeometryUtils.dpToPx(30)) {
				isWaiting = false;
				isFreeTransform = false;
			} else {
				// The timeout is checked only here, so the flag flips on the first move event
				// after waitMs, not on a timer. Example: with waitMs 500, a finger that drifts 10
				// dp and reports a move at 600 ms makes isLongTap true until up or cancel.
				if (System.currentTimeMillis() - time > waitMs) {
					isWaiting = false;
					isFreeTransform = true;
				}
			}
		}
		return false;
	}

	protected boolean onUp(float x, float y) {
		isFreeTransform = false;
		isWaiting = false;
		return false;
	}

	protected void cancel() {
		isFreeTransform = false;
		isWaiting = false;
	}

	public boolean isLongTap() {
		return isFreeTransform;
	}

}
