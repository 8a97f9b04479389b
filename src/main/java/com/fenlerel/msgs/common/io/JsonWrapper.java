/*
 * Wraps one JSONObject so callers read and write it with enum constants, whose name() becomes the
 * key, and each accessor forwards to the org.json method of the same name. The wrapped object is
 * shared rather than rebuilt: getJsonObject returns it and every put changes it. Static helpers
 * encode rectangles and matrices with the Names keys, matching the key layout that JsonUtils uses.
 */
package com.fenlerel.msgs.common.io;

import android.graphics.Matrix;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper around a JSONObject with accessors keyed by enum constant names
 */
public class JsonWrapper {

	/**
	 * The object that every accessor reads and writes; no member replaces it after construction.
	 */
	private JSONObject jsonObject;

	public JsonWrapper() {
		this(new JSONObject());
	}

	/**
	 * Lets callers pass an untyped value, such as a result of opt(); anything other than a
	 * JSONObject fails with ClassCastException.
	 */
	public JsonWrapper(Object json) {
		this((JSONObject)json);
	}

	public JsonWrapper(JSONObject json) {
		jsonObject = json;
	}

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
	 * Stores the enum's name as a string so that optEnumerated can read it back; a null value goes
	 * to JSONObject.put as null, which removes the key.
	 */
	public <T extends Enum, E extends Enum> void put(T name, E value) throws JSONException {
		jsonObject.put(name.name(), value == null ? null : value.name());
	}

	/**
	 * Returns null when the key is missing or when its string names no constant of clazz.
	 */
	public <T extends Enum, E extends Enum> E getEnumerated(T name, Class<E> clazz) throws JSONException {
		return optEnumerated(name, clazz, null);
	}

	/**
	 * For example, {"mode":"FILL"} with Paint.Style as clazz returns FILL, while a missing mode
	 * key gives "" from optString, which valueOf rejects, so deflt is returned.
	 */
	public <T extends Enum, E extends Enum> E optEnumerated(T name, Class<E> clazz, E deflt) throws JSONException {
		String s = jsonObject.optString(name.name());
		if (s != null) {
			try {
				// valueOf throws on an unknown name rather than returning null; the catch turns
				// that into the default.
				E value = (E) Enum.valueOf(clazz, s);
				if (value != null) deflt = value;
			} catch (Throwable ignore) {}
		}
		return deflt;
	}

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
	 * Catch-all overload for strings, arrays, nested objects and boxed numbers; an enum value
	 * resolves to put(T, E) instead and is stored by its name.
	 */
	public <T extends Enum> JSONObject put(T name, Object value) throws JSONException {
		return jsonObject.put(name.name(), value);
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

	public <T extends Enum> boolean optBoolean(T name) {
		return jsonObject.optBoolean(name.name());
	}

	public <T extends Enum> boolean optBoolean(T name, boolean defaultValue) {
		return jsonObject.optBoolean(name.name(), defaultValue);
	}

	public <T extends Enum> double getDouble(T name) throws JSONException {
		return jsonObject.getDouble(name.name());
	}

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
	 * Writes the keys left, right, top and bottom as doubles; decodeRectF below reads them back.
	 */
	public static JSONObject encodeRect(RectF r) throws Throwable {
		JsonWrapper o = new JsonWrapper();
		o.put(Names.left, r.left);
		o.put(Names.right, r.right);
		o.put(Names.top, r.top);
		o.put(Names.bottom, r.bottom);
		return o.getJsonObject();
	}

	/**
	 * Uses getDouble, so a missing or non-numeric side throws JSONException, where
	 * JsonUtils.decodeRectF would give NaN.
	 */
	public static RectF decodeRectF(JSONObject json) throws Throwable {
		JsonWrapper o = new JsonWrapper(json);
		RectF rect = new RectF();
		rect.left = (float) o.getDouble(Names.left);
		rect.right = (float) o.getDouble(Names.right);
		rect.top = (float) o.getDouble(Names.top);
		rect.bottom = (float) o.getDouble(Names.bottom);
		return rect;
	}

	/**
	 * Returns the 9 matrix values as a JSONArray, typed as Object so it can go straight into
	 * put(T, Object).
	 */
	public static Object encodeMatrix(Matrix m) throws Throwable {
		JSONArray a = new JSONArray();
		float[] f = new float[9];
		m.getValues(f);
		for(float v : f) a.put(v);
		return a;
	}

	public static Matrix decodeMatrix(Object json) throws Throwable {
		// Reads only the first 9 entries: a shorter array makes getDouble throw JSONException, and
		// any extra entries are ignored.
		JSONArray a = (JSONArray)json;
		Matrix m = new Matrix();
		float[] f = new float[9];
		for(int i = 0; i < f.length; ++i) f[i] = (float)a.getDouble(i);
		m.setValues(f);
		return m;
	}
}
