/*
 * Holds the parameters of one painting brush and converts them to and from JSON. The copy
 * constructor duplicates every field and builds a new path, so the copies don't share it. encode
 * writes each field under a Names key into a JsonWrapper. decode reads the same keys back from
 * JSON text, and for each absent key it falls back to a default that matches the field
 * initializer, except paintStyle, which falls back to STROKE. Errors in either direction surface
 * as RuntimeException.
 */
package com.fenlerel.msgs.common.serialize;

import android.graphics.Paint;

import com.fenlerel.msgs.common.io.JsonWrapper;
import com.fenlerel.msgs.common.io.Names;
import com.fenlerel.msgs.utils.JsonSerializable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class SerializableBrushSettings
 implements Serializable, JsonSerializable {
    /**
     * encode writes val, but decode indexes values() with it, so each val must equal the
     * constant's ordinal (0, 1, 2 here); a constant added out of order would decode to the wrong
     * type.
     */
    public enum BrushType {
        pixmap(0), path(1), pattern(2);
        public int val;

        BrushType(int i) {
            this.val = i;
        }
    }

    /**
     * The field initializers are the defaults for a new instance, and decode repeats them as
     * fallbacks, so change both together.
     */
    protected float opacity = 1.0f;
    protected float spacing = 0.1f;
    protected float scatter = 0.0f;
    protected float sizeJitter = 0.00f;
    protected float angle = 0;
    protected float angleJitter = 0;
    protected float hueJitter = 0;
    protected float paintAmount = Float.MAX_VALUE;
    protected float opacityJitter = 0.0f;
    protected boolean autoOrient = false;

    protected BrushTipName pixmapName = BrushTipName.brush_tip_default;
    /**
     * Owned per instance: the copy constructor builds a new one, and decode fills this object in
     * place.
     */
    protected SerializablePath serializablePath = new SerializablePath();

    protected BrushType brushType = BrushType.pixmap;
    protected Paint.Style paintStyle = Paint.Style.FILL_AND_STROKE;

    protected boolean dynamics = false;
    protected float dynamicSizeMin = 0.2f;
    protected float dynamicOpacityMin = 0.05f;
    protected boolean invertedDynamics = false;

    public SerializableBrushSettings() {

    }

    public SerializableBrushSettings(SerializableBrushSettings src) {
        opacity = src.opacity;
        spacing = src.spacing;
        scatter = src.scatter;
        sizeJitter = src.sizeJitter;
        angle = src.angle;

        angleJitter = src.angleJitter;
        opacityJitter = src.opacityJitter;
        hueJitter = src.hueJitter;
        autoOrient = src.autoOrient;

        dynamics = src.dynamics;
        dynamicOpacityMin = src.dynamicOpacityMin;
        dynamicSizeMin = src.dynamicSizeMin;
        invertedDynamics = src.invertedDynamics;

        pixmapName = src.pixmapName;
        paintAmount = src.paintAmount;
        serializablePath = new SerializablePath(src.serializablePath);

        brushType = src.brushType;
        paintStyle = src.paintStyle;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public float getScatter() {
        return scatter;
    }

    public void setScatter(float scatter) {
        this.scatter = scatter;
    }

    public float getSizeJitter() {
        return sizeJitter;
    }

    public void setSizeJitter(float sizeJitter) {
        this.sizeJitter = sizeJitter;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngleJitter() {
        return angleJitter;
    }

    public void setAngleJitter(float angleJitter) {
        this.angleJitter = angleJitter;
    }

    public boolean getAutoOrient() {
        return autoOrient;
    }

    public void setAutoOrient(boolean autoOrient) {
        this.autoOrient = autoOrient;
    }

    public float getOpacityJitter() {
        return opacityJitter;
    }

    public void setOpacityJitter(float opacityJitter) {
        this.opacityJitter = opacityJitter;
    }

    public float getHueJitter() {
        return hueJitter;
    }

    public void setHueJitter(float hueJitter) {
        this.hueJitter = hueJitter;
    }

    public float getPaintAmount() {
        return paintAmount;
    }

    public void setPaintAmount(float paintAmount) {
        this.paintAmount = paintAmount;
    }

    public boolean getDynamics() {
        return dynamics;
    }

    public void setDynamics(boolean dynamics) {
        this.dynamics = dynamics;
    }

    public float getDynamicSizeMin() {
        return dynamicSizeMin;
    }

    public void setDynamicSizeMin(float dynamicMin) {
        this.dynamicSizeMin = dynamicMin;
    }

    public float getDynamicOpacityMin() {
        return dynamicOpacityMin;
    }

    public void setDynamicOpacityMin(float dynamicOpacityMin) {
        this.dynamicOpacityMin = dynamicOpacityMin;
    }

    public boolean getInvertedDynamics() {
        return invertedDynamics;
    }

    public void setInvertedDynamics(boolean invertDynamics) {
        this.invertedDynamics = invertDynamics;
    }

    public BrushTipName getPixmapName() {
        return pixmapName;
    }

    public void setPixmapName(BrushTipName nm) {
        this.pixmapName = nm;
    }

    public SerializablePath getSerializablePath() {
        return serializablePath;
    }

    /**
     * Keeps the given instance itself, so later decode calls or edits through the caller's
     * reference affect both.
     */
    public void setSerializablePath(SerializablePath p) {
        this.serializablePath = p;
    }

    public BrushType getBrushType() {
        return brushType;
    }

    public void setBrushType(BrushType brushType) {
        this.brushType = brushType;
    }

    public Paint.Style getPaintStyle() {
        return paintStyle;
    }

    public void setPaintStyle(Paint.Style paintStyle) {
        this.paintStyle = paintStyle;
    }

    @Override
    public Object encode() throws JSONException {
        JsonWrapper w = new JsonWrapper();
        try {
            w.put(Names.pixmapName, pixmapName);
            w.put(Names.opacity, opacity);
            w.put(Names.opacityJitter, opacityJitter);
            w.put(Names.angleJitter, angleJitter);
            w.put(Names.sizeJitter, sizeJitter);
            w.put(Names.angle, angle);
            w.put(Names.autoOrient, autoOrient);
            w.put(Names.dynamics, dynamics);
            w.put(Names.dynamicSizeMin, dynamicSizeMin);
            w.put(Names.dynamicOpacityMin, dynamicOpacityMin);
            w.put(Names.invertedDynamics, invertedDynamics);
            w.put(Names.scatter, scatter);
            w.put(Names.spacing, spacing);
            w.put(Names.hueJitter, hueJitter);
            w.put(Names.paintAmount, paintAmount);
            // The path is nested under the serializableRegion key as whatever its own encode
            // returns.
            w.put(Names.serializableRegion, serializablePath.encode());
            // brushType is stored as its number and paintStyle by name, and these match how decode
            // reads them back.
            w.put(Names.brushType, brushType.val);
            w.put(Names.paintStyle, paintStyle.name());
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
        return w;
    }

    @Override
    public void decode(Object o) throws JSONException {
        // The cast is outside the try, so a non-String argument, including the JsonWrapper that
        // encode returns, fails with ClassCastException directly rather than being wrapped.
        JsonWrapper w = new JsonWrapper((String) o);
        try {
            // An absent key gives brush_tip_default; an unknown name makes valueOf throw, and that
            // exception is wrapped.
            pixmapName = BrushTipName.valueOf(w.optString(Names.pixmapName, BrushTipName.brush_tip_default.name()));
            // Numbers are read as double and narrowed to float, e.g. 0.1 becomes 0.1f.
            opacity = (float) w.optDouble(Names.opacity, 1.0);
            opacityJitter = (float) w.optDouble(Names.opacityJitter, 0);
            angleJitter = (float) w.optDouble(Names.angleJitter, 0);
            sizeJitter = (float) w.optDouble(Names.sizeJitter, 0);
            angle = (float) w.optDouble(Names.angle, 0);
            autoOrient = w.optBoolean(Names.autoOrient, false);
            dynamics = w.optBoolean(Names.dynamics, false);
            dynamicSizeMin = (float) w.optDouble(Names.dynamicSizeMin, 0.2);
            dynamicOpacityMin = (float) w.optDouble(Names.dynamicOpacityMin, 0.05);
            invertedDynamics = w.optBoolean(Names.invertedDynamics, false);
            scatter = (float) w.optDouble(Names.scatter, 0);
            spacing = (float) w.optDouble(Names.spacing, 0.1);
            hueJitter = (float) w.optDouble(Names.hueJitter, 0);
            paintAmount = (float) w.optDouble(Names.paintAmount, Float.MAX_VALUE);
            // When no array is found, the current path is left as it is rather than reset.
            JSONArray a = w.optJSONArray(Names.serializableRegion);
            if (a != null) {
                serializablePath.decode(a);
            }
            // An absent key means index 0, which is pixmap; an index outside 0..2 throws
            // ArrayIndexOutOfBoundsException, which is rethrown wrapped.
            brushType = BrushType.values()[w.optInt(Names.brushType, 0)];
            // An absent key yields STROKE; an unknown name throws, and the exception is wrapped.
            paintStyle = Paint.Style.valueOf(w.optString(Names.paintStyle, Paint.Style.STROKE.name()));
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
}
