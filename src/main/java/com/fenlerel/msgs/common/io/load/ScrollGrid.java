package com.fenlerel.msgs.common.io.load;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.fenlerel.msgs.common.geometry.GeometryUtils;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Grid of the items of a Scroll. Each cell view gets the item's primary data at once, on the UI
 * thread (the scroll is read only there), and its secondary data (thumbnails and the like) later,
 * loaded in the background. startScroll builds and opens the scroll, stopScroll closes it and
 * empties the grid; taps and long presses go to the Listener.
 *
 * @param <P> the items of the scroll (primary data)
 * @param <S> the data loaded in the background for one item
 * @param <V> the cell view
 */
public abstract class ScrollGrid<P, S, V extends View> extends GridView {

    /**
     * Receives the item of a tapped or long-pressed cell.
     */
    public interface Listener<P> {
        void onItem(P item);

        void onItemLong(P item);
    }

    /**
     * Secondary data of this many positions is kept, so redrawing the grid does not load it again.
     */
    private static final int CACHE_SIZE = 32;

    /**
     * One background thread for all grids: loads run in request order and never hold up the app's
     * other tasks.
     */
    private static final Executor LOADER = Executors.newSingleThreadExecutor();

    private Scroll<P> scroll;
    private Listener<P> listener;
    private final ScrollAdapter adapter = new ScrollAdapter();
    private final LruCache<Integer, S> secondaryCache = new LruCache<Integer, S>(CACHE_SIZE);
    /**
     * The load in flight for each cell view; a view bound to another position drops its old load.
     */
    private final Map<View, SecondaryTask> pending = new WeakHashMap<View, SecondaryTask>();
    private int firstVisibleOnStop = 0;

    public ScrollGrid(Context context) {
        this(context, null);
    }

    public ScrollGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        int spacing = GeometryUtils.dpToPx(4);
        setNumColumns(AUTO_FIT);
        setColumnWidth(GeometryUtils.dpToPx(160));
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setPadding(spacing, spacing, spacing, spacing);
        setClipToPadding(false);
        setAdapter(adapter);

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null && scroll != null) {
                    listener.onItem(scroll.getItem(position));
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null || scroll == null) {
                    return false;
                }
                listener.onItemLong(scroll.getItem(position));
                return true;
            }
        });
    }

    public void setListener(Listener<P> listener) {
        this.listener = listener;
    }

    /**
     * Builds the scroll anew and shows its items; a scroll already open is closed first, so this
     * also reloads the grid. The position shown before the last stop is kept.
     */
    public void startScroll() {
        stopScroll();
        scroll = buildScroll();
        scroll.init();
        adapter.notifyDataSetChanged();
        if (firstVisibleOnStop > 0 && firstVisibleOnStop < scroll.getSize()) {
            setSelection(firstVisibleOnStop);
        }
    }

    /**
     * Drops the pending loads and the cached secondary data, closes the scroll and empties the
     * grid.
     */
    public void stopScroll() {
        for (SecondaryTask task : pending.values()) {
            task.cancel(true);
        }
        pending.clear();
        secondaryCache.evictAll();
        if (scroll != null) {
            firstVisibleOnStop = getFirstVisiblePosition();
            scroll.destroy();
            scroll = null;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds every cell again, e.g. after a change of selection or enabled state; the cached
     * secondary data is reused.
     */
    public void notifyDataSetInvalidated() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the secondary data of an item; runs on a background thread, so it must not touch
     * views. Null leaves the cell without it.
     */
    protected abstract S loadSecondaryData(P item);

    protected abstract void setPrimaryData(V view, P item);

    /**
     * Called with null first while the data is loading, then with the loaded data.
     */
    protected abstract void setSecondaryData(V view, S data);

    protected abstract Scroll<P> buildScroll();

    protected abstract V inflateItemView();

    /**
     * A disabled item's cell does not react to taps.
     */
    protected boolean isItemEnabled(P item) {
        return true;
    }

    private void bindSecondaryData(V view, P item, int position) {
        SecondaryTask previous = pending.remove(view);
        if (previous != null) {
            previous.cancel(true);
        }
        S cached = secondaryCache.get(position);
        if (cached != null) {
            setSecondaryData(view, cached);
            return;
        }
        setSecondaryData(view, null);
        SecondaryTask task = new SecondaryTask(view, item, position);
        pending.put(view, task);
        task.executeOnExecutor(LOADER);
    }

    private class SecondaryTask extends AsyncTask<Void, Void, S> {
        private final V view;
        private final P item;
        private final int position;
        private final Scroll<P> source;

        private SecondaryTask(V view, P item, int position) {
            this.view = view;
            this.item = item;
            this.position = position;
            this.source = scroll;
        }

        @Override
        protected S doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            return loadSecondaryData(item);
        }

        @Override
        protected void onPostExecute(S data) {
            // the scroll was rebuilt or closed meanwhile: the position may hold another item now
            if (source != scroll) {
                return;
            }
            if (data != null) {
                secondaryCache.put(position, data);
            }
            if (pending.get(view) == this) {
                pending.remove(view);
                setSecondaryData(view, data);
            }
        }
    }

    private class ScrollAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return scroll == null ? 0 : scroll.getSize();
        }

        @Override
        public P getItem(int position) {
            return scroll.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return scroll != null && isItemEnabled(scroll.getItem(position));
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            V view = convertView == null ? inflateItemView() : (V) convertView;
            P item = scroll.getItem(position);
            setPrimaryData(view, item);
            bindSecondaryData(view, item, position);
            return view;
        }
    }
}
