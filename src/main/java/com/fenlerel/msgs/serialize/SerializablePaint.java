/*
 * Keeps paint settings as plain fields that can be written to and read from JSON and turned into a
 * new Android Paint on demand. Static factories build fill, stroke, text and mask presets, and
 * mode() and the copy constructors derive variants without touching the source. getPaint() builds
 * a fresh Paint on every call, and the bounds methods measure text through it, so they reflect the
 * current fields. Every instance, copies included, gets a generated id at construction, and the id
 * takes no part in encode, decode or equals.
 */
package com.fenlerel.msgs.serialize;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.json.JsonWrapper;
import com.fenlerel.msgs.json.Names;
import com.fenlerel.msgs.utils.IdGenerator;
import com.fenlerel.msgs.utils.Identity;
import com.fenlerel.msgs.utils.JsonSerializable;

public class SerializablePaint implements Identity, JsonSerializable {
    /**
     * Defaults to FILL, which a decode without a style entry leaves in place.
     */
    private Paint.Style style = Paint.Style.FILL;
    private float strokeWidth;
    private float textSize;
    private int color;
    private int strokeBlur;
    private int textBlur;
    /**
     * Null means getPaint() sets no transfer mode and encode writes no mode entry.
     */
    private PorterDuff.Mode mode;

    private String id;

    public SerializablePaint() {
        id = IdGenerator.generateID();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Copies every drawing field but not the id: this() generates a new one first, so the copy
     * equals the source yet has a distinct id.
     */
    public SerializablePaint(SerializablePaint pencil) {
        this();
        this.style = pencil.style;
        this.strokeWidth = pencil.strokeWidth;
        this.textSize = pencil.textSize;
        this.color = pencil.color;
        this.strokeBlur = pencil.strokeBlur;
        this.textBlur = pencil.textBlur;
        this.mode = pencil.mode;
    }

    public SerializablePaint(SerializablePaint pencil, float textSize) {
        this(pencil);
        this.setTextSize(textSize);
    }

    public PorterDuff.Mode getMode() {
        return mode;
    }

    public void setMode(PorterDuff.Mode mode) {
        this.mode = mode;
    }

    public SerializablePaint copy() {
        return new SerializablePaint(this);
    }

    public Paint getPaint() {
        Paint paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(style);

        // Width only reaches the Paint for STROKE or FILL_AND_STROKE styles; a fill keeps Paint's
        // default width.
        if (strokeWidth != 0) {
            if (style != Paint.Style.FILL)
                paint.setStrokeWidth(strokeWidth);
        }

        if (textSize != 0) {
            paint.setTextSize(textSize);
        }

        // Stroke blur radius is width * blur / 200, e.g. width 4 and blur 50 give 4 * 50 / 200 =
        // 1.0; a width of exactly 1.0 gets no blur.
        if (strokeBlur * strokeWidth != 0) {
            if (strokeWidth != 1.0f) {
                paint.setMaskFilter(new BlurMaskFilter(strokeWidth * strokeBlur / 200.0f, BlurMaskFilter.Blur.NORMAL));
            }
        }

        // Text blur radius is blur * textSize / 200, e.g. 10 and 40 give 2.0. Running after the
        // stroke step, it replaces any stroke blur filter when both are set.
        if (textBlur * textSize != 0) {
            paint.setMaskFilter(new BlurMaskFilter(textBlur * textSize / 200.0f, BlurMaskFilter.Blur.NORMAL));
        }

        if (mode != null) {
            paint.setXfermode(new PorterDuffXfermode(mode));
        }

        paint.setColor(color);

        return paint;
    }

    public Paint.Style getStyle() {
        return style;
    }

    public void setStyle(Paint.Style style) {
        this.style = style;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTextBlur() {
        return textBlur;
    }

    public void setTextBlur(int textBlur) {
        this.textBlur = textBlur;
    }

    public int getStrokeBlur() {
        return strokeBlur;
    }

    public void setStrokeBlur(int strokeBlur) {
        this.strokeBlur = strokeBlur;
    }

    /**
     * Measures the text with a freshly built Paint, so the current text size and style count; a
     * null text throws NullPointerException at text.length().
     */
    public RectF getTextBounds(String text) {
        Rect bounds = new Rect();
        getPaint().getTextBounds(text, 0, text.length(), bounds);
        return new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public RectF getBounds(String text) {
        Rect bounds = new Rect();
        getPaint().getTextBounds(text, 0, text.length(), bounds);
        return GeometryUtils.toRectF(bounds);
    }

    /**
     * A stroke of color 0 at width 3 with blur 25, giving getPaint() a blur radius of 3 * 25 / 200
     * = 0.375.
     */
    public static SerializablePaint mask() {
        return stroke(0, 3, 25);
    }

    /**
     * Style stays at the FILL default and strokeWidth stays 0, so only the text blur can set a
     * mask filter.
     */
    public static SerializablePaint text(int color, float textSize, int textBlur) {
        SerializablePaint pencil = new SerializablePaint();
        pencil.setColor(color);
        pencil.setTextSize(textSize);
        pencil.setTextBlur(textBlur);
        return pencil;
    }

    /**
     * Writes every numeric field unconditionally but skips mode and style when null, so decode can
     * leave those untouched; enums are stored by name().
     */
    @Override
    public Object encode() throws Throwable {
        JsonWrapper map = new JsonWrapper();
        map.put(Names.color, getColor());
        if (getMode() != null) {
            map.put(Names.mode, getMode().name());
        }
        map.put(Names.strokeBlur, getStrokeBlur());
        map.put(Names.strokeWidth, getStrokeWidth());
        if (getStyle() != null) {
            map.put(Names.style, getStyle().name());
        }
        map.put(Names.textBlur, getTextBlur());
        map.put(Names.textSize, getTextSize());
        return map.getJsonObject();
    }

    @Override
    public void decode(Object object) throws Throwable {
        JsonWrapper map = new JsonWrapper(object);
        setColor(map.optInt(Names.color));
        // An unknown name makes PorterDuff.Mode.valueOf throw IllegalArgumentException, which
        // propagates out of decode; a missing entry leaves the current mode as it is.
        String modeName = map.optString(Names.mode, null);
        if (modeName != null) {
            setMode(PorterDuff.Mode.valueOf(modeName));
        }
        // Read as a double and truncated toward zero by the cast, so 12.9 becomes 12.
        setStrokeBlur((int) map.optDouble(Names.strokeBlur));
        // Read as a double, so a fractional width keeps its fraction on the way back, and
        // decode(encode()) matches the original.
        setStrokeWidth((float) map.optDouble(Names.strokeWidth, 0));
        String style = map.optString(Names.style, null);
        if (style != null) {
            setStyle(Paint.Style.valueOf(style));
        }
        setTextBlur(map.optInt(Names.textBlur));
        setTextSize((float) map.optDouble(Names.textSize));
    }

    /**
     * Compares mode and style by value plus all five numeric fields; the id is ignored, so a copy
     * compares equal to its source.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SerializablePaint) {
            SerializablePaint pencil = (SerializablePaint) o;
            if ((mode == null) == (pencil.mode == null)) {
                if (mode == null || mode.equals(pencil.mode)) {
                    if (style == pencil.style) {
                        return !(strokeBlur != pencil.strokeBlur ||
                                strokeWidth != pencil.strokeWidth ||
                                textBlur != pencil.textBlur ||
                                textSize != pencil.textSize ||
                                color != pencil.color);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns this unchanged for null; otherwise a new copy with its own id, so the receiver is
     * not mutated.
     */
    public SerializablePaint mode(PorterDuff.Mode mode) {
        if (mode == null)
            return this;
        SerializablePaint result = new SerializablePaint(this);
        result.setMode(mode);
        return result;
    }

    public static SerializablePaint fill(int color) {
        return fill(color, null);
    }

    public static SerializablePaint fill(int color, PorterDuff.Mode mode) {
        SerializablePaint pencil = new SerializablePaint();
        pencil.setColor(color);
        pencil.setMode(mode);
        pencil.setStyle(Paint.Style.FILL);
        return pencil;
    }

    public static SerializablePaint stroke(int color) {
        // Default width is 1.0, which getPaint() never blurs.
        return stroke(color, 1.0f);
    }

    public static SerializablePaint stroke(int color, float width) {
        return stroke(color, width, 0);
    }

    public static SerializablePaint stroke(int color, float width, int blur) {
        return stroke(color, width, blur, null);
    }

    /**
     * The most general stroke factory; the shorter overloads fill in width 1.0, blur 0 and a null
     * mode.
     */
    public static SerializablePaint stroke(int color, float width, int blur, PorterDuff.Mode mode) {
        SerializablePaint pencil = new SerializablePaint();
        pencil.setStyle(Paint.Style.STROKE);
        pencil.setColor(color);
        pencil.setStrokeBlur(blur);
        pencil.setStrokeWidth(width);
        pencil.setMode(mode);
        return pencil;
    }
}
