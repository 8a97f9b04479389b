/*
 * Routes touch events for editing a transformable object through an ordered list of actors for
 * corners, sides, rotation, translation, vector and tap, and keeps the view redrawn as the object
 * changes. Shared state lives in a TransformEnvironment, which actors reach through getDetector;
 * it holds the mover, its settings and the apply step. detect records the dirty area, lets the
 * first willing actor handle the event and commits the change on release if it differs. It then
 * invalidates the union of the old and new areas. feedback draws the outline, the controls and
 * each actor's overlay.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.motion.MotionDetector;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.utils.MsgsLogger;

public class TransformDetector extends MotionDetector {
    public static final MsgsLogger logger = MsgsLogger.get(TransformDetector.class);
    private TransformDetectorActor[] actors;
    private Matrix startingPosition;
    private TransformDetectorVector actorVector;
    private TransformEnvironment environment;
    private TransformListener listener;
    private View invalidateView;
    private TransformVectorListener vectorListener;
    private TransformTapListener tapListener;
    /**
     * Margin added around every invalidated rectangle.
     */
    private float invalidateExpand;

    public TransformDetector(boolean justScreen) {
        environment = new TransformEnvironment();
        actorVector = new TransformDetectorVector(this);
        // Order sets priority, because detect stops at the first actor that handles an event.
        // justScreen swaps rotation for the vector actor, and null slots are skipped. actorVector
        // is created in either case, so isVectoring works even when it is not in the list.
        actors = new TransformDetectorActor[] {
                new TransformDetectorCorners(this),
                new TransformDetectorSides(this),
                justScreen ? null : new TransformDetectorRotate(this),
                new TransformDetectorTranslate(this, justScreen),
                justScreen ? actorVector : null,
                new TransformDetectorTap(this)
        };
    }

    public boolean isVectoring() {
        return actorVector != null && actorVector.isWorking();
    }

    public void setInvalidateExpand(float invalidateExpand) {
        this.invalidateExpand = invalidateExpand;
    }

    public float getInvalidateExpand() {
        return invalidateExpand;
    }

    public void setListener(TransformListener listener) {
        this.listener = listener;
    }

    public void setInvalidateView(View invalidateView) {
        this.invalidateView = invalidateView;
    }

    public void setVectorListener(TransformVectorListener vectorListener) {
        this.vectorListener = vectorListener;
    }

    public void setTapListener(TransformTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public TransformDetectorVector getActorVector() {
        return actorVector;
    }

    public TransformEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(TransformEnvironment environment) {
        this.environment = environment;
    }


    @Override
    public boolean detect(DetectorEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null)
                listener.onTransformResume();
        }

        boolean handled = false;

        // Area covered before the event; it is later merged with the area afterwards, so both the
        // old and new position get repainted.
        Rect r = collectPositions();

        int type = event.getType();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The snapshot is taken on down and compared on release to decide whether to apply;
            // resetEnv runs after it.
            startingPosition = environment.getMover() == null ? null : environment.getMover().getPosition();
            environment.resetEnv();
        }

        for (TransformDetectorActor actor : actors) {
            // Without a mover, only actors that declare canWorkWithNoTransformer are offered the
            // event.
            if (actor != null && environment.getMover() == null && !actor.canWorkWithNoTransformer())
                continue;
            if (actor != null) {
                if (actor.handle(event.getAction(), event.getPointFs())) {
                    handled = true;

                    break;
                }
            }
        }

        // Release commits through onApply only when a down snapshot exists and the gesture moved
        // the object or changed its bounds. This test reads the event type, while the surrounding
        // ones read its action.
        if ((type == MotionEvent.ACTION_UP || type == MotionEvent.ACTION_CANCEL) && environment.getMover() != null && startingPosition != null) {

            boolean changed = !MatrixUtils.equal(startingPosition, environment.getMover().getPosition()) || environment.boundsChanged();

            if (changed) {
                environment.onApply();
            }
        }

        r.union(collectPositions());

        if (invalidateView != null) {
            invalidateView.invalidate(r);
        }

        // Up also ends the listener's transform session and repaints the whole view, beyond the
        // partial invalidate above.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null)
                listener.onTransformPause();
            if (invalidateView != null)
                invalidateView.invalidate();
        }

        return handled;
    }

    private Rect collectPositions() {
        Rect r;
        // While vectoring, the dirty area is the box spanned by the vector's two points; with no
        // mover it is an empty Rect, which Rect.union leaves out.
        if (isVectoring()) {
            r = GeometryUtils.toOutRect(GeometryUtils.rect(actorVector.getA(), actorVector.getB()));

            r = GeometryUtils.expand(r, invalidateExpand);

        } else {
            if (getEnvironment().getMover() == null) {
                r = new Rect();
            } else {
                // Bounds go through the mover's position as a path, so a rotated object gets the
                // box around all four transformed corners, rounded outward to whole pixels.
                Path path = new Path();
                RectF bounds = getEnvironment().getMover().getAbsoluteBounds();
                path.addRect(bounds, Path.Direction.CW);
                path.transform(getEnvironment().getMover().getPosition());
                RectF rect = new RectF();
                path.computeBounds(rect, false);
                r = GeometryUtils.toOutRect(rect);
                r = GeometryUtils.expand(r, invalidateExpand);
            }
        }
        return r;
    }

    @Override
    public void feedback(Canvas screenCanvas) {
        // The outline is mapped to screen coordinates and drawn with an identity matrix, so stroke
        // widths stay in pixels at any zoom. Actors then draw under the screen matrix inside
        // try/finally, keeping save and restore balanced.
        Matrix screen = screenCanvas.getMatrix();

        if (getEnvironment().getMover() != null) {
            Path path = getEnvironment().buildMovingPath();
            path.transform(screen);

            Path controls = getEnvironment().buildControls(screen, GeometryUtils.dpToPx(4));

            screenCanvas.save();
            Matrix mat = new Matrix();
            screenCanvas.setMatrix(mat);

            screenCanvas.drawPath(path, buildBoundsPaint());
            // Control handles are drawn only for managed settings.
            if (getEnvironment().getSettings().isManaged())
                screenCanvas.drawPath(controls, PaintUtils.getTransformablePaint());


            screenCanvas.restore();
        }
        screenCanvas.save();
        try {
            screenCanvas.setMatrix(screen);
            for (TransformDetectorActor actor : actors) {
                if (actor != null)
                    actor.feedback(screenCanvas);
            }
        } finally {
            screenCanvas.restore();
        }


    }


    /**
     * Overridable paint for the moving outline.
     */
    protected Paint buildBoundsPaint() {
        return PaintUtils.getTransformablePaint();
    }

    /**
     * Tap and vector events from actors are forwarded only when a listener is set; otherwise they
     * are dropped.
     */
    public final void handleTap(PointF pointF) {
        if (tapListener != null)
            tapListener.onTap(pointF);
    }

    public final void handleNewVector(PointF src1, PointF src2) {
        if (vectorListener != null)
            vectorListener.onVector(src1, src2);
    }
}
