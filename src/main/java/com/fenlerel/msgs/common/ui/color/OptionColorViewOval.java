/*
 * Draws a round swatch showing one of three fills: a solid colour, a gradient or a texture. Each
 * setter clears the other fill sources, so a gradient always wins over a texture, and a texture
 * wins over the colour. The colour is only used when both are null. Drawing goes in layers: a
 * checkered background grid, then the fill, then a 1 dp dark grey outline. The grid shows through
 * any translucent fill.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializableGradient;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.serialize.Texture;

public class OptionColorViewOval extends View {
    /**
     * Left at 0 until setColor is called. 0 is a fully transparent ARGB value, so an untouched
     * view shows only the grid and the border.
     */
    private int color;
    private SerializableGradient gradient;
    private Texture tex;
    /**
     * Built once and reused on every draw: a dark grey stroke 1 dp wide.
     */
    private Paint border = SerializablePaint.stroke(Color.DKGRAY, GeometryUtils.dpToPx(1.0F), 0).getPaint();

    public OptionColorViewOval(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTex(Texture tex) {
        this.tex = tex;
        this.gradient = null;
        invalidate();
    }

    public void setGradient(SerializableGradient gradient) {
        this.gradient = gradient;
        this.tex = null;
        invalidate();
    }

    /**
     * Clears the gradient and the texture so the plain colour becomes the visible fill.
     */
    public void setColor(int color) {
        this.color = color;
        this.gradient = null;
        this.tex = null;
        invalidate();
    }

    @Override protected void onDraw(Canvas c) {
        // Shrinks the bounds by 1 dp on every side so the 1 dp stroke stays inside the view
        // instead of being cut off at its edges.
        RectF r = GeometryUtils.expand(new RectF(0, 0, getWidth(), getHeight()), -GeometryUtils.dpToPx(1.0F));
        Paint background = DrawUtils.getBackgroundGridPaint(GeometryUtils.dpToPx(2.0F));
        c.drawOval(r, background);

        // Order matters here. A non-null gradient is drawn even if a texture is also set. Only
        // when both are null does the solid colour paint the oval.
        if (gradient != null)
            c.drawOval(r, gradient.asSimplePaint(r));
        else if (tex != null)
            c.drawOval(r, tex.asSimplePaint());
        else c.drawOval(r, SerializablePaint.fill(color).getPaint());

        c.drawOval(r, border);
    }
}
