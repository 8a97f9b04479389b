/*
 * Picks and runs the drag gesture that reshapes, rotates or moves a Transformable by rewriting its
 * position matrix. The first build tests the touch in screen pixels against the corners, then the
 * sides, then the rotator handle, each within 32dp. If none is hit it falls back to a translate or
 * zoom actor, or to null. Each actor captures the starting position once and, on every event,
 * computes a motion from the gesture's first pointer to its current one and concatenates it onto
 * that snapshot, so moves never compound. getInvalidBounds gives the screen area to redraw around
 * the outline and its rotator.
 */
package com.fenlerel.msgs.editor.handlers;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.geometry.YetAnotherRectBuilder;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.common.transform.magnets.TransformationType;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;

import java.util.List;

public abstract class Transformer implements Handler {
	/**
	 * The object whose position matrix the handlers rewrite; actors read its absolute bounds and
	 * replace its position on every event.
	 */
	protected Transformable transformable;

	protected Transformer(Transformable transformable) {
		this.transformable = transformable;
	}

	public Transformable getTransformable() {
		return this.transformable;
	}

	/**
	 * Tests the event against the four corners after mapping them bounds → world (position) →
	 * screen, so the 32dp tolerance is in screen pixels whatever the zoom. The index passed on is
	 * the corner's place in GeometryUtils.getCorners order.
	 */
	private static Transformer buildForCorner(Matrix worldOnScreen,
			PointF eventOnWorld, Transformable transformableOnWorld,
			TransformationType type) {

		PointF[] cornersOnScreen = MatrixUtils.transform(GeometryUtils
				.getCorners(transformableOnWorld.getAbsoluteBounds()),
				MatrixUtils.concat(transformableOnWorld.getPosition(),
						worldOnScreen));
		PointF eventOnScreen = MatrixUtils.transform(eventOnWorld,
				worldOnScreen);
		// idx counts corners in the same order as cornersOnScreen, so the handler gets the index
		// of the corner that was hit.
		int idx = 0;
		for (PointF cornerOnScreen : cornersOnScreen) {
			if (GeometryUtils.distance(eventOnScreen, cornerOnScreen) < GeometryUtils
					.dpToPx(32)) {
				switch (type) {
				case free:
					return new FreeStyleCorner(transformableOnWorld, idx);
				case locked:
					return new LockRatioCorner(transformableOnWorld, idx);
				case unlocked:
					return new UnlockRatioCorner(transformableOnWorld, idx);
				}
			}
			idx++;
		}
		return null;

	}

	/**
	 * Same idea as buildForCorner but tests the distance to each edge segment; side i runs from
	 * corner i to corner i+1.
	 */
	private static Transformer buildForSide(Matrix worldOnScreen,
			PointF eventOnWorld, Transformable transformableOnWorld,
			TransformationType type) {

		PointF[] cornersAbsolute = GeometryUtils
				.getCorners(transformableOnWorld.getAbsoluteBounds());
		PointF[] cornersOnWorld = MatrixUtils.transform(cornersAbsolute,
				transformableOnWorld.getPosition());
		PointF[] cornersOnScreen = MatrixUtils.transform(cornersOnWorld,
				worldOnScreen);

		PointF eventOnScreen = MatrixUtils.transform(eventOnWorld,
				worldOnScreen);

		for (int i = 0; i < cornersOnScreen.length; i++) {
			PointF a = cornersOnScreen[i];
			// The modulo wraps the last side, so i = 3 pairs corner 3 with corner 0 and closes the
			// outline.
			PointF b = cornersOnScreen[(i + 1) % cornersOnScreen.length];
			float distance = GeometryUtils.distance(a, b, eventOnScreen);
			if (distance < GeometryUtils.dpToPx(32)) {

				// Middle of the side on transformable coord.
				PointF m = GeometryUtils.middle(cornersAbsolute[i],
						cornersAbsolute[(i + 1) % cornersAbsolute.length]);
				// Middle of the side on world coord.
				m = MatrixUtils.transform(m, transformableOnWorld.getPosition());

				switch (type) {
				case free:
					return new FreeStyleSide(transformableOnWorld, i);

				case unlocked: {
					return new UnlockRatioSide(transformableOnWorld, i);
				}
				case locked: {
					return new LockRatioSide(transformableOnWorld, i);
				}
				}
			}
		}
		return null;
	}

	private static PointF getRotatorPosOnScreen(Transformable transformable,
			Matrix worldOnScreen) {
		return Rotate.getRotatorPosOnScreen(transformable, worldOnScreen);
	}

	/**
	 * The tests run in a fixed order: corners, then sides, then rotator, then the fallback. A
	 * corner hit is also within reach of its two sides, so corners must be tested first. Returns
	 * null only when nothing is hit and allowTranslators is false.
	 */
	public static Transformer build(Matrix worldOnScreen, PointF eventOnWorld,
			Transformable transformableOnWorld, TransformationType type,
			boolean allowTranslators) {
		Transformer transformer;
		transformer = buildForCorner(worldOnScreen, eventOnWorld,
				transformableOnWorld, type);
		if (transformer == null) {
			transformer = buildForSide(worldOnScreen, eventOnWorld,
					transformableOnWorld, type);
			if (transformer == null) {
				PointF rotatorOnScreen = getRotatorPosOnScreen(
						transformableOnWorld, worldOnScreen);
				PointF eventOnScreen = MatrixUtils.transform(eventOnWorld,
						worldOnScreen);
				// The rotator handle sits 20dp outside side 0–1, so a touch within 32dp of that
				// point grabs rotation rather than translation.
				if (GeometryUtils.distance(rotatorOnScreen, eventOnScreen) < GeometryUtils
						.dpToPx(32)) {
					transformer = new Rotate(transformableOnWorld, eventOnWorld);
				} else if (!allowTranslators) {
					transformer = null;
				} else {
					// Only the free type gets the one-pointer FreeTranslate; locked and unlocked
					// types get Zoom.
					switch (type) {
					case free:
						transformer = new FreeTranslate(transformableOnWorld);
						break;
					default:
						transformer = new Zoom(transformableOnWorld);
						break;
					}
				}
			}
		}

		return transformer;
	}

	/**
	 * Rectangle variant: tests corners, then sides, in screen pixels with the same 32dp tolerance,
	 * and otherwise returns a translate handler. It never returns null.
	 */
	public static Transformer build(Matrix worldOnScreen, PointF eventOnWorld,
			Transformable transformableOnWorld, boolean locked, Size maximum) {

		// Are we on corner?
		PointF[] corners = GeometryUtils.getCorners(transformableOnWorld);
		PointF[] screenCorners = MatrixUtils.transform(corners, worldOnScreen);

		PointF eventOnScreen = MatrixUtils.transform(eventOnWorld,
				worldOnScreen);

		{
			int i = 0;
			for (PointF cornerOnScreen : screenCorners) {
				if (GeometryUtils.distance(cornerOnScreen, eventOnScreen) < GeometryUtils
						.dpToPx(32)) {
					return new TransformerRectCorner(transformableOnWorld,
							locked, maximum, i);
				}
				i++;
			}
		}

		// Are we on sides?
		{
			int i = 0;
			for (PointF a : screenCorners) {
				PointF b = screenCorners[(i + 1) % screenCorners.length];
				if (GeometryUtils.distance(a, b, eventOnScreen) < GeometryUtils
						.dpToPx(32)) {
					return new TransformerRectSide(transformableOnWorld,
							locked, maximum, i);
				}
				i++;
			}
		}

		// else -> move rect
		return new TransformerRectTranslate(transformableOnWorld, maximum);
	}

	private static class TransformerRectTranslate extends Transformer {

		protected TransformerRectTranslate(Transformable transformable,
				Size maximum) {
			super(transformable);
		}

		@Override
		public void handle(DetectorEvent detectorEvent) {
			// TODO
		}

	}

	/**
	 * Base for the rectangle handlers: it records the pointer and the position matrix on the first
	 * event and passes each later event on as a displacement from that start.
	 */
	private static abstract class TransformerRect extends Transformer {

		private boolean locked;
		private Size maximum;
		private int index;
		private Matrix original;
		private PointF start;

		protected TransformerRect(Transformable transformable, boolean locked,
				Size maximum, int index) {
			super(transformable);
			this.locked = locked;
			this.maximum = maximum;
			this.index = index;
		}

		@Override
		public final void handle(DetectorEvent detectorEvent) {
			// A down or long-down event must come first, because start and original are only set
			// here. Each later event is measured against that fixed start, not against the
			// previous event.
			if (detectorEvent.isDownOrLongDown()) {
				this.start = detectorEvent.getPointer();
				this.original = getTransformable().getPosition();
			}
			if (isLocked()) {
				transformLocked(subtract(detectorEvent.getPointer(), start));
			} else {
				transformUnlocked(subtract(detectorEvent.getPointer(), start));
			}
		}

		protected abstract void transformLocked(PointF vector);

		protected abstract void transformUnlocked(PointF vector);

		public boolean isLocked() {
			return locked;
		}

		public Size getMaximum() {
			return this.maximum;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Corner arithmetic modulo 4. For index 0, before is 3, after is 1 and opposite is 2.
		 */
		public int getIndexBefore() {
			return (this.index + 3) % 4;
		}

		public int getIndexAfter() {
			return (this.index + 1) % 4;
		}

		public int getIndexOpposite() {
			return (this.index + 2) % 4;
		}

		public PointF getStart() {
			return this.start;
		}

		public Matrix getOriginal() {
			return this.original;
		}

	}

	private static class TransformerRectSide extends TransformerRect {

		protected TransformerRectSide(Transformable transformable,
				boolean locked, Size maximum, int index) {
			super(transformable, locked, maximum, index);
		}

		@Override
		protected void transformLocked(PointF vector) {
			// TODO A refaire ???

		}

		@Override
		protected void transformUnlocked(PointF vector) {
		}

	}

	private static class TransformerRectCorner extends TransformerRect {

		protected TransformerRectCorner(Transformable transformable,
				boolean locked, Size maximum, int index) {
			super(transformable, locked, maximum, index);
		}

		@Override
		protected void transformLocked(PointF vector) {
			// TODO A refraire

		}

		@Override
		protected void transformUnlocked(PointF vector) {

			// Corners are taken under the snapshot matrix original, not the current position, so
			// repeated events stay relative to the gesture's start.
			PointF[] corners = GeometryUtils
					.getCorners(new Transformable.Simple(getTransformable()
							.getAbsoluteBounds(), getOriginal()));
			PointF newPos = add(corners[getIndex()], vector);

			// Builds a frame from the opposite corner toward the preceding corner, so the
			// rectangle's extent becomes plain x/y values and the maximum can be checked per axis.
			Matrix norm = MatrixUtils.norm(corners[getIndexOpposite()],
					corners[getIndexBefore()]);
			PointF newPosNorm = MatrixUtils.transform(newPos, norm);
			PointF oldPosNorm = MatrixUtils.transform(corners[getIndex()], norm);

			// Caps the dragged corner to the maximum size. With a 100×50 maximum, a frame position
			// of (140, 30) becomes (100, 30).
			newPosNorm.x = Math.min(newPosNorm.x, getMaximum().width());
			newPosNorm.y = Math.min(newPosNorm.y, getMaximum().height());

			PointF[] normCornersSrc = GeometryUtils
					.getCorners(new RectF(0, 0, oldPosNorm.x, oldPosNorm.y));
			PointF[] normCornersDst = GeometryUtils
					.getCorners(new RectF(0, 0, newPosNorm.x, newPosNorm.y));

			// Maps the rectangle from the frame origin to the old corner onto the one reaching the
			// clamped corner. It is then conjugated by norm so the scaling happens along the
			// rectangle's own axes, with the opposite corner fixed.
			Matrix motion = MatrixUtils.poly2poly(normCornersSrc,
					normCornersDst);
			transformable.setPosition(MatrixUtils.concat(getOriginal(), norm,
					motion, MatrixUtils.invert(norm)));
		}

	}

	private static PointF add(PointF v, PointF w) {
		return new PointF(v.x + w.x, v.y + w.y);
	}

	private static PointF subtract(PointF v, PointF w) {
		return new PointF(v.x - w.x, v.y - w.y);
	}

	/**
	 * Screen rectangle to invalidate: the transformed outline padded by 6dp plus the rotator point
	 * padded by 20dp. A null transformable gives an empty Rect.
	 */
	public static Rect getInvalidBounds(Transformable transformable,
			Matrix worldOnScreen) {
		Rect rect;
		if (transformable == null) {
			rect = new Rect();
		} else {
			// Transformable outline and rotator handle, on screen
			YetAnotherRectBuilder builder = new YetAnotherRectBuilder();
			Path path = MatrixUtils.transform(
					transformable.getAbsoluteBounds(),
					transformable.getPosition());
			// The outline path is first placed in world space by the position matrix and then
			// mapped to the screen here, matching how the shape is drawn.
			path.transform(worldOnScreen);
			builder.add(path, GeometryUtils.dpToPx(6));
			PointF rotatorPos = getRotatorPosOnScreen(transformable,
					worldOnScreen);
			builder.add(rotatorPos, GeometryUtils.dpToPx(20));
			rect = builder.getAsRect();
		}
		return rect;
	}

	private static abstract class Actor extends Transformer {

		/**
		 * Copy of the position when the actor was created; each motion is concatenated onto it, so
		 * the result depends only on the gesture's start and current pointer. FreeTranslate
		 * re-bases it when the pointer count changes.
		 */
		protected Matrix positionOriginal;

		protected Actor(Transformable transformable) {
			super(transformable);
			this.positionOriginal = new Matrix(transformable.getPosition());
		}

		@Override
		public abstract void handle(DetectorEvent event);

	}

	/**
	 * Corner actors store, in world coordinates, the dragged corner and its diagonal opposite
	 * (index + 2), taken when the actor is built.
	 */
	private static abstract class ActorCorner extends Actor {
		private int index;
		private PointF a;
		private PointF b;
		private PointF cornerMover;
		private PointF cornerOpposite;

		protected ActorCorner(Transformable transformable, int index) {
			super(transformable);
			this.index = index;
			PointF[] corners = GeometryUtils.getCorners(transformable
					.getAbsoluteBounds());
			corners = MatrixUtils.transform(corners, transformable.getPosition());
			this.cornerMover = corners[index];
			this.cornerOpposite = corners[(index + 2) % corners.length];
		}

		public int getIndex() {
			return this.index;
		}

		public PointF getCornerMover() {
			return this.cornerMover;
		}

		public PointF getCornerOpposite() {
			return this.cornerOpposite;
		}

		public PointF getA() {
			return this.a;
		}

		public PointF getB() {
			return this.b;
		}

		@Override
		public final void handle(DetectorEvent event) {
			if (event.isDownOrLongDown()) {
				// a is the pointer at down and b the current pointer; b − a is the drag vector the
				// subclasses add to the corner.
				this.a = b = event.getPointer();
			}
			b = event.getPointer();
			transform();
		}

		protected abstract void transform();

	}

	/**
	 * Side actors address corners relative to the grabbed side i. C = i and D = i + 1 are the
	 * side's own ends, and A = i + 2 and B = i + 3 are the opposite side.
	 */
	private static abstract class ActorSide extends Actor {
		private int index;
		private PointF estart;
		private PointF eend;

		protected ActorSide(Transformable transformable, int index) {
			super(transformable);
			this.index = index;
			PointF[] corners = GeometryUtils.getCorners(transformable
					.getAbsoluteBounds());
			corners = MatrixUtils.transform(corners, transformable.getPosition());
		}

		@Override
		public final void handle(DetectorEvent event) {
			if (event.isDownOrLongDown()) {
				// estart is only reset on down, so getVector is the total drag since the gesture
				// began.
				estart = eend = event.getPointer();
			}
			eend = event.getPointer();
			transform();
		}

		/**
		 * 
		 * @return vector defined by start-end
		 */
		public PointF getVector() {
			return subtract(eend, estart);
		}

		/**
		 * 0-prev
		 */
		public int getIndexA() {
			return (this.index + 2) % 4;
		}

		/**
		 * 1-succ
		 */
		public int getIndexB() {
			return (this.index + 3) % 4;
		}

		/**
		 * 2
		 */
		public int getIndexC() {
			return (this.index + 4) % 4;
		}

		/**
		 * 3
		 */
		public int getIndexD() {
			return (this.index + 5) % 4;
		}

		public PointF[] getAbsoluteCorners() {

			return GeometryUtils.getCorners(transformable.getAbsoluteBounds());
		}

		/**
		 * Returns corners as if they were not modifyed
		 */
		public PointF[] getWorldCorners() {
			// Uses positionOriginal rather than the current position, so middles and anchors do
			// not drift as setPosition is called during the drag.
			return MatrixUtils.transform(getAbsoluteCorners(), positionOriginal);
		}

		protected abstract void transform();

	}

	private static class Rotate extends Actor {

		private PointF starter;
		private PointF estart;
		private PointF eend;

		protected Rotate(Transformable transformable, PointF starter) {
			super(transformable);
			this.starter = starter;
		}

		@Override
		public void handle(DetectorEvent event) {
			// Only ACTION_DOWN resets the start point here, unlike the other actors, which also
			// accept a long down.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.estart = event.getPointer();
				this.eend = event.getPointer();
			}
			this.eend = event.getPointer();

			transform();
		}

		/**
		 * Rotates about the bounds' centre in world space: the start point is mapped onto a point
		 * at the same radius on the ray from the centre toward the current pointer.
		 */
		private void transform() {

			// Convert to world coordinates
			PointF absCenter = new PointF(transformable.getAbsoluteBounds()
					.centerX(), transformable.getAbsoluteBounds().centerY());
			PointF worldCenter = MatrixUtils.transform(absCenter,
					positionOriginal);

			// Compute radius vectors
			Matrix norm = MatrixUtils.norm(worldCenter, eend);

			// A point at distance |centre − start| along the frame's x axis, taken back to world
			// space, so the rotation keeps the radius and ignores how far the finger is from the
			// centre.
			PointF radiusedEnd = MatrixUtils.invert(new PointF(
					GeometryUtils.distance(worldCenter, estart), 0), norm);
			Matrix motion = MatrixUtils.poly2poly(new PointF[] { worldCenter,
					estart, worldCenter, radiusedEnd });

			// Apply
			transformable.setPosition(MatrixUtils.concat(positionOriginal,
					motion));

		}

		/**
		 * Puts the handle halfway along side 0–1 and 20dp off it. The side of the edge is chosen
		 * by where corner 2 falls in that edge's frame.
		 */
		public static PointF getRotatorPosOnScreen(Transformable transformable,
				Matrix worldOnScreen) {

			// Rotator position on screen
			PointF[] cornersOnWorld = MatrixUtils.transform(GeometryUtils
					.getCorners(transformable.getAbsoluteBounds()),
					transformable.getPosition());
			PointF[] cornersOnScreen = MatrixUtils.transform(cornersOnWorld,
					worldOnScreen);

			Matrix norm = MatrixUtils.norm(cornersOnScreen[0],
					cornersOnScreen[1]);
			PointF oppos = MatrixUtils.transform(cornersOnScreen[2], norm);

			float x = GeometryUtils.distance(cornersOnScreen[0],
					cornersOnScreen[1]) / 2;
			int dpToPx = GeometryUtils.dpToPx(20);
			// If corner 2 maps to positive y, the handle goes to y = −20dp, so it always sits on
			// the outer side of edge 0–1.
			int i = oppos.y > 0 ? -1 : 1;
			PointF rr = new PointF(x, i * dpToPx);
			rr = MatrixUtils.invert(rr, norm);

			return rr;
		}

	}

	private static class FreeTranslate extends Actor {

		private List<PointF> src;

		protected FreeTranslate(Transformable transformable) {
			super(transformable);
		}

		@Override
		public void handle(DetectorEvent event) {

			// Multi-touch move: the set of pointers at down is mapped onto the current set, so one
			// finger translates and more fingers can also rotate or scale.
			List<PointF> dst = event.getPointFs();

			if (event.isDownOrLongDown()) {
				src = dst;
			} else {
				// Pointer arrays only correspond when their counts match.
				if (src.size() == dst.size()) {
					Matrix motion = MatrixUtils.poly2poly(
							src.toArray(new PointF[src.size()]),
							dst.toArray(new PointF[dst.size()]));
					transformable.setPosition(MatrixUtils.concat(
							positionOriginal, motion));
				} else {
					// When a finger is added or lifted, the current position becomes the new base
					// and the new pointer set the new source, so the shape does not jump.
					positionOriginal = transformable.getPosition();
					src = dst;
				}
			}
		}
	}

	private static class Zoom extends FreeTranslate {

		protected Zoom(Transformable transformable) {
			super(transformable);
		}

		@Override
		public void handle(DetectorEvent event) {
			// Delegates to FreeTranslate through a DetectorEvent rebuilt from this event with the
			// argument 2.
			super.handle(new DetectorEvent(event, 2));
		}

	}

	private static class FreeStyleCorner extends ActorCorner {

		protected FreeStyleCorner(Transformable transformable, int index) {
			super(transformable, index);
		}

		@Override
		protected void transform() {

			// The corner's new world position is its position at the start plus the drag vector b
			// − a.
			PointF newPos = add(getCornerMover(), subtract(getB(), getA()));

			PointF[] src = MatrixUtils.transform(
					GeometryUtils.getCorners(transformable
							.getAbsoluteBounds()), positionOriginal);

			PointF[] dst = MatrixUtils.transform(
					GeometryUtils.getCorners(transformable
							.getAbsoluteBounds()), positionOriginal);

			// Only the grabbed corner changes in the target quad; the other three stay put, so the
			// matrix from src to dst moves just that corner.
			dst[getIndex()] = newPos;

			transformable.setPosition(MatrixUtils.concat(positionOriginal,
					MatrixUtils.poly2poly(src, dst)));

		}
	}

	private static class UnlockRatioCorner extends ActorCorner {

		protected UnlockRatioCorner(Transformable transformable, int index) {
			super(transformable, index);
		}

		@Override
		protected void transform() {

			PointF newPos = add(getCornerMover(), subtract(getB(), getA()));

			// Goes back to the transformable's own coordinates so the axis-aligned rectangle from
			// the opposite corner can be rebuilt there.
			Matrix norm = MatrixUtils.invert(positionOriginal);

			PointF newPosNorm = MatrixUtils.transform(newPos, norm);

			PointF[] corners = GeometryUtils.getCorners(transformable
					.getAbsoluteBounds());

			// Maps the rectangle spanned by the opposite and grabbed corners onto the one spanned
			// by the opposite corner and the new position. Width and height scale independently
			// while the opposite corner stays fixed.
			Matrix trans = MatrixUtils.poly2poly(
					GeometryUtils.rectFromPoints(
							corners[(getIndex() + 2) % corners.length],
							corners[getIndex()]), GeometryUtils.rectFromPoints(
							corners[(getIndex() + 2) % corners.length],
							newPosNorm));

			// Conjugating by norm moves the local rescale into world space before it is
			// concatenated onto positionOriginal.
			Matrix motion = MatrixUtils.concat(norm, trans,
					MatrixUtils.invert(norm));

			transformable.setPosition(MatrixUtils.concat(positionOriginal,
					motion));

		}
	}

	private static class LockRatioCorner extends ActorCorner {

		/**
		 * −1 leaves the diagonal unclamped in transform.
		 */
		private float maxDiagonal = -1;

		protected LockRatioCorner(Transformable transformable, int index) {
			super(transformable, index);
		}

		@Override
		protected void transform() {

			PointF newPos = add(getCornerMover(), subtract(getB(), getA()));

			// Frame along the diagonal from the opposite corner to the dragged corner; only the x
			// coordinate in this frame is kept below.
			Matrix norm = MatrixUtils.norm(getCornerOpposite(),
					getCornerMover());

			PointF newPosNorm = MatrixUtils.transform(newPos, norm);

			// Dropping y projects the drag onto the diagonal, so width and height scale together.
			PointF f = new PointF(newPosNorm.x, 0);

			if (maxDiagonal != -1) {
				float xx = 0;
				if (f.x > 0)
					xx = Math.min(f.x, maxDiagonal);
				else if (f.x < 0)
					xx = Math.min(f.x, -maxDiagonal);
				f.x = xx;
			}

			newPos = MatrixUtils.invert(f, norm);

			// Two point pairs: the opposite corner stays fixed and the dragged corner moves to the
			// projected position.
			Matrix trans = MatrixUtils.poly2poly(
					new PointF[] { getCornerOpposite(), getCornerMover(),
							getCornerOpposite(), newPos });

			transformable.setPosition(MatrixUtils.concat(positionOriginal,
					trans));

		}
	}

	private static class FreeStyleSide extends ActorSide {

		protected FreeStyleSide(Transformable transformable, int index) {
			super(transformable, index);
		}

		@Override
		protected void transform() {
			// World corners from the start snapshot; A and B are the fixed opposite side, and C
			// and D are the ends of the grabbed side.
			PointF[] worldCorners = getWorldCorners();
			PointF oldMiddle = GeometryUtils.middle(
					worldCorners[getIndexC()], 
					worldCorners[getIndexD()]);

			PointF newMiddle = add(oldMiddle, getVector());

			// Pins both ends of the opposite side and moves the grabbed side's middle by the drag,
			// so a sideways drag shears the shape as well as stretching it.
			Matrix motion = MatrixUtils.poly2poly(new PointF[] {
					worldCorners[getIndexA()], 
					worldCorners[getIndexB()],
					oldMiddle, 
					worldCorners[getIndexA()], 
					worldCorners[getIndexB()],
					newMiddle });

			transformable.setPosition(MatrixUtils.concat(positionOriginal,
					motion));

		}

	}

	private static class UnlockRatioSide extends ActorSide {

		protected UnlockRatioSide(Transformable transformable, int index) {
			super(transformable, index);
		}

		@Override
		protected void transform() {
			// The grabbed side's middle at the start, moved by the drag, in world space.
			PointF newMiddleOnWorld = add(GeometryUtils.middle(
					getWorldCorners()[getIndexC()], getWorldCorners()[getIndexD()]),
					getVector());
			
			// Vers tr
			PointF newMiddleOnTransf = MatrixUtils.transform(newMiddleOnWorld, MatrixUtils.invert(positionOriginal));
			PointF[] absoluteCorners = getAbsoluteCorners();
			// Frame built from the opposite side A→B; in it the grabbed side's middle differs from
			// the new one only in its y offset.
			Matrix norm = MatrixUtils.norm(absoluteCorners[getIndexA()],
					absoluteCorners[getIndexB()]);
			PointF newMiddleNorm = MatrixUtils.transform(newMiddleOnTransf, norm);

			PointF origMiddleNorm = MatrixUtils.transform(GeometryUtils.middle(
					absoluteCorners[getIndexC()], absoluteCorners[getIndexD()]), norm);
			PointF anorm = MatrixUtils.transform(absoluteCorners[getIndexA()], norm);
			PointF bnorm = MatrixUtils.transform(absoluteCorners[getIndexB()], norm);
			
			// Keeps x from the original middle and takes only the new y, so the shape stretches
			// across the side without shearing. The three pinned points A, B and the middle give a
			// one-axis stretch.
			Matrix trans = MatrixUtils.poly2poly(
					new PointF[] { 
							anorm, 
							bnorm,
							origMiddleNorm, 
							anorm, 
							bnorm,
							new PointF(origMiddleNorm.x,newMiddleNorm.y) });

			// The stretch is computed in transformable coordinates, moved between frames by norm,
			// and then placed with positionOriginal.
			transformable.setPosition(MatrixUtils.concat(norm, trans,
					MatrixUtils.invert(norm), positionOriginal));

		}
	}
	
	private static class LockRatioSide extends ActorSide {

		protected LockRatioSide(Transformable transformable, int index) {
			super(transformable, index);
		}

		@Override
		protected void transform() {
			PointF newMiddleOnWorld = add(GeometryUtils.middle(
					getWorldCorners()[getIndexC()], getWorldCorners()[getIndexD()]),
					getVector());
		
			// Vers tr
			PointF newMiddleOnTransf = MatrixUtils.transform(newMiddleOnWorld, MatrixUtils.invert(positionOriginal));
			PointF[] absoluteCorners = getAbsoluteCorners();
			Matrix norm = MatrixUtils.norm(absoluteCorners[getIndexA()],
					absoluteCorners[getIndexB()]);
			PointF newMiddleNorm = MatrixUtils.transform(newMiddleOnTransf, norm);
			
			// Uses the middles of both sides instead of A and B, so only two point pairs constrain
			// the motion.
			PointF opposMiddleNorm = MatrixUtils.transform(GeometryUtils.middle(
					absoluteCorners[getIndexA()], absoluteCorners[getIndexB()]), norm);
			PointF origMiddleNorm = MatrixUtils.transform(GeometryUtils.middle(
					absoluteCorners[getIndexC()], absoluteCorners[getIndexD()]), norm);
			
			// The opposite side's middle stays fixed while the grabbed side's middle takes the new
			// y offset, so the change along the drag axis is set by the finger.
			Matrix trans = MatrixUtils.poly2poly(
					new PointF[] { 
							opposMiddleNorm, // anorm 
							origMiddleNorm,  // b
							opposMiddleNorm, // x
							new PointF(origMiddleNorm.x,newMiddleNorm.y) });

			transformable.setPosition(MatrixUtils.concat(norm, trans,
					MatrixUtils.invert(norm), positionOriginal));
		}
	}
}
