/*
 * An integer width and height pair, with static helpers to fit sizes under the 2048 by 2048 limit.
 * The helpers either pick an integer divisor, as a sample size does, or compute a new size with
 * the same aspect ratio. calculateResourceSize and calculateExportSize apply these helpers to a
 * file's size and to an export size.
 */
package com.fenlerel.msgs.geometry;

import com.fenlerel.msgs.io.FileUtils;

import java.io.File;

public class Size {
    private int width;
    private int height;
    public static final int MAX_WIDTH = 2048;
    public static final int MAX_HEIGHT = 2048;

    /**
     * Rounds each dimension up, so 10.2 by 3.0 becomes 11 by 3.
     */
    public Size(float width, float height) {
        this.width = (int) Math.ceil(width);
        this.height = (int) Math.ceil(height);
    }
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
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

    /**
     * Raises the divisor one step at a time, not by powers of two, while both sides still exceed
     * the limit. For example, 5000x3000 with a 2048 limit stops at 2, because 1500 fits. Integer
     * division sets each new side.
     */
    public static int getSamplerSizeInside(Size size, Size maxDimen) {
        float width = size.getWidth();
        float height = size.getHeight();
        int inSampleSize = 1;
        float maxWidth = maxDimen.getWidth();
        float maxHeight = maxDimen.getHeight();
        while(width>maxWidth && height>maxHeight) {
            inSampleSize++;
            width = size.getWidth() / inSampleSize;
            height = size.getHeight()/ inSampleSize;
        }
        return inSampleSize;
    }

    /**
     * Compares areas instead of single sides. For example, 5000x3000 is 15,000,000 against
     * 4,194,304, and at 2 it becomes 2500x1500, which is 3,750,000 and fits, so the result is 2.
     */
    public static int getSamplerSize(Size size, Size maxDimen) {
        float width = size.getWidth();
        float height = size.getHeight();
        int inSampleSize = 1;
        float maxWidth = maxDimen.getWidth();
        float maxHeight = maxDimen.getHeight();
        while(width*height>maxWidth*maxHeight) {
            inSampleSize++;
            width = size.getWidth() / inSampleSize;
            height = size.getHeight()/ inSampleSize;
        }
        return inSampleSize;
    }

    public static Size scaleToMaxArea(Size size, Size maxDimen) {
        return scaleToMaxArea(size, maxDimen.getWidth() * maxDimen.getHeight());
    }

    /**
     * The long products keep large sizes from overflowing int. At or above the limit, it keeps the
     * aspect ratio and sets the area to maxArea. For example, 4000x3000 against 4,194,304 gives a
     * height near 1773.6 and a width near 2364.8, which round up to 2365x1774. Smaller sizes come
     * back as the same object.
     */
    public static Size scaleToMaxArea(Size size, int maxArea) {
        if (((long)size.getWidth() * (long)size.getHeight()) >= ((long)maxArea)) {
            double ratio = size.getWidth();
            ratio /= size.getHeight();
            double targetHeight = Math.sqrt(maxArea / ratio);
            double targetWidth = targetHeight * ratio;

            size = new Size((float) targetWidth, (float) targetHeight);
        }
        return size;
    }

	/**
	 * Fits inside maxDimen with the aspect ratio kept, and can scale up as well as down. For
	 * example, 4000x3000 in 2048x2048 is wider than the box, so it becomes 2048x1536.
	 */
	public static Size scaleToFit(Size size, Size maxDimen) {
        float aspect = (float) size.getWidth() / (float) size.getHeight();
        float maxAspect = (float) maxDimen.getWidth() / (float) maxDimen.getHeight();
        float targetHeight;
        float targetWidth;
        if (aspect > maxAspect) {
            targetWidth = maxDimen.getWidth();
            targetHeight = (float) size.getHeight() * targetWidth / (float) size.getWidth();
        } else {
            targetHeight = maxDimen.getHeight();
            targetWidth = (float) size.getWidth() * targetHeight / (float) size.getHeight();
        }
        return new Size(targetWidth, targetHeight);
	}

    public static Size calculateResourceSize(File imageFile) {
        Size size = FileUtils.getSize(imageFile);
        int inSampleSize = Size.getSamplerSize(size, new Size(MAX_WIDTH, MAX_HEIGHT));
        return new Size(size.getWidth() / inSampleSize, size.getHeight() / inSampleSize);
    }

    public static Size calculateExportSize(int width, int height) {
        return scaleToMaxArea(new Size(width, height), new Size(MAX_WIDTH, MAX_HEIGHT));
    }

}
