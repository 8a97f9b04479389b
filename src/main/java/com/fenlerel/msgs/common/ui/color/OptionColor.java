/*
 * Binds a toolbar option to a caller-supplied color model and opens a popup selector for plain
 * colors, gradients or textures. The adapter's runtime type decides what is offered: setAdapter
 * removes the gradient or texture tab unless the adapter implements GradientAdapter or TexAdapter.
 * The popup's OptionColorSelector calls back into this view through the setSelected and
 * getSelected methods. Each write goes to the adapter, and then refresh redraws the preview oval
 * and the tabs. Gradient beats texture, and texture beats plain color, both for the preview and
 * for the tab opened on display.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.serialize.SerializableGradient;
import com.fenlerel.msgs.common.serialize.Texture;
import com.fenlerel.msgs.common.ui.options.OptionDropView;
import com.fenlerel.msgs.common.ui.options.Refreshable;
import com.fenlerel.msgs.common.utils.ViewUtils;

public class OptionColor extends OptionDropView implements OptionColorSelector.Adapter, Refreshable {

    private OptionColorViewOval colorViewOval;
    private OptionColorSelector colorTabs;
    private OptionColor.Adapter adapter;

    public OptionColor(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.option_color, this);
        setBackgroundResource(R.drawable.background_item_toolbar);

        this.colorViewOval = (OptionColorViewOval) findViewById(R.id.color_box);
        // The selector gets this view as its adapter, so its picks come back through
        // setSelectedColor and the related methods below.
        this.colorTabs = new OptionColorSelector(getContext(), this);

        int gridWidth = (int) getContext().getResources().getDimension(R.dimen.max_color_grid_size);
        int padding = (int) getContext().getResources().getDimension(R.dimen.option_item_horisontal_pading);

        // ViewUtils.computeWidth derives the popup width from the grid size and the horizontal
        // padding, and the selector is installed as the popup content at that width.
        int width = ViewUtils.computeWidth(getContext(), gridWidth, padding);
        setPopupView(this.colorTabs, width);
    }

    public void setTitle(String string) {
        ((TextView)findViewById(R.id.title)).setText(string);
    }

    public void setTexes(OptionColorPanelTex.TexCategoriesAdapter texes) {
        this.colorTabs.setTexes(texes);
    }

    public void setPaletteAdapter(OptionColorPanelSimple.PaletteAdapter paletteAdapter) {
        this.colorTabs.setPaletteAdapter(paletteAdapter);
    }

    public void setGradients(OptionColorPanelGradient.GradientsAdapter gradientsAdapter) {
        this.colorTabs.setGradients(gradientsAdapter);
    }

    @Override
    protected void onPopupDisplayed() {
        super.onPopupDisplayed();

        // Picks the opening tab with the same precedence as refresh: a non-null gradient wins,
        // then a non-null texture, else the plain color tab.
        if(adapter instanceof GradientAdapter && ((GradientAdapter)adapter).getGradient()!=null) {
            this.colorTabs.showGradientTab();
        } else if(adapter instanceof TexAdapter && ((TexAdapter)adapter).getTex()!=null) {
            this.colorTabs.showTexTab();
        } else {
            this.colorTabs.showColorTab();
        }
        this.colorTabs.refresh();
    }

    /**
     * Expects a non-null adapter, because refresh falls back to getColorValue. Nothing in this
     * class adds a removed tab back, so a later adapter with more capabilities does not restore it
     * here.
     */
    public void setAdapter(OptionColor.Adapter adapter) {
        this.adapter = adapter;
        if(!(this.adapter instanceof GradientAdapter)) {
            this.colorTabs.removeGradientTab();
        }
        if(!(this.adapter instanceof TexAdapter)) {
            this.colorTabs.removeTexTab();
        }
        refresh();
    }

    public void setEyedropper(OptionColorEyedropper eyedropper) {
        this.colorTabs.setEyedropper(eyedropper);
    }

    @Override
    public void refresh() {
        // A gradient shows only when the adapter supports gradients and currently holds one. For
        // example, a gradient adapter with a null gradient and no texture support falls through to
        // the plain color.
        if(adapter instanceof GradientAdapter && ((GradientAdapter)adapter).getGradient()!=null) {
            this.colorViewOval.setGradient(((GradientAdapter) adapter).getGradient());
        } else if(adapter instanceof TexAdapter && ((TexAdapter)adapter).getTex()!=null) {
            this.colorViewOval.setTex(((TexAdapter) adapter).getTex());
        } else {
            this.colorViewOval.setColor(adapter.getColorValue());
        }
        this.colorTabs.refresh();
    }

    public static OptionColor find(View parent, int id) {
        return (OptionColor)parent.findViewById(id);
    }

    @Override
    public void setSelectedColor(int color) {
        adapter.setColorValue(color);
        refresh();
    }

    @Override
    public int getSelectedColor() {
        return adapter.getColorValue();
    }

    @Override
    public void requestHide() {
        hidePopupWindow();
    }

    @Override
    public void requestShow() {
        showPopupWindow();
    }

    @Override
    public void setSelectedGradient(SerializableGradient gradient) {
        // With an adapter that lacks gradient support, the value is dropped, but the preview is
        // still refreshed.
        if(adapter instanceof GradientAdapter) {
            ((GradientAdapter)adapter).setGradient(gradient);
        }
        refresh();
    }

    @Override
    public SerializableGradient getSelectedGradient() {
        // Returns null for adapters without gradient support, the same as a gradient adapter that
        // holds none.
        return adapter instanceof GradientAdapter ? ((GradientAdapter)adapter).getGradient() : null;
    }

    @Override
    public void setSelectedTex(Texture tex) {
        if(adapter instanceof TexAdapter) {
            ((TexAdapter)adapter).setTex(tex);
        }
        refresh();
    }

    @Override
    public Texture getSelectedTex() {
        return adapter instanceof TexAdapter ? ((TexAdapter)adapter).getTex() : null;
    }

    /**
     * Base color model that every adapter must implement. setAdapter accepts only this type, so
     * gradient or texture support comes through the combined interfaces below.
     */
    public interface Adapter {
        public void setColorValue(int color);
        public int getColorValue();
    }

    /**
     * Optional capability, detected with instanceof. It does not extend Adapter, so on its own it
     * cannot be passed to setAdapter.
     */
    public interface GradientAdapter {
        public void setGradient(SerializableGradient gradient);
        public SerializableGradient getGradient();
    }

    public interface AdapterColorGradient extends Adapter, GradientAdapter {}

    public interface TexAdapter {
        public void setTex(Texture tex);
        public Texture getTex();
    }

    public interface AdapterColorTex extends TexAdapter, OptionColor.Adapter {}
    public interface AdapterColorTexGradient extends TexAdapter, GradientAdapter, OptionColor.Adapter {}
}
