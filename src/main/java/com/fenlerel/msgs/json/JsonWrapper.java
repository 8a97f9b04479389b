/*
 * Wraps a JSONObject so that keys are given as enum constants, whose name() becomes the JSON key.
 * Every get, opt and put call forwards to the wrapped object, so get methods throw JSONException
 * on a missing or mistyped key while opt methods fall back to defaults. Static helpers serialise
 * RectF as an object keyed by the Names edge constants and Matrix as a flat array of nine numbers.
 * Each decoder reads exactly the layout its encoder writes.
 */
package com.fenlerel.msgs.json;

import android.graphics.Matrix;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper {
	/**
	 * The wrapped object is held by reference, not copied, so puts through this wrapper are seen
	 * by every other holder, and getJsonObject returns this same instance.
	 */
	private JSONObject jsonObject;

	public JsonWrapper() {
		this(new JSONObject());
	}

	/**
	 * The unchecked cast means any argument other than a JSONObject, such as a JSONArray, throws
	 * ClassCastException.
	 */
	public JsonWrapper(Object encoded) {
		this((JSONObject) encoded);
	}

	public JsonWrapper(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	/**
	 * Parses the text immediately, so malformed JSON, or JSON that is not an object, throws here.
	 */
	public JsonWrapper(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public <T extends Enum> boolean has(T name) {
		return jsonObject.has(name.name());
	}

	/**
	 * The put overloads return the wrapped JSONObject rather than the wrapper, so further chained
	 * calls must use raw string keys.
	 */
	public <T extends Enum> JSONObject put(T name, boolean value) throws JSONException {
		return jsonObject.put(name.name(), value);
	}

	public <T extends Enum> JSONObject put(T name, double value) throws JSONException {
		return jsonObject.put(name.name(), value);
	}

	public <T extends Enum> JSONObject put(T name, int value) throws JSONException {
		return jsonObject.put(name.name(), value);
	}

	public <T extends Enum> JSONObject put(T name, long value) throws JSONException {
		return jsonObject.put(name.name(), value);
	}

	/**
	 * A null object removes the key instead of storing a value.
	 */
	public <T extends Enum> JSONObject put(T name, Object object) throws JSONException {
		return jsonObject.put(name.name(), object);
	}

	public <T extends Enum> Object get(T name) throws JSONException {
		return jsonObject.get(name.name());
	}

	public <T extends Enum> Object opt(T name) {
		return jsonObject.opt(name.name());
	}

	public <T extends Enum> boolean getBoolean(T name) throws JSONException {
		return jsonObject.getBoolean(name.name());
	}

	/**
	 * Returns false when the key is absent or its value cannot be read as a boolean.
	 */
	public <T extends Enum> boolean optBoolean(T name) {
		return jsonObject.optBoolean(name.name());
	}

	public <T extends Enum> boolean optBoolean(T name, boolean defaultValue) {
		return jsonObject.optBoolean(name.name(), defaultValue);
	}

	public <T extends Enum> double getDouble(T name) throws JSONException {
		return jsonObject.getDouble(name.name());
	}

	/**
	 * Returns NaN when the key is absent or its value is not numeric.
	 */
	public <T extends Enum> double optDouble(T name) {
		return jsonObject.optDouble(name.name());
	}

	public <T extends Enum> double optDouble(T name, double defaultValue) {
		return jsonObject.optDouble(name.name(), defaultValue);
	}

	public <T extends Enum> int getInt(T name) throws JSONException {
		return jsonObject.getInt(name.name());
	}

	public <T extends Enum> int optInt(T name) {
		return jsonObject.optInt(name.name());
	}

	public <T extends Enum> int optInt(T name, int defaultValue) {
		return jsonObject.optInt(name.name(), defaultValue);
	}

	public <T extends Enum> long getLong(T name) throws JSONException {
		return jsonObject.getLong(name.name());
	}

	public <T extends Enum> long optLong(T name) {
		return jsonObject.optLong(name.name());
	}

	public <T extends Enum> long optLong(T name, long defaultValue) {
		return jsonObject.optLong(name.name(), defaultValue);
	}

	public <T extends Enum> String getString(T name) throws JSONException {
		return jsonObject.getString(name.name());
	}

	public <T extends Enum> String optString(T name) {
		return jsonObject.optString(name.name());
	}

	public <T extends Enum> String optString(T name, String defaultValue) {
		return jsonObject.optString(name.name(), defaultValue);
	}

	public <T extends Enum> JSONArray getJSONArray(T name) throws JSONException {
		return jsonObject.getJSONArray(name.name());
	}

	public <T extends Enum> JSONArray optJSONArray(T name) {
		return jsonObject.optJSONArray(name.name());
	}

	public <T extends Enum> JSONObject getJSONObject(T name) throws JSONException {
		return jsonObject.getJSONObject(name.name());
	}

	public <T extends Enum> JSONObject optJSONObject(T name) {
		return jsonObject.optJSONObject(name.name());
	}

	@Override
	public String toString() {
		return jsonObject.toString();
	}

	/**
	 * Stores the four float edges as doubles under the Names constants. decodeRectF reads the same
	 * four keys back, so a round trip restores identical floats.
	 */
	public static JSONObject encodeRect(RectF r) throws Throwable {
		JsonWrapper out = new JsonWrapper();
		out.put(Names.left, r.left);
		out.put(Names.right, r.right);
		out.put(Names.top, r.top);
		out.put(Names.bottom, r.bottom);
		JSONObject encoded = out.getJsonObject();
		return encoded;
	}

	/**
	 * Any of the four keys missing throws JSONException. The values are copied as stored, with no
	 * check that left <= right or top <= bottom.
	 */
	public static RectF decodeRectF(JSONObject encodedRect) throws Throwable {
		JsonWrapper encoded = new JsonWrapper(encodedRect);
		RectF clip = new RectF();
		clip.left = (float) encoded.getDouble(Names.left);
		clip.right = (float) encoded.getDouble(Names.right);
		clip.top = (float) encoded.getDouble(Names.top);
		clip.bottom = (float) encoded.getDouble(Names.bottom);
		return clip;
	}


	/**
	 * Matrix.getValues fills the 3x3 values row by row, so the array always holds nine entries in
	 * the order decodeMatrix expects.
	 */
	public static Object encodeMatrix(Matrix transform) throws Throwable {
		JSONArray array = new JSONArray();
		float[] value = new float[9];
		transform.getValues(value);
		for (float v : value) {
			array.put(v);
		}
		return array;
	}


	/**
	 * Reads exactly nine entries: a shorter array throws JSONException, extra entries are ignored,
	 * and an argument that is not a JSONArray throws ClassCastException.
	 */
	public static Matrix decodeMatrix(Object encodedMatrix) throws Throwable {
		JSONArray decoded = (JSONArray) encodedMatrix;
		Matrix matrix = new Matrix();
		float[] array = new float[9];
		for (int i = 0; i < array.length; i++) {
			array[i] = (float) decoded.getDouble(i);
		}
		matrix.setValues(array);
		return matrix;
	}

}
