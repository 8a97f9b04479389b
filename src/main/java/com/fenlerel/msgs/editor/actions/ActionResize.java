/*
 * Sends a resize analytics event through the main layout and opens the project resize dialog for
 * its editor; it is always enabled.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.dialogs.ProjectResizeDialog;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.utils.Analytics;

public class ActionResize extends Action{

    private MainActivityLayout layout;

    public ActionResize(MainActivityLayout layout) {
        super(layout.getEditor(), R.string.action_resize);
        this.layout = layout;
    }

    @Override
    public void execute() {
        layout.sendEvent(Analytics.UserInterface.resize);
        // A new dialog is built on every run, and nothing here keeps a reference to it.
        new ProjectResizeDialog(getEditor()).show();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}
