/*
 * A drawing tool that builds a textured brush handler from three inputs: a color setting, a stroke
 * size setting and brush pattern settings that BrushManager stores per defaults object. Its
 * options panel shows color, size and an Advanced dropdown. The popup behind that dropdown edits a
 * working settings object with seekbars and checkboxes. Only Ok and Reset write that object to
 * storage and give the tool a freshly loaded copy through the listener; Cancel reloads the stored
 * values. build reads the current settings each time it runs, so edits take effect the next time
 * it is called.
 */
package com.fenlerel.msgs.editor.tools;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.ui.options.OptionDropView;
import com.fenlerel.msgs.common.ui.utils.LabelAndSeekbar;
import com.fenlerel.msgs.editor.brushes.BrushManager;
import com.fenlerel.msgs.editor.brushes.BrushPreview;
import com.fenlerel.msgs.editor.brushes.BrushSettingsDefaults;
import com.fenlerel.msgs.editor.brushes.BrushSettingsDefaults.Setting;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.handlers.BrushHandler;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.settings.SettingColor;
import com.fenlerel.msgs.editor.settings.SettingValue;

public class ToolBrush extends ToolAbstractDraw
{
	private BrushSettingsDefaults settingsDefaults;
	/**
	 * Loaded from storage at construction and replaced whenever the Advanced popup reports a
	 * change.
	 */
	private SerializableBrushSettings settings;
	private SettingValue strokeSize;
	private SettingColor color;
	
	public ToolBrush(Editor editor, int nameResId, BrushSettingsDefaults defaults)
	{
		super(editor, nameResId);
		settingsDefaults = defaults;
		settings = BrushManager.loadSettingsForDefault(getContext(), defaults);
		strokeSize = SettingValue.pixels(getContext(), this, R.string.tb_brush_size, R.string.tb_brush_hint_size, 1, 400, 20f);
		color = new SettingColor(getContext(), this, R.string.tb_brush_color, R.string.tb_brush_hint_color, false, false, Color.BLACK);
	}
	
	@Override
	public void inflateOptionsAndActions(OptionsContainer containerOptions) {
		containerOptions.addSetting(color);
		containerOptions.addSeparator();
		containerOptions.addSetting(strokeSize);
		containerOptions.addSeparator();
		// A new Advanced view is made on each inflate; setDefaults loads the stored settings into
		// its popup before the user opens it.
		Advanced advanced = new Advanced(getContext(), null);
		advanced.getAdvancedPopup().setDefaults(settingsDefaults);
		containerOptions.addCustomOption(advanced);
	}
	
	@Override
	protected BrushHandler build()
	{
		// Combines a shader made from the current color with a pattern built from the current
		// settings and stroke size.
		return new BrushHandler.Textured(color.createSimpleShader(), new BrushHandler.Pattern(settings, strokeSize.getValue()));
	}
	
	protected class Advanced extends OptionDropView implements DrawToolAdvancedPopup.Listener {

		private DrawToolAdvancedPopup advancedPopup;

		public Advanced(Context context, AttributeSet attrs) {
			super(context, attrs);
			LayoutInflater.from(getContext()).inflate(R.layout.option_text, this);
			((TextView) findViewById(R.id.textView)).setText("Advanced");
			// The Advanced view passes itself twice: as the drop view that the popup hides, and as
			// the listener for settings changes.
			advancedPopup = new DrawToolAdvancedPopup(getContext(), this, this);
			setPopupView(advancedPopup, (int) getResources().getDimension(R.dimen.max_color_grid_size));
		}
		
		@Override
		public void onBrushSettingsChanged(SerializableBrushSettings brushSettings) {
			// The popup passes the result of loading from storage, not its working object, so the
			// tool sees only saved settings.
			ToolBrush.this.settings = brushSettings;
		}

		public DrawToolAdvancedPopup getAdvancedPopup() {
			return advancedPopup;
		}
		
	}
	
	protected static class DrawToolAdvancedPopup extends FrameLayout {
		
		private OptionDropView optionDropView;
		private Listener listener;
		private BrushSettingsDefaults defaults;
		private SerializableBrushSettings brushSettings;
		private BrushPreview brushPreview;
		
		public DrawToolAdvancedPopup(Context context, OptionDropView optionDropView, Listener listener) {
			super(context);
			this.listener = listener;
			this.optionDropView = optionDropView;
			// Placeholder until setDefaults loads the stored settings; seekbar adapters read and
			// write whichever object this field holds.
			brushSettings = new SerializableBrushSettings();
			LayoutInflater.from(getContext()).inflate(R.layout.toolbar_draw_advanced, this);
			brushPreview = (BrushPreview) findViewById(R.id.brush_preview);
			// Angle runs from 0 to 2π in 360 steps, about 0.01745 rad per step, and is shown in
			// degrees.
			findSeekbar(R.id.brush_angle).setAdapter(
					new BrushSettingAdapter(0, (float) (2*Math.PI), 360, ValueTransformer.radians) {
						@Override
						protected float getSettingValue() {
							return getBrushSettings().getAngle();
						}
						@Override
						protected void setSettingValue(float value) {
							getBrushSettings().setAngle(value);						}
					});
			findSeekbar(R.id.brush_scatter).setAdapter(
					new BrushSettingAdapter(0, 1, ValueTransformer.percents) {
						@Override
						protected float getSettingValue() {
							return getBrushSettings().getScatter();
						}
						@Override
						protected void setSettingValue(float value) {
							getBrushSettings().setScatter(value);
						}
					});
			// Spacing starts at 0.1, and percents are relative to the range: 0.1 shows as 0%, and
			// 0.55 shows as 100*(0.55-0.1)/0.9 = 50%.
			findSeekbar(R.id.brush_spacing).setAdapter(
					new BrushSettingAdapter(.1f, 1, ValueTransformer.percents) {
						@Override
						protected float getSettingValue() {
							return getBrushSettings().getSpacing();
						}
						@Override
						protected void setSettingValue(float value) {
							getBrushSettings().setSpacing(value);
						}
					});
			findSeekbar(R.id.brush_opacity_jitter).setAdapter(
					new BrushSettingAdapter(0, 1, ValueTransformer.percents) {
						@Override
						protected float getSettingValue() {
							return getBrushSettings().getOpacityJitter();
						}
						@Override
						protected void setSettingValue(float value) {
							getBrushSettings().setOpacityJitter(value);
						}
					});
			findSeekbar(R.id.brush_size_jitter).setAdapter(
					new BrushSettingAdapter(0, 1, ValueTransformer.percents) {
						@Override
						protected float getSettingValue() {
							return getBrushSettings().getSizeJitter();
						}
						@Override
						protected void setSettingValue(float value) {
							getBrushSettings().setSizeJitter(value);
						}
					});
			// Angle jitter is limited to a quarter turn, so the maximum shows as 90 degrees.
			findSeekbar(R.id.brush_angle_jitter).setAdapter(
					new BrushSettingAdapter(0, (float) Math.PI/2, ValueTransformer.radians) {
						@Override
						protected float getSettingValue() {
							return getBrushSettings().getAngleJitter();
						}
						@Override
						protected void setSettingValue(float value) {
							getBrushSettings().setAngleJitter(value);
						}
					});
			// Checkbox changes go straight into the working settings and repaint the preview;
			// nothing is stored until Ok or Reset.
			findViewById(R.id.brush_dynamic).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getBrushSettings()!=null) {
						getBrushSettings().setDynamics(((CheckBox) v).isChecked());
						getBrushPreview().invalidate();
					}
				}
			});
			findViewById(R.id.brush_orientated).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getBrushSettings()!=null) {
						getBrushSettings().setAutoOrient(((CheckBox) v).isChecked());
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
		 * Discards unsaved edits by reloading the stored settings for the same defaults, then
		 * closes the popup.
		 */
		private void onBtnCancel() {
			setDefaults(defaults);
			optionDropView.hidePopupWindow();
		}
		
		/**
		 * Stores freshly built defaults and notifies the listener, but keeps the popup open and
		 * refreshes its controls and preview.
		 */
		private void onBtnReset() {
			brushSettings = defaults.build();
			BrushManager.storeSettingsForDefault(getContext(), defaults, brushSettings);
			listener.onBrushSettingsChanged(BrushManager.loadSettingsForDefault(getContext(), defaults));
			updateInterface();
			brushPreview.setBrush(brushSettings);
			brushPreview.invalidate();
		}
		
		/**
		 * Persists the working settings, hands the listener a copy loaded back from storage, then
		 * closes the popup.
		 */
		private void onBtnOk() {
			BrushManager.storeSettingsForDefault(getContext(), defaults, brushSettings);
			listener.onBrushSettingsChanged(BrushManager.loadSettingsForDefault(getContext(), defaults));
			optionDropView.hidePopupWindow();
		}

		/**
		 * Refreshes every control from the working settings, then hides the controls that the
		 * current defaults mark as not relevant.
		 */
		public void updateInterface() {
			findSeekbar(R.id.brush_angle).update();
			findSeekbar(R.id.brush_scatter).update();
			findSeekbar(R.id.brush_spacing).update();
			findSeekbar(R.id.brush_angle_jitter).update();
			findSeekbar(R.id.brush_opacity_jitter).update();
			findSeekbar(R.id.brush_size_jitter).update();
			((CheckBox) findViewById(R.id.brush_orientated)).setChecked(getBrushSettings().getAutoOrient());
			((CheckBox) findViewById(R.id.brush_dynamic)).setChecked(getBrushSettings().getDynamics());
			setVisible(R.id.brush_angle, Setting.angle);
			setVisible(R.id.brush_scatter, Setting.scatter);
			setVisible(R.id.brush_spacing, Setting.spacing);
			setVisible(R.id.brush_angle_jitter, Setting.angleJitter);
			setVisible(R.id.brush_opacity_jitter, Setting.opacityJitter);
			setVisible(R.id.brush_size_jitter, Setting.sizeJitter);
			setVisible(R.id.brush_orientated, Setting.autoangle);
			setVisible(R.id.brush_dynamic, Setting.dynamic);
		}
		
		private void setVisible(int optionID, Setting setting) {
			// GONE rather than INVISIBLE, so hidden options take up no room in the layout.
			findViewById(optionID).setVisibility(defaults.isRelevant(setting) ? View.VISIBLE : View.GONE);
		}

		private SerializableBrushSettings getBrushSettings() {
			return brushSettings;
		}

		public BrushPreview getBrushPreview() {
			return brushPreview;
		}

		/**
		 * Must be called before Cancel, Reset or updateInterface run, because they all read
		 * defaults.
		 */
		public void setDefaults(BrushSettingsDefaults defaults) {
			this.defaults = defaults;
			brushSettings = BrushManager.loadSettingsForDefault(getContext(), defaults);
			brushPreview.setBrush(brushSettings);
			updateInterface();
		}

		private abstract class BrushSettingAdapter extends LabelAndSeekbar.Adapter {
			
			private ValueTransformer transformer;

			protected BrushSettingAdapter(float min, float max, ValueTransformer transformer) {
				// Defaults to 100 steps across the range.
				this(min, max, 100, transformer);
			}
			
			protected BrushSettingAdapter(float min, float max, int steps, ValueTransformer transformer) {
				super(min, max, steps);
				this.transformer = transformer;
			}
			
			@Override
			protected String valueToString(float value) {
				return transformer.convert(value, getMin(), getMax(), DrawToolAdvancedPopup.this.getContext());
			}
			
			@Override
			protected final float getValue() {
				// Shows 0 when there are no settings to read from.
				return getBrushSettings()==null ? 0 : getSettingValue();
			}

			@Override
			protected final void onValueChanged(float value) {
				// Ignores seekbar changes when there are no settings, and repaints the preview
				// after each stored change.
				if (getBrushSettings()!=null) {
					setSettingValue(value);
					getBrushPreview().invalidate();
				}
			}

			protected abstract float getSettingValue();
			protected abstract void setSettingValue(float value);
			
		}
		
		private LabelAndSeekbar findSeekbar(int id) {
			return (LabelAndSeekbar) findViewById(id);
		}
		
		private enum ValueTransformer {
			radians,
			percents;
			
			public String convert(float v, float min, float max, Context context) {
				switch (this) {
				case radians:
					// Truncates to whole degrees and wraps negative values up into range; for
					// example -π/2 gives -90, which becomes 270.
					int alpha = (int) Math.toDegrees(v);
					while (alpha<0) alpha += 360;
					while (alpha>360) alpha -=360;
					return alpha + context.getResources().getString(R.string.common_degrees);
				case percents:
					// Percent of the distance from min to max, truncated; for example 0.333 on
					// 0..1 shows as 33%.
					int percent = (int) (100f*(v - min)/(max - min));
					return percent + "%";
				}
				// Fallback so the method returns on every path; both constants return before this
				// line.
				return String.valueOf(v);
			}
		}

		public interface Listener {
			void onBrushSettingsChanged(SerializableBrushSettings brushSettings);
		}
		
	}
	
	public BrushSettingsDefaults getSettingsDefaults() {
		return settingsDefaults;
	}
}
