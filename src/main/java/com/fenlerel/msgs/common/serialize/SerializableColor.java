/*
 * Abstract base for a paint color that can be applied to an Android Paint, copied, compared, given
 * an alpha percentage and converted to and from JSON. The static decoder picks the solid or
 * gradient subclass from the JSON keys and lets that instance decode itself.
 */
package com.fenlerel.msgs.common.serialize;

import android.graphics.Paint;

import com.fenlerel.msgs.common.io.Names;
import com.fenlerel.msgs.utils.JsonSerializable;

import org.json.JSONObject;

public abstract class SerializableColor implements JsonSerializable {

	@Override
	public abstract boolean equals(Object o);
	public abstract void apply(Paint paint);

	public abstract SerializableColor copy();


	/**
	 * Null-aware equality: two nulls match, a single null does not, and otherwise the subclass
	 * equals decides.
	 */
	public static boolean same(SerializableColor c,SerializableColor cpr) {
		if(c == null) {
			return cpr == null;
		}else if(cpr == null) {
			return false;
		}else {
			return c.equals(cpr);
		}
	}



	// The kind of color is recognised by the keys present in the JSON object
	public static SerializableColor decodeColorData(JSONObject json) throws Throwable {
		if(json != null) {
			// This key is checked before positions, so an object carrying both keys decodes as a
			// solid color.
			if(json.has(Names.color.name())) {
				SerializableColorSolid ret = new SerializableColorSolid();
				ret.decode(json);
				return ret;
			}else if(json.has(Names.positions.name())) {
				SerializableColorGradient ret = new SerializableColorGradient();
				ret.decode(json);
				return ret;
			}else {
				return null;
			}
		}
		return null;
	}

	public abstract void setAlphaPercent(int a);

	public abstract int getAlphaPercent();
}
