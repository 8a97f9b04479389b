/*
 * A layer image that works as a pixel mask. On top of the inherited image data it carries a fill
 * color for its buffer and two flags, enabled and locked. Copying builds a fresh mask with the
 * same position, fill and flags, a copied preview and a copy of each action. The fill color
 * decides whether the mask cuts inside.
 */
package com.fenlerel.msgs.editor.layers.mask;

import android.graphics.Color;
import android.graphics.Matrix;

import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.layers.LayerNamePreffix;
import com.fenlerel.msgs.editor.layers.actions.LayerAction;

public class LayerPixelMask extends LayerImage {

    /** fill color of the mask buffer; transparent means the mask does not cut inside **/
    private Integer bufferFill = Color.BLACK;

    /** true if the mask should be used when rendering, false otherwise **/
    protected boolean isEnabled = true;

    /** if the layer should support editing the mask **/
    protected boolean isLocked = true;

    public LayerPixelMask() {
        super(LayerNamePreffix.Mask.name());
    }

    public LayerPixelMask(Matrix position) {
        super(position,LayerNamePreffix.Mask.name());
    }

    /**
     * Builds a new mask instead of relying on the parent copy, so the fill and both flags travel
     * with it. A null preview stays null, and each action is duplicated through createCopy, so the
     * copy holds none of this mask's action instances.
     */
    @Override
    public Layer copyImageData(String name) {
        LayerPixelMask ret = new LayerPixelMask();
        ret.setPosition(getPosition());
        ret.setPreview(getPreview() == null ? null : getPreview().copy());
        ret.setBufferFill(this.getBufferFill());
        ret.setEnabled(this.isEnabled());
        ret.setLocked(this.isLocked);
        for (LayerAction la : this.getActions())
            ret.addAction(la.createCopy());

        return ret;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        this.isLocked = locked;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public Integer getBufferFill() {
        return bufferFill;
    }

    public void setBufferFill(Integer bufferFill) {
        // A null argument falls back to black, so getBufferFill never returns null and isCutInside
        // can call equals on it without a check.
        this.bufferFill = bufferFill == null ? Color.BLACK : bufferFill;
    }


    /**
     * Any fill other than transparent counts as cutting inside. For example, the default black
     * gives true and Color.TRANSPARENT gives false.
     */
    public boolean isCutInside() {
        return !getBufferFill().equals(Color.TRANSPARENT);
    }
}
