/*
 * Holds the state of one open project: the current Project, the selection region (clipper), undo
 * history, files on disk, view position and pixel clipboard. Both constructors prepare directories
 * through ProjectFiles, which may restore history, so the Android context and the history must be
 * assigned before initProjectDir runs. Undo and redo replace both the project and the clipper with
 * the ones stored in the chosen version, and pushHistory records the current state. The selection
 * helpers turn the clipper into regions trimmed to the canvas.
 */
package com.fenlerel.msgs.editor.model;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;

import com.fenlerel.msgs.common.serialize.SerializablePath;
import com.fenlerel.msgs.common.serialize.SerializableRegion;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Project;
import com.fenlerel.msgs.editor.rsc.ResourcesManager;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ProjectContext{

    public static final MsgsLogger logger = MsgsLogger.get(ProjectContext.class);

    private final Context context;
    private final ProjectFiles projectFiles = new ProjectFiles(this);
    private final ProjectHistory history;
    private final ProjectPosition projectPosition = new ProjectPosition();
    private SerializableRegion clipper = null;
    /**
     * Constructed with this, so the clipboard reads the selection and working layer of this
     * context.
     */
    private PixelsClipboard pixelsClipboard = new PixelsClipboard(this);
    /**
     * A random UUID is drawn per instance, so opening the same directory again gives a different
     * id.
     */
    private final String id;
    private Project project;


    /*Constructor used to open existing Project*/
    public ProjectContext(Context context, ResourcesManager resourcesManager, File projectRoot) throws Throwable {
        this.id = UUID.randomUUID().toString();
        this.history = new ProjectHistory(this, resourcesManager);

        this.context = context;
        projectFiles.initProjectDir(projectRoot);
        // The project and clipper come from whichever history version initProjectDir restored.
        ProjectHistory.ProjectVersion version = history.getCurrentVersion();
        this.project = version.getProject();
        this.clipper = version.getClipper();
    }

    /*Constructor used to create New Project*/
    public ProjectContext(Context context, ResourcesManager resourcesManager, File projectRoot, Project project) throws Throwable {
        this.id = UUID.randomUUID().toString();
        this.history = new ProjectHistory(this, resourcesManager);

        this.context = context;
        projectFiles.initProjectDir(projectRoot);

        this.project = project;
        this.clipper = null;

        // The init version is recorded before the first flat layer becomes the working layer. An
        // empty layer tree leaves the working layer unset.
        history.addVersion(HistoryType.init);

        List<Layer> flatLayers = project.getRoot().getFlatLayers();
        if (!flatLayers.isEmpty()) {
            project.setWorkingLayer(flatLayers.get(0));
        }
    }

    /**
     * ProjectParamsResolver reads this key back and reopens this working directory when the
     * activity is recreated.
     */
    public void saveInstanceState(Bundle outState) {
        outState.putString(
                "SESSION",
                getWorkingDirectory().getAbsolutePath()
        );
    }

    /**
     * Wraps any failure in a RuntimeException so callers do not have to declare Throwable.
     */
    public void mergeToRealDirectory(){
        try {
            getHistory().mergeToRealDirectory();
        } catch (Throwable t){
            throw new RuntimeException(t);
        }
    }

    /**
     * A clean history returns false at once. Otherwise the two timestamps are compared: history
     * created at 1000 ms and last modified at 1500 ms is dirty, while equal times are not.
     */
    public boolean isDirty(){
        if (getHistory().isClean()) {
            return false;
        }
        long lastSaved = getHistory().getHistoryCreated();
        long lastModified = getHistory().getLastModified();
        logger.error("lastSaved", new Date(lastSaved), "lastModified", new Date(lastModified));
        return lastModified > lastSaved;
    }

    public void setNotDirty() {
        getHistory().setNotDirty();
    }

    public String getId(){
        return id;
    }

    public Context getContext(){
        return context;
    }

    public PixelsClipboard getPixelsClipboard(){
        return pixelsClipboard;
    }

    public File getWorkingDirectory() {
        return getProjectFiles().getWorkingDirectory();
    }

    public ProjectFiles getProjectFiles() {
        return projectFiles;
    }

    public void undo() throws Throwable {
        if (history.canUndo()) {
            ProjectHistory.ProjectVersion version = history.undo();
            project = version.getProject();
            setClipper(version.getClipper());
        }
    }

    public void redo() throws Throwable {
        if (history.canRedo()) {
            ProjectHistory.ProjectVersion version = history.redo();
            project = version.getProject();
            setClipper(version.getClipper());
        }
    }

    /**
     * The working layer is refreshed before the snapshot so the version reflects it. A failure is
     * logged and rethrown unchecked.
     */
    public void pushHistory(HistoryType name) {
        try {
            logger.debug("push version:", name);
            project.refreshWorkingLayer();
            history.addVersion(name);
        } catch (Throwable t){
            logger.error(t);
            throw new RuntimeException(t);
        }
    }

    /**
     * Builds a new region on each call and trims the selection to the canvas rectangle
     * (0,0,width,height). For example, a selection from (-10,-10) to (50,50) on a 100x80 project
     * becomes (0,0)-(50,50). With no selection it returns the whole canvas.
     */
    public SerializableRegion getClipperOrProjectBounds(){
        SerializableRegion clipper;
        if (getClipper() != null) {
            clipper = new SerializableRegion(getClipper());
            clipper.add(Region.Op.INTERSECT, new SerializablePath(new RectF(
                    0,
                    0,
                    project.getWidth(),
                    project.getHeight()
            )));
        } else {
            clipper = new SerializableRegion(new RectF(
                    0,
                    0,
                    project.getWidth(),
                    project.getHeight()
            ));
        }
        return clipper;
    }

    /**
     * Returns null when nothing is selected, unlike getRegionClipper, which falls back to the
     * whole project.
     */
    public Region getRegionClipperOnly(){
        if (getClipper() == null) {
            return null;
        }
        return getClipper().getRegion(getProject().getProjectBounds());
    }

    public Region getRegionClipper(){
        return getClipperOrProjectBounds().getRegion(getProject().getProjectBounds());
    }

    public synchronized Project getProject(){
        return project;
    }

    public SerializableRegion getClipper() {
        return clipper;
    }

    public void setClipper(SerializableRegion clipper) {
        this.clipper = clipper;
    }

    public ProjectPosition getProjectPosition() {
        return projectPosition;
    }

    public ProjectHistory getHistory(){
        return history;
    }

    public void releaseAll() {
        project.releaseAll();
        if (pixelsClipboard != null) {
            pixelsClipboard.release();
        }
    }
}
