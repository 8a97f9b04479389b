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
 * Horizontal bar that picks the opacity of a colour: the bar runs from transparent on the left to
 * the opaque colour on the right, and a round pointer marks the opacity (0 to 255). Dragging the
 * pointer reports the new opacity to the listener and, when the bar belongs to a picker, gives the
 * picker the colour at that opacity.
 */
public class OpacityBar extends View {

    public interface OnOpacityChangedListener {
        void onOpacityChanged(int opacity);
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

    /** hue, saturation and value of the colour whose opacity is picked */
    private final float[] hsv = new float[]{0f, 0f, 0f};
    /**
     * The opacity is in 0..255 and starts fully opaque.
     */
    private int opacity = 0xFF;
    private boolean movingPointer;

    private AbstractPicker picker;
    private OnOpacityChangedListener onOpacityChangedListener;

    public OpacityBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointerHaloPaint.setColor(Color.BLACK);
        pointerHaloPaint.setAlpha(0x50);
    }

    public void setOnOpacityChangedListener(OnOpacityChangedListener listener) {
        this.onOpacityChangedListener = listener;
    }

    /**
     * Called by the picker the bar is added to.
     */
    public void setColorPicker(AbstractPicker picker) {
        this.picker = picker;
    }

    /**
     * Takes the hue, saturation and value of color; its alpha is ignored and the opacity kept.
     */
    public void setColor(int color) {
        // The whole hsv is replaced. The picker then gets the new colour at the kept opacity.
        Color.colorToHSV(color, hsv);
        updateShader();
        if (picker != null) {
            picker.setNewCenterColor(getColor());
        }
        invalidate();
    }

    public void setOpacity(int opacity) {
        // Out-of-range input is clamped: 300 gives 255 and -5 gives 0.
        this.opacity = Math.max(0, Math.min(0xFF, opacity));
        if (picker != null) {
            picker.setNewCenterColor(getColor());
        }
        invalidate();
    }

    public int getOpacity() {
        return opacity;
    }

    /**
     * The colour at the current opacity.
     */
    public int getColor() {
        // The kept opacity is applied as alpha to the stored hue, saturation and value.
        return Color.HSVToColor(opacity, hsv);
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
        // The bar is inset by the halo radius at both ends so the pointer fits at 0 and at 255.
        // Until the first size change barRect is empty.
        barRect.set(pointerHaloRadius, cy - barThickness / 2f, w - pointerHaloRadius, cy + barThickness / 2f);
        updateShader();
    }

    private void updateShader() {
        // The colour is transparent at the bar's left edge and opaque at its right edge. Clamping
        // repeats the end colours beyond them.
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0,
                new int[]{Color.HSVToColor(0x00, hsv), Color.HSVToColor(0xFF, hsv)}, null, Shader.TileMode.CLAMP));
    }

    private float pointerX() {
        // For example, a 480 px bar at opacity 128 puts the pointer about 241 px from the bar's
        // left edge.
        return barRect.left + barRect.width() * opacity / 255f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(barRect, barPaint);
        float cx = pointerX();
        float cy = barRect.centerY();
        pointerPaint.setColor(getColor());
        canvas.drawCircle(cx, cy, pointerHaloRadius, pointerHaloPaint);
        canvas.drawCircle(cx, cy, pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // A down event anywhere in the view starts a drag, because moveTo clamps x into the
            // bar.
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

    /**
     * The pointer follows x inside the bar; the ends give 0 and 255.
     */
    private void moveTo(float x) {
        // A zero-width bar, as before layout, gives full opacity. At the middle of the bar 0.5 *
        // 255 rounds to 128.
        float fraction = barRect.width() > 0 ? (x - barRect.left) / barRect.width() : 1f;
        opacity = Math.round(Math.max(0f, Math.min(1f, fraction)) * 255f);
        if (picker != null) {
            // Only the picker's centre is updated here; the SV bar is not told. The listener hears
            // every move, even when the value is unchanged.
            picker.setNewCenterColor(getColor());
        }
        if (onOpacityChangedListener != null) {
            onOpacityChangedListener.onOpacityChanged(opacity);
        }
        invalidate();
    }
}
