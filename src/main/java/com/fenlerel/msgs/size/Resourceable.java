package com.fenlerel.msgs.size;

import android.content.Context;

/**
 * Nastavenie veci z resources
 */
public interface Resourceable {
	/**
	 * Text shown for this value, taken from the context's resources.
	 */
	String getTitle(Context context);
}
