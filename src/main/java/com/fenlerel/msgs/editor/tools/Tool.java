/*
 * Base class for editor tools. It maps touch events and taps from screen to world coordinates,
 * draws feedback in world units and invalidates areas through a LayersRenderer it creates on first
 * use. A down or long-down event first checks assertToolEnabled; if that fails, a toast is shown
 * and the rest of the gesture is dropped. History can be pushed to the editor at once, or
 * debounced by DelayedHistoryHandler, which pushes 500 ms after the last post and is flushed when
 * the tool finishes. LocalHistory keeps a tool-private undo stack of versions that load and
 * release their own state.
 */
package com.fenlerel.msgs.editor.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.widget.Toast;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.RectUtils;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.Zoom;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Project;
import com.fenlerel.msgs.editor.model.HistoryType;
import com.fenlerel.msgs.editor.model.ProjectContext;
import com.fenlerel.msgs.editor.render.LayersRenderer;

import java.util.ArrayList;
import java.util.List;

public class Tool {

    public static final MsgsLogger logger = MsgsLogger.get(Tool.class);

    /**
     * Built in the constructor, where it creates an android.os.Handler, so a Tool must be
     * constructed on a thread that has a Looper.
     */
    private DelayedHistoryHandler historyHandler;
    /**
     * Set on each down or long-down event and kept for the whole gesture, so moves and ups that
     * follow a refused down are ignored.
     */
    private boolean skip;
    private Editor editor;
    private LayersRenderer renderer;

    public Tool(Editor editor) {
        this.editor = editor;
        this.historyHandler = new DelayedHistoryHandler();
    }

    public Editor getEditor() {
        return editor;
    }

    public Context getContext() {
        return getEditor().getContext();
    }

    /**
     * The editor draws through its own Renderer; this tool keeps a LayersRenderer over the same
     * editor, made on first use.
     */
    public LayersRenderer getRenderer() {
        if (renderer == null) {
            renderer = new LayersRenderer(getEditor());
        }
        return renderer;
    }

    public Zoom getZoom() {
        return getEditor().getZoom();
    }

    public ProjectContext getProjectContext() {
        return getEditor().getProjectContext();
    }

    public Project getProject() {
        return getProjectContext().getProject();
    }

    /**
     * The working layer id is looked up in the project tree on every call; the result is null when
     * no id is set.
     */
    public Layer getWorkingLayer() {
        String id = getEditor().getWorkingLayerId();
        return id == null ? null : getProject().getRoot().findLayerById(id);
    }

    /**
     * The project context's clip shape is turned into a Region relative to the project bounds.
     */
    public Region getClippingRegion() {
        return getProjectContext().getClipperOrProjectBounds().getRegion(getProjectContext().getProject().getProjectBounds());
    }

    public void onEditorBoundsChanged() {
    }

    public void invalidateLayer(Layer layer) {
        invalidateWorldRect(layer.getData().getWorldBounds());
    }

    /**
     * Float world rects are converted to integer Rects by RectUtils.buildRect before they are
     * invalidated.
     */
    public void invalidateWorldRect(RectF rect) {
        invalidateWorldRect(RectUtils.buildRect(rect));
    }

    public void invalidateWorldRect(Rect rect) {
        getRenderer().invalidateEditorWorldRect(rect);
    }

    /**
     * The rect is grown by expand through GeometryUtils.expand before it is invalidated.
     */
    public void invalidateWorldRect(Rect rect, float expand) {
        invalidateWorldRect(GeometryUtils.expand(rect, expand));
    }

    public void invalidateScreenRect(RectF rect) {
        invalidateScreenRect(RectUtils.buildRect(rect));
    }

    public void invalidateScreenRect(Rect rect) {
        getRenderer().invalidateEditorScreenRect(rect);
    }

    public void invalidateEditor() {
        getRenderer().invalidateEditor();
    }

    public void onToolStart() {
    }

    /**
     * Any pending delayed history is pushed before the listener is told the tool has finished, so
     * a change still inside its 500 ms wait is not dropped.
     */
    public void onToolFinish(ToolFinishListener listener) {
        flushDelayedHistory();
        listener.onToolFinished();
    }

    public void assertToolEnabled() throws ToolNotEnabledException {
    }

    public boolean shouldStartNow(PointF pointer) {
        /** default implementation */
        return false;
    }


    /**
     * Final, so every subclass goes through the enable check; only down and long-down events run
     * the check again.
     */
    public final void handleDispatchedEvent(DetectorEvent event) {
        if (event.isDownOrLongDown()) {
            try {
                assertToolEnabled();
                skip = false;
            } catch (final ToolNotEnabledException e) {
                skip = true;
                // The toast is shown from a Runnable posted through the editor rather than inside
                // this event handler.
                getEditor().post(new Runnable() {
                    public void run() {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        if (!skip) {
            handleOnScreenEvent(event);
        }
    }

    /**
     * Maps the event into world coordinates with the worldOnScreen matrix; a subclass that
     * overrides this method receives screen coordinates instead.
     */
    public void handleOnScreenEvent(DetectorEvent event) {
        handleOnWorldEvent(new DetectorEvent(getZoom().getWorldOnScreen(), event));
    }

    public void handleOnWorldEvent(DetectorEvent event) {

    }

    public void handleTapOnScreen(PointF pointF) {
        handleTapOnWorld(MatrixUtils.transform(pointF, getZoom().getScreenOnWorld()));
    }

    public void handleTapOnWorld(PointF pointF) {
    }

    public void feedbackOnWorld(Canvas canvas) {
    }

    /**
     * The worldOnScreen matrix is concatenated with the canvas matrix so feedbackOnWorld can draw
     * in world units. save and restore keep that matrix from affecting later drawing.
     */
    public void feedbackOnScreen(Canvas canvas) {
        canvas.save();
        canvas.setMatrix(MatrixUtils.concat(getZoom().getWorldOnScreen(), canvas));
        feedbackOnWorld(canvas);
        canvas.restore();
    }

    protected void setWorkingLayerAndRestart(Layer layer) {
        getEditor().setWorkingLayerSafe(layer == null ? null : layer.getId());
    }

    protected void setWorkingLayerNoRestart(Layer layer) {
        getEditor().setWorkingLayer(layer);
    }

    private LocalHistory localHistory;

    /**
     * Replacing the local history notifies the editor so its undo and redo state is re-read.
     * Passing null drops the history, after which canUndoLocal and canRedoLocal return false.
     */
    public void setLocalHistory(LocalHistory localHistory) {
        this.localHistory = localHistory;
        getEditor().triggerHistoryStateChanged();
    }

    public LocalHistory getLocalHistory() {
        return localHistory;
    }

    public boolean canUndoLocal() {
        return getLocalHistory() != null && getLocalHistory().canUndo();
    }

    public boolean canRedoLocal() {
        return getLocalHistory() != null && getLocalHistory().canRedo();
    }

    public void undoLocal() {
        if (canUndoLocal()) {
            getLocalHistory().undo();
        }
    }

    public void redoLocal() {
        if (canRedoLocal()) {
            getLocalHistory().redo();
        }
    }

    public boolean canQuicklyUnlock() {
        return true;
    }

    protected void pushHistory(HistoryType version) {
        getEditor().pushHistory(version);
    }

    /**
     * Locked only when there are local undo steps and the tool cannot be quickly unlocked. With
     * the default canQuicklyUnlock of true, a base Tool is never locked.
     */
    public boolean isToolLocked() {
        return canUndoLocal() && !canQuicklyUnlock();
    }

    public void unlockQuicklyIfPossible() {
        /** empty implementation. */
    }

    public DelayedHistoryHandler getHistoryHandler() {
        return historyHandler;
    }

    public HistoryType getHistoryType() {
        return getHistoryHandler().getType();
    }

    public void setHistoryType(HistoryType type) {
        getHistoryHandler().setType(type);
    }

    public void suspendDelayedHistory() {
        getHistoryHandler().suspendDelayedHistory();
    }

    public void postHistoryDelayed() {
        getHistoryHandler().postHistoryDelayed();
    }

    public void flushDelayedHistory() {
        getHistoryHandler().flushDelayedHistory();
    }

    // inner classes

    protected class ToolNotEnabledException extends Error {

        public ToolNotEnabledException(Context context, int  error) {
            this(context.getString(error));
        }

        public ToolNotEnabledException(String detailMessage) {
            super(detailMessage);
        }
    }

    private class DelayedHistoryHandler implements Runnable {

        /**
         * pending records that a push is owed, so flushDelayedHistory pushes only if a post has
         * happened since the last push.
         */
        private boolean pending;
        private HistoryType type = HistoryType.unknown;
        private Handler handler;

        public DelayedHistoryHandler() {
            this.handler = new Handler();
        }

        public HistoryType getType() {
            return type;
        }

        public void setType(HistoryType type) {
            this.type = type;
        }

        /**
         * Cancels the queued push but leaves pending set, so a later flush still pushes.
         */
        public synchronized void suspendDelayedHistory() {
            handler.removeCallbacks(this);
        }

        /**
         * Every post restarts the 500 ms wait. For example, posts at 0, 300 and 600 ms produce a
         * single push at about 1100 ms.
         */
        public synchronized void postHistoryDelayed() {
            pending = true;
            handler.removeCallbacks(this);
            int DELAY = 500;
            handler.postDelayed(this, DELAY);
        }

        /**
         * When a push is owed, it runs at once on the calling thread. The queued callback is
         * removed first so the same change is not pushed a second time.
         */
        public synchronized void flushDelayedHistory() {
            handler.removeCallbacks(this);
            if (pending) {
                run();
            }
        }

        /**
         * pending is cleared before the push. The type is read at push time, so a setType made
         * while a push is waiting applies to that push.
         */
        public synchronized void run() {
            pending = false;
            pushHistory(type);
        }
    }

    protected class LocalHistory {

        private List<LocalHistoryVersion> versions;
        /**
         * Index of the version currently loaded; the constructor sets it to 0, so -1 never
         * survives construction.
         */
        public int current = -1;

        public LocalHistory(LocalHistoryVersion t) {
            this.versions = new ArrayList<LocalHistoryVersion>();
            current = 0;
            versions.add(t);
        }

        /**
         * A new version drops and releases every version after current. For example, with 5
         * versions and current at 2, indexes 4 and 3 are released and the new version becomes
         * index 3. The project history's future versions are released as well.
         */
        public void push(LocalHistoryVersion t) {
            while (current < versions.size() - 1) {
                LocalHistoryVersion remove = versions.remove(versions.size() - 1);
                remove.release();
            }
            versions.add(t);
            current = versions.size() - 1;
            getProjectContext().getHistory().releaseFutureVersions();
            getEditor().triggerHistoryStateChanged();
        }

        public boolean canUndo() {
            return current > 0;
        }

        public boolean canRedo() {
            return current < versions.size() - 1;
        }

        /**
         * undo and redo expect canUndo or canRedo to have been checked, as undoLocal and redoLocal
         * do; called at either end, the index leaves the list's range and get throws.
         */
        public void undo() {
            current--;
            versions.get(current).load();
            getRenderer().invalidateEditor();
            getEditor().triggerHistoryStateChanged();
        }

        public void redo() {
            current++;
            versions.get(current).load();
            getRenderer().invalidateEditor();
            getEditor().triggerHistoryStateChanged();
        }
    }

    protected interface LocalHistoryVersion {
        void load();
        void release();
    }

    public interface ToolFinishListener {
        void onToolFinished();
    }
}
