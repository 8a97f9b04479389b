/*
 * After a recorded crash, finds linked projects other than the last session and asks whether to
 * save their unsaved working changes or restore them. Either way, each project is then unlinked on
 * a background task. showIfNeedsCleanup fills the shared projects list, show offers the choice,
 * cleanupProjects clears the crash record and starts CleanupTask, and CleanupTask calls
 * cleanupProject for each entry. The callback runs exactly once on every path: at once when
 * nothing needs cleanup, otherwise after the task finishes.
 */
package com.fenlerel.msgs.ui.exceptions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.model.ProjectContextDirectoryMgr;
import com.fenlerel.msgs.editor.projects.ProjectItem;
import com.fenlerel.msgs.editor.projects.ProjectItemProvider;
import com.fenlerel.msgs.editor.projects.ProjectItemProviderImplementation;
import com.fenlerel.msgs.exceptions.ErrorHandler;
import com.fenlerel.msgs.ui.PleaseWaitDlg;
import com.fenlerel.msgs.ui.main.ProjectContextResolver;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CrashCleanupDialog {


  public static final MsgsLogger logger = MsgsLogger.get(CrashCleanupDialog.class);
  private Context context;
  private Runnable callback;
  /**
   * Filled by showIfNeedsCleanup before any dialog appears, and later read on the background
   * thread by CleanupTask, so it must be set before cleanupProjects runs.
   */
  private List<File> projects;

  public CrashCleanupDialog(Context context, Runnable callback){
    this.context = context;
    this.callback = callback;
  }

  /**
   * With no crash record, or with a record but no eligible project, the callback runs right away
   * and no dialog is shown.
   */
  public void showIfNeedsCleanup(){
    if (!ErrorHandler.hasCrashRecord(context)){
      callback.run();
    } else {
      projects = browseProjectsForCleanup();
      if (projects.isEmpty()){
        callback.run();
      } else {
        show();
      }
    }
  }

  private void show(){
    AlertDialog.Builder builder = new AlertDialog.Builder(
                    context);
    builder.setTitle(R.string.cleanup_dlg_title);
    builder.setMessage(R.string.cleanup_dlg_message);

    builder.setPositiveButton(R.string.cleanup_dlg_btn_save_unsaved, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        cleanupProjects(true);
      }
    });

    builder.setNegativeButton(R.string.cleanup_dlg_btn_restore, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        cleanupProjects(false);
      }
    });

    AlertDialog dialog = builder.create();
    // Not cancelable, so the user must press one of the two buttons; dismissing it any other way
    // would leave the callback never run.
    dialog.setCancelable(false);
    dialog.show();
  }

  /**
   * Shows the wait dialog on the UI thread, cleans every project off it, then hides the dialog and
   * runs the callback back on the UI thread.
   */
  private class CleanupTask extends AsyncTask<Void, Void, Void> {

    private boolean saveChanges;

    public CleanupTask(boolean saveChanges) {
      this.saveChanges = saveChanges;
    }

    @Override
    protected void onPreExecute() {
      PleaseWaitDlg.show(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
      for (File item : projects) {
        cleanupProject(item, saveChanges);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void param) {
      PleaseWaitDlg.hide();
      callback.run();
    }

  }

  /**
   * Keeps only projects that are linked and whose absolute path differs from the last session; for
   * example, if the last session is the path of project A, A is skipped even when linked.
   */
  private List<File> browseProjectsForCleanup(){
    String lastSession = ProjectContextResolver.getLastSession(context);
    logger.debug("last session is ", lastSession);

    ProjectItem[] projects = new ProjectItemProviderImplementation().listProjectsAlphabetically(ProjectItemProvider.State.ALL);
    logger.debug("all project items are : ", projects.length);

    List<File> fileList = new ArrayList<File>();
    for (ProjectItem item : projects) {
      logger.debug("checking item ", item.getFile());
      String absolutePath = item.getFile().getAbsolutePath();
      if (absolutePath.equals(lastSession)) {
        logger.debug("absolutePath.equals(lastSession)");
        continue;
      }
      if (!ProjectContextDirectoryMgr.isLinked(item.getFile())) {
        logger.debug("!ProjectContext.isLinked(item.getFile())");
        continue;
      }
      logger.debug("adding item ", item.getFile());
      fileList.add(item.getFile());
    }
    return fileList;
  }

  private void cleanupProjects(boolean saveChanges){
    // The record is cleared before the background work starts, so a failure while cleaning will
    // not bring the dialog back on the next check.
    ErrorHandler.clearCrashRecord(context);
    new CleanupTask(saveChanges).execute((Void)null);
  }

  /**
   * Working changes are copied only when saving was chosen and a link directory exists, but
   * unlinking is always attempted; any Throwable is logged here so one bad project does not stop
   * the loop over the rest.
   */
  private void cleanupProject(File projectFolder, boolean save) {
    try {
      if (save){
        File link = ProjectContextDirectoryMgr.getLinkForDirectory(projectFolder);
        if (link != null && link.exists()){
          ProjectContextDirectoryMgr.saveWorkingChanges(projectFolder, link);
        }
      }
      ProjectContextDirectoryMgr.unLinkDirectories(projectFolder);
    } catch (Throwable e) {
      logger.error(e);
    }
  }

}
