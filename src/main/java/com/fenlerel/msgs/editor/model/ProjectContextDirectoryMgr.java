/*
 * Manages on-disk working directories for projects under the working-directory root. It creates
 * uniquely named empty ones, copies a working directory into a save destination, and pairs two
 * directories through a linksto.txt file in each that holds the other's absolute path.
 * getLinkForDirectory is the one check for a valid link, and both unlinking and orphan cleanup
 * reuse it. Cleanup deletes every subdirectory of the root that has no valid link. All methods are
 * static and share no state besides the logger.
 */
package com.fenlerel.msgs.editor.model;

import android.content.Context;

import com.fenlerel.msgs.editor.projects.ProjectDirectories;
import com.fenlerel.msgs.io.FileUtils;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProjectContextDirectoryMgr {
    public static final MsgsLogger logger = MsgsLogger.get(ProjectContextDirectoryMgr.class);

    /**
     * Tries Untitled-1, Untitled-2 and so on under the base working directory, and returns the
     * first one that did not exist and that mkdirs created. A name that already exists, or a
     * failed mkdirs, moves on to the next number.
     */
    public static File createNewEmptyWorkingDirectory(Context c) {
        int c_ = 1;
        while (true) {
            final String defaultname = "Untitled-" + c_ + "";
            File directory = buildWorkingDirectory(defaultname, c);
            logger.debug("try to check dir ", directory);
            if (!directory.exists()) {
                logger.debug(directory, "does not exist, try to create...");
                if (directory.mkdirs()) {
                    logger.debug(directory, "created!!!");
                    return directory;
                }
            } else {
                logger.debug(directory, "already exists");
            }
            c_++;
        }
    }

    public static boolean validateName(String name, File parent) {
        return ProjectDirectories.validateProjectName(name, parent);
    }

    public static File buildWorkingDirectory(String name, Context c) {
        return new File(getBaseWorkingDirectory(c), name);
    }

    public static File getBaseWorkingDirectory(Context c) {
        return Directories.getWorkingDirectoryRoot(c);
    }

    public static void saveWorkingChanges(File dest, File workingDirectory) throws IOException {
        // Skipped when both paths resolve to the same directory, since clearing dest would then
        // wipe the source before the copy. Otherwise dest is emptied, the working directory's
        // session file is deleted so it is not carried over, and the rest is copied.
        if (!dest.getCanonicalPath().equals(workingDirectory.getCanonicalPath())) {
            FileUtils.deleteContents(dest);
            FileUtils.deleteFile(new File(workingDirectory, "session"));
            FileUtils.copyDir(workingDirectory, dest);
        }
    }

    /**
     * Returns the directory named in dir's linksto.txt only when it exists and is not dir itself
     * by canonical path. A null or missing dir, a missing link file, a missing target or a
     * self-link gives null. IOExceptions are logged here, not thrown to the caller.
     */
    public static File getLinkForDirectory(File dir) {
        logger.debug("will check directory", dir);
        File linkedDir = null;
        if (dir != null && dir.exists()) {
            File linkFile = new File(dir, "linksto.txt");
            logger.debug("linkFile", linkFile);

            if (linkFile.exists() == true) {
                try {
                    String path = FileUtils.read(linkFile);
                    logger.debug("file utils read", path);

                    if (path != null) {
                        // Trimmed so a trailing newline or spaces in the file do not become part
                        // of the path.
                        path = path.trim();
                        linkedDir = new File(path);
                        File test = new File(path, "linksto.txt");
                        logger.debug("will check if something inside exists ... ", test, test.exists());
                        if (linkedDir.exists() == false) {
                            logger.debug("!linkTo.exists()");
                            linkedDir = null;
                        } else {
                            if (linkedDir.getCanonicalPath().equals(dir.getCanonicalPath()) == true) {
                                logger.debug("link dirs are the same");
                                linkedDir = null;
                            }
                        }
                    }
                } catch (IOException e) {
                    logger.error("While reading link file: ", e);
                }
            }

        }
        return linkedDir;
    }

    /**
     * Writes each directory's absolute path into the other's linksto.txt, making the link two-way.
     * Any Throwable is logged and swallowed, so a failure on the second write leaves only file1
     * pointing at file2.
     */
    public static void linkDirectories(File file1, File file2) {
        try {
            FileUtils.save(new File(file1, "linksto.txt"), file2.getAbsolutePath());
            FileUtils.save(new File(file2, "linksto.txt"), file1.getAbsolutePath());
        } catch (Throwable e) {
            logger.error("error creating links");
        }
    }

    /**
     * Only checks that the link file is present. Unlike getLinkForDirectory, it does not confirm
     * that the target exists or differs from dir.
     */
    public static boolean isLinked(File dir) {
        boolean rv = false;

        if (dir != null && dir.exists()) {
            File linkFile = new File(dir, "linksto.txt");
            rv = linkFile.exists();
        }

        return rv;
    }

    public static void unLinkDirectories(File dir) {
        if (dir != null && dir.exists()) {
            // now check link file and delete from other location
            File linkedDir = getLinkForDirectory(dir);
            // The partner was resolved from dir's own link file, so that lookup has to come before
            // the file is deleted below. A dangling or self link resolves to null and leaves any
            // other directory untouched.
            if (linkedDir != null) {
                FileUtils.deleteFile(new File(linkedDir, "linksto.txt"));
            }
            // now delete own link file;
            FileUtils.deleteFile(new File(dir, "linksto.txt"));
        }
    }

    /**
     * Collects every subdirectory of the working root for which getLinkForDirectory finds no valid
     * partner. Directories with no link file, a dangling link or a self-link all count. A root
     * that cannot be listed yields an empty list.
     */
    private static List<File> getOrphanedWorkingDirectories(Context c) {
        List<File> dirs = new ArrayList<File>();
        File wdroot = Directories.getWorkingDirectoryRoot(c);
        File[] files = wdroot.listFiles();
        if (files == null) {
            return dirs;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                File linkedDir = getLinkForDirectory(file);
                if (linkedDir == null) {
                    // possible orphaned
                    logger.debug("found new orphaned dir", file);
                    dirs.add(file);
                }
            }
        }
        return dirs;
    }

    /**
     * Removes each orphan by clearing its contents first and then deleting the emptied directory
     * itself.
     */
    public static void cleanOrphanedWorkingDirectories(Context c) {
        logger.debug("will cleanOrphanedWorkingDirectories ..............................");
        for (File file : getOrphanedWorkingDirectories(c)) {
            FileUtils.deleteContents(file);
            FileUtils.deleteDir(file);
        }
        logger.debug("clean done ........................................");
    }
}
