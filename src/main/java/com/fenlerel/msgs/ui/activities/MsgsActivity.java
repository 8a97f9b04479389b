/*
 * Base activity for the editor screens. It holds one ProjectContext and ties it to the Android
 * lifecycle: the context is resumed, saved on pause and stop, and autosave is started and stopped
 * around it. Startup runs as a chain of dialogs whose last step starts a ResolveContextTask, which
 * later installs a context through setProjectContext. Change notifications are merged through a
 * Handler and passed to registered listeners, then to the subclass hook handleContextChange. The
 * save flows ask for a target folder when the project has no real directory, then run a
 * SaveProjectTask that finishes the activity or refreshes the title.
 */
package com.fenlerel.msgs.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.model.Directories;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextDirectoryMgr;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.model.ProjectContextWrapper;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.projects.ProjectDirectories;
import com.fenlerel.msgs.editor.settings.FontsManager;
import com.fenlerel.msgs.editor.settings.FontsManagerWrapper;
import com.fenlerel.msgs.ui.PleaseWaitDlg;
import com.fenlerel.msgs.ui.ads.AdsHandler;
import com.fenlerel.msgs.ui.editor.Autosave;
import com.fenlerel.msgs.ui.exceptions.CrashCleanupDialog;
import com.fenlerel.msgs.ui.exceptions.ProjectContextErrorHandler;
import com.fenlerel.msgs.ui.main.ProjectContextResolver;
import com.fenlerel.msgs.ui.project.LicenseAgreement;
import com.fenlerel.msgs.ui.project.PendingInsertRequest;
import com.fenlerel.msgs.ui.project.ReturnContentDlg;
import com.fenlerel.msgs.ui.project.SaveAsDlg;
import com.fenlerel.msgs.ui.project.TrialUninstaller;
import com.fenlerel.msgs.ui.registration.TargetConfig;
import com.fenlerel.msgs.ui.registration.office.RegistrationShow;
import com.fenlerel.msgs.ui.registration.registration.TrialManager;
import com.fenlerel.msgs.ui.tasks.InsertTask;
import com.fenlerel.msgs.ui.tasks.ReadProjectTask;
import com.fenlerel.msgs.ui.tasks.ResolveContextTask;
import com.fenlerel.msgs.ui.tasks.SaveProjectTask;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class MsgsActivity
        extends BaseActivity implements FontsManagerWrapper, ProjectContextListener, ProjectContextWrapper, Autosave.Listener,
        ReturnContentDlg.Listener, InsertTask.Listener {
    /**
     * Key of the intent extra holding a project directory path; onReadProject turns its value into
     * a File.
     */
    public static final String INTENT_EXTRA_PROJECT = "project";
    public static final MsgsLogger logger = MsgsLogger.get(MsgsActivity.class);
    private AdsHandler adsHandler;
    private FontsManager fontsManager;
    private PendingInsertRequest pendingInsertRequest;
    private ProjectContext projectContext;
    /**
     * Only get/setExitWarning read or write this here; every cancel path in saveDirtyProject
     * resets it to false.
     */
    private boolean exitWarning = false;
    public final LicenseAgreement agreement = new LicenseAgreement(this);
    private final Autosave autosave = new Autosave(this, this);
    private final TrialUninstaller trialUninstaller = new TrialUninstaller(this);
    /**
     * Ads start enabled only in builds with registration; onCreate turns them off again once a
     * purchase is recorded.
     */
    private boolean showAdds = TargetConfig.hasRegistration;
    /**
     * The Handler binds to the looper of the thread that builds the activity, so the posted
     * runnable runs on that thread.
     */
    private Handler projectContextChangedHandler = new Handler();
    /**
     * Listeners are called in the order they were added; duplicates are not filtered, so a
     * listener added twice is notified twice.
     */
    private List<ProjectContextListener> contextListeners=new ArrayList<ProjectContextListener>();
    /**
     * One shared instance, so removeCallbacks in onProjectContextChange can cancel a run that is
     * still pending.
     */
    private Runnable projectContextChangedRunnable = new Runnable() {
        @Override
        public void run() {
            triggerListeners();
        }
    };

    @Override
    public FontsManager getFontsManager() {
        return fontsManager;
    }

    /**
     * Called on the UI thread right after a new context is installed, before showContent.
     */
    protected abstract void onProjectContextReplaced();

    @Override
    public ProjectContext getProjectContext() {
        return projectContext;
    }

    @Override
    public synchronized void setProjectContext(final ProjectContext projectContext) {
        try {
            logger.debug("setting project context ... ");
            ProjectContext oldProjectContext = this.projectContext;
            Directories.initBuffers(this);
            this.projectContext = projectContext;
            this.projectContext.getSelectionUtil().selectTop();
            // History is optimized and then marked with a context-changed entry, so the new
            // context starts with this event as its latest history step.
            this.projectContext.optimizeProjectUp2History();
            this.projectContext.pushHistory(ProjectHistoryType.project_context_changed);
            // The UI update is posted because this method can run off the UI thread, for example
            // from a task.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onProjectContextReplaced();
                    showContent();
                }
            });
            // Changes are discarded only when a different context replaced the old one; setting
            // the same context again keeps its edits.
            if (oldProjectContext != null && !this.projectContext.equals(oldProjectContext)) {
                oldProjectContext.discardChanges();
            }
            // Replays an insert that onInsertFile queued while no context existed.
            handlePendingInsert();
            new ProjectContextResolver(this).storeSessionForReopen(getIntent());

            logger.debug("project context is now set");
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }

    }

    public void addListener(ProjectContextListener listener){
        contextListeners.add(listener);
    }

    protected abstract void prepareActivityUI();

    @Override
    public final void onCreate(
            final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed first, so errors in the rest of startup already reach the project-aware
        // handler; the handler is the process-wide default.
        Thread.setDefaultUncaughtExceptionHandler(new ProjectContextErrorHandler(this));

        fontsManager = new FontsManager(this);
        // When the orientation helper reports a switch, the activity finishes and skips all
        // further setup.
        if (ViewUtils.checkAndSwitchOrientation(this)) {
            finish();
            return;
        }
        logger.debug("onCreate msgs activity ....... ");
        // If the project directories can't be set up, a long toast reports that storage is
        // unavailable and finish() is requested.
        if (!ProjectDirectories.initializeProjectDirectories(this)) {
            Toast.makeText(this, getString(R.string.err_storage_unavailable), Toast.LENGTH_LONG).show();
            finish();
        }
        if (TargetConfig.hasRegistration && TrialManager.isPurchased(this)) {
            showAdds = false;
        }

        prepareActivityUI();

        if (showAdds && !TargetConfig.disableAdds) {
            logger.debug("show ads");
            AdsHandler.AdType adType = AdsHandler.AdType.PHONE;

            // Only the size bits of screenLayout are compared: small or normal screens keep PHONE,
            // while large or xlarge screens get TABLET ads.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL
                    && (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                adType = AdsHandler.AdType.TABLET;
            }

            adsHandler = new AdsHandler(this, getAdsContainer(), adType);
        }
        // Each step starts from the callback of the one before: license agreement, then
        // registration screen or direct dismiss, trial uninstaller, crash cleanup, and finally
        // context resolution from savedInstanceState.
        agreement.show(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                            trialUninstaller.show(new Runnable() {
                                @Override
                                public void run() {
                                    new CrashCleanupDialog(MsgsActivity.this, new Runnable() {
                                        @Override
                                        public void run() {
                                            ResolveContextTask resolveContextTask=new ResolveContextTask(MsgsActivity.this,MsgsActivity.this,savedInstanceState);
                                            resolveContextTask.start();
                                        }
                                    }).showIfNeedsCleanup();
                                }
                            });
                        }
                };
                // The registration screen appears when the extended-trial check fails or the build
                // has no registration. Otherwise the dismiss listener is called directly with a
                // null dialog, so it must not use its argument.
                if (!TrialManager.checkExtendedTrial(MsgsActivity.this) || !TargetConfig.hasRegistration) {
                        RegistrationShow.Show(MsgsActivity.this, getIntent(), onDismissListener);
                    } else onDismissListener.onDismiss(null);
                }
        });

    }

    /**
     * Resumes ads first, then the context, logging its errors without rethrowing, and always
     * restarts autosave even when no context exists yet.
     */
    public synchronized void onResume() {
        super.onResume();
        logger.debug("onResume msgs activity ...");
        if (adsHandler!=null){
            adsHandler.onResume();
        }

        if (getProjectContext() != null) {
            try {
                getProjectContext().onResume();

            } catch (Throwable e) {
                logger.error(e);
            }
        }


        autosave.start();
    }

    @Override
    public void onPause() {
        // Ads are paused before super.onPause, and the project is saved and its session stored so
        // it can be reopened later.
        if (adsHandler!=null){
            adsHandler.onPause();
        }
        super.onPause();
        PleaseWaitDlg.dismiss();
        logger.debug("onPause msgs activity ....... ");

        if (getProjectContext() != null) {
            getProjectContext().saveProjectContext(false);
            new ProjectContextResolver(this).storeSessionForReopen(getIntent());
        }
    }

    protected abstract FrameLayout getAdsContainer();
    
    /**
     * Hides ads when the build has no registration or a purchase is recorded. Without an ads
     * handler it does nothing.
     */
    public void invalidateAds() {
        if (adsHandler!=null) {
            if (!TargetConfig.hasRegistration  || TrialManager.isPurchased(this)) {
                adsHandler.hideAdds();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.debug("onStop msgs activity ....... ");
        try {
            if (projectContext != null) {
                // Autosave is stopped only when a context exists, and the context is saved again
                // on stop.
                autosave.stop();
                getProjectContext().saveProjectContext(false);
            }
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }

    }

    @Override
    public void onDestroy() {
        if (adsHandler!=null){
            adsHandler.onDestroy();
        }
        super.onDestroy();
        logger.debug("onDestroy msgs activity ....... ");

        // Orphaned working directories are cleaned up only if a context was ever set.
        if (projectContext != null) {
            ProjectContextDirectoryMgr.cleanOrphanedWorkingDirectories(this);
        }
    }

    @Override
    public void onReadProject(Intent data) {
        if (data != null && data.hasExtra(INTENT_EXTRA_PROJECT)) {
            File chosenDir = new File(data.getExtras().getString(MsgsActivity.INTENT_EXTRA_PROJECT));
            if (!chosenDir.exists()) {
                Toast.makeText(this, String.format(getString(R.string.toast_project_does_not_exist),
                        chosenDir.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                return;
            }
            if (getProjectContext() == null || !getProjectContext().getWorkingDirectory().equals(chosenDir)) {
                new ReadProjectTask(this, this, chosenDir, new ReadProjectTask.Listner() {
                    @Override
                    public void onProjectReadSuccess() {
                        showContent();
                    }
                }).start();
            } else {
                showContent();
            }
        }
    }

    public abstract boolean onBackButton();

    @Override
    public void onInsertFile(File fileToInsert, String fileName, boolean remoteAfterInsert) {
        logger.debug("onInsertFile");
        if (getProjectContext() != null) {
            logger.debug("(getProjectContext() != null)");

            new InsertTask(this, fileToInsert, fileName, remoteAfterInsert, this).start();
        } else {
            logger.debug("(getProjectContext() == null)");

            pendingInsertRequest = new PendingInsertRequest(fileName, fileToInsert, remoteAfterInsert);
            showContent();
        }
    }

    /**
     * Two-stage prompt: the first dialog only notifies. On save, a project with no real directory
     * gets a second Save dialog that sets it to path/projectName; either way a SaveProjectTask
     * finishes the activity when done.
     */
    protected void saveDirtyProject() {
        SaveAsDlg saveAsDlg = new SaveAsDlg(this, SaveAsDlg.Type.NotificationOnly, new SaveAsDlg.Listener() {
            @Override
            public void onSaveAs(final String projectName, final File path) {
                if (getProjectContext().getRealDirectory() == null) {
                    new SaveAsDlg(MsgsActivity.this, SaveAsDlg.Type.Save, new SaveAsDlg.Listener() {
                        @Override
                        public void onSaveAs(String projectName, File path) {

                            getProjectContext().setRealDirectory(new File(path, projectName));

                            new SaveProjectTask(MsgsActivity.this, true, new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }).execute();
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling the location dialog resets the exit warning, as the outer
                            // dialog's cancel does.
                            setExitWarning(false);
                        }

                        @Override
                        public void onDiscard() {
                            // Discard drops unsaved changes before finishing, so nothing is saved
                            // on the way out.
                            getProjectContext().discardChanges();
                            finish();
                        }
                    }).show();
                } else {

                    new SaveProjectTask(MsgsActivity.this, true, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }).execute();
                }

            }

            @Override
            public void onCancel() {
                setExitWarning(false);
            }

            @Override
            public void onDiscard() {
                getProjectContext().discardChanges();
                finish();
            }
        });
        saveAsDlg.show();
    }

    @Override
    public synchronized void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.debug("onSaveInstanceState");
        new ProjectContextResolver(this).saveInstanceState(outState);

    }

    @Override
    public void onProjectContextChange(){
        // Removing before posting merges bursts: three changes before the looper runs lead to a
        // single triggerListeners call.
        projectContextChangedHandler.removeCallbacks(projectContextChangedRunnable);
        projectContextChangedHandler.post(projectContextChangedRunnable);
    }

    @Override
    public void onAutoSave() {
        updateTitle();
    }

    @Override
    public void onFinishWithFileResult(int resultcode, File file) {
        if (resultcode != RESULT_OK) {
            saveDirtyProject();
        } else {
            Intent resultData = new Intent();
            if (file != null) {
                // The FileProvider authority is the app's package name followed by ".files".
                resultData.setData(FileProvider.getUriForFile(this, getPackageName() + ".files", file));
                resultData.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            setResult(resultcode, resultData);
            getProjectContext().discardChanges();
            finish();
        }
    }

    protected void handlePendingInsert() {
        if (pendingInsertRequest != null) {
            // The request is copied and the field cleared before the insert starts, so a second
            // call finds nothing to replay.
            final PendingInsertRequest request = pendingInsertRequest.copy();
            pendingInsertRequest = null;
            // Posted to the UI thread because setProjectContext, which calls this, may run on a
            // background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new InsertTask(MsgsActivity.this, request.getFile(), request.getName(), request.isRemove(), MsgsActivity.this).start();
                }
            });
        }
    }

    /**
     * Registered listeners run first, and the subclass hook runs after all of them.
     */
    public void triggerListeners(){
        for(ProjectContextListener listener:contextListeners){
            listener.onProjectContextChange();
        }
        handleContextChange();
    }

    /* called after the listeners when the project context changes */
    public abstract void handleContextChange();

    /**
     * Reads the context through ProjectContext.get(this), not the field. Any failure while setting
     * up the save is rethrown as a RuntimeException.
     */
    public void saveProject() {
        try {
            final ProjectContext projectContext = ProjectContext.get(this);
            if (projectContext != null) {
                if (projectContext.getRealDirectory() == null) {
                    // With no real directory, the user picks one; cancelling here does nothing and
                    // leaves the exit warning as it was.
                    SaveAsDlg saveAsDlg = new SaveAsDlg(this, SaveAsDlg.Type.Save, new SaveAsDlg.Listener() {
                        @Override
                        public void onSaveAs(final String projectName, final File path) {
                            projectContext.setRealDirectory(new File(path, projectName));
                            SaveProjectTask saveProjectTask = new SaveProjectTask(MsgsActivity.this, false, new Runnable() {
                                @Override
                                public void run() {
                                    updateTitle();
                                }
                            });
                            // The copy to the real directory runs as the task's extra work, and
                            // the completion runnable then only updates the title.
                            saveProjectTask.setAdditionalTasksToDo(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        projectContext.saveProjectContextToReal();
                                    } catch (IOException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            });
                            saveProjectTask.execute();
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDiscard() {
                            getProjectContext().discardChanges();
                            finish();
                        }
                    });
                    saveAsDlg.show();
                } else {
                    // With a real directory, the copy, the "saved to" toast and the title update
                    // all run in the completion runnable.
                    SaveProjectTask saveProjectTask = new SaveProjectTask(MsgsActivity.this, false, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                projectContext.saveProjectContextToReal();
                                Toast.makeText(
                                        MsgsActivity.this,
                                        String.format(getString(R.string.toast_project_saved_to),
                                                projectContext.getRealDirectory()),
                                        Toast.LENGTH_SHORT).show();
                                updateTitle();
                            } catch (Throwable throwable) {
                                throw new RuntimeException(throwable);
                            }
                        }
                    });
                    saveProjectTask.execute();
                }

            }
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }



    public void updateTitle() {
        // With no context the title is the app label; otherwise it is the project title as the
        // context reports it when saved.
        setTitle(getProjectContext()==null ?getApplicationInfo().loadLabel(getPackageManager()):getProjectContext().getProjectTitleIfSaved());
    }

    public AdsHandler getAdsHandler() {
        return adsHandler;
    }

    @Override
    public void onFileInserted() {
        showContent();
    }

    /**
     * Saves the project into newdr as the task's extra work, then marks it not dirty, updates the
     * title and toasts the real directory. Errors inside the runnables are rethrown as
     * RuntimeException, not through the throws clause.
     */
    public void saveAsProject(final File newdr) throws Throwable {
        SaveProjectTask saveProjectTask = new SaveProjectTask(MsgsActivity.this, false, new Runnable() {
            @Override
            public void run() {
                try {
                    getProjectContext().setNotDirty();
                    updateTitle();
                    Toast.makeText(
                            MsgsActivity.this,
                            String.format(getString(R.string.toast_project_saved_to),
                                    getProjectContext().getRealDirectory()),
                            Toast.LENGTH_SHORT).show();
                }
                catch (Throwable x){
                    throw new RuntimeException(x);
                }
            }
        });
        saveProjectTask.setAdditionalTasksToDo(new Runnable() {
            @Override
            public void run() {
                try {
                    getProjectContext().saveAs(newdr);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        saveProjectTask.execute();
    }

    public boolean getExitWarning() {
        return exitWarning;
    }

    public void setExitWarning(boolean exitWarning) {
        this.exitWarning = exitWarning;
    }


    /**
     * Callback that takes no arguments and returns no result.
     */
    public interface SimpleCallBack {
        void onCallBack();
    }
}
