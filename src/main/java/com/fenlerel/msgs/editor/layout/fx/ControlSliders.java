/*
 * Provides the shared bottom panel for effect and fill controls. It inflates three numeric seekbar
 * rows and a hue, saturation-value and alpha color group, wires the done, close and reset buttons
 * to onApply, onClose and onReset, and animates itself in and out. Slider movement is debounced
 * through one Handler and Runnable: each user move reschedules updateValue(false) 500 ms later,
 * and the end of a drag cancels that pending call and runs updateValue(true) at once. Subclasses
 * supply the value mapping through updateValue, onShow and convertProgressToUiValue.
 */
package com.fenlerel.msgs.editor.layout.fx;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.color.ColorSeekbars;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.layout.MainLayoutWidget;

import java.util.ArrayList;
import java.util.List;

public abstract class ControlSliders extends FrameLayout implements View.OnClickListener, ColorSeekbars.Listener, MainLayoutWidget.ShowAnimator, MainLayoutWidget.HideAnimator {

    private ColorSeekbars seekbars;

    protected TextView titleFilter;

    protected List<SeekbarAndWrapper> numericSeekbars = new ArrayList<>();

    /**
     * The Handler is built on the constructing thread's looper. paramRunnable is the single
     * debounced update, so removeCallbacks always targets the one pending call.
     */
    private Handler handler;
    private Runnable paramRunnable;

    protected View wrapperHue, wrapperSaturation, wrapperAlpha;

    public ControlSliders(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.fx_control, this);

        // List order fixes each row's index 0–2, which subclasses use to match the source's
        // numeric parameters.
        numericSeekbars.add(new SeekbarAndWrapper(R.id.wrapper_numeric_1, R.id.seekbar_numeric_1, R.id.title_numeric_1, R.id.value_numeric_1));
        numericSeekbars.add(new SeekbarAndWrapper(R.id.wrapper_numeric_2, R.id.seekbar_numeric_2, R.id.title_numeric_2, R.id.value_numeric_2));
        numericSeekbars.add(new SeekbarAndWrapper(R.id.wrapper_numeric_3, R.id.seekbar_numeric_3, R.id.title_numeric_3, R.id.value_numeric_3));

        seekbars = new ColorSeekbars(
                ((SeekBar)findViewById(R.id.seekbar_hue)),
                ((SeekBar)findViewById(R.id.seekbar_satval)),
                ((SeekBar)findViewById(R.id.seekbar_alpha)),
                this
        );
        // Starts at opaque red so the color labels have a defined value before any subclass sets a
        // color.
        seekbars.setColor(0xffff0000);

        titleFilter = (TextView) findViewById(R.id.title_filter);

        wrapperHue = findViewById(R.id.wrapper_hue);
        wrapperSaturation = findViewById(R.id.wrapper_satval);
        wrapperAlpha = findViewById(R.id.wrapper_alpha);

        handler = new Handler();

        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.reset).setOnClickListener(this);

        paramRunnable = new Runnable() {
            @Override
            public void run() {
                updateValue(false);
            }
        };


        // Consumes every touch on the panel so taps do not fall through to views beneath it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        updateColorTexts();

    }

    /**
     * The default label is the raw seekbar progress with a percent sign; subclasses override it to
     * map onto their own ranges.
     */
    public String convertProgressToUiValue(int idx, int percent) {
        return String.valueOf(percent) + "%";
    }


    protected abstract void onApply();

    protected abstract void onClose();

    protected abstract void onReset();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done) {
            onApply();
        } else if (v.getId() == R.id.close) {
            onClose();
        } else if (v.getId() == R.id.reset) {
            onReset();
        }
    }

    @Override
    public void onColorProgressed(int color) {
        // Mid-drag color changes only reschedule the debounced update and refresh the labels.
        repost();
        updateColorTexts();
    }

    @Override
    public void onColorChanged(int color) {
        // The final color cancels any pending debounced call, so a non-final update cannot run
        // after the final one.
        handler.removeCallbacks(paramRunnable);
        updateValue(true);
    }

    private void repost() {
        handler.removeCallbacks(paramRunnable);
        // Example: moves at 0 ms and 300 ms fire a single updateValue(false) at 800 ms, because
        // the first posting is removed.
        handler.postDelayed(paramRunnable, 500);
    }

    private void updateColorTexts() {
        ViewUtils.setText(this, R.id.value_hue, seekbars.getHueDegrees() + "\u00b0"); // degree symbol
        ViewUtils.setText(this, R.id.value_alpha, seekbars.getAlphaPercent() + "%");
        ViewUtils.setText(this, R.id.value_satval, seekbars.getSatPercent() + "%");
    }

    protected abstract void updateValue(boolean movementStopped);

    public List<SeekbarAndWrapper> getNumericSeekbars() {
        return numericSeekbars;
    }

    public void showSeekbars(boolean show) {
        for (SeekbarAndWrapper seekbarAndWrapper : numericSeekbars) {
            seekbarAndWrapper.setVisible(show);
        }
    }

    @Override
    public final void show() {
        // onShow runs before the animation and visibility change so the panel already holds
        // current values when it appears; hide calls onHide only after hiding.
        onShow();
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.show_slide_up));
        setVisibility(View.VISIBLE);
    }

    @Override
    public final void hide() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.hide_slide_down));
        setVisibility(View.GONE);
        onHide();
    }

    protected abstract void onShow();
    protected void onHide() {
    }

    protected int getColorProgress() {
        return seekbars.getColor();
    }

    protected int getNumericProgress(int idx) {
        return numericSeekbars.get(idx).getNumericProgress();
    }

    protected void setNumericProgress(int idx, int percent) {
        numericSeekbars.get(idx).setNumericProgress(percent);
    }


    protected void setColorProgress(int color) {
        seekbars.setColor(color);
        updateColorTexts();
    }


    protected class SeekbarAndWrapper implements SeekBar.OnSeekBarChangeListener {
        private SeekBar seekBar;
        private TextView title, value;
        private View wrapper;

        public SeekbarAndWrapper(int wrapper, int seekbar, int title, int value) {
            seekBar = ((SeekBar) findViewById(seekbar));
            this.title = (TextView) findViewById(title);
            this.value = (TextView) findViewById(value);
            this.wrapper = findViewById(wrapper);
            seekBar.setOnSeekBarChangeListener(this);
        }


        public TextView getTitle() {
            return title;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user moves schedule an update; programmatic setProgress from setNumericProgress
            // just refreshes the label.
            if (fromUser) {
                repost();
            }

            value.setText(convertProgressToUiValue());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            value.setText(convertProgressToUiValue());
            // Same ordering as onColorChanged: drop the pending mid-drag update, then send the
            // final value.
            handler.removeCallbacks(paramRunnable);
            updateValue(true);
        }

        protected int getNumericProgress() {
            return seekBar.getProgress();
        }

        protected void setNumericProgress(int percent) {
            seekBar.setProgress(percent);
        }

        public void setVisible(boolean visible) {
            wrapper.setVisibility(visible ? VISIBLE : GONE);
        }

        public void setTitle(String string) {
            title.setText(string);
        }

        public String convertProgressToUiValue() {
            int idx = 0;
            // The row's index is its position in numericSeekbars, found by identity since equals
            // is not overridden; a row not in the list gets a null label.
            for (SeekbarAndWrapper seekbarAndWrapper : numericSeekbars) {
                if (seekbarAndWrapper.equals(this)) {
                    return ControlSliders.this.convertProgressToUiValue(idx, seekBar.getProgress());
                }

                idx ++;
            }

            return null;
        }
    }
}
