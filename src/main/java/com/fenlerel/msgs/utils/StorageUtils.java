package com.fenlerel.msgs.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the application keeps its files: the writable base directory, the scratch directory for
 * temporary pictures and the directory error reports are written to.
 */
public class StorageUtils {

    private static final String MISC_DIR = "misc";
    private static final String ERROR_DIR = "errors";
    private static final String ERROR_REPORT_ZIP = "error-report.zip";

    /**
     * The app directory on the primary external storage when that is mounted and the directory
     * can be created, otherwise the app directory in internal storage.
     */
    public static File getWriteableBaseDir(Context context, String appDirName) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = new File(Environment.getExternalStorageDirectory(), appDirName);
            // isDirectory comes first because mkdirs returns false for a directory that already
            // exists. A mkdirs that fails on a mounted card falls through to internal storage.
            if (external.isDirectory() || external.mkdirs()) {
                return external;
            }
        }
        File internal = new File(context.getFilesDir(), appDirName);
        if (internal.isDirectory() || internal.mkdirs()) {
            return internal;
        }
        // Reached only when neither storage gives a directory. The method declares no throws, so
        // this exception is unchecked and callers never get null.
        throw new NoWritableDirectoryFoundException();
    }

    /**
     * Scratch directory for pictures handed to and from other apps, so it lies in external storage
     * when there is one; it is created if missing.
     */
    public static File getMiscDirectory(Context context) {
        File dir = new File(getShareableCacheRoot(context), MISC_DIR);
        // The result of mkdirs is ignored, because false also means the directory was already
        // there; callers get the File either way.
        dir.mkdirs();
        return dir;
    }

    /**
     * The report files are written here before they are mailed; the directory is not created here.
     */
    public static File getErrorDirectory(Context context) {
        return new File(getShareableCacheRoot(context), ERROR_DIR);
    }

    /**
     * The zip of the error directory; it lies beside that directory, not in it, so deleting the
     * directory keeps the zip.
     */
    public static File getErrorReportZip(Context context) {
        return new File(getShareableCacheRoot(context), ERROR_REPORT_ZIP);
    }

    public static boolean supportIsStorageEmulated() {
        return Environment.isExternalStorageEmulated();
    }

    /**
     * The external cache, which mail and camera apps can read, or the internal cache without one.
     */
    private static File getShareableCacheRoot(Context context) {
        File external = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is not available.
        return external != null ? external : context.getCacheDir();
    }
}
