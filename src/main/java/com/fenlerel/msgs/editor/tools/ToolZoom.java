/*
 * Lets the user move and zoom the editor's view of the project by gestures; a single tap toggles
 * fullscreen and a double tap fits the project. Touch events go to a MultiTouchDetector that
 * receives this tool in several roles, and the tool forwards every position read and write to
 * positionedBounds. onToolStart must run first, since it creates the detector and previewer that
 * handle and feedback use. While the tool is active the viewport stops applying zoom to events,
 * and onToolFinish turns that back on.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.motion.MultiTouchDetector;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.editor.classic.Tool;

public class ToolZoom extends Tool implements MultiTouchDetector.Listener, MultiTouchDetector.Locker, Transformable, MultiTouchDetector.ClickListener {
    /**
     * Target whose matrix is read and replaced through getPosition and setPosition; its bounds
     * under that matrix also decide the repaint area.
     */
    private final Transformable positionedBounds;
    private MultiTouchDetector detector;
    private Previewer previewer;

    public ToolZoom(Editor editor, Transformable positionedBounds) {
        super(editor, null);
        this.positionedBounds = positionedBounds;
    }

    @Override
    public void onToolStart() {
        detector = new MultiTouchDetector(this, 2, this, this, this);
        previewer = getProjectContext().getDrawHelper().buildProjectPreviewer(null);
        previewer.onStart();
        // Paired with the reset in onToolFinish, so other tools get zoom-applied events again once
        // this one ends.
        getEditor().getViewport().setApplyZoomToEvents(false);
    }

    @Override
    public void onToolFinish() {
        previewer.onFinish();
        getEditor().getViewport().setApplyZoomToEvents(true);
    }

    @Override
    public void assertToolEnabled() throws ToolDisabledException {
    }

    @Override
    protected boolean handle(DetectorEvent event) {
        // Uniting the area taken before and after detection repaints both where the content was
        // and where it moved to.
        Rect invalidateArea = collectPositions();
        detector.detect(event);
        invalidateArea.union(collectPositions());
        // A finished gesture repaints the whole viewport rather than just the tracked area.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            getEditor().getViewport().invalidate();
        } else {
            getEditor().getViewport().invalidate(invalidateArea);
        }
        return true;
    }

    private Rect collectPositions() {
        Path allp = new Path();

        // bounds rect in screen position
        allp.addRect(positionedBounds.getAbsoluteBounds(), Path.Direction.CW);
        allp.transform(positionedBounds.getPosition());

        RectF boundingRect = new RectF();
        allp.computeBounds(boundingRect, false);
        Rect inv = GeometryUtils.toOutRect(boundingRect);

        // The bounding box of the transformed rectangle is rounded outward and expanded by 2 ×
        // ICON_SIZE, so a rotated or scaled box stays covered.
        return GeometryUtils.expand(inv, GeometryUtils.ICON_SIZE * 2);
    }

    @Override
    public void feedback(Canvas canvas) {
        previewer.preview(canvas);
    }

    @Override
    public void apply() {
    }

    @Override
    public boolean isLocked() {
        return getEditor().getSettings().isLockZoom();
    }

    @Override
    public RectF getAbsoluteBounds() {
        return null;
    }

    @Override
    public Matrix getPosition() {
        return positionedBounds.getPosition();
    }

    @Override
    public void setPosition(Matrix matrix) {
        positionedBounds.setPosition(matrix);
    }

    @Override
    public boolean isTransformableLocked() {
        return false;
    }

    @Override
    public void onSingleClick() {
        getEditor().requestSwitchFullscreen();
    }

    @Override
    public void onDblClick() {
        getEditor().fitProject();
    }
}
