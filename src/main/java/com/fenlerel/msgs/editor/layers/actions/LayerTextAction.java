/*
 * Places a string on a layer, either at a point or inside a box, both given by rectF. A rectF with
 * zero width or height acts as a point anchor at its centre, and the text is laid out on unwrapped
 * lines from there; otherwise it is the text box, the text wraps to its width with the chosen
 * alignment, and lines falling below it are dropped. getAbsoluteBounds measures point-mode text
 * with StaticLayout and caches the result until a setter calls markDirty, while buildTextPath
 * turns the laid-out lines into glyph outlines.
 */
package com.fenlerel.msgs.editor.layers.actions;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.utils.MsgsLogger;

public class LayerTextAction extends LayerAction {

    /**
     * Length at or above which trimToName cuts a name.
     */
    public static final int MAX_NAME_SIZE = 12;
    public static final MsgsLogger logger = MsgsLogger.get(LayerTextAction.class);
    private String text;

    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private RectF rectF;

    private SerializablePaint paint;

    private SerializableFont font;

    /**
     * Cached point-mode bounds, already shifted to the anchor; null means they must be measured
     * again.
     */
    private RectF calculatedBounds;

    public LayerTextAction() {
        super(new Matrix(), null);
    }

    public LayerTextAction(Matrix position, SerializableRegion clipper, String text, SerializablePaint paint, Layout.Alignment alignment, RectF r, SerializableFont font) {
        super(position, clipper);
        this.text = text;
        this.paint = paint;
        this.alignment = alignment;
        this.rectF = r;
        this.font = font;
    }

    @Override
    public LayerAction createCopy() {
        // Paint and rectF are duplicated, so edits to the copy's box or paint leave the original
        // alone; the font is shared.
        return new LayerTextAction(new Matrix(getPosition()), getClipper(), this.text, new SerializablePaint(paint), this.alignment, new RectF(this.rectF), this.font);
    }

    @Override
    protected void markDirty() {
        super.markDirty();
        // Every setter ends up here, so dropping the cache keeps the bounds in step with text,
        // paint, font and box.
        calculatedBounds = null;
    }

    @Override
    public RectF getAbsoluteBounds() {
        // In box mode the bounds are the box itself, whatever the text length.
        if (getB() != null) {
            return GeometryUtils.rect(getA(), getB());
        }
        if (calculatedBounds == null) {
            // Measuring a sample string instead of nothing gives an empty text the size of one
            // line, so it still has an area.
            String measurable = getText().isEmpty() ? "Wg" : getText();
            // With Integer.MAX_VALUE as width, lines break only at newline characters.
            StaticLayout layout = new StaticLayout(measurable, this.getTextPaint(), Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            RectF bounds = new RectF();
            for (int i = 0; i < layout.getLineCount(); i++) {
                Rect frame = new Rect();
                layout.getLineBounds(i, frame);
                // getLineBounds reports the layout's full width, here Integer.MAX_VALUE, so the
                // right edge is replaced by where the line's text actually ends.
                frame.right = (int) Math.ceil(layout.getLineRight(i));
                bounds.union(new RectF(frame));
            }
            calculatedBounds = GeometryUtils.translate(bounds, getA().x, getA().y);
        }

        // A copy is returned so callers cannot alter the cache.
        return new RectF(calculatedBounds);
    }

    public SerializableFont getFont() {
        return font;
    }

    public void setFont(SerializableFont font) {
        this.font = font;
        markDirty();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        markDirty();
    }

    public SerializablePaint getPaint() {
        return paint;
    }

    public void setPaint(SerializablePaint paint) {
        this.paint = paint;
        markDirty();
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        markDirty();
    }

    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
        markDirty();
    }

    private PointF getB() {
        // Returns null for a rectangle with no width or height, which is what switches the class
        // into point mode.
        return this.getRectF().width() == 0 || this.getRectF().height() == 0 ? null : GeometryUtils.getCorners(this.getRectF())[2];
    }

    private PointF getA() {
        // For a point anchor such as rectF (40,60,40,60) this gives (40,60), and the measured
        // text's top-left corner is placed there.
        return this.getRectF().width() == 0 || this.getRectF().height() == 0 ? new PointF(this.getRectF().centerX(), this.getRectF().centerY()) : GeometryUtils.getCorners(this.getRectF())[0];
    }


    /**
     * builds the path of the current text
     */
    public Path buildTextPath() {
        PointF ta;
        float bottomLimit;
        int width;
        // Point mode has no wrapping and no bottom limit, and alignment is forced to normal as
        // there is no box to align within.
        if (this.getB() == null) {
            ta = this.getA();
            bottomLimit = Integer.MAX_VALUE;
            width = Integer.MAX_VALUE;
        } else {
            RectF r = GeometryUtils.rect(getA(), getB());
            ta = new PointF(r.left, r.top);
            // Rounded up because StaticLayout takes an int width, so the layout is never narrower
            // than the box.
            width = (int) Math.ceil(r.width());
            bottomLimit = r.bottom;
        }

        StaticLayout layout = new StaticLayout(this.getText(), this.getTextPaint(), width, this.getB() == null ? Layout.Alignment.ALIGN_NORMAL : this.alignment, 1, 0, false);
        Path path = new Path();


        for (int i = 0; i < layout.getLineCount(); i++) {
            Path linePath = new Path();
            int lineBaseline = layout.getLineBaseline(i);
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            int lineBottom = layout.getLineBottom(i);

            // The first line whose bottom goes past the box ends the loop, dropping it and all
            // later lines, but the first line is always kept so a too-short box still shows text.
            if(lineBottom+ta.y > bottomLimit && i != 0){
                break;
            }

            // getLineLeft carries the alignment offset and the baseline places glyphs vertically,
            // both relative to the anchor or box top-left.
            this.getTextPaint().getTextPath(this.getText(), lineStart, lineEnd, ta.x + layout.getLineLeft(i), ta.y + lineBaseline, linePath);
            path.addPath(linePath);
        }

        return path;
    }

    private TextPaint getTextPaint() {
        // A new TextPaint is built on each call with the font's typeface applied, so paint and
        // font must both be set.
        TextPaint textPaint = new TextPaint(this.getPaint().getPaint());
        textPaint.setTypeface(this.font.getTypeface());

        return textPaint;
    }
    public static String trimToName(String name) {
        // Names of 12 characters or more are cut to 12 and get "..." appended, so a 12-character
        // name grows to 15 while an 11-character one is returned unchanged.
        if (name.length() >= MAX_NAME_SIZE) {
            name = name.substring(0, MAX_NAME_SIZE);
            name += "...";
        }
        return name;
    }
}
