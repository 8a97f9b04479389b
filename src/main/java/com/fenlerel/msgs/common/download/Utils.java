package com.fenlerel.msgs.common.download;

import android.util.Log;

import com.fenlerel.msgs.common.io.ZipUtility;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Helpers of the download package: unpacking a downloaded archive and logging.
 */
public class Utils {

    private static final String TAG = "download";

    /**
     * Unpacks the downloaded zip under dir and returns the files written.
     */
    public static List<File> unzip(File zipFile, File dir) throws IOException {
        return ZipUtility.unzip(zipFile, dir);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
