package com.fenlerel.msgs.editor.classic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.fenlerel.msgs.bitmap.CustomBitmap;
import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.utils.DrawUtils;

/**
 * Eyedropper of the classic editor: while the finger is down a ring shows the colour of the
 * rendered project under it, and lifting the finger makes that colour the fore colour. A
 * transparent pixel picks nothing.
 */
public class ToolColorPicker extends Tool {

    private Previewer previewer;
    /** the whole project rendered once on start, read for the picked colours **/
    private CustomBitmap rendered;
    private PointF point;
    private int color = Color.TRANSPARENT;

    public ToolColorPicker(Editor editor, Transformable zoom) {
        super(editor, zoom);
    }

    @Override
    public void onToolStart() {
        // The project is rendered once per start. Changes made after that are only seen after the
        // tool restarts, which every context update causes.
        rendered = getProjectContext().getDrawHelper().drawFullOnTop();
        previewer = getProjectContext().getDrawHelper().buildProjectPreviewer(null);
        previewer.onStart();
        point = null;
        // This clears the previous gesture so that no stale ring is drawn.
        color = Color.TRANSPARENT;
    }

    @Override
    public void onToolFinish() {
        previewer.onFinish();
        point = null;
    }

    @Override
    protected boolean handle(DetectorEvent event) {
        point = event.getPointer(0);
        // The colour is read on every event, so the ring follows the finger.
        color = rendered.getColor(point);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only a fully transparent pixel (Color.TRANSPARENT, value 0) is skipped. A
            // semi-transparent pixel is still picked.
            if (color != Color.TRANSPARENT) {
                getSettings().setForeColor(color);
            }
            // Clearing the point hides the ring once the finger is lifted.
            point = null;
        }
        getEditor().getViewport().invalidate();
        return true;
    }

    /**
     * The ring's radius is the colour picker size on screen, whatever the zoom.
     */
    @Override
    public void feedback(Canvas canvas) {
        previewer.preview(canvas);
        if (point != null && color != Color.TRANSPARENT) {
            // The inverted zoom maps screen size to project size. A picker size of 60 at zoom 2
            // gives a radius of 30.
            float radius = MatrixUtils.invert(getZoom().getPosition()).mapRadius(getSettings().getColorPickerSize());
            Path ring = new Path();
            ring.addCircle(point.x, point.y, radius, Path.Direction.CW);
            // With even-odd fill, the inner circle at two thirds of the radius leaves a band as
            // the ring. At radius 30, that band runs from 20 to 30.
            ring.addCircle(point.x, point.y, radius * 2 / 3, Path.Direction.CW);
            ring.setFillType(Path.FillType.EVEN_ODD);
            Paint fill = SerializablePaint.fill(color).getPaint();
            canvas.drawPath(ring, fill);
            // The ring's outline is drawn again with the invert paint, with an identity matrix.
            DrawUtils.drawNormal(canvas, new Matrix(), ring, DrawUtils.getInvertPaint());
        }
    }
}
