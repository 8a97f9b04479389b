/*
 * Shows the active preview without editing anything. On start it builds a previewer from the draw
 * helper, draws it on each feedback call and finishes it on finish; handle returns false for every
 * event.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Canvas;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.rasterizer.DrawHelper;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.editor.classic.Tool;

public class ToolPreview extends Tool {
    private Previewer previewer;

    public ToolPreview(Editor editor, Transformable pads) {
        super(editor, pads);

    }

    @Override
    public void onToolStart() {
        ProjectContext projectContext = getProjectContext();
        // A missing context or draw helper fails at start with a RuntimeException, before the
        // previewer is built.
        if (projectContext == null)
            throw new RuntimeException("projectContext == null");
        DrawHelper drawHelper = projectContext.getDrawHelper();
        if (drawHelper == null)
            throw new RuntimeException("drawHelper == null");
        previewer = drawHelper.buildActivePreviewer();
        previewer.onStart();
    }

    @Override
    public void onToolFinish() {
        // previewer is set only in onToolStart, so finish and feedback need a start first.
        previewer.onFinish();
    }

    @Override
    public void assertToolEnabled() throws ToolDisabledException {
    }

    @Override
    protected boolean handle(DetectorEvent event) {
        return false;
    }

    @Override
    public void feedback(Canvas canvas) {
        previewer.preview(canvas);
    }
}
