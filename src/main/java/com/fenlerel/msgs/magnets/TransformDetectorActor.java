/*
 * Base for one gesture role inside a TransformDetector: returning true from handle claims an event
 * and stops later actors. By default an actor needs a mover and draws nothing.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.List;

public abstract class TransformDetectorActor {
    private TransformDetector detector;

    protected TransformDetectorActor(TransformDetector detector) {
        this.detector = detector;
    }

    public boolean canWorkWithNoTransformer() {
        return false;
    }

    public abstract boolean handle(int action, List<PointF> pointFs);

    public void feedback(Canvas screenCanvas) {
    }

    public TransformDetector getDetector() {
        return detector;
    }
}
