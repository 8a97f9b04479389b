package com.fenlerel.msgs.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.fenlerel.msgs.common.io.FileUtils;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads image files as thumbnails no larger than the max width and height, off the UI thread, into
 * image views that may be recycled. The placeholder shows until the thumbnail is ready; decoded
 * thumbnails are kept in a memory cache of an eighth of the heap.
 */
public class ThumbnailLoader {

    private final Context context;
    private final int placeholderRes;
    private int maxWidth;
    private int maxHeight;

    /**
     * The cache limit is in bytes, an eighth of the maximum heap, so sizeOf must also return
     * bytes. For example, a 64 MB heap gives an 8 MB cache.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // This is the pixel memory of the bitmap. A 100 x 100 ARGB_8888 bitmap has 400 bytes
            // per row, which gives 40000 bytes.
            return value.getRowBytes() * value.getHeight();
        }
    };

    /**
     * The task last started for each view; a view recycled for another file drops its older task.
     */
    private final Map<ImageView, LoadTask> tasks = new WeakHashMap<ImageView, LoadTask>();

    public ThumbnailLoader(Context context, int placeholderRes) {
        this.context = context;
        this.placeholderRes = placeholderRes;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void loadBitmap(String path, ImageView imageView) {
        // The older task of the view is dropped first, so a slower decode of the file the view
        // showed before cannot overwrite it. cancel(false) lets a running decode finish, but
        // AsyncTask then calls onCancelled instead of onPostExecute.
        LoadTask pending = tasks.remove(imageView);
        if (pending != null) {
            pending.cancel(false);
        }

        // A cache hit fills the view at once, and no task is registered for it.
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }

        // The placeholder replaces whatever a recycled view still shows from its previous file.
        imageView.setImageResource(placeholderRes);
        LoadTask task = new LoadTask(path, imageView);
        tasks.put(imageView, task);
        // The thread pool lets several thumbnails decode at the same time instead of one after
        // another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public Context getContext() {
        return context;
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String path;
        private final ImageView imageView;

        LoadTask(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // The size limits are read when the decode runs, so changing them affects tasks
                // that have not decoded yet.
                return FileUtils.decodeThumbnail(new File(path), maxWidth, maxHeight);
            } catch (Throwable t) {
                // A file that cannot be decoded keeps the placeholder.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // The result is cached even when the view has moved on, so a later request for the
                // same path is a cache hit.
                cache.put(path, bitmap);
            }
            // Only the task still registered for the view may fill it.
            if (tasks.get(imageView) == this) {
                tasks.remove(imageView);
                // A failed decode leaves the placeholder in place.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
