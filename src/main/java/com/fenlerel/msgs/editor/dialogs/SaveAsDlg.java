/*
 * Shows a save dialog that either asks to save changes to the current project or, in save-as mode,
 * asks for a project name and storage location. The runtime type of the OK listener picks the
 * mode: an OnSaveListener gets a message-only dialog, anything else gets the name and location
 * view and is cast to OnSaveAsListener. Buttons are wired in onShow so the dialog closes only
 * after a handler finishes. Saving into an existing directory other than realDir first asks for
 * confirmation and clears that directory.
 */
package com.fenlerel.msgs.editor.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.confirm.ConfirmedListener;
import com.fenlerel.msgs.common.ui.confirm.Confirmer;
import com.fenlerel.msgs.ui.project.DialogUtility;
import com.fenlerel.msgs.common.ui.dlg.ViewTextAndSpinner;
import com.fenlerel.msgs.common.ui.utils.OnItemSelectedListenerAdapter;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.model.ProjectFiles;
import com.fenlerel.msgs.editor.projects.StorageOption;
import com.fenlerel.msgs.editor.projects.StorageOptions;

import java.io.File;
import java.util.List;

public class SaveAsDlg implements DialogInterface.OnShowListener {
  public final static MsgsLogger logger = MsgsLogger.get(SaveAsDlg.class);

  private ViewTextAndSpinner contentView;
  private AlertDialog alertDialog;
  private Context context;
  private OnOkListener onOkListener;
  private OnCancelListener onCancelListener;
  private OnDiscardListener onDiscardListener;
  /**
   * Directory of the project being saved; when null, any existing target directory needs
   * confirmation.
   */
  private File realDir;

  /**
   * Storage root currently picked in the spinner; starts as the root suggested for realDir.
   */
  private StorageOption location;

  public SaveAsDlg(Context context, int titleRes, String initialFilename,
      File realDir, OnOkListener onOkListener,
      OnCancelListener onCancelListener, OnDiscardListener onDiscardListener) {
    this.context = context;
    this.onOkListener = onOkListener;
    this.onCancelListener = onCancelListener;
    this.onDiscardListener = onDiscardListener;
    this.realDir = realDir;

    contentView = new ViewTextAndSpinner(context);
    contentView.getHintSpinner().setText(R.string.common_location);
    contentView.getHintText().setText(R.string.common_name);
    contentView.getEditText().setText(initialFilename);
    contentView.getEditText().setSelectAllOnFocus(true);
    initLocation(contentView.getEditSpinner());

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getString(titleRes));

    // Save mode shows only a message, yet the hidden name field is still read on save and holds
    // initialFilename.
    if (onOkListener instanceof OnSaveListener) {
      builder.setMessage(R.string.dlg_save_changes_message);
    } else {
      builder.setView(contentView);
    }
    // Null listeners here; onShow replaces them so a click no longer dismisses the dialog on its
    // own.
    builder.setPositiveButton(R.string.dlg_save_ok_button, null);
    builder.setNegativeButton(R.string.common_cancel, null);
    if (onDiscardListener != null) {
      builder.setNeutralButton(R.string.dlg_save_as_discard, null);
    }
    alertDialog = builder.create();
    // Back presses and outside touches cannot close the dialog, so it ends only through its
    // buttons.
    alertDialog.setCancelable(false);
    alertDialog.setOnShowListener(this);
  }

  private void initLocation(Spinner spinnerLocation) {

    StorageOptions locationOptions = new StorageOptions(context);
    location = locationOptions.suggestWritableRoot(realDir);
    final List<StorageOption> locations = locationOptions.getWritableRoots();
    spinnerLocation.setAdapter(DialogUtility.buildAdapter(context, locations));
    // With one root or none there is nothing to choose, so the spinner is disabled.
    if (locations.size() <= 1) {
      spinnerLocation.setEnabled(false);
    }
    // Preselects the entry equal to the suggested root; with no match the spinner keeps its
    // default selection.
    for (int i = 0; i < locations.size(); i++) {
      if (location.equals(locations.get(i))) {
        spinnerLocation.setSelection(i);
      }
    }
    spinnerLocation
        .setOnItemSelectedListener(new OnItemSelectedListenerAdapter() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view,
              int position, long id) {
            location = locations.get(position);
          }
        });
  }

  public void show() {
    alertDialog.show();
  }

  @Override
  public void onShow(DialogInterface dialog) {
    Button button;
    button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onButtonSaveOrSaveAs();
      }
    });

    // The neutral button exists only when a discard listener was given, so it can be null here.
    button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
    if (button != null) {
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onButtonDiscard();
        }
      });
    }

    button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onButtonCancel();
      }
    });
  }

  private void onButtonCancel() {
    if (onCancelListener != null) {
      onCancelListener.onCancel();
    }
    alertDialog.dismiss();
  }

  private void onButtonDiscard() {
    onDiscardListener.onDiscard();
    alertDialog.dismiss();
  }

  /**
   * An empty trimmed name shows a toast and keeps the dialog open. Otherwise the target is the
   * chosen root's projects folder plus the name; if that exists and is not the project's own
   * directory, confirming unlinks it before saving.
   */
  private void onButtonSaveOrSaveAs() {
    String projName = contentView.getEditText().getText().toString().trim();
    if (projName.isEmpty()) {
      Toast.makeText(context, R.string.export_error_proj_name_is_empty,
          Toast.LENGTH_SHORT).show();
    } else {
      final File dir = new File(location.getProjectsRoot(), projName);
      if (dir.exists() && (realDir == null || !realDir.equals(dir))) {
        Confirmer.confirm(context, R.string.action_save_overwrite_yes,
            R.string.action_save_overwrite_message, new ConfirmedListener() {
              @Override
              public void confirmed() {
                // delete all the files from the corresponding project
                ProjectFiles.unLinkDirectories(dir);
                saveOrSaveAs();
              }
            });
      } else {
        saveOrSaveAs();
      }
    }
  }

  private void saveOrSaveAs() {
    if (onOkListener instanceof OnSaveListener) {
      onButtonSave();
    } else {
      onButtonSaveAs();
    }
  }

  /**
   * Records the chosen location as the default writable root, then passes the trimmed name and
   * location on.
   */
  private void onButtonSaveAs() {
    OnSaveAsListener listener = (OnSaveAsListener) onOkListener;
    new StorageOptions(context).setDefaultWritableRoot(location);
    listener.onSaveAs(contentView.getEditText().getText().toString().trim(),
        location);
    alertDialog.dismiss();
  }

  private void onButtonSave() {
    OnSaveListener listener = (OnSaveListener) onOkListener;
    listener.onSave();
    alertDialog.dismiss();
  }

  /**
   * Marker type; saveOrSaveAs treats any implementation that is not an OnSaveListener as an
   * OnSaveAsListener and casts it.
   */
  public static interface OnOkListener {
  }

  public static interface OnSaveAsListener extends OnOkListener {
    void onSaveAs(String filename, StorageOption location);
  }

  public static interface OnSaveListener extends OnOkListener {
    void onSave();
  }

  public static interface OnDiscardListener {
    void onDiscard();
  }

  public static interface OnCancelListener {
    void onCancel();
  }

}
