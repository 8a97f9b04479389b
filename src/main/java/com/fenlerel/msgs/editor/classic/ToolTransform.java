package com.fenlerel.msgs.editor.classic;

import android.graphics.Canvas;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.magnets.TransformDetector;
import com.fenlerel.msgs.magnets.TransformListener;
import com.fenlerel.msgs.magnets.TransformSettings;
import com.fenlerel.msgs.magnets.TransformTapListener;
import com.fenlerel.msgs.magnets.Transformable;

/**
 * Base of the classic transform tools: on start a subclass gives the previewer and the object to
 * move, and a TransformDetector moves, scales and rotates it with magnets to the project's layers.
 * Subclasses hear taps and the pause and resume of each drag.
 */
public abstract class ToolTransform extends Tool implements TransformListener, TransformTapListener {

    private final TransformDetector transformer;
    private Previewer previewer;

    public ToolTransform(Editor editor, Transformable zoom) {
        super(editor, zoom);
        transformer = new TransformDetector(false);
        transformer.setListener(this);
        transformer.setTapListener(this);
        transformer.setInvalidateView(getEditor().getViewport());
    }

    /** draws the project under the moved object **/
    protected abstract Previewer buildPreviewer();

    /** the object to move, null when there is nothing to move **/
    protected abstract Transformable buildMover();

    /**
     * Settings of the transform; by default those of the editor.
     */
    protected TransformSettings buildSettings() {
        return getEditor().getSettings().buildSettings();
    }

    /**
     * Settings go first, since setting the anchors and the mover builds the magnets with them.
     * The thresholds are icon sizes on screen mapped into the project, so grabbing feels the same
     * at any zoom.
     */
    @Override
    public void onToolStart() {
        previewer = buildPreviewer();
        previewer.onStart();
        transformer.getEnvironment().setSettings(buildSettings());
        transformer.setInvalidateExpand(MatrixUtils.invert(getZoom().getPosition()).mapRadius(GeometryUtils.ICON_SIZE * 2));
        transformer.getEnvironment().setTreshold(MatrixUtils.invert(getZoom().getPosition()).mapRadius(GeometryUtils.ICON_SIZE));
        transformer.getEnvironment().setAnchors(getProjectContext().getProject().getAllAnchors());
        transformer.getEnvironment().setMover(buildMover());
        transformer.start();
        getEditor().getViewport().invalidate();
    }

    @Override
    public void onToolFinish() {
        transformer.finish();
        // The mover is cleared so the finished transformer holds no object until the next start.
        transformer.getEnvironment().setMover(null);
        previewer.onFinish();
        getEditor().getViewport().invalidate();
    }

    @Override
    protected boolean handle(DetectorEvent event) {
        // Events go to the transformer as they come, unlike ToolCropper, which maps them onto the
        // artboard first.
        return transformer.detect(event);
    }

    @Override
    public void feedback(Canvas canvas) {
        // The project is drawn first so the transformer's handles lie over it.
        previewer.preview(canvas);
        transformer.feedback(canvas);
    }

    @Override
    public void onTransformResume() {
    }
}
