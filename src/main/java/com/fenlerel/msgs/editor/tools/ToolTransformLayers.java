/*
 * Transform tool for the selected layers. buildMover gathers every visible, unlocked selected
 * layer, plus each one's locked pixel mask, into one Transformable. A tap selects a visible layer
 * under the finger, or toggles managed transform when that layer is already selected. A
 * fingerprint string built from the selected layers lets onToolRestart skip the base restart when
 * the selection and its state are unchanged.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.PointF;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.editor.classic.ToolTransform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToolTransformLayers extends ToolTransform {

    /**
     * Holds the concatenated per-layer fingerprints of the selected layers as of the last start or
     * pause. It is set to empty when a tap selects a new layer.
     */
    private String fingerprint = "";


    public ToolTransformLayers(
            Editor editor,
            Transformable zoom
    ) {
        super(editor, zoom);
    }


    @Override
    protected Previewer buildPreviewer() {
        return getProjectContext().getDrawHelper().buildActivePreviewer();
    }


    @Override
    protected Transformable buildMover() {
        List<Transformable> movers = new ArrayList<Transformable>();
        List<Layer> selectedLayers = getProjectContext().getSelectionUtil().getSelectedLayersFlat();
        for (Layer layer : selectedLayers) {
            // Null, transform-locked and invisible layers are left out of the move.
            if (layer != null && !layer.isTransformableLocked() && layer.isVisibleInProject()) {
                movers.add(layer);
                // A pixel mask moves with its layer only when the mask reports itself locked.
                if (layer.getPixelMask() != null && layer.getPixelMask().isLocked())
                    movers.add(layer.getPixelMask());
            }
        }
        // No eligible layer gives a null mover, one gives that layer itself, and two or more are
        // wrapped in a TransformableGroup.
        return movers.isEmpty()
                ? null
                : movers.size() == 1
                ? movers.get(0)
                : new Transformable.TransformableGroup(movers.toArray(new Transformable[movers.size()]))
                ;
    }


    @Override
    public void assertToolEnabled() throws ToolDisabledException {
        ProjectContext ctx = getProjectContext();
        LayerGroup root = ctx.getProject().getRoot();
        // The tool is disabled when the root holds exactly one layer and that layer is the
        // background.
        if (
                root.getLayers().size() == 1 &&
                        root.getLayers().get(0).isBackgroundLayer()
                ) {
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_background_locked);
        }
    }


    @Override
    public void onTap(PointF p) {
        List<Layer> layers = getProjectContext().getProject().getRoot().getFlat();
        // The flat list is searched from its last entry to its first, so among overlapping layers
        // the last-listed one wins.
        Collections.reverse(layers);
        for (Layer layer : layers) {
            if (
                    layer.isVisibleInProject() &&
                            GeometryUtils.contains(layer, p)
                    ) {
                if (getProjectContext().getSelectionUtil().isSelected(layer.getId())) {
                    // Tapping a layer that is already selected flips managed transform instead of
                    // changing the selection.
                    getEditor().getSettings().setManagedTransform(!getEditor().getSettings().isManagedTransform());
                } else {
                    // Emptying the fingerprint makes the next onToolRestart see a difference and
                    // run the base restart, unless the selection's own fingerprint is also empty.
                    this.fingerprint = "";
                    getProjectContext().setSelectedLayer(layer);
                }
                break;
            }
        }
    }


    @Override
    public void onTransformPause() {
        // An empty fingerprint stays empty so that a pending restart after a tap still happens.
        // Otherwise it is refreshed after the move, so the moved state counts as unchanged on
        // restart.
        this.fingerprint = this.fingerprint.isEmpty() ? this.fingerprint : buildFingerprint();
        getProjectContext().pushHistory(ProjectHistoryType.transform);
    }


    @Override
    public void onToolRestart() {
        String newFingerprint = buildFingerprint();
        // The base restart runs only when the selected layers' fingerprint differs from the stored
        // one. For example, "" against a non-empty new value restarts.
        if (!this.fingerprint.equals(newFingerprint))
            super.onToolRestart();
    }


    @Override
    public void onToolStart() {
        super.onToolStart();
        // Taken after the base start so it reflects the state the tool began with.
        this.fingerprint = buildFingerprint();
    }


    private String buildFingerprint() {
        List<Layer> layers = getProjectContext().getSelectionUtil().getSelectedLayers();
        StringBuilder sb = new StringBuilder();
        for (Layer layer : layers) {
            sb.append(layer.buildFingerprint());
        }
        return sb.toString();
    }

}
