/*
 * Names the app's folders and files and resolves directories either under the writable base
 * directory from StorageUtils or under the app's private files directory. Most getters only build
 * File objects. initBuffers deletes or creates files, and getUniqueWorkingDirectory only checks
 * for existence.
 */
package com.fenlerel.msgs.editor.model;

import android.content.Context;
import android.os.Environment;

import com.fenlerel.msgs.utils.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Directories {

    public static final String APP_DIR_NAME     = "FenleRel PhotoSuite";

    public static final String FILE_BUFFERS_DIR = "buffers";

    public static final String PROJECT_DIR_NAME = "resources";

    public static final String FILE_WORK_DIR = "working";

    public static final String FILE_UNTITLED = "Untitled";

    private static final File DIRECTORY_DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

    public static final String FILE_PROJECT = "project";
    
    public static final String FILE_CLIPPER = "clipper";
    
    public static final String FILE_DATA = "data";

    public static final String FILE_RESOURCES = "resources";

    public static final String FILE_THUMBNAIL = "thumbnail";

    public static final String FILE_THUMBNAIL_LEGACY = FILE_THUMBNAIL + ".png";

    public static final String FILE_AUTOBACKUP = "autobackup";


    /**
     * returns the root of the working directories inside the writeable base dir; it is not created here
     **/
    public static File getWorkingDirectoryRoot(Context context) {
        File workDir = new File(getWriteableBaseDir(context), FILE_WORK_DIR);
        return workDir;
    }

    /**
     * returns a not yet existing directory under the working root, named after the current time
     */
    public static File getUniqueWorkingDirectory(Context context) {
        File workingDir = getWorkingDirectoryRoot(context);
        File projectFile = new File(workingDir, getTimeString());
        // Keeps generating names until one does not exist; the directory itself is not created
        // here.
        while (projectFile.exists()) {
            projectFile = new File(workingDir, getTimeString());
        }
        return projectFile;
    }

    private static String getTimeString() {
        Calendar cal = Calendar.getInstance();
        // Names carry year, month, day, minutes, seconds and milliseconds. Locale.US keeps the
        // digits ASCII whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-mm-ss-SSS", Locale.US);
        return sdf.format(cal.getTime());
    }

    public static File getTypefacesDirectory(Context context) {
        return new File(getWriteableBaseDir(context), "typefaces");
    }

    public static File getExportsMSPPDirectory(Context context) {
        return new File(getWriteableBaseDir(context), "exports");
    }

    public static File getExportsIMGDirectory(Context context) {
        // File(parent, child) resolves the child under the parent even with the leading slash, so
        // this nests media/photosuite inside the base dir.
        return new File(getWriteableBaseDir(context), "/media/photosuite");
    }

    private static File getWriteableBaseDir(Context context) {
        return StorageUtils.getWriteableBaseDir(context, APP_DIR_NAME);
    }

    public static File getBuffersDirectory(Context context) {
        // Buffers sit in the app's private files directory, not in the writable base dir used by
        // the other getters.
        return new File(context.getFilesDir(), FILE_BUFFERS_DIR);
    }

    /**
     * clears the files in the <buffers> folder, or creates the folder if it is missing
     **/
    public static void initBuffers(Context context) {
        // Only direct children are deleted; File.delete removes only files and empty directories,
        // so subdirectories with content remain.
        File buffersDir = getBuffersDirectory(context);

        if (buffersDir.exists() && buffersDir.isDirectory()) {
            for (File ch : buffersDir.listFiles()) {
                ch.delete();
            }
        } else {
            buffersDir.mkdirs();
        }
    }

    public static File getMiscDirectory(Context context) {
        return StorageUtils.getMiscDirectory(context);
    }
}
