/*
 * Edits one Transformable, the mover, by rebuilding its matrix from a snapshot on every gesture
 * step. resetPos stores the mover's position in initialPos, and each move, rotate, side or corner
 * call builds a motion from that snapshot plus the gesture input. It then writes initialPos
 * combined with that motion back to the mover, so repeated calls within one gesture replace each
 * other rather than add up. Hit tests map touch points against the mover's bounds under its
 * current matrix, using a tolerance that getTreshold derives from the zoom. settings picks the
 * locked, unlocked or free variant of each operation, and isFlipped carries state between locked
 * side moves until resetEnv clears it.
 */
package com.fenlerel.msgs.common.transform.magnets;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.utils.MsgsLogger;

public class TransformEnvironment {

	public final static MsgsLogger logger = MsgsLogger
			.get(TransformEnvironment.class);

	/**
	 * Only isInside, isCorner, isSide and resetPos check this for null; the move, rotate and
	 * bounds methods dereference it, so setMover must come first.
	 */
	private Transformable mover;
	private Transformable zoom;
	/**
	 * Hit-test radius in unzoomed units, rescaled on each call by getTreshold.
	 */
	private float unzoomedTreshold;
	/**
	 * Set once a locked side drag has mirrored the shape past its opposite side, and cleared when
	 * the side comes back or resetEnv runs.
	 */
	private boolean isFlipped;

	private PointF center;
	private PointF initialCenter;
	/**
	 * Snapshot that every motion is built on; vectors passed to the move methods are therefore
	 * offsets from the pose at the last reset.
	 */
	private Matrix initialPos;
	private final TransformationType settings;

	public TransformEnvironment(TransformationType settings) {
		center = null;
		initialCenter = null;
		isFlipped = false;
		this.settings = settings;
	}

	public boolean boundsChanged() {
		return false;
	}

	public void setMover(Transformable mover) {
		this.mover = mover;
		resetEnv();
	}

	public void resetEnv() {
		resetPos();
		this.isFlipped = false;
	}

	public void resetPos() {
		// With no mover an identity matrix is stored, so later concatenation still has a base.
		this.initialPos = (mover == null) ? new Matrix() : mover.getPosition();
		this.initialCenter = center;
	}

	public void onApply() {
		if (listener != null) {
			listener.onApply();
		}
	}

	public void setZoom(Transformable zoom) {
		this.zoom = zoom;
	}

	public void setUnzoomedTreshold(float treshold) {
		this.unzoomedTreshold = treshold;
	}

	/**
	 * The radius is mapped through the inverse zoom matrix, so it stays constant on screen; with
	 * zoom scale 2 and a threshold of 20 this returns 10. zoom must be set first.
	 */
	public float getTreshold() {
		Matrix m = zoom.getPosition();
		Matrix inverse = MatrixUtils.invert(m);
		float result = inverse.mapRadius(unzoomedTreshold);
		return result;
	}

	public Transformable getZoom() {
		return zoom;
	}

	public boolean isInside(float x, float y) {
		if (mover == null) {
			return false;
		}
		PointF p = new PointF(x, y);
		// The touch point is taken back into the mover's local space so it can be compared with
		// the untransformed bounds rectangle.
		PointF translated = MatrixUtils.invert(p, mover.getPosition());
		boolean result = getMoverBounds().contains(translated.x, translated.y);
		return result;
	}

	public RectF getMoverBounds() {
		return mover.getAbsoluteBounds();
	}

	/**
	 * Returns the index chosen by findClosest among the four corners at their current on-screen
	 * position, or -1 when there is no mover.
	 */
	public int isCorner(float x, float y) {
		if (mover == null) {
			return -1;
		}
		RectF bounds = getMoverBounds();
		PointF[] corners = GeometryUtils.getCorners(bounds);
		PointF[] translatedCorners = MatrixUtils.transform(corners,
				mover.getPosition());
		PointF p = new PointF(x, y);
		int c = GeometryUtils.findClosest(translatedCorners, p, getTreshold());
		return c;
	}

	/**
	 * Same as isCorner, but tests the midpoints of the four sides.
	 */
	public int isSide(float x, float y) {
		if (mover == null) {
			return -1;
		}
		RectF bounds = getMoverBounds();
		PointF[] middles = GeometryUtils.getMiddles(bounds);
		PointF[] translatedMiddles = MatrixUtils.transform(middles,
				mover.getPosition());
		PointF p = new PointF(x, y);
		int c = GeometryUtils
				.findClosest(translatedMiddles, p, getTreshold());
		return c;
	}

	public PointF getInitialCenter() {
		// Falls back to the centre of the bounds under initialPos, not under the current position.
		if (initialCenter == null) {
			return getBoundsCenter(true);
		}
		return initialCenter;
	}

	private PointF getBoundsCenter(boolean original) {
		// true uses the snapshot, false the mover's current matrix.
		Matrix m = original ? initialPos : mover.getPosition();
		PointF center = GeometryUtils.center(getMoverBounds());
		center = MatrixUtils.transform(center, m);
		return center;
	}

	/**
	 * Corners are reordered around the grabbed handle and mapped through initialPos; the move
	 * methods treat index 0 as the dragged point.
	 */
	public PointF[] getOriginalCorners(int corner) {
		PointF[] corners = GeometryUtils.getCorners(getMoverBounds());
		corners = GeometryUtils.arrangeCorners(corner, corners);
		corners = MatrixUtils.transform(corners, initialPos);
		return corners;
	}

	/**
	 * Checked against the current position, so it must run after a move has been applied.
	 */
	private boolean isConvex() {
		PointF[] boundsCopy = GeometryUtils.getCorners(getMoverBounds());
		boundsCopy = MatrixUtils.transform(boundsCopy, mover.getPosition());
		return GeometryUtils.isConvex(boundsCopy[0], boundsCopy[1],
				boundsCopy[2], boundsCopy[3]);
	}

	/**
	 * The line x = 0.5 of the unit square, taken back to drawing coordinates, so the dragged
	 * side's point is held to the direction across the shape.
	 */
	private MagnetLine getAcceptedLineForMiddle(int corner) {
		PointF[] corners = getOriginalCorners(corner);
		Matrix normalize = MatrixUtils.poly2poly(corners,
				GeometryUtils.getCorners(new RectF(0, 0, 1, 1)));
		PointF p1 = MatrixUtils.invert(new PointF(.5f, 0), normalize);
		PointF p2 = MatrixUtils.invert(new PointF(.5f, 1), normalize);

		MagnetLine result = new MagnetLine(p1, p2);
		return result;

	}

	/**
	 * The unit square's diagonal from (0,0) to (1,1), taken back to drawing coordinates, used to
	 * hold a locked corner drag to that diagonal.
	 */
	private MagnetLine getAcceptedLineForCorner(int corner) {
		PointF[] corners = getOriginalCorners(corner);
		Matrix normalize = MatrixUtils.poly2poly(corners,
				GeometryUtils.getCorners(new RectF(0, 0, 1, 1)));
		PointF p1 = MatrixUtils.invert(new PointF(0, 0), normalize);
		PointF p2 = MatrixUtils.invert(new PointF(1, 1), normalize);

		MagnetLine result = new MagnetLine(p1, p2);
		return result;

	}

	private void moveSideLocked(int corner, PointF moveVector) {
		MagnetLine accepted = getAcceptedLineForMiddle(corner);
		PointF[] corners = getOriginalCorners(corner);
		Matrix normalizeMatrix = MatrixUtils.poly2poly(corners,
				GeometryUtils.getCorners(new RectF(0, 0, 1, 1)));

		PointF newpos = new PointF(corners[0].x + moveVector.x, corners[0].y
				+ moveVector.y);
		PointF newPosNorm = MatrixUtils.transform(accepted.transform(newpos),
				normalizeMatrix);

		// in the unit square: stretch the side, or mirror vertically once it passes the opposite side
		Matrix transformInNorm = null;
		if (!isFlipped) {
			// Below 0.95 the top side is just moved; for example y = 0.3 sends (0.5,0) to
			// (0.5,0.3) while (0.5,1) stays put, shortening the shape by 30 percent.
			if (newPosNorm.y < .95) {
				transformInNorm = MatrixUtils.poly2poly(new PointF[] {
						new PointF(.5f, 0),
						new PointF(.5f, 1),
						new PointF(.5f, newPosNorm.y),
						new PointF(.5f, 1), });
			} else {
				// The first map swaps the top and bottom edges (y becomes 1 − y), and the second
				// moves the mirrored side to the new y.
				transformInNorm = MatrixUtils.concat(MatrixUtils
						.poly2poly(new PointF[] { new PointF(0, 0),
								new PointF(1, 0), new PointF(0, 1),
								new PointF(1, 1), new PointF(0, 1),
								new PointF(1, 1), new PointF(0, 0),
								new PointF(1, 0), }), MatrixUtils.poly2poly(
						new PointF[] { new PointF(.5f, 0), new PointF(.5f, 1),
								new PointF(.5f, 0), new PointF(.5f, newPosNorm.y)
						}));
				isFlipped = true;
			}

		} else {
			// Once flipped, the mirrored form is kept until the point returns to y ≤ 0, which
			// gives hysteresis around the flip.
			if (newPosNorm.y > 0) {
				transformInNorm = MatrixUtils.concat(MatrixUtils
						.poly2poly(new PointF[] { new PointF(0, 0),
								new PointF(1, 0), new PointF(0, 1),
								new PointF(1, 1), new PointF(0, 1),
								new PointF(1, 1), new PointF(0, 0),
								new PointF(1, 0), }), MatrixUtils.poly2poly(
						new PointF[] { new PointF(.5f, 0), new PointF(.5f, 1),
								new PointF(.5f, 0), new PointF(.5f, newPosNorm.y)
						}));
			} else {
				transformInNorm = MatrixUtils.poly2poly(new PointF[] {
						new PointF(.5f, 0),
						new PointF(.5f, 1),
						new PointF(.5f, newPosNorm.y),
						new PointF(.5f, 1), });
				isFlipped = false;
			}
		}

		// The unit-square motion is wrapped between normalizeMatrix and its inverse so it acts in
		// drawing coordinates.
		Matrix motionMatrix = MatrixUtils.concat(normalizeMatrix,
				transformInNorm, MatrixUtils.invert(normalizeMatrix));
		motionMatrix = MatrixUtils.concat(this.initialPos, motionMatrix);
		mover.setPosition(motionMatrix);
	}

	protected void moveSideFree(int corner, PointF vector) {
		PointF[] corners = getOriginalCorners(corner);
		// oldpos is the midpoint of corners 0 and 1, the middle of the dragged side.
		PointF oldpos = new PointF((corners[0].x + corners[1].x) / 2,
				(corners[0].y + corners[1].y) / 2);
		PointF newpos = new PointF((corners[0].x + corners[1].x) / 2
				+ vector.x, (corners[0].y + corners[1].y) / 2 + vector.y);

		// Three point pairs give an affine map: corners 2 and 3 stay fixed while the side's
		// midpoint follows the vector.
		Matrix motion = MatrixUtils.poly2poly(new PointF[] { oldpos,
				corners[2], corners[3],

		newpos, corners[2], corners[3], });
		motion = MatrixUtils.concat(this.initialPos, motion);
		mover.setPosition(motion);
	}

	protected void moveSideUnlocked(int corner, PointF vector) {
		PointF[] corners = getOriginalCorners(corner);
		PointF newpos = new PointF(corners[0].x + vector.x, corners[0].y
				+ vector.y);
		Matrix normalizeMatrix = MatrixUtils.poly2poly(corners,
				GeometryUtils.getCorners(new RectF(0, 0, 1, 1)));
		PointF newposNorm = MatrixUtils.transform(newpos, normalizeMatrix);

		// Only the top edge's y changes, so the side moves without being constrained to a line.
		Matrix tranform = MatrixUtils.poly2poly(new RectF(0, 0, 1, 1),
				new RectF(0, newposNorm.y, 1, 1));
		Matrix motion = MatrixUtils.concat(normalizeMatrix, tranform,
				MatrixUtils.invert(normalizeMatrix));
		motion = MatrixUtils.concat(this.initialPos, motion);
		mover.setPosition(motion);
	}

	public void moveSide(int corner, PointF vector) {
		// Saved so the move can be rolled back if it leaves a non-convex quad.
		Matrix initPos = mover.getPosition();
		if (settings == TransformationType.locked) {
			moveSideLocked(corner, vector);
		} else if (settings == TransformationType.unlocked) {
			moveSideUnlocked(corner, vector);
		} else if (settings == TransformationType.free) {
			moveSideFree(corner, vector);
		}
		if (!isConvex()) {
			mover.setPosition(initPos);
		}
	}

	public TransformationType getSettings() {
		return settings;
	}

	private void moveCornerLocked(int corner, PointF vector) {
		MagnetLine accepted = getAcceptedLineForCorner(corner);
		PointF[] corners = getOriginalCorners(corner);
		PointF newpos = new PointF(corners[0].x + vector.x, corners[0].y
				+ vector.y);
		Matrix normalizeMatrix = MatrixUtils.poly2poly(corners,
				GeometryUtils.getCorners(new RectF(0, 0, 1, 1)));
		PointF newPosNorm = MatrixUtils.transform(accepted.transform(newpos),
				normalizeMatrix);
		// The constrained point becomes the new top-left of the unit square while the opposite
		// corner (1,1) stays fixed.
		Matrix trans = MatrixUtils.poly2poly(new RectF(0, 0, 1, 1),
				new RectF(newPosNorm.x, newPosNorm.y, 1, 1));
		Matrix motion = MatrixUtils.concat(normalizeMatrix, trans,
				MatrixUtils.invert(normalizeMatrix));
		motion = MatrixUtils.concat(this.initialPos, motion);
		mover.setPosition(motion);
	}

	protected void moveCornerUnlocked(int corner, PointF vector) {
		PointF[] corners = getOriginalCorners(corner);
		PointF newpos = new PointF(corners[0].x + vector.x, corners[0].y
				+ vector.y);
		// Normalises into a 100-unit square instead of the unit square used elsewhere; the
		// opposite corner stays at (100,100).
		Matrix normalizeMatrix = MatrixUtils.poly2poly(corners,
				GeometryUtils.getCorners(new RectF(0, 0, 100, 100)));
		PointF newposNorm = MatrixUtils.transform(newpos, normalizeMatrix);

		GeometryUtils.round(newposNorm);

		Matrix tranform = MatrixUtils.poly2poly(new RectF(0, 0, 100, 100),
				new RectF(newposNorm.x, newposNorm.y, 100, 100));
		Matrix motion = MatrixUtils.concat(normalizeMatrix, tranform,
				MatrixUtils.invert(normalizeMatrix));
		motion = MatrixUtils.concat(this.initialPos, motion);
		mover.setPosition(motion);
	}

	protected void moveCornerFree(int corner, PointF vector) {
		PointF[] corners = getOriginalCorners(corner);
		PointF newpos = new PointF(corners[0].x + vector.x, corners[0].y
				+ vector.y);

		// A four-point map that moves only the dragged corner; the other three corners stay fixed,
		// so the shape can skew freely.
		Matrix motion = MatrixUtils.poly2poly(corners, new PointF[] {
		newpos, corners[1], corners[2], corners[3], });

		motion = MatrixUtils.concat(this.initialPos, motion);
		mover.setPosition(motion);
	}

	public void moveCorner(int corner, PointF vector) {
		Matrix pos = mover.getPosition();
		if (settings == TransformationType.locked) {
			moveCornerLocked(corner, vector);
		} else if (settings == TransformationType.unlocked) {
			moveCornerUnlocked(corner, vector);
		} else if (settings == TransformationType.free) {
			moveCornerFree(corner, vector);
		}
		if (!isConvex()) {
			mover.setPosition(pos);
		}
	}

	private void rotateLocked(PointF oldpos, PointF newpos) {

		PointF[] corners = getOriginalCorners(0);
		PointF p1 = corners[0];
		PointF p2 = corners[1];
		PointF center = getInitialCenter();

		// Angle of the edge from corner 0 to corner 1 in the snapshot pose.
		double current = Math.toDegrees(Math.atan2((p2.y - p1.y),
				(p2.x - p1.x)));
		double startangle = Math.toDegrees(Math.atan2((oldpos.y - center.y),
				(oldpos.x - center.x)));
		double endangle = Math.toDegrees(Math.atan2((newpos.y - center.y),
				(newpos.x - center.x)));
		// E.g. edge at 10 degrees, drag from 0 to 40 degrees about the centre: 50, snapped to 45,
		// so the motion rotates by 35. Integer division truncates toward zero, so −50 becomes −45.
		int finalangle = (int) (current + endangle - startangle);
		// snap to multiples of 15 degrees
		finalangle = (finalangle / 15) * 15;
		double motionangle = finalangle - current;

		Matrix rot = new Matrix();
		rot.setRotate((float) motionangle, center.x, center.y);
		rot = MatrixUtils.concat(initialPos, rot);
		mover.setPosition(rot);
	}

	private void rotateUnlocked(PointF oldpos, PointF newpos) {
		PointF center = getInitialCenter();
		float distanceStart = GeometryUtils.distance(center, oldpos);
		float distanceEnd = GeometryUtils.distance(center, newpos);
		// Frame with the centre at the origin and newpos on the positive x axis; oldpos is mapped
		// there onto (distanceStart, 0), its own distance, so the motion only rotates about the
		// centre and never scales.
		Matrix normalize = MatrixUtils.poly2poly(new PointF[] { center,
				newpos, new PointF(0, 0), new PointF(distanceEnd, 0) });
		PointF startAngleNorm = MatrixUtils.transform(oldpos, normalize);
		Matrix motionInTransize = MatrixUtils.poly2poly(new PointF[] {
				new PointF(0, 0),
				startAngleNorm, new PointF(0, 0), new PointF(distanceStart, 0) });

		Matrix motion = MatrixUtils.concat(normalize, motionInTransize,
				MatrixUtils.invert(normalize));

		motion = MatrixUtils.concat(initialPos, motion);
		mover.setPosition(motion);
	}

	public void rotateBy(PointF oldpos, PointF newpos) {
		// Only free mode rotates without snapping; locked and unlocked both go through
		// rotateLocked.
		if (settings == TransformationType.free) {
			rotateUnlocked(oldpos, newpos);
		} else {
			rotateLocked(oldpos, newpos);
		}
	}

	public void moveBy(Matrix motionMatrix, int cursorsCount) {
		// A two-finger gesture in locked mode has its rotation snapped to 15 degrees about the
		// moved bounds centre; other gestures pass through unchanged.
		if (settings == TransformationType.locked && cursorsCount == 2) {
			Matrix motion = motionMatrix;
			PointF[] corners = getOriginalCorners(0);
			corners = MatrixUtils.transform(corners, motion);
			PointF p1 = corners[0];
			PointF p2 = corners[1];

			// The centre of the snapshot bounds, moved by the gesture, is the pivot of the
			// correcting rotation.
			PointF center = MatrixUtils.transform(getBoundsCenter(true), motion);

			double current = Math.toDegrees(Math.atan2((p2.y - p1.y),
					(p2.x - p1.x)));
			int finalangle = (int) current;
			// Within 5 degrees of ±180 the angle is pinned to ±180; without this 177 would
			// truncate to 165 instead of 180.
			if (180 - Math.abs(finalangle) < 5) {
				if (finalangle < 0) {
					finalangle = -180;
				} else {
					finalangle = 180;
				}
			}
			// snap to multiples of 15 degrees
			finalangle = (finalangle / 15) * 15;
			double motionangle = finalangle - current;

			Matrix rot = new Matrix();
			rot.setRotate((float) motionangle, center.x, center.y);
			// The correcting rotation is added on top of the gesture's own motion.
			motionMatrix = MatrixUtils.concat(motion, rot);
		}

		motionMatrix = MatrixUtils.concat(initialPos, motionMatrix);
		mover.setPosition(motionMatrix);
	}

	/**
	 * Callback fired from onApply, if a listener is set.
	 */
	public interface Listener {
		void onApply();
	}

	private Listener listener;

	public Transformable getMover() {
		return mover;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
