/*
 * Shows an integer setting as text plus a suffix, and edits it with a seek bar in a drop-down
 * popup. The seek bar holds an offset from min, so progress p stands for min + p. A Listener
 * supplies the current value to refresh and receives each new value. Dragging updates the text
 * live but reports only when the touch ends, while the popup's min and max controls report through
 * a SlideListener callback.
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

public class OptionSelectValue extends OptionDropView implements Refreshable {
    public interface Listener {
        public void onValueChanged(int value);

        public int getValue();
    }

    /**
     * onStopTrackingTouch both hides the popup and reports the value, so a drag counts as finished
     * only when the finger lifts.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            hidePopupWindow();

            if (listener != null) {
                listener.onValueChanged(getValue(seekBar.getProgress()));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also fires for setProgress calls from refresh, so the text follows the bar whichever
            // way it moves.
            textViewValue.setText(getValue(progress) + suffix);
        }

    }

    private int min = 0;
    private String suffix = "%";
    private Listener listener;

    private SeekBar seekBar;
    private TextView textViewValue;

    public OptionSelectValue(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.option_slider, this);

        textViewValue = (TextView)findViewById(R.id.value);

        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.option_slider_popup, null);

        seekBar = (SeekBar)popupView.findViewById(R.id.seek);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());

        // The popup width is computed by ViewUtils.computeWidth from a maximum-size dimension and
        // a horizontal padding dimension.
        int maxWidht = (int)getResources().getDimension(R.dimen.max_color_grid_size);
        int padding = (int)getResources().getDimension(R.dimen.option_item_horisontal_pading);

        int width = ViewUtils.computeWidth(getContext(), maxWidht, padding);

        SlideListener.Listener slideListener = new SlideListener.Listener() {
            @Override
            public void onValueChanged() {
                listener.onValueChanged(getValue(seekBar.getProgress()));
            }
        };

        // The two end controls get SlideListeners built with -1 and 1, the seek bar, and a
        // callback that reports the bar's current value. That callback calls listener directly, so
        // a listener must be set before these controls are used.
        popupView.findViewById(R.id.min).setOnTouchListener(new SlideListener(-1, seekBar, slideListener));
        popupView.findViewById(R.id.max).setOnTouchListener(new SlideListener(1, seekBar, slideListener));

        setPopupView(popupView, width);
    }

    public void setMax(int max) {
        // Stores the range as max - min; for example, min 10 and max 100 give a bar of 0..90 for
        // values 10..100.
        seekBar.setMax(max - min);
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setMin(int min) {
        this.min = min;

        // Subtracts the new min from whatever range the bar already has, so calls compound. With
        // max set to 100 at min 0 the bar spans 100, and setMin(10) then leaves 90, giving values
        // 10..100.
        seekBar.setMax(seekBar.getMax() - min);
    }

    public void setTitle(String title) {
        if (title == null) {
            findViewById(R.id.title).setVisibility(GONE);
        }
        else {
            findViewById(R.id.title).setVisibility(VISIBLE);
            ((TextView)findViewById(R.id.title)).setText(title);
        }
    }

    private int getValue(int progress) {
        return min + progress;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    public void refresh() {
        // Needs a listener. The bar is moved to the listener's value minus min (value 35 with min
        // 10 gives progress 25), and the text is rebuilt from that.
        seekBar.setProgress(listener.getValue() - min);
        textViewValue.setText(getValue(seekBar.getProgress()) + suffix);
    }

    public static OptionSelectValue find(View view, int id) {
        return (OptionSelectValue)view.findViewById(id);
    }

    public void setListener(Listener listener) {
        // Refreshes at once, so the bar and text show the listener's value as soon as it is
        // attached.
        this.listener = listener;

        refresh();
    }

}
