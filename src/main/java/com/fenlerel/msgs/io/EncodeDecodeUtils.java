/*
 * Converts Android ColorMatrix and Matrix values to and from flat JSON arrays of numbers, copying
 * elements in order. Each method maps a null argument to a null result.
 */
package com.fenlerel.msgs.io;

import android.graphics.ColorMatrix;
import android.graphics.Matrix;

import org.json.JSONArray;
import org.json.JSONException;

public class EncodeDecodeUtils {

	public static ColorMatrix json2colorMatrix(JSONArray o) throws JSONException {
		ColorMatrix result = null;
		if (o != null) {
			result = new ColorMatrix();
			float[] values = new float[o.length()];
			for (int i = 0; i < values.length; i++) {
				values[i] = (float) o.getDouble(i);
			}
			// ColorMatrix holds a 4x5 matrix of 20 floats, so the array is expected to list those
			// 20 values in row order.
			result.set(values);
		}

		return result;
	}

	/**
	 * Writes the 20 entries of getArray in order, which is the layout json2colorMatrix reads back.
	 */
	public static JSONArray encode(ColorMatrix filter) throws JSONException {
		JSONArray result = null;
		if (filter != null) {
			float[] midParams = filter.getArray();
			result = new JSONArray();
			for (float f : midParams) {
				result.put(f);
			}
		}
		return result;
	}

	public static Matrix json2Matrix(JSONArray object)
			throws JSONException {
		Matrix result = null;
		if (object != null) {
			float[] v = new float[object.length()];
			for (int i = 0; i < object.length(); i++) {
				double value = object.getDouble(i);
				v[i] = (float) value;
			}
			result = new Matrix();
			// setValues reads a 3x3 matrix as nine values in row order.
			result.setValues(v);
		}
		return result;
	}

}
