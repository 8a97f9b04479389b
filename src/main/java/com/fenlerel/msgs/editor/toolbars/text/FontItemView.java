/*
 * A list row that previews one font: it inflates the font selector layout into this frame, then
 * shows the font's title drawn in that font's own typeface.
 */
package com.fenlerel.msgs.editor.toolbars.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.serialize.SerializableFont;

public class FontItemView extends FrameLayout {

    private TextView textView;

    public FontItemView(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_text_font_selector, this);
        textView = (TextView) findViewById(R.id.title);
    }

    /**
     * Title and typeface are set together, so each row is drawn in the font it names.
     */
    public void setFont(SerializableFont font) {
        textView.setText(font.getTitle());
        textView.setTypeface(font.getTypeface());
    }

}
