/*
 * SeekBar whose track and thumb are custom drawables. The track is a 2dp line across the bounds at
 * mid-height. The thumb is a translucent 13dp-radius circle drawn over a smaller opaque one. Each
 * drawable has selected and unselected paints chosen by its setSelected. onMeasure forces the
 * height to the thumb's diameter plus vertical padding.
 */
package com.fenlerel.msgs.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.utils.MsgsLogger;

public class PrettySeekBar extends SeekBar {
    public static final MsgsLogger logger = MsgsLogger.get(PrettySeekBar.class);

    /**
     * Kept in a field so onMeasure can read the thumb's intrinsic height.
     */
    private ThumbDrawable thumbDrawable;

    public PrettySeekBar(Context context) {
        this(context, null);
    }

    public PrettySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrettySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setProgressDrawable(new ProgressDrawable());
        thumbDrawable = new ThumbDrawable();
        setThumb(thumbDrawable);
    }

    /**
     * Track drawable; setSelected only swaps which paints draw uses, so a redraw is needed before
     * the change shows.
     */
    class ProgressDrawable extends Drawable {
        /**
         * Two dp in pixels, used both as the stroke width and as the intrinsic height.
         */
        private final int LINE_HEIGHT = GeometryUtils.dpToPx(2);

        private Paint unselectedValuePaint;
        private Paint selectedValuePaint;
        private Paint valuePaint;
        private Paint unselectedProgressPaint = new Paint();
        private Paint selectedProgressPaint;
        private Paint progressPaint;

        public ProgressDrawable() {
            unselectedProgressPaint.setColor(Color.rgb(88, 88, 88));
            unselectedProgressPaint.setStrokeWidth(LINE_HEIGHT);
            selectedProgressPaint = new Paint();
            selectedProgressPaint.setColor(Color.rgb(25, 90, 115));
            selectedProgressPaint.setStrokeWidth(LINE_HEIGHT);

            unselectedValuePaint = new Paint();
            unselectedValuePaint.setColor(Color.rgb(200, 200, 200));
            unselectedValuePaint.setStrokeWidth(LINE_HEIGHT);
            selectedValuePaint = new Paint();
            selectedValuePaint.setColor(Color.rgb(51, 181, 229));
            selectedValuePaint.setStrokeWidth(LINE_HEIGHT);

            // Both drawables start with their unselected paints.
            valuePaint = unselectedValuePaint;
            progressPaint = unselectedProgressPaint;
        }

        public void setSelected(boolean selected) {
            if (selected) {
                valuePaint = selectedValuePaint;
                progressPaint = selectedProgressPaint;
            } else {
                valuePaint = unselectedValuePaint;
                progressPaint = unselectedProgressPaint;
            }
        }

        @Override
        public void draw(final Canvas canvas) {
            // Vertical middle of the bounds, e.g. top 10 and bottom 30 give 20; the line runs from
            // x 0, not bounds.left, to bounds.right.
            int centerY = getBounds().top + (getBounds().bottom - getBounds().top) / 2;
            canvas.drawLine(0, centerY, getBounds().right, centerY, progressPaint);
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

        @Override
        public int getIntrinsicHeight() {
            return LINE_HEIGHT;
        }
    }

    /**
     * Thumb drawable centered on its bounds, sized to the large circle's diameter.
     */
    class ThumbDrawable extends Drawable {

        private Paint largeCirclePaintSelected;
        private Paint smallCirclePaintSelected;
        private Paint largeCirclePaintUnselected;
        private Paint smallCirclePaintUnselected;
        private Paint largeCirclePaint;
        private Paint smallCirclePaint;
        /**
         * Outer radius of 13dp in pixels; the inner circle uses mRadius / 3 in integer division,
         * e.g. 40px gives 13px.
         */
        private int mRadius = GeometryUtils.dpToPx(13);

        public ThumbDrawable() {
            largeCirclePaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
            largeCirclePaintSelected.setColor(Color.rgb(20, 112, 143));
            largeCirclePaintSelected.setAlpha(200);
            smallCirclePaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
            smallCirclePaintSelected.setColor(Color.rgb(51, 181, 230));

            largeCirclePaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
            largeCirclePaintUnselected.setColor(Color.rgb(156, 156, 156));
            largeCirclePaintUnselected.setAlpha(200);
            smallCirclePaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
            smallCirclePaintUnselected.setColor(Color.rgb(226, 226, 226));

            largeCirclePaint = largeCirclePaintUnselected;
            smallCirclePaint = smallCirclePaintUnselected;
        }

        @Override
        public final void draw(Canvas canvas) {
            int centerY = getBounds().centerY();
            int centerX = getBounds().centerX();
            // The small opaque circle is drawn first and the large one with alpha 200 on top, so
            // the inner dot shows through the translucent outer circle.
            canvas.drawCircle(centerX, centerY, mRadius / 3, smallCirclePaint);
            canvas.drawCircle(centerX, centerY, mRadius, largeCirclePaint);
        }

        public void setSelected(boolean selected) {
            if (selected) {
                largeCirclePaint = largeCirclePaintSelected;
                smallCirclePaint = smallCirclePaintSelected;
            } else {
                largeCirclePaint = largeCirclePaintUnselected;
                smallCirclePaint = smallCirclePaintUnselected;
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getIntrinsicHeight() {
            // Diameter of the outer circle, used as both width and height.
            return 2 * mRadius;
        }

        @Override
        public int getIntrinsicWidth() {
            return 2 * mRadius;
        }
    };

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the width from super but replaces the height, e.g. mRadius 39px with 8px top and
        // bottom padding gives 78 + 16 = 94.
        setMeasuredDimension(getMeasuredWidth(),
                thumbDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom());
    }
}
