/*
 * Lets the user pick a gradient from a flat grid of preset swatches, set its type and angle, or
 * build a new one in an overlaid editor, and reports each committed gradient to an
 * OptionColorSelector. The panel keeps its working gradient in one field. Each committed edit
 * replaces it with a new SerializableGradient, calls refreshUi to sync the angle bar, the labels
 * and the type view, then calls gradientChanged. The selector in turn refreshes all panels, and
 * this panel's refresh pulls the stored gradient back into the field. setColorSelector must be
 * called before any user input or refresh, since every listener dereferences the selector.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.serialize.SerializableGradient;
import com.fenlerel.msgs.common.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class OptionColorPanelGradient extends FrameLayout {
    public static interface GradientsCategory {

        public String getTitle();

        public List<SerializableGradient> getGradients();

    }

    public static interface GradientsAdapter {

        public List<GradientsCategory> getCategories();

    }

    /**
     * Flattened swatch list filled by setGradients; grid positions index straight into it.
     */
    private List<SerializableGradient> gradients = new ArrayList<SerializableGradient>();

    private OptionColorMakeGradient make;

    private OptionColorSelector colorSelector;

    private SelectGradientType gradientType;

    private SeekBar seekBarAngle;

    /**
     * Working gradient shown by the controls; each committed change replaces it rather than
     * editing it in place.
     */
    private SerializableGradient gradient = new SerializableGradient();

    public OptionColorPanelGradient(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.option_color_gradient, this);

        make = new OptionColorMakeGradient(getContext(), null);
        // The editor overlays the whole panel and stays hidden until "create new" is tapped.
        addView(make, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        make.setVisibility(View.GONE);
        make.setListener(new OptionColorMakeGradient.Listener() {
            @Override
            public void onOk(SerializableGradient newgradient) {
                // Accepting replaces the panel's gradient with a copy of the edited one and pushes
                // it to the selector.
                make.setVisible(false);
                gradient = new SerializableGradient(newgradient);
                refreshUi();
                colorSelector.gradientChanged(gradient);
            }

            @Override
            public void onCancel() {
                make.setVisible(false);
            }

            @Override
            public void onSave(SerializableGradient newgradient) {
            }
        });

        findViewById(R.id.create_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor gets a copy, so edits there leave the panel's gradient untouched
                // until OK.
                make.setGradient(new SerializableGradient(gradient));
                make.setVisible(true);
            }
        });

        OptionColorGrid colorGrid = OptionColorGrid.find(this, R.id.swatches_grid);

        colorGrid.setListener(new OptionColorGrid.Listener() {
            @Override
            public void onSelectedItemChanged(int index) {
                SerializableGradient serializableGradient = OptionColorPanelGradient.this.gradients.get(index);
                // Combines the tapped swatch with the type and angle currently shown in the
                // controls.
                gradient = new SerializableGradient(serializableGradient, gradientType.getType(), seekBarAngle.getProgress());
                refreshUi();
                colorSelector.gradientChanged(gradient);
            }
        });

        colorGrid.setAdapter(new OptionColorGrid.DrawablesAdapter() {
            @Override
            public int getCount() {
                return gradients.size();
            }

            @Override
            public Drawable getDrawable(int pos) {
                return new SerializableGradient.GradientDrawable(gradients.get(pos));
            }
        });

        gradientType = (SelectGradientType) findViewById(R.id.gradient_type);
        gradientType.setGradient(gradient);
        gradientType.setListener(new SelectGradientType.Listener() {
            @Override
            public void onTypeChanged(SerializableGradient.Type type) {
                gradient = buildFromUi();
                refreshUi();
                colorSelector.gradientChanged(gradient);
            }
        });

        seekBarAngle = (SeekBar) findViewById(R.id.gradient_angle);
        // Progress is taken as whole degrees, 0 to 360.
        seekBarAngle.setMax(360);
        seekBarAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar _seekBar) {
                gradient = buildFromUi();
                refreshUi();
                colorSelector.gradientChanged(gradient);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A setProgress call from refreshUi reports fromUser false, so it does not come
                // back through here.
                if (fromUser) {
                    // Live preview: the angle is written onto the type view's gradient and
                    // redrawn, without telling the selector.
                    gradientType.getGradient().setAngleInDegrees(progress);
                    gradientType.invalidate();

                    refreshAngleText(progress);
                }
            }
        });
    }

    /**
     * Concatenates every category's gradients in order, dropping the titles, and selects the first
     * one without refreshing the controls. An adapter that yields no gradients makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public void setGradients(GradientsAdapter gradientsAdapter) {
        gradients.clear();
        for (GradientsCategory category : gradientsAdapter.getCategories()) {
            gradients.addAll(category.getGradients());
        }
        OptionColorGrid.find(this, R.id.swatches_grid).refresh();
        gradient = gradients.get(0);
    }

    private SerializableGradient buildFromUi() {
        // Keeps the working gradient but takes the type and angle from the controls, e.g. the
        // angle bar at 90 gives a gradient angled 90 degrees.
        return new SerializableGradient(gradient, gradientType.getType(), seekBarAngle.getProgress());
    }

    public void setColorSelector(OptionColorSelector colorSelector) {
        this.colorSelector = colorSelector;
    }

    public void refresh() {
        // Falls back to the current gradient when the selector has none stored.
        gradient = colorSelector.getGradient() == null ? gradient : colorSelector.getGradient();
        refreshUi();
    }

    private void refreshUi() {
        // Fractional angles are truncated to fit the integer bar, e.g. 45.7 shows as 45.
        int degrees = (int) gradient.getAngleInDegrees();
        seekBarAngle.setProgress(degrees);
        refreshAngleText(degrees);

        gradientType.setGradient(gradient);
        gradientType.invalidate();

        // The type label comes from the string resource that the gradient's type names.
        ViewUtils.setText(this, R.id.type_value, getContext().getString(gradient.getType().getStringId()));
    }

    private void refreshAngleText(int degrees) {
        ViewUtils.setText(this, R.id.angle_value, String.valueOf(degrees) + getResources().getString(R.string.common_degrees));
    }
}
