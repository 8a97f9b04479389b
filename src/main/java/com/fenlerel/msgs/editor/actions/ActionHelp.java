/*
 * Opens the help page through WebActivity, using the address stored as a string resource; it is
 * always enabled.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.utils.WebActivity;

public class ActionHelp extends Action {

    public ActionHelp(Editor editor) {
        super(editor, R.string.action_help);
    }

    @Override
    public void execute() {
       WebActivity.showWeb(getContext(), getContext().getString(R.string.action_help_url));
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}
