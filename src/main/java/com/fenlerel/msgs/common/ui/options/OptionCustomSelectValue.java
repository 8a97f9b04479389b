/*
 * A drop-down option whose popup holds a SeekBar mapping integer progress onto a float range set
 * by setDimentions. The label next to the title shows the mapped value to two decimals plus a unit
 * suffix. The listener hears the value when a drag ends and each time the min or max buttons in
 * the popup fire their SlideListener callback. Ending a drag also closes the popup.
 */
package com.fenlerel.msgs.common.ui.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.ui.utils.SlideListener;
import com.fenlerel.msgs.common.utils.ViewUtils;

import java.text.DecimalFormat;

public class OptionCustomSelectValue extends OptionDropView implements SeekBar.OnSeekBarChangeListener {
	public interface Listener {
		void onValueChanged(float value);
	}

	private int numSteps;
	private float min;
	private float max;
	private String metrix;
	DecimalFormat format = new DecimalFormat("0.00");
	private Listener listener;
	private TextView textViewValue;
	private SeekBar seekBar;

	
	public OptionCustomSelectValue(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.option_slider, this);
		textViewValue = (TextView) findViewById(R.id.value);

		context.obtainStyledAttributes(attrs, R.styleable.Options);

		inflater = LayoutInflater.from(getContext());
		// The popup content is inflated without a parent and handed to the base class as the
		// drop-down view.
		View popupView = inflater.inflate(R.layout.option_slider_popup, null);
		
		seekBar = (SeekBar)popupView.findViewById(R.id.seek);
		seekBar.setOnSeekBarChangeListener(this);

		// Popup width comes from ViewUtils.computeWidth using the max_color_grid_size and the
		// horizontal padding dimensions.
		int max = (int) getResources().getDimension(R.dimen.max_color_grid_size);
		int marg = (int) getResources().getDimension(R.dimen.option_item_horisontal_pading);
		int width = ViewUtils.computeWidth(getContext(), max, marg);

		SlideListener.Listener valueChanged = new SlideListener.Listener() {
			@Override
			public void onValueChanged() {
				if (listener != null)
					listener.onValueChanged(progressToValue(seekBar.getProgress()));
			}
		};

		// The min and max buttons differ only in the sign passed to SlideListener; both report
		// through valueChanged.
		popupView.findViewById(R.id.min).setOnTouchListener(new SlideListener(-1, seekBar, valueChanged));
		popupView.findViewById(R.id.max).setOnTouchListener(new SlideListener(+1, seekBar, valueChanged));
		
		setPopupView(popupView, width);
	}

	public void setTitle(String title) {
		TextView text = (TextView) findViewById(R.id.title);
		text.setText(title);
	}

	/**
	 * Runs for programmatic changes too, so setValue also updates the label.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		textViewValue.setText(format.format(progressToValue(progress)) + metrix);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The popup closes before the listener is told, so the final value is reported once per
		// drag.
		hidePopupWindow();
		if (listener != null)
			listener.onValueChanged(progressToValue(seekBar.getProgress()));
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}
	public static OptionCustomSelectValue find(View parent, int id) {
		return (OptionCustomSelectValue) parent.findViewById(id);
	}

	/**
	 * Must run before setValue, setMetrix or any progress change, since the conversions divide by
	 * numSteps; numSteps also becomes the SeekBar maximum, so progress runs from 0 to numSteps.
	 */
	public void setDimentions(float min, float max, int numSteps) {
		this.min = min;
		this.max = max;
		this.numSteps = numSteps;
		seekBar.setMax(numSteps);
	}

	public void setMetrix(String metrix) {
		this.metrix = metrix;
		// Redraws at once so the suffix shows without waiting for a progress change.
		textViewValue.setText(format.format(progressToValue(seekBar.getProgress())) + metrix);
	}

	public void setValue(float value) {
		seekBar.setProgress(valueToProgress(value));
	}

	/**
	 * Min is subtracted first: with min 0, max 10, numSteps 20, step is 0.5 and value 3 gives
	 * progress 6. Fractions are truncated toward zero.
	 */
	private int valueToProgress(float value) {
		float step = (max - min) / numSteps;
		return (int)((value - min) / step);
	}

	/**
	 * Inverse of valueToProgress, adding min back: with min 0, progress 6 at step 0.5 gives 3.0.
	 */
	private float progressToValue(int progress) {
		float step = (max - min) / numSteps;
		return min + progress * step;
	}
}
