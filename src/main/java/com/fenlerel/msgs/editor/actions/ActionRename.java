/*
 * Renames one item by asking for text prefilled with its current name and passing the entered text
 * to the edit controller; it is always enabled.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.editor.Editor;

public class ActionRename extends Action{

    private String itemId;

    public ActionRename(Editor editor, String itemId) {
        super(editor, R.string.action_rename);
        this.itemId = itemId;
    }

    @Override
    public void execute() {
        // The name is read each time execute runs, so the prompt shows the item's latest name.
        askForText(getTitle(), getEditor().getItem(itemId).getName(), new TextListener() {
            @Override
            public void onText(String text) {
                rename(text);
            }
        });
    }

    private void rename(String name) {
        getEditor().getEditController().changeItemName(itemId, name);
    }

    @Override
    public boolean isEnabled() {
       return true;
    }

}
