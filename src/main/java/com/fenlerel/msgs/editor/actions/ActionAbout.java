/*
 * Menu action that starts the about activity on the editor's context. It needs nothing from the
 * project or selection.
 */
package com.fenlerel.msgs.editor.actions;

import android.content.Intent;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.utils.AboutActivity;

/**
 * Opens the about screen.
 */
public class ActionAbout extends Action {

    public ActionAbout(Editor editor) {
        super(editor, R.string.action_about);
    }

    @Override
    public void execute() {
        getContext().startActivity(new Intent(getContext(), AboutActivity.class));
    }

    @Override
    public boolean isEnabled() {
        // No precondition, so it stays enabled whatever the editor holds.
        return true;
    }
}
