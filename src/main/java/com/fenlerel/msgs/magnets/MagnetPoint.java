/*
 * Plain holder pairing two MagnetLine values with a PointF; all three are set once in the
 * constructor and only read back.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.PointF;

public class MagnetPoint {
    private MagnetLine lineA;
    private MagnetLine lineB;
    private PointF pointF;

    public MagnetPoint(MagnetLine lineA, MagnetLine lineB, PointF pointF) {
        this.lineA = lineA;
        this.lineB = lineB;
        this.pointF = pointF;
    }

    public MagnetLine getA() {
        return lineA;
    }

    public MagnetLine getB() {
        return lineB;
    }

    public PointF getPointF() {
        return pointF;
    }
}
