/*
 * Lists the kinds of resource, each with the class its items are built as and the asset folder
 * that bundled packs are read from; filters has neither.
 */
package com.fenlerel.msgs.editor.rsc;

import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.common.serialize.SerializableGradient;
import com.fenlerel.msgs.common.serialize.SerializableResource;
import com.fenlerel.msgs.common.serialize.SerializableSvg;
import com.fenlerel.msgs.common.serialize.SerializableTex;

public enum ResourceType {
    stickers(SerializableSvg.class, "resources/stickers"),
    fonts(SerializableFont.class, "resources/fonts"),
    frames(SerializableSvg.class, "resources/frames"),
    tex(SerializableTex.class, "resources/tex"),
    palette(SerializableTex.class, "resources/palettes"),
    gradients(SerializableGradient.class, "resources/gradients"),
    filters(null,null);


    private String assetsDir;
    private Class<? extends SerializableResource> resourcesClass;

    ResourceType(Class<? extends SerializableResource> resourcesClass, String s) {
        this.resourcesClass = resourcesClass;
        this.assetsDir = s;
    }

    public String getAssetsDir() {
        return assetsDir;
    }

    /**
     * Returns the first constant in declaration order whose class matches, so SerializableSvg
     * gives stickers rather than frames and SerializableTex gives tex rather than palette; no
     * match gives null.
     */
    public static ResourceType findByClass(Class<? extends SerializableResource> aClass) {
        for(ResourceType t : ResourceType.values()) {
            if(aClass.equals(t.resourcesClass)) {
                return t;
            }
        }
        return null;
    }

    /**
     * For fonts this yields "ResourceType.fonts".
     */
    public String getNotificationActionName() {
        return ResourceType.class.getSimpleName() + "." + name();
    }
}
