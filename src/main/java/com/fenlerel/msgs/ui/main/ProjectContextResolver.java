/*
 * Decides which project an activity opens at start-up and records the session directory needed to
 * reopen it later. resolve checks its sources in a fixed order: a saved instance state, the intent
 * action (content request, opened project archive, edit or share), the session remembered in
 * private preferences, and finally a fresh default project. Each outcome is installed on the
 * activity through ProjectContext.set. Work that shows dialogs or toasts is posted through the
 * activity's UI thread. saveInstanceState and storeSessionForReopen write the paths that the
 * saved-state and preference checks later read back.
 */
package com.fenlerel.msgs.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.drawable.CanvasDrawableResource;
import com.fenlerel.msgs.dlg.TaskWithSpinner;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.layers.LayerNamePreffix;
import com.fenlerel.msgs.editor.classic.Project;
import com.fenlerel.msgs.editor.model.Directories;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.projects.ProjectDirectories;
import com.fenlerel.msgs.editor.projects.ProjectItem;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.geometry.Size;
import com.fenlerel.msgs.io.FileUtils;
import com.fenlerel.msgs.common.io.ZipUtility;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.serialize.SerializableResource;
import com.fenlerel.msgs.ui.project.Exporter;
import com.fenlerel.msgs.ui.project.ImageProjectRequest;
import com.fenlerel.msgs.ui.project.NewProjectDialog;
import com.fenlerel.msgs.ui.project.SelectProjectDlg;
import com.fenlerel.msgs.utils.AnalyticsItem;
import com.fenlerel.msgs.utils.AnalyticsUtils;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ProjectContextResolver {

    /**
     * Reads and writes the last session path in a private preferences file named after the outer
     * class, under the SESSION key. It holds no fields, so every new instance sees the same stored
     * value.
     */
    private static class ActivityPrefs {

        public String getLastSession(Context context) {
            // Returns null when no session path has ever been stored.
            return context.getSharedPreferences(ProjectContextResolver.class.getName(), Activity.MODE_PRIVATE).getString(SESSION, null);
        }

        public void setLastSession(Context context, String sessionPath) {
            // commit writes synchronously, so the path is persisted before the call returns.
            context.getSharedPreferences(ProjectContextResolver.class.getName(), Activity.MODE_PRIVATE).edit().putString(SESSION, sessionPath).commit();
        }

    }

    public static final MsgsLogger logger = MsgsLogger.get(ProjectContextResolver.class);
    /**
     * Key shared by the saved-instance Bundle and the preferences file.
     */
    public static final String SESSION = "SESSION";

    private Activity activity;

    public ProjectContextResolver(Activity activity) {
        this.activity = activity;
    }

    /**
     * The first matching branch wins, and only one project context is chosen per call. Branches
     * that need user interaction set the context later, from the UI thread, and not before this
     * method returns. Exceptions thrown directly by the saved-state and default branches propagate
     * to the caller.
     */
    public void resolve(Bundle savedInstanceState, final Intent intent, final ProjectContextListener listener) throws Throwable {

        logger.debug("prepare project context");
        final String action = intent.getAction();
        final Uri data = intent.getData();
        // The whole URI string is tested with endsWith, so a query or fragment after the extension
        // makes this false.
        final boolean isMspp = (data != null && data.toString().endsWith(Exporter.Type.mspp.name()));
        logger.debug(action, data, isMspp);

        // Restores only when the stored directory still exists. A path to a deleted session falls
        // through to the intent checks instead.
        if (savedInstanceState != null && savedInstanceState.containsKey(SESSION) && new File(savedInstanceState.get(SESSION).toString()).exists()) {
            String sessionLocation = savedInstanceState.get(SESSION).toString();
            logger.debug("saved state contains session " + sessionLocation);
            AnalyticsUtils.event(getContext(), AnalyticsItem.RestoreSession);
            File sessionDir = new File(sessionLocation);
            logger.debug("confirming that session dir exists", sessionDir, sessionDir.exists());
            // The directory is used in place; nothing is unzipped or copied for a restored
            // session.
            ProjectContext projectContext = new ProjectContext(sessionDir, listener, activity, false);
            ProjectContext.set(getContext(), projectContext);
        } else
            if (action != null && action.equals(Intent.ACTION_GET_CONTENT)) {
                logger.debug("somebody wants content");
                AnalyticsUtils.event(getContext(), AnalyticsItem.GetContent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newOrFinish(listener);
                    }
                });
            } else
                if (action != null && action.equals(Intent.ACTION_VIEW) && isMspp) {
                    logger.debug("will open msps");
                    AnalyticsUtils.event(getContext(), AnalyticsItem.ShareToPS);
                    try {
                        File file = new File(data.getPath());
                        logger.debug("file shared with us is ", file);
                        // Anything but an existing regular file goes to the catch below, which
                        // shows the loading error and then the new-project dialog.
                        if (!file.exists() || !file.isFile())
                            throw new RuntimeException("(!file.exists() || !file.isFile())" + file);
                        logger.debug("justTheName");
                        // Drops the dot and everything from the extension on: for "holiday.mspp",
                        // indexOf returns 8 and substring(0, 7) gives "holiday".
                        String justTheName = file.getName().substring(0, file.getName().indexOf(Exporter.Type.mspp.name()) - 1);
                        logger.debug("justTheName", justTheName);
                        // The target directory is derived from the bare name under the default
                        // projects directory.
                        File projectDirectory = FileUtils.suggestFileName(ProjectDirectories.getDefaultDirectory(), justTheName);
                        logger.debug("projectDirectory", projectDirectory);
                        // Every entry is checked before any directory is made or file extracted,
                        // so a rejected archive throws before anything is written.
                        checkZipEntries(file, projectDirectory);
                        boolean mkdirs = projectDirectory.mkdirs();
                        logger.debug("mkdirs", mkdirs, "ZipUtility.unzip(file, projectDirectory);");
                        ZipUtility.unzip(file, projectDirectory);
                        ProjectContext.set(getContext(), new ProjectContext(projectDirectory, listener, activity, false));
                    } catch (final Throwable tw) {
                        logger.error(tw);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), R.string.err_loading_project, Toast.LENGTH_LONG).show();
                                newOrFinish(listener);
                            }
                        });
                    }
                } else
                    if (action != null && action.equals(Intent.ACTION_EDIT)) {
                        AnalyticsUtils.event(getContext(), AnalyticsItem.ShareToPS);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createNewProjectForContent(intent, listener);
                            }
                        });
                    } else
                        if (action != null && (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE) || action.equals(Intent.ACTION_EDIT) || action.equals(Intent.ACTION_VIEW))) {
                            AnalyticsUtils.event(getContext(), AnalyticsItem.ShareToPS);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleSharing(intent, listener);
                                }
                            });
                        } else
                            if (new ActivityPrefs().getLastSession(getContext()) != null && new File(new ActivityPrefs().getLastSession(getContext())).exists()) {
                                AnalyticsUtils.event(getContext(), AnalyticsItem.RestoreSession);
                                logger.debug("last saved session is " + new ActivityPrefs().getLastSession(getContext()));
                                try {
                                    File sessionSavedDir = new File(new ActivityPrefs().getLastSession(getContext()));
                                    logger.debug("confirming that session dir exists", sessionSavedDir, sessionSavedDir.exists());
                                    ProjectContext.set(getContext(), new ProjectContext(sessionSavedDir, listener, activity, false));
                                } catch (final Throwable tw) {
                                    logger.error(tw);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), R.string.err_loading_project, Toast.LENGTH_LONG).show();
                                            newOrFinish(listener);
                                        }
                                    });
                                }
                            } else {
                                // Reached when there is no usable saved state, no handled action
                                // and no stored session. Unlike the restore branches, it passes
                                // true to the context.
                                logger.debug("just create new empty project - first timer ...");
                                AnalyticsUtils.event(getContext(), AnalyticsItem.RestoreSession);
                                ProjectContext.set(getContext(), new ProjectContext(NewProjectDialog.createDefault(), listener, activity, true));
                            }
    }

    private void handleSharing(final Intent intent, final ProjectContextListener listener) {
        // Each listener choice leads to exactly one outcome: insert into the chosen project,
        // create a new one, or finish the activity.
        new SelectProjectDlg(getContext(), new SelectProjectDlg.Listener() {

            @Override
            public void insert(ProjectItem projectItem) {
                try {
                    insertIntoProject(intent, listener, projectItem);
                } catch (Throwable tw) {
                    // The listener methods cannot throw checked exceptions, so failures are
                    // rethrown unchecked.
                    throw new RuntimeException(tw);
                }
            }

            @Override
            public void create() {
                try {
                    createNewProjectForContent(intent, listener);
                } catch (Throwable tw) {
                    throw new RuntimeException(tw);
                }
            }

            @Override
            public void cancel() {
                activity.finish();
            }
        }).show();
    }

    /**
     * Project creation runs inside a spinner task that cannot be cancelled, so the user cannot
     * leave before a context is set.
     */
    private void createNewProjectForContent(final Intent intent, final ProjectContextListener listener) {
        TaskWithSpinner task = new TaskWithSpinner(getContext(), R.string.common_please_wait) {
            @Override
            protected void executeTask() {
                // Each new project gets its own unique working directory before the images are
                // read into it.
                File dir = Directories.getUniqueWorkingDirectory(getContext());
                try {
                    Project project = NewProjectDialog.createProject(dir, new ImageProjectRequest(ProjectContextResolver.this.activity, intent, Directories.getMiscDirectory(getContext())));
                    // A null project means the intent's images could not be loaded. The user sees
                    // a toast, and a default project is opened so the activity still has a
                    // context.
                    if (project == null) {
                        ProjectContextResolver.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), getContext().getString(R.string.err_loading_images), Toast.LENGTH_LONG).show();
                            }
                        });
                        ProjectContext.set(getContext(), new ProjectContext(NewProjectDialog.createDefault(), listener, ProjectContextResolver.this.activity, true));
                    } else
                        ProjectContext.set(getContext(), new ProjectContext(project, dir, listener, ProjectContextResolver.this.activity, true));
                } catch (Throwable tw) {
                    throw new RuntimeException(tw);
                }
            }
        };
        task.setCancelable(false);
        task.start();
        // Logged right after start, so it can appear before the task has finished.
        logger.debug("somebody shares with us");
    }

    /**
     * Opens the chosen project as the current context, then adds each readable shared image to its
     * root as a new image layer.
     */
    private void insertIntoProject(Intent intent, ProjectContextListener listener, ProjectItem projectItem) throws Throwable {
        // The selected project becomes the current context before any image is added, so the
        // layers below go into the project that context reports.
        ProjectContext.set(getContext(), new ProjectContext(projectItem.getFile(), listener, activity, false));
        ProjectContext projectContext = ProjectContext.get(getContext());
        Project project = projectContext.getProject();

        ImageProjectRequest imageProjectRequest = new ImageProjectRequest(activity, intent, Directories.getMiscDirectory(getContext()));
        imageProjectRequest.loadRequestUris();
        List<File> files = imageProjectRequest.getImageFiles();
        int success = 0;
        for (File file : files) {
            // Each layer gets a name from the root that does not clash with names already in the
            // project, including layers added earlier in this loop.
            LayerImage layerImage = new LayerImage(new Matrix(), project.getRoot().getUniqueName(LayerNamePreffix.Image));
            Size size = Size.calculateResourceSize(file);
            // Files whose size cannot be read, or whose width or height is zero, are skipped and
            // counted as failures.
            if (size != null && size.getWidth() >= 1 && size.getHeight() >= 1) {
                SerializableResource serializableResource = new SerializableResource(projectContext.getWorkingDirectory(), file);
                Matrix calculate = MatrixUtils.getPositionBasedOnRotation(file, size);
                new LayersRasterizer(projectContext).applyOnLayer(layerImage, new CanvasDrawableResource(serializableResource, calculate), null);
                project.getRoot().add(layerImage);
                success++;
            } else
                logger.debug(file, " - dimensions are too small");
        }
        // Any skipped file triggers one toast: for 3 files with one 0x0 image, success is 2
        // against a size of 3, so the toast shows and two layers are kept.
        if (success != files.size())
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), getContext().getString(R.string.err_loading_images), Toast.LENGTH_LONG).show();
                }
            });
        // One history entry covers all inserted layers, including when none were added.
        projectContext.pushHistory(ProjectHistoryType.layer_inserted);
    }

    private void newOrFinish(ProjectContextListener listener) {
        // The Runnable handed to the dialog finishes the activity whenever the dialog runs it.
        NewProjectDialog.showNewProjectDialog(getContext(), listener, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    /**
     * Activity.runOnUiThread runs the task at once if already on the UI thread, otherwise it posts
     * it.
     */
    private void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * Throws IOException if any entry name, resolved against targetDir and canonicalised, lands
     * outside targetDir. The canonical form collapses "..", so "../x" resolves to the parent of
     * targetDir and is rejected.
     */
    private static void checkZipEntries(File zip, File targetDir) throws IOException {
        String basePath = targetDir.getCanonicalPath();
        // The trailing separator keeps sibling names from matching: with base "/p/a" the prefix is
        // "/p/a/", so "/p/ab/x" fails even though it starts with "/p/a".
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryPath = new File(targetDir, entry.getName()).getCanonicalPath();
                // An entry resolving exactly to the base directory itself is accepted.
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix))
                    throw new IOException("Archive entry outside project directory: " + entry.getName());
            }
        } finally {
            // Closing in finally releases the archive whether the scan passes or throws.
            zipFile.close();
        }
    }

    private Context getContext() {
        return activity;
    }

    /**
     * Does nothing when no context is set. Errors are logged and swallowed, so saving state never
     * interrupts the lifecycle callback.
     */
    public void saveInstanceState(Bundle outState) {
        ProjectContext projectContext = ProjectContext.get(getContext());
        if (projectContext != null)
            try {
                String sessionDirectory = projectContext.getWorkingDirectory().getAbsolutePath();
                // A working directory already removed is not recorded, so resolve will not try to
                // restore it.
                if (!new File(sessionDirectory).exists()) {
                    logger.debug("Session already deleted", sessionDirectory);
                    return;
                }
                outState.putString(SESSION, sessionDirectory);
                Bundle sessionBundle = new Bundle();
                // The clipper, history, position, selection and timestamps are all stored as
                // strings keyed by ProjectContext.BundleKeys names.
                sessionBundle.putString(ProjectContext.BundleKeys.clipper.name(), SerializableRegion.encode(projectContext.getClipper()));
                sessionBundle.putString(ProjectContext.BundleKeys.history.name(), String.valueOf(projectContext.getHistory().encode()));
                sessionBundle.putString(ProjectContext.BundleKeys.position.name(), String.valueOf(projectContext.getProjectPosition().encode()));
                sessionBundle.putString(ProjectContext.BundleKeys.clipboardAndSelection.name(), String.valueOf(projectContext.getSelectionUtil().encode()));
                sessionBundle.putString(ProjectContext.BundleKeys.lastModified.name(), String.valueOf(projectContext.getLastModified()));
                sessionBundle.putString(ProjectContext.BundleKeys.lastSaved.name(), String.valueOf(projectContext.getLastSaved()));
                // These extra values go to a "session" file inside the working directory, not into
                // outState, which holds only the path.
                saveBundleToFile(sessionBundle, new File(sessionDirectory, "session"));
            } catch (Throwable tw) {
                logger.error(tw);
            }
    }

    // Writes the bundle's parcel bytes to the given file
    private void saveBundleToFile(Bundle bundle, File file) throws IOException {
        // Only a missing or unopenable file is rethrown unchecked. Other IOExceptions from writing
        // pass through as declared.
        try {
            FileOutputStream os = new FileOutputStream(file);
            Parcel parcel = Parcel.obtain();
            bundle.writeToParcel(parcel, 0);
            os.write(parcel.marshall());
            os.flush();
            os.close();
            parcel.recycle();
        } catch (FileNotFoundException fnfex) {
            throw new RuntimeException(fnfex);
        }
    }

    /**
     * Records the session path only for a plain launch, no action, view or send. For edit and
     * content requests, the previously stored path is left as it was.
     */
    public void storeSessionForReopen(Intent intent) {
        final String action = intent.getAction();
        if (action == null
                || action.equals(Intent.ACTION_MAIN)
                || action.equals(Intent.ACTION_VIEW)
                || action.equals(Intent.ACTION_SEND)
                || action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            new ActivityPrefs().setLastSession(getContext(), getCurrentSessionDirectory(ProjectContext.get(getContext())).getAbsolutePath());
        }
    }

    /**
     * Prefers the project's real directory and falls back to its working directory when that is
     * null. With no context, the result is an empty path, which getAbsolutePath resolves against
     * the process's current directory.
     */
    private File getCurrentSessionDirectory(ProjectContext projectContext) {
        File sessionDirectory;
        if (projectContext == null)
            sessionDirectory = new File("");
        else {
            sessionDirectory = new File("");
            File realDir = projectContext.getRealDirectory();
            File workingDir = projectContext.getWorkingDirectory();
            sessionDirectory = realDir == null ? workingDir : realDir;
        }
        return sessionDirectory;
    }

    /**
     * Exposes the stored path without an instance. It returns null when nothing has been stored.
     */
    public static String getLastSession(Context context) {
        return new ActivityPrefs().getLastSession(context);
    }

}
