/*
 * Backs the alignment radio buttons with the TextAlign values, mapping position i to
 * TextAlign.values()[i]. The selected state is read from the editor's text tool. A new choice is
 * written back to that tool, pushed, and reported as an analytics event.
 */
package com.fenlerel.msgs.editor.toolbars.text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.common.ui.options.OptionSelectItemAdapter;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.toolbars.Toolbar;

public class TextAlignAdapter implements OptionSelectItemAdapter {

    private Editor editor;

    public TextAlignAdapter(Editor editor) {
        this.editor = editor;
    }

    public Editor getEditor() {
        return editor;
    }

    public Context getContext() {
        return editor.getContext();
    }

    public TextAlign getItem(int position) {
        return TextAlign.values()[position];
    }

    public int getCount() {
        return TextAlign.values().length;
    }

    public Drawable getDrawable(int position) {
        return getContext().getResources().getDrawable(TextAlign.values()[position].getDrawable());
    }

    public int getTitle(int position) {
        return TextAlign.values()[position].getTitle();
    }

    /**
     * A button is selected when the tool's current Paint.Align is this item's constant. The ==
     * comparison holds because enum constants are single instances.
     */
    public boolean isItemSelected(int position) {
        return getEditor().getToolsController().getToolText().getTextAligment() == getItem(position).getAlign();
    }

    public void setItemSelected(int position) {
        Paint.Align align = getItem(position).getAlign();
        // The analytics event is sent first and carries the chosen Paint.Align. The alignment is
        // then set and the tool's settings are pushed.
        editor.getAnalyticsHandler().sendEvent(Toolbar.class.getSimpleName(), ToolbarText.class.getSimpleName(), align);
        getEditor().getToolsController().getToolText().setTextAligment(align);
        editor.getToolsController().getToolText().pushSettings();
    }
}
