/*
 * Palette for image layers, reading and writing the normal fore, back and erase colors, with
 * opaque black and white and a separate alpha per stroke type.
 */
package com.fenlerel.msgs.editor.settings;

import android.graphics.Color;

public class ColorsImage extends Colors {

    public ColorsImage(EditorSettings settings) {
        super(settings);
    }

    public void setAlpha(int alpha, StrokeType strokeType) {
        // Any stroke type other than brush reads and writes the erase alpha.
        if (strokeType == StrokeType.brush) {
            getSettings().setBrushAlpha(alpha);
        } else {
            getSettings().setEraseAlpha(alpha);
        }
    }

    public int getAlpha(StrokeType strokeType) {
        if (strokeType == StrokeType.brush) {
            return getSettings().getBrushAlpha();
        } else {
            return getSettings().getEraseAlpha();
        }
    }

    @Override
    public int getFore() {
        return getSettings().getForeColor();
    }

    @Override
    public void setFore(int color) {
        getSettings().setForeColor(color);
    }

    @Override
    public int getBack() {
        return getSettings().getBackColor();
    }

    @Override
    public void setBack(int color) {
        getSettings().setBackColor(color);
    }

    @Override
    public int getBlack() {
        // Fixed opaque colors, independent of settings.
        return Color.BLACK;
    }

    @Override
    public int getWhite() {
        return Color.WHITE;
    }

    @Override
    public int getErase() {
        return getSettings().getEraseColor();
    }
}
