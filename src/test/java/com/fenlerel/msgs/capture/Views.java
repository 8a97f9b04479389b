package com.fenlerel.msgs.capture;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Finding views as a person sees them, and waiting for the camera screens' background work. */
public final class Views {
    private Views() {
    }

    /**
     * Depth-first with the parent before its children, and the root itself counts. Returns null
     * when no view of the type is found.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // A view that is not a ViewGroup has no children to search, so the loop ends at once for
        // it.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown TextView with exactly this text; fails if there is none. */
    static TextView shownText(View root, String text) {
        TextView found = null;
        // isShown also requires every ancestor to be visible, so matching text inside a hidden
        // panel is skipped.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            found = (TextView) root;
        }
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = shownText(((ViewGroup) root).getChildAt(i), text);
        }
        // Null when nothing matches; assertShown is the variant that fails.
        return found;
    }

    static TextView assertShown(View root, String text) {
        TextView found = shownText(root, text);
        assertNotNull("no \"" + text + "\" shown", found);
        return found;
    }

    /** Runs the main looper until the condition holds (the camera and file work runs on other threads). */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // A 30 s wall-clock limit. The condition is checked first, so one that already holds
        // returns without idling.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Delivers what worker threads have posted to the main thread; the sleep gives those
            // threads time to run.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
