package com.fenlerel.msgs.common.ui.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.msgs.common.geometry.GeometryUtils;

/**
 * Colour wheel: a ring of all hues with a pointer for the chosen hue, and a centre disc showing
 * the picked colour. An added SVBar refines saturation and value of the hue and an added
 * OpacityBar its opacity; the picked colour is the hue passed through both bars. Releasing the
 * wheel pointer reports the colour to the OnColorSelectedListener.
 */
public class ColorPicker extends View implements AbstractPicker {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /** hues clockwise from three o'clock, as the sweep gradient paints them */
    private static final int[] COLORS = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

    private static final int WHEEL_RADIUS_DP = 124;
    private static final int WHEEL_THICKNESS_DP = 8;
    private static final int CENTER_RADIUS_DP = 54;
    private static final int POINTER_RADIUS_DP = 14;
    private static final int POINTER_HALO_RADIUS_DP = 18;

    private final int wheelThickness = GeometryUtils.dpToPx(WHEEL_THICKNESS_DP);
    private final int pointerRadius = GeometryUtils.dpToPx(POINTER_RADIUS_DP);
    private final int pointerHaloRadius = GeometryUtils.dpToPx(POINTER_HALO_RADIUS_DP);
    /**
     * This is the ring diameter plus a halo radius on each side, so the pointer at the ring's edge
     * is not clipped.
     */
    private final int preferredSize = 2 * (GeometryUtils.dpToPx(WHEEL_RADIUS_DP) + pointerHaloRadius);

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float wheelRadius;
    private float centerRadius;

    /** angle of the hue pointer in radians, clockwise on screen from three o'clock */
    private float angle;
    /** the picked colour, shown in the centre */
    private int centerNewColor = Color.RED;
    private boolean movingPointer;

    private OpacityBar opacityBar;
    private SVBar svBar;
    private OnColorSelectedListener onColorSelectedListener;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheelPaint.setStyle(Paint.Style.STROKE);
        wheelPaint.setStrokeWidth(wheelThickness);
        pointerHaloPaint.setColor(Color.BLACK);
        pointerHaloPaint.setAlpha(0x50);
        pointerPaint.setColor(hueColor(angle));
        centerPaint.setColor(centerNewColor);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.onColorSelectedListener = listener;
    }

    public void addOpacityBar(OpacityBar bar) {
        opacityBar = bar;
        opacityBar.setColorPicker(this);
        // The picker is set before the colour so that the bar reports its result to the centre.
        // The centre becomes the current colour at the bar's opacity.
        opacityBar.setColor(centerNewColor);
    }

    public void addSVBar(SVBar bar) {
        svBar = bar;
        svBar.setColorPicker(this);
        // The bar starts at its stored position. Through colorChanged it updates the centre, and
        // the opacity bar if one was added first.
        svBar.setColor(hueColor(angle));
    }

    /**
     * The picked colour, opacity included.
     */
    public int getColor() {
        return centerNewColor;
    }

    /**
     * Moves the wheel to the hue of color and the bars to its saturation or value and its
     * opacity; the picked colour is then color itself.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Hue grows counter-clockwise on the wheel, so the angle is the negated hue. Green, at hue
        // 120, sits at -120 degrees, which is 240 degrees clockwise from three o'clock.
        angle = (float) Math.toRadians(-hsv[0]);
        int hue = hueColor(angle);
        pointerPaint.setColor(hue);
        if (opacityBar != null) {
            opacityBar.setColor(hue);
            opacityBar.setOpacity(Color.alpha(color));
        }
        if (svBar != null) {
            svBar.setColor(hue);
            // The bar holds either a saturation at full value or a value at full saturation;
            // the smaller of the two is kept.
            if (hsv[1] < hsv[2]) {
                svBar.setSaturation(hsv[1]);
            } else {
                svBar.setValue(hsv[2]);
            }
        }
        // This must come last: both bars push their own results into the centre above, and this
        // call restores exactly color.
        setNewCenterColor(color);
    }

    @Override
    public boolean hasOpacityBar() {
        return opacityBar != null;
    }

    @Override
    public void changeOpacityBarColor(int newColor) {
        if (opacityBar != null) {
            opacityBar.setColor(newColor);
        }
    }

    @Override
    public void setNewCenterColor(int newColor) {
        centerNewColor = newColor;
        centerPaint.setColor(newColor);
        invalidate();
    }

    /**
     * The fully saturated, full value colour at the given wheel angle.
     */
    private static int hueColor(float angle) {
        // Java's % keeps the sign, so negative results are shifted: an angle of pi/2 gives -90,
        // which becomes hue 270.
        float hue = (float) -Math.toDegrees(angle) % 360f;
        if (hue < 0) {
            hue += 360f;
        }
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(preferredSize, widthMeasureSpec);
        int height = resolveSize(preferredSize, heightMeasureSpec);
        // The view is square, using the smaller of the two resolved sides.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The halo radius is left free around the ring. The centre disc keeps the 54:124 dp ratio,
        // so a 284 px view with an 18 px halo gives a 124 px ring and a 54 px centre.
        wheelRadius = Math.min(w, h) / 2f - pointerHaloRadius;
        centerRadius = wheelRadius * CENTER_RADIUS_DP / WHEEL_RADIUS_DP;
        // The gradient is centred on 0,0 because onDraw translates the canvas to the view's
        // centre.
        wheelPaint.setShader(new SweepGradient(0, 0, COLORS, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.drawCircle(0, 0, wheelRadius, wheelPaint);
        float px = (float) (wheelRadius * Math.cos(angle));
        float py = (float) (wheelRadius * Math.sin(angle));
        canvas.drawCircle(px, py, pointerHaloRadius, pointerHaloPaint);
        canvas.drawCircle(px, py, pointerRadius, pointerPaint);
        canvas.drawCircle(0, 0, centerRadius, centerPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - getWidth() / 2f;
        float y = event.getY() - getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The ring, widened by the pointer halo on both sides, takes the touch.
                double distance = Math.hypot(x, y);
                if (distance >= wheelRadius - pointerHaloRadius && distance <= wheelRadius + pointerHaloRadius) {
                    movingPointer = true;
                    // This stops scrolling parents from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    moveTo(x, y);
                } else {
                    // Returning false on the down event gives up the whole gesture, so later moves
                    // never arrive.
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (!movingPointer) {
                    return false;
                }
                moveTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (movingPointer) {
                    movingPointer = false;
                    if (onColorSelectedListener != null) {
                        // Only a drag that started on the ring reports here. setColor, bar drags
                        // and a cancelled drag do not call the listener.
                        onColorSelectedListener.onColorSelected(centerNewColor);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                movingPointer = false;
                break;
        }
        return true;
    }

    /**
     * The hue under the pointer goes through the bars when they are added; each bar hands the
     * picker its result, so the centre ends with the hue at the bars' saturation, value and
     * opacity.
     */
    private void moveTo(float x, float y) {
        angle = (float) Math.atan2(y, x);
        int hue = hueColor(angle);
        pointerPaint.setColor(hue);
        // The order matters. The centre first shows the pure hue, then the opacity bar applies its
        // opacity. The SV bar runs last, and its colour, passed back through the opacity bar, ends
        // in the centre. Swapping the two bars would drop the saturation and value.
        setNewCenterColor(hue);
        if (opacityBar != null) {
            opacityBar.setColor(hue);
        }
        if (svBar != null) {
            svBar.setColor(hue);
        }
        invalidate();
    }
}
