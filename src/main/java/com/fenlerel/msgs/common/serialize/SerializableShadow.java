/*
 * Holds drop-shadow settings (blur radius, offset and color) and applies them to a Paint through
 * setShadowLayer. It also works out how far the shadow grows a drawing's bounds. The values are
 * written to and read from a JSONObject through a private IOHelper subclass keyed by the Names
 * constants.
 */
package com.fenlerel.msgs.common.serialize;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.io.IOHelper;
import com.fenlerel.msgs.utils.JsonSerializable;

import java.io.File;

import org.json.JSONObject;

public class SerializableShadow implements JsonSerializable {
    private float radius;
    private float dx;
    private float dy;
    private int color;

    public SerializableShadow(float radius, float dx, float dy, int color) {
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
        this.color = color;
    }

    public SerializableShadow(SerializableShadow src) {
        this(src.getRadius(), src.getDx(), src.getDy(), src.getColor());
    }

    /**
     * Leaves every value at zero for decode to fill in.
     */
    public SerializableShadow() {
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getDx() {
        return dx;
    }

    public void setDx(float dx) {
        this.dx = dx;
    }

    public float getDy() {
        return dy;
    }

    public void setDy(float dy) {
        this.dy = dy;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void applyToPaint(Paint paint) {
        paint.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * Shifts a copy by (dx, dy) and grows it by radius on every side before combining it with the
     * original through GeometryUtils.union. Example: (0,0,10,10) with dx 10, dy 0 and radius 1
     * gives a shadow box of (9,-1,21,11).
     */
    public RectF expandBounds(RectF oldRectF) {
        final RectF rectF = new RectF(oldRectF);
        rectF.left += dx - radius;
        rectF.top += dy - radius;
        rectF.right += dx + radius;
        rectF.bottom += dy + radius;
        return GeometryUtils.union(oldRectF, rectF);
    }

    /**
     * Converts the int rectangle to float, expands it as above, and turns the result back into a
     * Rect through GeometryUtils.toOutRect.
     */
    public Rect expandBounds(Rect oldRect) {
        return GeometryUtils.toOutRect(expandBounds(new RectF(oldRect)));
    }

    private static class Helper extends IOHelper<Names> {
        private Helper(File file) {
            super(file);
        }

        private Helper(JSONObject jsonObject) {
            super(jsonObject);
        }

        private Helper() {
        }
    }

    /**
     * Each constant is the key for one field, so encode and decode must use the same constant for
     * a field or the value will not round-trip.
     */
    public enum Names {
        radius,
        dx,
        dy,
        color
    }

    @Override
    public Object encode() throws Throwable {
        Helper helper = new Helper();
        helper.setFloat(Names.radius, radius);
        helper.setFloat(Names.dx, dx);
        helper.setFloat(Names.dy, dy);
        helper.setInt(Names.color, color);
        return helper.getJsonObject();
    }

    @Override
    public void decode(Object json) throws Throwable {
        Helper helper = new Helper((JSONObject) json);
        radius = helper.getFloat(Names.radius);
        dx = helper.getFloat(Names.dx);
        dy = helper.getFloat(Names.dy);
        color = helper.getInt(Names.color);
    }


}
