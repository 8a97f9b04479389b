/*
 * Exposes four image healing operations as static methods, each a one-line pass-through to a
 * native method with the same signature in the PSHealer library. The static block loads that
 * library when the class is first initialised, so a failed load surfaces before any call can run.
 * Each call takes a source and a destination bitmap, a parameters object and a progress listener;
 * the clone and GOpt variants also take a third bitmap.
 */
package com.fenlerel.msgs.healer;

import android.graphics.Bitmap;

/**
 * Manages all available healing filters. This class containes redirect methods
 * for the actual native functions.
 */
public class HealerManager {

    static {
        // load healing library
        System.loadLibrary("PSHealer");
    }

    /**
     * Passes the arguments unchanged to the native point heal; the Java side checks neither nulls
     * nor bitmap sizes.
     */
    public static void runHealerPointHeal(Bitmap srcImage, Bitmap dstImage, PointHealParameters params,
            HealerProgressListener listener) {
        _runHealerPointHeal(srcImage, dstImage, params, listener);
    }

    protected static native void _runHealerPointHeal(Bitmap srcImage, Bitmap dstImage, PointHealParameters params,
            HealerProgressListener listener);

    /**
     * Works like the point heal but adds sampleImage, the bitmap the clone copies from, which per
     * PointHealCloneParameters may be a different image or the same one.
     */
    public static void runHealerPointHealClone(Bitmap srcImage, Bitmap dstImage, Bitmap sampleImage,
            PointHealCloneParameters params, HealerProgressListener listener) {
        _runHealerPointHealClone(srcImage, dstImage, sampleImage, params, listener);
    }

    protected static native void _runHealerPointHealClone(Bitmap srcImage, Bitmap dstImage, Bitmap sampleImage,
            PointHealCloneParameters params, HealerProgressListener listener);

    public static void runHealerFloodFill(Bitmap srcImage, Bitmap dstImage, FloodFillParameters params,
            HealerProgressListener listener) {
        _runHealerFloodFill(srcImage, dstImage, params, listener);
    }

    protected static native void _runHealerFloodFill(Bitmap srcImage, Bitmap dstImage, FloodFillParameters params,
            HealerProgressListener listener);

    /**
     * Removes the objects marked in maskImage from srcImage into dstImage by global optimisation.
     */
    public static void runHealerGOpt(Bitmap srcImage, Bitmap dstImage, Bitmap maskImage, GOptParameters params,
            HealerProgressListener listener) {
        _runHealerGOpt(srcImage, dstImage, maskImage, params, listener);
    }

    protected static native void _runHealerGOpt(Bitmap srcImage, Bitmap dstImage, Bitmap maskImage, GOptParameters params,
            HealerProgressListener listener);

}
