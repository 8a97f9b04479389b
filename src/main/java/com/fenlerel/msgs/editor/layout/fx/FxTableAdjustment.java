/*
 * Wraps a titled seekbar with minus and plus buttons around an Adapter that holds an integer value
 * in [min, max]. Because seekbar progress starts at 0, every read adds min and every write
 * subtracts it. Drags update the adapter and the value label live; only the end of a drag or a
 * button press calls apply and then refresh. Progress events before setAdapter are ignored.
 */
package com.fenlerel.msgs.editor.layout.fx;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.utils.SlideListener;

public class FxTableAdjustment extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    private Adapter adapter;

    private SeekBar seekBar;

    private TextView valueTextView;

    public FxTableAdjustment(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.fx_table_adjustment, this);

        TextView textViewTitle = (TextView) findViewById(R.id.title);
        if (textViewTitle != null) {
            // The title comes from the first attribute of the Labeled styleable, when the layout
            // has a title view.
            textViewTitle.setText(getContext().obtainStyledAttributes(attrs, R.styleable.Labeled).getText(0));
        }

        seekBar = (SeekBar) findViewById(R.id.bar);
        seekBar.setOnSeekBarChangeListener(this);

        valueTextView = ((TextView) findViewById(R.id.value));

        seekBar.setThumb(new FxDrawable.Thumb());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        onProgressChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onProgressOver();
    }

    private void onProgressOver() {
        if (adapter != null) {

            // Offset by min: with min -100, progress 150 stores 50.
            adapter.setValue(seekBar.getProgress() + adapter.getMin());
            adapter.apply();
            refresh();
        }
    }

    private void onProgressChanged() {
        if (adapter != null) {

            adapter.setValue(seekBar.getProgress() + adapter.getMin());
            valueTextView.setText(adapter.valueAsString());

        }
    }

    public void refresh() {
        if (adapter != null) {

            seekBar.setEnabled(adapter.isEnabled());
            valueTextView.setText(adapter.valueAsString());
            // Setting progress here fires onProgressChanged, which writes the same value back to
            // the adapter.
            seekBar.setProgress(adapter.getValue() - adapter.getMin());

        }
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;

        // The range length becomes the seekbar max: min -100 and max 100 give 200. The adapter
        // must be non-null.
        seekBar.setMax(adapter.getMax() - adapter.getMin());

        SlideListener.init(seekBar, findViewById(R.id.minus), findViewById(R.id.plus), new SlideListener.Listener() {
            @Override
            public void onValueChanged() {
                // Button steps go through the same apply-and-refresh path as the end of a drag.
                onProgressOver();
            }
        }, adapter.getStep());

        refresh();
    }

    public void setSeekBarDrawable(Drawable drawable) {
        seekBar.setProgressDrawable(drawable);
    }

    public interface Adapter {
        boolean isEnabled();

        void setValue(int v);

        int getValue();

        int getMin();

        int getStep();

        int getMax();

        void apply();

        String valueAsString();
    }
}
