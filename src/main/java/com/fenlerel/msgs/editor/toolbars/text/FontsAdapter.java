/*
 * Feeds the font picker from the fonts manager's list and ties it to the editor's text tool. Rows
 * are new FontItemView instances. Choosing a row sets the tool's font and pushes its settings. The
 * selected row is found by searching the list for the tool's current typeface. Every call reads
 * the manager's list afresh, so positions always match that list as it stands.
 */
package com.fenlerel.msgs.editor.toolbars.text;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.common.ui.options.OptionListAdapter;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.settings.FontsManager;
import com.fenlerel.msgs.editor.tools.ToolTexter;

import java.util.List;

public class FontsAdapter implements OptionListAdapter {

    private Editor editor;
    private FontsManager fontsManager;

    public FontsAdapter(Editor editor, FontsManager fontsManager) {
        this.editor = editor;
        this.fontsManager = fontsManager;
    }

    public int getCount() {
        return getFontsManager().getFonts().size();
    }

    /**
     * A fresh row view is built on each call; nothing is reused.
     */
    public View buildView(int pos) {
        FontItemView textView = new FontItemView(editor.getContext());
        textView.setFont(getItem(pos));
        return textView;
    }

    public String getTitle(int pos) {
        return getItem(pos).getTitle();
    }

    /**
     * No icon is given for any font; the row view carries the preview.
     */
    public Drawable getDrawable(int pos) {
        return null;
    }

    public SerializableFont getItem(int pos) {
        return getFontsManager().getFonts().get(pos);
    }

    private FontsManager getFontsManager() {
        return fontsManager;
    }

    /**
     * The font is set before pushSettings so that the push carries the new font.
     */
    public void setSelectedItem(int pos) {
        ToolTexter toolText = editor.getToolsController().getToolText();
        toolText.setFont(getItem(pos));
        toolText.pushSettings();
    }

    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Fonts are matched by typeface, not by object, so when two entries share a typeface the first
     * wins. It returns -1 when nothing matches, which includes an empty list.
     */
    public int getSelectedItem() {
        SerializableFont font = editor.getToolsController().getToolText().getFont();
        List<SerializableFont> fonts = getFontsManager().getFonts();
        int fontsSize = fonts.size();
        for (int i = 0; i < fontsSize; ++i) {
            SerializableFont serializableFont = fonts.get(i);
            if (serializableFont.getTypeface().equals(font.getTypeface())) {
                return i;
            }
        }
        return -1;
    }
}
