/*
 * Holds integer width and height and derives from them aspect-preserving sizes, areas, origin
 * rectangles and power-of-two sample factors.
 */
package com.fenlerel.msgs.common.geometry;

import android.graphics.Rect;
import android.graphics.RectF;

public class Size {
    private int width;
    private int height;

    /**
     * Each float side is rounded up, so 10.2 x 3.0 becomes 11 x 3 and the stored size is never
     * smaller than the float extent.
     */
    public Size(float width, float height) {
        this.width = (int) Math.ceil(width);
        this.height = (int) Math.ceil(height);
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getLargerSize() {
        return Math.max(getWidth(), getHeight());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int area() {
        return width() * height();
    }

    public Rect getRect() {
        return new Rect(0, 0, width, height);
    }

    public RectF getRectF() {
        return new RectF(0f, 0f, width, height);
    }

    @Override
    public String toString() {
        return width() + "x" + height();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Size)
            return getWidth() == ((Size) o).getWidth() &&
                    getHeight() == ((Size) o).getHeight();
        return false;
    }

    /**
     * Returns largeSize itself when it already fits both bounds. Otherwise it scales down, keeping
     * the aspect ratio, so that one side meets its bound. For example, 400x200 into 100x100 has
     * source ratio 2 > 1, so the width becomes 100 and the height 200*100/400 = 50.
     */
    public static Size toMaximumSides(Size largeSize, Size maxWidthHeight) {
        if (largeSize.getWidth() > maxWidthHeight.getWidth() || largeSize.getHeight() > maxWidthHeight.getHeight()) {
            final int newWidth;
            final int newHeight;
            float sourceRatio = (float) largeSize.getWidth() / (float) largeSize.getHeight();
            float destRatio = (float) maxWidthHeight.getWidth() / (float) maxWidthHeight.getHeight();
            if (sourceRatio > destRatio) {
                newWidth = maxWidthHeight.getWidth();
                // Multiplying before dividing keeps integer precision; the quotient is truncated,
                // so the derived side rounds down.
                newHeight = largeSize.getHeight() * newWidth / largeSize.getWidth();
            } else {
                newHeight = maxWidthHeight.getHeight();
                newWidth = largeSize.getWidth() * newHeight / largeSize.getHeight();
            }
            largeSize = new Size(newWidth, newHeight);
        }
        return largeSize;
    }

    /**
     * Doubles the factor until both integer-divided sides fit dstSize. For 1000x600 into 300x300:
     * 1 gives 1000, 2 gives 500, 4 gives 250x150, so the result is 4.
     */
    public int computeInSampleSize(Size dstSize) {
        int insample = 1;

        final Size size = this;

        while (size.getWidth() / insample > dstSize.getWidth() ||
                size.getHeight() / insample > dstSize.getHeight())
            insample *= 2;

        return insample;
    }

    public float getWidthForHeight(float newHeight) {
        // Keeps the aspect ratio: for 200x100, a height of 50 gives a width of 100.
        return width * newHeight / height;
    }

    public float getHeightForWidth(float newWidth) {
        return height * newWidth / width;
    }
}
