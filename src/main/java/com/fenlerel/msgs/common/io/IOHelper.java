/*
 * Wraps one org.json JSONObject and reads and writes typed values in it. Keys come from the name()
 * of constants of the enum type T, so renaming a constant changes the key it reads and writes.
 * Scalar getters use the opt lookups, which fall back to a default when a key is absent or can't
 * be converted. Object-valued getters return null when the key is missing or holds a different
 * JSON type. Setters write straight into the one backing object, and every object setter except
 * setHelpersArray ignores a null value, leaving any earlier entry under that key in place.
 */
package com.fenlerel.msgs.common.io;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgs.common.serialize.SerializableGradient;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.serialize.SerializablePath;
import com.fenlerel.msgs.common.serialize.SerializableRegion;
import com.fenlerel.msgs.common.serialize.SerializableShadow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class IOHelper<T extends Enum> {

    /**
     * The single backing object: every getter reads it, every setter mutates it in place, and
     * getJsonObject hands out this same reference.
     */
    private JSONObject jsonObject;

    /**
     * Collects each helper's backing object into a new array in list order; an empty list gives an
     * empty array.
     */
    public static JSONArray toJsonArray(List<? extends IOHelper> helpers) {
        JSONArray array = new JSONArray();
        for (IOHelper helper : helpers) {
            array.put(helper.getJsonObject());
        }
        return array;
    }

    public IOHelper() {
        this(new JSONObject());
    }

    /**
     * Loads the object through FileUtils; any failure while loading is rethrown as an unchecked
     * RuntimeException.
     */
    public IOHelper(File file) {
        try {
            jsonObject = FileUtils.loadJsonObject(file);
        } catch (Throwable e) {
            throw new RuntimeException();
        }
    }

    public IOHelper(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Writes the whole backing object through FileUtils; failures propagate as the declared
     * Throwable.
     */
    public void save(File file) throws Throwable {
        FileUtils.save(file, jsonObject);
    }

    /**
     * Decodes the entire backing object as a paint, not one key inside it; toSerializableRegion
     * and toSerializablePath do the same for their types.
     */
    public SerializablePaint toSerializablePaint() throws Throwable {
        SerializablePaint paint = new SerializablePaint();
        paint.decode(jsonObject);
        return paint;
    }

    public SerializableRegion toSerializableRegion() throws Throwable {
        SerializableRegion region = new SerializableRegion();
        region.decode(jsonObject);
        return region;
    }

    public SerializablePath toSerializablePath() throws Throwable {
        SerializablePath region = new SerializablePath();
        region.decode(jsonObject);
        return region;
    }

    /**
     * Copies the key names into a fresh HashSet, so changing the set leaves the JSON untouched;
     * key order is not kept.
     */
    public Set<String> getKeys() {
        Iterator keys = jsonObject.keys();
        Set<String> names = new HashSet<String>();
        while (keys.hasNext()) {
            names.add(keys.next().toString());
        }
        return names;
    }

    public int getInt(T t) {
        return getInt(t, 0);
    }

    /**
     * optInt returns dflt when the key is absent or can't be coerced to a number; a stored 3.9 is
     * truncated to 3, and the numeric string "12" gives 12.
     */
    public int getInt(T t, int dflt) {
        return jsonObject.optInt(t.name(), dflt);
    }

    public void setInt(T t, int value) {
        try {
            jsonObject.put(t.name(), value);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public float getFloat(T t) {
        return getFloat(t, 0);
    }

    public float getFloat(T t, float dflt) {
        // The value is held as a double and narrowed, so precision beyond a float's roughly seven
        // digits is lost and values past float range become infinity.
        return (float) jsonObject.optDouble(t.name(), dflt);
    }

    /**
     * The float widens to put(String, double), which rejects NaN and infinities with a
     * JSONException; that exception is rethrown here as a RuntimeException.
     */
    public void setFloat(T t, float value) {
        try {
            jsonObject.put(t.name(), value);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public long getLong(T t) {
        return getLong(t, 0);
    }

    public long getLong(T t, long dflt) {
        return jsonObject.optLong(t.name(), dflt);
    }

    public void setLong(T t, long value) {
        try {
            jsonObject.put(t.name(), value);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when the key is missing or its value is not a JSON object, so callers must
     * null-check before chaining further reads.
     */
    public IOHelper<T> getHelper(T t) {
        JSONObject json = jsonObject.optJSONObject(t.name());
        return json == null ? null : new IOHelper<T>(json);
    }

    public void setHelper(T t, IOHelper helper) throws Throwable {
        if (helper != null) {
            jsonObject.put(t.name(), helper.getJsonObject());
        }
    }

    /**
     * A missing key gives null; a non-string value such as a number comes back in its string form.
     */
    public String getString(T t) {
        return jsonObject.optString(t.name(), null);
    }

    public void setString(T t, String string) throws Throwable {
        if (string != null) {
            jsonObject.put(t.name(), string);
        }
    }

    /**
     * The rectangle is stored as a nested JSON object in the layout JsonUtils uses, and decoding
     * is delegated to JsonUtils.decodeRectF.
     */
    public RectF getRectF(T t) {
        JSONObject rect = jsonObject.optJSONObject(t.name());
        return rect == null ? null : JsonUtils.decodeRectF(rect);
    }

    public void setRectF(T t, RectF rect) throws Throwable {
        if (rect != null) {
            jsonObject.put(t.name(), JsonUtils.encodeRectF(rect));
        }
    }

    public PointF getPointF(T t) {
        JSONObject rect = jsonObject.optJSONObject(t.name());
        return rect == null ? null : JsonUtils.decodePointF(rect);
    }

    public void setPointF(T t, PointF pointF) throws Throwable {
        if (pointF != null) {
            jsonObject.put(t.name(), JsonUtils.encodePointF(pointF));
        }
    }

    /**
     * Reads back the flat array written by setMatrix; optDouble turns each non-numeric element
     * into NaN rather than failing.
     */
    public Matrix getMatrix(T t) {
        JSONArray array = jsonObject.optJSONArray(t.name());
        if (array == null) {
            return null;
        } else {
            float values[] = new float[array.length()];
            for (int i = 0; i < array.length(); i++) {
                values[i] = (float) array.optDouble(i);
            }

            Matrix matrix = new Matrix();
            matrix.setValues(values);
            return matrix;
        }
    }

    /**
     * Stores all nine values as a flat JSON array, in the row-major 3x3 order that
     * Matrix.getValues fills.
     */
    public void setMatrix(T t, Matrix matrix) throws Throwable {
        if (matrix != null) {
            float values[] = new float[9];
            matrix.getValues(values);

            JSONArray array = new JSONArray();
            for (float value: values) {
                array.put(value);
            }

            jsonObject.put(t.name(), array);
        }
    }

    public SerializablePaint getSerializablePaint(T paint) throws Throwable {
        return getSerializablePaint(paint.name());
    }

    /**
     * The String overloads let callers read keys that are not constants of T.
     */
    public SerializablePaint getSerializablePaint(String name) throws Throwable {
        JSONObject json = jsonObject.optJSONObject(name);
        if (json == null) {
            return null;
        } else {
            SerializablePaint serializablePaint = new SerializablePaint();
            serializablePaint.decode(json);
            return serializablePaint;
        }
    }

    /**
     * Unlike toSerializablePath, which decodes the whole backing object, this decodes a JSON array
     * stored under the key, and it returns null when the key holds any other type.
     */
    public SerializablePath getSerializablePath(String key) throws Throwable {
        JSONArray json = jsonObject.optJSONArray(key);
        if (json == null) {
            return null;
        } else {
            SerializablePath path = new SerializablePath();
            path.decode(json);
            return path;
        }
    }

    public void setSerializablePaint(T t, SerializablePaint paint) throws Throwable {
        if (paint != null) {
            Object encode = paint.encode();
            jsonObject.put(t.name(), encode);
        }
    }

    public SerializableRegion getSerializableRegion(T region) throws Throwable {
        return getSerializableRegion(region.name());
    }

    /**
     * Reads a JSON array; a value stored under the key as a JSON object or scalar yields null.
     */
    public SerializableRegion getSerializableRegion(String name) throws Throwable {
        JSONArray json = jsonObject.optJSONArray(name);
        if (json == null) {
            return null;
        } else {
            SerializableRegion region = new SerializableRegion();
            region.decode(json);
            return region;
        }
    }

    public void setSerializableRegion(T t, SerializableRegion region) throws Throwable {
        if (region != null) {
            jsonObject.put(t.name(), region.encode());
        }
    }

    public SerializableShadow getSerializableShadow(T t) throws Throwable {
        return getSerializableShadow(t.name());
    }

    public SerializableShadow getSerializableShadow(String t) throws Throwable {
        JSONObject json = jsonObject.optJSONObject(t);
        if (json == null) {
            return null;
        } else {
            SerializableShadow serializableShadow = new SerializableShadow();
            serializableShadow.decode(json);
            return serializableShadow;
        }
    }

    public void setSerializableShadow(T t, SerializableShadow shadow) throws Throwable {
        if (shadow != null) {
            jsonObject.put(t.name(), shadow.encode());
        }
    }

    public SerializableGradient getSerializableGradient(T t) throws Throwable {
        return getSerializableGradient(t.name());
    }

    /**
     * Private, so only the enum overload reaches it; decoding goes through the static
     * SerializableGradient.decode instead of an instance decode.
     */
    private SerializableGradient getSerializableGradient(String t) throws Throwable {
        JSONObject json = jsonObject.optJSONObject(t);
        return json == null ? null : SerializableGradient.decode(json);
    }

    public void setSerializableGradient(T t, SerializableGradient gradient) throws Throwable {
        if (gradient != null) {
            jsonObject.put(t.name(), SerializableGradient.encode(gradient));
        }
    }

    /**
     * Wraps each array element in a new helper, in array order; an absent key gives an empty list,
     * not null.
     */
    public List<? extends IOHelper<T>> getHelpersArray(T t) {
        List<IOHelper<T>> list = new ArrayList<IOHelper<T>>();
        JSONArray array = jsonObject.optJSONArray(t.name());
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(new IOHelper<T>(array.optJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * Replaces whatever the key held with a fresh array of each helper's backing object; an empty
     * list writes an empty array.
     */
    public void setHelpersArray(T t, List<? extends IOHelper> list) throws Throwable {
        JSONArray array = new JSONArray();
        for (IOHelper helper: list) {
            array.put(helper.getJsonObject());
        }
        jsonObject.put(t.name(), array);
    }

    /**
     * The constant is stored by name as a string. A missing key gives null, and Enum.valueOf
     * throws IllegalArgumentException when the text matches no constant of clazz.
     */
    public <P extends Enum> P getEnum(T t, Class<P> clazz) {
        String string = getString(t);
        return string == null ? null : (P) Enum.valueOf(clazz, string);
    }

    public <P extends Enum> void setEnum(T t, P value) throws Throwable {
        if (value != null) {
            setString(t, value.name());
        }
    }

    /**
     * Without a default, a missing key reads as false; the string "true" in any letter case also
     * counts as true.
     */
    public boolean getBoolean(T t) {
        return jsonObject.optBoolean(t.name());
    }

    public boolean getBoolean(T t, boolean dflt) {
        return jsonObject.optBoolean(t.name(), dflt);
    }

    public void setBoolean(T t, boolean value) throws Throwable {
        jsonObject.put(t.name(), value);
    }

    /**
     * Uses getDouble instead of optDouble, so a non-numeric element throws a JSONException rather
     * than becoming NaN as in getMatrix; a missing key gives an empty list.
     */
    public List<Float> getFloatArray(T t) throws Throwable {
        List<Float> list = new ArrayList<Float>();
        JSONArray array = jsonObject.optJSONArray(t.name());
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add((float) array.getDouble(i));
            }
        }
        return list;
    }
}
