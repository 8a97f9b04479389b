/*
 * Applies a GPU effect from a Source to the working layer, previewing it through the renderer's
 * util bitmap and committing it on apply. Activation copies the layer's pixels into dataCopy,
 * builds the Source's program over that copy, and creates a processor whose output goes to util;
 * the layer's paint is redirected to show util. update reruns the processor and records the
 * program parameters as a local history Version. reset restores the default parameters, cancel
 * discards the preview, and apply writes the result into new layer data. Deactivation frees the
 * program, processor and copied bitmap, and applyAsap runs the whole sequence in one call.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.fenlerel.msgs.common.draw.CompositeShader;
import com.fenlerel.msgs.common.draw.ImageShader;
import com.fenlerel.msgs.common.draw.RectPaint;
import com.fenlerel.msgs.common.draw.ShaderPaint;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.ToolDeactivatedListener;
import com.fenlerel.msgs.editor.editor.ToolLocalVersion;
import com.fenlerel.msgs.editor.layers.Data;
import com.fenlerel.msgs.editor.layers.Mask;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.model.HistoryType;
import com.fenlerel.msgs.gles.params.SourceParam;
import com.fenlerel.msgs.gles.program.Program;
import com.fenlerel.msgs.gles.program.TexProgram;
import com.fenlerel.msgs.gles.source.Source;
import com.fenlerel.msgs.gles.utils.StaticProcessor;
import com.fenlerel.msgs.gles.utils.StaticProcessorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolGl extends ToolAbstract {

    /**
     * Copy of the layer taken at activation and given to the program as its input, so processing
     * reads the unedited pixels rather than the output in util.
     */
    private Bitmap dataCopy;
    private Program program;
    private Source source;
    private StaticProcessor processor;
    private ToolGlListener listener;

    public ToolGl(final Editor editor) {
        super(editor);
    }

    @Override
    public void onToolActivated() {
        super.onToolActivated();
        // For a missing or hidden layer nothing is set up, and program and processor stay null.
        // applyAsap relies on the null processor to skip applying.
        if (getWorkingLayer() == null || !getWorkingLayer().isVisible()) {
            return;
        }
        dataCopy = Bitmap.createBitmap(getProject().getWidth(), getProject().getHeight(), Bitmap.Config.ARGB_8888);
        // util receives the layer's pixels, and dataCopy receives a separate copy that serves as
        // the program's input.
        getRenderer().getOrCreatePixels(getWorkingLayer().getData()).draw(new Canvas(getRenderer().getUtil()));
        getRenderer().getOrCreatePixels(getWorkingLayer().getData()).draw(new Canvas(dataCopy));
        getRenderer().setLayerPaint(getWorkingLayer(),
                new RectPaint(getProject().getBounds(),
                        new ShaderPaint(CompositeShader.create(
                                new ImageShader(getRenderer().getUtil()),
                                // dodaj maskę
                                getWorkingLayer().useMask() ? Pixels.toShader(getRenderer().getOrCreatePixels(getWorkingLayer().getMask())) : null,
                                Mask.modeOrDefault(getWorkingLayer().getMask())))
                ));
        program = getSource().buildProgram(getContext(), dataCopy);
        if (program instanceof TexProgram) {
            ((TexProgram) program).setReversePos(true);
        }
        processor = StaticProcessorFactory.create(getProgram(), getRenderer().getUtil());
        // Local history starts from the program's initial parameter values, and update then pushes
        // the first processed state.
        state().resetLocalHistory(new Version());
        update();
    }

    @Override
    public void onToolDeactivated(ToolDeactivatedListener listener) {
        // Each resource is released and set to null only if present, so deactivation also works
        // when activation returned early.
        if (program != null) {
            program.destroy();
            program = null;
        }
        if (processor != null) {
            processor.destroy();
            processor = null;
        }
        if (dataCopy != null) {
            dataCopy.recycle();
            dataCopy = null;
        }
        super.onToolDeactivated(listener);
    }

    @Override
    public void onTapOnScreen(PointF screen) {
        super.onTapOnScreen(screen);
    }

    public void applyAsap(Source source) {
        setSource(source);
        // Activation and deactivation wrap a single update and apply, so the effect is committed
        // with the parameters the program starts with.
        onToolActivated();
        if (processor != null) {
            update();
            apply();
        }
        // An empty listener is passed because nothing waits on this deactivation.
        onToolDeactivated(new ToolDeactivatedListener() {
            @Override
            public void onToolDeactivated() {
            }
        });
        invalidateEditor();
    }

    public void reset() {
        // Requires an active program and a listener. Parameters return to their defaults, the
        // preview is redone, and the state is pushed again as a local version.
        program.resetParams();
        update();
        getEditor().invalidate(getWorkingLayer());
        listener.onValuesChanged();
        state().pushLocalHistory(new Version());
    }

    public void cancel() {
        // Restores the layer's normal paint and resets local history, leaving the layer data
        // unchanged.
        getRenderer().resetLayerPaint(getWorkingLayer());
        state().resetLocalHistory(new Version());
    }

    public void apply() {
        Data dataOld = getWorkingLayer().getData();
        // The new Pixels cover the old data's world bounds within the project. The processed util
        // bitmap is drawn at the world origin, which places it in project coordinates.
        Pixels pixels = Pixels.fromBounds(getProject().getBounds(), dataOld.getWorldBounds(), null);
        pixels.createWorldCanvas().drawBitmap(getRenderer().getUtil(), 0, 0, null);
        getWorkingLayer().setData(pixels);
        getRenderer().resetLayerPaint(getWorkingLayer());
        pushHistory(HistoryType.fx);
        state().resetLocalHistory(new Version());
        getEditor().setWorkingLayerSafe(getWorkingLayer());
    }

    /**
     * Captures each source parameter's current value from the program, by key. load writes the
     * values back, reprocesses, redraws and notifies the listener, so each undo step shows the
     * matching effect output.
     */
    public class Version implements ToolLocalVersion {

        private Map<String, Object> map = new HashMap<String, Object>();

        public Version() {
            List<SourceParam> params = getSource().getAllParams();
            for (SourceParam param : params) {
                Object value = getProgram().findParam(param.getKey()).getValue();
                map.put(param.getKey(), value);
            }
        }

        @Override
        public void load() {
            List<SourceParam> params = getSource().getAllParams();
            for (SourceParam param : params) {
                String key = param.getKey();
                getProgram().findParam(key).setValue(map.get(key));
            }
            processor.process();
            getEditor().invalidate(getWorkingLayer());
            listener.onValuesChanged();
        }

        @Override
        public void release() {
            map.clear();
        }
    }

    public interface ToolGlListener {

        void onCloseRequested();

        void onValuesChanged();

    }

    public void update() {
        // Processing runs before the snapshot, so the pushed Version records the parameters that
        // produced the displayed result.
        processor.process();
        state().pushLocalHistory(new Version());
        getEditor().invalidate(getWorkingLayer());
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public Program getProgram() {
        return program;
    }

    public void setListener(final ToolGlListener listener) {
        this.listener = listener;
    }
}
