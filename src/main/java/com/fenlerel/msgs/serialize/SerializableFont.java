/*
 * Value holder pairing an id and a display title with an Android Typeface; the three constants
 * wrap the platform's monospace, serif and sans-serif faces. Fields are set only by the
 * constructor and have no setters, and the no-argument constructor leaves all three null.
 */
package com.fenlerel.msgs.serialize;

import android.graphics.Typeface;

public class SerializableFont {
    public static final SerializableFont MONOSPACE =
            new SerializableFont("monospace", "Monospace", Typeface.MONOSPACE);
    public static final SerializableFont SERIF =
            new SerializableFont("serif", "Serif", Typeface.SERIF);
    public static final SerializableFont SANS_SERIF =
            new SerializableFont("sans serif", "Sans Serif", Typeface.SANS_SERIF);

    private String id;
    private String title;
    private Typeface typeface;

    public SerializableFont(String id, String title, Typeface typeface) {
        this.id = id;
        this.title = title;
        this.typeface = typeface;
    }

    public SerializableFont() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
