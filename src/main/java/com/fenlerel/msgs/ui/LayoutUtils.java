/*
 * Builds LinearLayout.LayoutParams from width and height, given either as LayoutConst or as raw
 * ints. The LayoutConst overloads unwrap their ints and delegate to the four-int version, and they
 * default weight and gravity to 0 when those are omitted.
 */
package com.fenlerel.msgs.ui;

import android.widget.LinearLayout;

public class LayoutUtils {

    public static LinearLayout.LayoutParams linear(LayoutConst width,
	    LayoutConst height) {
	return linear(width.getValue(), height.getValue(), 0, 0);
    }

    public static LinearLayout.LayoutParams linear(LayoutConst width,
	    LayoutConst height, int weight) {
	return linear(width.getValue(), height.getValue(), weight, 0);
    }

    public static LinearLayout.LayoutParams linear(LayoutConst width,
	    LayoutConst height, int weight, int gravity) {
	return linear(width.getValue(), height.getValue(), weight, gravity);
    }

    /**
     * Every other overload ends here; a gravity of 0 leaves the child with no gravity.
     */
    public static LinearLayout.LayoutParams linear(int width, int height,
	    int weight, int gravity) {
	LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width,
		height);
	p.weight = weight;
	p.gravity = gravity;
	return p;
    }

}
