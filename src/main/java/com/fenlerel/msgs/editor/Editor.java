/*
 * An Android view that hosts the image editor: it owns one viewport child, a fixed set of tools
 * and the single active tool, and shows the project through the position matrix held by the shared
 * ProjectContext. Touches reach the viewport, which hands them to the active tool; drawing maps
 * the project rectangle through the same matrix and lets the tool draw its feedback in project
 * coordinates. Tools change only through startTool, which finishes the old tool before starting
 * the new one. Settings and project-context changes restart the active tool, or start the preview
 * tool when none is active, and then redraw.
 */
package com.fenlerel.msgs.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlerel.msgs.bitmap.CustomBitmapUtil;
import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.editor.classic.Project;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.model.ProjectPosition;
import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.editor.settings.EditorSettingsListener;
import com.fenlerel.msgs.editor.classic.Tool;
import com.fenlerel.msgs.editor.tools.ToolBuildSelection;
import com.fenlerel.msgs.editor.classic.ToolColorPicker;
import com.fenlerel.msgs.editor.classic.ToolCropper;
import com.fenlerel.msgs.editor.tools.ToolDrawOnImage;
import com.fenlerel.msgs.editor.tools.ToolDrawOnMask;
import com.fenlerel.msgs.editor.tools.ToolEraseOnImage;
import com.fenlerel.msgs.editor.tools.ToolEraseOnMask;
import com.fenlerel.msgs.editor.tools.ToolPreview;
import com.fenlerel.msgs.editor.tools.ToolText;
import com.fenlerel.msgs.editor.tools.ToolTransformLayers;
import com.fenlerel.msgs.editor.tools.ToolTransformPixelMask;
import com.fenlerel.msgs.editor.tools.ToolTransformSelection;
import com.fenlerel.msgs.editor.tools.ToolTransformSelectionShape;
import com.fenlerel.msgs.editor.tools.ToolZoom;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.utils.DrawUtils;
import com.fenlerel.msgs.utils.MsgsLogger;

public class Editor extends FrameLayout implements EditorSettingsListener, ProjectContextListener {
    public static final MsgsLogger logger = MsgsLogger.get(Editor.class);
    /**
     * Owned by the editor, which registers itself as a listener in init, so every setting change
     * comes back through onSettingsChanged.
     */
    private final EditorSettings settings = new EditorSettings();
    /**
     * Must be set before init runs, because DetectorsSet passes it to each tool it builds; field
     * initializers run before the constructor body, so it is ready in time.
     */
    public Zoom zoom = new Zoom();
    private DetectorListener detectorListener;
    private DetectorsSet detectorsSet;
    private EditorViewport viewport;

    private RequestSwitchFullScreen requestSwitchFullScreen;
    /**
     * Null until the first startTool call succeeds, and again briefly while a switch is in
     * progress; every use checks for null.
     */
    private Tool tool;

    public Editor(Context context) {
        super(context);
        init(null);
    }

    public Editor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In layout edit mode init is skipped, so the viewport, the tool set and both listener
        // registrations stay absent.
        if (!this.isInEditMode()) {
            init(null);
        }
    }

    public Editor(Context context, RequestSwitchFullScreen r) {
        super(context);
        init(r);
    }

    /**
     * Turns the view about the centre of the visible bounds: the centre is mapped back through the
     * position matrix into project coordinates, a rotation about that project point is combined
     * with the current position, and the result is stored in the shared ProjectPosition.
     */
    public void rotate(float angle) {
        ProjectContext projectContext = getProjectContext();

        ProjectPosition projectPosition = projectContext.getProjectPosition();
        Matrix screenToProject = projectPosition.getPosition();

        RectF editorVisibleBounds = getEditorVisibleBounds();
        PointF screenCoords = new PointF(editorVisibleBounds.centerX(), editorVisibleBounds.centerY());

        PointF projectCoords = MatrixUtils.invert(screenCoords, screenToProject);

        Matrix rotation = new Matrix();
        rotation.setRotate(angle, projectCoords.x, projectCoords.y);

        Matrix newProjectPosition = MatrixUtils.concat(rotation, screenToProject);

        projectContext.getProjectPosition().setPosition(newProjectPosition);

        postInvalidate();
    }

    private ProjectContext getProjectContext() {
        return ProjectContext.get(getContext());
    }

    public boolean isCropping(){
        return getDetectorsSet().getCropRatioTool().equals(tool);
    }

    public boolean isTransformingSelection() {
        return getDetectorsSet().getTransformSelection().equals(tool);
    }

    /**
     * The viewport is created through an overridable factory so subclasses can supply another
     * EditorViewport. The editor also registers as a ProjectContext listener so project changes
     * restart the tool.
     */
    private void init(RequestSwitchFullScreen r) {
        this.viewport = getNewEditorViewport();

        requestSwitchFullScreen = r;

        detectorsSet = new DetectorsSet();
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        settings.addListener(this);
        this.addView(viewport, new LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        ProjectContext.addListner(getContext(), this);
    }

    protected EditorViewport getNewEditorViewport() {
        return new StealtViewport(getContext());
    }

    public EditorSettings getSettings() {
        return settings;
    }

    /**
     * Same as the four-argument form with no cancel action.
     */
    public void startTool(final Tool tool, AllowToolChecker trigger, final Runnable onDetectorSet) {
        startTool(tool, trigger, onDetectorSet, null);
    }

    /**
     * The switch runs only if the checker calls its ok runnable; otherwise the checker may run
     * toRunOnCancel instead. The old tool gets onToolFinish and is cleared before the new one is
     * set, so listeners see a change to null first. If there is no ProjectContext the editor is
     * left with no tool and onDetectorSet is not run.
     */
    public void startTool(final Tool tool, AllowToolChecker trigger, final Runnable onDetectorSet, Runnable toRunOnCancel) {
        trigger.allow(new Runnable() {
            public void run() {
                if (getTool() != null) {
                    getTool().onToolFinish();
                }
                Editor.this.setTool(null);
                if (getProjectContext() != null) {
                    Editor.this.setTool(tool);
                    getTool().onToolStart();
                    if (onDetectorSet != null)
                        onDetectorSet.run();
                }

            }
        }, toRunOnCancel);

    }


    /**
     * Only the active tool is told about the new size; the dimensions themselves are not passed
     * on.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (tool != null) {
            tool.onEditorSizeChanged();
        }
    }

    /**
     * Keeps the current tool and asks it to restart; with no tool active, the preview tool is
     * started without any permission check.
     */
    private void restartTool() {
        if (tool != null) {
            tool.onToolRestart();
        } else {
            startTool(getDetectorsSet().getPreview(), AllowToolChecker.ALWAYS, null);
        }
    }

    /**
     * Fits the whole project into the visible bounds; on a zero width or height it falls back to
     * the identity position, since no fit can be computed. Only the view changes, so it redraws
     * without announcing a project update: the first draw fits the project, and an update then
     * would restart the tool in the middle of a stroke.
     */
    public void fitProject() {
        ProjectContext context = this.getProjectContext();

        if (this.getWidth() != 0 && this.getHeight() != 0) {
            RectF projectBounds = new RectF(0, 0, context.getProject().getWidth(), context.getProject().getHeight());
            RectF editorBounds = getEditorVisibleBounds();
            Matrix fit = GeometryUtils.findFit(projectBounds, editorBounds);
            context.getProjectPosition().setPosition(fit);

            viewport.postInvalidate();
        } else {
            context.getProjectPosition().setPosition(new Matrix()); //fail safe
        }
    }

    /**
     * fits corners
     */
    public void fitProjectCorners() {
        // The fit is computed on the on-screen bounding box of the project corners, mapped through
        // the current position, rather than on the raw project rectangle, so a rotated position is
        // fitted by its rotated outline. The target is the visible area shrunk by 10 dp as a
        // margin, and the resulting matrix is combined with the current position.
        ProjectContext context = this.getProjectContext();
        Project p = context.getProject();
        RectF projectBounds = new RectF(0, 0, p.getWidth(), p.getHeight());
        PointF[] pp = GeometryUtils.getCorners(projectBounds);

        ProjectPosition pos = context.getProjectPosition();
        PointF[] cornersOnScreen = MatrixUtils.transform(pp, pos.getPosition());
        RectF cSB = GeometryUtils.getBounds(GeometryUtils.path(cornersOnScreen));
        Matrix m = GeometryUtils.findFit(cSB, GeometryUtils.expand(getEditorVisibleBounds(), -GeometryUtils.dpToPx(10)));

        Matrix newPosition = MatrixUtils.concat(pos.getPosition(), m);

        pos.setPosition(newPosition);
        postInvalidate();
    }

    public RectF getEditorVisibleBounds() {
        // The left edge is moved in by one more ICON_SIZE on top of what expand gives, so the left
        // margin is wider than the others.
        RectF editorVisibleBounds = GeometryUtils.expand(new RectF(0, 0, getWidth(), getHeight()), -GeometryUtils.ICON_SIZE);
        editorVisibleBounds.left += GeometryUtils.ICON_SIZE;
        return editorVisibleBounds;
    }

    public EditorViewport getViewport() {
        return viewport;
    }

    /**
     * A transformation setting only needs a redraw; every other setting type also restarts the
     * tool so it picks up the new values.
     */
    public void onSettingsChanged(EditorSettingsListener.SettingType setting) {
        if (setting != SettingType.transformation) {
            restartTool();
        }
        viewport.invalidate();
    }

    public void setDetectorListener(DetectorListener detectorListener) {
        this.detectorListener = detectorListener;
    }

    public DetectorsSet getDetectorsSet() {
        return detectorsSet;
    }

    public Tool getTool() {
        return tool;
    }

    /**
     * Each change notifies the detector listener and posts a redraw so the tool's feedback appears
     * or disappears.
     */
    private void setTool(Tool detector) {
        logger.debug("set detector", "current", this.tool, "new", detector); //TODO remove
        this.tool = detector;
        if (detectorListener != null)
            detectorListener.onDetectorChanged();
        this.postInvalidate();
    }

    public static interface DetectorListener {
        public void onDetectorChanged();
    }

    /**
     * The concrete viewport: it draws a tiled checkerboard or plain white under the project area,
     * then the tool feedback and the selection outline, and forwards every touch to the active
     * tool.
     */
    public class StealtViewport extends EditorViewport {

        /**
         * When true, dirty rectangles given to invalidate(Rect) are treated as project coordinates
         * and mapped to screen coordinates first.
         */
        private boolean applyZoomToEvents = true;
        private boolean outlineSelection = true;
        private boolean outlineGrid = true;
        private Paint back;

        public StealtViewport(Context context) {
            super(context);
            // A 30 dp square tile: white, with light gray in the top-left and bottom-right
            // quarters, so repeating it in both directions gives a checkerboard.
            Bitmap b = Bitmap.createBitmap(
                    GeometryUtils.dpToPx(30), GeometryUtils.dpToPx(30),
                    Config.RGB_565 //save memory
            );

            b.eraseColor(Color.WHITE);
            Canvas c = new Canvas(b);
            c.drawRect(new Rect(0, 0, b.getWidth() / 2, b.getHeight() / 2), SerializablePaint.fill(Color.LTGRAY).getPaint());
            c.drawRect(new Rect(b.getWidth() / 2, b.getHeight() / 2, b.getWidth(), b.getHeight()), SerializablePaint.fill(Color.LTGRAY).getPaint());

            back = new Paint();
            back.setShader(new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }

        public Paint getBack() {
            return back;
        }

        @Override
        protected void onDraw(android.graphics.Canvas c) {
            // Gray fills the area outside the project; the project rectangle is painted over it
            // below.
            c.drawColor(Color.GRAY);

            if (getProjectContext() != null) {

                // Without a position there is nothing to map the project through, so the first
                // draw fits the project to the view.
                if (zoom.getPosition() == null) {
                    fitProject();
                }

                Path p = MatrixUtils.transform(new RectF(0, 0, getProjectContext().getProject().getWidth(), getProjectContext().getProject().getHeight()), zoom.getPosition());
                if (outlineGrid) {
                    c.drawPath(p, back);
                } else {
                    c.drawPath(p, SerializablePaint.fill(Color.WHITE).getPaint());
                }
                c.save();

                // From here on the canvas draws in project coordinates, so tool feedback and the
                // clipper bounds need no conversion; save and restore keep this from leaking past
                // the draw.
                c.setMatrix(MatrixUtils.concat(zoom.getPosition(), c.getMatrix()));

                if (tool != null)
                    tool.feedback(c);

                // While a clipper exists, each draw schedules another redraw of its outer bounds
                // 500 ms later, so the outline keeps being redrawn until the clipper is cleared or
                // outlining is turned off.
                if (getProjectContext().getClipper() != null && outlineSelection) {
                    DrawUtils.drawNormal(c, getProjectContext().getClipper().getBounds(),
                            DrawUtils.buildClipperPaint());

                    //invalidate the selection area again after 500 ms
                    postDelayed(new Runnable() {
                        public void run() {
                            // The clipper is read again when the runnable runs, since it may have
                            // been removed in the meantime.
                            SerializableRegion clipper = getProjectContext().getClipper();
                            if (clipper != null) {
                                // Goes through the overridden invalidate(Rect) below, which maps
                                // these project bounds to screen bounds.
                                invalidate(GeometryUtils.toRect(clipper.getOuterBounds()));
                            }
                        }
                    }, 500);
                }


                c.restore();
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (tool != null) {
                tool.detect(new DetectorEvent(event));
            }
            return true;
        }

        public void setApplyZoomToEvents(boolean applyZoomToEvents) {
            this.applyZoomToEvents = applyZoomToEvents;
        }

        /**
         * A null rectangle redraws the whole view. Otherwise the rectangle is mapped through the
         * position matrix and its bounding box is used; for example, a position that scales by 2
         * turns a dirty rect from (10,10) to (20,20) into one from about (20,20) to (40,40).
         */
        public void invalidate(Rect dirty) {

            if (dirty == null) {
                invalidate();
            } else {
                if (applyZoomToEvents && zoom != null && zoom.getPosition() != null) {
                    Path p = new Path();
                    p.addRect(new RectF(dirty), Path.Direction.CW);
                    p.transform(zoom.getPosition());
                    dirty = CustomBitmapUtil.getBounds(p, 0);
                }
                super.invalidate(dirty);
            }
        }

        public void setOutlineLayer(boolean outline) {

        }

        public void setOutlineSelection(boolean b) {
            this.outlineSelection = b;
        }

        public void setOutlineGrid(boolean b) {
            this.outlineGrid = b;
        }
    }

    /**
     * Base for the editor's drawing surface; it registers itself as its own touch listener, so
     * subclasses only override onTouch.
     */
    public abstract class EditorViewport extends View implements View.OnTouchListener {

        public EditorViewport(Context context) {
            super(context);
            this.setOnTouchListener(this);
        }

        /**
         * Builds a path covering everything in the view except the project area. The view
         * rectangle is added clockwise and the transformed project rectangle counter-clockwise, so
         * under Path's default winding fill the opposite windings cancel and the project area
         * becomes a hole.
         */
        protected Path buildProjectBoundsInv() {

            //build path for the project bounds
            RectF projectBounds = new RectF(0, 0, getProjectContext().getProject().getWidth(), getProjectContext().getProject().getHeight());
            Path projectPath = new Path();
            projectPath.addRect(projectBounds, Direction.CCW);
            projectPath.transform(getProjectContext().getProjectPosition().getPosition());

            Path inv = new Path();
            inv.addRect(new RectF(0, 0, getWidth(), getHeight()), Direction.CW); //clock wise
            inv.addPath(projectPath);
            return inv;
        }

        public abstract void setApplyZoomToEvents(boolean b);

        public abstract Paint getBack();

        public abstract void setOutlineLayer(boolean b);

        public abstract void setOutlineSelection(boolean b);

        public abstract void setOutlineGrid(boolean b);
    }

    /**
     * Creates one instance of each tool when the editor is constructed and keeps it for the
     * editor's lifetime, so tools keep their state between uses and can be recognised by equals,
     * as isCropping and isTransforming do. Every tool except the cropper shares the editor's zoom.
     */
    public class DetectorsSet {
        private Tool preview = new ToolPreview(Editor.this, zoom),
        colorPickerTool = new ToolColorPicker(Editor.this, zoom),
        transformSelectionShape = new ToolTransformSelectionShape(Editor.this, zoom),
        transformLayers = new ToolTransformLayers(Editor.this, zoom),
        transformPixelMask = new ToolTransformPixelMask(Editor.this, zoom),
        transformSelection = new ToolTransformSelection(Editor.this, zoom),
        selectionTool = new ToolBuildSelection(Editor.this, zoom),
        drawOnImageLayer = new ToolDrawOnImage(Editor.this, zoom),
        drawOnPixelMask = new ToolDrawOnMask(Editor.this, zoom),
        eraseOnImageLayer = new ToolEraseOnImage(Editor.this, zoom),
        eraseOnPixelMask = new ToolEraseOnMask(Editor.this, zoom),
        zoomTool = new ToolZoom(Editor.this, zoom),
        textTool = new ToolText(Editor.this, zoom),
        cropRatioTool = new ToolCropper(Editor.this);

        public Tool getCropRatioTool() {
            return cropRatioTool;
        }

        public Tool getPreview() {
            return preview;
        }

        public Tool getTransformSelectionShape() {
            return transformSelectionShape;
        }

        public Tool getTransformLayers() {
            return transformLayers;
        }

        public Tool getTransformPixelMask() {
            return transformPixelMask;
        }

        public Tool getTransformSelection() {
            return transformSelection;
        }

        public Tool getDrawOnImageLayer() {
            return drawOnImageLayer;
        }

        public Tool getEraseOnImageLayer() {
            return eraseOnImageLayer;
        }

        public Tool getDrawOnPixelMask() {
            return drawOnPixelMask;
        }

        public Tool getEraseOnPixelMask() {
            return eraseOnPixelMask;
        }

        public Tool getZoomTool() {
            return zoomTool;
        }

        public Tool getTextTool() {
            return textTool;
        }

        public Tool getSelectionTool() {
            return selectionTool;
        }

        public Tool getColorPickerTool() {
            return colorPickerTool;
        }

        /**
         * The zoom tool serves as the default.
         */
        public Tool getDefaultDetector() {
            return zoomTool;
        }
    }

    /**
     * Adapter that lets tools treat the project position as a transformable object; it holds no
     * state and reads or writes the shared ProjectContext position on each call, so it always
     * reflects the current context.
     */
    public class Zoom implements Transformable {

        public Matrix getPosition() {
            return getProjectContext().getProjectPosition().getPosition();
        }

        /**
         * The view position can always be moved, so it is never locked.
         */
        public boolean isTransformableLocked() {
            return false;
        }

        public void setPosition(Matrix position) {
            getProjectContext().getProjectPosition().setPosition(position);
        }

        /**
         * Bounds are the project rectangle in project coordinates, starting at the origin.
         */
        public RectF getAbsoluteBounds() {
            return new RectF(0, 0, getProjectContext().getProject().getWidth(), getProjectContext().getProject().getHeight());
        }
    }


    /**
     * A new or changed project context invalidates whatever the tool was doing, so it is restarted
     * before the redraw.
     */
    public void onProjectContextChange() {
        restartTool();
        viewport.invalidate();
    }

    public void requestSwitchFullscreen() {
        if (requestSwitchFullScreen != null) {
            requestSwitchFullScreen.switchFullScreen();
            // Calls onSizeChanged with zeros only to make the active tool run onEditorSizeChanged
            // after the switch; the values are ignored.
            this.onSizeChanged(0, 0, 0, 0);
        }
    }

    public void setRequestSwitchFullScreen(RequestSwitchFullScreen requestSwitchFullScreen) {
        this.requestSwitchFullScreen = requestSwitchFullScreen;
    }

    public static interface RequestSwitchFullScreen {
        public void switchFullScreen();
    }

    public Zoom getZoom() {
        return zoom;
    }

    public boolean isTransforming() {
        // True only when the active tool is one of the four transform tools: layers, pixel mask,
        // selection, or selection shape.
        return tool != null && (tool.equals(detectorsSet.transformLayers) || tool.equals(detectorsSet.transformPixelMask) ||
                 tool.equals(detectorsSet.transformSelection) || tool.equals(detectorsSet.transformSelectionShape));
    }

    public boolean isTransformingLayer() {
        // The isTransforming call also guards against a null tool before equals is called.
        return isTransforming() && tool.equals(detectorsSet.transformLayers);
    }

    public boolean isTransformingMask() {
        return isTransforming() && tool.equals(detectorsSet.transformPixelMask);
    }
}
