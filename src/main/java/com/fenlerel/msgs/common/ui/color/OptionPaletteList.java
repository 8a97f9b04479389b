/*
 * Shows a list of colour categories and always adds one extra category at the end: the user's
 * saved swatches. setItems builds a new list, so the caller's list is never changed. saveColor
 * stores a colour in those swatches and refreshes the list only when the swatches category is the
 * one currently selected.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class OptionPaletteList extends OptionCategoryList<OptionColorPanelSimple.ColorCategory>
{
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * view's context here. The same swatches object is reused on every setItems call.
     */
    private OptionColorMySwatches swatches = new OptionColorMySwatches(getContext());

    public OptionPaletteList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override public void setItems(List<OptionColorPanelSimple.ColorCategory> items)
    {
        List<OptionColorPanelSimple.ColorCategory> all = new ArrayList<OptionColorPanelSimple.ColorCategory>();
        all.addAll(items);
        all.add(swatches);

        super.setItems(all);
    }

    public void saveColor(int color)
    {
        // The swatches object may not be selected. In that case the colour is only stored, and it
        // shows up when that category is next chosen.
        swatches.addColor(color);

        if (getSelectedItem().equals(swatches))
            onItemChanged();
    }
}
