/*
 * Transform tool for the selection outline itself, not the pixels inside it. onToolStart wraps the
 * project clipper in a ClipperTransformable before the base start runs, and that object serves as
 * both the mover and the previewer's subject. While a transform runs, the project holds no
 * clipper. When it pauses, the converted shape is stored back and history is pushed. Sticky and
 * locked behavior follow the editor's selection settings.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.PointF;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.magnets.TransformListener;
import com.fenlerel.msgs.magnets.TransformSettings;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.editor.classic.ToolTransform;

public class ToolTransformSelectionShape extends ToolTransform implements TransformListener {

    private ClipperTransformable clipperTransformable;


    public ToolTransformSelectionShape(
            Editor editor,
            Transformable zoom
    ) {
        super(editor, zoom);
    }


    @Override
    public void onToolStart() {
        SerializableRegion clipper = getProjectContext().getClipper();
        // Created before super.onToolStart so buildMover and buildPreviewer find it. It is null
        // when the project has no clipper.
        this.clipperTransformable = clipper == null ? null : new ClipperTransformable(clipper);
        super.onToolStart();
    }


    @Override
    protected TransformSettings buildSettings() {
        return new TransformSettings() {
            @Override
            public boolean isManaged() {
                return true;
            }
            @Override
            public boolean isSticky() {
                // Sticky and locked are read from the editor settings on every call, so changing
                // them takes effect without restarting the tool.
                return getEditor().getSettings().isSelectionSticky();
            }
            @Override
            public boolean isLocked() {
                return getEditor().getSettings().isSelectionLocked();
            }
            @Override
            public boolean isFlipper() {
                return false;
            }
            @Override
            public boolean allowsFreeTransform() {
                return true;
            }
        };
    }


    @Override
    protected Previewer buildPreviewer() {
        return getProjectContext().getDrawHelper().buildProjectPreviewer(this.clipperTransformable);
    }


    @Override
    protected Transformable buildMover() {
        return this.clipperTransformable;
    }


    @Override
    public void assertToolEnabled() throws ToolDisabledException {
        if (getProjectContext().getClipper() == null)
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_no_clipper);
    }


    @Override
    public void onTransformResume() {
        // The project clipper is removed once a transform begins, and onTransformPause puts the
        // moved shape back.
        getProjectContext().setClipper(null);
    }


    @Override
    public void onTransformPause() {
        if (this.clipperTransformable != null) {
            // The moved shape is converted back to a clipper, and each pause records one
            // clipper_changed history entry.
            getProjectContext().setClipper(this.clipperTransformable.getConvertedClipper());
            getProjectContext().pushHistory(ProjectHistoryType.clipper_changed);
        }
    }


    @Override
    public void onToolRestart() {
    }


    @Override
    public void onTap(PointF p) {
        if (
                this.clipperTransformable != null &&
                        GeometryUtils.contains(this.clipperTransformable, p)
                ) {
            getEditor().getSettings().setManagedTransform(!getEditor().getSettings().isManagedTransform());
        }
    }

}
