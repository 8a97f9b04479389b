/*
 * IntentService that handles a completion intent on its worker thread: it reads the item id, file
 * name and handler class name extras, creates the named class by reflection and calls
 * onItemDownloaded.
 */
package com.fenlerel.msgs.common.download;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class DownloadProcessService extends IntentService {
    public DownloadProcessService() {
        super(DownloadProcessService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String itemId = intent.getExtras().getString(DownloadContentManager.EXTRA_ITEM_ID);
            String itemFile = intent.getExtras().getString(DownloadContentManager.EXTRA_ITEM_FILE);
            String handlerClassName = intent.getExtras().getString(DownloadContentManager.EXTRA_ITEM_HANDLER);

            // The item id and file name may be null; only a missing class name is rejected here.
            if (handlerClassName == null) {
                throw new RuntimeException("no handler name");
            }

            Class<? extends DownloadHandler> handlerClass = (Class<? extends DownloadHandler>) Class.forName(handlerClassName);

            DownloadHandler handler = handlerClass.newInstance();
            handler.onItemDownloaded(this, itemId, itemFile);

        } catch (Throwable t) {
            // Any failure, including a class that cannot be found or created, is rethrown wrapped.
            throw new RuntimeException(t);

        } finally {
            // Runs even on failure, releasing the wake lock that startWakefulService acquired.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
