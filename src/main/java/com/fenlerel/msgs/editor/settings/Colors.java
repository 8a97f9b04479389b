/*
 * Abstract palette backed by EditorSettings: subclasses map fore, back and erase colors to their
 * own settings and fix what black and white mean.
 */
package com.fenlerel.msgs.editor.settings;

public abstract class Colors {
    private EditorSettings settings;

    public Colors(EditorSettings settings) {
        this.settings = settings;
    }

    public EditorSettings getSettings() {
        return settings;
    }

    abstract public int getFore();

    abstract public void setFore(int color);

    abstract public int getBack();

    abstract public void setBack(int color);

    abstract public int getBlack();

    abstract public int getWhite();

    abstract public int getErase();
}
