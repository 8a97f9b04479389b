/*
 * Builds vector outlines from parsed drawing instructions and draws them fitted into a target
 * rectangle. The constructor replays the instructions onto the current ShapePart's
 * SerializablePath. While doing so it tracks the pen in lastPoint, which the quadrant helpers read
 * as their start and the arc helpers set as their end. Each END closes a part. getBounds unions
 * the parts, and draw and getAsSerializablePath read the finished parts.
 */
package com.fenlerel.msgs.common.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.serialize.SerializablePath;

import java.util.ArrayList;
import java.util.List;

public class Shape {
	private int id;
	private List<ShapePart> parts = new ArrayList<ShapePart>();


	public Shape(int id, List<Instruction> instructions) {
		this.id = id;
		// Instructions after the last END stay in current and are never added to parts.
		ShapePart current = new ShapePart();
		// Absolute pen position, kept so relative moves and quadrant commands can be resolved.
		// params is null for an instruction written without numbers, so each case that reads it
		// needs its count: two for moves and lines, six for curves, eight for arcs.
		final PointF	lastPoint = new PointF();
		for (Instruction instruction : instructions) {
			float[] params = instruction.getParams();
			switch (instruction.getType()) {
			case MOVETO:
				lastPoint.set(params[0], params[1]);
				current.getPath().moveTo(params[0], params[1]);
				break;
			case LINETO:
				lastPoint.set(params[0], params[1]);
				current.getPath().lineTo(params[0], params[1]);
				break;
			case CURVETO:
				lastPoint.set(params[4], params[5]);
				current.getPath().cubicTo(params[0], params[1], params[2], params[3], params[4], params[5]);
				break;
			case CLOSE:
				current.getPath().close();
				break;
			case RMOVETO:
				// Relative moves add their offset to the tracked point. For example, lastPoint
				// (10,10) with RMOVETO 5 -3 gives (15,7).
				lastPoint.set(lastPoint.x + params[0], lastPoint.y + params[1]);
				current.getPath().rMoveTo(params[0], params[1]);
				break;
			case RLINETO:
				lastPoint.set(lastPoint.x + params[0], lastPoint.y + params[1]);
				current.getPath().rLineTo(params[0], params[1]);
				break;
			case RCURVETO:
				// Only the last offset pair moves the pen; the first four values are control
				// points.
				lastPoint.set(lastPoint.x + params[4], lastPoint.y + params[5]);
				current.getPath().rCubicTo(params[0], params[1], params[2], params[3], params[4], params[5]);
				break;
			// The ellipse commands set lastPoint to the point where the arc ends.
			case ANGLEELLIPSETO:
				renderAgnleEllipse(params, false, current.getPath());
				angleEllipseEnd(params, lastPoint);
				break;
			case ANGLEELIIPSE:
				renderAgnleEllipse(params, true, current.getPath());
				angleEllipseEnd(params, lastPoint);
				break;
			case ARCTO:
				renderArc(params, false, false, current.getPath(), lastPoint);
				break;
			case ARC:
				renderArc(params, false, true, current.getPath(), lastPoint);
				break;
			case CLOCKWISEARCTO:
				renderArc(params, true, false, current.getPath(), lastPoint);
				break;
			case CLOCKWISEARC:
				renderArc(params, true, true, current.getPath(), lastPoint);
				break;
			case ELLEPTICALQUDRANT_X:{
				// Copy the old point before lastPoint is overwritten, because the quadrant
				// renderer needs both the start and the end.
				PointF startPoint = new PointF(lastPoint.x, lastPoint.y);
				lastPoint.set(params[0], params[1]);
				renderEllepticalQuadrantX(current.getPath(), startPoint, lastPoint);
				}
				break;
			case ELLEPTICALQUDRANT_Y:{
				PointF startPoint = new PointF(lastPoint.x, lastPoint.y);
				lastPoint.set(params[0], params[1]);
				renderEllepticalQuadrantY(current.getPath(), startPoint, lastPoint);
				}
				break;
			case NOSTROKE:
				current.setNoStroke(true);
				break;
			case NOFILL:
				current.setNoFill(true);
				break;
			case END:
				parts.add(current);
				current = new ShapePart();
				// Reset so relative commands in the next part start from the origin.
				lastPoint.set(0, 0);
				break;
			default:
				break;
			}
		}

	}

	public int getId() {
		return this.id;
	}

	public List<ShapePart> getParts() {
		return parts;
	}

	public RectF getBounds() {
		// RectF.union ignores empty rects and replaces an empty target, so the total is not
		// stretched to include the origin. Parts with empty bounds add nothing, and no parts gives
		// an empty rect.
		RectF	total = new RectF();
		for (ShapePart part : parts) {
			total.union(part.getBounds());
		}
		return total;
	}

	public void draw(RectF bounds, Canvas c) {
		RectF	shapeBounds = getBounds();
		// One matrix for all parts keeps their relative placement.
		Matrix	fit = GeometryUtils.findFit(shapeBounds, bounds);
		
		for (ShapePart part : getParts()) {
			// Copy the stored path so the transform leaves the shape unchanged for later draws.
			Path path = new Path(part.getPath().getPath());
			path.transform(fit);
			// Each part honours its own flags: fill is translucent white (alpha 80) and stroke is
			// green.
			if (!part.isNoFill())
				c.drawPath(path, SerializablePaint.fill(Color.argb(80, 255, 255, 255)).getPaint());
			if (!part.isNoStroke())
				c.drawPath(path, SerializablePaint.stroke(Color.GREEN).getPaint());
		}
	}

	public SerializablePath getAsSerializablePath() {
		SerializablePath path = new SerializablePath();
		// Merges every part into one path; the per-part fill and stroke flags are not carried
		// over.
		for (ShapePart part : parts) {
			path.addPath(part.getPath());
		}
		return path;
	}

	private static void angleEllipseEnd(float[] params, PointF lastPoint) {
		// The end angle is start plus sweep, both in 16.16 fixed point. y is subtracted because
		// these angles run opposite to the clockwise, y-down convention used elsewhere in this
		// class. For example, centre (0,0), radii 10 and 5, start 0 and sweep 5898240 (90 degrees)
		// give (0,-5).
		double end = Math.toRadians((params[4] + params[5]) / 65536D);
		lastPoint.set((float) (params[0] + params[2] * Math.cos(end)),
				(float) (params[1] - params[3] * Math.sin(end)));
	}

	private static void renderAgnleEllipse(float[] params, boolean moveTo, SerializablePath path) {
		// angles are given in 16.16 fixed point
		float start = params[4] / 65536F;
		float sweep = params[5] / 65536F;
		// Fold start into [0,360), so -90 becomes 270; Java's % keeps the dividend's sign, hence
		// the fix-up.
		start = start % 360;
		if(start < 0) {
			start += 360;
		}

		// params 0 to 3 are centre x, centre y and the two radii, turned here into the bounding
		// box.
		float[] rect = new float[]{
						params[0] - params[2], 
						params[1] - params[3], 
						params[0] + params[2], 
						params[1] + params[3]};
		RectF	ellipse = new RectF(rect[0], rect[1], rect[2], rect[3]);
		int	sign = 1;
		// Both angles are negated so the arc ends at the point angleEllipseEnd computes. moveTo is
		// true for ANGLEELIIPSE and false for ANGLEELLIPSETO.
		path.arcTo(ellipse, 
				-start, 
				-sweep * sign, 
				moveTo);
	}

	/**
	 * Renders arc
	 * 
	 * @param params Parameters of instruction
	 * @param clockWise Draw the arc clockwise
	 * @param moveTo Apply moveto before draw
	 * @param path output path
	 */
	private static void renderArc(float[] params, boolean clockWise, boolean moveTo, SerializablePath path, PointF pathLastPoint) {
		// params hold the box corners (x1,y1) and (x2,y2), a point (xa,ya) giving the start
		// direction and a point (xb,yb) giving the end direction.
		float	x1 = params[0];
		float	y1 = params[1];
		float	x2 = params[2];
		float	y2 = params[3];
		float	xa = params[4];
		float	ya = params[5];
		float	xb = params[6];
		float	yb = params[7];

		RectF	ellopse = new RectF(x1, y1, x2, y2);
		// The points only fix angles seen from the centre; they need not lie on the ellipse.
		float	startAngle = radiusVectorToAngle(ellopse, xa, ya);
		float	endAngle = radiusVectorToAngle(ellopse, xb, yb);

		// A sweep of zero counts as a full circle. When clockWise is true it gives 360, otherwise
		// -360.
		float	sweep = angleDist(startAngle, endAngle, clockWise);

		path.arcTo(ellopse, startAngle, sweep, moveTo);
		// The pen goes to the given end point, not to where the arc lands on the ellipse.
		pathLastPoint.set(xb, yb);
	}

	/**
	 * renders elliptical quandrant ortogonal to x axis
	 * 
	 * @param path - output path
	 * @param start - last point before calling
	 * @param end - coordinates of end point
	 */
	private static void	renderEllepticalQuadrantX(SerializablePath path, final PointF start, final PointF end) {
		// Both coordinates must differ, otherwise the box would have zero width or height.
		assert (start.x != end.x) && (start.y != end.y);

		// The box is sized so start is the top or bottom end, with its tangent parallel to x, and
		// end is the left or right end. For example, start (0,0) and end (10,5) give box
		// (-10,0,10,10) and an arc from -90 sweeping 90 to (10,5).
		float	width = 2*Math.abs(start.x - end.x);
		float	height = 2*Math.abs(start.y - end.y);
		float	x;
		float	y;
		float	startAngle;
		float	sweepAngle;

		if (end.x > start.x) {
			if (end.y > start.y) {
				x = start.x - width/2F;
				y = start.y - 0;
				startAngle = -90;
				sweepAngle = 90;
			} else {
				x = start.x - width/2F;
				y = start.y - height;
				startAngle = 90;
				sweepAngle = -90;
			}
		} else {
			if (end.y > start.y) {
				x = start.x - width/2F;
				y = start.y - 0;
				startAngle = -90;
				sweepAngle = -90;
			} else {
				x = start.x - width/2F;
				y = start.y - height;
				startAngle = 90;
				sweepAngle = 90;
			}
		}
		path.arcTo(new RectF(x, y, x + width, y + height), startAngle, sweepAngle);
	}

	private static void	renderEllepticalQuadrantY(SerializablePath path, final PointF start, final PointF end) {
		assert (start.x != end.x) && (start.y != end.y);

		// Mirror of the X case: start is the left or right end, with its tangent parallel to y,
		// and end is the top or bottom. For example, start (0,0) and end (10,5) give box
		// (0,-5,20,5) and an arc from 180 sweeping -90 to (10,5).
		float	width = 2*Math.abs(start.x - end.x);
		float	height = 2*Math.abs(start.y - end.y);
		float	x;
		float	y;
		float	startAngle;
		float	sweepAngle;

		if (end.x > start.x) {
			if (end.y > start.y) {
				x = start.x - 0;
				y = start.y - height/2F;
				startAngle = 180;
				sweepAngle = -90;
			} else {
				x = start.x - 0;
				y = start.y - height/2F;
				startAngle = 180;
				sweepAngle = 90;
			}
		} else {
			if (end.y > start.y) {
				x = start.x - width;
				y = start.y - height/2F;
				startAngle = 0;
				sweepAngle = 90;
			} else {
				x = start.x - width;
				y = start.y - height/2F;
				startAngle = 0;
				sweepAngle = -90;
			}
		}
		path.arcTo(new RectF(x, y, x + width, y + height), startAngle, sweepAngle);
	}

	private static float angleDist(float backward, float forward, final boolean clockWise) {
		// Positive results sweep with increasing angle. For example, 45 to 135 gives 90 clockwise
		// and -270 otherwise; 135 to 45 gives 270 clockwise and -90 otherwise.
		float	sweep = forward - backward;

		if (sweep > 0) {
			if (clockWise)
				return Math.abs(sweep);
			else
				return -(360F - Math.abs(sweep));
		} else {
			if (clockWise)
				return 360F - Math.abs(sweep);
			else
				return sweep == 0 ? -360F : -Math.abs(sweep);
		}
	}

	private static float radiusVectorToAngle(RectF ellips, double xa,
			double ya) {
		// Scaling each offset by the larger side over its own side maps the ellipse onto a circle.
		// For example, box (0,0,100,50) and point (75,37.5) give dx 25, dy 25 and beta 45.
		double	dx = Math.abs(ellips.centerX() - xa) * Math.max(ellips.width(), ellips.height());
		double	dy = Math.abs(ellips.centerY() - ya) * Math.max(ellips.width(), ellips.height());
		dx = dx / ellips.width();
		dy = dy / ellips.height();
		
		// beta is the angle to the horizontal, from 0 to 90 degrees. It is folded below into a
		// full-circle angle measured clockwise from +x with y growing downward.
		double	beta = Math.asin(dy / Math.sqrt(dx*dx + dy*dy));
		beta = 180 * beta / Math.PI;

		// A point level with the centre gives 360 on the right and 180 on the left. A point
		// straight above the centre gives 270, and one straight below gives 90.
		if (xa > ellips.centerX()) {
			if (ya > ellips.centerY()) { //right, bottom
				return (float) beta;
			} else { //right top
				return 360 - (float) beta;
			}
		} else {
			if (ya > ellips.centerY()) { //left, bottom
				beta = (float) (90 - beta);
				return 90 + (float) beta;
			} else { //left, top
				beta = (float) (beta);
				return 180 + (float) beta;
			}
		}
	}
}
