/*
 * Completion callback; implementations need a public no-argument constructor for reflective
 * creation.
 */
package com.fenlerel.msgs.common.download;

import android.content.Context;

public interface DownloadHandler {
    void onItemDownloaded(Context context, String itemId, String fileName);
}
