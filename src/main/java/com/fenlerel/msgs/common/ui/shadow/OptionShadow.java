/*
 * Drop-down option control for editing a shadow: it shows an icon and opens an OptionShadowPopup
 * that holds all the real state. Every getter and setter forwards to that popup, and getShadow and
 * setShadow convert between the popup's fields and a SerializableShadow, with null standing for a
 * disabled shadow.
 */
package com.fenlerel.msgs.common.ui.shadow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.serialize.SerializableShadow;
import com.fenlerel.msgs.common.ui.options.OptionDropView;
import com.fenlerel.msgs.common.ui.options.Refreshable;
import com.fenlerel.msgs.common.utils.ViewUtils;

public class OptionShadow extends OptionDropView implements Refreshable {

    public OptionShadow(Context context, int image) {
        super(context, null);
        LayoutInflater.from(getContext()).inflate(R.layout.option_image, this);
        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(image);
        // Clears the image's background so only the icon shows.
        imageView.setBackgroundDrawable(null);

        // The popup width comes from ViewUtils.computeWidth, given the max_color_grid_size
        // dimension and the horizontal option padding.
        int maxGridWidth = (int) getContext().getResources().getDimension(R.dimen.max_color_grid_size);
        int margin = (int) getContext().getResources().getDimension(R.dimen.option_item_horisontal_pading);
        int gridWidth = ViewUtils.computeWidth(getContext(), maxGridWidth, margin);

        shadowPopup = new OptionShadowPopup(getContext());
        setPopupView(shadowPopup, gridWidth);
    }

    /**
     * Created in the constructor, so every delegating method below can rely on it being non-null.
     */
    private OptionShadowPopup shadowPopup;

    public void setStyle(OptionShadowPositionWidget.Style style) {
        shadowPopup.setStyle(style);
    }

    public void setRoundness(float roundness) {
        shadowPopup.setRoundness(roundness);
    }

    public float getRoundness() {
        return shadowPopup.getRoundness();
    }

    public int getShadowColor() {
        return shadowPopup.getShadowColor();
    }

    public void setShadowColor(int color) {
        shadowPopup.setShadowColor(color);
    }

    public float getDx() {
        return shadowPopup.getDx();
    }

    public float getDy() {
        return shadowPopup.getDy();
    }

    public void setDx(float dx) {
        shadowPopup.setDx(dx);
    }

    public void setDy(float dy) {
        shadowPopup.setDy(dy);
    }

    public boolean isShadowEnabled() {
        return shadowPopup.isShadowEnabled();
    }

    public void setShadowEnabled(boolean enabled) {
        shadowPopup.setShadowEnabled(enabled);
    }

    public void setListener(OptionShadowPopup.Listener listener) {
        shadowPopup.setListener(listener);
    }

    @Override
    public void refresh() {
        // intentionally does nothing
    }

    /**
     * Casts the looked-up view, so the id must belong to an OptionShadow inside parent.
     */
    public static OptionShadow find(View parent, int id) {
        return (OptionShadow) parent.findViewById(id);
    }

    /**
     * A disabled shadow gives null; roundness becomes the shadow's radius.
     */
    public SerializableShadow getShadow() {
        return isShadowEnabled() ?
                new SerializableShadow(getRoundness(),
                        getDx(), getDy(), getShadowColor()) : null;
    }

    /**
     * Enabling comes before the values are copied; null only disables and leaves roundness,
     * offsets and color untouched.
     */
    public void setShadow(SerializableShadow shadow) {
        if (shadow == null) {
            setShadowEnabled(false);
        } else {
            setShadowEnabled(true);
            setRoundness(shadow.getRadius());
            setDx(shadow.getDx());
            setDy(shadow.getDy());
            setShadowColor(shadow.getColor());
        }
    }

}
