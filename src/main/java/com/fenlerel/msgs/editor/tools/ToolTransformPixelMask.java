/*
 * Transform tool for the selected layer's pixel mask. The mover is the mask alone, or the layer
 * and mask together when the mask is locked. Taps on the mask toggle managed transform, and each
 * pause of a transform pushes one history entry.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.PointF;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.mask.LayerPixelMask;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.editor.classic.ToolTransform;

public class ToolTransformPixelMask extends ToolTransform {

    public ToolTransformPixelMask(Editor editor, Transformable zoom) {
        super(editor, zoom);
    }


    @Override
    protected Previewer buildPreviewer() {
        return getProjectContext().getDrawHelper().buildActivePreviewer();
    }


    @Override
    protected Transformable buildMover() {
        // pixel mask transform
        Layer sel = getProjectContext().getSelection();
        LayerPixelMask mask = sel.getPixelMask();
        // A missing or disabled mask gives a null mover.
        if (mask == null)
            return null;
        if (!mask.isEnabled())
            return null;
        if (!mask.isLocked())
            return mask;
        return new Transformable.TransformableGroup(sel, mask);
    }


    @Override
    public void assertToolEnabled() throws ToolDisabledException {
        Layer sel = getProjectContext().getSelection();
        LayerPixelMask mask = sel == null ? null : sel.getPixelMask();
        // Disabled when there is no selection, no pixel mask, or the mask is empty.
        if (sel == null || mask == null || mask.isEmpty())
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_no_selected_layer);
    }


    @Override
    public void onTap(PointF p) {
        Layer sel = getProjectContext().getSelection();
        if (GeometryUtils.contains(sel.getPixelMask(), p))
            getSettings().setManagedTransform(!getSettings().isManagedTransform());
    }


    @Override
    public void onTransformPause() {
        getProjectContext().pushHistory(ProjectHistoryType.transform);
    }

}
