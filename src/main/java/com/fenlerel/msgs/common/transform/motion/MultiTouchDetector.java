package com.fenlerel.msgs.common.transform.motion;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.utils.MsgsLogger;

/**
 * Generic transformation detector. Detector currently supports following
 * transformation:
 * <li>Translation</li>
 * <li>Multi Anchor Rotation</li>
 * <li>Multi Anchor Uniform Scaling</li>
 * 
 * Transformation is performed by applying the motion corresponding to the move
 * of each touch point.
 * 
 */
public class MultiTouchDetector extends MotionDetector {
	public final static MsgsLogger logger = MsgsLogger
			.get(MultiTouchDetector.class);

	// The transformable object being transformed by this transformer
	private Transformable movable;

	// Represents initial position of the transformable before transforamtion
	// starts
	private Matrix original;

	// Initial points on the screen against which computations are made
	private float src[] = new float[8];

	// Current points on the screen made by user with the touch device
	private float dst[] = new float[8];

	protected boolean started;

	protected int numPoints = 0;

	protected int maxPoints;

	private Listener listener;

	private ClickListener clickListener;

	protected boolean startedOnce;

	private Locker locker;

	// used for double click detection
	private Handler handler;

	public interface Locker {
		public boolean isLocked();
	}

	public interface Listener {
		public void apply();
	}

	public interface ClickListener {
		public void onSingleClick();

		public void onDblClick();
	}

	/**
	 * Constructor accepting the following:
	 * 
	 * @param movable
	 *            represents the object being transformed
	 * @param maxPoints
	 *            indicates the maximum allowed number of fingers in transforming
	 *            the {@link Transformable}.
	 * @param listener
	 *            Used to receive notifications for applying changes
	 * @param clickListener
	 *            Listens for click and double click events
	 * @param locker
	 *            when locked, two finger rotation snaps to 15 degree steps
	 */
	public MultiTouchDetector(Transformable movable, int maxPoints,
			Listener listener, ClickListener clickListener, Locker locker) {
		this.locker = locker;
		this.movable = movable;
		this.listener = listener;
		this.maxPoints = maxPoints;
		this.handler = new Handler();
		this.clickListener = clickListener;
	}

	/**
	 * Always consumes the event; actions other than down, up and move are ignored.
	 */
	public boolean detect(DetectorEvent event) {
		if (event.getType() == MotionEvent.ACTION_DOWN) {
			clickDown();
			numPoints = 0;
		} else if (event.getType() == MotionEvent.ACTION_UP) {
			clickUp();
			started = false;
			startedOnce = false;
			listener.apply();
			numPoints = 0;
		} else if (event.getType() == MotionEvent.ACTION_MOVE) {

			if (!startedOnce)
				startedOnce = true;
			// A changed finger count restarts the gesture from the current position, so the new
			// fingers become the source points and the object does not jump.
			if (numPoints != Math.min(event.getPointerCount(), maxPoints))
				reset();
			numPoints = event.getPointerCount();
			// src and dst hold 4 points, so maxPoints above 4 would overflow them.
			if (numPoints > maxPoints)
				numPoints = maxPoints;

			for (int i = 0; i < numPoints; i++) {
				dst[i * 2] = event.getX(i);
				dst[i * 2 + 1] = event.getY(i);
			}
			// Saves the initial touch points as source points
			if (!started) {
				started = true;
				for (int i = 0; i < numPoints; i++) {
					src[i * 2] = event.getX(i);
					src[i * 2 + 1] = event.getY(i);
				}
			}
			updatePosition();
		}
		return true;
	}

	Runnable runOneClick = new Runnable() {
		@Override
		public void run() {
			if (waitingOne) {
				onOneClick();
			}
			waitingOne = false;
		}
	};

	/**
	 * A second down within 250 ms of the first counts as a double click.
	 */
	private void wait(Runnable runnable) {
		handler.postDelayed(runnable, 250);
	}

	private boolean waitingOne;

	Runnable reset = new Runnable() {
		@Override
		public void run() {
			waitingOne = false;
		}
	};

	/**
	 * First down starts a 250 ms window; a down inside it fires a double click and cancels any
	 * pending single click.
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

	/**
	 * Up within the window delays the single click a further 250 ms so a following down can still
	 * turn it into a double click.
	 */
	private void clickUp() {
		handler.removeCallbacks(reset);
		if (waitingOne)
			wait(runOneClick);
	}

	private void onDblClick() {
		if (clickListener != null)
			clickListener.onDblClick();
	}

	private void onOneClick() {
		if (clickListener != null)
			clickListener.onSingleClick();
	}

	protected void updatePosition() {
		Matrix newPos = MatrixUtils.concat(original, buildMotion());
		// With the lock on and two fingers, the free rotation is applied first, then corrected so
		// the rotation snaps to the nearest 15 degree step.
		if (locker != null && locker.isLocked() && numPoints == 2) {
			movable.setPosition(newPos);

			PointF aScreen = new PointF(dst[0], dst[1]);
			PointF bScreen = new PointF(dst[2], dst[3]);

			PointF a = MatrixUtils.invert(aScreen, movable.getPosition());
			PointF b = MatrixUtils.invert(bScreen, movable.getPosition());

			PointF center = GeometryUtils.middle(a, b);
			// Reference point 400 units to the right of the fingers' midpoint in object space; its
			// screen angle gives the current rotation.
			PointF pPoint = new PointF(center.x + 400, center.y);

			PointF centerScreen = MatrixUtils.transform(center, movable
					.getPosition());
			PointF pPointScreen = MatrixUtils.transform(pPoint, movable
					.getPosition());

			float dist = GeometryUtils.distance(center, pPoint);
			float distScreen = movable.getPosition().mapRadius(dist);

			double d = 15;
			PointF best = null;
			double bestDist = Integer.MAX_VALUE;
			// Tries the 24 angles 0, 15, ..., 345 degrees on a circle of the mapped radius and
			// keeps the one nearest the reference point.
			for (int i = 0; i < 360 / d; i++) {
				double angle = i * d;
				PointF newPoint = new PointF();
				newPoint.x = (float) (centerScreen.x + distScreen
						* Math.sin(Math.toRadians(angle)));
				newPoint.y = (float) (centerScreen.y + distScreen
						* Math.cos(Math.toRadians(angle)));

				float currDist = GeometryUtils.distance(pPointScreen, newPoint);
				if (best == null || currDist < bestDist) {
					best = newPoint;
					bestDist = currDist;
				}
			}

			// Maps the reference direction onto the snapped one about the centre, rotating the
			// position onto the step.
			Matrix corr = MatrixUtils
					.poly2poly(new PointF[] { centerScreen, pPointScreen,
							centerScreen, best });
			movable.setPosition(MatrixUtils.concat(movable.getPosition(), corr));

		} else {
			movable.setPosition(newPos);
		}
	}

	/**
	 * numPoints is at most 4 here; with 0 points setPolyToPoly leaves the identity.
	 */
	private Matrix buildMotion() {
		Matrix m = new Matrix();
		m.setPolyToPoly(src, 0, dst, 0, numPoints);
		return m;
	}

	/**
	 * Takes the current position as the new base for following moves.
	 */
	protected void reset() {
		this.original = movable.getPosition();
		this.src = new float[8];
		this.dst = new float[8];
		this.numPoints = 0;
		this.started = false;
	}
}
