/*
 * A shadow-settings panel that combines a position widget, a roundness seek bar and an enable
 * checkbox, and forwards style, colour, offsets and roundness to the position widget. Roundness is
 * kept as seek bar progress treated as a percentage of the range MINR to MAXR, and is converted
 * back whenever it is read. The owner hears about changes through Listener.onPositionChanged when
 * the position widget reports a change, when a roundness drag ends and when the checkbox is
 * clicked. The listener is called without a null check, so setListener must come before any user
 * interaction.
 */
package com.fenlerel.msgs.common.ui.shadow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.utils.MsgsLogger;

public class OptionShadowTabPosition extends LinearLayout implements OptionShadowPositionWidget.Listener {
    public static final MsgsLogger logger = MsgsLogger.get(OptionShadowTabPosition.class);

    private OptionShadowPositionWidget position;
    private SeekBar roundness;
    private CheckBox shadowEnabledCheckbox;

    public static final float MINR = 1f;
    public static final float MAXR = 200f;
    private Listener listener;

    public OptionShadowTabPosition(Context context) {
        this(context, null);
    }
    public OptionShadowTabPosition(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.option_shadow_tab_position, this);
        position = (OptionShadowPositionWidget) findViewById(R.id.position);
        position.setListener(this);

        roundness = (SeekBar) findViewById(R.id.roundness);
        roundness.setOnSeekBarChangeListener(new RoundnessListener());

        shadowEnabledCheckbox = (CheckBox) findViewById(R.id.enable);
        // A click listener is used rather than a checked-change listener, so the programmatic
        // setChecked in setShadowEnabled does not notify the owner a second time.
        shadowEnabledCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckedChanged(shadowEnabledCheckbox.isChecked());
            }
        });

        // Starts at the minimum radius, which is progress 0.
        setRoundness(MINR);
    }

    public void setStyle(OptionShadowPositionWidget.Style style){
        position.setStyle(style);
    }
    public void setShadowColor(int color){
        position.setShadowColor(color);
        invalidate();
    }
    public void setListener(Listener listener){
        this.listener = listener;
    }
    public boolean isShadowEnabled(){
        return shadowEnabledCheckbox.isChecked();
    }
    public void setShadowEnabled(boolean value){
        // Disabling the seek bar greys out roundness editing, and the position widget is redrawn
        // for the new state.
        roundness.setEnabled(value);
        position.invalidate();
        shadowEnabledCheckbox.setChecked(value);
    }
    public float getDy(){
        return position.getDy();
    }
    public float getDx(){
        return position.getDx();
    }
    public void setDx(float value){
        position.setDx(value);
    }
    public void setDy(float value){
        position.setDy(value);
    }
    public void setRoundness(float radius){
        // The radius maps linearly onto 0..100 and is truncated, so radius 100.5 gives
        // 99.5*100/199 = 50, while radius 2 gives 0.50, which becomes 0 and later reads back as 1.
        roundness.setProgress((int) ((radius - MINR)*100f/(MAXR-MINR)));
        // The value read back from the seek bar is passed on rather than the raw radius, so the
        // widget shows the same quantized roundness that the seek bar holds.
        position.setRoundness(getRoundness());
    }
    public float getRoundness(){
        // Inverse of the mapping in setRoundness: progress 50 gives 50*199/100+1 = 100.5.
        return roundness.getProgress()*(MAXR-MINR)/100f+MINR;
    }



    /**
     * Runs the onPositionProgressed hook, which is empty here, and then notifies the owner.
     */
    @Override
    public void onPositionChanged() {
        onPositionProgressed();
        listener.onPositionChanged();
    }

    @Override
    public void onPositionProgressed() {
    }
    private class RoundnessListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The preview updates live while the user drags, but the owner is told only once, in
            // onStopTrackingTouch.
            position.setRoundness(getRoundness());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            listener.onPositionChanged();
        }
    }

    /**
     * Receives the checkbox's new state after a click.
     */
    public void onCheckedChanged(boolean isChecked) {
        setShadowEnabled(isChecked);
        listener.onPositionChanged();
    }

    public interface Listener{
        public void onPositionChanged();
    }
}
