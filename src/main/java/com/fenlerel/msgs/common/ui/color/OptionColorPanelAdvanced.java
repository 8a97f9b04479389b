/*
 * Wraps a color picker with opacity and saturation-value bars and pushes every change to an
 * OptionColorSelector. It also saves the current color through the selector and runs an eyedropper
 * round trip: the selector popup is hidden, the eyedropper starts with this panel as callback, and
 * a result reopens the selector on the advanced tab. setColorSelector must be called before any
 * picker event, button press or refresh, and setEyedropper before the eyedropper button is used.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.ui.holocolorpicker.ColorPicker;
import com.fenlerel.msgs.common.ui.holocolorpicker.OpacityBar;
import com.fenlerel.msgs.common.ui.holocolorpicker.SVBar;
import com.fenlerel.msgs.common.utils.ViewUtils;

public class OptionColorPanelAdvanced extends FrameLayout implements ColorPicker.OnColorSelectedListener, OpacityBar.OnOpacityChangedListener, SVBar.SaturationValueChangeListener, OptionColorEyedropperCallback {
	private OptionColorSelector colorSelector;
	private ColorPicker picker;
	private OptionColorEyedropper eyedropper;

	public OptionColorPanelAdvanced(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.option_color_advanced, this);
		final OpacityBar opacityBar = (OpacityBar) findViewById(R.id.opacitybar);
		opacityBar.setOnOpacityChangedListener(this);
		SVBar saturationBar = (SVBar) findViewById(R.id.svbar);
		saturationBar.setSaturationValueChangeListener(this);
		picker = (ColorPicker) findViewById(R.id.picker);
		picker.setOnColorSelectedListener(this);
		picker.addOpacityBar(opacityBar);
		picker.addSVBar(saturationBar);
		
 		ViewUtils.setHint(this, R.id.btn_eyedropper, R.string.common_colopicker);
 		ViewUtils.setHint(this, R.id.btn_save_color, R.string.palette_save);


		findViewById(R.id.btn_eyedropper).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onStartEyeDropper();
			}
		});
		
		
		findViewById(R.id.btn_save_color).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				colorSelector.saveColor(picker.getColor());
			}
		});
	}

	@Override
	public void onColorSelected(int color) {
		// Each of the three listeners forwards picker.getColor() rather than its own argument, so
		// the selector gets the same kind of value whichever control moved.
		this.colorSelector.colorChanged(picker.getColor());
	}

	@Override
	public void onOpacityChanged(int opacity) {
		this.colorSelector.colorChanged(picker.getColor());
	}

	@Override
	public void onSaturationValueChanged() {
		this.colorSelector.colorChanged(picker.getColor());
	}

	@Override
	public void onEyedropperColorSelected(int color) {
		// The popup is shown again before the picked color is applied and the advanced tab is
		// selected.
		this.colorSelector.requestShow();
		this.colorSelector.colorChanged(color);
		this.colorSelector.showAdvancedTab();
	}
	
	@Override
	public void onNothingSelected() {
		// A cancelled pick only reopens the popup and leaves the color unchanged.
		this.colorSelector.requestShow();
	}
	
	public void setColorSelector(OptionColorSelector colorSelector) {
		this.colorSelector = colorSelector;
	}

	public void setColor(int color) {
		this.picker.setColor(color);
	}

	public void refresh() {
		// Pulls the selector's color into the picker, the opposite direction to the listener
		// callbacks.
		this.picker.setColor(this.colorSelector.getColor());
	}

	public void setEyedropper(OptionColorEyedropper eyedropper) {
		this.eyedropper = eyedropper;
	}
	
	private void onStartEyeDropper() {
		colorSelector.requestHide();
		eyedropper.requestEyedropper(this);
	}	
}
