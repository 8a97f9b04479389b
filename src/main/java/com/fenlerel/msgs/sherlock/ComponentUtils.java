package com.fenlerel.msgs.sherlock;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.actionbarsherlock.R;

public class ComponentUtils {
	/**
	 * Utecita cisla vysky v poradi ako je zadana de ten prvy ktory vrati nejaku zmysluplnu
	 * hodnotu, inak vrati deflt.
	 */
	public static int getActionBarHeight(Context context, int deflt, int... resources) {
		// Tries each attribute in the given order and returns the first that resolves; if none do,
		// or none are given, returns deflt.
		int res = deflt;
		for (int attr: resources) {
			int res_done = resolve(attr, context);
			if (res_done != -1) {
				res = res_done;
				break;
			}
		}
		return res;
	}
	
	public static int dpToPx(float db) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// Scales by the density relative to the 160 dpi baseline, so 30 at 320 dpi gives 60
		// pixels.
		return Math.round((metrics.xdpi / 160.0f) * db);
	}

	public static int getActionBarHeight(Context context) {
		// The platform attribute is tried first, then the library's own; 30 is the fallback when
		// neither resolves.
		return getActionBarHeight(context, dpToPx(30), android.R.attr.actionBarSize, R.attr.actionBarSize);
	}
	
	/**
	 * vrati pixelovu sirku danoho resapmu alebo -1 pri chybe
	 */
	private static int resolve(int attrResId, Context context) {
    	TypedValue tv = new TypedValue();
        // The third argument follows references, so a dimension given through another attribute
        // still resolves.
        if (context.getTheme().resolveAttribute(attrResId, tv, true)) {
        	return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }

        // -1 means "not resolved" to the caller, so a real height of -1 cannot be told apart.
        return -1;
	}
}
