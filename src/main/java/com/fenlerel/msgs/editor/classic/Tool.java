package com.fenlerel.msgs.editor.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.Toast;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.editor.tools.ToolDisabledException;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.utils.MsgsLogger;

/**
 * Base of the classic editor tools. The editor hands each touch to detect, which checks on touch
 * down that the tool may run and passes the gesture, mapped from screen into project coordinates
 * through the pads' position, to handle. Subclasses draw their feedback in project coordinates.
 */
public abstract class Tool {

    public static final MsgsLogger logger = MsgsLogger.get(Tool.class);

    private final Editor editor;
    /** the editor's project -> screen placement; null keeps events in screen coordinates **/
    private final Transformable pads;
    /** set on a refused touch down, the rest of that gesture is dropped **/
    private boolean skip = false;

    public Tool(Editor editor, Transformable pads) {
        this.editor = editor;
        this.pads = pads;
    }

    public Editor getEditor() {
        return editor;
    }

    public Context getContext() {
        return editor.getContext();
    }

    public ProjectContext getProjectContext() {
        return ProjectContext.get(getContext());
    }

    public EditorSettings getSettings() {
        return editor.getSettings();
    }

    public Transformable getZoom() {
        return pads;
    }

    /**
     * On touch down the tool is asked whether it may run; when it may not, its message is shown
     * and the whole gesture is dropped.
     */
    public boolean detect(DetectorEvent event) {
        // skip is only reset on touch down, so every move and up of a refused gesture is dropped
        // too.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                // The base implementation never throws, so tools without a check always run.
                assertToolEnabled();
                skip = false;
            } catch (ToolDisabledException e) {
                skip = true;
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        if (skip) {
            return false;
        }
        // Without pads, events stay in screen coordinates.
        return handle(pads == null ? event : new DetectorEvent(pads.getPosition(), event));
    }

    /**
     * Handles one event in project coordinates; true when it was used.
     */
    protected boolean handle(DetectorEvent event) {
        return false;
    }

    /**
     * Throws when the tool cannot work on the current project state.
     */
    public void assertToolEnabled() throws ToolDisabledException {
    }

    /**
     * Draws the tool's feedback on a canvas set to project coordinates.
     */
    public void feedback(Canvas canvas) {
    }

    public void onToolStart() {
    }

    public void onToolFinish() {
    }

    public void onToolRestart() {
        // A restart runs onToolFinish and then onToolStart, so subclasses rebuild their state from
        // the current project.
        onToolFinish();
        onToolStart();
    }

    public void onEditorSizeChanged() {
    }
}
