/*
 * Feeds touch events through a pluggable PathBuilder, redraws the affected part of a view as the
 * shape changes, and hands the finished path to a listener on release. setView, setPathBuilder and
 * setPreviewer must be called before any event or drawing arrives, because those fields are used
 * without null checks. The listener is optional.
 */
package com.fenlerel.msgs.common.vector;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.motion.MotionDetector;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.serialize.SerializablePath;
import com.fenlerel.msgs.utils.DrawUtils;

public class RegionBuilder extends MotionDetector {
    private Rect clip = new Rect();
    private View view;
    private RegionBuilderListener listener;
    private Previewer previewer;
    private SerializablePath path;
    private PathBuilder pathBuilder;

    public void setClip(Rect clip) {
        this.clip = clip;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setListener(RegionBuilderListener listener) {
        this.listener = listener;
    }

    public void setPreviewer(Previewer previewer) {
        this.previewer = previewer;
    }

    public void setPathBuilder(PathBuilder pathBuilder) {
        this.pathBuilder = pathBuilder;
    }

    @Override
    public boolean detect(DetectorEvent event) {
        // The bounds from before and after the builder runs are unioned, so the redraw covers both
        // the old and the new shape. An empty RectF from a null path adds nothing to the union.
        RectF original = collectBounds();
        path = pathBuilder.handle(event);
        original.union(collectBounds());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onRegionChanged(path);
            }
            view.invalidate();
            // Clearing the path ends the preview that feedback draws and makes the next gesture
            // start from empty old bounds.
            path = null;
        }
        view.invalidate(GeometryUtils.expand(GeometryUtils.toOutRect(original), GeometryUtils.dpToPx(2)));
        return true;
    }

    public RectF collectBounds() {
        return path == null ? new RectF() : path.getBounds();
    }

    @Override
    public void feedback(Canvas canvas) {
        previewer.preview(canvas, null, null);
        if (path != null) {
            DrawUtils.drawNormal(canvas, path.getPath(), DrawUtils.buildClipperPaint());
        }
    }
}
