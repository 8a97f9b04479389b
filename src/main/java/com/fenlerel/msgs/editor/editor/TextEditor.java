/*
 * Contract for a text editor opened with initial text; it reports preview, OK or cancel to a
 * listener and tells whether it is showing.
 */
package com.fenlerel.msgs.editor.editor;

public interface TextEditor {

    public interface EditTextListener {
        public void onTextEditCancel(boolean insert);

        public void onTextEditOK(String txt);

        public void onTextEditPreview(String txt);
    }

    public void editText(String initialTxt, EditTextListener listener);

    public boolean isShowing();
}
