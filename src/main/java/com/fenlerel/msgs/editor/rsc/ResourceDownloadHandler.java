/*
 * Passes each finished download on to the catalog, which unpacks the file and records the item as
 * installed.
 */
package com.fenlerel.msgs.editor.rsc;

import android.content.Context;

import com.fenlerel.msgs.common.download.DownloadHandler;

public class ResourceDownloadHandler implements DownloadHandler{
    @Override
    public void onItemDownloaded(Context context, String itemId, String file) {
        ResourcesCatalog.get(context).onItemDownloaded(itemId, file);
    }
}
