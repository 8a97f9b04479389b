/*
 * An Android view that holds one image project: it draws the project through a renderer under a
 * zoom matrix, sends touches to a zoom wrapper, and exposes inner controllers for layer editing,
 * merging, deletion, creation, grouping and file output. Most project changes pass through
 * ToolsController.stopRunAndStart. That call deactivates the current tool, runs the change
 * (synchronously or through an Executor that signals completion), refreshes the renderer and then
 * starts a tool again, usually the same one. Changes that alter the project end in pushHistory,
 * which records a history step and posts listener notifications to the UI thread. Undo asks the
 * active tool's own state before the project history, while redo asks the project history first.
 * The preferred size for new projects is kept in SharedPreferences.
 */
package com.fenlerel.msgs.editor.editor;

import static android.graphics.Path.Direction.CW;
import static com.fenlerel.msgs.common.draw.DrawUtils.buildClipperPaint;
import static com.fenlerel.msgs.common.draw.DrawUtils.drawNormal;
import static com.fenlerel.msgs.common.draw.DrawUtils.getBackgroundGridPaint;
import static com.fenlerel.msgs.common.geometry.GeometryUtils.dpToPx;
import static com.fenlerel.msgs.common.geometry.GeometryUtils.getDisplaySize;
import static com.fenlerel.msgs.common.geometry.GeometryUtils.toOutRect;
import static com.fenlerel.msgs.common.geometry.MatrixUtils.concat;
import static com.fenlerel.msgs.common.geometry.MatrixUtils.getScale;
import static com.fenlerel.msgs.common.geometry.MatrixUtils.poly2poly;
import static com.fenlerel.msgs.common.geometry.MatrixUtils.transform;
import static com.fenlerel.msgs.dragdrop.InsertLocation.after;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.analytics.AnalyticsHandler;
import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.io.ZipUtility;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.system.error.NonFatalException;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.common.ui.color.OptionColorEyedropper;
import com.fenlerel.msgs.common.ui.color.OptionColorEyedropperCallback;
import com.fenlerel.msgs.common.ui.confirm.ConfirmedListener;
import com.fenlerel.msgs.common.ui.confirm.Confirmer;
import com.fenlerel.msgs.dragdrop.InsertLocation;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.brushes.BrushTipManager;
import com.fenlerel.msgs.editor.layers.Base;
import com.fenlerel.msgs.editor.layers.BlendMode;
import com.fenlerel.msgs.editor.layers.Group;
import com.fenlerel.msgs.editor.layers.Item;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Mask;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.layers.Project;
import com.fenlerel.msgs.editor.model.HistoryType;
import com.fenlerel.msgs.editor.model.PixelsClipboard;
import com.fenlerel.msgs.editor.model.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectFiles;
import com.fenlerel.msgs.editor.model.ProjectLayerDrawable;
import com.fenlerel.msgs.editor.rsc.ResourcesManager;
import com.fenlerel.msgs.editor.settings.Action;
import com.fenlerel.msgs.editor.settings.FontsManager;
import com.fenlerel.msgs.editor.tools.ToolAbstractDraw;
import com.fenlerel.msgs.editor.tools.ToolAdjustment;
import com.fenlerel.msgs.editor.tools.ToolClipper;
import com.fenlerel.msgs.editor.tools.ToolColorPicker;
import com.fenlerel.msgs.editor.tools.ToolCropper;
import com.fenlerel.msgs.editor.tools.ToolDrawBrush;
import com.fenlerel.msgs.editor.tools.ToolDrawErase;
import com.fenlerel.msgs.editor.tools.ToolDrawMask;
import com.fenlerel.msgs.editor.tools.ToolDrawSimple;
import com.fenlerel.msgs.editor.tools.ToolFill;
import com.fenlerel.msgs.editor.tools.ToolFrame;
import com.fenlerel.msgs.editor.tools.ToolGl;
import com.fenlerel.msgs.editor.tools.ToolLiquify;
import com.fenlerel.msgs.editor.tools.ToolShape;
import com.fenlerel.msgs.editor.tools.ToolSmudge;
import com.fenlerel.msgs.editor.tools.ToolSticker;
import com.fenlerel.msgs.editor.tools.ToolTexter;
import com.fenlerel.msgs.editor.tools.ToolTransform;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The view is its own touch listener. Implementing OptionColorEyedropper lets color widgets ask it
 * to pick a color from the canvas through a temporary color-picker tool.
 */
public class Editor extends FrameLayout implements View.OnTouchListener, OptionColorEyedropper {
    public static final MsgsLogger logger = MsgsLogger.get(Editor.class);
    /**
     * Both preference keys are built from the Size class name with a ".width" or ".height" suffix.
     * They are stored in a SharedPreferences file named after this class, so renaming either class
     * changes where stored sizes are looked up.
     */
    public static final String KEY_WIDTH = Size.class.getName() + ".width";
    public static final String KEY_HEIGHT = Size.class.getName() + ".height";

    private AnalyticsHandler analyticsHandler;
    private FontsManager fontsManager;
    /**
     * Reset on every down event. It stays true for the rest of a gesture that the listener
     * claimed, so those move and up events never reach the zoom wrapper.
     */
    private boolean skipEvents = false;
    /**
     * Holds the position matrix that maps project coordinates to the screen. It stays null until
     * the first draw fits the project into the view.
     */
    private Zoom zoom = new Zoom(this);

    /**
     * Turns touch events into zoom and tool gestures and draws its own on-screen feedback after
     * the project is drawn.
     */
    private ZoomWrapper zoomWrapper = new ZoomWrapper(this);
    private ProjectContext projectContext;
    private EditController editController = new EditController();
    private MergingController mergingController = new MergingController();
    private DeleteContentController deleteContentController = new DeleteContentController();
    private CreateContentController createContentController = new CreateContentController();
    private GroupingController groupingController = new GroupingController();
    private OutputController outputController = new OutputController();
    private FingerPreview fingerPreview = new FingerPreview();

    private EditorListener editorListener;
    /**
     * Final and built in the constructor because it needs a reference to this view. Undo, redo,
     * resize and the merge operations rebuild or refresh it.
     */
    private final Renderer renderer;
    private ToolsController toolsController;
    private TextEditor textEditor;
    private Paint borderPaint;

    /**
     * Needs a non-null project context, because savePreferedSize reads the project size during
     * construction.
     */
    protected Editor(Context context, EditorListener editorListener, ProjectContext projectContext) {
        super(context);

        this.editorListener = editorListener;
        this.projectContext = projectContext;
        this.renderer = new Renderer(this);
        this.toolsController = new ToolsController();
        this.textEditor = new TextEditorDefault(getContext(), this);
        // BrushTipManager is handed the context statically, so it is shared by every editor
        // instance.
        BrushTipManager.setContext(getContext());

        setBackgroundColor(getContext().getResources().getColor(R.color.editor_background));
        // A 1dp stroke drawn around the project rectangle in every frame.
        borderPaint = SerializablePaint.stroke(getResources().getColor(R.color.editor_border), dpToPx(1f)).getPaint();

        setOnTouchListener(this);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Stores the size of the project being opened as the default for the next new project.
        savePreferedSize();

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect outRect = new Rect();
                Editor.this.getWindowVisibleDisplayFrame(outRect);
            }
        });
    }

    /**
     * Writes the current project size through setPreferedProjectSize. getPreferedProjectSize later
     * returns it as the default for new projects.
     */
    public void savePreferedSize() {
        setPreferedProjectSize(getContext(), getProjectSize());
    }

    /**
     * Error reports attach the project's working directory as extra data.
     */
    public File getErrorAdditionalData() {
        return getProjectContext().getWorkingDirectory();
    }

    public AnalyticsHandler getAnalyticsHandler() {
        return analyticsHandler;
    }

    public void setAnalyticsHandler(AnalyticsHandler analyticsHandler) {
        this.analyticsHandler = analyticsHandler;
    }

    public Zoom getZoom() {
        return zoom;
    }

    public ProjectContext getProjectContext() {
        return projectContext;
    }

    public TextEditor getTextEditor() {
        return textEditor;
    }

    public void setTextEditor(TextEditor textEditor) {
        this.textEditor = textEditor;
    }

    public ResourcesManager getResourcesManager() {
        // Content resources belong to the history, so undo and redo see the same resource set.
        return getProjectContext().getHistory().getContentResourceManager();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Nothing is moved before the first draw has fitted the project, because the position is
        // still null until then.
        if (getZoom() != null && getZoom().getPosition() != null) {
            // Maps the old view center onto the new one so the project keeps its place relative to
            // the center. For example, going from 1080x1920 to 1920x1080 maps (540,960) to
            // (960,540), a shift of +420 and -420. The int division rounds odd sizes down.
            final Matrix mFit = MatrixUtils.poly2poly(
                    new PointF[]{
                            new PointF(oldw / 2, oldh / 2),
                            new PointF(w / 2, h / 2)
                    });

            getZoom().setPosition(MatrixUtils.concat(getZoom().getPosition(), mFit));
            invalidate();

            // The tool is told only after the zoom position has been updated, so it sees the new
            // mapping.
            if (getTool() != null) {
                getTool().onEditorSizeChanged();
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Each raw event is wrapped once, and the same wrapper is used for the down test and for
        // the zoom wrapper.
        DetectorEvent detectorEvent = new DetectorEvent(event);

        if (detectorEvent.isDown()) {
            // When the listener returns true on a down event, the whole gesture belongs to it.
            // skipEvents stays set until the next down, and this down event returns false.
            if (editorListener.onEditorTouched()) {
                skipEvents = true;
                return false;
            } else {
                skipEvents = false;
            }
        }

        if (!skipEvents) {
            zoomWrapper.detect(detectorEvent);
        }

        // Every event while a finger is set redraws the magnifier area, so the preview follows the
        // finger.
        if (fingerPreview.getFinger() != null) {
            fingerPreview.invalidateFinger();
        }

        // Returning true for everything else keeps the rest of the gesture coming to this
        // listener.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getTool() != null) {
            // The tool gets its chance to update state before anything is drawn in this frame.
            getTool().prepareForDraw();
        }

        ProjectContext projectContext = getProjectContext();

        if (projectContext != null) {
            // The first fit is delayed until draw time, when the view has its laid-out size.
            if (zoom.getPosition() == null) {
                zoom.fitProject();
            }

            // The project bounds go through the zoom position into a screen path. The path is
            // filled with the background grid paint first and then outlined with the border.
            Path projectPath = transform(new RectF(getProjectContext().getProject().getBounds()), zoom.getPosition());
            canvas.drawPath(projectPath, getBackgroundGridPaint());
            canvas.drawPath(projectPath, borderPaint);

            canvas.save();
            // The renderer works in world coordinates. The world-on-screen matrix is combined with
            // the canvas's current matrix, and the save/restore pair keeps the overlays below in
            // plain screen coordinates.
            canvas.setMatrix(concat(getZoom().getWorldOnScreen(), canvas));
            getRenderer().draw(canvas);
            canvas.restore();

            // The selection outline from the clipper is drawn above the project. Its bounds path
            // is mapped with the zoom position, the same matrix used for the project rectangle.
            if (projectContext.getClipper() != null) {
                Path bounds = projectContext.getClipper().getBounds();
                bounds.transform(getZoom().getPosition());
                drawNormal(canvas, bounds, buildClipperPaint());
            }

            // Zoom feedback and the finger magnifier are drawn last, so they sit on top of the
            // project and the selection.
            zoomWrapper.feedbackOnScreen(canvas);

            if (fingerPreview.getFinger() != null) {
                fingerPreview.drawFingerPreview(canvas);
            }

            // When the view's tag equals this class's name, every frame is overlaid with a random
            // color, so each redraw becomes visible.
            if (getClass().getName().equals(getTag())) {
                canvas.drawColor(DrawUtils.randomColor(100));
            }
        }
    }

    /**
     * A circular magnifier near the top-left corner that shows the project around the finger at
     * twice the scale. It is drawn only while setFinger has supplied a point.
     */
    private class FingerPreview {
        private PointF finger;
        private Rect fingerPreviewRect;

        private FingerPreview() {
            // The circle's box is 2*radius square, offset 6dp right and 54dp down. At a density of
            // 2 the radius is 96px and the box runs from (12,108) to (204,300), with its center at
            // (108,204).
            int radius = dpToPx(48);
            int offsetx = dpToPx(6);
            int offsety = dpToPx(54);

            fingerPreviewRect = new Rect(offsetx, offsety, offsetx + 2 * radius, offsety + 2 * radius);
        }

        public void drawFingerPreview(Canvas screenCanvas) {
            if (finger != null) {
                Path path = new Path();
                path.addOval(new RectF(fingerPreviewRect), CW);

                // A white disc with a 4dp shadow offset 4dp right and down, then a 4dp ring in the
                // "lighter" color drawn over it.
                Paint paint = SerializablePaint.fill(Color.WHITE).getPaint();
                final int rr = dpToPx(4);
                paint.setShadowLayer(rr, rr, rr, Color.argb(120, 0, 0, 0));

                int borderColor = getContext().getResources().getColor(R.color.lighter);

                screenCanvas.drawPath(path, paint);
                screenCanvas.drawPath(path, SerializablePaint.stroke(borderColor, dpToPx(4)).getPaint());

                screenCanvas.save();
                // Clipping to the circle keeps the magnified project inside the disc.
                screenCanvas.clipPath(path);
                // Moves the finger point to the circle's center and doubles the scale around that
                // center. The world-on-screen matrix is then combined in, so the renderer draws
                // the project around the finger at 2x inside the circle.
                screenCanvas.setMatrix(
                        concat(
                                concat(
                                        poly2poly(new float[]// from screen with finger position in world coords
                                                {
                                                        finger.x, // at finger position
                                                        finger.y,

                                                        fingerPreviewRect.centerX(), // world at target on screen
                                                        fingerPreviewRect.centerY()
                                                }),
                                        getScale(2f, fingerPreviewRect.centerX(), fingerPreviewRect.centerY())),
                                screenCanvas));
                screenCanvas.setMatrix(concat(getZoom().getWorldOnScreen(), screenCanvas));
                getRenderer().draw(screenCanvas);
                screenCanvas.restore();

                // Two crossing lines, each spanning rr on both axes from the center, form an X in
                // invert paint that marks the exact finger point against any content.
                screenCanvas.drawLine(
                        fingerPreviewRect.centerX() - rr,
                        fingerPreviewRect.centerY() - rr,
                        fingerPreviewRect.centerX() + rr,
                        fingerPreviewRect.centerY() + rr,
                        DrawUtils.getInvertPaint());

                screenCanvas.drawLine(
                        fingerPreviewRect.centerX() - rr,
                        fingerPreviewRect.centerY() + rr,
                        fingerPreviewRect.centerX() + rr,
                        fingerPreviewRect.centerY() - rr,
                        DrawUtils.getInvertPaint());
            }
        }

        public void invalidateFinger() {
            if (finger != null) {
                // Only the circle plus an 8dp margin is redrawn. The margin covers the shadow,
                // which is offset 4dp and blurred 4dp.
                invalidate(GeometryUtils.expand(fingerPreviewRect, dpToPx(8)));
            }
        }

        public void setFinger(PointF finger) {
            this.finger = finger;
        }

        public PointF getFinger() {
            return finger;
        }
    }

    public Renderer getRenderer() {
        return renderer;
    }

    /**
     * Redraws only the screen area of one layer. The layer's world bounds go through the zoom
     * position and are rounded outward. Requires the layer to have data and the zoom position to
     * be set.
     */
    public void invalidate(Layer layer) {
        Rect rect =
                toOutRect(MatrixUtils.transformToRectF(
                        new RectF(layer.getData().getWorldBounds()),
                        getZoom().getPosition()));

        // postInvalidate lets this run from non-UI threads.
        postInvalidate(
                rect.left,
                rect.top,
                rect.right,
                rect.bottom);
    }

    public void invalidate(RectF rectF) {
        // Rounds outward, so a rect such as (10.2, 5.7, 20.1, 8.0) invalidates (10, 5, 21, 8) and
        // partial pixels are repainted.
        invalidate(toOutRect(rectF));
    }

    public ZoomWrapper getZoomWrapper() {
        return zoomWrapper;
    }

    public void onSaveInstanceState(Bundle outState) {
        // Does nothing when no project context is attached.
        if (projectContext != null) {
            projectContext.saveInstanceState(outState);
        }
    }

    public void releaseAll() {
        // The project context is released before the renderer.
        getProjectContext().releaseAll();
        getRenderer().releaseAll();
    }

    public boolean canUndo() {
        // True when either the active tool has a step of its own or the project history has one.
        // This matches the sources that undo checks.
        return (getTool() != null && getTool().state().canUndo()) ||
                projectContext.getHistory().canUndo();
    }

    public boolean canRedo() {
        return (getTool() != null && getTool().state().canRedo()) ||
                projectContext.getHistory().canRedo();
    }

    public void undo() throws Throwable {
        // Tool-level steps are undone first. Only when the tool has nothing left is a project
        // history step undone.
        if (getTool() != null && getTool().state().canUndo()) {
            getTool().state().undo();
            triggerHistoryStateChanged();
        } else if (projectContext.getHistory().canUndo()) {
            // The history step runs between stopping and restarting the current tool, so the tool
            // never holds state from the project as it was before the undo.
            getToolsController().stopRunAndStart(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Size oldsize = getProjectSize();
                                projectContext.undo();
                                Size newsize = getProjectSize();

                                // Both branches rebuild the renderer. When the project size
                                // changed, for example on undoing a resize, the project is also
                                // refitted to the view.
                                if (!oldsize.equals(newsize)) {
                                    getRenderer().rebuild();
                                    getProjectContext().getProjectPosition().fitProject(Editor.this, getProjectContext());
                                } else {
                                    getRenderer().rebuild();
                                }

                                triggerProjectChanged();
                            } catch (Throwable t) {
                                // Runnable.run cannot throw checked exceptions, so any failure is
                                // wrapped as a NonFatalException.
                                throw new NonFatalException(t);
                            }
                        }
                    }, null);
        }
    }

    public void redo() throws Throwable {
        // Project history is asked first, and the tool's own redo is used only when the history
        // has nothing to redo. This is the opposite order to undo.
        if (projectContext.getHistory().canRedo()) {
            getToolsController().stopRunAndStart(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Size oldsize = getProjectSize();
                                projectContext.redo();
                                Size newsize = getProjectSize();

                                if (!oldsize.equals(newsize)) {
                                    getRenderer().rebuild();
                                    getProjectContext().getProjectPosition().fitProject(Editor.this, getProjectContext());
                                } else {
                                    getRenderer().rebuild();
                                }

                                triggerProjectChanged();
                            } catch (Throwable t) {
                                throw new NonFatalException(t);
                            }
                        }
                    }, null);
        } else if (getTool() != null && getTool().state().canRedo()) {
            getTool().state().redo();
            triggerHistoryStateChanged();
        }
    }

    public void triggerHistoryStateChanged() {
        // Posted to the view's message queue, so the listener runs on the UI thread after the
        // current work, even when called from a background executor.
        post(new Runnable() {
            @Override
            public void run() {
                editorListener.onHistoryStateChanged();
            }
        });
    }

    public void pushHistory(HistoryType name) {
        // The analytics event is sent before the history is recorded. It is skipped when no
        // handler is set.
        if (analyticsHandler != null) {
            analyticsHandler.sendEvent(getClass().getName(), name);
        }
        getProjectContext().pushHistory(name);
        // Every recorded change also tells the listener that the project and the undo state
        // changed.
        triggerProjectChanged();
    }

    private void triggerProjectChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                // Both callbacks run in the same posted runnable, project first.
                editorListener.onProjectChanged();
                editorListener.onHistoryStateChanged();
            }
        });
    }

    private void triggerSelectionChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                editorListener.onSelectionChanged();
            }
        });
    }

    public boolean hasWorkingLayer() {
        return getWorkingLayer() != null;
    }

    public int assertWorkingLayerVisible() {
        // Returns 0 when usable, otherwise a string resource id, checked in order: no working
        // layer, then invisible layer. A visible layer passes when it has data that is either not
        // pixel data or pixel data with a bitmap. If the data is null, or is pixel data without a
        // bitmap, the crop "selection empty" message is returned.
        Layer selection = getWorkingLayer();
        return selection == null ? R.string.tool_disabled_err_no_selected_layer
                : !selection.isVisible() ? R.string.tool_disabled_err_layer_invisible
                : selection.getData() != null
                && (selection.getData().getAsDataPixels() == null
                || selection.getData().getAsDataPixels().getBitmap() != null) ? 0
                : R.string.crop_err_selection_empty;
    }

    /**
     * Shows the message from assertWorkingLayerVisible as a short toast and returns false. Returns
     * true only when that check gives 0.
     */
    public boolean assertWorkingLayerVisibleOrToast() {
        boolean visible = false;
        int errCode = assertWorkingLayerVisible();
        if (errCode == 0) {
            visible = true;
        } else {
            Toast.makeText(getContext(), errCode, Toast.LENGTH_SHORT).show();
        }
        return visible;
    }

    public boolean isWorkingLayer(String id) {
        String workingLayerId = getWorkingLayerId();
        // False whenever either id is null, so two absent ids never compare equal.
        return id != null && workingLayerId != null && workingLayerId.equals(id);
    }

    public void setWorkingLayer(Layer layer) {
        Project project = getProjectContext().getProject();
        Layer workingLayer = project.getWorkingLayer();

        // Reassigning the same layer id is ignored without notifying. If either side is null the
        // layer is set and listeners are notified, including when both are null.
        if (workingLayer == null || layer == null || !workingLayer.getId().equals(layer.getId())) {
            project.setWorkingLayer(layer);
            triggerSelectionChanged();
        }
    }

    public void setWorkingLayerSafe(final String id) {
        // The lookup happens at call time, while the assignment waits until the active tool has
        // stopped.
        final Layer layer = findLayer(id);
        setWorkingLayerSafe(layer);
    }

    public void setWorkingLayerSafe(final Layer layer) {
        // Runs through execute so the tool restarts with the new working layer. Selection
        // listeners are notified here even when setWorkingLayer found nothing to change.
        execute(new Runnable() {
            @Override
            public void run() {
                setWorkingLayer(layer);
                triggerSelectionChanged();
            }
        });
    }

    public String getWorkingLayerId() {
        return getProjectContext().getProject().getWorkingLayerId();
    }

    public Layer getWorkingLayer() {
        return getProjectContext().getProject().getWorkingLayer();
    }

    public String getContextGroup() {
        return editorListener.getContextGroup();
    }

    public void execute(Runnable runnable) {
        // A plain runnable runs between stopping and restarting the current tool, through unlock.
        unlock(runnable);
    }

    public void execute(Executor runnable) {
        // The executor form lets asynchronous work decide when the tool restarts, by calling the
        // onfinish it receives.
        getToolsController().stopRunAndStart(runnable, null);
    }

    private PixelsClipboard getPixelsClipboard() {
        return getProjectContext().getPixelsClipboard();
    }

    public boolean canCut() {
        return getPixelsClipboard().canCut();
    }

    public boolean canCopy() {
        return getPixelsClipboard().canCopy();
    }

    public boolean canPaste() {
        return getPixelsClipboard().canPaste();
    }

    public void cut() {
        executeAction(buildCut());
    }

    public void copy() {
        executeAction(buildCopy());
    }

    /**
     * The listener hears when the transform tool has started on the pasted layer.
     */
    public void pasteAndTransform(final OnToolStartedListener listener) {
        // The caller's listener runs after the transform tool has been started on the pasted
        // layer.
        executeAction(buildPaste(new Runnable() {
            @Override
            public void run() {
                listener.onToolStarted();
            }
        }));
    }

    /**
     * Action.executeAction declares Throwable, so failures are rethrown as NonFatalException for
     * these plain-void entry points.
     */
    private static void executeAction(Action action) {
        try {
            action.executeAction();
        } catch (Throwable t) {
            throw new NonFatalException(t);
        }
    }

    public FontsManager getFontsManager() {
        // Created on first request and then reused.
        if (fontsManager == null) {
            fontsManager = new FontsManager(getContext());
        }
        return fontsManager;
    }

    public Action buildCut() {
        return new Action(R.drawable.clipper_cut, getResources().getString(R.string.action_cut)) {
            @Override
            public boolean isEnabled() {
                // Evaluated each time the action UI checks it, so the button follows the clipboard
                // state.
                return getPixelsClipboard().canCut();
            }

            @Override
            public void executeAction() throws Throwable {
                execute(new Runnable() {
                    @Override
                    public void run() {
                        PixelsClipboard clipboard = getPixelsClipboard();
                        // Checked again after the tool has stopped, so an out-of-date enabled
                        // state does nothing. The renderer's paint for the cut layer is reset
                        // because its content changed.
                        if (clipboard.canCut()) {
                            Layer layer = clipboard.cut();
                            getRenderer().resetLayerPaint(layer);
                            pushHistory(HistoryType.cut);
                        }
                    }
                });
            }
        };
    }

    public Action buildCopy() {
        return new Action(R.drawable.clipper_copy, getResources().getString(R.string.action_copy)) {
            @Override
            public boolean isEnabled() {
                return getPixelsClipboard().canCopy();
            }

            @Override
            public void executeAction() throws Throwable {
                execute(new Runnable() {
                    @Override
                    public void run() {
                        PixelsClipboard clipboard = getPixelsClipboard();
                        // Copy changes no layer, so it records no history step.
                        if (clipboard.canCopy()) {
                            clipboard.copy();
                        }
                    }
                });
            }
        };
    }


    public Action buildPaste(final Runnable onTransformStartedCallback) {
        return new Action(R.drawable.clipper_paste, getResources().getString(R.string.action_paste)) {
            @Override
            public boolean isEnabled() {
                return getPixelsClipboard().canPaste();
            }

            @Override
            public void executeAction() throws Throwable {
                // Adds an empty pixel layer at the root, fills it from the clipboard and clears
                // the clipper. It then records a paste step and makes the new layer the working
                // layer, all before the transform tool starts.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        PixelsClipboard clipboard = getPixelsClipboard();
                        if (clipboard.canPaste()) {
                            Project project = getProjectContext().getProject();
                            Layer layer = new Layer(project.createImageName(), new Pixels());
                            project.getRoot().add(layer);

                            clipboard.paste(layer);
                            getProjectContext().setClipper(null);
                            Editor.this.invalidate();
                            pushHistory(HistoryType.paste);
                            setWorkingLayer(layer);
                        }
                    }
                };

                OnToolStartedListener toolStartedListener =
                        new OnToolStartedListener() {
                            @Override
                            public void onToolStarted() {
                                onTransformStartedCallback.run();
                            }
                        };

                // Unlike cut and copy, paste restarts with the transform tool rather than the
                // current one, so the pasted content is ready to move.
                getToolsController().stopRunAndStart(runnable, getToolsController().getToolTransform(), toolStartedListener);
            }
        };
    }

    public Action buildDelete() {
        return new Action(R.drawable.common_delete, getResources().getString(R.string.common_delete)) {
            @Override
            public boolean isEnabled() {
                // Always enabled; the checks happen when it runs.
                return true;
            }

            @Override
            public void executeAction() throws Throwable {
                // While the active tool reports itself locked, the first press only stops and
                // restarts the tool, and nothing is deleted.
                if (isLocked()) {
                    unlock();
                } else {
                    Layer workingLayer = getWorkingLayer();

                    if (workingLayer != null) {
                        // Refuses when the working layer accounts for every layer in the project,
                        // so at least one layer remains.
                        if (!getDeleteContentController().canDelete(Arrays.asList(getWorkingLayerId()))) {
                            Toast.makeText(getContext(), R.string.delete_cannot_remove_last_layer, Toast.LENGTH_SHORT).show();
                        } else {
                            Confirmer.confirm(
                                    getContext(), getContext().getString(R.string.common_delete),
                                    getContext().getString(R.string.delete_confirm_layer),
                                    new ConfirmedListener() {
                                        @Override
                                        public void confirmed() {
                                            // The id is read again when the user confirms, so the
                                            // deletion applies to whatever is the working layer at
                                            // that moment.
                                            getDeleteContentController().delete(Arrays.asList(getWorkingLayerId()));
                                        }
                                    });
                        }
                    }
                }
            }
        };
    }

    private Layer findLayer(String id) {
        // The id must name a Layer; a group id makes the cast throw ClassCastException.
        return (Layer) getProjectContext().getProject().getRoot().findItemById(id);
    }

    private Item findItem(String itemId) {
        Group root = getProjectContext().getProject().getRoot();
        // A null id gives null. The root's own id is matched explicitly before searching below the
        // root.
        return (itemId == null) ? null : itemId.equals(root.getId()) ? root : root.findItemById(itemId);
    }

    public boolean hasClipper() {
        return getProjectContext().getClipper() != null;
    }

    /**
     * Reports the visibility flag of the root (for a null id) or of the named group only. A layer
     * id or an unknown id gives false, and layers inside are not examined.
     */
    public boolean hasVisibleLayers(String rootid) {
        boolean visible = false;

        if (rootid == null) {
            visible = getProjectContext().getProject().getRoot().isVisible();
        } else {
            Item item = findItem(rootid);
            if (item != null && item instanceof Group) {
                Group group = (Group) item;
                visible = group.isVisible();
            }
        }

        return visible;
    }

    public Size getProjectSize() {
        return getProjectContext().getProject().getSize();
    }

    public void resizeProject(final Integer width, final Integer height) {
        // Resize, storing the size as the new default, renderer rebuild, refit and history all
        // happen while the tool is stopped. The success toast is posted to the UI thread.
        execute(new Runnable() {
            @Override
            public void run() {
                getProjectContext().getProject().resize(width, height);
                setPreferedProjectSize(getContext(), getProjectContext().getProject().getSize());
                getRenderer().rebuild();
                zoom.fitProject();
                pushHistory(HistoryType.resize);
                post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.resize_successful, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public EditController getEditController() {
        return editController;
    }

    public MergingController getMergingController() {
        return mergingController;
    }

    public DeleteContentController getDeleteContentController() {
        return deleteContentController;
    }

    public CreateContentController getCreateContentController() {
        return createContentController;
    }

    public GroupingController getGroupingController() {
        return groupingController;
    }

    public OutputController getOutputController() {
        return outputController;
    }

    public ToolsController getToolsController() {
        return toolsController;
    }

    public Tool getTool() {
        return getToolsController().getTool();
    }

    public boolean isLocked() {
        // Without an active tool the editor is never locked.
        return getTool() == null ? false : getTool().state().isLocked();
    }

    public void unlock() {
        // A no-op callback, so the only effect is the stop-and-restart cycle, which ends the
        // tool's locked state.
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                //none
            }
        };

        unlock(callback);
    }

    public void unlock(Runnable callback) {
        // Restarts the same tool that was active, with no start listener.
        getToolsController().stopRunAndStart(callback, null);
    }

    @Override
    public void requestEyedropper(final OptionColorEyedropperCallback callback) {
        // The tool active before the eyedropper, restored after either outcome. If it was null, no
        // tool is active afterwards.
        final Tool saved = getTool();
        getToolsController().startTool(
                new ToolColorPicker(Editor.this,
                        new ToolColorPicker.Listener() {
                            @Override
                            public void onSelected(int color) {
                                // The caller gets the color before the previous tool is started
                                // again.
                                callback.onEyedropperColorSelected(color);
                                getToolsController().startTool(saved, null);
                            }

                            @Override
                            public void onNothingSelected() {
                                callback.onNothingSelected();
                                getToolsController().startTool(saved, null);
                            }
                        }), null);
    }

    public void setFinger(PointF finger) {
        fingerPreview.setFinger(finger);
    }

    /**
     * Owns the single active tool and every tool instance. Ten tools are built with the editor,
     * while the drawing tools wait for their getters.
     */
    public class ToolsController {
        private Tool tool = null;
        private ToolTransform toolTransform = new ToolTransform(Editor.this);
        private ToolClipper toolClipper = new ToolClipper(Editor.this);
        private ToolCropper toolCropper = new ToolCropper(Editor.this);
        private ToolShape toolShape = new ToolShape(Editor.this);
        private ToolTexter toolText = new ToolTexter(Editor.this);
        private ToolGl toolGl = new ToolGl(Editor.this);
        private ToolAdjustment toolAdjustments = new ToolAdjustment(Editor.this);
        private ToolFill toolFill = new ToolFill(Editor.this);
        private Tool toolFrames = new ToolFrame(Editor.this);
        private Tool toolStickers = new ToolSticker(Editor.this);
        // the draw toolbar's tools, made on first use
        private ToolDrawSimple toolDrawSimple;
        private ToolDrawErase toolDrawErase;
        private ToolDrawBrush toolDrawBrush;
        private ToolDrawMask toolDrawMask;
        private ToolLiquify toolLiquify;
        private ToolSmudge toolSmudge;

        public Tool getTool() {
            return tool;
        }

        public void startToolIfDifferent(Tool tool, OnToolStartedListener listener) {
            // Starting the already-active tool skips the stop/start cycle and only fires the
            // listener. That branch calls the listener without a null check, so the listener must
            // be non-null when the tool may already be active.
            if ((getTool() != null) && getTool().equals(tool)) {
                listener.onToolStarted();
            } else {
                startTool(tool, listener);
            }
        }

        private void startTool(Tool newTool, OnToolStartedListener listener) {
            stopRunAndStart(newTool, listener);
        }

        /**
         * These overloads all lead to the Executor form. Those without a tool argument restart
         * whatever tool is currently active.
         */
        private void stopRunAndStart(Executor runnable, OnToolStartedListener listener) {
            stopRunAndStart(runnable, getTool(), listener);
        }

        private void stopRunAndStart(Runnable runnable, OnToolStartedListener listener) {
            stopRunAndStart(runnable, getTool(), listener);
        }

        private void stopRunAndStart(Tool newTool, OnToolStartedListener listener) {
            stopRunAndStart((Runnable) null, newTool, listener);
        }

        private void stopRunAndStart(final Runnable runnable, final Tool newTool, final OnToolStartedListener listener) {
            // Adapts a synchronous runnable to the Executor contract: it runs the runnable, which
            // may be null for a plain tool switch, and then signals completion at once.
            stopRunAndStart(new Executor() {
                @Override
                public void execute(Runnable onfinish) {
                    if (runnable != null) {
                        runnable.run();
                    }

                    onfinish.run();
                }
            }, newTool, listener);
        }

        /**
         * The central sequence is deactivate the old tool, run the executor, refresh the renderer,
         * then activate the new tool. An executor that never calls onfinish leaves no tool
         * restarted and no refresh done, and one that calls it twice restarts twice.
         */
        private void stopRunAndStart(final Executor executor, final Tool newTool, final OnToolStartedListener listener) {
            stopOldTool(new Runnable() {
                @Override
                public void run() {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            getRenderer().refreshAll();
                            startNewTool(newTool, listener);
                        }
                    });
                }
            });
        }

        private void startNewTool(Tool tool, OnToolStartedListener listener) {
            // The field is assigned even when the tool is null, which leaves no active tool. In
            // that case the listener is not called.
            this.tool = tool;

            if (tool != null) {
                this.tool.onToolActivated();
                // Every tool starts with zoom unlocked, and the wrapper is told so before the
                // redraw is requested.
                getZoomWrapper().setZoomLocked(false);
                getZoomWrapper().triggerZoomUnlocked();
                postInvalidate();

                if (listener != null) {
                    listener.onToolStarted();
                }
            }
        }

        private void stopOldTool(final Runnable onstop) {
            // With no active tool the continuation runs synchronously. Otherwise it runs when the
            // tool reports that deactivation finished.
            if (tool == null) {
                onstop.run();
            } else {
                // The field still points to the old tool until startNewTool replaces it.
                tool.onToolDeactivated(new ToolDeactivatedListener() {
                    @Override
                    public void onToolDeactivated() {
                        if (onstop != null) {
                            onstop.run();
                        }
                    }
                });
            }
        }

        public void assertDrawToolsEnabled(ToolAbstractDraw.Target target) throws ToolDisabledException {
            // Checks run in order: a working layer must exist, then it must be visible. A mask
            // target fails only when the layer has a mask that is switched off; a layer with no
            // mask passes.
            if (getWorkingLayer() == null) {
                throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_no_selected_layer);
            } else if (!getWorkingLayer().isVisible()) {
                throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_layer_invisible);
            } else if (target == ToolAbstractDraw.Target.mask &&
                    getWorkingLayer().getMask() != null &&
                    !getWorkingLayer().useMask()) {
                throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_mask_disabled);
            }
        }

        public Tool getToolStickers() {
            return toolStickers;
        }

        public Tool getToolFrames() {
            return toolFrames;
        }

        public ToolGl getToolGl() {
            return toolGl;
        }

        public ToolAdjustment getToolAdjustments() {
            return toolAdjustments;
        }

        public ToolDrawSimple getToolDrawSimple() {
            // Each of these drawing tools is created on first request and reused afterwards.
            if (toolDrawSimple == null) {
                toolDrawSimple = new ToolDrawSimple(Editor.this);
            }
            return toolDrawSimple;
        }

        public ToolDrawErase getToolDrawErase() {
            if (toolDrawErase == null) {
                toolDrawErase = new ToolDrawErase(Editor.this);
            }
            return toolDrawErase;
        }

        public ToolDrawBrush getToolDrawBrush() {
            if (toolDrawBrush == null) {
                toolDrawBrush = new ToolDrawBrush(Editor.this);
            }
            return toolDrawBrush;
        }

        public ToolDrawMask getToolDrawMask() {
            if (toolDrawMask == null) {
                toolDrawMask = new ToolDrawMask(Editor.this);
            }
            return toolDrawMask;
        }

        public ToolLiquify getToolLiquify() {
            if (toolLiquify == null) {
                toolLiquify = new ToolLiquify(Editor.this);
            }
            return toolLiquify;
        }

        public ToolSmudge getToolSmudge() {
            if (toolSmudge == null) {
                toolSmudge = new ToolSmudge(Editor.this);
            }
            return toolSmudge;
        }

        public ToolCropper getToolCropper() {
            return toolCropper;
        }

        public ToolClipper getToolClipper() {
            return toolClipper;
        }

        public ToolFill getToolFill() {
            return toolFill;
        }

        public ToolShape getToolShape() {
            return toolShape;
        }

        public ToolTexter getToolText() {
            return toolText;
        }

        public ToolTransform getToolTransform() {
            return toolTransform;
        }
    }

    /**
     * Asynchronous step for stopRunAndStart. Implementations do their work and then call onfinish
     * once, possibly later or from a callback, to let the tool restart.
     */
    public interface Executor {
        public void execute(Runnable onfinish);
    }

    public interface EditorListener {
        /**
         * Returning true claims the whole touch gesture for the listener, and the editor ignores
         * it until the next down.
         */
        boolean onEditorTouched();

        void onProjectChanged();

        void onHistoryStateChanged();

        String getContextGroup();

        void onSelectionChanged();
    }

    //--- getters
    public Base.Group getRoot() {
        // These getters expose the project tree through the Base types.
        return getProjectContext().getProject().getRoot();
    }

    public Base.Item getItem(String id) {
        return findItem(id);
    }

    public Base.Layer getLayer(String id) {
        Item item = findItem(id);
        // Returns null rather than throwing when the id names a group or nothing.
        return (item instanceof Layer) ? ((Base.Layer) item) : null;
    }

    public Base.Group getGroup(String id) {
        Item item = findItem(id);
        return (item instanceof Group) ? ((Base.Group) item) : null;
    }

    public Drawable getDataDrawable(String itemId) {
        // Takes the layer id unchecked, so it must name an existing layer.
        return (new ProjectLayerDrawable.DataDrawable(findLayer(itemId), getProjectContext()));
    }

    public Drawable getMaskDrawable(String itemId) {
        Layer item = findLayer(itemId);
        // A layer without a mask gets a transparent placeholder drawable.
        return (item.getMask() != null)
                ? new ProjectLayerDrawable.MaskDrawable(item, getProjectContext())
                : new ColorDrawable(Color.TRANSPARENT);
    }

    /**
     * Saving, thumbnails and exports. Saving merges the working directory into the project's real
     * directory and clears the dirty flag.
     */
    public class OutputController {
        private void updateThumbnail() {
            try {
                // The thumbnail is a 220dp square render, written as PNG. PNG is lossless, so the
                // quality value has no effect.
                int size = dpToPx(220);
                Bitmap bitmap = getRenderer().mergeThumbnail(new Size(size, size));
                FileOutputStream fos = new FileOutputStream(getProjectContext().getProjectFiles().getThumbnailFile());
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }

        public void save() {
            // Merge first, then clear the dirty flag, then write the thumbnail. A failed merge
            // throws before the project is marked clean.
            getProjectContext().mergeToRealDirectory();
            getProjectContext().setNotDirty();
            updateThumbnail();
        }

        public void saveAs(File directory) {
            // The real directory is switched first, so the merge and the thumbnail go into the new
            // location.
            getProjectContext().getProjectFiles().changeRealDirectory(directory);
            getProjectContext().mergeToRealDirectory();
            getProjectContext().setNotDirty();
            updateThumbnail();
        }

        public void discardWorkingDirectory() {
            getProjectContext().getProjectFiles().discardWorkingDirectory();
        }

        public boolean isProjectDirty() {
            // Flushing lets the tool push pending edits into the project context before its dirty
            // flag is read. A locked tool counts as unsaved work even when the context is clean.
            if (getTool() != null) {
                getTool().state().flush();
            }

            return isLocked() || getProjectContext().isDirty();
        }

        public File getRealDirectory() {
            return getProjectContext().getProjectFiles().getRealDirectory();
        }

        public boolean hasRealDirectory() {
            return getProjectContext().getProjectFiles().hasRealDirectory();
        }

        public String getOrSuggestProjectName() {
            ProjectFiles projectFiles = getProjectContext().getProjectFiles();
            File realDirectory = projectFiles.getRealDirectory();

            // An existing project is named after its real directory; an unsaved one gets a
            // suggested new name.
            return
                    (realDirectory == null)
                            ? ProjectFiles.suggestNewProjectName(getContext())
                            : realDirectory.getName();
        }

        public String suggestCopyOfProjectName() {
            ProjectFiles projectFiles = getProjectContext().getProjectFiles();

            // With no real directory there is nothing to copy, so the suggestion falls back to the
            // new-project name.
            return
                    (projectFiles.getRealDirectory() == null)
                            ? getOrSuggestProjectName()
                            : ProjectFiles.suggestCopyOfProjectName(getContext(), projectFiles.getRealDirectory());
        }

        public void exportMspp(File destinationFile) {
            try {
                File parentFile = destinationFile.getParentFile();
                // The temporary directory sits next to the destination, named after it with a
                // trailing underscore; for example "art" becomes "art_".
                File tempDir = new File(parentFile, destinationFile.getName() + "_");

                FileUtils.assertDirectory(tempDir);
                ProjectFiles projectFiles = getProjectContext().getProjectFiles();
                File realDirectory = projectFiles.getRealDirectory();
                // The real directory is pointed at the temp directory only for the merge and the
                // thumbnail, then restored. The temp directory is zipped to the destination and
                // deleted. The dirty flag is left unchanged.
                projectFiles.setRealDirectory(tempDir);
                getProjectContext().mergeToRealDirectory();
                updateThumbnail();
                projectFiles.setRealDirectory(realDirectory);
                ZipUtility.zipDirectory(tempDir, destinationFile);
                FileUtils.deleteDir(tempDir);
            } catch (Throwable t) {
                throw new NonFatalException(t);
            }
        }

        /**
         * This executor calls onfinish once the export is done, so the tool controller refreshes
         * the renderer and restarts the tool. The export dialog runs it off the UI thread, so
         * onfinish is posted to the UI thread.
         */
        public void exportFile(final File destinationFile, final Bitmap.CompressFormat format) {
            // Runs as an Executor, so the tool stays stopped until onfinish is posted.
            execute(
                    new Executor() {
                        @Override
                        public void execute(Runnable onfinish) {
                            try {
                                Bitmap merge = getMergingController().merge();
                                FileOutputStream fos = new FileOutputStream(destinationFile);
                                // Quality 100 matters only for lossy formats such as JPEG or WEBP.
                                merge.compress(format, 100, fos);
                                fos.close();
                            } catch (Throwable t) {
                                throw new NonFatalException(t);
                            } finally {
                                // Posted in finally, so the tool restart still happens when
                                // merging or writing fails.
                                post(onfinish);
                            }
                        }
                    });
        }
    }

    /**
     * Structural edits to the layer tree. Each runs while the tool is stopped and records one
     * history step.
     */
    public class GroupingController {
        public void ungroup(final Base.Group group) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The group must have a parent, so the root cannot be ungrouped.
                            Group oldParent = (Group) group;
                            Group newParent = oldParent.getParent();
                            // Children are copied first because moving them changes the group's
                            // own list during the loop.
                            List<Item> ungrouped = new ArrayList<Item>();
                            ungrouped.addAll(oldParent.getItems());
                            int idx = oldParent.getInParentIndex();

                            // Children are inserted from the group's own index, which keeps their
                            // order and pushes the group itself down. A group at index 2 holding A
                            // and B ends with A at 2 and B at 3, and the group, now at 4, is
                            // removed.
                            for (Item layer : ungrouped) {
                                layer.getParent().remove(layer);
                                newParent.add(layer, idx);
                                idx++;
                            }
                            newParent.remove(oldParent);
                            pushHistory(HistoryType.ungroup);
                        }
                    });
        }

        public void createEmptyGroup(final String pid, final String name) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // pid must name a group. The new group is added with the parent's
                            // default add.
                            Group group = (Group) findItem(pid);
                            Group layerGroup = new Group(name);
                            group.add(layerGroup);
                            pushHistory(HistoryType.group);
                        }
                    });
        }

        public void createGroupFromSelection(final String pid, final String name, final List<String> selection) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            Group group = (Group) findItem(pid);
                            Group layerGroup = new Group(name);
                            int min = Integer.MAX_VALUE;

                            // Each selected item must exist and be a direct child of pid,
                            // otherwise an IllegalArgumentException is thrown.
                            for (String id : selection) {
                                Item item = findItem(id);
                                if (item == null || !item.getParent().getId().equals(pid)) {
                                    throw new IllegalArgumentException();
                                }

                                // Indices are read after earlier removals. For children [a,b,c,d]
                                // and selection [b,d], b gives 1 and is removed, then d gives 2
                                // and is removed. The minimum stays 1, so the result is [a,
                                // G(b,d), c].
                                min = Math.min(min, item.getInParentIndex());
                                item.getParent().remove(item);
                                layerGroup.add(item);
                            }

                            // With an empty selection the minimum is still Integer.MAX_VALUE;
                            // clamping to the child count appends the new group at the end.
                            min = Math.min(min, group.getItems().size());
                            group.add(layerGroup, min);
                            pushHistory(HistoryType.group);
                        }
                    });
        }

        public String createGroupName() {
            return getProjectContext().getProject().createGroupName();
        }

        // rearrange
        public void rearrange(final String sourceid, final String targetid, final InsertLocation location) {
            // Moves the source item relative to the target at the given InsertLocation, then
            // records a rearrange step. Disallowed moves change nothing and record nothing.
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // ignore moves into the source's own subtree or after the background layer
                            Item targetLayer = projectContext.getProject().getRoot().findItemById(targetid);
                            boolean isChildOfMine = false;

                            // Walks from the target itself up through its parents, so dropping an
                            // item onto itself also counts as a match. An unknown target skips the
                            // loop.
                            for (Item parent = targetLayer; parent != null; parent = parent.getParent()) {
                                if (parent.getId().equals(sourceid)) {
                                    isChildOfMine = true;
                                    break;
                                }
                            }

                            if (isChildOfMine || (
                                    (targetLayer instanceof Layer) &&
                                            ((Layer) targetLayer).isBackground() &&
                                            location.equals(after))) {
                                // return without doing anything
                            } else {
                                projectContext.getProject().insert(sourceid, targetid, location);
                                pushHistory(HistoryType.rearrange);
                            }
                        }
                    });
        }

        public void parentUp(final String id) {
            // Moves an item out of its parent into the grandparent, directly after the old parent.
            // The parent must itself have a parent.
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            Item layer = findItem(id);
                            Group oldParent = layer.getParent();
                            Group newParent = oldParent.getParent();
                            oldParent.remove(layer);
                            // The old parent's index is read after the item's removal, which does
                            // not change the parent's own position.
                            newParent.add(layer, oldParent.getInParentIndex() + 1);
                            pushHistory(HistoryType.rearrange);
                        }
                    });
        }
    }

    /**
     * Merges through the renderer. Except for merge(), each result becomes the working layer and
     * records a history step.
     */
    public class MergingController {
        public Bitmap merge() {
            // Returns the rendered bitmap without touching the tree or the history, which export
            // relies on.
            return getRenderer().merge();
        }

        public void flatten(final String rootid) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            Group root = (Group) findItem(rootid);
                            // Merges the visible content under the group into one layer and
                            // deletes the rest.
                            Layer layer = getRenderer().mergeVisibleDelRest(root);
                            setWorkingLayer(layer);
                            pushHistory(HistoryType.flatten);
                        }
                    });
        }

        public boolean canMergeDown(String id) {
            // A merge down needs a layer beneath; the id must name an existing layer.
            return findLayer(id).getBottomLayer() != null;
        }

        public void mergeVisible(final String rootid) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            Group root = (Group) findItem(rootid);
                            // Merges the visible content into one layer and leaves hidden items in
                            // place.
                            Layer layer = getRenderer().mergeVisibleKeepRest(root);
                            setWorkingLayer(layer);
                            pushHistory(HistoryType.merge_visible);
                        }
                    });
        }

        public void mergeDown(final String id) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            Layer layer = getRenderer().mergeDown(findLayer(id));
                            setWorkingLayer(layer);
                            pushHistory(HistoryType.merge_down);
                        }
                    });
        }
    }

    public class DeleteContentController {
        /**
         * False only when the ids cover every layer. With three layers, selecting all three or a
         * group holding them gives equal counts, so deletion is refused.
         */
        public boolean canDelete(List<String> ids) {
            List<Layer> layersSel = getProjectContext().getProject().getRoot().getFlatLayers(ids);
            List<Layer> layersAll = getProjectContext().getProject().getRoot().getFlatLayers();
            return layersSel.size() != layersAll.size();
        }

        public void delete(final List<String> ids) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Unknown ids are skipped. The whole batch is recorded as a single
                            // delete step.
                            for (String id : ids) {
                                Item layer = findItem(id);
                                if (layer != null) {
                                    layer.getParent().remove(layer);
                                }
                            }

                            pushHistory(HistoryType.delete);
                        }
                    });
        }
    }

    /**
     * Adds layers to the tree; each addition records one history step.
     */
    public class CreateContentController {
        public void duplicate(final String id) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            Layer layer = findLayer(id);
                            Layer fullCopy = layer.duplicate();
                            // The copy goes to the next index in the same parent, next to the
                            // original.
                            layer.getParent().add(fullCopy, layer.getInParentIndex() + 1);
                            pushHistory(HistoryType.duplicate);
                        }
                    });
        }

        public void addNewLayer(final String root) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            Group group = (Group) findItem(root);
                            Project project = getProjectContext().getProject();
                            // An empty pixel layer with a project-generated name is added to the
                            // group and becomes the working layer.
                            Layer layer = new Layer(project.createImageName(), new Pixels());
                            group.add(layer);
                            setWorkingLayer(layer);
                            pushHistory(HistoryType.new_layer);
                        }
                    });
        }

        public void insertAndTransform(final Uri uri, final Matrix position, final String parentId, final OnToolStartedListener onTrasnformToolStarted) {
            Executor insertExecutor =
                    new Executor() {
                        @Override
                        public void execute(final Runnable onfinish) {
                            // The insert completes through a callback, so onfinish is run from
                            // there. The transform tool therefore starts only after the layer
                            // exists.
                            EditorBuilder.insert(
                                    getProjectContext(),
                                    uri,
                                    position,
                                    parentId,
                                    new EditorBuilder.OnInsertFinishListner() {
                                        @Override
                                        public void onInsertFinish(Layer insertedLayer) {
                                            if (insertedLayer != null) {
                                                // Without a supplied position the inserted layer is
                                                // centered in the project.
                                                if (position == null) {
                                                    getProjectContext().getProject().fitToCenter(insertedLayer);
                                                }

                                                pushHistory(HistoryType.insert);
                                            }
                                            // Runs even when nothing was inserted, so the tool
                                            // still restarts; no history step is recorded in that
                                            // case.
                                            onfinish.run();
                                        }
                                    });
                        }
                    };

            getToolsController().stopRunAndStart(insertExecutor, getToolsController().getToolTransform(), onTrasnformToolStarted);
        }
    }

    /**
     * Property edits on single items. Each runs while the tool is stopped and records one history
     * step.
     */
    public class EditController {
        public void changeOpacity(final String id, final int progress) {
            execute(new Runnable() {
                @Override
                public void run() {
                    Layer layer = findLayer(id);
                    layer.setOpacity(progress);
                    // The renderer keeps a paint per layer, so it is reset after opacity or blend
                    // changes for the new value to be drawn.
                    getRenderer().resetLayerPaint(layer);
                    pushHistory(HistoryType.opacity);
                }
            });
        }

        //-- change visibility of layer or groups
        public void changeVisibillity(boolean b, String... itemIds) {
            // The varargs form only wraps the ids into a list.
            changeVisibillity(b, Arrays.asList(itemIds));
        }

        public void changeVisibillity(final boolean b, final List<String> itemIds) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Every id must name an existing item. All items change in one history
                            // step.
                            for (String id : itemIds) {
                                findItem(id).setVisible(b);
                            }

                            pushHistory(HistoryType.visibility);
                        }
                    });
        }

        public void changeMaskEnabled(final String itemId, final boolean enabled) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            Layer layer = findLayer(itemId);
                            layer.setMaskEnabled(enabled);
                            pushHistory(HistoryType.mask_visibility);
                        }
                    });
        }

        public void changeBlend(final String id, final BlendMode mode) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            Layer layer = findLayer(id);
                            layer.setBlend(mode);
                            getRenderer().resetLayerPaint(layer);
                            pushHistory(HistoryType.blend);
                        }
                    });
        }

        public void changeItemName(final String itemId, final String s) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            Item item = findItem(itemId);
                            item.setName(s);
                            pushHistory(HistoryType.rename);
                        }
                    });
        }

        public void createMaskFromClipper(final String itemId, final Mask.Type type) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The mask is built from the current region clipper and switched on.
                            // The clipper is then cleared, so onDraw stops drawing its outline.
                            Layer layer = findLayer(itemId);
                            layer.createMask(getProjectContext().getRegionClipper(), type);
                            layer.setMaskEnabled(true);
                            getProjectContext().setClipper(null);
                            pushHistory(HistoryType.mask_created);
                        }
                    });
        }

        public void createMask(final String itemId, final Mask.Type type) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            Layer layer = findLayer(itemId);
                            layer.createMask(type);
                            layer.setMaskEnabled(true);
                            pushHistory(HistoryType.mask_created);
                        }
                    });
        }

        public void deleteMask(final String id) {
            execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Removing the mask is done by setting it to null.
                            findLayer(id).setMask(null);
                            pushHistory(HistoryType.mask_deleted);
                        }
                    });
        }
    }

    public static Size getPreferedProjectSize(Context context) {
        // Reads from the same preferences file and keys that setPreferedProjectSize writes.
        SharedPreferences preferences = context.getSharedPreferences(Editor.class.getName(), Context.MODE_PRIVATE);
        Size displaySize = getDisplaySize(context);

        // The default is the display size capped by the pixel maximum on each axis. Stored values
        // are returned as they are, without that cap.
        int width = preferences.getInt(KEY_WIDTH, Math.min(displaySize.width(), Pixels.MAXIMUM.width()));
        int height = preferences.getInt(KEY_HEIGHT, Math.min(displaySize.height(), Pixels.MAXIMUM.height()));

        // A stored value of zero or less is replaced by the same capped default.
        if (width <= 0) {
            width = Math.min(displaySize.width(), Pixels.MAXIMUM.width());
        }

        if (height <= 0) {
            height = Math.min(displaySize.height(), Pixels.MAXIMUM.height());
        }

        return new Size(width, height);
    }

    public static void setPreferedProjectSize(Context context, Size size) {
        SharedPreferences preferences = context.getSharedPreferences(Editor.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(KEY_WIDTH, size.width());
        edit.putInt(KEY_HEIGHT, size.height());
        // commit writes synchronously on the calling thread; its success flag is not checked.
        edit.commit();
    }
}
