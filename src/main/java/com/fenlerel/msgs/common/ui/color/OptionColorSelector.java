/*
 * Hosts the tabbed color popup. It wires the swatch, advanced, gradient and texture panels from
 * its layout back to itself and stores their choices through an Adapter supplied by the owner.
 * Panels report a change with colorChanged, gradientChanged or texChanged; each writes the value
 * to the Adapter and then refreshes all four panels, which read the stored values back through
 * getColor or getGradient. The setter methods feed data into the panels, and the show and remove
 * methods choose which tab is visible or present.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.serialize.SerializableGradient;
import com.fenlerel.msgs.common.serialize.Texture;
import com.fenlerel.msgs.common.ui.tabs.TabsViewWrapper;

public class OptionColorSelector extends FrameLayout {

    public interface Adapter {
        public void requestHide();

        public void setSelectedColor(int color);

        public int getSelectedColor();

        public void setSelectedGradient(SerializableGradient gradient);

        public SerializableGradient getSelectedGradient();

        public void setSelectedTex(Texture tex);

        public Texture getSelectedTex();

        void requestShow();
    }

    /**
     * Owner-side store of the selected color, gradient and texture, and the handler for show and
     * hide requests.
     */
    private Adapter adapter;

    private OptionColorPanelSimple panelSwatches;

    private OptionColorPanelAdvanced panelAdvanced;

    private OptionColorPanelGradient panelGradient;

    private OptionColorPanelTex panelTex;

    public OptionColorSelector(Context context, Adapter adapter) {
        super(context);

        this.adapter = adapter;

        LayoutInflater.from(getContext()).inflate(R.layout.option_color_popup, this);

        setBackgroundColor(getResources().getColor(R.color.medium));

        panelSwatches = (OptionColorPanelSimple) findViewById(R.id.swatches_panel);
        // Each panel receives this selector so that its listeners can report changes and read the
        // stored values.
        panelSwatches.setAdapter(this);

        panelAdvanced = (OptionColorPanelAdvanced) findViewById(R.id.advanced_panel);
        panelAdvanced.setColorSelector(this);

        panelGradient = (OptionColorPanelGradient) findViewById(R.id.gradient_panel);
        panelGradient.setColorSelector(this);

        panelTex = (OptionColorPanelTex) findViewById(R.id.panel_tex);
        panelTex.setColorSelector(this);
    }

    public void setTexes(OptionColorPanelTex.TexCategoriesAdapter texes) {
        panelTex.setTexes(texes);
    }

    public void setPaletteAdapter(OptionColorPanelSimple.PaletteAdapter paletteAdapter) {
        panelSwatches.setPaletteAdapter(paletteAdapter);
    }

    public void setGradients(OptionColorPanelGradient.GradientsAdapter gradientsAdapter) {
        panelGradient.setGradients(gradientsAdapter);
    }

    public void showGradientTab() {
        // The tab container is looked up again on each call.
        TabsViewWrapper wrapper = (TabsViewWrapper) findViewById(R.id.tabs_view_color);
        wrapper.showItemById(R.id.tab_gradient);
    }

    public void showTexTab() {
        TabsViewWrapper wrapper = (TabsViewWrapper) findViewById(R.id.tabs_view_color);
        wrapper.showItemById(R.id.tab_tex);
    }

    public void showColorTab() {
        TabsViewWrapper wrapper = (TabsViewWrapper) findViewById(R.id.tabs_view_color);
        wrapper.showItemById(R.id.tab_swatches);
    }

    public void showAdvancedTab() {
        TabsViewWrapper wrapper = (TabsViewWrapper) findViewById(R.id.tabs_view_color);
        wrapper.showItemById(R.id.tab_advanced);
    }

    public void removeGradientTab() {
        TabsViewWrapper wrapper = (TabsViewWrapper) findViewById(R.id.tabs_view_color);
        wrapper.removeTab(R.id.tab_gradient);
    }

    public void removeTexTab() {
        TabsViewWrapper wrapper = (TabsViewWrapper) findViewById(R.id.tabs_view_color);
        wrapper.removeTab(R.id.tab_tex);
    }

    public void setEyedropper(OptionColorEyedropper eyedropper) {
        panelAdvanced.setEyedropper(eyedropper);
    }

    /**
     * Called after every stored change, so all panels, not only the one that made the change,
     * reflect the new selection.
     */
    private void refreshPanels() {
        panelSwatches.refresh();
        panelAdvanced.refresh();
        panelGradient.refresh();
        panelTex.refresh();
    }

    public void gradientChanged(SerializableGradient gradient) {
        adapter.setSelectedGradient(gradient);
        refreshPanels();
    }

    public void texChanged(Texture tex) {
        adapter.setSelectedTex(tex);
        // Has the same effect as refreshPanels: every panel is refreshed.
        refresh();
    }

    public void colorChanged(int color) {
        adapter.setSelectedColor(color);
        refreshPanels();
    }

    public int getColor() {
        // Values come from the Adapter, so they are whatever the owner stored last.
        return adapter.getSelectedColor();
    }

    public SerializableGradient getGradient() {
        return adapter.getSelectedGradient();
    }

    public void refresh() {
        refreshPanels();
    }

    public void requestHide() {
        adapter.requestHide();
    }

    public void requestShow() {
        adapter.requestShow();
    }

    public void saveColor(int color) {
        panelSwatches.saveColor(color);
    }
}
