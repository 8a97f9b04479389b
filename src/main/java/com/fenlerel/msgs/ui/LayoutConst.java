/*
 * Enum wrapping LinearLayout's MATCH_PARENT and WRAP_CONTENT sizes, with getValue returning the
 * raw int.
 */
package com.fenlerel.msgs.ui;

import android.view.ViewGroup.LayoutParams;

public enum LayoutConst {
	match(LayoutParams.MATCH_PARENT),
    wrap (LayoutParams.WRAP_CONTENT);
		
	int value;
	private LayoutConst(int value){
		this.value = value;
	}
	public int getValue(){
		return value;
	}
}
