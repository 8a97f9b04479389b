/*
 * Converts Android graphics values (points, rectangles, matrices and color matrices) to and from
 * org.json objects and arrays, and turns JSON arrays into primitive arrays. Points and rectangles
 * become objects with one numeric key per field. Matrices become flat arrays in the order
 * Android's getValues/getArray give them. Each decoder reads the layout its matching encoder
 * writes.
 */
package com.fenlerel.msgs.common.io;

import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * Writes the keys "x" and "y" through JsonWrapper, the same keys that encodePointF uses, so
	 * either decoder can read the result.
	 */
	public static JSONObject point2json(PointF p) throws JSONException {
		JsonWrapper o = new JsonWrapper();
		o.put(Names.x, p.x);
		o.put(Names.y, p.y);
		return o.getJsonObject();
	}

	public static PointF json2point(JSONObject object) {
		JsonWrapper o = new JsonWrapper(object);
		// Missing or non-numeric coordinates fall back to 0, unlike decodePointF, which yields NaN
		// for them.
		return new PointF((float)o.optDouble(Names.x, 0), (float)o.optDouble(Names.y, 0));
	}

	/**
	 * Expects the 20 values of a 4x5 color matrix in row order, as encode(ColorMatrix) writes
	 * them; a null array gives null.
	 */
	public static ColorMatrix json2colorMatrix(JSONArray array) throws JSONException {
		if(array == null) return null;
		ColorMatrix matrix = new ColorMatrix();
		float[] f = new float[array.length()];
		for(int i = 0; i < f.length; ++i) f[i] = (float)array.getDouble(i);
		matrix.set(f);
		return matrix;
	}

	public static JSONArray encode(Matrix matrix) throws JSONException {
		if(matrix == null) return null;
		// Android matrices hold 9 values, a 3x3 grid read row by row.
		float[] values = new float[9];
		matrix.getValues(values);
		JSONArray result = new JSONArray();
		for(float v : values) result.put(v);
		return result;
	}

	public static JSONArray encode(ColorMatrix matrix) throws JSONException {
		if(matrix == null) return null;
		float[] values = matrix.getArray();
		JSONArray result = new JSONArray();
		for(float v : values) result.put(v);
		return result;
	}


	public static Matrix json2Matrix(JSONArray array) throws JSONException {
		if(array == null) return null;
		float[] f = new float[array.length()];
		for(int i = 0; i < array.length(); ++i) f[i] = (float)array.getDouble(i);
		Matrix matrix = new Matrix();
		matrix.setValues(f);
		return matrix;

	}

	public static int[] toIntArray(JSONArray array) throws JSONException {
		int[] res = new int[array.length()];
		for(int i = 0; i < array.length(); ++i) res[i] = array.getInt(i);
		return res;

	}

	public static float[] toFloatArray(JSONArray array) throws JSONException {
		float res[] = new float[array.length()];
		for(int i = 0; i < array.length(); ++i) res[i] = (float)array.getDouble(i);
		return res;
	}
	
	public static JSONObject encodeRectF(RectF rect) throws Throwable {
		JSONObject jRect = new JSONObject();
		jRect.put("top", rect.top);
		jRect.put("left", rect.left);
		jRect.put("right", rect.right);
		jRect.put("bottom", rect.bottom);
		return jRect;
	}
	
	public static RectF decodeRectF(JSONObject jRect) {
		if (jRect == null) {
			return null;
		}
		RectF rect = new RectF();
		// optDouble without a default yields NaN for a missing key, so {"top":1} decodes with
		// left, right and bottom set to NaN.
		rect.top = (float)jRect.optDouble("top");
		rect.left = (float)jRect.optDouble("left");
		rect.right = (float)jRect.optDouble("right");
		rect.bottom = (float)jRect.optDouble("bottom");
		return rect;
	}

	public static JSONObject encodePointF(PointF point) throws Throwable {
		JSONObject jPoint = new JSONObject();
		jPoint.put("x", point.x);
		jPoint.put("y", point.y);
		return jPoint;
	}

	public static PointF decodePointF(JSONObject jPoint) {
		PointF position = new PointF();
		position.x = (float)jPoint.optDouble("x");
		position.y = (float)jPoint.optDouble("y");
		return position;
	}
	

}
