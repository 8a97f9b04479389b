/*
 * Computes and draws on-screen selection handles for a Transformable. The mover's bounds are
 * mapped to screen through its position composed with the zoom matrix, then turned into corner
 * points, a closed outline, middle points and a rotator handle pushed out from the first edge. The
 * constructor does all of this once. Drawing, hit testing and invalidation rectangles only read
 * those cached fields, which stay null when the bounds are empty. The static helpers build a
 * throwaway instance for each call. Style is an immutable bundle of stroke, colors, dash and
 * handle shape that builds the paints and draws paths and control points. The crop variant places
 * its handles outside the outline by clipping the outline's interior away.
 */
package com.fenlerel.msgs.common.transform;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.msgs.common.draw.SmartCanvas;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.RectBuilder;
import com.fenlerel.msgs.common.serialize.SerializablePaint;

public class TransformableAnchors {
    public static final float strokeSize = GeometryUtils.dpToPx(1.5f);
    /**
     * Sizes are derived from the stroke: with 1.5dp strokes a control point is 4.5dp and its
     * border 6dp, so the border shows as a ring one stroke wide around the point.
     */
    public static final float controlSize = strokeSize * 3;
    public static final float borderSize = controlSize + strokeSize;
    public static final float smallDash = GeometryUtils.dpToPx(5);

    public enum ControlPointStyle {rect, circle}

    /**
     * The four presets differ only in dash length (0 means solid) and handle shape. They are
     * shared statics, which is why Style never mutates itself.
     */
    public static final Style solidCircle = new Style(strokeSize, controlSize, borderSize, Color.BLACK, Color.WHITE, 0, ControlPointStyle.circle);
    public static final Style solidRect = new Style(strokeSize, controlSize, borderSize, Color.BLACK, Color.WHITE, 0, ControlPointStyle.rect);
    public static final Style dashCircle = new Style(strokeSize, controlSize, borderSize, Color.BLACK, Color.WHITE, smallDash, ControlPointStyle.circle);
    public static final Style dashRect = new Style(strokeSize, controlSize, borderSize, Color.BLACK, Color.WHITE, smallDash, ControlPointStyle.rect);

    public static final int colorBlue = Color.parseColor("#3080FD");

    /**
     * Maps world coordinates to screen coordinates; getWorldOnScreen and getZoom both return this
     * same matrix.
     */
    private final Matrix zoom;
    private Transformable mover;
    private Style style;
    /**
     * Screen-space geometry cached by the constructor. All of it stays null when the mover's
     * bounds are empty, so readers check for emptiness or null first.
     */
    private PointF[] cornersOnScreen;
    private Path boundsOnScreen;
    private PointF[] middlesOnScreen;
    private PointF rotatorOnScreen;
    private Path rotatorPathOnScreen;

    /**
     * The zoom Transformable's position is used as the world-to-screen matrix.
     */
    public TransformableAnchors(Transformable zoom, Transformable mover, Style style) {
        this(zoom.getPosition(), mover, style);
    }

    public TransformableAnchors(Matrix zOnScreen, Transformable mover, Style style) {
        zoom = zOnScreen;
        this.mover = mover;
        this.style = style;

        // With empty bounds nothing is computed, and every cached field is left null.
        if (!getMoverBounds().isEmpty()) {
            PointF[] cornersOnWorld = GeometryUtils.getCorners(getMoverBounds());

            // Corner points in the mover's bounds go straight to screen by way of the combined
            // mover-then-zoom matrix.
            cornersOnScreen = MatrixUtils.transform(cornersOnWorld, getMoverOnScreen());
            boundsOnScreen = GeometryUtils.path(cornersOnScreen);
            boundsOnScreen.close();
            middlesOnScreen = GeometryUtils.getMiddles(cornersOnScreen);
            PointF a = cornersOnScreen[0];
            PointF b = cornersOnScreen[1];
            float distance = GeometryUtils.distance(a, b);
            // Builds a frame where corner a sits at the origin and corner b lies on the positive x
            // axis at its true distance. For example, a=(0,0) and b=(100,0) give an identity-like
            // frame.
            Matrix matShift = MatrixUtils.poly2poly(new PointF[]{a, b, new PointF(0, 0), new PointF(distance, 0)});
            float rotatorSize = GeometryUtils.dpToPx(24);
            // The rotator is placed over the middle of edge a→b, 24dp to the negative-y side in
            // the frame, then mapped back to screen. In the example above it lands at (50, -24dp).
            rotatorOnScreen = MatrixUtils.invert(new PointF(distance / 2, -rotatorSize), matShift);
            // The stem runs from the first middle point out to the rotator.
            rotatorPathOnScreen = GeometryUtils.path(middlesOnScreen[0], rotatorOnScreen);
        }
    }

    ///////////////////////////////////  public accessors //////////////////////////////////

    public RectF invalidOnScreen() {
        if (getMoverBounds().isEmpty())
            return new RectF();
        else {
            // Pads each corner and the rotator by twice the border size so the handles drawn there
            // are fully inside the dirty rectangle. Middle points are not added.
            RectBuilder rectBuilder = new RectBuilder();
            for (PointF point : cornersOnScreen)
                rectBuilder.add(point, style.getControlBorderSize() * 2);
            rectBuilder.add(rotatorOnScreen, style.getControlBorderSize() * 2);
            return rectBuilder.getRectF();
        }
    }

    public void drawOnScreen(Canvas canvas) {
        if (!getMoverBounds().isEmpty()) {
            // Lines are drawn before the handles so that the handle fills cover where the lines
            // end.
            style.drawPath(canvas, boundsOnScreen);
            style.drawPath(canvas, rotatorPathOnScreen);
            for (PointF point : cornersOnScreen)
                style.drawControlPoint(canvas, point);
            for (PointF point : middlesOnScreen)
                style.drawControlPoint(canvas, point);
            style.drawControlPoint(canvas, rotatorOnScreen);
        }
    }

    public boolean isCloseToRotator(PointF local) {
        if (rotatorOnScreen == null)
            return false;
        // The incoming point is mapped through the zoom only, not the mover, so it must be in
        // world coordinates before it is compared with the screen-space rotator.
        PointF pointF = MatrixUtils.transform(local, getWorldOnScreen());
        return GeometryUtils.distance(pointF, rotatorOnScreen) < GeometryUtils.ICON_SIZE;
    }

    public PointF[] getCornersOnScreen() {
        return cornersOnScreen;
    }

    public PointF[] getMiddlesOnScreen() {
        return middlesOnScreen;
    }

    public PointF getRotatorOnScreen() {
        return rotatorOnScreen;
    }

    public Path getBoundsOnScreen() {
        return boundsOnScreen;
    }

    public Path getRotatorPathOnScreen() {
        return rotatorPathOnScreen;
    }

    public Matrix getMoverOnScreen() {
        // Applies the mover position first and the zoom second, which is the order the constructor
        // relies on to get screen corners from bounds.
        return MatrixUtils.concat(getMoverOnWorld(), getWorldOnScreen());
    }

    public RectF getMoverBounds() {
        return getMover().getAbsoluteBounds();
    }

    public Matrix getMoverOnWorld() {
        return getMover().getPosition();
    }

    public Matrix getWorldOnMover() {
        // Returns a fresh inverse on each call, recomputed from the mover's current position.
        return MatrixUtils.invert(getMoverOnWorld());
    }

    public Matrix getWorldOnScreen() {
        return zoom;
    }

    public Matrix getScreenOnWorld() {
        return MatrixUtils.invert(getWorldOnScreen());
    }

    public Matrix getZoom() {
        return zoom;
    }

    public Transformable getMover() {
        return mover;
    }

    public Path getCropStyleControls() {
        // Returns an empty path for empty bounds. Otherwise it adds one square for each corner and
        // one for each middle index, all in screen space.
        Path path = new Path();
        if (!getMoverBounds().isEmpty()) {
            for (int i = 0; i < cornersOnScreen.length; i++)
                path.addPath(buildCropCornerStyleControl(i));
            for (int i = 0; i < middlesOnScreen.length; i++)
                path.addPath(buildCropMiddleStyleControl(i));
        }
        return path;
    }

    //////////////////////////////////////// helpers //////////////////////////

    private Path buildCropMiddleStyleControl(int index) {
        // Uses the edge from corner index to index+1, wrapping at the end, so this works whatever
        // the number of middles. The middle-point array itself is not read here.
        PointF a = cornersOnScreen[(index + cornersOnScreen.length) % cornersOnScreen.length];
        PointF b = cornersOnScreen[(index + 1 + cornersOnScreen.length) % cornersOnScreen.length];
        float distance = GeometryUtils.distance(a, b);
        // Same edge-aligned frame as the rotator in the constructor, but the square is centered at
        // +controlSize in y, the opposite side from the rotator's negative offset.
        Matrix matShift = MatrixUtils.poly2poly(new PointF[]{a, b, new PointF(0, 0), new PointF(distance, 0)});
        float rotatorSize = style.getControlPointSize();
        PointF rotatorOnShift = new PointF(distance / 2, rotatorSize);
        return MatrixUtils.invert(new RectF(GeometryUtils.rectFromPoint(rotatorOnShift, 2 * rotatorSize)), matShift);
    }

    private Path buildCropCornerStyleControl(int index) {
        PointF o = cornersOnScreen[index % cornersOnScreen.length];
        PointF a = cornersOnScreen[(index - 1 + cornersOnScreen.length) % cornersOnScreen.length];
        PointF b = cornersOnScreen[(index + 1 + cornersOnScreen.length) % cornersOnScreen.length];
        float dA = GeometryUtils.distance(a, o);
        float dB = GeometryUtils.distance(b, o);
        // Three point pairs give an affine frame: the corner o goes to the origin, neighbor a to
        // (0,dA) and neighbor b to (dB,0). A non-rectangular outline is sheared into this right
        // angle. For a 100×100 square with o=(0,0), a=(0,100) and b=(100,0), the frame is the
        // identity.
        Matrix matShift = MatrixUtils.poly2poly(new PointF[]{
                a, o,
                b,
                new PointF(0, dA),
                new PointF(0, 0),
                new PointF(dB, 0)
        });
        float size = style.getControlPointSize();
        // Centering at (size, size) puts the square inside the corner's angle along both
        // neighboring edges.
        PointF rotatorOnShift = new PointF(size, size);
        return MatrixUtils.invert(new RectF(GeometryUtils.rectFromPoint(rotatorOnShift, 2 * size)), matShift);
    }

    public RectF invalidCropStyle() {
        if (getMoverBounds().isEmpty())
            return new RectF();
        else {
            // Covers only the crop control squares, with no extra padding added.
            RectBuilder rectBuilder = new RectBuilder();
            rectBuilder.add(getCropStyleControls());
            return rectBuilder.getRectF();
        }
    }

    //////////////////////////////// static helpers ///////////////////////////

    public static PointF getTopLeftOnScreen(Transformable zOnScreen, Transformable mover) {
        // The style does not matter here. The mover's bounds must be non-empty, because otherwise
        // the corner array is null.
        return new TransformableAnchors(zOnScreen, mover, solidCircle).getCornersOnScreen()[0];
    }

    public static RectF invalidOnScreen(Transformable zOnScreen, Transformable mover, Style style) {
        return invalidOnScreen(zOnScreen.getPosition(), mover, style);
    }

    public static RectF invalidOnScreen(Matrix zOnScreen, Transformable mover, Style style) {
        // A null mover yields an empty rectangle instead of building anchors.
        return (mover == null) ? new RectF() :
                new TransformableAnchors(zOnScreen, mover, style)
                        .invalidOnScreen();
    }

    public static RectF invalidCropStyle(Matrix zOnScreen, Transformable crop, Style style) {
        return new TransformableAnchors(zOnScreen, crop, style).invalidCropStyle();
    }

    public static void drawCropStyle(Canvas canvas, Matrix zOnScreen, Transformable crop, Style style) {
        TransformableAnchors anchors = new TransformableAnchors(zOnScreen, crop, style);
        if (!anchors.getMoverBounds().isEmpty()) {
            Path cropStyleControls = anchors.getCropStyleControls();
            // The DIFFERENCE clip hides the parts of the control squares that fall inside the
            // outline, so only the outer parts show. save and restore keep that clip from lasting
            // past this fill.
            canvas.save();
            canvas.clipPath(anchors.getBoundsOnScreen(), Region.Op.DIFFERENCE);
            canvas.drawPath(cropStyleControls, style.buildControlPointPaint());
            canvas.restore();
            // The outline is stroked after restore so the clip does not cut away the half of the
            // stroke that lies inside the path.
            style.drawPath(canvas, anchors.getBoundsOnScreen());
        }
    }

    public static void draw(Canvas canvas, Transformable zOnScreen, Transformable mover, TransformableAnchors.Style style) {
        // A null mover draws nothing.
        if (mover != null)
            new TransformableAnchors(zOnScreen, mover, style).drawOnScreen(canvas);
    }

    /**
     * Each setter returns a new Style with one field replaced and leaves the receiver unchanged,
     * so the shared presets can be derived from safely.
     */
    public static class Style {
        private final float strokeSize;
        private final float controlPointSize;
        private final float controlBorderSize;
        private final int primaryColor;
        private final int secondaryColor;
        private final float dash;
        private final ControlPointStyle pointStyle;

        public Style(float strokeSize, float controlPointSize, float controlBorderSize, int primaryColor, int secondaryColor, float dash, ControlPointStyle pointStyle) {
            this.strokeSize = strokeSize;
            this.controlPointSize = controlPointSize;
            this.controlBorderSize = controlBorderSize;
            this.primaryColor = primaryColor;
            this.secondaryColor = secondaryColor;
            this.dash = dash;
            this.pointStyle = pointStyle;
        }

        public float getStrokeSize() {
            return strokeSize;
        }

        public Style setStrokeSize(float strokeSize) {
            return new Style(strokeSize, controlPointSize, controlBorderSize, primaryColor, secondaryColor, dash, pointStyle);
        }

        public float getControlPointSize() {
            return controlPointSize;
        }

        public Style setControlPointSize(float controlPointSize) {
            return new Style(strokeSize, controlPointSize, controlBorderSize, primaryColor, secondaryColor, dash, pointStyle);
        }

        public float getControlBorderSize() {
            return controlBorderSize;
        }

        public Style setControlBorderSize(float controlBorderSize) {
            return new Style(strokeSize, controlPointSize, controlBorderSize, primaryColor, secondaryColor, dash, pointStyle);
        }

        public int getPrimaryColor() {
            return primaryColor;
        }

        public Style setPrimaryColor(int primaryColor) {
            return new Style(strokeSize, controlPointSize, controlBorderSize, primaryColor, secondaryColor, dash, pointStyle);
        }

        public int getSecondaryColor() {
            return secondaryColor;
        }

        public Style setSecondaryColor(int secondaryColor) {
            return new Style(strokeSize, controlPointSize, controlBorderSize, primaryColor, secondaryColor, dash, pointStyle);
        }

        public float getDash() {
            return dash;
        }

        public Style setDash(float dash) {
            return new Style(strokeSize, controlPointSize, controlBorderSize, primaryColor, secondaryColor, dash, pointStyle);
        }

        public Paint buildStrokePaint() {
            Paint paint = SerializablePaint.stroke(primaryColor, strokeSize).getPaint();
            // A nonzero dash gives equal on and off lengths starting at phase 0. For smallDash
            // that is 5dp of line followed by a 5dp gap.
            if (getDash() != 0)
                paint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
            return paint;
        }

        public Paint buildSecondaryStrokePaint() {
            return SerializablePaint.stroke(secondaryColor, strokeSize).getPaint();
        }

        public Paint buildControlPointPaint() {
            return SerializablePaint.fill(primaryColor).getPaint();
        }

        public Paint buildControlBorderPaint() {
            return SerializablePaint.fill(secondaryColor).getPaint();
        }

        public void drawPath(Canvas canvas, Path path) {
            // Solid styles use one stroke. Dashed styles first lay a solid secondary-color stroke
            // and then the primary dashes on top, so the gaps show the secondary color (white
            // under black for the presets).
            if (getDash() == 0)
                canvas.drawPath(path, buildStrokePaint());
            else {
                canvas.drawPath(path, buildSecondaryStrokePaint());
                canvas.drawPath(path, buildStrokePaint());
            }
        }

        public void drawControlPoint(Canvas canvas, PointF point) {
            // The border is drawn first at the larger size and the point on top, leaving a
            // secondary-color ring of borderSize minus controlPointSize. For the presets that ring
            // is 1.5dp.
            switch (pointStyle) {
                case circle:
                    new SmartCanvas(canvas).drawCircle(point.x, point.y, getControlBorderSize(), buildControlBorderPaint());
                    new SmartCanvas(canvas).drawCircle(point.x, point.y, getControlPointSize(), buildControlPointPaint());
                    break;
                case rect:
                    new SmartCanvas(canvas).drawRectPoint(point, getControlBorderSize(), buildControlBorderPaint());
                    new SmartCanvas(canvas).drawRectPoint(point, getControlPointSize(), buildControlPointPaint());
                    break;
            }
        }
    }

}
