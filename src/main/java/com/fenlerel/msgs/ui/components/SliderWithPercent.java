/*
 * Lays out min, current and max labels above a SeekBar. The SeekBar's progress 0..100 maps
 * linearly onto a float range [min, max]. setCurrent converts using the stored range, so min and
 * max must be set before it. All labels go through asText, which subclasses override to change
 * formatting. showOpacity wraps a percent-formatted instance in a dialog and reports the value
 * only when OK is pressed.
 */
package com.fenlerel.msgs.ui.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerel.msgs.R;

@SuppressWarnings("deprecation")
public class SliderWithPercent extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Receives the chosen value, truncated to int.
	 */
	public interface Listener {
		void onOK(int current);
	}

	private SeekBar seekBar;
	private float min, max;
	private TextView textMin, textMax, textCurr;

	public SliderWithPercent(Context context) {
		super(context);

		setPadding(10,10,10,10);
		setOrientation(VERTICAL);
		textMin = new TextView(getContext());
		textMax = new TextView(getContext());
		textCurr = new TextView(getContext());
		textCurr.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.addView(textMin, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		linearLayout.addView(textCurr, new LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
		linearLayout.addView(textMax, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		seekBar = new SeekBar(getContext());
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(this);

		addView(linearLayout, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		addView(seekBar, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		// Range first, then the value: 50 in 0..100 becomes progress 50, and onProgressChanged
		// fills the centre label.
		setMin(0);
		setMax(100);
		setCurrent(50);
	}

	public void setMin(float min) {
		this.min = min;
		textMin.setText(asText(min));
	}

	public void setMax(float max) {
		this.max = max;
		textMax.setText(asText(max));
	}

	public float getCurrent() {
		int progress = seekBar.getProgress();
		// For example, min 10, max 30 and progress 25 give 25*20/100 + 10 = 15.
		return progress*(max-min)/100 + min;
	}

	public void setCurrent(float v) {
		// Guards against dividing by zero when min equals max; the progress is then left
		// unchanged. For example, 15 in 10..30 gives (5*100)/20 = 25.
		if (max!=min) {
			float progress = (v-min)*100/(max-min);
			seekBar.setProgress((int) progress);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Reads the value back through getCurrent, so the label shows the mapped value, not the
		// raw progress.
		textCurr.setText(asText(getCurrent()));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	// override this
	public String asText(float f) {
		// The cast truncates toward zero: 15.9 is shown as "15".
		return String.valueOf((int) f);
	}

	
	
	public static void showOpacity(Context context, int current, final Listener listener) {
		final SliderWithPercent mySlider = new SliderWithPercent(context) {

			@Override
			public String asText(float f) {
				return super.asText(f) + "%";
			}
			
		};
		mySlider.setMin(0f);
		mySlider.setMax(100f);
		// The range is 0..100, so the current value becomes the progress directly.
		mySlider.setCurrent(current);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.common_opacity));
		builder.setView(mySlider);
		// Only a positive button is set, so the listener runs only on OK.
		builder.setPositiveButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onOK((int) mySlider.getCurrent());
			}
		});
		builder.show();
	}

}
