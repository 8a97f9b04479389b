/*
 * A selectable font that pairs an id, a display title and an Android Typeface, with three shared
 * constants for the platform's monospace, serif and sans serif families. It serves both as a
 * resource identified by id and as a dialog entry whose title ignores the context and whose
 * drawable is always null. The copy constructor copies all three references, so the Typeface
 * object is shared between the copies.
 */
package com.fenlerel.msgs.common.serialize;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.common.ui.dlg.TitleAndDrawable;

public class SerializableFont implements SerializableResource, TitleAndDrawable {
    public static final SerializableFont MONOSPACE = new SerializableFont("monospace", "Monospace", Typeface.MONOSPACE);
    public static final SerializableFont SERIF = new SerializableFont("serif", "Serif", Typeface.SERIF);
    public static final SerializableFont SANS_SERIF = new SerializableFont("sans serif", "Sans Serif", Typeface.SANS_SERIF);

    private String id;
    private String title;
    private Typeface typeface;

    /**
     * Leaves id, title and typeface null.
     */
    public SerializableFont() {
    }

    public SerializableFont(SerializableFont src) {
        this(src.getId(), src.getTitle(), src.getTypeface());
    }

    public SerializableFont(String id, String title, Typeface typeface) {
        this.id = id;
        this.title = title;
        this.typeface = typeface;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void dismiss() {

    }

    public String getTitle() {
        return title;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public String getTitle(Context context) {
        return title;
    }

    @Override
    public Drawable getDrawable(Context context) {
        return null;
    }
}
