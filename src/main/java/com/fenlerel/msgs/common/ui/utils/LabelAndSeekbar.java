/*
 * A horizontal row holding a label from the first Labeled attribute, a seek bar and a value text.
 * An Adapter maps a float range onto integer progress 0..steps, supplies the current value and its
 * text, and receives progress and final-value callbacks. Until setAdapter is called, the seek bar
 * moves but nothing is shown or reported. update re-reads the adapter's value, for example after
 * it changes elsewhere.
 */
package com.fenlerel.msgs.common.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;

public class LabelAndSeekbar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private final TextView textValue;
    private final SeekBar seekbar;
    private Adapter adapter;
    public LabelAndSeekbar(Context context) {
        this(context, null);
    }

    public LabelAndSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_labeled_seekbar, this);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        textValue = (TextView)findViewById(R.id.value);

        seekbar = (SeekBar)findViewById(R.id.seek_bar);
        seekbar.setOnSeekBarChangeListener(this);

        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.Labeled);

        TextView textLabel=(TextView) findViewById(R.id.label);
        textLabel.setText(styledAttributes.getString(0));

        styledAttributes.recycle();
    }

    public void update() {
        if(adapter!=null) {
            // Setting the progress can call onProgressChanged with fromUser false, which refreshes
            // the text without reporting progress back to the adapter.
            seekbar.setProgress(adapter.fromValueToProgress(adapter.getValue()));
            textValue.setText(adapter.valueToString(adapter.getValue()));
        }
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // The max is set before update so the new progress is not clamped to an old max.
        seekbar.setMax(adapter.getSteps());
        update();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(adapter!=null) {
            textValue.setText(adapter.valueToString(adapter.fromProgressToValue(progress)));
            textValue.invalidate();
            // Only user drags report intermediate values; programmatic changes from update are not
            // echoed back.
            if(fromUser)
                adapter.onValueProgressed(adapter.fromProgressToValue(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The final value is reported once, when the finger is lifted.
        if(adapter!=null)
            adapter.onValueChanged(adapter.fromProgressToValue(seekBar.getProgress()));
    }

    public abstract static class Adapter {
        private float min, max;
        private int steps;
        protected Adapter(float min, float max, int steps) {
            this.min = min;
            this.max = max;
            this.steps = steps;
        }

        protected abstract float getValue();
        protected abstract String valueToString(float value);
        protected void onValueProgressed(float value) {}
        protected abstract void onValueChanged(float value);

        public float getMin() {return min; }
        public float getMax() {return max; }
        public int getSteps() {return steps; }

        private int fromValueToProgress(float value) {
            // Truncates toward zero: with min 0, max 10 and steps 20, value 2.7 gives 5.4, which
            // becomes progress 5.
            return (int) (((value - min)*steps/(max - min)));
        }

        private float fromProgressToValue(int progress) {
            // Progress 5 from the example above gives 5*10/20+0 = 2.5, so values snap to multiples
            // of (max-min)/steps.
            return (progress*(max - min)/steps) + min;
        }
    }
}
