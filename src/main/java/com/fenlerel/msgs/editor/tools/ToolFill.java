/*
 * Fills either the current selection or the working layer's extent with one color, showing a live
 * preview and writing it into the layer on apply. On activation the layer's paint is switched to
 * draw from the renderer's shared util bitmap, combined with the layer mask when one is used.
 * prepareForDraw then repaints that bitmap with the layer content plus the color clipped to the
 * fill region. apply rasterizes the layer into new Pixels, paints the color inside the region in
 * bitmap coordinates, replaces the layer data and records history. Color changes go into a local
 * history of Version snapshots that restore the color and notify the listener.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Region;

import com.fenlerel.msgs.common.draw.CompositeShader;
import com.fenlerel.msgs.common.draw.ImageShader;
import com.fenlerel.msgs.common.draw.RectPaint;
import com.fenlerel.msgs.common.draw.ShaderPaint;
import com.fenlerel.msgs.common.serialize.SerializableRegion;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.ToolDeactivatedListener;
import com.fenlerel.msgs.editor.editor.ToolLocalVersion;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Mask;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.model.HistoryType;

public class ToolFill extends ToolAbstract {

    /**
     * What the fill covers: the selection, or the whole working layer.
     */
    public enum FillType {
        clipper, layer
    }

    private int color = 0xffff0000;
    private FillType fillType = FillType.clipper;

    public ToolFill(final Editor editor) {
        super(editor);
    }

    /**
     * Returns the selection region when fillType is clipper and one is returned, otherwise the
     * working layer's world bounds. It returns null when there is no working layer, so callers
     * check for a layer first.
     */
    private Region getClipperOrLayerBounds() {
        Region clipperRegion = (fillType == FillType.clipper) ? getClipperRegion() : null;
        if (getWorkingLayer() == null) {
            clipperRegion = null;
        } else if (clipperRegion == null) {
            clipperRegion = new Region(getWorkingLayer().getData().getWorldBounds());
        }
        return clipperRegion;
    }

    @Override
    public void onToolActivated() {
        super.onToolActivated();
        // Starts local history at the current color, so undo inside the tool can return to it.
        state().resetLocalHistory(new Version());
        Layer layer = getWorkingLayer();
        if (layer != null) {
            // The layer's paint now samples the util bitmap that prepareForDraw fills, so the
            // preview is shown in place of the layer's own drawing. The mask shader and its mode
            // are composed in when the layer uses a mask.
            getRenderer().setLayerPaint(layer,
                    new RectPaint(getProject().getBounds(),
                            new ShaderPaint(CompositeShader.create(
                                    new ImageShader(getRenderer().getUtil()),
                                    // dodaj maskę
                                    layer.useMask() ? Pixels.toShader(getRenderer().getOrCreatePixels(layer.getMask())) : null,
                                    Mask.modeOrDefault(layer.getMask())))
                    ));
        }
    }

    @Override
    public void onToolDeactivated(final ToolDeactivatedListener listener) {
        if (getWorkingLayer() != null) {
            // Puts the layer's normal paint back so the unapplied preview disappears.
            getRenderer().resetLayerPaint(getWorkingLayer());
        }
        state().resetLocalHistory(new Version());
        super.onToolDeactivated(listener);
    }

    @Override
    public void prepareForDraw() {
        super.prepareForDraw();
        if (getWorkingLayer() == null) {
            return;
        }
        Region region = getClipperOrLayerBounds();
        // pusty region = cała powierzchnia projektu
        if (region.isEmpty()) {
            region = new Region(getProject().getBounds());
        }
        // Clears util first so nothing from an earlier frame shows through. The layer data is then
        // drawn, and the color is painted over it only inside the region's outline.
        getRenderer().getUtil().eraseColor(0);
        Canvas canvas = new Canvas(getRenderer().getUtil());
        getWorkingLayer().getData().draw(canvas);
        canvas.clipPath(region.getBoundaryPath());
        canvas.drawColor(color);
    }

    @Override
    public void onTapOnScreen(final PointF screen) {
        super.onTapOnScreen(screen);
        // Any tap asks the listener to close the tool, so the listener must be set before taps
        // arrive.
        listener.onCloseRequested();
    }

    public interface Listener {

        void onFillColorChanged(int color);

        void onCloseRequested();

    }

    private Listener listener;

    public int getColor() {
        return color;
    }

    /**
     * Only a call with isEnd true pushes a snapshot, so intermediate colors update the preview
     * without adding history entries.
     */
    public void setColor(final int color, final boolean isEnd) {
        this.color = color;
        if (isEnd) {
            state().pushLocalHistory(new Version());
        }
        invalidateEditor();
    }

    public void apply() {
        if (getWorkingLayer() == null) {
            return;
        }
        Region region = getClipperOrLayerBounds();
        if (region.isEmpty()) {
            region = new Region(getProject().getBounds());
        }
        // The Pixels are sized from the project bounds, the layer's world bounds and the region
        // bounds. The layer is drawn into its world canvas so the existing content stays under the
        // fill.
        Pixels pixels = Pixels.fromBounds(getProject().getBounds(), getWorkingLayer().getData().getWorldBounds(), region.getBounds());
        Canvas canvas = pixels.createWorldCanvas();
        getWorkingLayer().getData().draw(canvas);

        // przenieś region do układu współrzędnych bitmapy pixels
        SerializableRegion serializableRegion = (fillType == FillType.clipper) ? new SerializableRegion(getProjectContext().getClipperOrProjectBounds()) : new SerializableRegion(getProject().getProjectBounds());
        // The region is rebuilt from the project context rather than reusing region. It is then
        // transformed by the world-to-data matrix so the clip lines up with the bitmap's pixels.
        serializableRegion.transform(pixels.getWorldOnData());

        // A plain canvas on the bitmap is used instead of the world canvas, because the clip path
        // is already in bitmap coordinates.
        canvas = new Canvas(pixels.getBitmap());
        canvas.clipPath(serializableRegion.getRegion(getProject().getBounds()).getBoundaryPath());
        canvas.drawColor(color);

        // Replacing the data and then pushing fill history records the filled pixels as one undo
        // step.
        getWorkingLayer().setData(pixels);
        pushHistory(HistoryType.fill);
    }

    public void setFillType(FillType fillType) {
        this.fillType = fillType;
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    /**
     * Snapshots color at construction. load restores it, tells the listener if one is set and
     * redraws; release has nothing to free.
     */
    private class Version implements ToolLocalVersion {
        private int copy = color;

        @Override
        public void load() {
            color = copy;
            if (listener != null) {
                listener.onFillColorChanged(color);
            }
            invalidateEditor();
        }

        @Override
        public void release() {
        }
    }
}
