/*
 * Combines a position tab and a color tab into one popup and reports finished changes to a single
 * Listener. The color lives in the color tab and is mirrored into the position tab so its preview
 * draws with it; roundness, offsets and the enabled flag live in the position tab.
 */
package com.fenlerel.msgs.common.ui.shadow;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fenlerel.msgs.common.R;

public class OptionShadowPopup extends FrameLayout implements OptionShadowTabPosition.Listener, OptionShadowTabColor.Listener {


    public interface Listener {
        public void onShadowChanged();
    }

    private Listener listener;
    private OptionShadowTabPosition tabPosition;
    private OptionShadowTabColor tabColor;

    public OptionShadowPopup(Context context) {
        super(context);

        (LayoutInflater.from(getContext())).inflate(R.layout.option_shadow_popup, this);

        tabPosition = (OptionShadowTabPosition) findViewById(R.id.tab_position);
        tabPosition.setListener(this);

        tabColor = (OptionShadowTabColor) findViewById(R.id.tab_color);
        tabColor.setListener(this);

        // Default is black at alpha 120. Setting it here moves the color tab's sliders, which
        // notify nobody; that tab calls back only when a drag ends.
        setShadowColor(Color.argb(120, 0, 0, 0));
    }

    public void setStyle(OptionShadowPositionWidget.Style style) {
        tabPosition.setStyle(style);
    }

    @Override
    public void onPositionChanged() {
        // setListener must have been called before either tab can report a change.
        listener.onShadowChanged();
    }

    @Override
    public void onColorChanged() {
        // Copies the new color into the preview before notifying, so a listener reading state sees
        // both tabs agree.
        tabPosition.setShadowColor(getShadowColor());
        listener.onShadowChanged();
    }

    public void setRoundness(float roundness) {
        tabPosition.setRoundness(roundness);
    }

    public float getRoundness() {
        return tabPosition.getRoundness();
    }

    public int getShadowColor() {
        return tabColor.getShadowColor();
    }

    public void setShadowColor(int color) {
        tabColor.setShadowColor(color);
        tabPosition.setShadowColor(color);
    }

    public float getDx() {
        return tabPosition.getDx();
    }

    public float getDy() {
        return tabPosition.getDy();
    }

    public void setDx(float dx) {
        tabPosition.setDx(dx);
    }

    public void setDy(float dy) {
        tabPosition.setDy(dy);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isShadowEnabled() {
        return tabPosition.isShadowEnabled();
    }

    public void setShadowEnabled(boolean enabled) {
        tabPosition.setShadowEnabled(enabled);
    }
}
