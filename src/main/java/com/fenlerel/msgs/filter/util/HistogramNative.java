package com.fenlerel.msgs.filter.util;

/**
 * An abstraction class that uses JNI to access native methods that create Histogram
 * values
 */
public final class HistogramNative {

    /**
     * Load the required library in the JVM to allow JNI use. The specific library used
     * is the 'histogram' library.
     */
    static {
       // The native library is loaded when the class initialises, so a missing "histogram" library
       // fails on first use of HistogramNative rather than at the native call.
       System.loadLibrary("histogram");
    }

    /**
     * Calculates the histogram of a given image.
     *
     * @param redChannel the value of the red channel of the input image
     * @param greenChannel the value of the green channel of the input image
     * @param blueChannel the value of the blue channel of the input image
     * @param lumChannel the value of the luminosity channel of the input image
     * @param rgb empty array which will be filled with the values of the RGB histogram
     * @param luma empty array which will be filled with the values of the
     * luma histogram
     * @param inputWidth the width of the input image
     * @param inputHeight the height of the input image
     * @param rowIncrement the increment in between each row element in the array that
     * represents the input image
     * @param pixelIncrement the increment in between each column element in the array
     * that represents the input image
     */
    public synchronized static native void createRGBLHistogram(int[] redChannel,
          int[] greenChannel, int[] blueChannel, int[] lumChannel, int[] rgb, int[] luma,
          int inputWidth, int inputHeight, int rowIncrement, int pixelIncrement);
}
