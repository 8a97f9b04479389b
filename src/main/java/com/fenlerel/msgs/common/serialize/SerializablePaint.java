/*
 * Holds paint settings that can be saved as JSON (style, cap, join, colour, stroke width, text
 * size, blur amounts, border side and transfer mode) and builds a fresh Android Paint from them on
 * demand. getPaintNoColorSet turns the stored fields into a Paint, setting stroke width, text
 * size, blur mask filters and xfermode only when their fields are non-zero or non-null, and
 * getPaint adds the colour on top. encode and decode map the fields to JsonWrapper keys, and the
 * static factories build common fill, stroke and text presets. Border never reaches the Paint;
 * Border.clip applies it to a Canvas.
 */
package com.fenlerel.msgs.common.serialize;

import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.io.JsonWrapper;
import com.fenlerel.msgs.common.io.Names;
import com.fenlerel.msgs.utils.IdGenerator;
import com.fenlerel.msgs.utils.JsonSerializable;

public class SerializablePaint implements JsonSerializable {
    private Paint.Style style;
    private Border border;
    private Paint.Cap cap;
    private Paint.Join join;
    private int color;
    private float strokeWidth;
    private float textSize;
    private int strokeBlur;
    private int textBlur;
    private PorterDuff.Mode mode = null;
    /**
     * A new id comes from IdGenerator for every instance, including copies, since the copy
     * constructor does not copy it; equals ignores it.
     */
    private String id = IdGenerator.generateID();

    /**
     * Numeric fields start at zero, so stroke width, text size and blur are left off the Paint
     * until set.
     */
    public SerializablePaint() {
        this.style = Paint.Style.FILL;
        this.border = null;
        this.cap = Cap.ROUND;
        this.join = Join.ROUND;
        this.color = Color.BLACK;
    }

    /**
     * Copies every field except id; border and mode are enums, so the copy shares nothing that can
     * change.
     */
    public SerializablePaint(SerializablePaint copy) {
        this.style = copy.style;
        this.border = copy.border;
        this.cap = copy.cap;
        this.join = copy.join;
        this.strokeWidth = copy.strokeWidth;
        this.textSize = copy.textSize;
        this.strokeBlur = copy.strokeBlur;
        this.textBlur = copy.textBlur;
        this.mode = copy.mode;
        this.color = copy.color;
    }

    public SerializablePaint(SerializablePaint copy, float textSize) {
        this(copy);
        setTextSize(textSize);
    }

    /**
     * Keeps RGB and replaces alpha, e.g. 50 percent gives (int) (50 * 255 / 100f) = 127.
     */
    public void setAlphaPercent(int alphaPercent) {
        int alpha = (int) (alphaPercent * 255 / 100f);
        setColor(color(alpha, getSolidColor(0)));
    }

    /**
     * Truncates, so a round trip can lose a percent: alpha 127 reads back as (int) 49.8 = 49.
     */
    public int getAlphaPercent() {
        int alpha = Color.alpha(color);
        int alphaPercent = (int) (alpha * 100 / 255f);
        return alphaPercent;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PorterDuff.Mode getMode() {
        return mode;
    }

    public void setMode(PorterDuff.Mode mode) {
        this.mode = mode;
    }

    public Paint.Style getStyle() {
        return style;
    }

    public void setStyle(Paint.Style style) {
        this.style = style;
    }

    public Cap getCap() {
        return cap;
    }

    public void setCap(Cap cap) {
        this.cap = cap;
    }

    public Join getJoin() {
        return join;
    }

    public void setJoin(Join join) {
        this.join = join;
    }

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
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

    public int getStrokeBlur() {
        return strokeBlur;
    }

    public void setStrokeBlur(int strokeBlur) {
        this.strokeBlur = strokeBlur;
    }

    public int getTextBlur() {
        return textBlur;
    }

    public void setTextBlur(int textBlur) {
        this.textBlur = textBlur;
    }

    /**
     * The colour as solid colour data; alpha set through it is written back to this paint.
     */
    public SerializableColor getColorData() {
        return new SerializableColorSolid(color) {
            @Override
            public void setAlphaPercent(int a) {
                super.setAlphaPercent(a);
                // Runs after super has applied the new alpha, so getColor() already holds the
                // updated colour to copy back.
                SerializablePaint.this.setColor(getColor());
            }
        };
    }

    public void setColorData(SerializableColor colorData) {
        setColor(SerializableColorSolid.getSolidColor(colorData));
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Paint getPaint() {
        Paint paint = getPaintNoColorSet();
        paint.setColor(color);
        return paint;
    }

    public Paint getPaintNoColorSet() {
        // A new Paint is built on every call, so callers may change it without affecting this
        // object.
        Paint paint = new Paint();
        paint.setStrokeCap(cap);
        paint.setStrokeJoin(join);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(style);

        // Stroke width is only applied to non-fill styles; otherwise the Paint keeps its default.
        if (strokeWidth != 0 && style != Style.FILL) {
            paint.setStrokeWidth(strokeWidth);
        }
        if (textSize != 0) {
            paint.setTextSize(textSize);
        }
        // Blur radius is strokeWidth * strokeBlur / 200, e.g. width 10 and blur 20 give 1.0;
        // skipped when either is zero or the width is exactly 1.
        if (strokeBlur * strokeWidth != 0 && strokeWidth != 1) {
            paint.setMaskFilter(new BlurMaskFilter(strokeWidth * strokeBlur / 200f, Blur.NORMAL));
        }
        // Checked after the stroke blur, so when both apply the text blur replaces it; text size
        // 40 and blur 10 give radius 2.
        if (textBlur * textSize != 0) {
            paint.setMaskFilter(new BlurMaskFilter(textBlur * textSize / 200f, Blur.NORMAL));
        }
        if (mode != null) {
            paint.setXfermode(new PorterDuffXfermode(mode));
        }
        return paint;
    }

    /**
     * The index is ignored; a paint holds a single colour.
     */
    public int getSolidColor(int index) {
        return color;
    }

    /**
     * Measures with the full paint, so the stored text size applies; getTextBounds fills an
     * integer Rect that is converted to a RectF.
     */
    public RectF getBounds(String text) {
        Paint paint = getPaint();
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return GeometryUtils.toRectF(rect);
    }

    /**
     * Stroke width plus half the blur radius used in getPaintNoColorSet: width 10 and blur 20 give
     * 10 + 1 / 2 = 10.5.
     */
    public float getStrokeWithBlurRadius() {
        float blurSize = strokeWidth * strokeBlur / 200f;
        return strokeWidth + blurSize / 2;
    }

    /**
     * Which side of a path a stroke may cover. clip treats null as both, clips the canvas to the
     * path for inside, to everything outside the path for outside, and leaves it alone for both;
     * the clip stays on the canvas until the caller restores it.
     */
    public enum Border {
        inside, outside, both;
        public static void clip(Canvas canvas, Path path, Border border) {
            if (border == null) {
                border = both;
            }
            switch (border) {
                case inside:
                    canvas.clipPath(path);
                    break;
                case outside:
                    canvas.clipPath(path, Region.Op.DIFFERENCE);
                    break;
                case both:
                    break;
            }
        }
    }

    /**
     * Compares every style field and the colour, but not id; mode is checked for null on both
     * sides before comparing.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SerializablePaint == false) return false;
        SerializablePaint p = (SerializablePaint) o;
        if ((mode == null) != (p.mode == null)) return false;
        if (mode != null && !mode.equals(p.mode)) return false;
        if (style != p.style) return false;
        if (strokeBlur != p.strokeBlur) return false;
        if (strokeWidth != p.strokeWidth) return false;
        if (textBlur != p.textBlur) return false;
        if (textSize != p.textSize) return false;
        if (cap != p.cap) return false;
        if (join != p.join) return false;
        if (border != p.border) return false;
        if (color != p.color) return false;
        return true;
    }

    // JSON

    @Override
    public Object encode() throws Throwable {
        JsonWrapper paintItem = new JsonWrapper();
        paintItem.put(Names.color, color);
        if (getMode() != null) paintItem.put(Names.mode, getMode().name());
        paintItem.put(Names.strokeBlur, getStrokeBlur());
        paintItem.put(Names.strokeWidth, getStrokeWidth());
        if (getStyle() != null) paintItem.put(Names.style, getStyle().name());
        paintItem.put(Names.textBlur, getTextBlur());
        paintItem.put(Names.textSize, getTextSize());
        paintItem.put(Names.cap, getCap());
        paintItem.put(Names.join, getJoin());
        paintItem.put(Names.border, getBorder());
        return paintItem.getJsonObject();
    }

    @Override
    public void decode(Object jsonData) throws Throwable {
        // Data in the older layout keeps its colour inside a nested colorData object; otherwise
        // the colour is read at the top level.
        JsonWrapper paintItem = new JsonWrapper(jsonData);
        if (paintItem.has(Names.colorData)) {
            // backwards compatibility
            JsonWrapper colorData = new JsonWrapper(paintItem.getJSONObject(Names.colorData));
            color = colorData.optInt(Names.color);
        } else // end backward compatibility code
            color = paintItem.optInt(Names.color);
        String mode = paintItem.optString(Names.mode, null);
        // Enum valueOf throws IllegalArgumentException for a name it does not know, which aborts
        // the rest of decode.
        if (mode != null) setMode(PorterDuff.Mode.valueOf(mode));
        // The stroke blur is read as a double and truncated to int, whereas the text blur goes
        // through optInt.
        setStrokeBlur((int) paintItem.optDouble(Names.strokeBlur));
        setStrokeWidth((float) paintItem.optDouble(Names.strokeWidth, 0));
        String style = paintItem.optString(Names.style, null);
        if (style != null) setStyle(Style.valueOf(style));
        setTextBlur(paintItem.optInt(Names.textBlur));
        setTextSize((float) paintItem.optDouble(Names.textSize));
        // A missing border becomes null, which Border.clip treats as both; a missing cap or join
        // falls back to ROUND.
        setBorder(paintItem.optEnumerated(Names.border, Border.class, null));
        setCap(paintItem.optEnumerated(Names.cap, Cap.class, Cap.ROUND));
        setJoin(paintItem.optEnumerated(Names.join, Join.class, Join.ROUND));
    }

    /**
     * Returns a copy with alpha flipped and RGB kept: alpha 255 becomes 0, alpha 64 becomes 191.
     */
    public SerializablePaint invertAlpha() {
        SerializablePaint p = new SerializablePaint(this);
        int color = invertColorAlpha(getSolidColor(0));
        p.setColor(color);
        return p;
    }

    public static int color(int alpha, int color) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int invertColorAlpha(int color) {
        return color(255 - Color.alpha(color), color);
    }

    /**
     * A transparent stroke, width 3 and blur 25.
     */
    public static SerializablePaint mask() {
        return stroke(Color.TRANSPARENT, 3, 25);
    }

    /**
     * Style stays the default FILL; the text blur only takes effect when the text size is
     * non-zero.
     */
    public static SerializablePaint text(int color, float textSize, int textBlur) {
        SerializablePaint paint = new SerializablePaint();
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTextBlur(textBlur);
        return paint;
    }

    public static SerializablePaint fill(int color) {
        return fill(color, null);
    }

    public static SerializablePaint fill(int color, PorterDuff.Mode mode) {
        SerializablePaint paint = new SerializablePaint();
        paint.setColor(color);
        paint.setMode(mode);
        paint.setStyle(Style.FILL);
        return paint;
    }

    public static SerializablePaint stroke(int color) {
        return stroke(color, 1);
    }

    public static SerializablePaint stroke(int color, float strokeWidth, Join join) {
        SerializablePaint serializablePaint = stroke(color, strokeWidth);
        serializablePaint.setJoin(join);
        return serializablePaint;
    }

    public static SerializablePaint stroke(int color, Join join) {
        return stroke(color, 1, join);
    }

    public static SerializablePaint stroke(int color, Join join, Border border) {
        // One density-independent pixel, converted to pixels by GeometryUtils.dpToPx.
        return stroke(color, GeometryUtils.dpToPx(1), join, border);
    }

    public static SerializablePaint stroke(int color, float strokeWidth, Join join, Border border) {
        SerializablePaint serializablePaint = stroke(color, strokeWidth);
        serializablePaint.setJoin(join);
        serializablePaint.setBorder(border);
        return serializablePaint;
    }

    public static SerializablePaint stroke(int color, float strokeWidth) {
        return stroke(color, strokeWidth, 0);
    }

    /**
     * The most general stroke factory; the shorter overloads come here with blur 0 and a null
     * mode, and then set join or border afterwards.
     */
    public static SerializablePaint stroke(int color, float strokeWidth, int strokeBlur,
                                           Mode mode) {
        SerializablePaint paint = new SerializablePaint();
        paint.setStyle(Style.STROKE);
        paint.setColor(color);
        paint.setStrokeBlur(strokeBlur);
        paint.setStrokeWidth(strokeWidth);
        paint.setMode(mode);
        return paint;
    }

    public static SerializablePaint stroke(int color, float strokeWidth, int strokeBlur) {
        return stroke(color, strokeWidth, strokeBlur, null);
    }
}
