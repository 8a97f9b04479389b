/*
 * Turns a touch gesture of up to maxFgr pointers into a transformation matrix, or into a tap when
 * it stays short and still. handle keeps two parallel point lists: src, the pointer positions when
 * the current finger count began, and dst, the latest positions. The matrix mapping src to dst
 * goes to onMotion on each handled event. Subclasses accept gestures via checkStart. pushMotion is
 * called whenever a motion completes or the finger count changes, so the subclass can commit it
 * before tracking restarts.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.motion.MotionDetector;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiTouchDetector extends MotionDetector {
    private List<PointF> src = new ArrayList<PointF>();
    private List<PointF> dst = new ArrayList<PointF>();
    private int maxFgr;
    private boolean isWorking = false;
    /**
     * Largest travel of the first pointer, in event coordinates, for which a gesture can still
     * count as a tap.
     */
    private float th = GeometryUtils.ICON_SIZE;
    private PointF downPoint;
    private long downTime;
    private boolean stillPossibleClick;

    public void setTh(float th) {
        this.th = th;
    }

    public MultiTouchDetector(int maxFgr) {
        this.maxFgr = maxFgr;
    }

    @Override
    public boolean detect(DetectorEvent event) {
        return handle(event.getAction(), event.getPointFs());
    }

    public abstract void pushMotion();

    /**
     * Decides from the first pointer whether this detector takes the gesture.
     */
    public abstract boolean checkStart(PointF pointF);

    protected abstract void onStart();

    protected abstract void onOver();

    protected abstract void onTap(PointF pointF);

    public abstract void onMotion(Matrix motion, int fgrs);

    public boolean handle(int action, List<PointF> points) {
        if (action == MotionEvent.ACTION_DOWN) {
            // A gesture is tracked only if checkStart accepts its first pointer; otherwise every
            // later event returns false until the next down.
            isWorking = checkStart(points.get(0));
            if (!isWorking)
                return false;
            src.clear();
            dst.clear();
            onStart();
            stillPossibleClick = true;
            downPoint = points.get(0);
            downTime = System.currentTimeMillis();
        }

        if (isWorking) {
            if (action == MotionEvent.ACTION_UP) {
                // A gesture that stayed a tap reports only onTap at the down point; otherwise the
                // final motion is pushed before cleanup.
                if (stillPossibleClick)
                    onTap(downPoint);
                else
                    pushMotion();
                src.clear();
                dst.clear();
                isWorking = false;
                onOver();
                return true;
            } else {
                if (points.size() != 1)
                    stillPossibleClick = false;
                // When the number of tracked pointers changes, the previous motion is pushed and
                // both lists restart from the current points, so the next matrix maps the points
                // onto themselves. This includes the down event, where src is still empty.
                // Example: with maxFgr 2, a third finger is ignored and changes nothing here.
                if (Math.min(maxFgr, points.size()) != src.size()) {
                    pushMotion();
                    dst.clear();
                    dst.addAll(points.subList(0, Math.min(maxFgr, points.size())));
                    src.clear();
                    src.addAll(points.subList(0, Math.min(maxFgr, points.size())));
                } else {
                    float distance = GeometryUtils.distance(downPoint, points.get(0));
                    long dstTime = System.currentTimeMillis() - downTime;
                    // A tap stays possible only with a single pointer that moved less than th from
                    // the down point within 500 ms; while it does, no motion is reported.
                    stillPossibleClick = stillPossibleClick && distance < th;
                    stillPossibleClick = stillPossibleClick && dstTime < 500;
                    if (stillPossibleClick)
                        return true;

                    dst.clear();
                    dst.addAll(points.subList(0, Math.min(maxFgr, points.size())));
                }
            }
            // Reached after down, after a finger-count change and after moves past the tap test;
            // there is one point pair per tracked finger.
            Matrix calculateMotion = calculateMotion(src, dst);
            onMotion(calculateMotion, src.size());

            return true;
        } else {
            return false;
        }
    }

    /**
     * Both lists always have the same length, because handle fills them from sublists of equal
     * size.
     */
    protected Matrix calculateMotion(List<PointF> a, List<PointF> b) {
        Matrix calculateMotion = MatrixUtils.poly2poly(a.toArray(new PointF[a.size()]), b.toArray(new PointF[b.size()]));
        return calculateMotion;
    }

    @Override
    public void feedback(Canvas screenCanvas) {

    }
}
