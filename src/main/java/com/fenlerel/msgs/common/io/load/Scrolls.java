package com.fenlerel.msgs.common.io.load;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for scrolls: wrapping a list as a scroll, and walking a scroll from first to last item.
 */
public class Scrolls {

    /**
     * Called for each item in order; returning false stops the walk.
     */
    public interface ListListener<T> {
        boolean onHit(T item);
    }

    /**
     * A scroll over a copy of the list taken at init, so later changes to the list do not show.
     */
    public static <T> Scroll<T> simple(final List<T> list) {
        // Each init takes a fresh copy, so every walk sees the list as it was when that walk
        // began.
        return new Scroll<T>() {
            private List<T> items;

            @Override
            public void init() {
                items = new ArrayList<T>(list);
            }

            @Override
            public int getSize() {
                return items.size();
            }

            @Override
            public T getItem(int position) {
                return items.get(position);
            }

            @Override
            public void destroy() {
                items = null;
            }
        };
    }

    /**
     * Runs the whole lifecycle of the scroll: init, items in order until the listener returns false
     * or the items run out, then destroy.
     */
    public static <T> void list(Scroll<T> scroll, ListListener<T> listener) {
        scroll.init();
        try {
            // The size is asked for on every pass, and getSize and getItem only work between init
            // and destroy.
            for (int i = 0; i < scroll.getSize(); i++) {
                if (!listener.onHit(scroll.getItem(i))) {
                    break;
                }
            }
        } finally {
            // Runs even when the listener or getItem throws, so the copy is always released.
            scroll.destroy();
        }
    }
}
