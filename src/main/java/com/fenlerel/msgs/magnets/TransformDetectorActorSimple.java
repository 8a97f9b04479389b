/*
 * Adapts the multi-pointer handle call into single-point down, move and up callbacks that use only
 * the first pointer, for actors that track one finger.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.List;

public abstract class TransformDetectorActorSimple extends TransformDetectorActor {
    protected abstract boolean onDown(float x, float y);

    protected abstract boolean onMove(float x, float y);

    protected abstract boolean onUp(float x, float y);

    protected TransformDetectorActorSimple(TransformDetector detector) {
        super(detector);
    }

    @Override
    public boolean handle(int action, List<PointF> points) {
        // points must not be empty. Any action other than down, up or move, such as cancel, goes
        // to onElse, which declines it by default.
        PointF pointF = points.get(0);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                return onDown(pointF.x, pointF.y);
            case MotionEvent.ACTION_UP:
                return onUp(pointF.x, pointF.y);
            case MotionEvent.ACTION_MOVE:
                return onMove(pointF.x, pointF.y);
            default:
                return onElse();
        }
    }

    protected boolean onElse() {
        return false;
    }

    @Override
    public void feedback(Canvas screenCanvas) {
    }
}
