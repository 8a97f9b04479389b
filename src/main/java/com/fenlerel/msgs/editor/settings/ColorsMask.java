/*
 * Palette for mask editing, where colors come from the mask settings and "black" is a fully
 * transparent value while "white" is fully opaque.
 */
package com.fenlerel.msgs.editor.settings;

import android.graphics.Color;

public class ColorsMask extends Colors {

    public ColorsMask(EditorSettings settings) {
        super(settings);
    }

    @Override
    public int getFore() {
        return getSettings().getMaskForeColor();
    }

    @Override
    public void setFore(int color) {
        getSettings().setMaskForeColor(color);
    }

    @Override
    public int getBack() {
        return getSettings().getMaskBackColor();
    }

    @Override
    public void setBack(int color) {
        getSettings().setMaskBackColor(color);
    }

    @Override
    public int getBlack() {
        // Zero alpha, so painting "black" on a mask writes full transparency.
        return Color.argb(0, 0, 0, 0);
    }

    @Override
    public int getWhite() {
        return Color.argb(255, 255, 255, 255);
    }

    @Override
    public int getErase() {
        // Erasing on a mask uses the mask's hide-data color instead of a plain erase color.
        return getSettings().getMaskHideDataColor();
    }
}
