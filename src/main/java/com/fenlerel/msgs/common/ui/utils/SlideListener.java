/*
 * Press-and-hold stepping for a seek bar. On touch down it moves the progress by delta once, then
 * repeats every 50 ms after a 500 ms pause while the finger stays down. On release or cancel it
 * stops and notifies the Listener. The init helpers attach two instances to a pair of buttons,
 * with -delta on the left one and +delta on the right, both sharing the same listeners.
 */
package com.fenlerel.msgs.common.ui.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.fenlerel.msgs.utils.MsgsLogger;

public class SlideListener implements View.OnTouchListener {
    public static final MsgsLogger logger = MsgsLogger.get(SlideListener.class);
    private Handler slideHandler;
    private Runnable more;

    private int delta;
    private SeekBar seekBar;
    private boolean isRunning = false;
    private Listener listener;
    private ProgressListener progressListener;

    public SlideListener(int delta, SeekBar seekBar){
        this(delta, seekBar, null);
    }

    public SlideListener(int delta, SeekBar seekBar, Listener listener) {
        this(delta, seekBar, listener, null);
    }

    public SlideListener(int delta, SeekBar seekBar, Listener listener, ProgressListener progressListener) {
        this.delta = delta;
        this.progressListener = progressListener;
        // The no-argument Handler binds to the constructing thread's Looper, so construct this on
        // the UI thread.
        slideHandler = new Handler();
        this.seekBar = seekBar;
        this.listener = listener;
        more = new Runnable(){
            @Override
            public void run() {
                next();
            }
        };
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isRunning = true;
            if (progressListener != null) progressListener.onValueProgressStart();
            // SeekBar clamps progress to its range, so holding at either end changes nothing.
            seekBar.setProgress(seekBar.getProgress() + delta);
            if(progressListener != null) progressListener.onValueProgressed();
            // The 500 ms pause separates a tap, which gives one step, from a hold.
            slideHandler.postDelayed(more, 500);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isRunning = false;
            slideHandler.removeCallbacks(more);
            // Called on every release, even when clamping left the progress unchanged.
            if (listener != null) listener.onValueChanged();
            if (progressListener != null) progressListener.onValueProgressOver();
        }
        // Consuming every event ensures this listener receives the later up or cancel, but it also
        // stops the view's own click handling.
        return true;
    }

    private void next() {
        // The guard stops a runnable that was already posted from stepping after release.
        if(isRunning) {
            seekBar.setProgress(seekBar.getProgress()+delta);
            if(progressListener != null) progressListener.onValueProgressed();
            // Holding for 1 s with delta 1 gives one step at touch down and steps at 500, 550,
            // ..., 1000 ms, about 12 steps in all.
            slideHandler.postDelayed(more, 50);
        }
    }

    public static void init(SeekBar seekBar, View left, View right, Listener listener){
       init(seekBar, left, right, listener, 1);
   }

    public static void init(SeekBar seekBar, View left, View right, Listener listener, int delta){
        // The left view steps down and the right view steps up.
        left.setOnTouchListener(new SlideListener(-delta, seekBar, listener));
        right.setOnTouchListener(new SlideListener(delta, seekBar, listener));
    }
    public static void init(SeekBar seekBar, View left, View right, Listener listener, ProgressListener progressListener, int delta){
        left.setOnTouchListener(new SlideListener(-delta, seekBar, listener, progressListener));
        right.setOnTouchListener(new SlideListener(delta, seekBar, listener, progressListener));
    }

    public interface Listener{
        public void onValueChanged();
    }

    public interface ProgressListener{
        public void onValueProgressed();
        public void onValueProgressStart();
        public void onValueProgressOver();
    }
}
