/*
 * Drags, resizes, rotates and re-centres one Transformable (the mover) and snaps it to magnet
 * lines and points built from the anchors and from the mover. Call setAnchors or setMover to
 * rebuild the magnets through resetEnv. That also runs resetPos, which snapshots the mover's
 * matrix and bounds. Every move, rotate or moveBy call then builds a motion relative to that
 * snapshot and writes concat(initialPos, motion) back with setPosition, so a gesture sends the
 * total drag since the snapshot, not a step. Sticky settings turn on snapping and the returned
 * Feedback, which draws the magnet lines the mover now lines up with.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TransformEnvironment {

    /**
     * Objects whose outlines supply magnet lines; resetEnv iterates this list when sticky, so it
     * must be set before magnets are built.
     */
    private List<Transformable> anchors;
    private Transformable mover;
    /**
     * Pivot placed by moveCenter; null means the pivot is the centre of the mover's bounds.
     */
    private PointF center = null;
    /**
     * Snap and hit radius, in the same units as the transformed positions, shared by the hit tests
     * and every stick or adjust search.
     */
    private float treshold;
    /**
     * Mover matrix captured by resetPos; all motions are composed onto it, so the drag vectors
     * passed in are offsets from the state at the last reset.
     */
    private Matrix initialPos;
    private RectF initialBounds;
    private TransformSettings settings = new TransformSettingsSimple(true, false, false, false);
    /**
     * Copy of center taken by resetPos, so a pivot moved during a gesture becomes the base for the
     * next one.
     */
    private PointF initialCenter = null;

    /**
     * Magnet lines rebuilt by resetEnv from the anchors and from a DoubleTransformable wrapping
     * the mover; empty unless settings are sticky.
     */
    private List<MagnetLine> lines = new ArrayList<MagnetLine>();
    /**
     * Crossing points of every non-parallel ordered pair of lines, so a crossing found from both
     * orders is stored twice.
     */
    private List<MagnetPoint> pointFs = new ArrayList<MagnetPoint>();
    /**
     * Mirror state for the flipper mode of moveSideLocked; it persists between calls of one
     * gesture and resetEnv clears it.
     */
    private boolean isFlipped = false;

    /**
     * Always reports false.
     */
    public boolean boundsChanged() {
        return false;
    }

    /**
     * Draws a fixed set of magnet lines as guidance; stickiness is checked when draw runs, not
     * when the feedback is built.
     */
    private class MagnetLineFeedback implements Feedback {

        private MagnetLine[] lines;

        private MagnetLineFeedback(List<MagnetLine> lines) {
            this.lines = lines.toArray(new MagnetLine[lines.size()]);
        }

        private MagnetLineFeedback(MagnetLine... lines) {
            this.lines = lines;
        }

        @Override
        public void draw(Canvas canvas) {
            if (settings.isSticky()) {
                for (MagnetLine line : lines) {
                    line.feedback(canvas);
                }
            }
        }
    }

    /**
     * Rebuilds the magnets and resets the snapshot, so calling it mid-gesture restarts the drag
     * base.
     */
    public void setAnchors(List<Transformable> anchors) {
        this.anchors = anchors;
        resetEnv();
    }

    public TransformSettings getSettings() {
        return settings;
    }

    public void setTreshold(float treshold) {
        this.treshold = treshold;
    }

    /**
     * Does not rebuild the magnets, so a change of stickiness only affects lines and points after
     * the next resetEnv.
     */
    public void setSettings(TransformSettings settings) {
        this.settings = settings;
    }

    public void setMover(Transformable mover) {
        this.mover = mover;
        resetEnv();
    }

    /**
     * Order matters: resetPos runs first so the snapshot matches the magnets, then both magnet
     * lists are emptied and, only when sticky, rebuilt.
     */
    public void resetEnv() {
        resetPos();
        isFlipped = false;
        lines.clear();
        pointFs.clear();

        if (settings.isSticky()) {
            for (Transformable anchor : anchors) {
                lines.addAll(MagnetLine.build(true, anchor));
            }
            if (mover != null) {
                Transformable.DoubleTransformable dbl = new Transformable.DoubleTransformable(mover);
                lines.addAll(MagnetLine.build(false, dbl));
            }

            // Pairs every line with every line, including itself, so cost grows with the square of
            // the line count; lines that report parallel or have no intersection add no point.
            for (MagnetLine a : lines) {
                for (MagnetLine b : lines) {
                    boolean parallel = a.isParallel(b);
                    if (!parallel) {
                        PointF pointf = GeometryUtils.intersectionPoint(a.getA(), a.getB(), b.getA(), b.getB());
                        if (pointf != null) {
                            pointFs.add(new MagnetPoint(a, b, pointf));
                        }
                    }
                }
            }
        }

    }

    /**
     * Without a mover, an identity matrix and an empty rectangle stand in, so later snapshot reads
     * do not hit null.
     */
    public void resetPos() {
        initialPos = mover == null ? new Matrix() : mover.getPosition();
        initialBounds = mover == null ? new RectF() : mover.getAbsoluteBounds();
        initialCenter = center;
    }

    public void onApply() {
    }

    /**
     * False without a mover; otherwise the touch is mapped back into the mover's untransformed
     * space and tested against its local bounds.
     */
    public boolean isInside(float x, float y) {
        if (mover == null)
            return false;
        // Inverting the current position lets an axis-aligned contains test work on a rotated or
        // skewed mover.
        PointF invert = MatrixUtils.invert(new PointF(x, y), mover.getPosition());
        return getMoverBounds().contains(invert.x, invert.y);
    }

    public RectF getMoverBounds() {
        return mover.getAbsoluteBounds();
    }

    public RectF getInitialBounds() {
        return initialBounds;
    }

    /**
     * Maps the local bound corners through the current position and asks GeometryUtils.findClosest
     * for one within treshold of the touch; -1 without a mover.
     */
    public int isCorner(float x, float y) {
        if (mover == null)
            return -1;
        PointF[] corners = GeometryUtils.getCorners(getMoverBounds());
        corners = MatrixUtils.transform(corners, mover.getPosition());
        return GeometryUtils.findClosest(corners, new PointF(x, y), treshold);
    }

    /**
     * Same search as isCorner but over the side middles from GeometryUtils.getMiddles.
     */
    public int isSide(float x, float y) {
        if (mover == null)
            return -1;
        PointF[] corners = GeometryUtils.getMiddles(getMoverBounds());
        corners = MatrixUtils.transform(corners, mover.getPosition());
        return GeometryUtils.findClosest(corners, new PointF(x, y), treshold);
    }

    /**
     * Tests against the pivot of the snapshot, not the moving one, so the hit area stays put while
     * the pivot is dragged.
     */
    public boolean isCenter(float x, float y) {
        PointF center = getInitialCenter();
        return GeometryUtils.distance(new PointF(x, y), center) < treshold;
    }

    /**
     * Falls back to the bounds centre mapped through initialPos when no pivot was captured at
     * reset.
     */
    public PointF getInitialCenter() {
        return initialCenter == null ? getBoundsCenter(true) : initialCenter;
    }

    public PointF getMovingCenter() {
        return center == null ? getBoundsCenter(false) : center;
    }

    /**
     * original selects the snapshot matrix, otherwise the mover's live position; either way the
     * local bounds centre is mapped to transformed space.
     */
    private PointF getBoundsCenter(boolean original) {
        return MatrixUtils.translate(GeometryUtils.center(getMoverBounds()), original ? initialPos : mover.getPosition());
    }

    /**
     * Corners reordered by arrangeCorners for idx and mapped by the snapshot; the move methods
     * treat element 0 as the dragged corner and elements 0 and 1 as the dragged side.
     */
    public PointF[] getOriginalCorners(int idx) {
        PointF[] original = GeometryUtils.getCorners(getMoverBounds());
        original = GeometryUtils.arrangeCorners(idx, original);
        return MatrixUtils.transform(original, initialPos);
    }

    /**
     * Tests the live transformed quad; moveSide and moveCorner use it to undo any motion that
     * folds or twists the shape.
     */
    private boolean isConvex() {
        PointF[] points = GeometryUtils.getCorners(getMoverBounds());
        points = MatrixUtils.transform(points, mover.getPosition());
        return GeometryUtils.isConvex(points[0], points[1], points[2], points[3]);
    }

    public Matrix getInitialPos() {
        return initialPos;
    }


    /**
     * Returns the first stored crossing within a fixed 2 units of the point, not the closest one,
     * or null when none is that near.
     */
    public MagnetPoint findProbableIntersection(PointF pointf) {
        Iterator<MagnetPoint> it = pointFs.iterator();
        MagnetPoint magnetPoint;
        do {
            if (!it.hasNext()) {
                magnetPoint = null;
                break;
            } else {
                magnetPoint = it.next();
            }
        } while (!(GeometryUtils.distance(pointf, magnetPoint.getPointF()) < 2));
        return magnetPoint;
    }

    /**
     * First magnet line within 2 units of the given side by MagnetLine.distance, or null; list
     * order decides between several candidates.
     */
    public MagnetLine findProbableAlignment(MagnetLine side) {
        Iterator<MagnetLine> it = lines.iterator();
        MagnetLine magnetLine;
        do {
            if (!it.hasNext()) {
                magnetLine = null;
                break;
            } else {
                magnetLine = it.next();
            }
        } while (!(magnetLine.distance(side) < 2));
        return magnetLine;
    }

    /**
     * Builds the mover's current sides and collects the magnet line each lines up with, keeping at
     * most one line per direction. Example: if the top and bottom sides both rest on horizontal
     * lines, only the line found for the earlier side is kept.
     */
    public List<MagnetLine> findProbableAlignment() {
        List<MagnetLine> allSides = MagnetLine.build(false, mover);
        List<MagnetLine> result = new ArrayList<MagnetLine>();

        for (MagnetLine side : allSides) {
            MagnetLine alignment = findProbableAlignment(side);
            if (alignment != null) {
                // Set to false as soon as an already kept line is parallel to the new match, which
                // drops the match.
                boolean notParallelPresent = true;
                for (MagnetLine res : result) {
                    if (alignment.isParallel(res)) {
                        notParallelPresent = false;
                        break;
                    }
                }
                if (notParallelPresent)
                    result.add(alignment);
            }
        }

        return result;
    }

    /**
     * Result of stickCornerToLine: the nearest magnet line and the point's projection onto it.
     */
    private class MagnetPointToLineAdjustment {
        private MagnetLine magnet;
        private PointF ortho;

        public MagnetPointToLineAdjustment(MagnetLine magnet, PointF ortho) {
            this.magnet = magnet;
            this.ortho = ortho;
        }

        public MagnetLine getMagnet() {
            return magnet;
        }

        public PointF getOrtho() {
            return ortho;
        }


    }

    /**
     * Pairs a mover point with the magnet point it should land on.
     */
    public class MagnetPointToPointAdjustment {
        private PointF pointF;
        private MagnetPoint magnetPoint;

        public MagnetPointToPointAdjustment(PointF pointF, MagnetPoint magnetPoint) {
            this.pointF = pointF;
            this.magnetPoint = magnetPoint;
        }

        public PointF getPointF() {
            return pointF;
        }

        public MagnetPoint getMagnetPoint() {
            return magnetPoint;
        }

        /**
         * Passes a two-point array (mover point, then magnet point) to poly2poly; moveBy appends
         * the resulting matrix to the drag motion.
         */
        public Matrix buildAdjustment() {
            PointF[] src = new PointF[] {pointF, magnetPoint.getPointF()};
            return MatrixUtils.poly2poly(src);
        }


    }

    /**
     * Pairs an anchor magnet line with a mover side; buildMotion asks the anchor line for the
     * matrix that brings the side onto it.
     */
    private class MagnetLineAdjustment {
        private MagnetLine lineAnchor;
        private MagnetLine lineMover;

        public MagnetLineAdjustment(MagnetLine lineAnchor, MagnetLine lineMover) {
            this.lineAnchor = lineAnchor;
            this.lineMover = lineMover;
        }

        public MagnetLine getLineAnchor() {
            return lineAnchor;
        }

        public MagnetLine getLineMover() {
            return lineMover;
        }

        public Matrix buildMotion() {
            return lineAnchor.nonParallelMotion(lineMover);
        }
    }

    /**
     * Result of findClosestIntersection: the path searched, the magnet line it crossed and the
     * crossing point.
     */
    private class MagnetIntersection {
        private MagnetLine movingPath;
        private MagnetLine closestTo;
        private PointF intersection;

        private MagnetIntersection(MagnetLine movingPath, MagnetLine closestTo, PointF intersection) {
            this.movingPath = movingPath;
            this.closestTo = closestTo;
            this.intersection = intersection;
        }

        public MagnetLine getMovingPath() {
            return movingPath;
        }

        public MagnetLine getClosestTo() {
            return closestTo;
        }

        public PointF getIntersection() {
            return intersection;
        }
    }

    /**
     * Linear scan for the magnet line nearest the point; with no lines it returns null.
     */
    private MagnetPointToLineAdjustment stickCornerToLine(PointF intersection) {
        MagnetLine magnet = null;
        float minDst = 0;
        for (MagnetLine anchorPiece : lines) {
            float dst = anchorPiece.distance(intersection);
            if (magnet == null || dst < minDst) {
                minDst = dst;
                magnet = anchorPiece;
            }
        }
        // Accepts a distance equal to treshold (only strictly greater is rejected), unlike the
        // point searches below.
        return magnet == null || minDst > treshold ? null : new MagnetPointToLineAdjustment(magnet, magnet.transform(intersection));

    }

    /**
     * Nearest stored crossing to the point; equal to treshold is rejected here, and a NaN distance
     * also fails the strict less-than test.
     */
    private MagnetPoint stickCornerToCorner(PointF intersection) {
        MagnetPoint magnet = null;
        float minDst = 0;
        for (MagnetPoint anchorPiece : pointFs) {
            float dst = GeometryUtils.distance(anchorPiece.getPointF(), intersection);
            if (magnet == null || dst < minDst) {
                minDst =  dst;
                magnet = anchorPiece;
            }
        }
        return magnet == null || !(minDst < treshold) ? null : magnet;
    }

    /**
     * Only magnet lines parallel to the given side are candidates, and the nearest by distance to
     * src wins if it is within treshold.
     */
    private MagnetLineAdjustment adjustSide(PointF src, MagnetLine parallelTo) {
        MagnetLineAdjustment adjustment = null;
        float minDst = 0;

        for (MagnetLine anchorPiece : lines) {
            if (anchorPiece.isParallel(parallelTo)) {
                float dst = anchorPiece.distance(src);
                if (adjustment == null || dst < minDst) {
                    minDst = dst;
                    adjustment = new MagnetLineAdjustment(anchorPiece, parallelTo);
                }
            }
        }

        return adjustment == null || minDst > treshold ? null : adjustment;
    }

    /**
     * Tries every dragged corner against every magnet point and keeps the single closest pair
     * under treshold.
     */
    private MagnetPointToPointAdjustment adjustTranslateByCorner(Matrix motion) {
        // getOriginalCorners already applies initialPos, so the motion is applied on top of the
        // snapshot positions.
        PointF[] corners = getOriginalCorners(0);
        corners = MatrixUtils.transform(corners, motion);
        MagnetPointToPointAdjustment adjustment = null;
        float minDst = 0;

        for (PointF corner : corners) {
            for (MagnetPoint piece : pointFs) {
                float dst = GeometryUtils.distance(corner, piece.getPointF());
                if (adjustment == null || dst < minDst) {
                    minDst = dst;
                    adjustment = new MagnetPointToPointAdjustment(corner, piece);
                }
            }
        }

        return adjustment == null || !(minDst < treshold) ? null : adjustment;
    }

    /**
     * Snap candidates are the four corners and the centre of the mover after the motion; each is
     * snapped by stickCornerToCorner and the closest success wins.
     */
    private MagnetPointToPointAdjustment adjustTranslateCorners(Matrix motion) {
        Matrix pos = MatrixUtils.concat(initialPos, motion);
        PointF[] newcorners = MatrixUtils.transform(GeometryUtils.getCorners(getMoverBounds()), pos);
        PointF newcenter = MatrixUtils.translate(GeometryUtils.center(getMoverBounds()), pos);

        List<PointF> anchors = new ArrayList<PointF>();
        anchors.addAll(Arrays.asList(newcorners));
        // The centre is included, so a mover can also snap by its middle onto a crossing.
        anchors.add(newcenter);
        MagnetPoint magnet = null;
        float minDst = 0;
        PointF magnetAnchor = null;


        for (PointF anchor : anchors) {
            MagnetPoint corner = stickCornerToCorner(anchor);
            if (corner != null) {
                float dst = GeometryUtils.distance(corner.getPointF(), anchor);
                if (magnet == null || dst < minDst) {
                    minDst = dst;
                    magnet = corner;
                    magnetAnchor = anchor;
                }
            }
        }
        return magnet == null || !(minDst < treshold) ? null : new MagnetPointToPointAdjustment(magnetAnchor, magnet);

    }

    /**
     * Mover sides at the snapshot, moved by the motion, compared only with parallel magnet lines;
     * the closest side and line pair within treshold is returned.
     */
    private MagnetLineAdjustment adjustTranslateParallel(Matrix motion) {
        List<MagnetLine> original = MagnetLine.build(false, mover, initialPos);
        List<MagnetLine> movers = new ArrayList<MagnetLine>();

        for (MagnetLine o : original)
            movers.add(o.transform(motion));

        MagnetLine closeMover = null;
        MagnetLine closeAnchor = null;
        float minDistance = 0;

        for (MagnetLine m : movers) {
            for (MagnetLine line : lines) {
                if (line.isParallel(m)) {
                    float dst = m.distance(line);
                    if (closeMover == null || dst < minDistance) {
                        minDistance = dst;
                        closeMover = m;
                        closeAnchor = line;
                    }
                }
            }
        }
        return closeMover == null || minDistance > treshold ? null : new MagnetLineAdjustment(closeAnchor, closeMover);
    }

    /**
     * Like adjustTranslateParallel but builds the sides with the true flag and uses
     * nonParallelDistance, so no line is skipped for direction.
     */
    private MagnetLineAdjustment adjustTranslateNonParallel(Matrix motion) {
        List<MagnetLine> original = MagnetLine.build(true, mover, initialPos);
        List<MagnetLine> movers = new ArrayList<MagnetLine>();
        for (MagnetLine o : original)
            movers.add(o.transform(motion));

        MagnetLine closeMover = null;
        MagnetLine closeAnchor = null;
        float minDistance = 0;

        for (MagnetLine m : movers) {
            for (MagnetLine line : lines) {
                float dst = m.nonParallelDistance(line);
                if (closeMover == null || dst < minDistance) {
                    minDistance = dst;
                    closeMover = m;
                    closeAnchor = line;
                }
            }
        }
        return closeMover == null || minDistance > treshold ? null : new MagnetLineAdjustment(closeAnchor, closeMover);
    }

    /**
     * Intersects the moving path with each magnet line and keeps the crossing nearest the point,
     * or null if none lies within treshold.
     */
    private MagnetIntersection findClosestIntersection(PointF pointF, MagnetLine movingPath) {
        PointF intersection = null;
        float minDst = 0;
        MagnetLine closest = null;
        for (MagnetLine line : lines) {
            PointF pointF1 = GeometryUtils.intersectionPoint(movingPath.getA(), movingPath.getB(), line.getA(), line.getB());
            if (pointF1 != null) {
                float dst = GeometryUtils.distance(pointF1, pointF);
                if (intersection == null || dst < minDst) {
                    minDst = dst;
                    intersection = pointF1;
                    closest = line;
                }
            }
        }

        return intersection == null || minDst > treshold ? null : new MagnetIntersection(movingPath, closest, intersection);
    }

    /**
     * Maps the dragged quad onto a unit square and takes its vertical centre line, x = 0.5, back
     * into real space: the only path the side middle may follow in locked mode.
     */
    private MagnetLine getAcceptedLineForMiddle(int idx) {
        PointF[] original = getOriginalCorners(idx);
        Matrix norm = MatrixUtils.poly2poly(original, GeometryUtils.getCorners(new RectF(0, 0, 1, 1)));
        PointF start = MatrixUtils.invert(new PointF(0.5f, 0), norm);
        PointF end = MatrixUtils.invert(new PointF(0.5f, 1), norm);
        return new MagnetLine(start, end);
    }

    /**
     * Takes the unit-square diagonal from (0, 0), where the dragged corner lands, to (1, 1) back
     * into real space; locked corner drags are kept on it.
     */
    private MagnetLine getAcceptedLineForCorner(int idx) {
        PointF[] original = getOriginalCorners(idx);
        Matrix norm = MatrixUtils.poly2poly(original, GeometryUtils.getCorners(new RectF(0, 0, 1, 1)));
        PointF start = MatrixUtils.invert(new PointF(0, 0), norm);
        PointF end = MatrixUtils.invert(new PointF(1, 1), norm);
        return new MagnetLine(start, end);
    }

    /**
     * Locked side drag: the pointer is projected onto the centre line, snapped to magnet crossings
     * when sticky, then turned into a unit-square position y where 0 leaves the side in place and
     * 1 puts it on the opposite side.
     */
    private Feedback moveSideLocked(int idx, PointF vector) {
        MagnetLine accepted = getAcceptedLineForMiddle(idx);
        PointF[] original = getOriginalCorners(idx);
        Matrix norm = MatrixUtils.poly2poly(original, GeometryUtils.getCorners(new RectF(0, 0, 1, 1)));

        PointF newpos = new PointF(original[0].x + vector.x, original[0].y + vector.y);
        // Projection removes the sideways part of the drag so only motion along the centre line
        // counts.
        newpos = accepted.transform(newpos);
        if (settings.isSticky()) {
            MagnetIntersection intersection = findClosestIntersection(newpos, accepted);
            if (intersection != null)
                newpos = intersection.getIntersection();
        }
        // newPosNorm.y is the dragged side's new place in unit space; example: y = 0.5 moves it
        // halfway toward the opposite side.
        PointF newPosNorm = MatrixUtils.translate(newpos, norm);



        MagnetLineFeedback feedback;
        // In flipper mode the shape mirrors once the side passes y = 0.95 and only returns when y
        // drops to 0 or below, so small jitter near the turn does not toggle it.
        if (settings.isFlipper()) {
            Matrix translate;
            if (!isFlipped) {
                // Unflipped case: (0.5, 0) goes to (0.5, y) while (0.5, 1) stays, moving the
                // dragged side only.
                if (newPosNorm.y < 0.95) {
                    PointF[] pointFs = new PointF[]{new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0.5f, newPosNorm.y), new PointF(0.5f, 1)};
                    translate = MatrixUtils.poly2poly(pointFs);
                } else {
                    // normalFlip swaps the unit square's top and bottom rows, then deformed moves
                    // the far side to y, giving a mirrored shape.
                    Matrix normalFlip = MatrixUtils.poly2poly(new PointF[]{new PointF(0, 0), new PointF(1, 0), new PointF(0, 1), new PointF(1, 1), new PointF(0, 1), new PointF(1, 1), new PointF(0, 0), new PointF(1, 0)});
                    Matrix deformed = MatrixUtils.poly2poly(new PointF[]{new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0.5f, 0), new PointF(0.5f, newPosNorm.y)});
                    translate = MatrixUtils.concat(normalFlip, deformed);
                    isFlipped = true;
                }
            } else {
                // While flipped, any y above 0 keeps the mirrored mapping; y at or below 0
                // restores the plain one and clears isFlipped.
                if (newPosNorm.y > 0) {
                    Matrix normalFlip = MatrixUtils.poly2poly(new PointF[]{new PointF(0, 0), new PointF(1, 0), new PointF(0, 1), new PointF(1, 1), new PointF(0, 1), new PointF(1, 1), new PointF(0, 0), new PointF(1, 0)});
                    Matrix deformed = MatrixUtils.poly2poly(new PointF[]{new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0.5f, 0), new PointF(0.5f, newPosNorm.y)});
                    translate = MatrixUtils.concat(normalFlip, deformed);
                } else {
                    PointF[] pointFs = new PointF[]{new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0.5f, newPosNorm.y), new PointF(0.5f, 1)};
                    translate = MatrixUtils.poly2poly(pointFs);
                    isFlipped = false;
                }
            }

            // Conjugating by norm runs the unit-space change in real space: into the unit square,
            // apply translate, then back.
            Matrix motion = MatrixUtils.concat(norm, translate, MatrixUtils.invert(norm));
            mover.setPosition(MatrixUtils.concat(initialPos, motion));
            feedback = new MagnetLineFeedback(findProbableAlignment());
        } else {
            Matrix transform = MatrixUtils.poly2poly(new PointF[]{new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0.5f, newPosNorm.y), new PointF(0.5f, 1)});
            Matrix motion = MatrixUtils.concat(norm, transform, MatrixUtils.invert(norm));
            mover.setPosition(MatrixUtils.concat(initialPos, motion));
            feedback = new MagnetLineFeedback(findProbableAlignment());
        }




        return feedback;
    }

    /**
     * Free side drag: the side middle follows the vector exactly while corners 2 and 3 stay fixed;
     * it gives no feedback.
     */
    protected Feedback moveSideFree(int idx, PointF vector) {
        PointF[] original = getOriginalCorners(idx);

        PointF oldpos = new PointF((original[0].x+ original[1].x)/2, (original[0].y + original[1].y)/2);
        PointF newpos = new PointF((original[0].x+ original[1].x)/2 + vector.x, (original[0].y + original[1].y)/2 + vector.y);

        // Three point pairs (old middle and the two far corners, then their targets) let the side
        // move in any direction, so skew is allowed.
        Matrix motion = MatrixUtils.poly2poly(new PointF[] {oldpos, original[2], original[3], newpos, original[2], original[3]});
        mover.setPosition(MatrixUtils.concat(initialPos, motion));

        return null;
    }

    /**
     * Unlocked side drag: the dragged corner position may first be pulled onto a parallel magnet
     * line, then only the unit-space y of the side changes.
     */
    protected Feedback moveSideUnlocked(int idx, PointF vector) {
        PointF[] original = getOriginalCorners(idx);

        PointF newpos = new PointF(original[0].x + vector.x, original[0].y + vector.y);
        if (settings.isSticky()) {
            // The side from original[0] to original[1] decides which magnet lines count as
            // parallel.
            MagnetLineAdjustment adjustment = adjustSide(newpos, new MagnetLine(original[0], original[1]));
            if (adjustment != null)
                newpos = adjustment.getLineAnchor().transform(newpos);
        }

        Matrix norm = MatrixUtils.poly2poly(original, GeometryUtils.getCorners(new RectF(0, 0, 1, 1)));
        PointF newposNorm = MatrixUtils.translate(newpos, norm);

        // Unit square to (0, y, 1, 1): y = 0.25 moves the side a quarter of the way in, while a
        // negative y pushes it outward.
        Matrix tranform = MatrixUtils.poly2poly(new RectF(0, 0, 1, 1), new RectF(0, newposNorm.y, 1, 1));
        Matrix motion = MatrixUtils.concat(norm, tranform, MatrixUtils.invert(norm));

        mover.setPosition(MatrixUtils.concat(initialPos, motion));

        return new MagnetLineFeedback(findProbableAlignment());
    }


    /**
     * Locked mode takes priority over free transform, and free transform needs both the caller's
     * flag and the settings to allow it. Requires a mover.
     */
    public Feedback moveSide(int idx, PointF vector, boolean freeTransform) {
        Feedback feedback;
        freeTransform = freeTransform && getSettings().allowsFreeTransform();

        Matrix pos = mover.getPosition();

        if (settings.isLocked())
             feedback = moveSideLocked(idx, vector);
        else if (freeTransform)
            feedback = moveSideFree(idx, vector);
        else
            feedback = moveSideUnlocked(idx, vector);

        // The position read before the move is restored for a non-convex result, and null feedback
        // signals the rejected step.
        if (!isConvex()) {
            mover.setPosition(pos);
            feedback = null;
        }

        return feedback;
    }

    /**
     * Locked corner drag keeps the corner on the diagonal, so the opposite corner stays put;
     * crossings with magnet lines and magnet points add feedback.
     */
    private Feedback moveCornerLocked(int idx, PointF vector) {
        MagnetLine accepted = getAcceptedLineForCorner(idx);
        PointF[] original = getOriginalCorners(idx);
        Matrix norm = MatrixUtils.poly2poly(original, GeometryUtils.getCorners(new RectF(0, 0, 1, 1)));

        PointF newpos = new PointF(original[0].x + vector.x, original[0].y + vector.y);
        // Projection onto the diagonal removes the part of the drag that would change the shape's
        // proportions in unit space.
        newpos = accepted.transform(newpos);
        Feedback result = null;

        if (settings.isSticky()) {
            MagnetIntersection intersection = findClosestIntersection(newpos, accepted);
            if (intersection != null) {
                result = new MagnetLineFeedback(intersection.getClosestTo());
                newpos = intersection.getIntersection();
            }
            // Checked against the possibly snapped position; a magnet point within 2 units
            // replaces the one-line feedback with both of its lines.
            MagnetPoint pointFMagnetPoint = findProbableIntersection(newpos);
            if (pointFMagnetPoint != null) {
                result = new MagnetLineFeedback(pointFMagnetPoint.getA(), pointFMagnetPoint.getB());
            }
        }

        PointF newPosNorm = MatrixUtils.translate(newpos, norm);
        // Unit square to (x, y, 1, 1) moves only the dragged corner's coordinates in unit space,
        // keeping the far corner at (1, 1).
        Matrix trans = MatrixUtils.poly2poly(new RectF(0, 0, 1, 1), new RectF(newPosNorm.x, newPosNorm.y, 1, 1));

        Matrix motion = MatrixUtils.concat(norm, trans, MatrixUtils.invert(norm));
        mover.setPosition(MatrixUtils.concat(initialPos, motion));
        return result;
    }

    /**
     * Unlocked corner drag: snapping to a magnet point is preferred and only if none is in range
     * is the corner pulled onto the nearest line.
     */
    protected Feedback moveCornerUnlocked(int idx, PointF vector) {
        PointF[] original = getOriginalCorners(idx);

        PointF newpos = new PointF(original[0].x + vector.x, original[0].y + vector.y);
        if (settings.isSticky()) {
            MagnetPoint gluePoint = stickCornerToCorner(newpos);
            if (gluePoint != null) {
                newpos = gluePoint.getPointF();
            } else {
                MagnetPointToLineAdjustment adjustment = stickCornerToLine(newpos);
                if (adjustment != null)
                    newpos = adjustment.getOrtho();

            }
        }

        // A 0 to 100 square is used instead of the unit square, so GeometryUtils.round works on
        // normalised coordinates at a resolution of one hundredth of the original extent.
        Matrix norm = MatrixUtils.poly2poly(original, GeometryUtils.getCorners(new RectF(0, 0, 100, 100)));
        PointF newposNorm = MatrixUtils.translate(newpos, norm);
        GeometryUtils.round(newposNorm);

        Matrix tranform = MatrixUtils.poly2poly(new RectF(0, 0, 100, 100), new RectF(newposNorm.x, newposNorm.y, 100, 100));
        Matrix motion = MatrixUtils.concat(norm, tranform, MatrixUtils.invert(norm));

        mover.setPosition(MatrixUtils.concat(initialPos, motion));

        return new MagnetLineFeedback(findProbableAlignment());
    }

    /**
     * Free corner drag: only original[0] moves and the other three corners are fixed, so the quad
     * can take any convex four-corner shape.
     */
    protected Feedback moveCornerFree(int idx, PointF vector) {
        PointF[] original = getOriginalCorners(idx);
        PointF newpos = new PointF(original[0].x + vector.x, original[0].y + vector.y);

        if (settings.isSticky()) {
            MagnetPoint gluePoint = stickCornerToCorner(newpos);
            if (gluePoint != null) {
                newpos = gluePoint.getPointF();
            } else {
                MagnetPointToLineAdjustment adjustment = stickCornerToLine(newpos);
                if (adjustment != null)
                    newpos = adjustment.getOrtho();

            }
        }

        // Four point pairs map the old quad onto one with just the dragged corner replaced.
        Matrix motion = MatrixUtils.poly2poly(original, new PointF[] {
                newpos, original[1], original[2], original[3]
        });
        mover.setPosition(MatrixUtils.concat(initialPos, motion));
        return new MagnetLineFeedback(findProbableAlignment());
    }

    /**
     * Same dispatch and convexity rollback as moveSide, but for corner handles.
     */
    public Feedback moveCorner(int idx, PointF vector, boolean freeTransform) {
        freeTransform = freeTransform && getSettings().allowsFreeTransform();
        Matrix pos = mover.getPosition();


        Feedback feedback;
        if (settings.isLocked())
            feedback = moveCornerLocked(idx, vector);
        else if (freeTransform)
            feedback = moveCornerFree(idx, vector);
        else
            feedback = moveCornerUnlocked(idx, vector);

        if (!isConvex()) {
            mover.setPosition(pos);
            feedback = null;
        }

        return feedback;
    }

    /**
     * Changes only the pivot; the mover's matrix is untouched.
     */
    public Feedback moveCenter(PointF vector) {
        return settings.isLocked() ?
                moveCenterLocked(vector) :
                moveCenterUnlocked(vector);
    }

    /**
     * The new pivot starts from the snapshot pivot plus the drag; when sticky a magnet point wins
     * over a line, and the snapped target is returned as feedback.
     */
    public Feedback moveCenterLocked(PointF vector) {
        PointF oldCenter = getInitialCenter();
        PointF newCenter = new PointF(oldCenter.x + vector.x, oldCenter.y + vector.y);

        if (settings.isSticky()) {
            MagnetPoint adjustment = stickCornerToCorner(newCenter);
            if (adjustment != null && settings.isSticky()) {
                center = adjustment.getPointF();
                return new MagnetLineFeedback(adjustment.getA(), adjustment.getB());
            } else {
                MagnetPointToLineAdjustment magnetAdj = stickCornerToLine(newCenter);
                if (magnetAdj != null) {
                    center = magnetAdj.getOrtho();
                    return new MagnetLineFeedback(magnetAdj.getMagnet());
                }
            }
        }
        // Reached when not sticky or nothing is within treshold; the raw position is used and no
        // feedback is given.
        center = newCenter;
        return null;
    }

    /**
     * Free pivot move with no snapping; getInitialCenter makes the vector relative to the gesture
     * start.
     */
    public Feedback moveCenterUnlocked(PointF vector) {
        PointF oldCenter = getInitialCenter();
        center = new PointF(oldCenter.x + vector.x, oldCenter.y + vector.y);
        return null;
    }

    public float getTreshold() {
        return treshold;
    }

    /**
     * Adds the angle swept by the pointer around the pivot to the current angle of the first side,
     * then snaps the result to 15 degree steps.
     */
    private Feedback rotateLocked(PointF src, PointF dst) {
        PointF[] corners = getOriginalCorners(0);
        PointF a = corners[0];
        PointF b = corners[1];
        PointF center = getInitialCenter();

        double current = Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));

        double startangle = Math.toDegrees(Math.atan2(src.y - center.y, src.x - center.x));
        double endangle = Math.toDegrees(Math.atan2(dst.y - center.y, dst.x - center.x));

        // Cast to int truncates fractional degrees before snapping.
        int finalangle = (int) (current + endangle - startangle);

        // snap the rotation to 15 degree steps
        int numsteps = finalangle / 15;
        // Example: current 10, swept 37: final 47, numsteps 3, target 45, so the mover turns 35;
        // integer division also truncates negatives toward zero, so -47 snaps to -45.
        double motionangle = numsteps * 15 - current;
        Matrix rotation = new Matrix();
        rotation.setRotate((float) motionangle, center.x, center.y);

        mover.setPosition(MatrixUtils.concat(initialPos, rotation));
        return new MagnetLineFeedback(findProbableAlignment());
    }

    /**
     * Rotates about the snapshot pivot by the angle between src and dst as seen from it.
     */
    private Feedback rotateUnlocked(PointF src, PointF dst) {
        PointF center = getInitialCenter();

        float distanceStart = GeometryUtils.distance(center, src);
        float distanceEnd = GeometryUtils.distance(center, dst);

        // norm takes the pivot to the origin and dst onto the positive x axis at its own distance.
        Matrix norm = MatrixUtils.poly2poly(new PointF[]{center, dst, new PointF(0, 0), new PointF(distanceEnd, 0)});
        PointF startNorm = MatrixUtils.translate(src, norm);

        // In that frame the start point is carried onto the x axis, so after conjugation the
        // direction of src around the pivot is turned onto the direction of dst.
        Matrix translate = MatrixUtils.poly2poly(new PointF[]{new PointF(0, 0), startNorm, new PointF(0, 0), new PointF(distanceStart, 0)});

        Matrix motion = MatrixUtils.concat(norm, translate, MatrixUtils.invert(norm));
        mover.setPosition(MatrixUtils.concat(initialPos, motion));

        return null;
    }

    public Feedback rotateBy(PointF src, PointF dst) {
        return settings.isLocked() ? rotateLocked(src, dst) : rotateUnlocked(src, dst);
    }

    /**
     * Applies a whole-object motion and, depending on settings and numAnchors, appends a snap
     * correction or an angle snap before writing the result onto the snapshot.
     */
    public Feedback moveBy(Matrix motion, int numAnchors) {
        // Only numAnchors below 2 gets magnet snapping; a corner landing on a magnet point is
        // tried first in every such case.
        if (settings.isSticky() && numAnchors < 2) {
            MagnetPointToPointAdjustment p2pAdjustment = adjustTranslateByCorner(motion);
            if (p2pAdjustment != null) {
                Matrix adjustmentMotion = p2pAdjustment.buildAdjustment();
                motion = MatrixUtils.concat(motion, adjustmentMotion);
            } else if (numAnchors == 1) {
                MagnetPointToPointAdjustment pointAdjustment = adjustTranslateCorners(motion);

                if (pointAdjustment != null) {
                    Matrix adjustment = pointAdjustment.buildAdjustment();
                    motion = MatrixUtils.concat(motion, adjustment);
                } else {
                    MagnetLineAdjustment adjustment = adjustTranslateParallel(motion);

                    if (adjustment != null)
                        motion = MatrixUtils.concat(motion, adjustment.buildMotion());
                }
            }
            else {
                // Reached for numAnchors below 1: any mover line and magnet line pair may be used,
                // whatever its direction.
                MagnetLineAdjustment adjustment = adjustTranslateNonParallel(motion);

                if (adjustment != null) {
                    motion = MatrixUtils.concat(motion, adjustment.buildMotion());
                }
            }
        } else if (settings.isLocked() && numAnchors == 2) {
            // Locked with numAnchors of 2: the first side's angle after the motion is snapped to
            // 15 degree steps about the moved bounds centre.
            PointF[] corners = getOriginalCorners(0);
            corners = MatrixUtils.transform(corners, motion);

            PointF a = corners[0];
            PointF b = corners[1];
            PointF center = MatrixUtils.translate(getBoundsCenter(true), motion);

            double current = Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));

            int finalangle = (int) current;
            // Angles within 5 degrees of plus or minus 180 are forced to exactly 180. Example: 177
            // would truncate to 165, a 12 degree jump, but becomes 180 and turns by 3.
            if (180 - Math.abs(finalangle) < 5) {
                if (finalangle < 0)
                    finalangle = -180;
                else
                    finalangle = 180;
            }

            int numsteps = finalangle / 15;

            double motionangle = numsteps * 15 - current;

            Matrix rotation = new Matrix();
            rotation.setRotate((float) motionangle, center.x, center.y);

            motion = MatrixUtils.concat(motion, rotation);
        }

        // Snapshot composed with the possibly corrected motion; repeated calls with growing
        // motions do not accumulate on each other.
        mover.setPosition(MatrixUtils.concat(initialPos, motion));

        // Feedback is only produced for a sticky move with exactly one numAnchors.
        return settings.isSticky() && numAnchors == 1 ? new MagnetLineFeedback(findProbableAlignment()) : null;
    }

    public Path buildMovingPath() {
        return buildPath(mover);
    }

    /**
     * Outline of the local bounds transformed by the current position, in the same space as the
     * magnets.
     */
    private static Path buildPath(Transformable transformable) {
        Path result = new Path();
        result.addRect(transformable.getAbsoluteBounds(), Path.Direction.CW);

        Matrix position = transformable.getPosition();

        result.transform(position);
        return result;
    }

    /**
     * Handle outline in screen space: squares of half-size delta at the corners, circles of radius
     * delta at the side middles and at the moving pivot.
     */
    public Path buildControls(Matrix transformableToScreen, int delta) {

        Matrix convert = MatrixUtils.concat(mover.getPosition(), transformableToScreen);

        PointF[] corners = GeometryUtils.getCorners(getMoverBounds());
        corners = MatrixUtils.transform(corners, convert);

        PointF[] middles = GeometryUtils.getMiddles(getMoverBounds());
        middles = MatrixUtils.transform(middles, convert);

        Path result = new Path();
        for (PointF corner : corners)
            result.addRect(new RectF(corner.x - delta, corner.y - delta, corner.x + delta, corner.y + delta), Path.Direction.CW);

        for (PointF middle : middles)
            result.addCircle(middle.x, middle.y, delta, Path.Direction.CW);

        // The pivot is already in transformed space, so only the screen matrix is applied, not the
        // mover's position.
        PointF center = MatrixUtils.translate(getMovingCenter(), transformableToScreen);
        result.addCircle(center.x, center.y, delta, Path.Direction.CW);

        return result;
    }


    public Transformable getMover() {
        return mover;
    }

    public List<Transformable> getAnchors() {
        return anchors;
    }

    public static final MsgsLogger logger = MsgsLogger.get(TransformEnvironment.class);

}
