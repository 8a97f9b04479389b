/*
 * Shows an overlay with the current zoom percentage while the editor zooms, fades it out
 * afterwards and lets the user lock zoom. It listens to the editor's ZoomWrapper: a zoom start
 * cancels any fade and shows the overlay, progress updates the text, and the end of a zoom starts
 * the fade unless zoom is locked, while the fade's end hides the overlay. Tapping the unlocked
 * control locks zoom and keeps it shown, and the close icon of a locked control unlocks and hides
 * it. setEditor must run before any lock query, because those go through the editor.
 */
package com.fenlerel.msgs.editor.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.ZoomWrapper;

import java.text.DecimalFormat;

public class ZoomControl extends FrameLayout implements Animation.AnimationListener, ZoomWrapper.Listener {


    /**
     * The "#" pattern gives whole percentages, for example factor 1.234 becomes 123.4 and shows as
     * 123%.
     */
    public static final DecimalFormat format = new DecimalFormat("#");
    public static final MsgsLogger logger = MsgsLogger.get(ZoomControl.class);

    private Editor editor;

    private View wrapper;
    private ImageView icon;
    private TextView textView;

    private AlphaAnimation animation;

    public ZoomControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With a non-null root, inflate returns that root, so wrapper is this control itself.
        wrapper = LayoutInflater.from(getContext()).inflate(R.layout.control_zoom, this);
        icon = (ImageView) findViewById(R.id.lock_or_hide);
        textView = (TextView) findViewById(R.id.zoom_percent);

        // Rests at 70% opacity; the fade animation runs on top of this.
        setAlpha(0.7f);

        // Waits 500 ms and then fades over 700 ms, so the control is gone about 1.2 s after a zoom
        // ends, through onAnimationEnd.
        animation = new AlphaAnimation(1f, 0f); // Change alpha from fully visible to invisible
        animation.setDuration(700);
        animation.setStartOffset(500); // start animation after half a second
        animation.setInterpolator(new LinearInterpolator()); // Keep animation rate linear
        animation.setAnimationListener(this); // Start listening for animation event
    }

    public Editor getEditor() {
        return editor;
    }

    /**
     * When locked, only the icon, now a close button, reacts to taps. When unlocked, the icon is
     * passive and a tap anywhere on the control locks zoom.
     */
    public void updateUi() {
        if (isZoomLocked()) {
            icon.setImageResource(R.drawable.common_close);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetLockedState();
                }
            });
            wrapper.setClickable(false);
        } else {
            icon.setImageResource(R.drawable.move_around);
            icon.setClickable(false);
            wrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyLockedState();

                }
            });
        }
    }

    /**
     * The fade is stopped first so its end cannot hide the control that is now locked.
     */
    private void applyLockedState() {
        stopAnimation();
        setZoomLocked(true);
        updateUi();
        setVisibility(View.VISIBLE);
    }

    /**
     * Unlocks zoom, hides the control and cancels any fade before refreshing the click handling.
     */
    private void resetLockedState() {
        setZoomLocked(false);
        setVisibility(View.GONE);
        stopAnimation();
        updateUi();
    }

    public void setEditor(Editor editor) {
        this.editor = editor;
        getEditor().getZoomWrapper().setZoomListener(this);
        updateUi();
    }

    public ZoomWrapper getZoomWrapper() {
        return getEditor().getZoomWrapper();
    }

    public boolean isZoomLocked() {
        return getZoomWrapper().isZoomLocked();
    }

    public void setZoomLocked(boolean zoomLocked) {
        getZoomWrapper().setZoomLocked(zoomLocked);
    }

    @Override
    public synchronized void onAnimationStart(Animation animation) {

    }

    @Override
    public synchronized void onAnimationEnd(Animation animation) {
        updateUi();
        setVisibility(View.GONE);
    }

    @Override
    public synchronized void onAnimationRepeat(Animation animation) {

    }

    @Override
    public synchronized void onZoomUnlocked() {
        updateUi();
        setVisibility(View.GONE);
    }

    @Override
    public synchronized void onZoomStarted() {
        stopAnimation();
        setVisibility(View.VISIBLE);
    }

    @Override
    public synchronized void onZoomProgress(float factor) {
        textView.setText(format.format(factor * 100) + "%");
    }

    @Override
    public synchronized void onZoomOver() {
        // A locked control stays visible, so no fade starts.
        if (!isZoomLocked()) {
            startAnimation();
        }
    }

    /**
     * Detaching the listener before clearing keeps a cancelled fade from reaching onAnimationEnd
     * and hiding the control. Nothing happens when the fade has already ended.
     */
    public synchronized void stopAnimation() {
        if (!animation.hasEnded()) {
            animation.setAnimationListener(null);
            clearAnimation();
        }
    }

    /**
     * Reattaches the listener that stopAnimation may have removed, so the finished fade hides the
     * control again.
     */
    public synchronized void startAnimation() {
        animation.setAnimationListener(this);
        startAnimation(animation);
    }
}
