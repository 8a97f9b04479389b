/*
 * Asks for a name, prefilled with one the grouping controller suggests, and then creates an empty
 * group with that name inside the group given at construction; it is always enabled.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.editor.Editor;

public class ActionGroupEmpty extends Action{

    /**
     * Id of the parent group that receives the new empty group.
     */
    private String group;

    public ActionGroupEmpty(Editor editor,
            String group) {
        super(editor, R.string.action_group_empty);
        this.group = group;
    }

    @Override
    public void execute() {
        askForText(getTitle(), getEditor().getGroupingController().createGroupName(),
                new TextListener() {
            @Override
            public void onText(String text) {
                getEditor().getGroupingController().createEmptyGroup(group, text);
            }
        });

    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
