/*
 * Finds and holds, in static fields, the folders where projects are stored.
 * initializeProjectDirectories must run first: it builds one resources folder under the app folder
 * of each external storage and picks the default directory from SharedPreferences. The other
 * getters only read the fields it sets, and setDefaultDirectory changes the default and persists
 * it.
 */
package com.fenlerel.msgs.editor.projects;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.fenlerel.msgs.io.FileUtils;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.utils.SdUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles internal, external and default project directories.
 */
public class ProjectDirectories {
    private static File defaultDir;

    /**
     * Returns false when no storage path is found or when no resources folder can be created. In
     * that case defaultDir is left unchanged.
     */
    public static boolean initializeProjectDirectories(Context context) {
        internalProjectDir = null;
        appFolderProjectDir = null;

        List<String> externalPaths = SdUtils
                .enumExternalStorages(context, false);
        // Falls back to probing primary external storage only when enumeration finds nothing.
        if (externalPaths.size() < 1) {
            String externalDir = getExternalDirIfAvailable();
            if (externalDir == null) {
                return false;
            } else {
                externalPaths.add(externalDir);
            }
        }
        externalProjectDirs = new ArrayList<File>();
        for (String path : externalPaths) {
            File rscDir = new File(new File(path, "FenleRel PhotoSuite"),
                    "resources");
            if (rscDir.exists() || rscDir.mkdirs()) {
                externalProjectDirs.add(rscDir);
            }
        }
        if (externalProjectDirs.isEmpty()) {
            return false;
        }

        SharedPreferences preferences = context.getSharedPreferences(
                ProjectDirectories.class.getName(), Context.MODE_PRIVATE);
        // Uses the stored path if present and otherwise the first resources folder. If the stored
        // path can neither be found nor created, it reverts to that first folder.
        defaultDir = new File(preferences.getString(
                SharedPreferencesNames.defaultDirectory.name(),
                externalProjectDirs.get(0).getPath()));
        if (!(defaultDir.exists() || defaultDir.mkdirs())) {
            defaultDir = externalProjectDirs.get(0);
        }

        return true;
    }

    /**
     * Checks that primary external storage is writable by saving a small test file in the app
     * folder and deleting it. Returns the storage root on success, or null if saving throws or the
     * file is not there afterwards.
     */
    private static String getExternalDirIfAvailable() {

        String externalDir = null;
        File testFile;
        String sdPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        testFile = new File(new File(sdPath, "FenleRel PhotoSuite"),
                "test.txt");
        testFile.getParentFile().mkdirs();
        try {
            FileUtils.save(testFile, "test");
            if (testFile.exists()) {
                testFile.delete();
                externalDir = sdPath;
            }
        } catch (Throwable ex) {
            externalDir = null;
            logger.error(ex);
        }

        return externalDir;
    }

    /**
     * Goes two levels up from a project directory, past resources and the app folder, to reach the
     * storage root that SdUtils names.
     */
    public static String getSdCardName(File projectDir) {
        return SdUtils.getExternalCardName(projectDir.getParentFile()
                .getParent());
    }

    /**
     * Persists with commit, so the write finishes before the method returns.
     */
    public static void setDefaultDirectory(File dir, Context context) {
        defaultDir = dir;
        SharedPreferences preferences = context.getSharedPreferences(
                ProjectDirectories.class.getName(), Context.MODE_PRIVATE);
        preferences
                .edit()
                .remove(SharedPreferencesNames.defaultDirectory.name())
                .putString(SharedPreferencesNames.defaultDirectory.name(),
                        dir.getPath()).commit();
    }

    /**
     * A name is valid only when nothing with that name exists in dir.
     */
    public static boolean validateProjectName(String name, File dir) {
        return !(new File(dir, name)).exists();
    }

    public static File getDefaultDirectory() {
        return defaultDir;
    }

    public static List<File> getExternalDirectories() {
        return externalProjectDirs;
    }

    public static File getInternalDirectory() {
        return internalProjectDir;
    }

    public static File getAppDirectory() {
        return appFolderProjectDir;
    }

    /**
     * Lists the external folders first, then the internal and app folders when they are set. It
     * reads externalProjectDirs, so initialization must have set it.
     */
    public static List<File> getAllDirectories() {
        List<File> externals = getExternalDirectories();
        File internal = getInternalDirectory();
        File app = getAppDirectory();
        List<File> result = new ArrayList<File>();
        result.addAll(externals);
        if (null != internal)
            result.add(internal);
        if (null != app)
            result.add(app);
        return result;
    }

    private static enum SharedPreferencesNames {
        defaultDirectory
    }

    private static List<File> externalProjectDirs;
    private static File internalProjectDir;
    private static File appFolderProjectDir;
    public static final MsgsLogger logger = MsgsLogger
            .get(ProjectDirectories.class);
}
