/*
 * A mutable holder for the colours and sizes that a VerticalToolbar and its buttons read. The
 * no-argument constructor gives every field a default. The one-argument constructor keeps those
 * defaults and replaces only the toolbar background. A changed value shows up only when a view
 * next reads it. Button alpha and colours are re-read on each refresh. The toolbar background, the
 * separator values and the button padding are read only when that view is created.
 */
package com.fenlerel.msgs.ui.toolbars.toolbar.vertical;

import android.graphics.Color;

public class VerticalToolbarOptions
{
    /**
     * ARGB colour int applied once as the toolbar's own background.
     */
    private int toolbarBackground;
    private int separatorColor;
    /**
     * A pixel size or a LayoutParams constant such as MATCH_PARENT, passed straight to
     * LinearLayout.LayoutParams as the separator width.
     */
    private int separatorWidth;
    private int separatorHeight;
    /**
     * Pixels applied to all four sides of each button around its icon.
     */
    private int btnPadding;
    /**
     * Image alpha in the 0 to 255 range. Disabled buttons use this value and other buttons use
     * btnAlphaNorm.
     */
    private int btnAlphaDisabled;
    private int btnAlphaNorm;
    /**
     * ARGB background for buttons whose descriptor reports selected. Other buttons use
     * btnColorNorm.
     */
    private int btnColorSelected;
    private int btnColorNorm;

    public VerticalToolbarOptions()
    {
        super();

        btnPadding = 10;

        btnAlphaDisabled = 120;
        btnAlphaNorm = 255;

        btnColorSelected = Color.RED;
        // 0 equals Color.TRANSPARENT, so unselected buttons have no visible background of their
        // own.
        btnColorNorm = 0;

        // MATCH_PARENT makes each separator span the toolbar's full width.
        separatorWidth = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        separatorHeight = 2;
        separatorColor = Color.WHITE;

        // Black at alpha 200 out of 255, which is about 78 percent opaque.
        toolbarBackground = Color.argb(200, 0, 0, 0);
    }

    public VerticalToolbarOptions(int toolbarBackground)
    {
        this();

        // Assigned after this() so it overrides the default set there.
        this.toolbarBackground = toolbarBackground;
    }

    public int getToolbarBackground()
    {
        return toolbarBackground;
    }

    public void setToolbarBackground(int toolbarBackground)
    {
        this.toolbarBackground = toolbarBackground;
    }

    public int getSeparatorColor()
    {
        return separatorColor;
    }

    public void setSeparatorColor(int separatorColor)
    {
        this.separatorColor = separatorColor;
    }

    public int getSeparatorWidth()
    {
        return separatorWidth;
    }

    public void setSeparatorWidth(int separatorWidth)
    {
        this.separatorWidth = separatorWidth;
    }

    public int getSeparatorHeight()
    {
        return separatorHeight;
    }

    public void setSeparatorHeight(int separatorHeight)
    {
        this.separatorHeight = separatorHeight;
    }

    public int getBtnPadding()
    {
        return btnPadding;
    }

    public void setBtnPadding(int btnPadding)
    {
        this.btnPadding = btnPadding;
    }

    public int getBtnAlphaDisabled()
    {
        return btnAlphaDisabled;
    }

    public void setBtnAlphaDisabled(int btnAlphaDisabled)
    {
        this.btnAlphaDisabled = btnAlphaDisabled;
    }

    public int getBtnAlphaNorm()
    {
        return btnAlphaNorm;
    }

    public void setBtnAlphaNorm(int btnAlphaNorm)
    {
        this.btnAlphaNorm = btnAlphaNorm;
    }

    public int getBtnColorSelected()
    {
        return btnColorSelected;
    }

    public void setBtnColorSelected(int btnColorSelected)
    {
        this.btnColorSelected = btnColorSelected;
    }

    public int getBtnColorNorm()
    {
        return btnColorNorm;
    }

    public void setBtnColorNorm(int btnColorNorm)
    {
        this.btnColorNorm = btnColorNorm;
    }
}
