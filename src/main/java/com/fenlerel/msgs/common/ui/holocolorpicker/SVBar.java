package com.fenlerel.msgs.common.ui.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.msgs.common.geometry.GeometryUtils;

/**
 * Horizontal bar that picks saturation and value of a hue: it runs from white on the left through
 * the pure hue in the middle to black on the right. The left half sets the saturation at full
 * value, the right half the value at full saturation. Dragging the pointer gives the picker the
 * new colour (and its opacity bar the new base colour) and tells the listener.
 */
public class SVBar extends View {

    public interface SaturationValueChangeListener {
        void onSaturationValueChanged();
    }

    private static final int BAR_LENGTH_DP = 240;
    private static final int BAR_THICKNESS_DP = 4;
    private static final int POINTER_RADIUS_DP = 12;
    private static final int POINTER_HALO_RADIUS_DP = 18;

    private final int barLength = GeometryUtils.dpToPx(BAR_LENGTH_DP);
    private final int barThickness = GeometryUtils.dpToPx(BAR_THICKNESS_DP);
    private final int pointerRadius = GeometryUtils.dpToPx(POINTER_RADIUS_DP);
    private final int pointerHaloRadius = GeometryUtils.dpToPx(POINTER_HALO_RADIUS_DP);

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();

    private float hue;
    /** pointer position along the bar, 0 (white) to 1 (black); 0.5 is the pure hue */
    private float position = 0.5f;
    private boolean movingPointer;

    private AbstractPicker picker;
    private SaturationValueChangeListener saturationValueChangeListener;

    public SVBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointerHaloPaint.setColor(Color.BLACK);
        pointerHaloPaint.setAlpha(0x50);
    }

    public void setSaturationValueChangeListener(SaturationValueChangeListener listener) {
        this.saturationValueChangeListener = listener;
    }

    /**
     * Called by the picker the bar is added to.
     */
    public void setColorPicker(AbstractPicker picker) {
        this.picker = picker;
    }

    /**
     * Takes the hue of color and keeps the pointer where it is.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the hue is kept; saturation and value come from the pointer position.
        hue = hsv[0];
        updateShader();
        colorChanged();
    }

    /**
     * Puts the pointer on the left half, at full value.
     */
    public void setSaturation(float saturation) {
        // Saturation 0..1 maps onto 0..0.5, so 0.6 puts the pointer at 0.3.
        position = Math.max(0f, Math.min(1f, saturation)) / 2f;
        colorChanged();
    }

    /**
     * Puts the pointer on the right half, at full saturation.
     */
    public void setValue(float value) {
        // Value 1 maps to 0.5 and value 0 to 1, so 0.4 puts the pointer at 0.8.
        position = 0.5f + (1f - Math.max(0f, Math.min(1f, value))) / 2f;
        colorChanged();
    }

    /**
     * The opaque colour under the pointer.
     */
    public int getColor() {
        // This inverts the two setters: position 0.25 gives saturation 0.5 at value 1, and 0.75
        // gives value 0.5 at saturation 1.
        float saturation = position <= 0.5f ? position * 2f : 1f;
        float value = position <= 0.5f ? 1f : 1f - (position - 0.5f) * 2f;
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    private void colorChanged() {
        if (picker != null) {
            picker.setNewCenterColor(getColor());
            // The centre first gets the opaque colour. The opacity bar then sends it back at its
            // own opacity, so the centre ends up carrying the opacity.
            if (picker.hasOpacityBar()) {
                picker.changeOpacityBarColor(getColor());
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(barLength + 2 * pointerHaloRadius, widthMeasureSpec);
        int height = resolveSize(2 * pointerHaloRadius, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cy = h / 2f;
        // The bar is inset by the halo radius so the pointer fits at both ends.
        barRect.set(pointerHaloRadius, cy - barThickness / 2f, w - pointerHaloRadius, cy + barThickness / 2f);
        updateShader();
    }

    private void updateShader() {
        // With no positions given, the three colours are spaced evenly, so the pure hue lies at
        // 0.5 to match the pointer position.
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0,
                new int[]{Color.WHITE, Color.HSVToColor(new float[]{hue, 1f, 1f}), Color.BLACK}, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(barRect, barPaint);
        float cx = barRect.left + barRect.width() * position;
        float cy = barRect.centerY();
        pointerPaint.setColor(getColor());
        canvas.drawCircle(cx, cy, pointerHaloRadius, pointerHaloPaint);
        canvas.drawCircle(cx, cy, pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                movingPointer = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                if (movingPointer) {
                    moveTo(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                movingPointer = false;
                break;
        }
        return true;
    }

    private void moveTo(float x) {
        // A zero-width bar, as before layout, gives 0.5, the pure hue.
        float fraction = barRect.width() > 0 ? (x - barRect.left) / barRect.width() : 0.5f;
        position = Math.max(0f, Math.min(1f, fraction));
        colorChanged();
        // The listener gets no arguments and runs after the picker is updated, so it can read the
        // new colour from the picker.
        if (saturationValueChangeListener != null) {
            saturationValueChangeListener.onSaturationValueChanged();
        }
    }
}
