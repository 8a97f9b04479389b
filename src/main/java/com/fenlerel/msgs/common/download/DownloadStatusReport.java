/*
 * Snapshot of one DownloadManager row, read at the cursor's current position into a status type, a
 * progress value from 0 to 100 and the local file name.
 */
package com.fenlerel.msgs.common.download;

import android.app.DownloadManager;
import android.database.Cursor;

public class DownloadStatusReport {

    public static enum Type {pending, downloading, paused, unzipping, success, error}

    private Type type;
    private int progess;
    private String fileName;

    public DownloadStatusReport(Cursor c) {
        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        long totalSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        long bytesSoFar = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

        // Failed downloads also report 100, so progress alone cannot tell failure from success;
        // check getType.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            type = Type.success;
            progess = 100;

        } else if (status == DownloadManager.STATUS_PENDING) {
            type = Type.pending;
            progess = 0;
        } else if (status == DownloadManager.STATUS_PAUSED) {
            type = Type.paused;
            // Example: 25 of 200 bytes gives (int) 12.5 = 12. Float division means a zero total
            // does not throw: 0/0 is NaN, which casts to 0.
            progess = (int)(100f * bytesSoFar / totalSize);
        } else if (status == DownloadManager.STATUS_RUNNING) {
            type = Type.downloading;
            progess = (int)(100f * bytesSoFar / totalSize);

        } else if (status == DownloadManager.STATUS_FAILED) {
            type = Type.error;
            progess = 100;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public Type getType() {
        return type;
    }

    public int getProgess() {
        return progess;
    }
}
