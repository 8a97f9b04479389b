/*
 * Declares read-only interfaces for a layer tree. Every Item has an id, a parent Group, a name and
 * a visibility flag. A Group adds its ordered child Items, and a Layer adds opacity, effect, blend
 * and mask settings.
 */
package com.fenlerel.msgs.editor.layers;

import java.util.List;

public class Base {

    public interface Item {
        String getId();

        Group getParent();

        String getName();

        boolean isVisible();
    }

    public interface Group extends Item {

        List<? extends Item> getItems();
    }

    public interface Layer extends Item {

        boolean isOpacityEnabled();

        boolean isEffectEnabled();

        boolean isBlendEnabled();

        boolean isMaskEnabled();

        int getOpacity();

        Effect getEffect();

        BlendMode getBlend();

        boolean isBackground();

        boolean hasMask();

        boolean useMask();
    }
}
