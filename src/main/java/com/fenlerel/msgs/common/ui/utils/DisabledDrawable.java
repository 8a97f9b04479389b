/*
 * Draws a translucent red X from corner to corner of its bounds, clipped to an oval taken from the
 * bounds passed through GeometryUtils.expand with minus a sixth of the width and height. setAlpha
 * and setColorFilter have no effect on drawing.
 */
package com.fenlerel.msgs.common.ui.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializablePaint;

public class DisabledDrawable extends Drawable {
    @Override
    public void draw(Canvas canvas) {
        // Saving and restoring the canvas keeps the oval clip from affecting anything drawn after
        // this drawable.
        canvas.save();
        final Path disabled = new Path();
        disabled.moveTo(getBounds().left, getBounds().top);
        disabled.lineTo(getBounds().right, getBounds().bottom);
        disabled.moveTo(getBounds().left, getBounds().bottom);
        disabled.lineTo(getBounds().right, getBounds().top);
        Path path = new Path();
        // The division is on integers, so 60x60 bounds pass -10 and -10, while 50x50 bounds pass
        // -8 and -8.
        final RectF rectF = GeometryUtils.expand(new RectF(getBounds()), -getBounds().width()/6, -getBounds().height()/6);
        path.addOval(rectF, Path.Direction.CW);
        canvas.clipPath(path);
        // Red with alpha 120, stroked 10 dp wide.
        canvas.drawPath(disabled, SerializablePaint.stroke(Color.argb(120, 255, 0, 0), GeometryUtils.dpToPx(10)).getPaint());
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
