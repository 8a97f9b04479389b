/*
 * Preview that draws a sample shape, the text Abc or a rectangle, over a background grid with a
 * shadow layer, and lets the user drag to move the shadow. onSizeChanged builds the path,
 * refreshPaint updates the shadow whenever roundness, offset or color change, and drags rewrite dx
 * and dy, reporting progress while moving and a final change on release.
 */
package com.fenlerel.msgs.common.ui.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;

public class OptionShadowPositionWidget extends View {

    public enum Style {
        abc,
        rect
    }

    public interface Listener {
        void onPositionChanged();
        void onPositionProgressed();
    }

    private Listener listener;
    private Path path;
    private Paint paint;
    private int shadowColor;
    /**
     * Shadow offset in pixels, starting at 3dp each way.
     */
    private float dx = GeometryUtils.dpToPx(3);
    private float dy = GeometryUtils.dpToPx(3);
    private float roundness = 0;
    private Style style = Style.abc;

    public OptionShadowPositionWidget(Context context) {
        this(context, null);
    }

    public OptionShadowPositionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        paint = SerializablePaint.fill(Color.BLACK).getPaint();
        setShadowColor(Color.BLACK);
        setOnTouchListener(new MoveListener());
    }

    /**
     * Only stored; the path is built in onSizeChanged, so set the style before the view gets its
     * size.
     */
    public void setStyle(Style style) {
        this.style = style;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        path = new Path();
        int width = getWidth();
        int height = getHeight();

        // Passes -width/6 and -height/6 to GeometryUtils.expand to get the panel the shape fills;
        // for a 300 by 120 view those are -50 and -20.
        RectF panelBounds = GeometryUtils.expand(new RectF(0, 0, getWidth(), getHeight()), -width / 6, -height / 6);

        if (style == Style.abc) {

            Path abc = new Path();
            Paint p = new Paint();
            // Text path from a default Paint, mapped from its own bounds onto the panel by
            // MatrixUtils.poly2poly so the word stretches to fill it.
            p.getTextPath("Abc", 0, 3, 0, 0, abc);
            RectF bounds = GeometryUtils.getBounds(abc);
            Matrix matrix = MatrixUtils.poly2poly(bounds, panelBounds);
            abc.transform(matrix);

            path.addPath(abc);

        } else {

            path.addRect(panelBounds, Path.Direction.CW);

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This local grid paint covers the whole canvas first; the field paint, carrying the
        // shadow layer, then draws the path on top.
        Paint paint = DrawUtils.getBackgroundGridPaint(GeometryUtils.dpToPx(10));
        canvas.drawPaint(paint);
        canvas.drawPath(path, this.paint);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setRoundness(float roundness) {
        this.roundness = roundness;
        refreshPaint();
    }

    public float getDx() {
        return dx;
    }

    public void setDx(float dx) {
        this.dx = dx;
        refreshPaint();
    }

    public float getDy() {
        return dy;
    }

    public void setDy(float dy) {
        this.dy = dy;
        refreshPaint();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        refreshPaint();
    }

    private void refreshPaint() {
        // Roundness serves as the shadow's blur radius; invalidate shows the change on the next
        // draw.
        paint.setShadowLayer(roundness, dx, dy, shadowColor);
        invalidate();
    }

    private class MoveListener implements OnTouchListener {

        private PointF start;
        private float odx, ody;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            DetectorEvent event = new DetectorEvent(e);

            // Snapshots the offset at touch-down so later events measure from the gesture start,
            // not from the last move.
            if (event.isDownOrLongDown()) {
                odx = dx;
                ody = dy;
                start = event.getPointer();
                listener.onPositionProgressed();
            } else if (event.isMove()) {
                // Offset is snapshot plus pointer travel: dx 9 at down with the finger going from
                // x 100 to x 130 gives dx 39.
                dx = odx + event.getPointer().x - start.x;
                dy = ody + event.getPointer().y - start.y;
                refreshPaint();
                listener.onPositionProgressed();
            } else if (event.isUpOrCancel()) {
                dx = odx + event.getPointer().x - start.x;
                dy = ody + event.getPointer().y - start.y;
                refreshPaint();
                // Only release or cancel reports onPositionChanged; down and move report
                // onPositionProgressed, and the listener must be set before any touch.
                listener.onPositionChanged();
            }

            return true;
        }
    }
}
