/*
 * Immutable holder for one Selector choice: icon resource (0 for none), label text and the
 * listener run when it is picked.
 */
package com.fenlerel.msgs.common.ui.select;

public class SelectorOption {

    private String title;
    private OnSelectedListener listener;
    private int drawable;

    public SelectorOption(int drawable, String title, OnSelectedListener listener) {
        this.drawable = drawable;
        this.title = title;
        this.listener = listener;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getTitle() {
        return title;
    }

    public OnSelectedListener getListener() {
        return listener;
    }

}
