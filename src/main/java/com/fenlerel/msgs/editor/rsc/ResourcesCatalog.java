/*
 * Tracks downloadable resource packs in a private preferences file keyed by item id, each value a
 * JSON record of status, id, path, type and title. install saves a pending record and starts the
 * download; when it finishes, ResourceDownloadHandler calls onItemDownloaded, which unzips the
 * archive into the type's resources root, marks the record installed and broadcasts an added
 * update. uninstall deletes the files, marks the record notpresent and broadcasts a removal. get
 * builds a fresh instance on every call, so all lasting state lives in the preferences and not in
 * the object.
 */
package com.fenlerel.msgs.editor.rsc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenlerel.msgs.common.download.DownloadContentManager;
import com.fenlerel.msgs.common.download.DownloadStatusReport;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.io.Source;
import com.fenlerel.msgs.common.io.SourceUtil;
import com.fenlerel.msgs.editor.projects.StorageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * Downloadable resources catalog
 */
public class ResourcesCatalog {

    /**
     * Extra keys of the update broadcast; triggerUpdate writes the same strings as literals, so a
     * change here must be made there too.
     */
    public static final String resourceType = "resourceType";
    public static final String resourcesId = "resourcesId";
    public static final String source = "source";
    public static final String updateType = "updateType";


    /**
     * The record is saved before the download starts, so status reports pending and
     * onItemDownloaded can find the item when the handler is called back.
     */
    public void install(String id, String title, ResourceType resourceType, String path) {
        CatalogItem item = new CatalogItem(ItemStatus.pending, id, null, title, resourceType);
        save(item);
        DownloadContentManager.download(context, item.getItemId(), path, ResourceDownloadHandler.class);
    }

    /**
     * Throws RuntimeException when the id was never stored or has no recorded path; a directory is
     * deleted with its contents, anything else as a single file. The record is kept with status
     * notpresent rather than removed.
     */
    public void uninstall(String id) {
        CatalogItem item = find(id);
        if(item==null) {
            throw new RuntimeException();
        }
        if(item.getPath()==null) {
            throw new RuntimeException();
        }
        File path = new File(item.getPath());
        if (path.isDirectory()) {
            FileUtils.deleteDir(path);
        } else {
            FileUtils.deleteFile(path);
        }
        item.setStatus(ItemStatus.notpresent);
        save(item);
        triggerUpdate(item.getType(), UpdateType.removed, id,null);
    }

    public static enum UpdateType {
        added, removed
    }

    /**
     * Returns 0 both for unknown ids and when the download manager has no report for the item.
     */
    public int progress(String id) {
        CatalogItem item = find(id);
        if(item!=null) {
            DownloadStatusReport report = DownloadContentManager.report(context, item.getItemId());
            if (report != null) {
                return report.getProgess();
            }
        }
        return 0;
    }

    /**
     * Ids never stored count as notpresent, the same as uninstalled ones.
     */
    public ItemStatus status(String id) {
        CatalogItem item = find(id);
        if (item == null) {
            return ItemStatus.notpresent;
        }
        return item.getStatus();
    }

    /**
     * Returns null when the id is not stored; unlike getResourceFilesByType it checks neither
     * status nor type, and any parse failure is rethrown as RuntimeException.
     */
    public ResourceByType getResourceById(String id) {
        ResourceByType resource=null;
        try {
            String jsonsring = preferences().getString(id,null);
            CatalogItem item = jsonsring!=null ? new CatalogItem(jsonsring):null;
            if(item!=null) {
                File file = new File(item.getPath());
                resource = new ResourceByType(item.getItemId(), item.getTitle(), new Source.FS(file));
            }
        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
        return resource;
    }

    /**
     * Parses every stored record, so one unreadable entry makes the whole call throw. Only
     * installed records of the given type are returned; for example, a pending fonts pack or an
     * installed stickers pack is skipped when asking for fonts.
     */
    public List<ResourceByType> getResourceFilesByType(ResourceType resourceType) {
        try {
            SharedPreferences sp = preferences();
            Map<String, ?> all = sp.getAll();
            List<ResourceByType> resources = new ArrayList<ResourceByType>();
            for (String k : all.keySet()) {
                String value = String.valueOf(all.get(k));
                CatalogItem item = new CatalogItem(value);
                if (item.getStatus()==ItemStatus.installed && item.getType() == resourceType) {
                    ResourceByType file = new ResourceByType(item.getItemId(), item.getTitle(), new Source.FS(new File(item.getPath())));
                    resources.add(file);
                }
            }
            return resources;
        } catch(Throwable th) {
            throw new RuntimeException(th);
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(ResourcesCatalog.class.getName(), Context.MODE_PRIVATE);
    }

    public static enum ItemStatus {
        pending,
        notpresent,
        installed
    };

    /**
     * One persisted catalog record; toJson and the JSON constructor use the same five keys.
     */
    private static class CatalogItem {
        private ItemStatus status;
        private String itemId;
        private String path;
        private ResourceType type;
        private String title;

        public String getTitle() {
            return title;
        }

        /**param jsonstring must contain status, type, path and itemId*/
        private CatalogItem(String jsonstring) throws Throwable {
            JSONObject jo = new JSONObject(jsonstring);
            // valueOf throws on an empty or unknown name, so a record missing status or type
            // cannot be loaded.
            this.status = ItemStatus.valueOf(jo.optString("status"));
            this.type = ResourceType.valueOf(jo.optString("type"));
            this.path = jo.optString("path");
            this.itemId = jo.optString("itemId");
            // Only title defaults to null when absent.
            this.title = jo.optString("title",null);
        }

        private CatalogItem(ItemStatus status, String id, String path, String title, ResourceType type) {
            this.status = status;
            this.itemId = id;
            this.path = path;
            this.type = type;
            this.title = title;
        }

        public String toJson() {
            try {
                JSONObject jo = new JSONObject();
                jo.put("status", status.name());
                jo.put("itemId", itemId);
                jo.put("path", path);
                jo.put("type", type.name());
                jo.put("title", title);
                return jo.toString();
            } catch(Throwable th) {
                throw new RuntimeException(th);
            }
        }

        public ItemStatus getStatus() {
            return status;
        }

        public void setStatus(ItemStatus status) {
            this.status = status;
        }

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String id) {
            this.itemId = id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public ResourceType getType() {
            return type;
        }

        public void setType(ResourceType type) {
            this.type = type;
        }
    }

    private Context context;

    private ResourcesCatalog(Context context) {
        this.context = context;
    }

    /**
     * Returns null for an unknown id; a stored value that fails to parse is rethrown as
     * RuntimeException.
     */
    private CatalogItem find(String id) {
        try {
            CatalogItem item = null;
            String jsonstring = preferences().getString(id,null);
            item = jsonstring!=null ? new CatalogItem(jsonstring):null;
            return item;
        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * commit writes synchronously, so a receiver handling the broadcast sent right after can
     * already read the new record.
     */
    private void save(CatalogItem item) {
        preferences().edit().putString(item.getItemId(), item.toJson()).commit();
    }

    /**
     * Expects a record saved by install; marks it installed with its unpacked path and announces
     * it.
     */
    private void create(String id, String path) {
        CatalogItem item = find(id);
        item.setPath(path);
        item.setStatus(ItemStatus.installed);
        save(item);
        triggerUpdate(item.getType(), UpdateType.added, id, path);
    }

    /**
     * ResourcesManager's receiver uses only the type, update kind and id, and reloads the resource
     * from the catalog by id.
     */
    private void triggerUpdate(ResourceType type, UpdateType updateType, String resourcesId, String resourcePath) {
        Intent intent = new Intent(INTENT_FILTER);
        intent.putExtra("resourceType", type.name());
        intent.putExtra("updateType", updateType.name());
        // removals carry no file path
        if (resourcePath != null) {
            intent.putExtra("source", SourceUtil.serialize(new Source.FS(new File(resourcePath))));
        }
        intent.putExtra("resourcesId", resourcesId);
        context.sendBroadcast(intent);
    }

    /**
     * Callback from ResourceDownloadHandler with the downloaded archive's path; the item must
     * already be stored, as install does.
     */
    public void onItemDownloaded(String itemId, String file) {
        CatalogItem item = find(itemId);
        ResourceType type = item.getType();
        StorageOptions storage = new StorageOptions(context);
        File workdir = storage.getResourcesRoot(type);
        // The first unzipped entry, the pack's folder or its one file, is recorded as the item's path.
        File f = FileUtils.unzip(new File(file), workdir).get(0);
        create(itemId, f.getAbsolutePath());
    }

    public static ResourcesCatalog get(Context context) {
        return new ResourcesCatalog(context);
    }

    /**
     * Id, title and file-system source of an installed pack, as handed to ResourcesManager to
     * build a category.
     */
    public static class ResourceByType {
        private String id;
        private String name;
        private Source source;

        public ResourceByType(String id, String name, Source source) {
            this.id = id;
            this.name = name;
            this.source = source;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Source getSource() {
            return source;
        }
    }

    /**
     * Action of the update broadcast; ResourcesManager registers its receiver for it.
     */
    public static final String INTENT_FILTER = "RESOURCES_CATALOG_UPDATED";
}
