/*
 * Decides for each touch stream on the editor whether it pans and zooms the project, goes to the
 * current tool, or becomes a tap or long press. detect works in one of three modes. In proxy mode
 * events go to the tool. In zoomer mode they feed the inner Zoomer, which rewrites the project
 * position through Zoom. Otherwise events are buffered until the gesture is classified and then
 * replayed to whichever side takes it. A zoom lock overrides all of this and sends everything to
 * the Zoomer. reset clears the mode flags and pending tap timers before a new mode is set.
 */
package com.fenlerel.msgs.editor.editor;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.common.transform.motion.MotionDetector;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.layers.Project;

import java.util.ArrayList;
import java.util.List;

public class ZoomWrapper {
    /**
     * Long-press delay in milliseconds, used with postDelayed.
     */
    public static final int TIMEOUT = 400;
    public static final MsgsLogger logger = MsgsLogger.get(ZoomWrapper.class);
    /**
     * Events of a gesture not yet classified, kept so they can be replayed to the tool or the
     * Zoomer.
     */
    private List<DetectorEvent> events = new ArrayList<DetectorEvent>();
    /**
     * Position of the last ACTION_DOWN, used for the move threshold, the tap and the long-press
     * event.
     */
    private PointF pointer;
    private Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
            onClick();
        }
    };
    private Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
            onLongClick();
        }
    };
    private boolean isZoomLocked = false;
    /**
     * When set and a tool exists, two-finger gestures go to poly2poly with all four points instead
     * of a midpoint pan plus a damped scale.
     */
    private boolean isZoomFree = false;
    /**
     * Called without a null check, so it must be set before detect handles a zoom.
     */
    private Listener zoomListener = null;
    private boolean isProxy = false;
    private boolean isZoomer = false;
    private Editor editor;
    /**
     * True from a down until the gesture becomes anything else; only then does an up count as a
     * tap.
     */
    private boolean waitingForClick;
    private Handler handler;
    private Zoomer zoomer;

    public ZoomWrapper(Editor editor) {
        this.editor = editor;
        // Bound to the Looper of the constructing thread, so the tap and long-press runnables run
        // on that thread.
        this.handler = new Handler();
        Transformable transformable = new Transformable() {

            private RectF absBnds;

            @Override
            public RectF getAbsoluteBounds() {
                // The project size is read once, on first use, and cached for the life of this
                // wrapper.
                if (absBnds == null) {
                    Project project = editor.getProjectContext().getProject();
                    absBnds = new RectF(0, 0, project.getWidth(), project.getHeight());
                }
                return absBnds;
            }

            @Override
            public Matrix getPosition() {
                return editor.getZoom().getPosition();
            }

            @Override
            public void setPosition(Matrix m) {
                editor.getZoom().setPosition(m);
            }
        };
        zoomer = new Zoomer(transformable);
    }

    public void setZoomListener(Listener listener) {
        this.zoomListener = listener;
    }

    public boolean isZoomLocked() {
        return isZoomLocked;
    }

    public void setZoomLocked(boolean zoomLocked) {
        isZoomLocked = zoomLocked;
    }

    public boolean isZoomFree() {
        return isZoomFree;
    }
    
    public void setZoomFree(boolean zoomFree) {
        isZoomFree = zoomFree;
    }

    /**
     * Returns the world-to-screen scale factor, for example 2 when one world unit spans two screen
     * pixels.
     */
    private float getZoomAsPercent() {
        Zoom zoom = editor.getZoom();
        return zoom.getWorldOnScreen().mapRadius(1);
    }

    private Tool getTool() {
        return editor.getTool();
    }

    public void triggerZoomUnlocked() {
        zoomListener.onZoomUnlocked();
    }

    public void detect(DetectorEvent event) {
        // Locked zoom: every event goes to the Zoomer, the tool never sees touches, and listener
        // calls follow the gesture phase.
        if (isZoomLocked()) {
            zoomer.detect(event);

            if (event.isDownOrLongDown()) {
                zoomListener.onZoomStarted();
            } else if (event.isMove()) {
                zoomListener.onZoomProgress(getZoomAsPercent());
            } else if (event.isUpOrCancel()) {
                zoomListener.onZoomOver();
                if (getTool() != null) {
                    getTool().onZoomOver();
                }
            }
            editor.invalidate();
        } else if (isProxy && getTool() != null) {
            getTool().onTouch(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                reset();
            }
        } else if (isZoomer) {
            // The up event still reaches the Zoomer below after reset, so its start points get
            // cleared.
            if (event.isUpOrCancel()) {
                zoomListener.onZoomOver();
                if (getTool() != null) {
                    getTool().onZoomOver();
                }
                reset();
            }
            zoomer.detect(event);
            zoomListener.onZoomProgress(getZoomAsPercent());
            editor.invalidate();
        } else {
            // The current event is buffered first, so any replay below includes it.
            events.add(event);
            if (event.getPointerCount() > 1) {
                // A second finger has arrived. The tool may claim it through shouldStartNow;
                // otherwise the buffered single-finger events and this one are replayed into the
                // Zoomer, so its baseline starts from the first down.
                if (getTool() != null && getTool().shouldStartNow(event.getPointer())) {
                    reset();
                    isProxy = true;
                    flushEvents();
                } else {
                    reset();
                    isZoomer = true;
                    for (DetectorEvent e : events) {
                        zoomer.detect(e);
                    }
                    zoomListener.onZoomStarted();
                    editor.invalidate();
                    events.clear();
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A new down drops any leftover buffer and timers, then starts the long-press
                // countdown.
                this.pointer = event.getPointer(0);
                reset();
                events.clear();
                events.add(event);
                waitingForClick = true;
                handler.postDelayed(longClickRunnable, TIMEOUT);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moving more than 10 dp from the down point hands the gesture to the tool and
                // replays the buffer; with no tool, moves stay buffered and a later second finger
                // can still start a zoom.
                if (getTool() != null && GeometryUtils.distance(pointer, event.getPointer(0)) > GeometryUtils.dpToPx(10)) {
                    reset();
                    isProxy = true;
                    flushEvents();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // An up before the timeout cancels the long press; if nothing else has claimed the
                // gesture, the tap is posted.
                handler.removeCallbacks(longClickRunnable);
                if (waitingForClick) {
                    reset();
                    handler.post(clickRunnable);
                }
            }
        }
    }

    /**
     * The caller must already have checked that getTool() is not null; the buffer is emptied
     * afterwards.
     */
    private void flushEvents() {
        for (DetectorEvent e : events) {
            getTool().onTouch(e);
        }
        events.clear();
    }

    public void feedbackOnScreen(Canvas canvas) {
        if (getTool() != null) {
            getTool().feedbackOnScreen(canvas);
        }
    }

    /**
     * Clears the mode flags and pending timers but not the event buffer; callers clear the buffer
     * where needed.
     */
    private void reset() {
        waitingForClick = false;
        handler.removeCallbacks(longClickRunnable);
        handler.removeCallbacks(clickRunnable);
        isProxy = false;
        isZoomer = false;
    }

    public void onClick() {
        if (getTool() != null)
            getTool().onTap(pointer);
    }

    public void onLongClick() {
        // The tool, if any, receives every later event in proxy mode; without a tool no tap
        // follows, because waitingForClick stays false.
        reset();
        if (getTool() != null) {
            isProxy = true;
        }
        events.clear();
        if (getTool() != null) {
            // A synthetic long-down event at the down position tells the tool a long press
            // started.
            DetectorEvent event = new DetectorEvent(DetectorEvent.ACTION_LONG_DOWN, pointer);
            getTool().onTouch(event);
        }
    }

    public interface Listener {
        void onZoomStarted();

        void onZoomProgress(float progress);

        void onZoomOver();

        void onZoomUnlocked();
    }

   /**
    * Turns touch events into position changes of the Transformable. Each change is measured
    * against the matrix captured at the start of the current one- or two-finger phase, so each
    * step replaces the previous one instead of adding to it.
    */
   private class Zoomer extends MotionDetector {
        private Transformable transformable;
        private Matrix original;
        private PointF startFirst;
        private PointF startSecond;

        public Zoomer(Transformable transformable) {
            super();
            this.transformable = transformable;
        }

        @Override
        public boolean detect(DetectorEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                original = transformable.getPosition();
                startFirst = event.getPointer(0);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                startSecond = null;
                startFirst = null;
            } else if (event.getPointerCount() == 1) {
                // Going from two fingers to one rebases on the current position and finger, so the
                // view does not jump when a finger lifts.
                if (startSecond != null) {
                    original = transformable.getPosition();
                    startFirst = event.getPointer(0);
                    startSecond = null;
                }
                // One finger pans: the start and current points go to poly2poly, and the result is
                // applied after the original matrix.
                transformable.setPosition(MatrixUtils.concat(original, MatrixUtils.poly2poly(new PointF[]{startFirst, event.getPointer(0)})));
            } else if (event.getPointerCount() == 2) {
                // The first two-finger event only records the baseline; changes start with the
                // next event.
                if (startSecond == null) {
                    original = transformable.getPosition();
                    startFirst = event.getPointer(0);
                    startSecond = event.getPointer(1);
                } else {
                        PointF currentFirst = event.getPointer(0);
                        PointF currentSecond = event.getPointer(1);
                    if (getTool() != null && isZoomFree()) {

                        // Free mode passes both start points and both current points to poly2poly
                        // in one array.
                        transformable.setPosition(MatrixUtils.concat(original, MatrixUtils.poly2poly(new PointF[]{startFirst, startSecond, currentFirst, currentSecond})));
                    } else {
                        // Otherwise the midpoint shift pans the view, and the damped scale is
                        // applied around the current midpoint.
                        PointF currentMiddle = GeometryUtils.middle(currentFirst, currentSecond);
                        PointF startMiddle = GeometryUtils.middle(startFirst, startSecond);
                        Matrix translate = MatrixUtils.poly2poly(new PointF[]{startMiddle, currentMiddle});
                        Matrix scale = MatrixUtils.getScale(dampedScale(currentFirst, currentSecond), currentMiddle.x, currentMiddle.y);

                        transformable.setPosition(MatrixUtils.concat(original, translate, scale));
                    }
                }
            }
            return true;
        }

        /**
         * Spreading the fingers scales in proportion, so going from 100 to 200 pixels gives 2.
         * Pinching maps into the range 0.5 to 1: with distanceMin m, a current distance at or
         * below m gives 0.5, and one halfway between m and the start distance gives 0.75. A single
         * pinch can therefore at most halve the size.
         */
        public float dampedScale(PointF currentFirst, PointF currentSecond) {
            float distanceInitial = GeometryUtils.distance(startFirst, startSecond);
            float distanceCurrent = GeometryUtils.distance(currentFirst, currentSecond);
            float f;
            if (distanceCurrent < distanceInitial) {
                // Using 0 when the start distance is not above ICON_SIZE keeps the denominator
                // below positive.
                float distanceMin = distanceInitial > GeometryUtils.ICON_SIZE ? GeometryUtils.ICON_SIZE : 0f;
                float distancePercent = 0.5f * (Math.max(distanceCurrent, distanceMin) - distanceMin) / (distanceInitial - distanceMin);   //from 1 to 0.5
                f = 0.5f + distancePercent;
            } else {
                f = distanceCurrent / distanceInitial;
            }
            return f;
        }
    }
}
