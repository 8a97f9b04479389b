/*
 * Shows one palette of color swatches at a time, with a list for switching palettes, and turns a
 * tapped swatch into a color for the OptionColorSelector given through setAdapter. A tapped swatch
 * takes its alpha from the opacity bar, is sent with colorChanged, and then the popup is asked to
 * close with requestHide. Tapping the title swaps the selected-palette view for the palette list,
 * and choosing a palette swaps back and rebuilds the grid. setAdapter and setPaletteAdapter must
 * both be called before the grid or the opacity bar is used.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.serialize.PaletteColor;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.ui.holocolorpicker.OpacityBar;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.List;

public class OptionColorPanelSimple extends FrameLayout implements OptionCategoryList.Listener, OpacityBar.OnOpacityChangedListener {
    public static final MsgsLogger logger = MsgsLogger.get(OptionColorPanelSimple.class);

    public static interface ColorCategory {

        public String getTitle(Context context);

        public List<PaletteColor> getColors();
    }

    public static interface PaletteAdapter {
        public List<ColorCategory> getColorCategories();
    }

    private OptionColorSelector adapter;

    private OptionPaletteList paletteListView;

    private OpacityBar seekBar;

    private TextView palletteTitle;

    private PaletteAdapter paletteAdapter;

    /**
     * Shown in place of the palette list, except while a palette is being picked.
     */
    private View selectedPaleteView;

    public OptionColorPanelSimple(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.option_color_swatches, this);

        paletteListView = (OptionPaletteList) findViewById(R.id.palette_list);
        paletteListView.setListener(this);
        
        selectedPaleteView = findViewById(R.id.selected_palette);
        
        OptionColorGrid colorGrid = OptionColorGrid.find(this, R.id.swatches_grid);
        colorGrid.setListener(new OptionColorGridListener());

        // The opacity panel starts hidden; the bar below still supplies the alpha for swatch taps.
        findViewById(R.id.simple_opacity_panel).setVisibility(View.GONE);
        seekBar = (OpacityBar) findViewById(R.id.swatches_color_alpha);
        // Full opacity, so swatches start out solid.
        seekBar.setOpacity(255);
        seekBar.setOnOpacityChangedListener(this);

        palletteTitle = (TextView) findViewById(R.id.pallette_title);
        palletteTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPalete();
            }
        });
        
        findViewById(R.id.pallette_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paletteListView.nextItem();
            }
        });
        
        findViewById(R.id.pallette_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paletteListView.prevItem();
            }
        });
    }

    private void showSelectPalete() {
        paletteListView.setVisibility(View.VISIBLE);
        selectedPaleteView.setVisibility(View.GONE);
    }

    public void setAdapter(OptionColorSelector adapter) {
        this.adapter = adapter;
    }

    public void setPaletteAdapter(PaletteAdapter paletteAdapter) {
        this.paletteAdapter = paletteAdapter;

        // Palette items must be set before the grid, since the grid's adapter reads the list's
        // selected palette.
        paletteListView.setItems(paletteAdapter.getColorCategories());
        updatePalletteGrid();
    }

    private void updatePalletteGrid() {
        // A new adapter each time, reading the selected palette lazily, so its count and drawables
        // follow whichever palette is current when the grid asks.
        OptionColorGrid.find(this, R.id.swatches_grid).setAdapter(new OptionColorGrid.DrawablesAdapter() {
            @Override
            public int getCount() {
                return paletteListView.getSelectedItem().getColors().size();
            }

            @Override
            public Drawable getDrawable(int pos) {
                return new ColorDrawable(paletteListView.getSelectedItem().getColors().get(pos).getColor());
            }
        });

        // The title reads like "Name (n)", with n taken from getSelectedItemNum.
        palletteTitle.setText(paletteListView.getSelectedItem().getTitle(getContext()) + " (" + paletteListView.getSelectedItemNum() + ")");
    }

    public void refresh() {
        updatePalletteGrid();
    }

    @Override
    public void onItemChanged() {
        paletteListView.setVisibility(View.GONE);
        selectedPaleteView.setVisibility(View.VISIBLE);
        updatePalletteGrid();
    }

    public void saveColor(int color) {
        paletteListView.saveColor(color);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        // Applies the new opacity to the color the selector currently holds and commits the
        // result.
        int color = adapter.getColor();
        adapter.colorChanged(SerializablePaint.color(opacity, color));
    }

    private class OptionColorGridListener implements OptionColorGrid.Listener {
        @Override
        public void onSelectedItemChanged(int index) {
            // index is a grid position within the palette that is selected right now.
            Integer item = paletteListView.getSelectedItem().getColors().get(index).getColor();
            final int opacity = seekBar.getOpacity();
            
            // Keeps the swatch's RGB but uses the bar's alpha, e.g. opacity 128 on swatch
            // 0xFF336699 gives 0x80336699.
            final int colorSolid = Color.argb(opacity, Color.red(item), Color.green(item), Color.blue(item));
            seekBar.setColor(colorSolid);
            
            adapter.colorChanged(colorSolid);
            // Picking a swatch completes the choice, so the popup is asked to close.
            adapter.requestHide();
        }
    }
}
