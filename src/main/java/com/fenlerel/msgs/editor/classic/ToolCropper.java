package com.fenlerel.msgs.editor.classic;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.Toast;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.settings.CropAction;
import com.fenlerel.msgs.editor.settings.CropRatio;
import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.magnets.TransformDetector;
import com.fenlerel.msgs.magnets.TransformEnvironmentWithBounds;
import com.fenlerel.msgs.magnets.TransformSettings;
import com.fenlerel.msgs.magnets.TransformVectorListener;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.magnets.TransformableWithBounds;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.utils.DrawUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Crop tool of the classic editor. A crop frame starts over the whole artboard; with the crop
 * action it is dragged, resized (keeping its ratio when the crop is locked, snapping to layers and
 * artboard when sticky) or drawn anew outside the frame, with the zoom action the view is panned
 * and zoomed instead. The fit, ratio, swap and rotate commands reshape the frame. When the tool
 * finishes with a frame that differs from the artboard, the artboard is cropped to the frame.
 */
public class ToolCropper extends Tool implements TransformVectorListener {

    /** darkens the artboard outside the crop frame **/
    private static final int SHADE_COLOR = 0x80000000;

    /**
     * The crop frame: bounds in its own coordinates placed on the artboard by its position.
     */
    private static class CropFrame implements TransformableWithBounds {
        private RectF bounds;
        private Matrix position;

        private CropFrame(RectF worldRect) {
            set(worldRect);
        }

        private void set(RectF worldRect) {
            // Bounds always start at the frame's own origin and the offset goes into the position.
            // Turns and moves live in the matrix while the bounds stay an upright rectangle, and
            // setting a new rect drops any earlier turn.
            bounds = new RectF(0, 0, worldRect.width(), worldRect.height());
            position = MatrixUtils.getTranslation(worldRect.left, worldRect.top);
        }

        @Override
        public RectF getAbsoluteBounds() {
            return bounds;
        }

        @Override
        public Matrix getPosition() {
            return position;
        }

        @Override
        public void setPosition(Matrix position) {
            this.position = position;
        }

        @Override
        public boolean isTransformableLocked() {
            return false;
        }

        @Override
        public void setBounds(RectF rect) {
            bounds = rect;
        }

        @Override
        public float getMinWidth() {
            return 1;
        }

        @Override
        public float getMinHeight() {
            return 1;
        }

        /** the frame corners on the artboard: top left, top right, bottom right, bottom left **/
        private PointF[] getWorldCorners() {
            // The order matters. isFrameChanged compares these with the artboard's corners index
            // by index, and applyCrop measures the width from corner 0 to 1 and the height from 1
            // to 2.
            return MatrixUtils.transform(GeometryUtils.getCorners(bounds), position);
        }
    }

    private final TransformDetector transformer;
    private CropFrame frame;
    private Previewer previewer;
    /** the crop action the gesture handling was set up for **/
    private CropAction runningAction;

    public ToolCropper(Editor editor) {
        super(editor, null);
        transformer = new TransformDetector(true);
        transformer.setEnvironment(new TransformEnvironmentWithBounds());
        transformer.setVectorListener(this);
        transformer.setInvalidateView(getEditor().getViewport());
    }

    @Override
    public void onToolStart() {
        // The frame starts exactly on the artboard, so finishing without touching it crops
        // nothing.
        frame = new CropFrame(getArtboard());
        startAction();
    }

    /**
     * Applies the crop when the frame was changed.
     */
    @Override
    public void onToolFinish() {
        finishAction();
        if (isFrameChanged()) {
            applyCrop();
        }
        // With no frame, feedback draws neither the shade nor the outline.
        frame = null;
    }

    /**
     * A settings change (crop action, lock, magnets, ratio) restarts the tool: the frame is kept
     * and only the gesture handling is set up again.
     */
    @Override
    public void onToolRestart() {
        finishAction();
        startAction();
    }

    /**
     * Events come in screen coordinates: the zoom action hands them to the editor's zoom tool, the
     * crop action maps them onto the artboard for the frame.
     */
    @Override
    protected boolean handle(DetectorEvent event) {
        if (isZoomAction()) {
            return getZoomTool().detect(event);
        }
        return transformer.detect(new DetectorEvent(getEditor().getZoom().getPosition(), event));
    }

    @Override
    public void feedback(Canvas canvas) {
        if (isZoomAction()) {
            getZoomTool().feedback(canvas);
        } else {
            previewer.preview(canvas);
        }
        if (frame != null) {
            // With the even-odd fill, the area inside both the artboard and the frame is covered
            // twice and stays clear, so only the artboard outside the frame is shaded. Parts of
            // the frame beyond the artboard are shaded too.
            Path shade = new Path();
            shade.addRect(getArtboard(), Path.Direction.CW);
            shade.addPath(buildFramePath());
            shade.setFillType(Path.FillType.EVEN_ODD);
            canvas.drawPath(shade, SerializablePaint.fill(SHADE_COLOR).getPaint());
            DrawUtils.drawNormal(canvas, buildFramePath(), DrawUtils.getInvertPaint());
            // In the zoom action the transformer was finished, so its handles are not drawn.
            if (!isZoomAction()) {
                transformer.feedback(canvas);
            }
        }
    }

    /**
     * A drag outside the frame draws a new frame between its two points.
     */
    @Override
    public void onVector(PointF origin, PointF end) {
        fitTo(GeometryUtils.rect(origin, end));
    }

    // commands

    public void fitToArtboard() {
        fitTo(getArtboard());
    }

    /**
     * Fits the frame around every layer shown in the project.
     */
    public void fitToAll() {
        RectF rect = new RectF();
        for (Layer layer : getProjectContext().getProject().getRoot().getFlat()) {
            if (layer.isVisibleInProject()) {
                rect.union(layer.getWorldBounds());
            }
        }
        // RectF.union skips empty bounds and lets the first non-empty ones replace the empty
        // start. An empty result means no visible layer has a size, and the frame is left as it
        // is.
        if (rect.isEmpty()) {
            return;
        }
        fitTo(rect);
    }

    public void fitToLayer() {
        Layer selection = getProjectContext().getSelection();
        if (selection == null || selection.getWorldBounds().isEmpty()) {
            Toast.makeText(getContext(), R.string.crop_err_selection_empty, Toast.LENGTH_SHORT).show();
        } else {
            fitTo(selection.getWorldBounds());
        }
    }

    public void fitToClipper() {
        if (getProjectContext().getClipper() == null) {
            Toast.makeText(getContext(), R.string.crop_err_clipper_empty, Toast.LENGTH_SHORT).show();
        } else {
            fitTo(getProjectContext().getClipper().getOuterBounds());
        }
    }

    /**
     * Turns the artboard by deg degrees (positive is clockwise): the frame turns the other way
     * about its centre, so the cropped picture comes out turned by deg.
     */
    public void rotateArtboard(int deg) {
        RectF bounds = frame.getAbsoluteBounds();
        // The centre is mapped onto the artboard, so the turn is about the frame's visible centre
        // whatever turn the position already holds.
        PointF center = MatrixUtils.translate(new PointF(bounds.centerX(), bounds.centerY()), frame.getPosition());
        frame.setPosition(MatrixUtils.concat(frame.getPosition(), MatrixUtils.rotation(-deg, center.x, center.y)));
        restartTransform();
    }

    /**
     * Chooses a fixed ratio; the frame takes it around its centre.
     */
    public void setSelectedCropRatio(CropRatio cropRatio) {
        setRatio(cropRatio.getWidth(), cropRatio.getHeight());
        getSettings().setCropSettings(cropRatio, cropRatio.getWidth(), cropRatio.getHeight());
    }

    public void setCustomCropRatio(int width, int height) {
        setRatio(width, height);
        getSettings().setCropSettings(null, width, height);
    }

    /**
     * Swaps the frame's width and height about its centre, and the chosen ratio with it (4:3
     * becomes 3:4).
     */
    public void swapCurrentRatio() {
        RectF bounds = frame.getAbsoluteBounds();
        // Only the bounds change, staying centred on the same point in the frame's own
        // coordinates, so the frame stays where it was. A 400x200 frame centred on (200,100)
        // becomes x 100..300, y -100..300.
        frame.setBounds(new RectF(
                bounds.centerX() - bounds.height() / 2, bounds.centerY() - bounds.width() / 2,
                bounds.centerX() + bounds.height() / 2, bounds.centerY() + bounds.width() / 2));
        restartTransform();
        EditorSettings settings = getSettings();
        CropRatio ratio = settings.getCropRatio();
        // The stored width and height are swapped as well, so a custom 16:9 becomes 9:16.
        settings.setCropSettings(ratio == null ? null : ratio.getReverse(), settings.getCropHeight(), settings.getCropWidth());
    }

    // helpers

    private boolean isZoomAction() {
        return runningAction == CropAction.zoom;
    }

    private Tool getZoomTool() {
        return getEditor().getDetectorsSet().getZoomTool();
    }

    private RectF getArtboard() {
        Project project = getProjectContext().getProject();
        return new RectF(0, 0, project.getWidth(), project.getHeight());
    }

    private Path buildFramePath() {
        return GeometryUtils.path(frame.getWorldCorners());
    }

    private void startAction() {
        // The action is kept so finishAction tears down what was set up here, even if the setting
        // has changed in the meantime.
        runningAction = getSettings().getCropAction();
        if (runningAction == CropAction.zoom) {
            getZoomTool().onToolStart();
        } else {
            previewer = getProjectContext().getDrawHelper().buildProjectPreviewer(null);
            previewer.onStart();
            final EditorSettings settings = getSettings();
            transformer.getEnvironment().setSettings(new TransformSettings() {
                @Override
                public boolean isManaged() {
                    return true;
                }

                @Override
                public boolean isSticky() {
                    return settings.isCropSticky();
                }

                @Override
                public boolean allowsFreeTransform() {
                    return false;
                }

                @Override
                public boolean isLocked() {
                    return settings.isCropLocked();
                }

                @Override
                public boolean isFlipper() {
                    return false;
                }
            });
            // These sizes follow the zoom at the time of the start; a restart picks up a new zoom.
            Matrix screenOnArtboard = MatrixUtils.invert(getEditor().getZoom().getPosition());
            transformer.setInvalidateExpand(screenOnArtboard.mapRadius(GeometryUtils.ICON_SIZE * 2));
            transformer.getEnvironment().setTreshold(screenOnArtboard.mapRadius(GeometryUtils.ICON_SIZE));
            // Settings are set before the anchors and the mover, which build the magnets with
            // them.
            transformer.getEnvironment().setAnchors(buildAnchors());
            transformer.getEnvironment().setMover(frame);
            transformer.start();
        }
        getEditor().getViewport().invalidate();
    }

    private void finishAction() {
        if (runningAction == CropAction.zoom) {
            getZoomTool().onToolFinish();
        } else {
            transformer.finish();
            previewer.onFinish();
        }
        getEditor().getViewport().invalidate();
    }

    /**
     * The frame snaps to the layers and to the artboard edges.
     */
    private List<Transformable> buildAnchors() {
        // The list is copied, so adding the artboard anchor leaves the project's list unchanged.
        List<Transformable> anchors = new ArrayList<Transformable>(getProjectContext().getProject().getAllAnchors());
        final RectF artboard = getArtboard();
        anchors.add(new Transformable() {
            @Override
            public RectF getAbsoluteBounds() {
                return artboard;
            }

            @Override
            public Matrix getPosition() {
                // The identity fits because the artboard rect is already in artboard coordinates.
                // It is locked and setPosition ignores moves, so this anchor never moves.
                return new Matrix();
            }

            @Override
            public void setPosition(Matrix newPositon) {
            }

            @Override
            public boolean isTransformableLocked() {
                return true;
            }
        });
        return anchors;
    }

    /**
     * The transform keeps the frame's starting state, so it is set again after the frame was
     * changed from outside a drag.
     */
    private void restartTransform() {
        // In the zoom action the transformer is finished, and the next startAction hands it the
        // frame again.
        if (!isZoomAction()) {
            transformer.getEnvironment().setMover(frame);
        }
        getEditor().getViewport().invalidate();
    }

    private void fitTo(RectF worldRect) {
        frame.set(worldRect);
        restartTransform();
    }

    /**
     * Gives the frame the ratio width:height around its centre, keeping the side that already fits
     * (a 400x200 frame with 1:1 becomes 200x200).
     */
    private void setRatio(int width, int height) {
        RectF bounds = frame.getAbsoluteBounds();
        float newWidth, newHeight;
        // Comparing the width/height ratios picks the side to keep. A wider frame keeps its height
        // and a taller one its width, so the frame only shrinks. For 400x200 with 1:1, 2 > 1, so
        // the height 200 is kept and the width becomes 200.
        if (bounds.width() / bounds.height() > ((float) width) / height) {
            newHeight = bounds.height();
            newWidth = newHeight * width / height;
        } else {
            newWidth = bounds.width();
            newHeight = newWidth * height / width;
        }
        frame.setBounds(new RectF(bounds.centerX() - newWidth / 2, bounds.centerY() - newHeight / 2,
                bounds.centerX() + newWidth / 2, bounds.centerY() + newHeight / 2));
        restartTransform();
    }

    private boolean isFrameChanged() {
        PointF[] corners = frame.getWorldCorners();
        PointF[] artboard = GeometryUtils.getCorners(getArtboard());
        for (int i = 0; i < corners.length; i++) {
            // Rounding to whole pixels ignores float drift from a drag that came back to its
            // start. Corners are matched in order, so a frame turned 180° over the whole artboard
            // still counts as changed.
            if (Math.round(corners[i].x) != Math.round(artboard[i].x) || Math.round(corners[i].y) != Math.round(artboard[i].y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The artboard becomes the frame: its size is the frame's side lengths (at least one pixel),
     * and every layer is moved so the frame's corners land on the new artboard's corners. The
     * selection region no longer fits, so it is dropped.
     */
    private void applyCrop() {
        ProjectContext projectContext = getProjectContext();
        PointF[] corners = frame.getWorldCorners();
        // Side lengths are measured along the frame's own edges, so a 300x200 frame turned by 90
        // still gives a 300x200 artboard. The minimum of 1 keeps a side that rounds to 0 from
        // making an empty artboard.
        int width = Math.max(1, Math.round(GeometryUtils.distance(corners[0], corners[1])));
        int height = Math.max(1, Math.round(GeometryUtils.distance(corners[1], corners[2])));
        // This maps the frame's four corners onto the new artboard's corners, so a turned frame
        // also turns the layers.
        Matrix worldOnNew = MatrixUtils.poly2poly(corners, GeometryUtils.getCorners(new RectF(0, 0, width, height)));
        projectContext.getProject().crop(width, height, worldOnNew);
        // The clipper is cleared without its own history entry, so the crop is recorded as one
        // entry.
        projectContext.updateClipperNoHistory(null);
        projectContext.pushHistory(ProjectHistoryType.crop);
        // The view is fitted again for the new artboard size.
        getEditor().fitProject();
    }
}
