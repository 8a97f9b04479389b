/*
 * Holds the matrix that places the project inside the editor view, along with the time it was last
 * set. The matrix can be saved to and restored from a JSON string. fitProject computes a matrix
 * that fits the project into the editor area left after the control margins. It stores that matrix
 * through the context's project position, which updates the modification time.
 */
package com.fenlerel.msgs.editor.model;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.io.JsonUtils;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.utils.JsonSerializable;
import com.fenlerel.msgs.utils.MsgsLogger;

import org.json.JSONArray;

public class ProjectPosition implements Transformable,JsonSerializable {
    public static final MsgsLogger logger = MsgsLogger.get(ProjectPosition.class);

    /**
     * Stays null until a position is set or decoded, and callers of getPosition must handle that.
     */
    private Matrix matrix = null;
    /**
     * Starts at construction time and advances on each setPosition call. decode does not change
     * it.
     */
    private long lastModified;

    public ProjectPosition() {
        lastModified = System.currentTimeMillis();
    }

    @Override
    public RectF getAbsoluteBounds() {
        return null;
    }

    @Override
    public Matrix getPosition() {
        return matrix;
    }

    @Override
    public void setPosition(Matrix position) {
        matrix = position;
        lastModified = System.currentTimeMillis();
    }

    public long getLastModified() {
        return lastModified;
    }


    // JsonSerializable

    @Override
    public Object encode() throws Throwable {
        // A null matrix encodes as null, which decode then treats as "nothing to restore".
        return (matrix == null) ? null : JsonUtils.encode(matrix).toString();
    }

    @Override
    public void decode(Object encoded) throws Throwable {
        // The encoded value must be a String, otherwise the cast throws. A null or empty string
        // leaves the current matrix untouched.
        String s = (String) encoded;
        if(s == null || s.length() == 0) return;

        JSONArray array = new JSONArray(s);
        matrix = JsonUtils.json2Matrix(array);
    }

    public void fitProject(View editor, ProjectContext projectContext){
        // A view that has not been laid out yet reports zero size and cannot be fitted to, so the
        // identity matrix is used until a real fit is possible.
        if(editor.getWidth() == 0 || editor.getHeight() == 0) projectContext.getProjectPosition().setPosition(new Matrix());
        else {
            RectF projectBounds = new RectF(0, 0, projectContext.getProject().getWidth(), projectContext.getProject().getHeight());
            RectF visibleEditorRect = new RectF(0, 0, editor.getWidth(), editor.getHeight());
            float bs = editor.getResources().getDimension(R.dimen.button_size);
            // Insets by a third of the button size, for example 16 px when the button dimension is
            // 48 px. The top edge then moves down by a further full button size to keep the
            // project clear of the top controls.
            visibleEditorRect = GeometryUtils.expand(visibleEditorRect, -bs / 3);
            visibleEditorRect.top += bs;
            projectContext.getProjectPosition().setPosition(GeometryUtils.findFit(projectBounds, visibleEditorRect));
        }
    }

}
