/*
 * A single toolbar cell: a padded FrameLayout holding one ImageView, whose icon, alpha and
 * background colour refresh recomputes from the descriptor and the toolbar's options. A tap is
 * passed to the descriptor only when it implements ListenerTap and is not disabled. A long press
 * shows the descriptor's title as a short toast. The owning VerticalToolbar supplies both the
 * Context and the options, so it must exist before its buttons.
 */
package com.fenlerel.msgs.ui.toolbars.toolbar.vertical;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenlerel.msgs.ui.toolbars.toolbar.gestures.ListenerTap;
import com.fenlerel.msgs.utils.ViewUtils;

public class VerticalToolbarButton extends FrameLayout implements View.OnClickListener, View.OnLongClickListener
{
    private VerticalToolbarBtnDescriptor descriptor;
    private VerticalToolbar toolbar;

    private ImageView imageView;

    public VerticalToolbarButton(VerticalToolbar toolbar, VerticalToolbarBtnDescriptor descriptor)
    {
        super(toolbar.getContext());
        // Replaced by refresh at the end of this constructor, before the view can be drawn.
        setBackgroundColor(Color.YELLOW);

        this.toolbar = toolbar;
        this.descriptor = descriptor;

        imageView = new ImageView(getContext());

        VerticalToolbarOptions options = toolbar.getOptions();
        // Padding is read only here, so later changes to the options' button padding do not reach
        // buttons that already exist.
        int padding = options.getBtnPadding();
        setPadding(padding, padding, padding, padding);

        LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(imageView, lp);

        setOnClickListener(this);
        setOnLongClickListener(this);

        // Runs last because refresh needs toolbar, descriptor and imageView to be assigned.
        refresh();
    }

    public VerticalToolbar getToolbar()
    {
        return toolbar;
    }

    public VerticalToolbarBtnDescriptor getDescriptor()
    {
        return descriptor;
    }

    @Override
    public void onClick(View v)
    {
        // A tap does nothing if the descriptor is disabled or does not implement ListenerTap.
        if (!descriptor.isDisabled() && descriptor instanceof ListenerTap)
            ((ListenerTap)descriptor).onBtnClick(getContext());
    }

    @Override
    public boolean onLongClick(View v)
    {
        // getTitle is passed as a string resource id, so makeText loads it from resources. An id
        // that does not exist makes makeText throw.
        Toast.makeText(getContext(), descriptor.getTitle(), Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so onClick does not also run for it.
        return true;
    }

    /**
     * Reads the descriptor on every call, so callers change the descriptor's state first and then
     * call this, or VerticalToolbar.refresh for all buttons.
     */
    public void refresh()
    {
        VerticalToolbarOptions options = toolbar.getOptions();

        imageView.setImageResource(descriptor.getResource());
        // With default options, a disabled icon gets alpha 120 out of 255 and an enabled one 255.
        ViewUtils.setImageAlpha(imageView, descriptor.isDisabled() ? options.getBtnAlphaDisabled() : options.getBtnAlphaNorm());

        // With default options, a selected button is red. Any other button gets colour 0, which is
        // fully transparent, so the toolbar background shows through.
        setBackgroundColor(descriptor.isSelected() ? options.getBtnColorSelected() : options.getBtnColorNorm());
    }
}
