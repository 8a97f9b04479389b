/*
 * Shows a non-cancelable error dialog for a locked project, offering to create a copy, force the
 * unlock or cancel, each button calling one Listener method.
 */
package com.fenlerel.msgs.editor.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenlerel.msgs.R;

public class UnlockProjectDlg { 
  private Context context;

  public UnlockProjectDlg(Context context) {
    this.context = context;
  }
  
  public Context getContext() {
    return this.context;
  }
  
  public void show(final Listener listener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(R.string.common_error);
    builder.setMessage(R.string.err_project_locked);
    builder.setPositiveButton(R.string.open_project_create_copy, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        listener.onCreateCopy();
      }
    });
    builder.setNegativeButton(R.string.open_project_unlock, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        listener.onForceUnlock();
      }
    });
    builder.setNeutralButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        listener.onFinish();
      }
    });
    // Back presses and outside touches cannot dismiss it, so the user leaves through one of the
    // three buttons.
    builder.setCancelable(false);
    builder.show();
  }
  
  /**
   * Positive maps to onCreateCopy, negative to onForceUnlock and neutral to onFinish.
   */
  public static interface Listener {
    void onCreateCopy();
    void onForceUnlock();
    void onFinish();
  }
}
