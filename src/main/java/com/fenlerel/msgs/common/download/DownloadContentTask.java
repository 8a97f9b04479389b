/*
 * Immutable record of one queued download, holding its DownloadManager id, the item id and the
 * handler class name, with a JSON form that DownloadContentManager stores in preferences and reads
 * back. The handler class is kept by name so the service can create it later by reflection.
 */
package com.fenlerel.msgs.common.download;

import org.json.JSONObject;

public class DownloadContentTask {

    private final long downloadId;
    private final String itemid;
    private final String handlerClassName;

    public DownloadContentTask(String itemid, long downloadId, Class<? extends DownloadHandler> handlerClass) {
        this.downloadId = downloadId;
        this.itemid = itemid;
        this.handlerClassName = handlerClass.getName();
    }

    /**
     * If any of the three keys is missing or has the wrong type, parsing fails with a
     * RuntimeException wrapping the JSON error.
     */
    public DownloadContentTask(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            this.downloadId = jo.getLong("downloadId");
            this.itemid = jo.getString("itemid");
            this.handlerClassName = jo.getString("handlerClassName");
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Writes the same three keys the JSON constructor reads, so a round trip gives back an equal
     * task.
     */
    public String toJsonString() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("downloadId", downloadId);
            jo.put("itemid", itemid);
            jo.put("handlerClassName", handlerClassName);
            return jo.toString();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    public long getDownloadId() {
        return downloadId;
    }

    public String getItemid() {
        return itemid;
    }

    public String getHandlerClassName() {
        return handlerClassName;
    }
}
