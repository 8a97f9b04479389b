/*
 * Text layer content: a string, size, alignment and font that build a TextPaint, plus a TextBounds
 * that turns text and paint into the local box, the glyph outline and the baseline. As in Shape,
 * dataOnWorld places the local geometry in the world, but moving text only replaces that matrix.
 * This holds both when Text acts as its own Transformable and through TextTransformable. font and
 * textBounds must be set before any bounds, drawing or duplication call, since those calls
 * dereference them.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.common.serialize.SerializableGradient;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.serialize.SerializableShadow;
import com.fenlerel.msgs.common.serialize.Texture;
import com.fenlerel.msgs.common.transform.Transformable;

public class Text extends Data implements Transformable {
    private SerializablePaint fill;
    private SerializablePaint stroke;
    private SerializableShadow shadow;
    private SerializableGradient fillGradient;
    private SerializableGradient strokeGradient;
    private String text;
    private float textSize;
    /**
     * New text is left-aligned until setAlign is called.
     */
    private Paint.Align align = Paint.Align.LEFT;
    private SerializableFont font;
    private TextBounds textBounds;
    private Texture fillTex;
    private Texture strokeTex;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        markDirty();
    }

    public SerializablePaint getFill() {
        return fill;
    }

    public void setFill(SerializablePaint fill) {
        this.fill = fill;
        markDirty();
    }

    public SerializableShadow getShadow() {
        return shadow;
    }

    public void setShadow(SerializableShadow shadow) {
        this.shadow = shadow;
    }

    public SerializableGradient getFillGradient() {
        return fillGradient;
    }

    public void setFillGradient(SerializableGradient fillGradient) {
        this.fillGradient = fillGradient;
    }

    public SerializableGradient getStrokeGradient() {
        return strokeGradient;
    }

    public void setStrokeGradient(SerializableGradient strokeGradient) {
        this.strokeGradient = strokeGradient;
    }

    public SerializablePaint getStroke() {
        return stroke;
    }

    public void setStroke(SerializablePaint stroke) {
        this.stroke = stroke;
        markDirty();
    }

    public SerializableFont getFont() {
        return font;
    }

    public void setFont(SerializableFont font) {
        this.font = font;
        markDirty();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        markDirty();
    }

    public Paint.Align getAlign() {
        return align;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
        markDirty();
    }

    public TextBounds getTextBounds() {
        return textBounds;
    }

    public void setTextBounds(TextBounds textBounds) {
        this.textBounds = textBounds;
        markDirty();
    }
    public Texture getFillTex() {
        return fillTex;
    }

    public void setFillTex(Texture fillTex) {
        this.fillTex = fillTex;
    }

    public Texture getStrokeTex() {
        return strokeTex;
    }

    public void setStrokeTex(Texture strokeTex) {
        this.strokeTex = strokeTex;
    }

    @Override
    public Rect getWorldBounds() {
        RectF bounds = getAbsoluteBounds();
        // Half the stroke width is added because the outline is stroked on its centre line. A 4 px
        // stroke grows each side by 2.
        bounds = GeometryUtils.expand(bounds, getStroke() == null ? 0 : getStroke().getStrokeWidth() / 2f);
        if (shadow != null) {
            bounds = shadow.expandBounds(bounds);
        }
        return GeometryUtils.toOutRect(MatrixUtils.transformToRectF(bounds, getDataOnWorld()));
    }

    @Override
    public RectF getAbsoluteBounds() {
        // Rebuilds the paint on each call, so the box always reflects the current size, font and
        // alignment.
        return textBounds.getDataBounds(text, buildTextPaint());
    }

    @Override
    public Matrix getPosition() {
        // Acting as its own Transformable, text reads and writes dataOnWorld directly, so moving
        // it never alters the text geometry.
        return getDataOnWorld();
    }

    @Override
    public void setPosition(Matrix matrix) {
        setDataOnWorld(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.setMatrix(MatrixUtils.concat(getDataOnWorld(), canvas));
        // Clipping to the local box hides any part of the outline that falls outside it.
        canvas.clipRect(textBounds.getDataBounds(text, buildTextPaint()));
        Path textPath = textBounds.getTextPath(text, buildTextPaint());
        DrawUtils.drawPath(canvas, textPath,
                getFill(), getFillGradient(), getFillTex(),
                getStroke(), getStrokeGradient(), getStrokeTex(),
                getShadow());
        canvas.restore();
    }

    /**
     * Throws NullPointerException if no font has been set.
     */
    public TextPaint buildTextPaint() {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(font.getTypeface());
        textPaint.setTextAlign(align);
        return textPaint;
    }

    @Override
    public Transformable buildNewTransformable() {
        return new TextTransformable(this);
    }

    @Override
    public Text normalize(Rect maxBounds) {
        return this;
    }

    @Override
    public boolean needsNormalize(Rect maxBounds) {
        return false;
    }

    @Override
    public Text duplicate() {
        // Copies each paint, font, bounds, shadow, gradient, texture and the matrix. The String is
        // shared, which is safe to do because Java strings cannot be changed.
        Text text = new Text();
        text.setAlign(getAlign());
        text.setFill(fill == null ? null : new SerializablePaint(getFill()));
        text.setStroke(stroke == null ? null : new SerializablePaint(getStroke()));
        text.setFont(font == null ? null : new SerializableFont(getFont()));
        text.setText(getText());
        text.setTextSize(getTextSize());
        text.setTextBounds(getTextBounds().createCopy());
        text.setDataOnWorld(new Matrix(getDataOnWorld()));
        text.setShadow(shadow == null ? null : new SerializableShadow(shadow));
        text.setFillGradient(fillGradient == null ? null : fillGradient.createCopy());
        text.setStrokeGradient(strokeGradient != null ? strokeGradient.createCopy() : null);
        text.setFillTex(fillTex == null ? null : fillTex.createCopy());
        text.setStrokeTex(strokeTex == null ? null : strokeTex.createCopy());
        return text;
    }

    @Override
    public Data crop(Rect projectBounds, Matrix translate) {
        // Only the placement changes, and the text box is not clipped to the canvas.
        setDataOnWorld(MatrixUtils.concat(getDataOnWorld(), translate));
        return this;
    }

    /**
     * Replaces the current bounds with the exact box that getAsTextAnchor's anchor yields for the
     * current text and paint, and marks the text dirty through setTextBounds.
     */
    public void convertToTextBox() {
        TextPaint textPaint = buildTextPaint();
        TextBounds.TextAnchor textAnchor = getTextBounds().getAsTextAnchor();
        TextBounds.TextBox exact = textAnchor.convertToExactTextBox(getText(), textPaint);
        setTextBounds(exact);
    }

    public Path getBaseLinePath() {
        return getTextBounds().getBaselinePath(getText(), buildTextPaint());
    }

    /**
     * Unlike ShapeMover, position changes go straight into dataOnWorld, and the text box is never
     * rewritten.
     */
    public static class TextTransformable implements Transformable {

        private Text text;
        private RectF bounds;

        public TextTransformable(Text text) {
            this.text = text;
            // The box is copied once, so the bounds reported during a transform stay fixed even if
            // the text changes.
            this.bounds = new RectF(text.getAbsoluteBounds());
        }

        @Override
        public RectF getAbsoluteBounds() {
            return bounds;
        }

        @Override
        public Matrix getPosition() {
            return text.getDataOnWorld();
        }

        @Override
        public void setPosition(Matrix matrix) {
            text.setDataOnWorld(matrix);
        }
    }
}
