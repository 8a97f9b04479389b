package com.fenlerel.msgs.opengles.renderer;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A view that draws a Renderer on a GL ES 2.0 GLSurfaceView filling it, and hands its touch events
 * to a replaceable handler. It wraps the surface rather than extending it, so that "Renderer" in
 * its subclasses is this package's renderer and not GLSurfaceView.Renderer.
 */
public class RendererView extends FrameLayout {
    public static final int RENDERMODE_WHEN_DIRTY = GLSurfaceView.RENDERMODE_WHEN_DIRTY;
    public static final int RENDERMODE_CONTINUOUSLY = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

    private final Renderer renderer = new Renderer();
    private final GLSurfaceView surfaceView;
    /**
     * Only a stored value; the surface's actual mode is set by setRenderMode and may differ from
     * it.
     */
    private int normalRenderMode = RENDERMODE_WHEN_DIRTY;
    private volatile TouchHandler touchHandler;

    public RendererView(Context context) {
        super(context);
        surfaceView = new GLSurfaceView(context);
        // The context is created for ES 2.0; this package draws through GLES20.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(renderer);
        surfaceView.setRenderMode(normalRenderMode);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Renderer getRenderer() {
        return renderer;
    }

    /**
     * Draws a frame soon; any thread.
     */
    public void requestRender() {
        surfaceView.requestRender();
    }

    /**
     * RENDERMODE_WHEN_DIRTY or RENDERMODE_CONTINUOUSLY; any thread.
     */
    public void setRenderMode(int renderMode) {
        surfaceView.setRenderMode(renderMode);
    }

    /**
     * The render mode to go back to after a temporary change, such as an animation.
     */
    public int getNormalRenderMode() {
        return normalRenderMode;
    }

    public void setNormalRenderMode(int normalRenderMode) {
        this.normalRenderMode = normalRenderMode;
    }

    /**
     * Null lets the view ignore touches; may be set from the GL thread.
     */
    public void setTouchHandler(TouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read once, so a handler cleared from the GL thread between the check and the call cannot
        // cause a null dereference.
        TouchHandler handler = touchHandler;
        return handler != null ? handler.handle(event) : super.onTouchEvent(event);
    }

    /**
     * Frees the renderer's GL objects on the GL thread and then pauses rendering, which gives up
     * the GL context; onResume starts again and the next frame rebuilds what was freed.
     */
    public void release() {
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.release();
            }
        });
        surfaceView.onPause();
    }

    public void onResume() {
        surfaceView.onResume();
    }

    /**
     * Interprets the touch events of a RendererView.
     */
    public static abstract class TouchHandler {
        /**
         * @return whether the event was used
         */
        public abstract boolean handle(MotionEvent event);
    }

    /**
     * A one-finger gesture: start at the touch-down point, handle for every move with the
     * touch-down point and the current one, over at the release point.
     */
    public static abstract class SimpleHandler extends TouchHandler {
        private PointF down;

        /**
         * @return false to ignore the rest of the gesture; true by default
         */
        public boolean start(PointF a) {
            return true;
        }

        /**
         * Does nothing by default.
         */
        public void handle(PointF a, PointF b) {
        }

        /**
         * Does nothing by default.
         */
        public void over(PointF b) {
        }

        @Override
        public boolean handle(MotionEvent event) {
            PointF point = new PointF(event.getX(), event.getY());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false on ACTION_DOWN makes Android stop sending the rest of that
                    // gesture to this view.
                    down = start(point) ? point : null;
                    return down != null;
                case MotionEvent.ACTION_MOVE:
                    if (down == null) {
                        return false;
                    }
                    handle(down, point);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (down == null) {
                        return false;
                    }
                    down = null;
                    over(point);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture ends without a call to over.
                    down = null;
                    return true;
                default:
                    // Other actions, such as a second finger, are claimed only while a gesture is
                    // under way.
                    return down != null;
            }
        }
    }
}
