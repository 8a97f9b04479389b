/*
 * Builds eight-float coordinate arrays for drawing a texture quad onto a canvas. Each
 * buildPosition overload first builds a matrix that maps the unit square onto a destination
 * rectangle or polygon. It then passes the canvas corners through MatrixUtils.invert with that
 * matrix and emits the results in corner order 3, 2, 0, 1. The rotation overload reorders the unit
 * square's corners before mapping, and the enum value chosen sizes the destination rectangle
 * against the canvas. The camera overload reads orientation and facing from the loader and
 * forwards them.
 */
package com.fenlerel.msgs.opengles.renderer;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.opengles.camera.CameraLoader;
import com.fenlerel.msgs.opengles.camera.CameraWrapper;

public enum Fit {
    fit, // fill canvas with texture keeping all of it
    inside, // keep all texture and keep canvas if it is not possible to fill
    crop; // fill canvas but some part may be lost


    /**
     * Composes unit square to texture pixel rectangle with texture pixel rectangle to texOnScreen
     * into one matrix. It then runs the corners of cubeOnScreen through the inversion. Every
     * output value is snapped to three decimals.
     */
    public static float[] buildPosition(RectF cubeOnScreen, RectF texOnScreen, int texWidth, int texHeight) {
        Matrix crdToScreen = MatrixUtils.concat(MatrixUtils.poly2poly(new RectF(0, 0, 1, 1), new RectF(0, 0, texWidth, texHeight)),
                MatrixUtils.poly2poly(new RectF(0, 0, texWidth, texHeight), new RectF(texOnScreen)));
        PointF[] dstCoord = MatrixUtils.invert(GeometryUtils.getCorners(cubeOnScreen), crdToScreen);

        return new float[]{
                snap(dstCoord[3].x), snap(dstCoord[3].y),
                snap(dstCoord[2].x), snap(dstCoord[2].y),
                snap(dstCoord[0].x), snap(dstCoord[0].y),
                snap(dstCoord[1].x), snap(dstCoord[1].y),
        };
    }

    /**
     * Truncates toward zero to three decimals, so 0.12345 becomes 123 then 0.123, and -0.0019
     * becomes -1 then -0.001. Products beyond the int range saturate in the cast instead of
     * wrapping.
     */
    private static float snap(float f) {
        int i = (int)(f * 1000);
        return i / 1000.0f;
    }

    /**
     * Same pattern without snapping: the unit square is mapped onto dstRect, and the canvas is the
     * rectangle 0,0 to cw,ch.
     */
    public static float[] buildPosition(int cw, int ch, RectF dstRect) {
        PointF[] coordCorners = GeometryUtils.getCorners(new RectF(0, 0, 1, 1));
        Matrix norm = MatrixUtils.poly2poly(coordCorners, GeometryUtils.getCorners(dstRect));

        PointF[] dstCoord = MatrixUtils.invert(GeometryUtils.getCorners(new RectF(0, 0, cw, ch)), norm);

        return new float[]{
                dstCoord[3].x, dstCoord[3].y,
                dstCoord[2].x, dstCoord[2].y,
                dstCoord[0].x, dstCoord[0].y,
                dstCoord[1].x, dstCoord[1].y,
        };
    }

    public static float[] buildPosition(CameraLoader cameraLoader, Fit fit, float cw, float ch, int tw, int th) {
        CameraWrapper.CameraInfo info = cameraLoader.getCameraInfo();
        // Vertical flip is always off here, and a horizontal flip is applied only for a
        // front-facing camera.
        return buildPosition(info.orientation, false, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, cw, ch, tw, th, fit);
    }

    public static float[] buildPosition(int degrees, boolean flipVertical, boolean flipHorizontal) {
        // With unit canvas and texture and Fit.fit, dstRect is the whole unit canvas, so only the
        // corner reordering affects the result.
        return buildPosition(degrees, flipVertical, flipHorizontal, 1, 1, 1, 1, Fit.fit);
    }

    public static float[] buildPosition(int degrees, boolean flipVertical, boolean flipHorizontal, float cw, float ch, float tw, float th, Fit fit) {
        PointF[] coordCorners = GeometryUtils.getCorners(new RectF(0, 0, 1, 1));

        // Integer division: 270 gives 3 rotations, 45 gives 0, 450 gives 5, and a negative angle
        // gives a count the loop never runs.
        int numRotations = (degrees / 90);
        for (int i = 0; i < numRotations; i ++) {
            coordCorners = rotateCW(coordCorners);
        }

        if (flipVertical) {
            coordCorners = flipVertical(coordCorners);
        }

        if (flipHorizontal) {
            coordCorners = flipHorisontal(coordCorners);
        }
        
        // An odd number of quarter turns swaps texture width and height so the aspect tests below
        // use the rotated shape. For -90 the count is -1, and -1 % 2 is -1, so no swap happens.
        if (numRotations % 2 == 1) {
            float swap = tw;
            tw = th;
            th = swap;
        }

        float dw;
        float dh;

        // Crop scales to cover the canvas. For a 1920x1080 texture on a 1000x1000 canvas, 1.78 > 1
        // gives dh = 1000 and dw = 1777.8, so the rectangle spans about -388.9 to 1388.9
        // horizontally and the sides fall outside the canvas.
        if (fit == Fit.crop) {
            if (tw / th > cw / ch) {
                dh = ch;
                dw = tw * dh / th;
            } else {
                dw = cw;
                dh = th * dw / tw;
            }
        } else if (fit == Fit.inside) {
            // Inside scales to lie within the canvas. The same 1920x1080 texture on 1000x1000
            // gives dw = 1000 and dh = 562.5, centred from y 218.75 to 781.25. A zero th or ch
            // makes these float divisions yield infinity or NaN rather than throw.
            if (tw / th > cw / ch) {
                dw = cw;
                dh = th * dw / tw;
            } else {
                dh = ch;
                dw = tw * dh / th;
            }
        } else {
            // Fit fills the whole canvas whatever the texture aspect, which stretches the texture
            // if the shapes differ.
            dw = cw;
            dh = ch;
        }

        // Centres the dw by dh rectangle on the canvas; it may extend past the canvas edges.
        RectF dstRect = new RectF((cw - dw) / 2, (ch - dh)/ 2, (cw + dw) / 2, (ch + dh) / 2);

        Matrix norm = MatrixUtils.poly2poly(coordCorners, GeometryUtils.getCorners(dstRect));

        PointF[] dstCoord = MatrixUtils.invert(GeometryUtils.getCorners(new RectF(0, 0, cw, ch)), norm);

        return new float[]{
                dstCoord[3].x, dstCoord[3].y,
                dstCoord[2].x, dstCoord[2].y,
                dstCoord[0].x, dstCoord[0].y,
                dstCoord[1].x, dstCoord[1].y,
        };
    }

    /**
     * Swaps corners 0 with 1 and 2 with 3.
     */
    private static PointF[] flipHorisontal(PointF[] pointFs) {
        return new PointF[]{pointFs[1], pointFs[0], pointFs[3], pointFs[2]};
    }

    /**
     * Reverses the corner order, swapping 0 with 3 and 1 with 2.
     */
    private static PointF[] flipVertical(PointF[] pointFs) {
        return new PointF[]{pointFs[3], pointFs[2], pointFs[1], pointFs[0]};
    }

    /**
     * Shifts each corner one slot forward, so new[i] is old[i-1] with wraparound; four calls
     * restore the original order.
     */
    private static PointF[] rotateCW(PointF[] pointFs) {
        return new PointF[]{pointFs[3], pointFs[0], pointFs[1], pointFs[2]};
    }

}
