/*
 * Stamps a scaled, rotated copy of a vector tip path along a stroke, turning brush settings into
 * per-dab size, angle, position, opacity and tint. draw walks the stroke with a PathMeasure from a
 * given arc-length progress to the path's end and returns where the next dab falls, so the caller
 * can resume on the next segment. drawPoint places one dab at a point. Both share one Paint, one
 * Matrix and an exactBounds rectangle that grows with every dab drawn. A colour filter set for one
 * dab stays on the paint until another replaces it.
 */
package com.fenlerel.msgs.editor.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.serialize.SerializablePath;

import java.util.LinkedList;

public class PathBrush extends AdvancedBrush {
    public PathBrush(SerializableBrushSettings serializableBrushSettings) {
        super(serializableBrushSettings);
    }

    /**
     * Reused for every dab and reset before each use, so no transform carries over from the
     * previous dab.
     */
    Matrix drawMatrix = new Matrix();

    @Override
    protected Paint buildPaint() {
        // Opacity is a 0..1 fraction, so 0.5 gives alpha 127. The stroke width applies after the
        // tip is transformed into canvas coordinates, so a stroked outline stays one pixel wide
        // whatever the dab size.
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setAlpha((int) (255 * serializableBrushSettings.getOpacity()));
        p.setStyle(serializableBrushSettings.getPaintStyle());
        p.setStrokeWidth(1.0f);
        return p;
    }

    /**
     * Scratch objects shared by the draw loop: the measurer and the position and tangent arrays
     * that getPosTan fills.
     */
    PathMeasure mes = new PathMeasure();
    float[] coord = new float[2];
    float[] tan = new float[2];

    /**
     * Places dabs at arc-length positions progress, progress + step and so on, while they stay
     * below the path length. The returned value is the first position not yet drawn, which is at
     * or beyond the length.
     */
    @Override
    protected float draw(Canvas canvas, float size, Path path, LinkedList<WidthEntry> widthEntries, float progress) {
        coord = new float[2];
        tan = new float[2];
        SerializablePath tipSerializablePath = serializableBrushSettings.getSerializablePath();

        RectF tipBounds = tipSerializablePath.getBounds();

        float len;
        mes.setPath(path, false);
        len = mes.getLength();

        while (progress < len) {
            float modangle = 0;
            float modsize = size;
            float modopacity = serializableBrushSettings.getOpacity();

            mes.getPosTan(progress, coord, tan);

            if (serializableBrushSettings.getDynamics()) {
                // widthEntryProgress is not reset in this method, so it keeps its value across
                // dabs and calls. It needs a previous entry and a later entry whose progress lies
                // beyond the current position.
                while (progress >= widthEntries.get(widthEntryProgress).progress)
                    widthEntryProgress++;

                float localLen = widthEntries.get(widthEntryProgress).progress - widthEntries.get(widthEntryProgress - 1).progress;
                float localProgress = progress - widthEntries.get(widthEntryProgress - 1).progress;
                // This is linear interpolation between the two neighbouring entries. For entries
                // at progress 10 (width 1) and 20 (width 0.5) and a current progress of 15, the
                // ratio is 5/10 and w = 0.75.
                float w = (1 - localProgress / localLen) * widthEntries.get(widthEntryProgress - 1).width + (localProgress / localLen) * widthEntries.get(widthEntryProgress).width;
                modsize *= w;
                float o = (1 - localProgress / localLen) * widthEntries.get(widthEntryProgress - 1).opacity + (localProgress / localLen) * widthEntries.get(widthEntryProgress).opacity;
                modopacity *= o;
            }

            if (serializableBrushSettings.getSizeJitter() > 0.001f) {
                // The factor is drawn uniformly from 1 ± sizeJitter. A jitter of 0.2 gives a size
                // between 0.8 and 1.2 times the size.
                modsize *= (1 + serializableBrushSettings.getSizeJitter() * (random.nextFloat() * 2 - 1));
            }

            if (serializableBrushSettings.getAutoOrient()) {
                // atan2 of the tangent gives the direction of travel in radians. It is converted
                // to degrees only when the matrix is built.
                modangle = (float) Math.atan2(tan[1], tan[0]);
            }

            if (serializableBrushSettings.getAngleJitter() > 0.001f) {
                modangle = serializableBrushSettings.getAngleJitter() * (random.nextFloat() * 2 - 1);
            }

            if (serializableBrushSettings.getScatter() > 0.001f) {
                // The offset on each axis is up to ±scatter times the dab size, so larger dabs
                // spread further.
                coord[0] += serializableBrushSettings.getScatter() * (random.nextFloat() * 2 - 1) * modsize;
                coord[1] += serializableBrushSettings.getScatter() * (random.nextFloat() * 2 - 1) * modsize;
            }

            if (serializableBrushSettings.getOpacityJitter() > 0.001f) {
                // The jitter is added, not multiplied, and the result is clamped to 0..1. For
                // example, 0.9 + 0.3 becomes 1.
                modopacity += serializableBrushSettings.getOpacityJitter() * (random.nextFloat() * 2 - 1);
                if (modopacity > 1) modopacity = 1;
                else if (modopacity < 0) modopacity = 0;
            }

            if (serializableBrushSettings.getHueJitter() > 0.001f) {
                int color = paint.getColor();
                // Each channel moves by up to ±hueJitter units on the 0..255 scale and is clamped
                // into that range. The source is the paint's own colour, not any earlier filter.
                int red = (int) (Color.red(color) + serializableBrushSettings.getHueJitter() * (random.nextFloat() * 2 - 1));
                if (red < 0) red = 0;
                else if (red > 255) red = 255;
                int green = (int) (Color.green(color) + serializableBrushSettings.getHueJitter() * (random.nextFloat() * 2 - 1));
                if (green < 0) green = 0;
                else if (green > 255) green = 255;
                int blue = (int) (Color.blue(color) + serializableBrushSettings.getHueJitter() * (random.nextFloat() * 2 - 1));
                if (blue < 0) blue = 0;
                else if (blue > 255) blue = 255;

                int modhue = Color.rgb(red, green, blue);
                // SRC_ATOP paints the jittered colour only where the tip has coverage. The filter
                // then stays on the paint for later dabs.
                paint.setColorFilter(new PorterDuffColorFilter(modhue, PorterDuff.Mode.SRC_ATOP));
            }

            if (!serializableBrushSettings.getAutoOrient()) {
                // The fixed angle is added only without auto-orientation. It ends up in
                // Math.toDegrees, so it is taken as radians.
                modangle += serializableBrushSettings.getAngle();
            }

            // The paint runs out linearly along the stroke. With paintAmount 100 and progress 25,
            // opacity is scaled by 0.75, and past 100 the dab is invisible.
            if (progress > serializableBrushSettings.getPaintAmount())
                modopacity = 0;
            else
                modopacity *= (serializableBrushSettings.getPaintAmount() - progress) / serializableBrushSettings.getPaintAmount();

            paint.setAlpha((int) (255 * modopacity));
            // The floor of 1 keeps the spacing step and the scale factor above zero.
            if (modsize < 1)
                modsize = 1;
            drawMatrix.reset();
            // The tip is rotated about (width/2, height/2), then scaled evenly so its width
            // becomes modsize. A tip 50 wide drawn at size 10 scales by 0.2. Both axes use the
            // width, so the aspect ratio is kept.
            drawMatrix.setTranslate(-tipBounds.width() / 2, -tipBounds.height() / 2);
            drawMatrix.postRotate((float) Math.toDegrees(modangle));
            drawMatrix.postTranslate(tipBounds.width() / 2, tipBounds.height() / 2);
            drawMatrix.postScale(modsize / tipBounds.width(), modsize / tipBounds.width());
            // This shifts the scaled tip by half its size, which centres it on the stroke point
            // when the tip bounds start at the origin.
            drawMatrix.postTranslate(coord[0] - modsize / 2, coord[1] - modsize / 2);
            // The tip is copied so that transforming it leaves the stored tip path unchanged.
            Path tipPath = new Path(tipSerializablePath.getPath());
            tipPath.transform(drawMatrix);
            exactBounds.union(GeometryUtils.getBounds(tipPath));
            canvas.drawPath(tipPath, paint);
            // The step scales with dab size. Size 20 and spacing 0.25 place dabs every 5 pixels.
            progress += modsize * serializableBrushSettings.getSpacing();
        }

        return progress;
    }

    @Override
    public void drawPoint(Canvas canvas, float size, int pcolor, PointF pointF) {
        paint.setColorFilter(new PorterDuffColorFilter(pcolor, PorterDuff.Mode.SRC_ATOP));

        float modangle = 0;
        float modsize = size;
        float modopacity = serializableBrushSettings.getOpacity();

        if (serializableBrushSettings.getAngleJitter() != 0)
            modangle = serializableBrushSettings.getAngleJitter() * (random.nextFloat() * 2 - 1);

        if (serializableBrushSettings.getOpacityJitter() != 0) {
            modopacity += serializableBrushSettings.getOpacityJitter() * (random.nextFloat() * 2 - 1);
            if (modopacity > 1) modopacity = 1;
            else if (modopacity < 0) modopacity = 0;
        }

        if (serializableBrushSettings.getHueJitter() != 0) {
            int color = pcolor;
            int red = (int) (Color.red(color) + serializableBrushSettings.getHueJitter() * (random.nextFloat() * 2 - 1));
            if (red < 0) red = 0;
            else if (red > 255) red = 255;
            int green = (int) (Color.green(color) + serializableBrushSettings.getHueJitter() * (random.nextFloat() * 2 - 1));
            if (green < 0) green = 0;
            else if (green > 255) green = 255;
            int blue = (int) (Color.blue(color) + serializableBrushSettings.getHueJitter() * (random.nextFloat() * 2 - 1));
            if (blue < 0) blue = 0;
            else if (blue > 255) blue = 255;

            int modhue = Color.rgb(red, green, blue);
            paint.setColorFilter(new PorterDuffColorFilter(modhue, PorterDuff.Mode.SRC_ATOP));
        }

        if (!serializableBrushSettings.getAutoOrient())
            modangle += serializableBrushSettings.getAngle();

        // The fade uses the current progress field, so the dot fades like a dab at that distance
        // along the stroke.
        if (progress > serializableBrushSettings.getPaintAmount())
            modopacity = 0;
        else
            modopacity *= (serializableBrushSettings.getPaintAmount() - progress) / serializableBrushSettings.getPaintAmount();

        paint.setAlpha((int) (255 * modopacity));
        if (modsize < 1)
            modsize = 1;

        SerializablePath tipSerializablePath = serializableBrushSettings.getSerializablePath();
        RectF tipBounds = tipSerializablePath.getBounds();
        drawMatrix.reset();
        drawMatrix.setTranslate(-tipBounds.width() / 2, -tipBounds.height() / 2);
        drawMatrix.postRotate((float) Math.toDegrees(modangle));
        drawMatrix.postTranslate(tipBounds.width() / 2, tipBounds.height() / 2);
        drawMatrix.postScale(modsize / tipBounds.width(), modsize / tipBounds.width());
        drawMatrix.postTranslate(pointF.x - modsize / 2, pointF.y - modsize / 2);
        Path tipPath = new Path(tipSerializablePath.getPath());
        tipPath.transform(drawMatrix);
        exactBounds.union(GeometryUtils.getBounds(tipPath));
        canvas.drawPath(tipPath, paint);
    }

    /**
     * The union of every dab's bounds from draw and drawPoint. Nothing in this class clears it.
     */
    private RectF exactBounds = new RectF();

    @Override
    public RectF getExactBounds() {
        return exactBounds;
    }
}
