/*
 * Holds the editor's current tool settings in memory and turns them into paint descriptions and
 * transform flags for drawing code. Most setters store a value and then call trigger with a
 * SettingType, so every registered listener learns which group changed and can re-read what it
 * needs through the getters. The build methods combine the stored colors, alpha, stroke size and
 * blur into SerializablePaint values. buildStroke picks one of those paints from a target and a
 * stroke kind, and buildSettings exposes the transform flags as a live TransformSettings view.
 */
package com.fenlerel.msgs.editor.settings;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Region;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.magnets.TransformSettings;
import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.serialize.SerializablePaint;

import java.util.ArrayList;
import java.util.List;

public class EditorSettings {
    /**
     * Transform flags; the object returned by buildSettings reads these on every call, so later
     * changes show through it without rebuilding it.
     */
    private boolean managedTransform = false;
    private boolean stickyTransform = false;
    private boolean lockTransform = false;
    private boolean lockZoom = false;

    /**
     * Crop state is protected, so subclasses can write it directly, which skips the crop event
     * that the public setters raise.
     */
    protected CropAction cropAction = CropAction.crop;
    protected boolean isCropLocked = false;
    protected boolean isCropSticky = false;

    public static final int MAX_FONT_SIZE = 300;

    /**
     * Called in the order added; the same listener added twice is kept twice and called twice, and
     * nothing here removes one.
     */
    private List<EditorSettingsListener> listeners;

    /**
     * When null, the ForDisplay getters fall back to cropWidth and cropHeight instead of the
     * ratio's own dimensions.
     */
    private CropRatio cropRatio;
    private int cropWidth;
    private int cropHeight;

    private int strokeSize = GeometryUtils.dpToPx(20f);
    private int strokeBlur = 10;
    private StrokeTransformation strokeTransform = StrokeTransformation.norm;
    /**
     * These alphas replace the color's own alpha in modify, so 255 gives fully opaque brush
     * strokes and full-strength erasing.
     */
    private int brushAlpha = 255;
    private int eraseAlpha = 255;

    private int foreColor = 0xFF000000;
    private int backColor = 0xFFFFFFFF;
    /**
     * Fore is fully transparent white and back is opaque white; the mask paints use PorterDuff
     * SRC, so these exact values, alpha included, are written into the mask.
     */
    private int maskForeColor = Color.argb(0, 255, 255, 255);
    private int maskBackColor = Color.argb(255, 255, 255, 255);
    /**
     * Colors used only for the reveal and hide mask fills: opaque red and fully transparent.
     */
    private int maskRevealDataColor = Color.RED;
    private int maskHideDataColor = Color.TRANSPARENT;
    private int eraseColor = Color.RED;
    private ShapeType selectionType = ShapeType.rectangle;
    private Region.Op selectionOp = Region.Op.REPLACE;
    private boolean isSelectionLocked;
    private boolean isSelectionSticky;
    private SerializableFont font = SerializableFont.SERIF;
    private float textSize = 150f;
    private int colorPickerSize = GeometryUtils.dpToPx(128f);

    public EditorSettings() {
        listeners = new ArrayList<>();
    }

    /**
     * All three values are stored before the single crop event fires, so a listener never sees a
     * new ratio paired with old sizes.
     */
    public void setCropSettings(CropRatio cropRatio, int width, int height) {
        this.cropRatio = cropRatio;
        this.cropWidth = width;
        this.cropHeight = height;

        trigger(EditorSettingsListener.SettingType.crop);
    }

    public CropRatio getCropRatio() {
        return cropRatio;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    /**
     * Returns the ratio's width when a ratio is set, otherwise the stored cropWidth; with a ratio
     * set and cropWidth 800, the result is cropRatio.getWidth(), not 800.
     */
    public int getCropWidthForDisplay() {
        return this.cropRatio == null? this.cropWidth : this.cropRatio.getWidth();
    }

    public int getCropHeight() {
        return cropHeight;
    }

    /**
     * Same rule as the width: a non-null ratio wins over the stored cropHeight.
     */
    public int getCropHeightForDisplay() {
        return this.cropRatio == null? this.cropHeight : this.cropRatio.getHeight();
    }

    public CropAction getCropAction() { return cropAction; }
    public void setCropAction(CropAction cropAction) {
        this.cropAction = cropAction;
        trigger(EditorSettingsListener.SettingType.crop);
    }

    public boolean isCropLocked() { return isCropLocked; }
    public void setCropLocked(boolean cropLocked) {
        isCropLocked = cropLocked;
        trigger(EditorSettingsListener.SettingType.crop);
    }

    public boolean isCropSticky() { return isCropSticky; }
    public void setCropSticky(boolean cropSticky) {
        isCropSticky = cropSticky;
        trigger(EditorSettingsListener.SettingType.crop);
    }

    public SerializableFont getFont() {
        return font;
    }

    /**
     * Font and size change together under one text event, so listeners never re-measure with a
     * half-updated pair.
     */
    public void setFontAndTextSize(SerializableFont font, float textSize) {
        this.font = font;
        this.textSize = textSize;
        trigger(EditorSettingsListener.SettingType.text);
    }

    public int getColorPickerSize() {
        return colorPickerSize;
    }

    public boolean isLockTransform() {
        return lockTransform;
    }

    public void setLockTransform(boolean lockTransform) {
        this.lockTransform = lockTransform;
        trigger(EditorSettingsListener.SettingType.transformation);
    }

    public boolean isManagedTransform() {
        return managedTransform;
    }

    /**
     * Stores the flag without raising a transformation event, unlike the other transform setters;
     * buildSettings still reports it on the next isManaged call.
     */
    public void setManagedTransform(boolean managedTransform) { this.managedTransform = managedTransform; }

    public boolean isStickyTransform() {
        return stickyTransform;
    }

    public void setStickyTransform(boolean stickyTransform) {
        this.stickyTransform = stickyTransform;
        trigger(EditorSettingsListener.SettingType.transformation);
    }

    public boolean isLockZoom() {
        return lockZoom;
    }

    public void setLockZoom(boolean lockZoom) {
        this.lockZoom = lockZoom;
        trigger(EditorSettingsListener.SettingType.transformation);
    }

    public int getBrushAlpha() {
        return brushAlpha;
    }

    public void setBrushAlpha(int brushAlpha) {
        this.brushAlpha = brushAlpha;
        trigger(EditorSettingsListener.SettingType.color);
    }

    public int getEraseAlpha() {
        return eraseAlpha;
    }

    public void setEraseAlpha(int eraseAlpha) {
        this.eraseAlpha = eraseAlpha;
        trigger(EditorSettingsListener.SettingType.color);
    }

    public int getEraseColor() {
        return eraseColor;
    }

    /**
     * No event is raised; buildEraseConfig picks up the new color the next time it is called.
     */
    public void setEraseColor(int eraseColor) {
        this.eraseColor = eraseColor;
    }

    public int getMaskHideDataColor() {
        return maskHideDataColor;
    }

    public int getMaskRevealDataColor() {
        return maskRevealDataColor;
    }

    public ShapeType getSelectionType() {
        return selectionType;
    }

    /**
     * No event is raised; the new shape is seen only when a reader next calls getSelectionType.
     */
    public void setSelectionType(ShapeType selectionType) {
        this.selectionType = selectionType;
    }

    public StrokeTransformation getStrokeTransform() {
        return strokeTransform;
    }

    public void setStrokeTransform(StrokeTransformation strokeTransform) {
        this.strokeTransform = strokeTransform;
        trigger(EditorSettingsListener.SettingType.brush);
    }

    public boolean isSelectionLocked() {
        return isSelectionLocked;
    }

    /**
     * Selection lock and sticky announce a transformation event, not a selection event, so
     * listeners for selection alone miss these changes.
     */
    public void setSelectionLocked(boolean selectionLocked) {
        isSelectionLocked = selectionLocked;
        trigger(EditorSettingsListener.SettingType.transformation);
    }

    public boolean isSelectionSticky() {
        return isSelectionSticky;
    }

    public void setSelectionSticky(boolean selectionSticky) {
        isSelectionSticky = selectionSticky;
        trigger(EditorSettingsListener.SettingType.transformation);
    }

    /**
     * Defaults to REPLACE; the operation tells how a new selection region is combined with the
     * existing one under android.graphics.Region.
     */
    public void setSelectionOp(Region.Op op) {
        selectionOp = op;
        trigger(EditorSettingsListener.SettingType.selection);
    }

    public Region.Op getSelectionOp() {
        return selectionOp;
    }

    public int getForeColor() {
        return foreColor;
    }

    public void setForeColor(int foreColor) {
        this.foreColor = foreColor;
        trigger(EditorSettingsListener.SettingType.color);
    }

    /**
     * Listeners run synchronously in the order added. An exception thrown by one stops the rest,
     * and adding a listener from inside a callback makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    private void trigger(EditorSettingsListener.SettingType type) {
        for (EditorSettingsListener listener : listeners) {
            listener.onSettingsChanged(type);
        }
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
        trigger(EditorSettingsListener.SettingType.brush);
    }

    public int getStrokeBlur() {
        return strokeBlur;
    }

    public void setStrokeBlur(int strokeBlur) {
        this.strokeBlur = strokeBlur;
        trigger(EditorSettingsListener.SettingType.brush);
    }

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
        trigger(EditorSettingsListener.SettingType.color);
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Keeps the RGB channels and swaps in the given alpha; for example, color 0xFF112233 with
     * alpha 128 gives 0x80112233.
     */
    public int modify(int color, int alpha) {
        return Color.argb(alpha,
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        );
    }

    /**
     * DST_OUT removes existing pixels under the stroke in proportion to the stroke's alpha, so
     * eraseAlpha sets how strongly it erases, while the RGB of eraseColor does not change the
     * result.
     */
    public SerializablePaint buildEraseConfig() {
        return SerializablePaint.stroke(
                modify(eraseColor, eraseAlpha),
                strokeSize,
                strokeBlur,
                PorterDuff.Mode.DST_OUT
        );
    }

    /**
     * Brush paint uses foreColor with its alpha replaced by brushAlpha, and passes no blend mode.
     */
    public SerializablePaint buildStrokeConfig() {
        return SerializablePaint.stroke(
            modify(foreColor, brushAlpha),
            strokeSize,
            strokeBlur
        );
    }

    /**
     * Text uses foreColor unchanged, keeping its own alpha and ignoring brushAlpha.
     */
    public SerializablePaint buildTextConfig() {
        return SerializablePaint.text(
                foreColor,
                textSize,
                0);
    }

    /**
     * Mask strokes share the brush size and blur but ignore brushAlpha, writing maskForeColor as
     * it is.
     */
    public SerializablePaint buildMaskStrokeForeConfig() {
        return SerializablePaint.stroke(maskForeColor, strokeSize, strokeBlur, PorterDuff.Mode.SRC);
    }

    public SerializablePaint buildMaskStrokeBackConfig() {
        return SerializablePaint.stroke(maskBackColor, strokeSize, strokeBlur, PorterDuff.Mode.SRC);
    }

    public SerializablePaint buildMaskFillForeConfig() {
        return SerializablePaint.fill(maskForeColor, PorterDuff.Mode.SRC);
    }

    public SerializablePaint buildMaskFillBackConfig() {
        return SerializablePaint.fill(maskBackColor, PorterDuff.Mode.SRC);
    }

    public SerializablePaint buildMaskFillRevealedConfig() {
        return SerializablePaint.fill(maskRevealDataColor, PorterDuff.Mode.SRC);
    }

    public SerializablePaint buildMaskFillHidingConfig() {
        return SerializablePaint.fill(maskHideDataColor, PorterDuff.Mode.SRC);
    }

    /**
     * Maps the four target and stroke combinations to paints: image brush gives the fore-color
     * stroke, image erase gives the DST_OUT eraser, and mask brush or erase give the fore or back
     * mask strokes.
     */
    public SerializablePaint buildStroke(StrokeRecepientType recepientType, StrokeType strokeType) {
        if (recepientType == StrokeRecepientType.image && strokeType == StrokeType.brush)
            return buildStrokeConfig();
        else if (recepientType == StrokeRecepientType.image && strokeType == StrokeType.erase)
            return buildEraseConfig();
        else if (recepientType == StrokeRecepientType.mask && strokeType == StrokeType.brush)
            return buildMaskStrokeForeConfig();
        else if (recepientType == StrokeRecepientType.mask && strokeType == StrokeType.erase)
            return buildMaskStrokeBackConfig();
        // Reached for any other pair, including a null argument, so callers get null and must
        // handle it.
        return null;
    }

    /**
     * Solid fill in foreColor with no alpha override and no blend mode.
     */
    public SerializablePaint buildForeFillConfig() {
        return SerializablePaint.fill(foreColor);
    }

    public int getMaskForeColor() {
        return maskForeColor;
    }

    public void setMaskForeColor(int maskForeColor) {
        this.maskForeColor = maskForeColor;
        trigger(EditorSettingsListener.SettingType.color);
    }

    public int getMaskBackColor() {
        return maskBackColor;
    }

    public void setMaskBackColor(int maskBackColor) {
        this.maskBackColor = maskBackColor;
        trigger(EditorSettingsListener.SettingType.color);
    }

    /**
     * Listeners get no call on registration, only on later changes.
     */
    public void addListener(EditorSettingsListener listener) {
        listeners.add(listener);
    }

    /**
     * The anonymous object reads this instance's fields each time it is asked, so it reflects
     * later setter calls without being rebuilt.
     */
    public TransformSettings buildSettings() {
        return new TransformSettings() {
            @Override
            public boolean isManaged() {
                return isManagedTransform();
            }

            @Override
            public boolean isSticky() {
                return isStickyTransform();
            }

            @Override
            public boolean isLocked() { return isLockTransform(); }

            // Flipping and free transform are always reported as allowed, whatever the stored
            // flags say.
            @Override
            public boolean isFlipper() {
                return true;
            }

            @Override
            public boolean allowsFreeTransform() {
                return true;
            }
        };
    }
}
