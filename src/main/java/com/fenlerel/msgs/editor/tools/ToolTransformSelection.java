/*
 * Moves the pixels inside the selection clipper of the selected layer. On start, LayersRasterizer
 * builds a cut drawable and a paste bitmap, and the detector moves the clipper together with the
 * paste while feedback previews both. On finish, if a transform happened and both clipper and
 * layer still exist, the layer is made an image layer if needed. The region's pixels are then
 * clipped again, placed by the recorded motion over a transparent fill of the original area, and
 * applied. After that the clipper is cleared and history is pushed. isNowActive, set by
 * onTransformResume, decides whether finish applies anything.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.drawable.CanvasDrawable;
import com.fenlerel.msgs.common.drawable.CanvasDrawableBitmap;
import com.fenlerel.msgs.common.drawable.CanvasDrawableGroup;
import com.fenlerel.msgs.common.drawable.CanvasDrawablePath;
import com.fenlerel.msgs.common.drawable.CanvasDrawableResource;
import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.magnets.TransformDetector;
import com.fenlerel.msgs.magnets.TransformListener;
import com.fenlerel.msgs.magnets.TransformTapListener;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.utils.DrawUtils;
import com.fenlerel.msgs.editor.classic.Tool;

public class ToolTransformSelection extends Tool implements TransformListener, TransformTapListener {

    private Previewer previewer;
    private TransformDetector transformer;
    /**
     * Non-null only from a start that found a clipper until the next finish. handle, feedback,
     * finish and redrawClipper all branch on it.
     */
    private ClipperTransformable clipperTransformable;
    /**
     * The cut and paste drawables handed to the previewer, or null outside an active move.
     */
    private CanvasDrawableGroup cutAndPaste;
    /**
     * The selected layer's id, kept so finish can look the layer up again in the project tree.
     */
    private String layerID = null;
    private boolean isNowActive = false;


    public ToolTransformSelection(Editor editor, Transformable zoom) {
        super(editor, zoom);
        this.transformer = new TransformDetector(false);
        this.transformer.setListener(this);
        this.transformer.setInvalidateView(getEditor().getViewport());
        // Settings are built once from the editor settings when the tool is constructed.
        this.transformer.getEnvironment().setSettings(getEditor().getSettings().buildSettings());
        this.transformer.setTapListener(this);
    }


    @Override
    public void onToolStart() {
        super.onToolStart();
        ProjectContext ctx = getProjectContext();
        Layer layer = ctx.getSelection();
        // A missing selection or a group ends the start early, without a previewer or mover.
        if (layer == null || layer instanceof LayerGroup)
            return;
        this.previewer = ctx.getDrawHelper().buildDrawablePreviewer(true, false, true);
        this.clipperTransformable = null;
        SerializableRegion clipper = ctx.getClipper();
        if (clipper != null) {
            this.clipperTransformable = new ClipperTransformable(clipper);
            this.layerID = layer.getId();
            // Two separate rasterizers build the cut and the paste, and the paste bitmap is what
            // moves on screen.
            CanvasDrawable cut = new LayersRasterizer(ctx).buildCut();
            CanvasDrawableBitmap paste = new LayersRasterizer(ctx).buildPaste();
            this.cutAndPaste = new CanvasDrawableGroup(cut, paste);
            // Handle radius and snap threshold are ICON_SIZE screen radii mapped into document
            // units through the inverted zoom.
            this.transformer.setInvalidateExpand(MatrixUtils.invert(getZoom().getPosition()).mapRadius(GeometryUtils.ICON_SIZE * 2));
            this.transformer.getEnvironment().setTreshold(MatrixUtils.invert(getZoom().getPosition()).mapRadius(GeometryUtils.ICON_SIZE));
            this.transformer.getEnvironment().setAnchors(ctx.getProject().getAllAnchors());
            // Grouping the clipper with the paste makes the outline and the pixels share one
            // motion.
            this.transformer.getEnvironment().setMover(new Transformable.TransformableGroup(this.clipperTransformable, paste));
            this.transformer.start();
            // The normal selection outline is hidden during the move and turned back on in
            // onToolFinish.
            getEditor().getViewport().setOutlineSelection(false);
        }
    }


    @Override
    public void onToolFinish() {
        // Nothing to undo or apply when start found no clipper.
        if (this.clipperTransformable == null)
            return;
        this.transformer.finish();
        getEditor().getViewport().setOutlineSelection(true);
        SerializableRegion clipper = getProjectContext().getClipper();
        // If the clipper or the layer disappeared while the tool ran, nothing is applied, though
        // the state below is still reset.
        if (clipper == null)
            this.isNowActive = false;
        Layer layer = getProjectContext().getProject().getRoot().findById(this.layerID);
        if (layer == null)
            this.isNowActive = false;
        if (this.isNowActive) {
            // transform
            if (!(layer instanceof LayerImage)) {
                logger.debug("rasterizing selection");
                layer = new LayersRasterizer(getProjectContext()).convertToImageLayer(layer);
                getProjectContext().setSelectedLayer(layer);
            }
            logger.debug("building paste");
            // The pixels are clipped from the layer by the original, unmoved region.
            CanvasDrawableResource paste = new LayersRasterizer(getProjectContext())
                    .clipDataToResource(layer, this.clipperTransformable.getOriginal())
            ;
            Matrix layerMatrix = paste.getPosition();
            Matrix motion = this.clipperTransformable.getMotion();
            // The paste's own layer matrix is combined with the clipper's recorded motion, so the
            // pixels land where the outline was dragged.
            paste.setPosition(MatrixUtils.concat(layerMatrix, motion));
            logger.debug("building cut");
            // A transparent fill with SRC mode over the original region erases the pixels at their
            // old place.
            CanvasDrawable cut = new CanvasDrawablePath(
                    this.clipperTransformable.getOriginal(),
                    SerializablePaint.fill(Color.TRANSPARENT, PorterDuff.Mode.SRC)
            );
            logger.debug("building group");
            // The cut is placed before the paste in the group.
            CanvasDrawableGroup drawable = new CanvasDrawableGroup(cut, paste);
            logger.debug("exec apply");
            new LayersRasterizer(getProjectContext()).applyOnLayer((LayerImage) layer, drawable, null);
            logger.debug("clipper to null and history");
            getProjectContext().setClipper(null);
            getProjectContext().pushHistory(ProjectHistoryType.stroke_added);
        }
        // Clears per-move state so the next start begins fresh.
        this.cutAndPaste = null;
        this.clipperTransformable = null;
        this.isNowActive = false;
    }


    @Override
    public void assertToolEnabled() throws ToolDisabledException {
        // Checked in order: a project context, a selected layer, not a group, visible, and a
        // clipper. The first failure decides the error message.
        if (getProjectContext() == null)
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_no_context);
        if (getProjectContext().getSelection() == null)
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_no_selected_layer);
        if (getProjectContext().getSelection() instanceof LayerGroup)
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_mult_layers_selected);
        if (!getProjectContext().getSelection().isVisibleInProject())
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_no_selected_layer);
        if (getProjectContext().getClipper() == null)
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_no_clipper);
    }


    @Override
    public boolean handle(DetectorEvent event) {
        // Without a clipper, every event is left unhandled.
        return this.clipperTransformable == null ? false : this.transformer.detect(event);
    }


    @Override
    public void feedback(Canvas c) {
        this.previewer.preview(c, this.cutAndPaste, null);
        if (this.clipperTransformable != null) {
            this.transformer.feedback(c);
            // The outline is the bounding rectangle of the original region, transformed by the
            // current motion and drawn with the clipper paint.
            Path r = new Path(this.clipperTransformable.getOriginal().getBounds());
            r.transform(this.clipperTransformable.getMotion());
            DrawUtils.drawNormal(c, r, DrawUtils.buildClipperPaint());

            // Each feedback schedules redrawClipper 500 ms later. Its invalidate repaints the
            // clipper bounds, and a repaint that reaches feedback schedules the next one while the
            // clipper is still set.
            getEditor().postDelayed(new Runnable() {
                @Override
                public void run() {
                    redrawClipper();
                }
            }, 500);
        }
    }


    private void redrawClipper() {
        // Checked again because finish may have cleared the clipper before the delayed call runs.
        if (this.clipperTransformable != null) {
            RectF bounds = GeometryUtils.getBounds(this.clipperTransformable);
            getEditor().getViewport().invalidate(GeometryUtils.toRect(bounds));
        }
    }


    @Override
    public void onTransformResume() {
        // Marks that a transform really started, which allows finish to apply the moved pixels.
        this.isNowActive = true;
    }


    /**
     * Pausing applies nothing, because the pixels are written only once, in onToolFinish.
     */
    @Override
    public void onTransformPause() {
    }


    @Override
    public void onTap(PointF p) {
        if (GeometryUtils.contains(this.clipperTransformable, p)) {
            getEditor().getSettings().setManagedTransform(!getEditor().getSettings().isManagedTransform());
        }
    }

}
