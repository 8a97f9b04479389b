/*
 * Stacks toolbar buttons and thin separator strips in a vertical LinearLayout, styling all of them
 * from one VerticalToolbarOptions. Each button made by addButton is kept in a list, so refresh can
 * make every button re-read its descriptor after selection or disabled state changes. Separators
 * are not tracked. Buttons read the options back through getOptions.
 */
package com.fenlerel.msgs.ui.toolbars.toolbar.vertical;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class VerticalToolbar extends LinearLayout
{
    /**
     * The constructor replaces this default with its argument, so the default is not used by any
     * toolbar built through it.
     */
    private VerticalToolbarOptions options = new VerticalToolbarOptions();
    private List<VerticalToolbarButton> buttons = new ArrayList<VerticalToolbarButton>();

    public VerticalToolbar(Context context, VerticalToolbarOptions options)
    {
        super(context);
        // A null options argument fails on the next line, because the background colour is read
        // from it at once.
        this.options = options;

        setBackgroundColor(options.getToolbarBackground());
        setOrientation(LinearLayout.VERTICAL);       
    }

    public void addSeparator()
    {
        View separator = new View(getContext());
        separator.setBackgroundColor(options.getSeparatorColor());

        LayoutParams lp = new LinearLayout.LayoutParams(options.getSeparatorWidth(), options.getSeparatorHeight());
        addView(separator, lp);
    }

    public VerticalToolbarButton addButton(VerticalToolbarBtnDescriptor descriptor)
    {
        VerticalToolbarButton button = new VerticalToolbarButton(this, descriptor);

        LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(button, lp);
        // Only buttons are recorded here, and refresh walks them in the order they were added.
        buttons.add(button);

        return  button;
    }

    public void refresh()
    {
        for (VerticalToolbarButton b : buttons)
        {
            b.refresh();
        }
    }

    public VerticalToolbarOptions getOptions()
    {
        return options;
    }
}
