/*
 * Loads data for reusable targets in the background and keeps at most one pending task per target.
 * Results are cached by id in an LruCache. load() applies a cached value right away. Otherwise it
 * shows the dummy value and starts an AsyncTask that calls the subclass's load(ID). A finished
 * task writes to its target only if it is still the task registered for it, so a target rebound to
 * another id ignores stale results.
 */
package com.fenlerel.msgs.common.ui.gallery.ver;

import android.os.AsyncTask;
import android.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public abstract class GalleryLoader<ID, DATA, TARGET> {
    /**
     * Weak keys let a target be collected while its task runs; the value is the only task allowed
     * to deliver into that target.
     */
    private WeakHashMap<TARGET, LoaderTask> targetsMap = new WeakHashMap<TARGET, LoaderTask>();
    private DATA dummy;
    /**
     * sizeOf is not overridden, so the limit of 120 counts entries, not bytes.
     */
    private LruCache<ID, DATA> memoryCache = new LruCache<ID, DATA>(120);

    public GalleryLoader(DATA dummy) {this.dummy=dummy;}

    public synchronized void load(ID id, TARGET target) {
        DATA value = memoryCache.get(id);
        if (value!=null) {
            // On a cache hit, dropping the pending task from the map and cancelling it keeps its
            // late result from replacing the cached value.
            LoaderTask pending = targetsMap.remove(target);
            if (pending!=null) {
                pending.cancel(true);
            }
            setData(target,value,false);
        } else {
            if (targetsMap.containsKey(target)) {
                LoaderTask loader = targetsMap.get(target);
                // The same id is already loading for this target, so the dummy stays and no second
                // task starts.
                if (loader.id.equals(id)) {
                    return;
                } else {
                    loader.cancel(true);
                    targetsMap.remove(target);
                }
            }
            LoaderTask task = new LoaderTask(id,target);
            targetsMap.put(target, task);
            setData(target,dummy,false);
            task.execute((Void) null);
        }
    }

    /**
     * save is false for the dummy and for cache hits applied inside load(), and true only when a
     * background task delivers.
     */
    protected abstract void setData(TARGET target, DATA data,boolean save);

    protected abstract DATA load(ID id);

    private class LoaderTask extends AsyncTask<Void, Void, DATA> {
        private ID id;
        private WeakReference<TARGET> targetRef;

        private LoaderTask(ID id, TARGET data) {
            this.id = id;
            this.targetRef = new WeakReference<TARGET>(data);
        }

        @Override
        protected DATA doInBackground(Void... args) {
            DATA data = load(id);
            if (id!=null&&data!=null) {
                memoryCache.put(id,data);
            } else {
                data = null;
            }
            return data;
        }

        @Override
        protected void onPostExecute(DATA data) {
            if (!isCancelled()) {
                TARGET targetView = targetRef.get();
                // LoaderTask does not override equals, so this is an identity check against the
                // task currently registered for the target.
                if (targetView!=null&&targetsMap.get(targetView)!=null&&targetsMap.get(targetView).equals(this)) {
                    targetsMap.remove(targetView);
                    setData(targetView,data,true);
                }
            }
        }
    }
}
