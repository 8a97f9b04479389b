/*
 * Edits the color stops and opacity stops of a SerializableGradient. onDraw paints a preview strip
 * in the middle third of the view, with color pins above it and opacity pins below it. The touch
 * listener picks or creates a pin on press, drags it sideways, and deletes it when it is dragged
 * far off vertically. Each selection or value change is pushed to the OptionColorMakeGradient, so
 * setMakeGradient must be called before setGradient or any touch, and setGradient must be called
 * before the view draws.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializableGradient;
import com.fenlerel.msgs.common.serialize.SerializablePaint;

public class GradientWidget extends View {

    private SerializableGradient gradient;
    private OptionColorMakeGradient makeGradient;

    public SerializableGradient getGradient() {
        return gradient;
    }

    public void setMakeGradient(OptionColorMakeGradient makeGradient) {
        this.makeGradient = makeGradient;
    }

    /**
     * The stop list, colors or opacity, that the selected pin belongs to; isOpacityItem compares
     * against it.
     */
    private SerializableGradient.Positions parent;

    /**
     * Tap tolerance as a fraction of the bar width, set in onSizeChanged; it stays 0 until the
     * view has been sized.
     */
    private float findOffset;

    private class GradientTouchListener implements View.OnTouchListener {

        /**
         * Horizontal distance from the pin to where the finger landed, subtracted while dragging
         * so the pin does not jump under the finger.
         */
        private float vectorX;
        /**
         * Cleared after a delete, so the rest of that gesture is ignored until the next
         * ACTION_DOWN.
         */
        private boolean working;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                findWorker(event.getX(), event.getY());
                invalidate();
                working = true;
                return true;
            } else if (selectedItem != null && parent != null && working) {
                // Dragging more than half the height above the view or below it deletes the pin:
                // with height 120 that is y < -60 or y > 180. This only happens when the list has
                // more than two stops; otherwise the gesture keeps moving the pin.
                if ((event.getY() < -getHeight() / 2 || event.getY() > (getHeight() * 3 / 2.f)) && parent.getItems().size() > 2) {
                    parent.remove(selectedItem);
                    invalidate();

                    // After a delete, the first stop of the same list becomes selected, and the
                    // owner is told so it can show that stop's value.
                    if (isOpacityItem()) {
                        selectedItem = gradient.getOpacity().getItem(0);
                        makeGradient.gradientSelectionChanged(true);
                        makeGradient.gradientWidgetValueChanged(true, selectedItem.getValue());

                    } else {
                        selectedItem = gradient.getColors().getItem(0);
                        makeGradient.gradientSelectionChanged(false);
                        makeGradient.gradientWidgetValueChanged(false, selectedItem.getValue());
                    }
                    invalidate();

                    working = false;

                } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                    // Moves only reposition and redraw; the value is reported once, on ACTION_UP.
                    selectedItem.setPos(pointToNormPos(event.getX() - vectorX));
                    parent.order();
                    invalidate();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        makeGradient.gradientWidgetValueChanged(isOpacityItem(), selectedItem.getValue());
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Maps a touch x to 0..1 across the bar between the two gaps, clamping outside it: with
         * width 400 and gap 32, x = 132 gives 100 / 336 ≈ 0.30.
         */
        private float pointToNormPos(float x) {
            float v = (x - horisontalGap) / (getWidth() - 2 * horisontalGap);
            return Math.max(0, Math.min(1, v));
        }

        /**
         * Inverse of pointToNormPos without clamping; drawColorPin and drawOpacityPin use the same
         * formula.
         */
        private float normPosToPoint(float pos) {
            return (getWidth() - 2 * horisontalGap) * pos + horisontalGap;
        }

        /**
         * A touch in the lower half targets opacity stops and the upper half targets color stops.
         * A stop within findOffset of the touch is selected; if there is none, a new stop is added
         * at that position, white for opacity and blue for color.
         */
        public void findWorker(float x, float y) {
            float pos = pointToNormPos(x);
            if (y > getHeight() / 2) {
                parent = gradient.getOpacity();
                selectedItem = parent.find(pos, findOffset);
                int value = selectedItem != null ? selectedItem.getValue() : Color.WHITE;
                if (selectedItem == null) {
                    selectedItem = new SerializableGradient.PositionItem(pos, value);
                    parent.addItem(selectedItem);
                }
                makeGradient.gradientSelectionChanged(true);
                makeGradient.gradientWidgetValueChanged(true, selectedItem.getValue());
            } else {
                parent = gradient.getColors();
                selectedItem = parent.find(pos, findOffset);
                int value = selectedItem != null ? selectedItem.getValue() : Color.BLUE;
                if (selectedItem == null) {
                    selectedItem = new SerializableGradient.PositionItem(pos, value);
                    parent.addItem(selectedItem);
                }
                makeGradient.gradientSelectionChanged(false);
                makeGradient.gradientWidgetValueChanged(false, selectedItem.getValue());
            }

            float x1 = normPosToPoint(selectedItem.getPos());
            vectorX = x - x1;
        }
    }

    public GradientWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new GradientTouchListener());
    }

    private float horisontalGap = GeometryUtils.dpToPx(16);

    private SerializableGradient.PositionItem selectedItem = null;

    @Override
    protected void onDraw(Canvas canvas) {

        RectF rect = new RectF(0, 0, getWidth(), getHeight());

        RectF middle = GeometryUtils.expand(rect, -horisontalGap, -getHeight() / 3);

        Paint grid = DrawUtils.getBackgroundGridPaint(GeometryUtils.dpToPx(4));
        // The grid is drawn first so that transparent parts of the gradient show it through.
        canvas.drawRect(middle, grid);

        SerializableGradient linear = new SerializableGradient(gradient, SerializableGradient.Type.linear, 0);

        canvas.drawRect(middle, linear.asSimplePaint(middle));
        canvas.drawRect(middle, SerializablePaint.stroke(Color.WHITE, GeometryUtils.dpToPx(1)).getPaint());

        for (SerializableGradient.PositionItem item : gradient.getColors().getItems()) {
            drawColorPin(canvas, item);
        }
        for (SerializableGradient.PositionItem item : gradient.getOpacity().getItems()) {
            drawOpacityPin(canvas, item);
        }
    }

    /**
     * Selects the first color stop, so the gradient needs at least one color stop and makeGradient
     * must already be set.
     */
    public void setGradient(SerializableGradient gradient) {
        this.gradient = gradient;
        selectedItem = gradient.getColors().getItem(0);
        makeGradient.gradientSelectionChanged(false);
        makeGradient.gradientWidgetValueChanged(false, selectedItem.getValue());
    }

    /**
     * With a bar 640 px wide and 32 dp equal to 64 px, findOffset is 0.1.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float fullWidth = getWidth() - 2 * horisontalGap;
        int tapOffset = GeometryUtils.dpToPx(32);
        this.findOffset = tapOffset / fullWidth;
    }

    int offsetY = GeometryUtils.dpToPx(16);
    int radiusSmall = GeometryUtils.dpToPx(8);
    int radiusLarge = GeometryUtils.dpToPx(10);

    private int lastUsedColor;
    private int lastUsedOpacity;

    /**
     * The color pin sits offsetY above the strip's top edge at height / 3, with a stem down to
     * that edge; the selected pin gets an extra blue ring.
     */
    private void drawColorPin(Canvas canvas, SerializableGradient.PositionItem item) {
        float x = (getWidth() - 2.f * horisontalGap) * item.getPos() + horisontalGap;

        float y = getHeight() / 3 - offsetY;
        Paint strokeWhite = SerializablePaint.stroke(Color.WHITE, GeometryUtils.dpToPx(1)).getPaint();
        canvas.drawLine(x, y + radiusSmall, x, y + offsetY, strokeWhite);
        canvas.drawCircle(x, y, radiusSmall, SerializablePaint.fill(item.getValue()).getPaint());
        canvas.drawCircle(x, y, radiusSmall, strokeWhite);

        if (item.equals(selectedItem)) {
            int color = getResources().getColor(R.color.blue);
            canvas.drawCircle(x, y, radiusLarge, SerializablePaint.stroke(color, GeometryUtils.dpToPx(1)).getPaint());
        }
    }

    /**
     * Mirror of drawColorPin, placed below the strip's bottom edge at two thirds of the height.
     */
    private void drawOpacityPin(Canvas canvas, SerializableGradient.PositionItem item) {
        float x = (getWidth() - horisontalGap * 2.f) * item.getPos() + horisontalGap;

        float y = getHeight() * 2.f / 3 + offsetY;
        Paint strokeWhite = SerializablePaint.stroke(Color.WHITE, GeometryUtils.dpToPx(1)).getPaint();
        canvas.drawLine(x, y - radiusSmall, x, y - offsetY, strokeWhite);
        canvas.drawCircle(x, y, radiusSmall, SerializablePaint.fill(item.getValue()).getPaint());
        canvas.drawCircle(x, y, radiusSmall, strokeWhite);

        if (item.equals(selectedItem)) {
            int color = getResources().getColor(R.color.blue);
            canvas.drawCircle(x, y, radiusLarge, SerializablePaint.stroke(color, GeometryUtils.dpToPx(1)).getPaint());
        }
    }

    /**
     * Changes the selected stop, so a stop must already be selected, either by setGradient or by a
     * touch.
     */
    public void setColorValue(int value) {
        selectedItem.setValue(value);
        invalidate();
    }

    public int getColorValue() {
        return selectedItem.getValue();
    }

    /**
     * True only when the last touch chose the opacity list.
     */
    public boolean isOpacityItem() {
        return gradient.getOpacity().equals(parent);
    }
}
