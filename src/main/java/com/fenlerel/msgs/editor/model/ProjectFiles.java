/*
 * Manages two directories for each open project. The working directory receives history and images
 * during editing; the real directory holds the saved project file and thumbnail. Each directory
 * has a DIR_LINK_FILE holding the absolute path of the other, and the pair counts as linked only
 * when both files point at each other. initProjectDir picks or creates the working directory and
 * has the context's history restore from one side. Static helpers check links, remove them and
 * delete working directories that no longer link anywhere.
 */
package com.fenlerel.msgs.editor.model;

import android.content.Context;

import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.projects.StorageOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProjectFiles {
    public static final MsgsLogger logger = MsgsLogger.get(ProjectFiles.class);

    public static final String FILE_HISTORY_CATALOG = "history";
    public static final String FILE_IMAGE_CATALOG = "images";
    public static final String FILE_WORK_DIR = "working";
    public static final String PROJECTS_DIR_NAME = "resources";
    public static final String SESSION_FILE = "session";
    public static final String FILE_THUMBNAIL = "thumbnail";
    public static final String FILE_PROJECT = "project";
    public static final String FILE_THUMBNAIL_LEGACY = "thumbnail.png";

    private File workingDirectory;
    private File realDirectory;
    private ProjectContext projectContext;

    public ProjectFiles(ProjectContext projectContext) throws Throwable{
        this.projectContext = projectContext;
    }

    /**
     * Uses getProjectContext().getContext() and getHistory(), so the context must already have
     * both assigned.
     */
    public void initProjectDir(File realDirectory) throws Throwable {
        StorageOptions storageOptions = new StorageOptions(getProjectContext().getContext());
        File linkedDir;
        if (realDirectory != null && realDirectory.exists()) {
            // A working directory is passed here when a session is restored from the "SESSION"
            // path. Its real directory is recovered from the link, and history is restored only if
            // the history catalog exists.
            if (isWorkingDirectory(realDirectory)) {
                setWorkingDirectory(realDirectory);
                if (isLinked(realDirectory)) {
                    setRealDirectory(getLinkForDirectory(realDirectory));
                }
                if (getHistoryCatalogFile().exists()) {
                    getProjectContext().getHistory().restoreFromWorkingDirectory();
                }
            } else {
                setRealDirectory(realDirectory);
                if (isLinked(realDirectory)) {
                    linkedDir = getLinkForDirectory(realDirectory);
                } else {
                    linkedDir = null;
                }
                // A working directory still linked to this project holds edits from an earlier
                // session and is reused. Only when its history fails to restore is a fresh working
                // directory created below.
                if (linkedDir != null) {
                    setWorkingDirectory(linkedDir);
                    boolean restored = getProjectContext().getHistory().restoreFromWorkingDirectory();
                    if (restored) {
                        return;
                    }
                }
                // assertDirectory has to come before linkDirectories, which writes the link file
                // into the new working directory. History is then restored from the real
                // directory.
                setWorkingDirectory(storageOptions.createNewWorkingDirectory());
                FileUtils.assertDirectory(getWorkingDirectory());
                linkDirectories(getRealDirectory(), getWorkingDirectory());
                getProjectContext().getHistory().restoreFromRealDirectory();
            }
        } else {
            // Covers a null or missing directory, i.e. a project with no saved location. The real
            // directory stays null until changeRealDirectory sets one.
            setWorkingDirectory(storageOptions.createNewWorkingDirectory());
            setRealDirectory(null);
        }
    }

    /**
     * True only for an existing directory whose parent is named PROJECTS_DIR_NAME and which is
     * mutually linked with another directory.
     */
    public static boolean isProjectLocked(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory() && dir.getParentFile().getName().equals(PROJECTS_DIR_NAME)) {
            return isLinked(dir);
        } else {
            return false;
        }
    }

    public ProjectContext getProjectContext(){
        return projectContext;
    }

    /**
     * The working directory is deleted first. getLinkForDirectory on the real directory then finds
     * its target missing and returns null, so only the real directory's own link file is removed.
     */
    public void discardWorkingDirectory() {
        FileUtils.deleteDir(getWorkingDirectory());
        if (getRealDirectory() != null) {
            unLinkDirectories(getRealDirectory());
        }
    }

    /**
     * A null or missing directory is ignored. Otherwise the old real directory's links are removed
     * before linking the new one, so the working directory ends up pointing only at the new one.
     */
    public void changeRealDirectory(File directory) {
        if (directory != null && directory.exists()) {
            if (getRealDirectory() != null) {
                unLinkDirectories(getRealDirectory());
            }
            setRealDirectory(directory);
            linkDirectories(getRealDirectory(), getWorkingDirectory());
        }
    }

    public void linkWorkingAndRealDirectory(){
        linkDirectories(getRealDirectory(), getWorkingDirectory());
    }

    /**
     * The project file's modification time, or 0 when no real directory exists on disk.
     */
    public long getLastSaved(){
        if (realDirectory != null && realDirectory.exists()) {
            return getProjectFile().lastModified();
        } else {
            return 0;
        }
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(File workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public File getRealDirectory() {
        return realDirectory;
    }

    public void setRealDirectory(File realDirectory) {
        this.realDirectory = realDirectory;
    }

    public File getImageCatalogFile() {
        return new File(getWorkingDirectory(), FILE_IMAGE_CATALOG);
    }

    public File getHistoryCatalogFile() {
        return new File(getWorkingDirectory(), FILE_HISTORY_CATALOG);
    }

    public File getProjectFile(){
        return new File(getRealDirectory(), FILE_PROJECT);
    }

    public File getThumbnailFile(){
        return new File(getRealDirectory(), FILE_THUMBNAIL);
    }

    /**
     * Decided from the path text alone: "/x/working/abc" has the parent "/x/working" and gives
     * true.
     */
    private static boolean isWorkingDirectory(File file) {
        if (file != null) {
            String parent = file.getParent();
            if (parent != null) {
                return parent.endsWith(FILE_WORK_DIR);
            }
        }
        return false;
    }

    public static String suggestCopyOfProjectName(Context context, File original) {
        return FileUtils.suggestCopyOfDir(original);
    }

    public static String suggestNewProjectName(Context context) {
        File defDir = new StorageOptions(context).suggestWritableRoot(null).getProjectsRoot();
        return FileUtils.suggestUntitledDir(defDir);
    }

    /**
     * Returns null when there is no link file, when it reads as null, when the stored path does
     * not exist, or when it names the directory itself by canonical path. Surrounding whitespace
     * in the stored path is trimmed.
     */
    public static File getLinkForDirectory(File directory) {
        File linkTo;
        linkTo = null;
        if (directory != null && directory.exists()) {
            File linkFile = new File(directory, DIR_LINK_FILE);
            if (linkFile.exists()) {
                try {
                    String linkPath = FileUtils.read(linkFile);
                    if (linkPath != null) {
                        linkPath = linkPath.trim();
                        linkTo = new File(linkPath);
                        if (!linkTo.exists()) {
                            logger.debug("!linkTo.exists()");
                            return null;
                        } else if (linkTo.getCanonicalPath().equals(directory.getCanonicalPath())) {
                            logger.debug("link dirs are the same");
                            return null;
                        }
                    }

                } catch (IOException e) {
                    // keep whatever link was resolved before the failure
                }
            }
        }
        return linkTo;
    }

    public static final String DIR_LINK_FILE = "linksto.txt";

    /**
     * Writes d2's absolute path into d1's link file and then the reverse. Errors are only logged:
     * if the second write fails, only d1 points at d2 and areLinked reports false.
     */
    public static void linkDirectories(File d1, File d2) {
        try {
            FileUtils.save(new File(d1, DIR_LINK_FILE), d2.getAbsolutePath());
            FileUtils.save(new File(d2, DIR_LINK_FILE), d1.getAbsolutePath());
        } catch (Throwable t) {
            logger.error(t);
        }
    }

    public static boolean isLinked(File dir) {
        File link = getLinkForDirectory(dir);
        return areLinked(dir, link);
    }

    /**
     * The partner is found through dir's own link file, so the partner's file is deleted first and
     * dir's own file last.
     */
    public static void unLinkDirectories(File dir) {
        if (dir != null && dir.exists()) {
            File linkedDir = getLinkForDirectory(dir);
            if (linkedDir != null) {
                FileUtils.deleteFile(new File(linkedDir, DIR_LINK_FILE));
            }
            FileUtils.deleteFile(new File(dir, DIR_LINK_FILE));
        }
    }

    /**
     * Counts as orphaned every directory under the working root whose link does not resolve. That
     * includes a partner that was deleted and a working directory that was never linked, such as
     * one from a project never saved. A missing working root makes listFiles return null, which
     * gives an empty list.
     */
    private static List<File> getOrphanedWorkingDirectories(Context context) {
        ArrayList<File> orphaned = new ArrayList<>();
        File workingRoot = new StorageOptions(context).getWorkingRoot();
        File[] directories = workingRoot.listFiles();
        if (directories == null) {
            return orphaned;
        }
        for (File file : directories) {
            if (file.isDirectory()) {
                File linkedTo = getLinkForDirectory(file);
                if (linkedTo == null) {
                    logger.debug("found new orphaned dir", file);
                    orphaned.add(file);
                }
            }
        }
        return orphaned;
    }

    /**
     * The contents of each directory are removed before the directory itself.
     */
    public static void cleanOrphanedWorkingDirectories(Context context) {
        logger.debug("will cleanOrphanedWorkingDirectories ..............................");
        List<File> orphaned = getOrphanedWorkingDirectories(context);
        for (File dir : orphaned) {
            FileUtils.deleteContents(dir);
            FileUtils.deleteDir(dir);
        }
        logger.debug("clean done ........................................");
    }

    /**
     * Both directions must match. File.equals compares path names, not canonical paths, so the
     * stored absolute paths must equal the File objects given. A relative File for the same
     * directory does not match.
     */
    public static boolean areLinked(File dir1, File dir2) {
        if (dir1 == null || dir2 == null) {
            return false;
        }
        File l1 = getLinkForDirectory(dir1);
        File l2 = getLinkForDirectory(dir2);
        return l1 != null && l2 != null && l1.equals(dir2) && l2.equals(dir1);
    }

    /**
     * True only when a real directory is set and the mutual link still holds on disk.
     */
    public boolean hasRealDirectory() {
        return getRealDirectory() != null && areLinked(getRealDirectory(), getWorkingDirectory());
    }
}
