/*
 * Keeps an undo/redo history of project snapshots. Each snapshot is serialized as JSON into its
 * own "v<n>" file in the working directory, next to a catalog of image files that several
 * snapshots can share. addVersion drops any redo branch and trims the oldest snapshots past MAX.
 * It then saves the new snapshot and rewrites both the history catalog and the image catalog, so
 * that restoreFromWorkingDirectory can rebuild the same state later. Each image is tagged with the
 * version that created it and the last version that used it, so discarding a snapshot deletes only
 * the images tied to that version. undo and redo move a cursor and reload the snapshot from disk,
 * and mergeToRealDirectory writes the current snapshot, with PNG images, into the real directory.
 */
package com.fenlerel.msgs.editor.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.io.IOHelper;
import com.fenlerel.msgs.common.io.JsonWrapper;
import com.fenlerel.msgs.common.serialize.SerializableRegion;
import com.fenlerel.msgs.common.serialize.SerializableResource;
import com.fenlerel.msgs.utils.ImageBuffer;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.layers.Project;
import com.fenlerel.msgs.editor.rsc.ResourceType;
import com.fenlerel.msgs.editor.rsc.ResourcesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ProjectHistory {

    public static final MsgsLogger logger = MsgsLogger.get(ProjectHistory.class);
    /**
     * Trimming runs before a new snapshot is appended, so the version list can reach MAX + 1
     * entries: with 10 entries a new add gives 11, and the next add trims back to 10 and appends
     * to reach 11 again.
     */
    public static final int MAX = 10;

    /**
     * These constants are the keys of every JSON object written and read here, so each
     * encode/decode pair must use the same constant for a field.
     */
    private enum Names {project, clipper, current, versions, selected, name, index, id, versionCreated, versionUsed, counter, width, height, created, images}

    /**
     * Rewraps nested objects and arrays as Helper, so the results can be passed straight to the
     * decode(Helper) methods of the inner classes.
     */
    private class Helper extends IOHelper<Names> {

        private Helper() {
        }

        private Helper(JSONObject jsonObj) {
            super(jsonObj);
        }

        private Helper(File f) {
            super(f);
        }

        @Override
        public IOHelper<Names> getHelper(Names value) {
            // super.getHelper returns a base IOHelper; wrapping its JSON object again gives the
            // Helper subtype.
            return new Helper(super.getHelper(value).getJsonObject());
        }

        @Override
        public List<Helper> getHelpersArray(Names value) {
            List<? extends IOHelper<Names>> l = super.getHelpersArray(value);
            List<Helper> out = new ArrayList<Helper>();
            for (IOHelper<Names> hh : l) {
                out.add(new Helper(hh.getJsonObject()));
            }
            return out;
        }
    }

    /**
     * One image file in the working directory, named by its id. versionCreated is the snapshot
     * that first stored the file, and versionUsed is the latest snapshot that referenced it.
     */
    public class ImageCatalogItem {

        private int versionUsed;
        private int versionCreated;
        private String id;
        private int width;
        private int height;

        private ImageCatalogItem() {
        }

        /**
         * versionUsed stays 0 here; ImageCatalog.set assigns it immediately afterwards.
         */
        private ImageCatalogItem(String id, int v, int w, int h) {
            this.versionCreated = v;
            this.id = id;
            this.width = w;
            this.height = h;
        }

        public String getId() {
            return id;
        }

        public int getVersionUsed() {
            return versionUsed;
        }

        public int getVersionCreated() {
            return versionCreated;
        }

        public Helper encode() throws Throwable {
            Helper h = new Helper();
            h.setInt(Names.versionUsed, versionUsed);
            h.setInt(Names.versionCreated, versionCreated);
            h.setInt(Names.width, width);
            h.setInt(Names.height, height);
            h.setString(Names.id, id);
            return h;
        }

        public void decode(Helper h) {
            id = h.getString(Names.id);
            versionCreated = h.getInt(Names.versionCreated);
            versionUsed = h.getInt(Names.versionUsed);
            width = h.getInt(Names.width);
            height = h.getInt(Names.height);
        }
    }

    public class ImageCatalog {

        private Map<String, ImageCatalogItem> imageCatalogue = new HashMap<String, ImageCatalogItem>();

        /**
         * The first call for an id records the creating version and the size. Later calls keep
         * those values and only move versionUsed: set("a",3,..) then set("a",5,..) leaves created
         * 3, used 5.
         */
        public void set(String id, int version, int w, int h) {
            if (!imageCatalogue.containsKey(id)) {
                imageCatalogue.put(id, new ImageCatalogItem(id, version, w, h));
            }
            imageCatalogue.get(id).versionUsed = version;
        }

        /**
         * With old=true, entries are matched on versionUsed and this is called for snapshots
         * dropped from the front of the history. With old=false, entries are matched on
         * versionCreated, for dropped redo snapshots. For an entry created 3 and used 5, releasing
         * version 3 as old keeps it, and releasing version 5 as new keeps it too.
         */
        private void releaseItems(int version, boolean old) {
            // Ids are collected first and removed afterwards, because removing from a HashMap
            // while iterating its key set throws ConcurrentModificationException.
            Set<String> delete = new HashSet<String>();
            for (Iterator<String> i = imageCatalogue.keySet().iterator(); i.hasNext(); ) {
                String id = i.next();
                ImageCatalogItem item = imageCatalogue.get(id);
                if (old && item.versionUsed == version) {
                    delete.add(id);
                }
                if (!old && item.versionCreated == version) {
                    delete.add(id);
                }
            }
            for (Iterator<String> i = delete.iterator(); i.hasNext(); ) {
                String id = i.next();
                imageCatalogue.remove(id);
                File imgFile = new File(getResourcesDirectory(), id);
                FileUtils.deleteFile(imgFile);
            }
        }

        public void releaseOldItems(int version) {
            releaseItems(version, true);
        }

        public void releaseNewItems(int version) {
            releaseItems(version, false);
        }

        public Helper encode() throws Throwable {
            List<Helper> arr = new ArrayList<Helper>();
            for (ImageCatalogItem item : imageCatalogue.values()) {
                arr.add(item.encode());
            }
            Helper out = new Helper();
            out.setHelpersArray(Names.images, arr);
            return out;
        }

        public void decode(Helper h) {
            List<Helper> arr = h.getHelpersArray(Names.images);
            for (Helper hh : arr) {
                ImageCatalogItem i = new ImageCatalogItem();
                i.decode(hh);
                imageCatalogue.put(i.getId(), i);
            }
        }
    }

    /**
     * Lightweight handle to a saved snapshot that holds only its version index and file name. The
     * JSON is parsed only when load is called.
     */
    public class History {

        private int index;
        private String filename;

        private History() {
        }

        /**
         * Constructing a History writes the content to "v<version>" at once, so creating the
         * handle persists the snapshot.
         */
        private History(int version, String content) throws Throwable {
            index = version;
            filename = "v" + version;
            FileUtils.save(new File(getResourcesDirectory(), filename), content);
        }

        /**
         * The file is read and parsed again on every call, which yields a fresh Project each time.
         * Any failure is rethrown unchecked.
         */
        public ProjectVersion load() {
            String content;
            try {
                content = FileUtils.read(new File(getResourcesDirectory(), filename));
                JSONObject obj = new JSONObject(content);
                return new ProjectVersion(obj);
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Used when a redo entry is discarded: deletes the images this version created, then its
         * snapshot file.
         */
        public void releaseNewItems() {
            imageCatalog.releaseNewItems(index);
            release();
        }

        /**
         * Used when the oldest entry is trimmed: deletes the images whose last use was this
         * version, then its snapshot file.
         */
        public void releaseOldItems() {
            imageCatalog.releaseOldItems(index);
            release();
        }

        public void release() {
            FileUtils.deleteFile(new File(getResourcesDirectory(), filename));
        }

        public Helper encode() throws Throwable {
            Helper h = new Helper();
            h.setInt(Names.index, index);
            h.setString(Names.name, filename);
            return h;
        }

        public void decode(Helper h) {
            index = h.getInt(Names.index);
            filename = h.getString(Names.name);
        }

        public String getFilename() {
            return filename;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * current indexes into versions. indexCounter hands out snapshot numbers that are never
     * reused, so file names and image version tags stay distinct after trimming.
     */
    public class HistoryCatalog {

        private List<History> versions = new ArrayList<History>();
        private int current = 0;
        private int indexCounter = 0;
        /**
         * Timestamp that setNotDirty resets; it is exposed through getHistoryCreated.
         */
        private long created = System.currentTimeMillis();

        public long getCreated() {
            return created;
        }

        public void setNotDirty() {
            created = System.currentTimeMillis();
        }

        public int getCurrent() {
            return current;
        }

        /**
         * Order matters: the redo branch is dropped first so the new snapshot follows current,
         * then the front is trimmed, then the snapshot is saved. Example: v0..v4 with current 2
         * and counter 5 releases v4 and v3, appends v5, and sets current to 3.
         */
        private void addVersion(HistoryType versionName, Project project, SerializableRegion clipper) throws Throwable {
            releaseFutureVersions();
            releasePastVersions();
            // Post-increment: this snapshot takes the counter's old value and the next one gets
            // old + 1.
            int version = indexCounter++;
            History h = new ProjectVersion(version, versionName, project, clipper).save();
            versions.add(h);
            current = versions.size() - 1;
        }

        private void releasePastVersions() {
            while (versions.size() > MAX) {
                History h = versions.remove(0);
                h.releaseOldItems();
            }
        }

        private void releaseFutureVersions() {
            // Entries are popped from the end until current is the last index.
            while (current < versions.size() - 1) {
                History h = versions.remove(versions.size() - 1);
                h.releaseNewItems();
            }
        }

        public ProjectVersion getCurrentVersion() {
            return versions.get(current).load();
        }

        public File getCurrentFile() {
            return new File(getProjectFiles().getWorkingDirectory(), versions.get(current).filename);
        }

        public boolean canUndo() {
            return (current > 0);
        }

        public boolean canRedo() {
            return current < versions.size() - 1;
        }

        public List<History> getVersions() {
            return versions;
        }

        /**
         * Throws when nothing is before current, so callers check canUndo first. The returned
         * version is reloaded from disk.
         */
        public ProjectVersion undo() throws Throwable {
            if (!canUndo()) {
                throw new RuntimeException("");
            }

            current--;
            return getCurrentVersion();
        }

        public ProjectVersion redo() throws Throwable {
            if (!canRedo()) {
                throw new RuntimeException("");
            }

            current++;
            return getCurrentVersion();
        }

        /**
         * Only each entry's index and file name are stored; the snapshot content stays in its own
         * v file.
         */
        public Helper encode() throws Throwable {
            List<Helper> ver = new ArrayList<Helper>();
            for (History v : versions) {
                ver.add(v.encode());
            }
            Helper out = new Helper();
            out.setInt(Names.current, current);
            out.setInt(Names.counter, indexCounter);
            out.setHelpersArray(Names.versions, ver);
            out.setLong(Names.created, created);
            return out;
        }

        /**
         * Entries are appended to the existing list, so this expects a freshly constructed
         * catalog. created keeps its current value when the key is absent.
         */
        public void decode(Helper h) {
            List<Helper> ver = h.getHelpersArray(Names.versions);
            current = h.getInt(Names.current);
            indexCounter = h.getInt(Names.counter);
            created = h.getLong(Names.created, created);
            for (Helper hh : ver) {
                History v = new History();
                v.decode(hh);
                versions.add(v);
            }

        }

        /**
         * True only when exactly one snapshot exists, as right after a restore from the real
         * directory.
         */
        public boolean isClean() {
            return versions.size() == 1;
        }
    }

    /**
     * A loaded or newly created snapshot. It also acts as the IO context for ProjectIO, so images
     * it reads or stores go through the image catalog in the working directory.
     */
    public class ProjectVersion implements ProjectIO.DecodingContext, ProjectIO.EncodingContext {

        private final Project project;
        private final HistoryType name;
        private final int index;
        private final SerializableRegion clipper;

        /**
         * A missing name key gives a null type, and a missing clipper key gives a null clipper.
         */
        private ProjectVersion(Object obj) throws Throwable {
            JsonWrapper w = new JsonWrapper(obj);
            index = w.optInt(Names.index);
            HistoryType defaultValue = null;
            name = w.optEnumerated(Names.name, HistoryType.class, defaultValue);
            project = ProjectIO.decodeProject(w.optJSONObject(Names.project), this);
            clipper = w.has(Names.clipper) ? SerializableRegion.decode(w.optString(Names.clipper)) : null;
        }

        private ProjectVersion(int version, HistoryType versionName, Project project, SerializableRegion clipper) {
            this.name = versionName;
            this.project = project;
            this.clipper = clipper;
            this.index = version;
        }

        public void releaseNewItems() {
            imageCatalog.releaseNewItems(index);
        }

        public void releaseOldItems() {
            imageCatalog.releaseOldItems(index);
        }

        /**
         * ProjectIO.encodeProject receives this object as its context, so any image stored through
         * addImage is tagged with this snapshot's index before the JSON is written by the History
         * constructor.
         */
        private History save() throws Throwable {
            JsonWrapper w = new JsonWrapper();
            w.put(Names.index, index);
            w.put(Names.name, name);
            w.put(Names.project, ProjectIO.encodeProject(project, this));
            w.put(Names.clipper, clipper == null ? null : clipper.encode());
            return new History(index, w.getJsonObject().toString());
        }

        public HistoryType getType() {
            return name;
        }

        public Project getProject() {
            return project;
        }

        public SerializableRegion getClipper() {
            return clipper;
        }

        @Override
        public File getFile(String name) {
            return new File(getResourcesDirectory(), name);
        }

        @Override
        public <T extends SerializableResource> void setResource(ResourceType resourceType, T res) {
        }

        @Override
        public <T extends SerializableResource> T getResource(Class<T> theClass, ResourceType resourceType, String id) {
            return contentResourceManager.get(theClass, resourceType).find(id, null);
        }

        /**
         * Returns null when no file exists. Otherwise the width and height come from the catalog,
         * so every existing image file is expected to have a catalog entry.
         */
        @Override
        public Bitmap getImage(String resourceId) {
            File f = new File(getResourcesDirectory(), resourceId);
            Bitmap ret;
            if (!f.exists()) {
                ret = null;
            } else {
                ImageCatalogItem item = imageCatalog.imageCatalogue.get(resourceId);
                ImageBuffer buff = new ImageBuffer(f, item.width, item.height);
                ret = Bitmap.createBitmap(item.width, item.height, Bitmap.Config.ARGB_8888);
                buff.load(ret);
            }
            return ret;
        }

        @Override
        public void addImage(String resourceId, Bitmap bitmap) {
            try {
                File f = new File(getResourcesDirectory(), resourceId);
                if (!f.exists()) {
                    ImageBuffer buff = new ImageBuffer(f, bitmap.getWidth(), bitmap.getHeight());
                    buff.store(bitmap);
                }
                imageCatalog.set(resourceId, index, bitmap.getWidth(), bitmap.getHeight());
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected ProjectContext projectContext;
    /**
     * Shared by all versions; its entries decide which image files survive when snapshots are
     * released.
     */
    private ImageCatalog imageCatalog = new ImageCatalog();
    private HistoryCatalog historyCatalog = new HistoryCatalog();
    private ResourcesManager contentResourceManager;

    public ProjectHistory(ProjectContext projectContext, ResourcesManager contentResourceManager) {
        this.projectContext = projectContext;
        this.contentResourceManager = contentResourceManager;
    }

    public ResourcesManager getContentResourceManager() {
        return contentResourceManager;
    }

    public ProjectContext getProjectContext() {
        return projectContext;
    }

    /**
     * Captures the project and clipper currently held by the context.
     */
    public void addVersion(HistoryType versionName) throws Throwable {
        Project project = getProjectContext().getProject();
        SerializableRegion clipper = getProjectContext().getClipper();
        addVersion(versionName, project, clipper);
    }

    /**
     * Both catalogs are rewritten after every new version, so the files on disk match memory for a
     * later restoreFromWorkingDirectory.
     */
    protected void addVersion(HistoryType versionName, Project project, SerializableRegion clipper) throws Throwable {
        historyCatalog.addVersion(versionName, project, clipper);
        Helper h = historyCatalog.encode();
        h.save(getProjectFiles().getHistoryCatalogFile());
        Helper hh = imageCatalog.encode();
        hh.save(getProjectFiles().getImageCatalogFile());
    }

    public ProjectVersion getCurrentVersion() {
        return historyCatalog.getCurrentVersion();
    }

    public File getCurrentFile() {
        return historyCatalog.getCurrentFile();
    }

    /**
     * Reports the modification time of the current snapshot's file.
     */
    public long getLastModified() {
        return getCurrentFile().lastModified();
    }

    public boolean canUndo() {
        return historyCatalog.canUndo();
    }

    public boolean canRedo() {
        return historyCatalog.canRedo();
    }

    public ProjectVersion undo() throws Throwable {
        return historyCatalog.undo();
    }

    public ProjectVersion redo() throws Throwable {
        return historyCatalog.redo();
    }

    /**
     * Snapshot files and image buffers all live in the context's working directory.
     */
    private File getResourcesDirectory() {
        return getProjectContext().getWorkingDirectory();
    }

    public ImageCatalog getImageCatalog() {
        return imageCatalog;
    }

    public HistoryCatalog getHistoryCatalog() {
        return historyCatalog;
    }

    private ProjectFiles getProjectFiles() {
        return getProjectContext().getProjectFiles();
    }

    public boolean isClean() {
        return historyCatalog.isClean();
    }

    public void releaseFutureVersions() {
        historyCatalog.releaseFutureVersions();
    }

    public void restoreFromRealDirectory() throws Throwable {
        File f = getProjectFiles().getProjectFile();
        restoreFromRealDirectory(f);
    }

    /**
     * IO context for the real directory, where images are stored as PNG files and decoded with
     * BitmapFactory instead of going through the image catalog.
     */
    private class RealDirIOContext implements ProjectIO.DecodingContext, ProjectIO.EncodingContext {

        @Override
        public File getFile(String name) {
            return new File(getProjectFiles().getRealDirectory(), name);
        }

        @Override
        public <T extends SerializableResource> void setResource(ResourceType resourceType, T res) {
        }

        @Override
        public <T extends SerializableResource> T getResource(Class<T> theClass, ResourceType resourceType, String id) {
            return contentResourceManager.get(theClass, resourceType).find(id, null);
        }

        @Override
        public Bitmap getImage(String resourceId) {
            try {
                File f = new File(getProjectFiles().getRealDirectory(), resourceId);
                Bitmap ret;
                if (!f.exists()) {
                    ret = null;
                } else {
                    ret = BitmapFactory.decodeFile(f.getAbsolutePath());
                }
                return ret;
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void addImage(String resourceId, Bitmap bitmap) {
            // Any existing file with this id is overwritten. PNG is lossless, so the quality
            // argument of 100 has no effect.
            try {
                File f = new File(getProjectFiles().getRealDirectory(), resourceId);
                FileOutputStream fos = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The decoded project becomes a new snapshot of type init with no clipper.
     */
    private void restoreFromRealDirectory(File f) throws Throwable {
        Project project = ProjectIO.decodeProject(f, new RealDirIOContext());
        addVersion(HistoryType.init, project, null);
    }

    /**
     * Returns true when state was loaded. The two catalog files are used only if both exist;
     * otherwise the legacy file is tried, and false is returned when neither path applies.
     */
    public boolean restoreFromWorkingDirectory() throws Throwable {
        File fileImageCat = getProjectFiles().getImageCatalogFile();
        File fileHisCat = getProjectFiles().getHistoryCatalogFile();
        File dir = getProjectFiles().getWorkingDirectory();
        if (fileImageCat.exists() && fileHisCat.exists()) {
            imageCatalog.decode(new Helper(fileImageCat));
            historyCatalog.decode(new Helper(fileHisCat));
            return true;
        } else {
            // Fall back to a legacy single-file project in the working directory
            File f = new File(dir, "project");
            if (!f.exists() || !ProjectIO.isV1(f)) {
                return false;
            }
            restoreFromRealDirectory(f);
            return true;
        }
    }

    /**
     * Clears the real directory, re-encodes the current snapshot with images written as PNGs, and
     * saves the project file before linking the two directories. The null check guards only the
     * deletion.
     */
    public void mergeToRealDirectory() throws Throwable {
        if (getProjectFiles().getRealDirectory() != null) {
            FileUtils.deleteContents(getProjectFiles().getRealDirectory());
        }
        JSONObject h = ProjectIO.encodeProject(getCurrentVersion().getProject(), new RealDirIOContext());
        new Helper(h).save(getProjectFiles().getProjectFile());
        getProjectFiles().linkWorkingAndRealDirectory();
    }

    public long getHistoryCreated() {
        return historyCatalog.getCreated();
    }

    /**
     * Resets the history timestamp to now; getHistoryCreated then reports the new value.
     */
    public void setNotDirty() {
        historyCatalog.setNotDirty();
    }
}
