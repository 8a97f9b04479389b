/*
 * Draws a background grid, a fixed white-to-black gradient over the whole view and a yellow line
 * from the centre showing the gradient's angle; it registers itself as touch listener but consumes
 * no touches.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializableGradient;
import com.fenlerel.msgs.common.serialize.SerializablePaint;

public class GradientAngleWidget extends View implements View.OnTouchListener {

    private SerializableGradient gradient = new SerializableGradient(
        new int[] { Color.WHITE, Color.BLACK});


    public GradientAngleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPaint(DrawUtils.getBackgroundGridPaint(GeometryUtils.dpToPx(2)));
        canvas.drawPaint(gradient.asSimplePaint(new RectF(0,0, getWidth(), getHeight())));


        // sin drives x and cos drives y, and screen y grows downward, so 0 degrees points straight
        // down and 90 degrees points right.
        canvas.drawLine(getWidth() / 2,
                        getHeight() / 2,
                        (float) (getWidth()/2 + getRadius() * Math.sin(Math.toRadians(gradient.getAngleInDegrees()))),
                        (float) (getHeight()/2 + getRadius() * Math.cos(Math.toRadians(gradient.getAngleInDegrees()))),
                        SerializablePaint.stroke(Color.YELLOW, GeometryUtils.dpToPx(2)).getPaint());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Two thirds of the shorter side: a 300 by 200 view gives 133.3.
     */
    public float getRadius() {
        return 2*Math.min(getWidth(), getHeight()) /  3f;
    }
}
