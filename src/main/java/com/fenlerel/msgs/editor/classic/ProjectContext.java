package com.fenlerel.msgs.editor.classic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;

import com.fenlerel.msgs.editor.model.Clipboard;
import com.fenlerel.msgs.editor.model.DataManager;
import com.fenlerel.msgs.editor.model.Directories;
import com.fenlerel.msgs.editor.model.ProjectContextDirectoryMgr;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.model.ProjectContextWrapper;
import com.fenlerel.msgs.editor.model.ProjectDecoder;
import com.fenlerel.msgs.editor.model.ProjectEncoder;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.model.ProjectPosition;
import com.fenlerel.msgs.editor.model.ResourceManager;
import com.fenlerel.msgs.editor.model.SelectionUtil;
import com.fenlerel.msgs.editor.model.SelectionUtilImpl;
import com.fenlerel.msgs.editor.rasterizer.DrawHelper;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.editor.settings.FontsManager;
import com.fenlerel.msgs.geometry.Size;
import com.fenlerel.msgs.io.FileUtils;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * One open classic project: the project, its selection, clipper, clipboard and view position, the
 * undo history and the two directories it lives in. Edits go into a working directory; the real
 * (saved) directory, when there is one, is linked to it and gets the working files on save. The
 * directory holds the project ("project"), its paints, paths and regions ("data"), the resource
 * table ("resources") with one file per resource, and a thumbnail.
 */
public class ProjectContext {

    public static final MsgsLogger logger = MsgsLogger.get(ProjectContext.class);

    /**
     * Keys of the session bundle that ProjectContextResolver writes into the working directory;
     * the constructor that opens a directory reads them back.
     */
    public enum BundleKeys {clipper, history, position, clipboardAndSelection, lastModified, lastSaved}

    /**
     * Name of the session file in the working directory. When it is there, the directory-opening
     * constructor restores the session from it.
     */
    private static final String FILE_SESSION = "session";
    /** largest thumbnail area in pixels **/
    private static final int THUMBNAIL_AREA = 256 * 256;

    private final ProjectContextListener listener;
    private final FontsManager fontsManager;
    private final DataManager dataManager = new DataManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final ProjectHistory history = new ProjectHistory();
    private final ProjectPosition projectPosition = new ProjectPosition();
    /**
     * This receives this while project, listener and the directories are still null, because field
     * initializers run before the constructor body.
     */
    private final SelectionUtil selectionUtil = new SelectionUtilImpl(this);
    private final File workingDirectory;

    private Project project;
    private SerializableRegion clipper;
    private Clipboard clipboard;
    private DrawHelper drawHelper;
    private File realDirectory;
    private String exportName;
    private long lastModified;
    private long lastSaved;

    /**
     * A new project in a new "Untitled-N" working directory.
     */
    public ProjectContext(Project project, ProjectContextListener listener, Activity activity, boolean isNew) throws Throwable {
        // Making a new "Untitled-N" working directory needs the Activity, so this constructor
        // takes one rather than a plain Context.
        this(project, ProjectContextDirectoryMgr.createNewEmptyWorkingDirectory(activity), listener, activity, isNew);
    }

    /**
     * A new project whose working directory is given (its resources may already be stored
     * there). A new project is unsaved, so isNew makes it dirty from the start.
     */
    public ProjectContext(Project project, File workingDirectory, ProjectContextListener listener, Context context, boolean isNew) throws Throwable {
        this.listener = listener;
        this.fontsManager = FontsManager.get(context);
        // The directory is checked before any field takes it, so a bad directory fails
        // construction.
        FileUtils.assertDirectory(workingDirectory);
        this.workingDirectory = workingDirectory;
        this.project = project;
        this.lastModified = System.currentTimeMillis();
        // A lastSaved of 0 is below any current time, so isDirty is true until the first save.
        this.lastSaved = isNew ? 0 : lastModified;
    }

    /**
     * Opens a classic project directory. A working directory is used as it is, together with the
     * real directory it is linked to. A real directory reuses the working directory linked to it,
     * which holds the unsaved changes, or is copied into a new linked working directory. When the
     * working directory has a saved session, the clipper, history, view position, selection and
     * dirty state come back from it.
     */
    public ProjectContext(File directory, ProjectContextListener listener, Activity activity, boolean isNew) throws Throwable {
        this.listener = listener;
        this.fontsManager = FontsManager.get(activity);

        // This is null when the directory has no link, for example a working directory that was
        // never saved.
        File linked = ProjectContextDirectoryMgr.getLinkForDirectory(directory);
        File workingRoot = ProjectContextDirectoryMgr.getBaseWorkingDirectory(activity);
        // A directory counts as a working one only when its parent is the base working directory.
        // Canonical forms are compared so that relative or symlinked paths still match.
        if (directory.getCanonicalFile().getParentFile().equals(workingRoot.getCanonicalFile())) {
            workingDirectory = directory;
            // realDirectory may be null here, and saves then stay in the working directory.
            realDirectory = linked;
        } else {
            realDirectory = directory;
            if (linked != null) {
                workingDirectory = linked;
            } else {
                workingDirectory = ProjectContextDirectoryMgr.createNewEmptyWorkingDirectory(activity);
                // The real directory's "linksto.txt" is named in the copy call. linkDirectories
                // then writes the link for the new pair.
                FileUtils.copyDir(directory, workingDirectory, "linksto.txt");
                ProjectContextDirectoryMgr.linkDirectories(workingDirectory, directory);
            }
        }

        // Data and resources must be decoded before the project, because decodeProject resolves
        // the project's references through these two managers.
        dataManager.decode(FileUtils.loadJsonObject(new File(workingDirectory, Directories.FILE_DATA)));
        resourceManager.decode(FileUtils.loadJsonArray(new File(workingDirectory, Directories.FILE_RESOURCES)), workingDirectory);
        project = decodeProject(FileUtils.loadJsonObject(new File(workingDirectory, Directories.FILE_PROJECT)));

        lastModified = System.currentTimeMillis();
        // This is the same dirty rule as for a new project. A saved session read below overrides
        // both times.
        lastSaved = isNew ? 0 : lastModified;

        // The session is read last so that its stored lastModified and lastSaved replace the times
        // just set.
        File sessionFile = new File(workingDirectory, FILE_SESSION);
        if (sessionFile.exists()) {
            restoreSession(readBundle(sessionFile));
        }
    }

    // finding the context

    public static ProjectContext get(Context context) {
        // The context must implement ProjectContextWrapper, or this cast throws
        // ClassCastException.
        return ((ProjectContextWrapper) context).getProjectContext();
    }

    public static void set(Context context, ProjectContext projectContext) {
        ((ProjectContextWrapper) context).setProjectContext(projectContext);
    }

    public static void addListner(Context context, ProjectContextListener listener) {
        ((ProjectContextWrapper) context).addListener(listener);
    }

    public void triggerUpdate() {
        // Contexts may have no listener, and updates are then silently dropped.
        if (listener != null) {
            listener.onProjectContextChange();
        }
    }

    // model

    public Project getProject() {
        return project;
    }

    public SelectionUtil getSelectionUtil() {
        return selectionUtil;
    }

    /**
     * The single selected layer, or null when none or several are selected.
     */
    public Layer getSelection() {
        String id = getSelectionUtil().getSingleLayer();
        return id == null ? null : project.getRoot().findById(id);
    }

    public void setSelectedLayer(Layer layer) {
        // layer must not be null.
        getSelectionUtil().select(layer.getId());
    }

    public SerializableRegion getClipper() {
        return clipper;
    }

    /**
     * Clearing a selection that is not there changes nothing, so no update is announced (the
     * editor restarts its tool on every update).
     */
    public void setClipper(SerializableRegion clipper) {
        if (clipper == null && this.clipper == null) {
            return;
        }
        this.clipper = clipper;
        triggerUpdate();
    }

    /**
     * This sets the clipper without telling the listeners, so the current tool is not restarted.
     */
    public void updateClipperNoHistory(SerializableRegion clipper) {
        this.clipper = clipper;
    }

    public Clipboard getClipboard() {
        return clipboard;
    }

    public void setClipboard(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    public ProjectPosition getProjectPosition() {
        return projectPosition;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /**
     * Cached renderings of the project; made again when the artboard size no longer matches, e.g.
     * after a crop or an undo across one. A replaced helper is not recycled, since previewers
     * built from it may still draw until their tool restarts.
     */
    public DrawHelper getDrawHelper() {
        // The helper is compared with the live project size on every call, so a crop or an undo
        // swaps the project and the next call rebuilds it.
        if (drawHelper == null || drawHelper.getWidth() != project.getWidth() || drawHelper.getHeight() != project.getHeight()) {
            drawHelper = new DrawHelper(this);
        }
        return drawHelper;
    }

    /**
     * The cached renderings are made again on next use, and the listeners (the editor restarts its
     * tool) are told.
     */
    public void onResume() {
        // Clearing the helper forces getDrawHelper to build a fresh one on next use.
        drawHelper = null;
        triggerUpdate();
    }

    // history

    public ProjectHistory getHistory() {
        return history;
    }

    /**
     * Stores the current project and clipper as a new version. Every version except the one that
     * marks a newly set context counts as a modification.
     */
    public void pushHistory(ProjectHistoryType type) {
        try {
            logger.debug("push version:", type);
            JSONObject encoded = new ProjectEncoder(project, dataManager, resourceManager).encode();
            history.addVersion(new ProjectHistory.Version(type, encoded, SerializableRegion.encode(clipper)));
            getSelectionUtil().update();
            // Only the version that marks a newly set context leaves lastModified alone, so
            // setting a context does not make it dirty.
            if (type != ProjectHistoryType.project_context_changed) {
                lastModified = System.currentTimeMillis();
            }
            triggerUpdate();
        } catch (Throwable t) {
            logger.error(t);
            // The failure is rethrown unchecked, so callers of pushHistory need not declare
            // Throwable.
            throw new RuntimeException(t);
        }
    }

    public void undo() throws Throwable {
        // At the first version there is nothing to undo, and the call does nothing.
        if (history.canUndo()) {
            restore(history.undo());
        }
    }

    public void redo() throws Throwable {
        if (history.canRedo()) {
            restore(history.redo());
        }
    }

    /**
     * Drops the paints, paths, regions and resources that neither the project nor any history
     * version refers to; their resource files are deleted.
     */
    public void optimizeProjectUp2History() {
        try {
            // Fresh managers are used so that they collect only what the current project and the
            // stored versions refer to.
            DataManager usedData = new DataManager();
            ResourceManager usedResources = new ResourceManager();
            new ProjectEncoder(project, usedData, usedResources).encode();
            for (ProjectHistory.Version version : history.getVersions()) {
                Project versionProject = new ProjectDecoder(dataManager, resourceManager, fontsManager, false).decode(version.getProject());
                new ProjectEncoder(versionProject, usedData, usedResources).encode();
            }
            // Resources are pruned before the data is replaced. After this, every stored version
            // must still decode against what is kept.
            resourceManager.delete(usedResources);
            dataManager.set(usedData);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    public boolean isDirty() {
        // Saving copies lastModified into lastSaved. Any later edit, undo or redo stamps a newer
        // time and makes the project dirty again.
        return lastModified > lastSaved;
    }

    public void setNotDirty() {
        lastSaved = lastModified;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getLastSaved() {
        return lastSaved;
    }

    // directories and files

    public File getWorkingDirectory() {
        return workingDirectory;
    }

    public File getRealDirectory() {
        return realDirectory;
    }

    public void setRealDirectory(File realDirectory) {
        this.realDirectory = realDirectory;
    }

    /**
     * The name of the real directory, or of the working directory while the project was never
     * saved, after a "*" when there are unsaved changes.
     */
    public String getProjectTitleIfSaved() {
        File dir = realDirectory != null ? realDirectory : workingDirectory;
        // For example, an unsaved, edited project in "Untitled-3" is titled "*Untitled-3".
        return (isDirty() ? "*" : "") + dir.getName();
    }

    /**
     * The name last used for an export; until the first export, the project's directory name.
     */
    public String getExportName() {
        return exportName != null ? exportName : (realDirectory != null ? realDirectory : workingDirectory).getName();
    }

    public void setExportName(String exportName) {
        this.exportName = exportName;
    }

    /**
     * Writes the project, data, resource table and thumbnail into the working directory; with
     * toReal the working directory is then copied into the real directory, when there is one.
     */
    public void saveProjectContext(boolean toReal) {
        try {
            // The context's own managers are written, so the working directory also keeps entries
            // that only history versions use.
            writeProject(workingDirectory, new ProjectEncoder(project, dataManager, resourceManager).encode(), dataManager, resourceManager);
            // While the project was never saved, toReal writes nothing beyond the working
            // directory.
            if (toReal && realDirectory != null) {
                saveProjectContextToReal();
            }
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Copies the working directory over the real one, links the two again and marks the project
     * saved.
     */
    public void saveProjectContextToReal() throws IOException {
        // realDirectory must be set before this call.
        ProjectContextDirectoryMgr.saveWorkingChanges(realDirectory, workingDirectory);
        ProjectContextDirectoryMgr.linkDirectories(workingDirectory, realDirectory);
        setNotDirty();
    }

    public void saveAs(File directory) throws IOException {
        // The old link is dropped first, so the working directory does not stay tied to the
        // previous location. saveProjectContextToReal links it to the new one.
        ProjectContextDirectoryMgr.unLinkDirectories(workingDirectory);
        setRealDirectory(directory);
        saveProjectContextToReal();
    }

    /**
     * Writes a stand-alone copy of the project into directory: only the data and resources the
     * project uses, with their resource files.
     */
    public void export(File directory) throws Throwable {
        DataManager usedData = new DataManager();
        ResourceManager usedResources = new ResourceManager();
        // Encoding into empty managers fills them with only what this project refers to.
        JSONObject encoded = new ProjectEncoder(project, usedData, usedResources).encode();
        writeProject(directory, encoded, usedData, usedResources);
        // The resource files are copied after the resource table has been written.
        usedResources.copyAll(directory);
    }

    /**
     * Deletes the working directory with all unsaved changes and drops its link to the real
     * directory.
     */
    public void discardChanges() {
        try {
            // A failure to close is only logged, so the working directory is still deleted.
            resourceManager.close(false);
        } catch (IOException e) {
            logger.error(e);
        }
        // The project's previews are released before their files go.
        project.getRoot().recycleCache();
        ProjectContextDirectoryMgr.unLinkDirectories(workingDirectory);
        FileUtils.deleteDir(workingDirectory);
    }

    /**
     * Two contexts over the same working directory are the same open project (reopening the
     * project that is open reuses its working directory), so replacing one by the other must not
     * discard the changes.
     */
    @Override
    public boolean equals(Object o) {
        // Only the working directory counts, and hashCode uses the same field to match.
        return o instanceof ProjectContext && ((ProjectContext) o).workingDirectory.equals(workingDirectory);
    }

    @Override
    public int hashCode() {
        return workingDirectory.hashCode();
    }

    // helpers

    private Project decodeProject(JSONObject encoded) throws Throwable {
        return new ProjectDecoder(dataManager, resourceManager, fontsManager, true).decode(encoded);
    }

    /**
     * Puts the project and clipper of a history version in place; the old project's previews are
     * released.
     */
    private void restore(ProjectHistory.Version version) throws Throwable {
        Project old = project;
        // The new project is decoded before the old one is released. A failed decode therefore
        // leaves the current project and clipper untouched.
        project = decodeProject(version.getProject());
        clipper = SerializableRegion.decode(version.getClipper());
        old.getRoot().recycleCache();
        getSelectionUtil().update();
        // An undo or redo counts as a modification, so undoing back to the saved state still
        // leaves the project dirty.
        lastModified = System.currentTimeMillis();
        triggerUpdate();
    }

    private void writeProject(File directory, JSONObject encoded, DataManager data, ResourceManager resources) throws Throwable {
        FileUtils.save(new File(directory, Directories.FILE_PROJECT), encoded.toString());
        FileUtils.save(new File(directory, Directories.FILE_DATA), data.encode().toString());
        FileUtils.save(new File(directory, Directories.FILE_RESOURCES), resources.encode());
        // THUMBNAIL_AREA is 65536 pixels. A 1024 x 512 artboard (524288 pixels) is therefore eight
        // times over the limit.
        Size thumbnail = Size.scaleToMaxArea(new Size(project.getWidth(), project.getHeight()), THUMBNAIL_AREA);
        new LayersRasterizer(project).quickExport(Bitmap.CompressFormat.PNG, new File(directory, Directories.FILE_THUMBNAIL), thumbnail);
    }

    /**
     * Reads a bundle written as parcel bytes by ProjectContextResolver.
     */
    private Bundle readBundle(File file) throws IOException {
        // The file length is cast to int, so the session must stay under 2 GB.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // A read may return fewer bytes than asked for, so this loops. If the file ends early,
            // the remaining bytes stay zero.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        // A Parcel comes from a shared pool and must be recycled. Its position is rewound to 0
        // after unmarshall so that reading starts at the beginning.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            // This class's loader lets the bundle resolve the app's own classes.
            return parcel.readBundle(getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    private void restoreSession(Bundle session) throws Throwable {
        clipper = SerializableRegion.decode(session.getString(BundleKeys.clipper.name()));
        String encodedHistory = session.getString(BundleKeys.history.name());
        // A session without a history keeps the empty one this context started with.
        if (encodedHistory != null) {
            history.decode(encodedHistory);
        }
        String position = session.getString(BundleKeys.position.name());
        // A view without a position was written through String.valueOf as "null".
        if (!"null".equals(position)) {
            projectPosition.decode(position);
        }
        selectionUtil.decode(session.getString(BundleKeys.clipboardAndSelection.name()));
        // Both times must be present. A missing or malformed value throws NumberFormatException
        // and fails the open.
        lastModified = Long.parseLong(session.getString(BundleKeys.lastModified.name()));
        lastSaved = Long.parseLong(session.getString(BundleKeys.lastSaved.name()));
    }
}
