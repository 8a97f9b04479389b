/*
 * Turns a touch stream into a new position Matrix for a Transformable and recognises single and
 * double taps. On each move, up to maxPoints current points go into dst, the points seen when the
 * gesture last started stay in src, and the position becomes original concatenated with the
 * src-to-dst polyToPoly. A change in finger count rebases via reset; taps are timed with Handler
 * runnables sharing waitingOne, and every release calls listener.apply.
 */
package com.fenlerel.msgs.common.motion;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.utils.MsgsLogger;

public class MultiTouchDetector extends MotionDetector {
	public static final MsgsLogger logger = MsgsLogger.get(MultiTouchDetector.class);
	private Matrix original;
	/**
	 * Eight floats hold four x,y pairs, so maxPoints above 4 would index past them.
	 */
	private float[] src = new float[8];
	private float[] dst = new float[8];
	private Transformable movable;
	protected int numPoints = 0;
	protected boolean started;
	protected boolean startedOnce;
	private Listener listener;
	private Locker locker;
	protected int maxPoints;
	private Handler handler;

	private boolean waitingOne;

	/**
	 * @param movable
	 *            the object whose position is transformed
	 * @param maxPoints
	 *            maximum number of points the transform is dealing with
	 */
	public MultiTouchDetector(Transformable movable, int maxPoints,
			Listener listener, ClickListener clickListener, Locker locker) {
		this.locker = locker;
		this.movable = movable;
		this.listener = listener;
		this.maxPoints = maxPoints;
		// new Handler() binds to the constructing thread's Looper, and the tap runnables run on
		// that thread.
		handler = new Handler();
		this.clickListener = clickListener;
	}

	public interface Listener {
		public void apply();
	}

	@Override
	public boolean detect(DetectorEvent e) {

		if (e.getType() == MotionEvent.ACTION_DOWN) {
			clickDown();
			numPoints = 0;
		} else if (e.getType() == MotionEvent.ACTION_UP) {
			clickUp();
			started = false;
			startedOnce = false;
			listener.apply();
			numPoints = 0;
		} else if (e.getType() == MotionEvent.ACTION_MOVE) {
			if (!startedOnce) {
				startedOnce = true;
			}
			// DOWN left numPoints at 0, so the first move always resets and sets original; e.g.
			// with maxPoints 2, a third finger keeps the count at 2 and causes no reset.
			if (numPoints != Math.min(e.getPointerCount(), maxPoints)) {
				reset();
			}
			numPoints = e.getPointerCount();
			if (numPoints > maxPoints) {
				numPoints = maxPoints;
			}
			for (int i = 0; i < numPoints; i++) {
				dst[i * 2] = e.getX(i);
				dst[i * 2 + 1] = e.getY(i);
			}

			if (!started) {
				started = true;
				for (int i = 0; i < numPoints; i++) {
					src[i * 2] = e.getX(i);
					src[i * 2 + 1] = e.getY(i);
				}
			}
			updatePosition();
		}
		return true;
	}

	Runnable reset = new Runnable() {
		public void run() {
			waitingOne = false;
		}
	};
	Runnable runOneClick = new Runnable() {
		public void run() {
			if (waitingOne) {
				onOneClick();
			}
			waitingOne = false;
		}
	};

	private void wait(Runnable r) {
		handler.postDelayed(r, 250);
	}

	/**
	 * A first press sets waitingOne and posts reset for 250 ms; releasing in time posts
	 * runOneClick, which reports a single tap unless a second press within 250 ms reports a double
	 * tap instead. A press held past 250 ms clears the flag, so its release reports nothing.
	 */
	private void clickDown() {
		handler.removeCallbacks(reset);
		if (waitingOne) {
			waitingOne = false;
			handler.removeCallbacks(runOneClick);
			onDblClick();
		} else {
			waitingOne = true;
			wait(reset);
		}
	}

	private void clickUp() {
		handler.removeCallbacks(reset);
		if (waitingOne) {
			wait(runOneClick);
		}
	}

	public interface ClickListener {
		public void onDblClick();

		public void onSingleClick();
	}

	private ClickListener clickListener;

	private void onDblClick() {
		if (clickListener != null) {
			clickListener.onDblClick();
		}
	}

	private void onOneClick() {
		if (clickListener != null) {
			clickListener.onSingleClick();
		}
	}

	/**
	 * called on any motion to alter the transformation.
	 */
	protected void updatePosition() {
		Matrix m = MatrixUtils.concat(original, buildMotion());
		// With the lock on and two fingers, rotation snaps: a reference 400 units right of the
		// fingers' midpoint, taken through the inverse position, is mapped back to screen and
		// compared with 24 candidates at 15-degree steps around the midpoint; the nearest wins,
		// e.g. a 20-degree tilt becomes 15.
		if (locker != null && locker.isLocked() && numPoints == 2) {
			movable.setPosition(m);
			PointF a = new PointF(dst[0], dst[1]);
			PointF b = new PointF(dst[2], dst[3]);
			PointF aw = MatrixUtils.invert(a, movable.getPosition());
			PointF bw = MatrixUtils.invert(b, movable.getPosition());

			PointF mw = GeometryUtils.middle(aw, bw);
			PointF vw = new PointF(mw.x + 400, mw.y);
			PointF ms = MatrixUtils.translate(mw, movable.getPosition());
			PointF vs = MatrixUtils.translate(vw, movable.getPosition());
			float radius = GeometryUtils.distance(mw, vw);
			float screenRadius = movable.getPosition().mapRadius(radius);

			// snap the rotation to the nearest multiple of 15 degrees
			PointF closest = null;
			double minDistance = Integer.MAX_VALUE;
			for (int i = 0; i < 24; i = i + 1) {
				PointF p = new PointF(
						(float) (ms.x + screenRadius
								* Math.sin(Math.toRadians(i * 15))),
						(float) (ms.y + screenRadius
								* Math.cos(Math.toRadians(i * 15))));
				float d = GeometryUtils.distance(vs, p);
				if (closest == null || (d < minDistance)) {
					closest = p;
					minDistance = d;
				}
			}
			final Matrix t = MatrixUtils.poly2poly(new PointF[] { ms, vs, ms,
					closest });
			movable.setPosition(MatrixUtils.concat(movable.getPosition(), t));
		} else {
			movable.setPosition(m);
		}

	}

	private Matrix buildMotion() {
		Matrix motion = new Matrix();
		motion.setPolyToPoly(src, 0, dst, 0, numPoints);
		return motion;
	}

	/**
	 * Rebasing original to the current position lets the next gesture compose onto what is already
	 * applied instead of jumping back.
	 */
	protected void reset() {
		original = movable.getPosition();
		src = new float[2 * 4];
		dst = new float[2 * 4];
		numPoints = 0;
		started = false;
	}

	public interface Locker {
		public boolean isLocked();
	}

	@Override
	public void feedback(Canvas canvas) {
	}

}
