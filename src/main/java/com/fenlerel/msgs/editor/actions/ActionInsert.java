/*
 * Offers a two-entry chooser for adding an image, from the camera or from the gallery, and hands
 * the choice to the insert handler passed in at construction; the action itself does no image
 * work.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.select.OnSelectedListener;
import com.fenlerel.msgs.common.ui.select.Selector;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.utils.InsertHandler;

public class ActionInsert  extends Action {

    private InsertHandler insertHandler;

    public ActionInsert(Editor editor, InsertHandler insertHandler) {
        super(editor, R.string.action_insert);
        this.insertHandler = insertHandler;
    }

    @Override
    public void execute() {
        Selector select = select();
        select.add(R.string.action_capture_image, new OnSelectedListener() {
            @Override
            public void onSelected() {
                insertHandler.requestInsertFromCamera();
            }
        });
        select.add(R.string.action_insert_gallery_image, new OnSelectedListener() {
            @Override
            public void onSelected() {
                insertHandler.requestInsertFromGallery();
            }
        });
        // Both entries are added before show(), so the chooser opens already holding both choices.
        select.show();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}
