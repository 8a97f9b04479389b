/*
 * Lists the text alignments offered in the text toolbar. Each one pairs an icon resource and a
 * hint string resource with the Paint.Align it applies. TextAlignAdapter indexes values() by
 * position, so declaration order sets the order of the buttons.
 */
package com.fenlerel.msgs.editor.toolbars.text;

import android.graphics.Paint;

import com.fenlerel.msgs.R;

public enum TextAlign {
    left(R.drawable.text_align_left, R.string.tb_text_hint_left, Paint.Align.LEFT),
    center(R.drawable.text_align_center, R.string.tb_text_hint_center, Paint.Align.CENTER),
    right(R.drawable.text_align_right, R.string.tb_text_hint_right, Paint.Align.RIGHT);

    private int drawable;
    private int title;
    private Paint.Align align;

    private TextAlign(int drawable, int title, Paint.Align align) {
        this.drawable = drawable;
        this.title = title;
        this.align = align;
    }

    public int getDrawable() {
        return drawable;
    }

    public int getTitle() {
        return title;
    }

    public Paint.Align getAlign() {
        return align;
    }
}
