/*
 * Previews a GPU filter on the working layer's bitmap in place, then either commits or reverts it.
 * initFilter copies the layer bitmap into original, renders original through a StaticRenderer into
 * a direct buffer, and writes the result back into the layer's own bitmap. Parameter changes go
 * through update, which re-renders and pushes a Version onto a local history; Version.load
 * restores values and re-renders. destroyFilter copies original back over the layer bitmap, so
 * leaving without applyFilter undoes the preview, while applyFilter stores the result and makes it
 * the new original.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.ui.dlg.TaskWithSpinner;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.model.HistoryType;
import com.fenlerel.msgs.opengles.renderer.Fit;
import com.fenlerel.msgs.opengles.renderer.PrototypeDescriptor;
import com.fenlerel.msgs.opengles.renderer.Renderer;
import com.fenlerel.msgs.opengles.renderer.RendererLayer;
import com.fenlerel.msgs.opengles.renderer.RendererParam;
import com.fenlerel.msgs.opengles.renderer.RendererProgram;
import com.fenlerel.msgs.opengles.renderer.RendererTex;
import com.fenlerel.msgs.opengles.renderer.StaticRenderer;
import com.fenlerel.msgs.opengles.renderer.TexPrototype;
import com.fenlerel.msgs.opengles.renderer.TexResource;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ToolFx extends Tool {
    private PrototypeDescriptor descriptor;
    /**
     * The layer's own bitmap, overwritten by every preview render.
     */
    private Bitmap destination;
    /**
     * Untouched copy used as the filter input and as the restore point in destroyFilter.
     */
    private Bitmap original;
    private Buffer buffer;
    private RendererParam.NumericParam paramNumber;
    private RendererParam.ColorSmartParam paramColor;
    private StaticRenderer staticRenderer;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public ToolFx(Editor editor) {
        super(editor);
    }

    /**
     * The old filter is torn down first so its preview is reverted before the new descriptor
     * builds state.
     */
    public void setPrototypeDescriptor(PrototypeDescriptor descriptor) {
        destroyFilter();
        this.descriptor = descriptor;
        initFilter();
    }

    public PrototypeDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean hasNumericParam() {
        return paramNumber != null;
    }

    public boolean hasColorParam() {
        return paramColor != null;
    }

    /**
     * Callers check hasNumericParam first; paramNumber is null when the program has no such
     * parameter or no filter is active.
     */
    public void setNumericPercent(int percent) {
        paramNumber.setPercent(percent);
    }

    public void setColorValue(int color) {
        paramColor.setValue(color);
    }

    public int getNumericPercent() {
        return paramNumber.getPercent();
    }

    public int getColorValue() {
        return paramColor.getValue();
    }

    /**
     * Only a working layer is required; the descriptor may still be unset.
     */
    public boolean isEnabled() {
        Layer layer = getWorkingLayer();
        return layer != null;
    }

    @Override
    public void onToolStart() {
        initFilter();
    }

    @Override
    public void onToolFinish(ToolFinishListener listener) {
        destroyFilter();
        listener.onToolFinished();
    }

    @Override
    public void handleTapOnScreen(PointF s) {
        // The listener must be set before taps arrive.
        listener.onCloseRequested();
    }

    private void initFilter() {
        if (descriptor == null)
            return;
        Layer selection = getWorkingLayer();
        if (selection == null)
            return;
        // Layers without pixel data are converted so there is a bitmap to filter; if there is
        // still none, the method returns with every filter field left null.
        if (selection.getData().getAsDataPixels() == null) {
            selection.convertToImageLayer();
        }
        if (selection.getData().getAsDataPixels().getBitmap() == null)
            return;
        RendererProgram program = new RendererProgram(descriptor.getPrototype());
        paramNumber = program.getPrimaryNumericParam();
        paramColor = program.getColorParam();
        destination = selection.getData().getAsDataPixels().getBitmap();
        original = Bitmap.createBitmap(destination.getWidth(), destination.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(original).drawBitmap(destination, 0, 0, null);

        // Sized at 8 bytes per pixel, so a 100x50 image gives 40,000 bytes, above the 20,000 an
        // ARGB_8888 copy of it needs.
        buffer = ByteBuffer.allocateDirect(destination.getWidth() * destination.getHeight() * 8);

        int w = original.getWidth();
        int h = original.getHeight();

        float[] coords = Fit.buildPosition(0, true, false, w, h, w, h, Fit.fit);
        TexResource res = TexResource.fromBitmap(original, false);
        RendererTex tex = new RendererTex(res, coords);
        RendererLayer rl = new RendererLayer(program);
        rl.setTexture(TexPrototype.t0, tex);
        // Bounds are w by h, the same size given to the StaticRenderer below.
        rl.setBounds(new RectF(0, 0, w, h));
        Renderer r = new Renderer();
        r.addItem(rl);

        staticRenderer = new StaticRenderer(w, h);
        staticRenderer.setRenderer(r);

        // The local history restarts with the current parameter values as its first version.
        setLocalHistory(new LocalHistory(new Version()));

        processImage();
    }

    private void destroyFilter() {
        if (destination != null) {
            // Position is reset before each copy because the bitmap copy calls move the buffer
            // position.
            buffer.position(0);
            original.copyPixelsToBuffer(buffer);
            buffer.position(0);
            destination.copyPixelsFromBuffer(buffer);
            paramNumber = null;
            paramColor = null;
            destination = null;
            original = null;
            buffer = null;
            staticRenderer = null;
            getRenderer().resetAllLayers(false);
            invalidateEditor();
        }
    }

    /**
     * Resets to defaults, then update re-renders and records a version before the listener is
     * told.
     */
    public void resetFilterValues() {
        if (hasNumericParam()) {
            setNumericPercent(paramNumber.getDefaultPercent());
        }
        if (hasColorParam()) {
            setColorValue(paramColor.getDefaultColor());
        }
        update();
        listener.onValuesChanged();
    }

    /**
     * Runs on the spinner task's worker. The layer gets a new Pixels around destination with its
     * world placement kept, and the local history restarts from the current values.
     */
    private void applyFilter() {
        if (destination == null)
            return;

        Layer selection = getWorkingLayer();
        selection.setData(new Pixels(destination, selection.getData().getDataOnWorld()));

        setLocalHistory(new LocalHistory(new Version()));
        pushHistory(HistoryType.fx);
        invalidateEditor();
        // Erasing first matters because drawBitmap blends; transparent result pixels would
        // otherwise keep old content from original.
        original.eraseColor(Color.TRANSPARENT);
        new Canvas(original).drawBitmap(destination, 0, 0, new Paint());
    }

    public void applyFilter(final OnFilterAppliedListener listener) {
        new TaskWithSpinner(getContext(), R.string.common_please_wait) {
            @Override
            protected void executeTask() {
                applyFilter();
            }

            @Override
            protected void postExecute() {
                // The listener is called only after executeTask has run.
                listener.onFilterApplied();
            }
        }.start();
    }

    public void update() {
        if (staticRenderer == null)
            return;
        processImage();
        getLocalHistory().push(new Version());
        invalidateEditor();
    }

    /**
     * Requires buffer, staticRenderer and destination, which exist only after initFilter
     * succeeded.
     */
    private void processImage() {
        buffer.position(0);
        staticRenderer.process(buffer);
        buffer.position(0);
        destination.copyPixelsFromBuffer(buffer);
        invalidateEditor();
    }

    /**
     * Switches to the given filter, applies it, then restores the old one. Restoring calls
     * destroyFilter, which copies original, by then the applied result, back, so the result stays;
     * initFilter then rebuilds the old preview on top, or stops if the old descriptor was null.
     */
    public void applyAsap(final PrototypeDescriptor descriptor, final OnFilterAppliedListener listener) {
        final PrototypeDescriptor oldDescriptor = getDescriptor();
        new TaskWithSpinner(getContext(), R.string.common_please_wait) {
            @Override
            protected void executeTask() {
                setPrototypeDescriptor(descriptor);
                applyFilter();
                setPrototypeDescriptor(oldDescriptor);
            }

            @Override
            protected void postExecute() {
                listener.onFilterApplied();
            }
        }.start();
    }

    /**
     * Snapshot of parameter values; a field stays 0 when its parameter is absent.
     */
    private class Version implements LocalHistoryVersion {
        private int color;
        private int number;

        private Version() {
            if (hasColorParam())
                color = getColorValue();
            if (hasNumericParam())
                number = getNumericPercent();
        }

        /**
         * Re-renders and notifies without pushing a new version, so stepping through history does
         * not add entries.
         */
        @Override
        public void load() {
            if (hasColorParam())
                setColorValue(color);
            if (hasNumericParam())
                setNumericPercent(number);
            processImage();
            listener.onValuesChanged();
        }

        @Override
        public void release() {
        }
    }

    public interface OnFilterAppliedListener {
        void onFilterApplied();
    }

    public interface Listener {
        void onCloseRequested();

        void onValuesChanged();
    }
}
