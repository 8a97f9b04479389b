/*
 * Wakeful receiver that hands each download-complete broadcast to DownloadContentManager, which
 * may start DownloadProcessService holding a wake lock.
 */
package com.fenlerel.msgs.common.download;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class DownloadCompletedReceiver extends WakefulBroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadContentManager.processDownloadComplete(context, intent);
    }
}
