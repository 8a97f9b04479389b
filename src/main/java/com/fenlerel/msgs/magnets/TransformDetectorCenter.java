/*
 * Drags the object's center point with one finger, but only when settings are managed and the
 * press lands on the center; a press elsewhere is left for other actors.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.PointF;

public class TransformDetectorCenter extends TransformDetectorActorSimple {

    protected TransformDetectorCenter(TransformDetector detector) {
        super(detector);
    }

    private PointF start;
    private boolean working = false;

    @Override
    protected boolean onDown(float x, float y) {
        if (getDetector().getEnvironment().getSettings().isManaged()) {
            working = getDetector().getEnvironment().isCenter(x, y);
            if (working) {
                start = new PointF(x, y);
                return true;
            }
        }
        return false;

    }

    @Override
    protected boolean onMove(float x, float y) {
        if (!working)
            return false;
        // Each call carries the full offset since the down point, not a step since the last move.
        // Example: down at (10,10) then move to (15,12) passes (5,2).
        getDetector().getEnvironment().moveCenter(new PointF(x - start.x, y - start.y));
        return true;
    }

    @Override
    protected boolean onUp(float x, float y) {
        if (working) {
            // Up applies the final offset once more and ends the drag.
            getDetector().getEnvironment().moveCenter(new PointF(x - start.x, y - start.y));
            working = false;
            return true;
        }
        return false;
    }

}
