/*
 * Loads brush tip bitmaps on demand and caches them in a static map keyed by tip name. setContext
 * must run before getTip, because it sets the context and creates the map; calling it again
 * empties the cache.
 */
package com.fenlerel.msgs.editor.brushes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenlerel.msgs.common.serialize.BrushTipName;

import java.util.HashMap;

public class BrushTipManager {
    static HashMap<BrushTipName, Bitmap> tips = null;
    static Context context = null;
    private final static String DRAWABLE = "drawable";

    public static void setContext(Context context_) {
        context = context_;
        tips = new HashMap<BrushTipName, Bitmap>();
    }

    public static Bitmap getTip(BrushTipName name){
        if(!tips.containsKey(name)){
            // The drawable is found by a resource name equal to the enum constant's name, looked
            // up in the app's own package.
            int id = context.getResources().getIdentifier(name.name(), DRAWABLE, context.getPackageName());
            tips.put(name, BitmapFactory.decodeResource(context.getResources(), id));
        }
        return tips.get(name);
    }
}
