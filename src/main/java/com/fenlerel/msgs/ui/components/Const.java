/*
 * Opaque gray color ints, from darkest to lightest: 34, 51 and 77 on each RGB channel.
 */
package com.fenlerel.msgs.ui.components;

import android.graphics.Color;

public class Const {
	public static final int COLOR_ACTIONBAR = Color.rgb(34, 34, 34);
	public static final int COLOR_TOOLBAR = Color.rgb(51, 51, 51);
	public static final int COLOR_LIGNT = Color.rgb(77, 77, 77);
}
