/*
 * Popup panel for editing a brush's advanced settings. It holds a working
 * SerializableBrushSettings loaded for the current BrushSettingsDefaults, and it wires six
 * seekbars and two checkboxes to read and write that object directly, repainting a BrushPreview
 * after each change. setDefaults must run before the panel is used, since visibility, reset,
 * cancel and save all read the defaults it sets. OK and Reset persist through BrushManager and
 * hand the listener what is loaded back. Cancel reloads the stored values, discarding edits, and
 * closes the popup.
 */
package com.fenlerel.msgs.editor.toolbars.draw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.ui.options.OptionDropView;
import com.fenlerel.msgs.common.ui.utils.LabelAndSeekbar;
import com.fenlerel.msgs.editor.layout.BrushPreview;
import com.fenlerel.msgs.editor.settings.BrushManager;
import com.fenlerel.msgs.editor.settings.BrushSettingsDefaults;

public class DrawToolAdvancedPopup extends FrameLayout {

    private enum ValueTransformer {
        radians,
        percents,
        ;

        /**
         * Radians are truncated to whole degrees and wrapped into 0..360: -0.5 rad is -28.6°,
         * truncated to -28, then 332. Percents measure the value's position within min..max:
         * spacing 0.55 on 0.1..1 gives 0.45*100/0.9 = 50%.
         */
        public String convert(float v, float min, float max, Context context) {
            String s;
            switch (this) {
            case radians:
                int degrees = (int) Math.toDegrees(v);
                while (degrees < 0) degrees += 360;
                while (degrees > 360) degrees -= 360;
                s = "" + degrees + context.getResources().getString(R.string.common_degrees);
                break;
            case percents:
                int percent = (int) ((v-min) * 100 / (max-min));
                s = "" + percent + "%";
                break;
            default:
                s = String.valueOf(v);
            }
            return s;
        }
    }

    private OptionDropView optionDropView;
    private BrushPreview brushPreview;
    private BrushSettingsDefaults defaults;
    private SerializableBrushSettings brushSettings;

    private Listener listener;

    /**
     * Base for each seekbar binding. Subclasses supply only the getter and setter for one field,
     * and this class formats the label and checks for a null settings object.
     */
    private abstract class BrushSettingAdapter extends LabelAndSeekbar.Adapter {

        private ValueTransformer transformer;

        /**
         * Defaults to 100 seekbar steps across min..max.
         */
        protected BrushSettingAdapter(float min, float max, ValueTransformer transformer) {
            this(min, max, 100, transformer);
        }

        protected BrushSettingAdapter(float min, float max, int steps, ValueTransformer transformer) {
            super(min, max, steps);
            this.transformer = transformer;
        }

        @Override
        protected String valueToString(float value) {
            return transformer.convert(value, this.getMin(), this.getMax(), DrawToolAdvancedPopup.this.getContext());
        }

        @Override
        protected final float getValue() {
            // Returns 0 instead of dereferencing when there is no settings object.
            return getBrushSettings() == null ? 0.0f : getSettingValue();
        }

        @Override
        protected final void onValueChanged(float value) {
            // Edits go straight into the working settings object, not to storage; only OK or Reset
            // persist them. The preview is invalidated so it redraws with the new value.
            if (getBrushSettings() != null) {
                setSettingValue(value);
                getBrushPreview().invalidate();
            }
        }

        protected abstract float getSettingValue();
        protected abstract void setSettingValue(float value);
    }

    public DrawToolAdvancedPopup(Context context, OptionDropView optionDropView, Listener listener) {
        super(context);

        this.listener = listener;
        this.optionDropView = optionDropView;

        // Starts with a fresh settings object so the handlers' null checks pass before setDefaults
        // replaces it with stored values. The defaults field stays null until then.
        brushSettings = new SerializableBrushSettings();

        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_draw_advanced, this);

        brushPreview = (BrushPreview) findViewById(R.id.brush_preview);

        // 360 steps over 0..2π give one step per degree of brush angle.
        findSeekbar(R.id.brush_angle).setAdapter(new BrushSettingAdapter(0f, (float)Math.PI * 2f, 360, ValueTransformer.radians) {

            @Override
            protected float getSettingValue() {
                return getBrushSettings().getAngle();
            }

            @Override
            protected void setSettingValue(float value) {
                getBrushSettings().setAngle(value);
            }
        });

        findSeekbar(R.id.brush_scatter).setAdapter(new BrushSettingAdapter(0f, 1f, ValueTransformer.percents) {

                    @Override
                    protected float getSettingValue() {
                        return getBrushSettings().getScatter();
                    }

                    @Override
                    protected void setSettingValue(float value) {
                        getBrushSettings().setScatter(value);
                    }
                });

        // Spacing has a floor of 0.1, and its percent label is measured from that floor, so 0.1
        // reads as 0%.
        findSeekbar(R.id.brush_spacing).setAdapter(new BrushSettingAdapter(0.1f, 1f, ValueTransformer.percents) {

            @Override
            protected float getSettingValue() {
                return getBrushSettings().getSpacing();
            }

            @Override
            protected void setSettingValue(float value) {
                getBrushSettings().setSpacing(value);
            }
        });

        findSeekbar(R.id.brush_opacity_jitter).setAdapter(new BrushSettingAdapter(0f, 1f, ValueTransformer.percents) {

            @Override
            protected float getSettingValue() {
                return getBrushSettings().getOpacityJitter();
            }

            @Override
            protected void setSettingValue(float value) {
                getBrushSettings().setOpacityJitter(value);
            }
        });

        findSeekbar(R.id.brush_size_jitter).setAdapter(new BrushSettingAdapter(0f, 1f, ValueTransformer.percents) {

            @Override
            protected float getSettingValue() {
                return getBrushSettings().getSizeJitter();
            }

            @Override
            protected void setSettingValue(float value) {
                getBrushSettings().setSizeJitter(value);
            }
        });

        // Angle jitter spans 0..π/2, up to 90°, in the default 100 steps.
        findSeekbar(R.id.brush_angle_jitter).setAdapter(new BrushSettingAdapter(0f, (float)Math.PI / 2f, ValueTransformer.radians) {

            @Override
            protected float getSettingValue() {
                return getBrushSettings().getAngleJitter();
            }

            @Override
            protected void setSettingValue(float value) {
                getBrushSettings().setAngleJitter(value);
            }
        });

        // The checkbox state is read after the click has toggled it and is written only to the
        // working settings. As with the seekbars, nothing is stored until OK or Reset.
        findViewById(R.id.brush_dynamic).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getBrushSettings() != null) {
                    getBrushSettings().setDynamics(((CheckBox)v).isChecked());
                    getBrushPreview().invalidate();
                }
            }
        });

        findViewById(R.id.brush_orientated).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getBrushSettings() != null) {
                    getBrushSettings().setAutoOrient(((CheckBox)v).isChecked());
                    getBrushPreview().invalidate();
                }
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBtnOk();
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBtnCancel();
            }
        });

        findViewById(R.id.btn_reset).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBtnReset();
            }
        });
    }

    /**
     * Discards edits by reloading the last stored settings for the current defaults before
     * closing, so the controls show the saved values again.
     */
    private void onBtnCancel() {
        setDefaults(defaults);
        optionDropView.hidePopupWindow();
    }

    /**
     * Replaces the working settings with a fresh build from the defaults and stores it at once,
     * leaving the popup open. The seekbar adapters read the field on each call and pick up the new
     * object, but the preview has to be handed it explicitly.
     */
    private void onBtnReset() {
        brushSettings = defaults.build();
        BrushManager.storeSettingsForDefault(getContext(), defaults, brushSettings);
        // The listener receives what BrushManager loads back after storing, the same route as OK.
        listener.onBrushSettingsChanged(BrushManager.loadSettingsForDefault(getContext(), defaults));
        updateInterface();
        brushPreview.setBrush(brushSettings);
        brushPreview.invalidate();
    }

    private void onBtnOk() {
        // Stores first and then loads back, so the listener gets exactly what was persisted.
        BrushManager.storeSettingsForDefault(getContext(), defaults, brushSettings);
        listener.onBrushSettingsChanged(BrushManager.loadSettingsForDefault(getContext(), defaults));
        optionDropView.hidePopupWindow();
    }

    public void updateInterface() {
        // Pulls every control's state from the working settings, then hides controls for settings
        // the current defaults mark as not relevant. This requires setDefaults to have run,
        // because setVisible reads defaults.
        findSeekbar(R.id.brush_angle).update();
        findSeekbar(R.id.brush_scatter).update();
        findSeekbar(R.id.brush_spacing).update();
        findSeekbar(R.id.brush_angle_jitter).update();
        findSeekbar(R.id.brush_opacity_jitter).update();
        findSeekbar(R.id.brush_size_jitter).update();

        ((CheckBox)findViewById(R.id.brush_orientated)).setChecked(getBrushSettings().getAutoOrient());
        ((CheckBox)findViewById(R.id.brush_dynamic)).setChecked(getBrushSettings().getDynamics());

        setVisible(R.id.brush_angle, BrushSettingsDefaults.Setting.angle);
        setVisible(R.id.brush_scatter, BrushSettingsDefaults.Setting.scatter);
        setVisible(R.id.brush_spacing, BrushSettingsDefaults.Setting.spacing);
        setVisible(R.id.brush_angle_jitter, BrushSettingsDefaults.Setting.angleJitter);
        setVisible(R.id.brush_opacity_jitter, BrushSettingsDefaults.Setting.opacityJitter);
        setVisible(R.id.brush_size_jitter, BrushSettingsDefaults.Setting.sizeJitter);
        setVisible(R.id.brush_orientated, BrushSettingsDefaults.Setting.autoangle);
        setVisible(R.id.brush_dynamic, BrushSettingsDefaults.Setting.dynamic);
    }

    private void setVisible(int optionID, BrushSettingsDefaults.Setting setting) {
        // GONE rather than INVISIBLE, so hidden options take no space in the panel.
        findViewById(optionID).setVisibility(defaults.isRelevant(setting) ? View.VISIBLE : View.GONE);
    }

    private SerializableBrushSettings getBrushSettings() {
        return brushSettings;
    }

    public BrushPreview getBrushPreview() {
        return brushPreview;
    }

    /**
     * Order matters. defaults is set first because the visibility pass in updateInterface reads
     * it, and the settings are loaded before the preview and controls are refreshed from them.
     */
    public void setDefaults(BrushSettingsDefaults defaults) {
        this.defaults = defaults;

        brushSettings = BrushManager.loadSettingsForDefault(getContext(), defaults);
        brushPreview.setBrush(brushSettings);

        updateInterface();
    }

    private LabelAndSeekbar findSeekbar(int id) {
        return (LabelAndSeekbar) findViewById(id);
    }

    /**
     * Called after OK or Reset with the settings as loaded back from BrushManager.
     */
    public interface Listener {

        void onBrushSettingsChanged(SerializableBrushSettings brushSettings);
    }
}
