/*
 * Queues downloads through the system DownloadManager and routes each completion to a per-item
 * handler class. download enqueues the request and records the task in a private preferences
 * catalog under two keys: the download id maps to the item id, and the item id maps to the task's
 * JSON. On completion, processDownloadComplete finds the task by download id, reads the row's
 * status for the local file name and starts DownloadProcessService wakefully with the item id, the
 * file name and the handler class name as extras. report serves this path and callers that poll
 * progress.
 */
package com.fenlerel.msgs.common.download;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.io.File;

public class DownloadContentManager {

    public static final File TEMPDIR = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DownloadContentManager.class.getSimpleName());

    public static final String EXTRA_ITEM_ID = "item.id";
    public static final String EXTRA_ITEM_FILE = "item.file";
    public static final String EXTRA_ITEM_HANDLER = "item.handler";

    public static void download(Context context, String itemId, String uri, Class<? extends DownloadHandler> handlerClass){

        DownloadManager manager = DownloadContentManager.manager(context);

        Uri res = Uri.parse(uri);
        DownloadManager.Request req = new DownloadManager.Request(res);
        // The id from enqueue is what the completion broadcast carries, and the catalog key built
        // from it links that broadcast back to the item.
        long downloadId = manager.enqueue(req);

        DownloadContentManager.addToCatalog(context, new DownloadContentTask(itemId, downloadId, handlerClass));
    }

    protected static void processDownloadComplete(Context context, Intent intent) {
        long downloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        DownloadContentTask task = DownloadContentManager.findByDownloadId(context, downloadId);

        // Completions with no catalog entry are dropped without starting the service.
        if (task == null) {
            Utils.log("not app specific");
            return;
        }

        // If the download row is gone there is no report, and the completion is ignored.
        DownloadStatusReport report = DownloadContentManager.report(context, task.getItemid());
        if (report == null) {
            Utils.log("download row missing");
            return;
        }
        ComponentName name = new ComponentName(context.getPackageName(), DownloadProcessService.class.getName());
        // The incoming broadcast intent is reused and pointed at the service component, so its
        // DownloadManager extras travel along with the three item extras.
        intent = intent.setComponent(name);
        intent.putExtra(EXTRA_ITEM_ID, task.getItemid());
        intent.putExtra(EXTRA_ITEM_FILE, report.getFileName());
        intent.putExtra(EXTRA_ITEM_HANDLER, task.getHandlerClassName());
        WakefulBroadcastReceiver.startWakefulService(context, intent);
    }

    /**
     * Looks up the task by item id, queries DownloadManager for that download's row and wraps it;
     * returns null when the item was never catalogued or the system no longer has the row.
     */
    public static DownloadStatusReport report(Context context, String itemid){
        DownloadStatusReport result = null;
        DownloadContentTask task = DownloadContentManager.findByItemId(context, itemid);

        if(task == null){
            return result;
        }

        DownloadManager downloadManager = DownloadContentManager.manager(context);

        Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(task.getDownloadId()));

        if(c.moveToFirst()){
            result = new DownloadStatusReport(c);
        }

        // Closed on both branches; the report has already copied the values it needs from the row.
        c.close();

        return result;
    }

    private static DownloadManager manager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(DownloadContentManager.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * Two entries per task: download 42 for item "a" stores "42"→"a" and "a"→task JSON.
     * Downloading the same item again overwrites its JSON, so the old download id's key then leads
     * to the new task.
     */
    private static void addToCatalog(Context context, DownloadContentTask content) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString(String.valueOf(content.getDownloadId()), content.getItemid());
        editor.putString(content.getItemid(), content.toJsonString());
        // commit writes synchronously, so both entries are saved before download returns.
        editor.commit();
    }

    private static DownloadContentTask findByItemId(Context context, String itemid) {
        String json = preferences(context).getString(itemid, null);
        DownloadContentTask content = (json != null) ? new DownloadContentTask(json) : null;
        return content;
    }

    /**
     * Two-step lookup, download id to item id and then item id to task JSON; null if either key is
     * missing.
     */
    private static DownloadContentTask findByDownloadId(Context context, long downloadId) {
        String itemid = preferences(context).getString(String.valueOf(downloadId), null);
        DownloadContentTask content = (itemid != null) ? DownloadContentManager.findByItemId(context, itemid) : null;
        return content;
    }
}
