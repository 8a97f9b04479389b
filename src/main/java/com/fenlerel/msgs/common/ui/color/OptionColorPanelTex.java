/*
 * Shows textures grouped by category in a grid with a preview, plus angle and scale bars, and
 * reports the chosen texture to an OptionColorSelector as a Texture carrying a transform matrix
 * and a repeat mode. Tapping a grid cell or releasing a bar builds that Texture from the selected
 * category, the grid's selected index and buildPos, which reads both bars. Tapping the category
 * title swaps the grid for a category list; choosing a category updates categoryIndex, reloads the
 * grid and swaps back. setTexes and setColorSelector must run before any texture is tapped or a
 * bar is released.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.serialize.SerializableTex;
import com.fenlerel.msgs.common.serialize.Texture;
import com.fenlerel.msgs.common.utils.ViewUtils;

import java.util.List;

public class OptionColorPanelTex extends FrameLayout implements OptionColorGrid.Listener, OptionCategoryList.Listener {

    public static interface SeekBarValueListener {

        public void onValueChange(float value, boolean push);

        public String valueToString(float value);

    }

    public static interface TexCategory {
        public String getTitle();

        public List<SerializableTex> getTexes();
    }

    public static interface TexCategoriesAdapter {
        public List<TexCategory> getTexCategories();
    }

    /**
     * Index of the category shown in the grid; onItemChanged sets it and getSelectedCategory reads
     * it.
     */
    private int categoryIndex = 0;

    private OptionColorTexCategoryList list;

    private OptionColorGrid colorGrid;

    private OptionColorTexPreview preview;

    private OptionColorSelector colorSelector;

    private TexCategoriesAdapter texAdapter;

    public OptionColorPanelTex(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.option_color_texes, this);

        colorGrid = OptionColorGrid.find(this, R.id.tex_grid);
        colorGrid.setListener(this);

        list = (OptionColorTexCategoryList) findViewById(R.id.texCategories);
        list.setListener(this);

        findViewById(R.id.tex_category_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.nextItem();
            }
        });

        findViewById(R.id.tex_category_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.prevItem();
            }
        });

        findViewById(R.id.tex_category_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibleItem(true);
            }
        });

        preview = (OptionColorTexPreview) findViewById(R.id.tex_preview);

        initSeekbars();
        setVisibleItem(false);
    }

    private void initSeekbars() {
        // The angle bar covers 0 to 360 degrees and starts at 0.
        initSeekbar(R.id.texture_angle, R.id.texture_angle_value, 0, 360, 0, new SeekBarValueListener() {
            @Override
            public String valueToString(float v) {
                return (int) v + getResources().getString(R.string.common_degrees);
            }

            @Override
            public void onValueChange(float value, boolean push) {
            }
        });

        // The scale bar covers 0.1 to 4 and starts at 1. That default maps to progress 23, which
        // reads back as 0.997 and is labelled 99%.
        initSeekbar(R.id.texture_scale, R.id.texture_scale_value, 0.1f, 4f, 1, new SeekBarValueListener() {
            @Override
            public String valueToString(float v) {
                int p = (int) (100 * v);
                return p + "%";
            }

            @Override
            public void onValueChange(final float value, final boolean push) {
            }
        });
    }

    /**
     * Maps a SeekBar's 0..100 progress linearly onto min..max, labels it through the listener and
     * moves the preview on every change; releasing the bar also commits the texture. preview must
     * be assigned before this runs, because the first setProgress already calls update.
     */
    private void initSeekbar(int seekBarId, int valueId, final float min, final float max, float dflt, final SeekBarValueListener listener) {
        final SeekBar seekBar = (SeekBar) findViewById(seekBarId);
        seekBar.setMax(100);
        final TextView valView = (TextView) findViewById(valueId);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private void update(boolean push) {
                valView.setText(listener.valueToString(progressToValueFloat()));

                listener.onValueChange(progressToValueFloat(), push);
                preview.setPosition(buildPos());
                // A Texture is built and sent only on release, using the texture at the grid's
                // selected index in the current category.
                if (push) {
                    TexCategory category = getSelectedCategory();
                    if (category != null) {
                        final SerializableTex tex = category.getTexes().get(colorGrid.getSelectedIndex());
                        colorSelector.texChanged(new Texture(tex, buildPos(), Texture.RepeatType.repeat));
                    }
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                update(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                update(true);
            }

            private float progressToValueFloat() {
                int progress = seekBar.getProgress();
                // progress: 0 -> min
                // progress: 100 -> max
                return progress * (max - min) / 100 + min;
            }
        });

        // Moving to 100 first makes the default below a real change for any default under max, so
        // onProgressChanged runs and the value label is filled.
        seekBar.setProgress((int) ((max - min) * 100 / (max - min)));
        seekBar.setProgress((int) ((dflt - min) * 100 / (max - min)));
    }

    private TexCategory getSelectedCategory() {
        // Null when no adapter is set or it has no categories; otherwise categoryIndex must lie
        // within the adapter's list.
        return texAdapter != null && !texAdapter.getTexCategories().isEmpty() ? texAdapter.getTexCategories().get(categoryIndex) : null;

    }

    public void setColorSelector(OptionColorSelector colorSelector) {
        this.colorSelector = colorSelector;
    }

    public void setTexes(TexCategoriesAdapter texes) {
        texAdapter = texes;

        // The grid reads the selected category on each call, so refreshing it after a category
        // change shows that category's textures. getDrawable assumes a category exists.
        OptionColorGrid.find(this, R.id.tex_grid).setAdapter(new OptionColorGrid.DrawablesAdapter() {
            @Override
            public int getCount() {
                TexCategory category = getSelectedCategory();
                return category == null ? 0 : category.getTexes().size();
            }

            @Override
            public Drawable getDrawable(int pos) {
                return new BitmapDrawable(getSelectedCategory().getTexes().get(pos).getImage());
            }
        });

        list.setItems(texes.getTexCategories());
        TexCategory category = getSelectedCategory();
        if (category != null) {
            ViewUtils.setText(this, R.id.tex_category_title, category.getTitle());
            // The preview starts on the first texture of the list's selected category, which must
            // not be empty.
            preview.setTex(list.getSelectedItem().getTexes().get(0));
        }
    }

    public void refresh() {
    }

    @Override
    public void onSelectedItemChanged(int index) {
        // index is the tapped grid position in the current category. The texture is sent with the
        // current angle and scale and always uses the repeat mode.
        SerializableTex serialTex = getSelectedCategory().getTexes().get(index);
        colorSelector.texChanged(new Texture(serialTex, buildPos(), Texture.RepeatType.repeat));
        preview.setTex(serialTex);
    }

    /**
     * Rebuilds the transform from the raw bar positions with the same mappings as initSeekbar,
     * e.g. angle progress 25 gives 25 * 360 / 100 = 90 degrees, and scale progress 0 gives 0.1.
     */
    private Matrix buildPos() {
        Matrix matrix = new Matrix();

        int ap = ((SeekBar) findViewById(R.id.texture_angle)).getProgress();
        int sp = ((SeekBar) findViewById(R.id.texture_scale)).getProgress();

        float min = 0.1f, max = 4f;
        float s = sp * (max - min) / 100 + min;
        float d = ap * 360 / 100f;

        // Rotation is applied first, then the uniform scale, both about the origin.
        matrix.postRotate(d);
        matrix.postScale(s, s);

        return matrix;

    }

    @Override
    public void onItemChanged() {
        // Keeps categoryIndex in step with the list, so getSelectedCategory and the grid adapter
        // follow the new category.
        categoryIndex = list.getSelectedIndex();
        ViewUtils.setText(this, R.id.tex_category_title, getSelectedCategory().getTitle());

        colorGrid.refresh();
        setVisibleItem(false);
    }

    private void setVisibleItem(final boolean listOverPalette) {
        // Exactly one of the grid and the category list is visible: true shows the list, false
        // shows the grid.
        findViewById(R.id.grid_wrapper).setVisibility(listOverPalette ? View.GONE : View.VISIBLE);
        list.setVisibility(listOverPalette ? View.VISIBLE : View.GONE);
    }
}
