/*
 * Turns gestures into the project's selection region. On start, a RegionBuilder gets three things:
 * the whole project as its clip, a path builder chosen by the selection type setting, and the
 * active previewer. Events and feedback go straight to that builder. When it reports a path
 * through onRegionChanged, the context's clipper is replaced, combined with the path, or cleared,
 * and a history step is pushed. The shape prototypes get this tool as their PathBuilderLocker, so
 * isLocked reads the selection-locked setting for them.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.vector.PathBuilder;
import com.fenlerel.msgs.common.vector.PathBuilderContour;
import com.fenlerel.msgs.common.vector.PathBuilderLocker;
import com.fenlerel.msgs.common.vector.PathBuilderPrototype;
import com.fenlerel.msgs.common.vector.RegionBuilder;
import com.fenlerel.msgs.common.vector.RegionBuilderListener;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.serialize.SerializablePath;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.editor.classic.Tool;

public class ToolBuildSelection extends Tool implements RegionBuilderListener, PathBuilderLocker {
    private RegionBuilder regionBuilder = new RegionBuilder();

    public ToolBuildSelection(Editor editor, Transformable pads) {
        super(editor, pads);
        regionBuilder.setListener(this);
        regionBuilder.setView(getEditor().getViewport());
    }

    @Override
    public void onToolStart() {
        // The clip spans from (0,0) to the project's width and height, e.g. 0,0,1080,1920 for a
        // 1080×1920 project.
        regionBuilder.setClip(new Rect(0, 0, getProjectContext().getProject().getWidth(), getProjectContext().getProject().getHeight()));
        regionBuilder.setPathBuilder(buildPathBuilder());
        regionBuilder.setPreviewer(getProjectContext().getDrawHelper().buildActivePreviewer());
        regionBuilder.start();
    }

    @Override
    public void assertToolEnabled() throws ToolDisabledException {
    }

    @Override
    public boolean handle(DetectorEvent event) {
        return regionBuilder.detect(event);
    }

    @Override
    public void feedback(Canvas canvas) {
        regionBuilder.feedback(canvas);
    }

    private PathBuilder buildPathBuilder() {
        PathBuilder builder;
        // Rectangle, oval and rounded rectangle use prototypes bound to this locker. Any other
        // type falls back to a free contour builder, which gets no locker.
        switch (getEditor().getSettings().getSelectionType()) {
            case rectangle:
                builder = PathBuilderPrototype.rect(this);
                break;
            case oval:
                builder = PathBuilderPrototype.oval(this);
                break;
            case rounded_rectangle:
                builder = PathBuilderPrototype.roundedRect(this);
                break;
            default:
                builder = new PathBuilderContour();
        }
        return builder;
    }

    @Override
    public void onRegionChanged(SerializablePath path) {
        // A missing or too small region clears the selection; its size is measured as shown on
        // screen, through the zoom (concat takes a view not yet fitted as identity)
        RectF bounds = path == null ? null : MatrixUtils.translate(path.getBounds(), MatrixUtils.concat(getZoom().getPosition()));
        // A region counts as too small only when both sides are under 30 dp on screen, so a thin
        // but long strip is still kept.
        if (bounds == null
                || ((bounds.width() < GeometryUtils.dpToPx(30) && bounds.height() < GeometryUtils.dpToPx(30)))) {
            // Reached for a null path as well as for one that is too small on screen.
            getProjectContext().setClipper(null);
        }
        else {
            Region.Op selectionOp = getEditor().getSettings().getSelectionOp();
            // With no current clipper there is nothing to combine, so any op starts a fresh region
            // from the path.
            if (selectionOp == Region.Op.REPLACE || getProjectContext().getClipper() == null) {
                getProjectContext().setClipper(new SerializableRegion(path));
            } else {
                // The combination is built on a new region made from the current clipper and then
                // set, rather than calling add on the clipper the context holds.
                SerializableRegion region = new SerializableRegion(getProjectContext().getClipper());
                region.add(selectionOp, path);
                getProjectContext().setClipper(region);
            }
        }

        // A history step is pushed on every call, including the ones that clear the selection.
        getProjectContext().pushHistory(ProjectHistoryType.clipper_changed);
    }

    @Override
    public boolean isLocked() {
        return getEditor().getSettings().isSelectionLocked();
    }
}
