/*
 * Names the layer properties a layer panel can show, and answers for a given layer whether each
 * one is active or switched off.
 */
package com.fenlerel.msgs.editor.settings;

import com.fenlerel.msgs.editor.layers.BlendMode;
import com.fenlerel.msgs.editor.classic.Layer;

public enum LayerPropertyType {
    data,
    vmask,
    pmask,
    opacity,
    blend,
    fx;

    /**
     * Returns false for a null layer and true for a null property. Data follows visibility, and fx
     * needs an effect that reports having one. Vmask is never enabled. Pmask, opacity and blend
     * count as off at their neutral state: no pixel mask, alpha exactly 100, or norm blend. Any
     * other case falls through to true.
     */
    public static boolean isPropertyEnabled(LayerPropertyType property, Layer layer) {
        if (layer == null)
            return false;

        if (property != null) {
            switch (property) {
                case data:
                    return layer.isVisible();

                case fx:
                    return layer.getEffect() != null && layer.getEffect().hasEffect();

                case vmask:
                    return false;

                default:
                    if (property == LayerPropertyType.pmask && layer.getPixelMask() == null)
                        return false;
                    else if (property == LayerPropertyType.opacity && layer.getAlpha() == 100)
                        return false;
                    else if (property == LayerPropertyType.blend && layer.getBlendMode() == BlendMode.norm)
                        return false;
                    break;
            }
        }

        return true;
    }

    /**
     * True only when the property exists on the layer but is switched off, for example a pixel
     * mask whose isEnabled is false; data, vmask and null input give false.
     */
    public static boolean isPropertyCrossed(LayerPropertyType property, Layer layer) {
        if (layer == null || property == null)
            return false;

        switch (property) {
            case pmask:
                return layer.getPixelMask() == null || layer.getPixelMask().isEnabled() ? false : true;

            case opacity:
                return layer.isOpacityEnabled() ? false : true;

            case blend:
                return layer.isBlendEnabled() ? false : true;

            case fx:
                return layer.getEffect() == null || layer.getEffect().isEnabled() ? false : true;

            default:
                return false;
        }
    }
}
