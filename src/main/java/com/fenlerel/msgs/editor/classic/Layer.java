package com.fenlerel.msgs.editor.classic;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.fenlerel.msgs.bitmap.CustomBitmapUtil;
import com.fenlerel.msgs.editor.layers.BlendMode;
import com.fenlerel.msgs.editor.layers.LayerEffect;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.layers.mask.LayerPixelMask;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.utils.IdGenerator;

/**
 * Classic layer: a named node of the classic layer tree placed by a layer -> world matrix, with
 * alpha (percent), blend mode, an optional colour effect and an optional pixel mask. Subclasses
 * give the content bounds and the copy of their content.
 */
public abstract class Layer implements Transformable {

    /**
     * Every new layer starts with a fresh id; setId replaces it.
     */
    private String id = IdGenerator.generateID();
    private String name;
    /**
     * Maps layer coordinates to world coordinates.
     */
    private Matrix position;
    /** the position as the pixels were painted (LayersRasterizer keeps their origin in it) **/
    private Matrix origin = new Matrix();
    private LayerGroup parent;

    private boolean visible = true;
    private boolean isBackgroundLayer = false;

    /** opacity in percent, 100 is opaque **/
    private int alpha = 100;
    private boolean opacityEnabled = true;
    private BlendMode blendMode = BlendMode.norm;
    private boolean blendEnabled = true;

    private LayerEffect effect;
    private LayerPixelMask pixelMask;

    /**
     * Set at creation and by markModified; changes of the position alone do not touch it.
     */
    private long lastModified = System.currentTimeMillis();

    protected Layer(Matrix position, String name) {
        this.position = position;
        this.name = name;
    }

    /** bounds of the content in layer coordinates **/
    @Override
    public abstract RectF getAbsoluteBounds();

    /**
     * Copies the content (and the position) into a new layer named newName; visibility, alpha,
     * blend, effect and mask are left to createFullCopy.
     */
    public abstract Layer copyImageData(String newName);

    /**
     * Subclasses whose content can be empty override this.
     */
    public boolean isEmpty() {
        return false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The matrix instance itself is returned, not a copy.
     */
    @Override
    public Matrix getPosition() {
        return position;
    }

    @Override
    public void setPosition(Matrix position) {
        // The matrix is kept, not copied, so later edits to the caller's matrix move the layer.
        this.position = position;
    }

    public boolean hasTransformation() {
        // This compares against the origin, not the identity matrix, so a layer still where its
        // pixels were painted counts as untransformed.
        return !position.equals(new Matrix(origin));
    }

    public Matrix getOrigin() {
        return origin;
    }

    public void setOrigin(Matrix origin) {
        // Kept without a copy, like the position.
        this.origin = origin;
    }

    /**
     * Back to the position the pixels were painted at, not to identity, since that position holds
     * the pixels' origin; a null origin (a file saved without it) is identity.
     */
    public void resetTransformation() {
        setPosition(new Matrix(origin));
    }

    /**
     * Bounds of the content mapped into world coordinates; a rotated layer gives its axis aligned
     * box.
     */
    public RectF getWorldBounds() {
        // Maps the content bounds through the position matrix.
        return MatrixUtils.translate(getAbsoluteBounds(), getPosition());
    }

    public LayerGroup getParent() {
        return parent;
    }

    /**
     * Sets only this side of the link; LayerGroup keeps its child list in step.
     */
    public void setParent(LayerGroup parent) {
        this.parent = parent;
    }

    /**
     * Index inside the parent group, -1 when detached.
     */
    public int getInParentIndex() {
        // Linear search of the parent's list.
        return parent == null ? -1 : parent.getLayers().indexOf(this);
    }

    /**
     * The layer directly below in the same group, only when it is a visible non-group layer; the
     * first child, groups and hidden layers give null.
     */
    public Layer getBottomLayer() {
        int index = getInParentIndex();
        Layer bottomLayer = null;
        // A first child (index 0) and a detached layer (-1) both have no layer below.
        if (index > 0) {
            Layer layer = parent.getLayers().get(index - 1);
            if (!(layer instanceof LayerGroup) && layer.isVisible()) {
                bottomLayer = layer;
            }
        }
        return bottomLayer;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Visible only when the layer and every group above it are visible.
     */
    public boolean isVisibleInProject() {
        LayerGroup group = getParent();
        // Walks up to the root: one hidden ancestor hides the layer even when the layer itself is
        // visible.
        while (group != null) {
            if (!group.isVisible()) {
                return false;
            }
            group = group.getParent();
        }
        return isVisible();
    }

    public boolean isBackgroundLayer() {
        return isBackgroundLayer;
    }

    public void setBackgroundLayer(boolean isBackgroundLayer) {
        this.isBackgroundLayer = isBackgroundLayer;
    }

    /**
     * Only the background layer is locked against transforms.
     */
    @Override
    public boolean isTransformableLocked() {
        return isBackgroundLayer();
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        // Not clamped; buildLayerPaint assumes a value from 0 to 100.
        this.alpha = alpha;
    }

    public boolean isOpacityEnabled() {
        return opacityEnabled;
    }

    public void setOpacityEnabled(boolean opacityEnabled) {
        this.opacityEnabled = opacityEnabled;
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(BlendMode blendMode) {
        this.blendMode = blendMode;
    }

    public boolean isBlendEnabled() {
        return blendEnabled;
    }

    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
    }

    public LayerEffect getEffect() {
        return effect;
    }

    public void setEffect(LayerEffect effect) {
        this.effect = effect;
    }

    public LayerPixelMask getPixelMask() {
        return pixelMask;
    }

    public void setPixelMask(LayerPixelMask pixelMask) {
        this.pixelMask = pixelMask;
    }

    public boolean hasEnabledMask() {
        return pixelMask != null && pixelMask.isEnabled();
    }

    public long getLastModified() {
        return lastModified;
    }

    public void markModified() {
        // Must be called after every content change; otherwise the fingerprint and the project
        // time stamp do not change.
        lastModified = System.currentTimeMillis();
    }

    /**
     * Paint used to put the rendered layer on the layers below: alpha when opacity is enabled, the
     * blend mode when blending is enabled and the colour matrix of an enabled effect.
     */
    public Paint buildLayerPaint() {
        Paint paint = CustomBitmapUtil.smooth();
        if (isOpacityEnabled()) {
            // percent to 0..255, e.g. 50 gives 127
            paint.setAlpha(getAlpha() * 255 / 100);
        }
        // Without a blend mode the paint keeps its default source-over drawing.
        if (isBlendEnabled() && getBlendMode() != null) {
            paint.setXfermode(new PorterDuffXfermode(getBlendMode().getMode()));
        }
        // A present but neutral or disabled effect adds no colour filter.
        if (effect != null && effect.isEnabled() && effect.hasEffect()) {
            paint.setColorFilter(new ColorMatrixColorFilter(effect.getColorMatrix()));
        }
        return paint;
    }

    /**
     * Id, content time stamp and position; two equal fingerprints mean nothing the layer shows
     * has changed in between.
     */
    public String buildFingerprint() {
        // The time stamp ignores position changes, so the position is part of the fingerprint on
        // its own, as in "id:time:matrix dump".
        return getId() + ":" + getLastModified() + ":" + MatrixUtils.buildDumpString(getPosition());
    }

    public Layer createImageDataCopy() {
        // Copies only the content under the same name; none of the layer properties are copied.
        return copyImageData(getName());
    }

    /**
     * A copy with a new id that carries the content and every layer property; the effect and the
     * mask are copied too, so the copy shares nothing that edits change in place.
     */
    public Layer createFullCopy() {
        Layer copy = copyImageData(getName());
        copy.setVisible(isVisible());
        copy.setAlpha(getAlpha());
        copy.setOpacityEnabled(isOpacityEnabled());
        copy.setBlendMode(getBlendMode());
        copy.setBlendEnabled(isBlendEnabled());
        copy.setEffect(effect == null ? null : effect.createCopy());
        copy.setPixelMask(pixelMask == null ? null : (LayerPixelMask) pixelMask.createFullCopy());
        // The background flag is copied too, so a copy of the background stays locked against
        // transforms.
        copy.setBackgroundLayer(isBackgroundLayer());
        return copy;
    }
}
