/*
 * Exposes the project's on-screen placement as a Transformable. The position matrix lives in the
 * ProjectContext's project position, so reads and writes pass straight through to it, and the
 * bounds are the project's width and height in world units. The matrix maps world to screen and
 * its inverse maps screen to world; both convert lengths with mapRadius.
 */
package com.fenlerel.msgs.editor.editor;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.editor.model.ProjectContext;

public class Zoom implements Transformable {
    private Editor editor;

    public Zoom(Editor editor) {
        this.editor = editor;
    }

    public ProjectContext getProjectContext() {
        return editor.getProjectContext();
    }

    @Override
    public Matrix getPosition() {
        return getProjectContext().getProjectPosition().getPosition();
    }

    @Override
    public void setPosition(Matrix m) {
        getProjectContext().getProjectPosition().setPosition(m);
    }

    @Override
    public RectF getAbsoluteBounds() {
        return new RectF(0, 0, getProjectContext().getProject().getWidth(), getProjectContext().getProject().getHeight());
    }

    public void fitProject() {
        getProjectContext().getProjectPosition().fitProject(editor, getProjectContext());
    }

    public Matrix getWorldOnScreen() {
        return getPosition();
    }

    public Matrix getScreenOnWorld() {
        return MatrixUtils.invert(getWorldOnScreen());
    }

    private Editor getEditor() {
        return editor;
    }

    public Rect getEditorBounds() {
        return new Rect(0, 0, getEditor().getWidth(), getEditor().getHeight());
    }

    /**
     * Scales a world length to screen pixels; with a position that doubles sizes, 10 becomes 20.
     */
    public float fromWorldToScreen(int i) {
        return getWorldOnScreen().mapRadius(i);
    }

    /**
     * Reverses fromWorldToScreen through the inverse matrix; under the same doubling position, 20
     * screen pixels become 10 world units.
     */
    public float fromScreenToWorld(int dp) {
        return getScreenOnWorld().mapRadius(dp);
    }
}
