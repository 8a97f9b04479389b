/*
 * Periodically saves the current project context through a Handler. start runs one pass right
 * away. Each pass that finds a context saves it, reschedules itself TIMEOUT (60 s) later and
 * notifies the listener. A pass with no context does not reschedule, which ends the cycle.
 */
package com.fenlerel.msgs.ui.editor;

import android.content.Context;
import android.os.Handler;

import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.utils.MsgsLogger;

public class Autosave implements Runnable {

  public static final int TIMEOUT = 60 * 1000;
  public static final MsgsLogger logger = MsgsLogger.get(Autosave.class);

  private Handler handler;
  private Context context;
  private Listener listener;

  public Autosave(Context context, Listener listener) {
    this.context = context;
    this.listener = listener;
    // Handler() binds to the looper of the thread that constructs this object.
    this.handler = new Handler();
  }

  public interface Listener {
    void onAutoSave();
  }

  public void start() {
    run();
  }

  public void stop() {
    handler.removeCallbacks(this);
  }

  @Override
  public void run() {
    try {
      ProjectContext pc = ProjectContext.get(context);
      if (pc != null) {
        pc.saveProjectContext(false);
        // Removing pending callbacks first keeps at most one queued pass, even when run is called
        // while one is already waiting.
        handler.removeCallbacks(this);
        handler.postDelayed(this, TIMEOUT);
        listener.onAutoSave();
      }
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

}
