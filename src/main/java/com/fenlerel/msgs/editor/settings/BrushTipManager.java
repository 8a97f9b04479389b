/*
 * Caches brush tip bitmaps decoded from drawable resources named after each BrushTipName, using a
 * context supplied through setContext. setContext must run before getTip because it also creates
 * the cache, and calling it again discards all cached bitmaps.
 */
package com.fenlerel.msgs.editor.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenlerel.msgs.common.serialize.BrushTipName;

import java.util.HashMap;

public class BrushTipManager {
    private static final String DRAWABLE = "drawable";

    static Context context;

    static HashMap<BrushTipName, Bitmap> tips;

    public static void setContext(Context c) {
        context = c;
        tips = new HashMap<BrushTipName, Bitmap>();
    }

    public static Bitmap getTip(BrushTipName name) {
        // On a miss, the tip's enum name is resolved as a drawable identifier in the app package,
        // decoded once and kept for later calls.
        if (!tips.containsKey(name)) {
            int id = context.getResources().getIdentifier(name.name(), DRAWABLE, context.getPackageName());
            tips.put(name, BitmapFactory.decodeResource(context.getResources(), id));
        }

        return tips.get(name);
    }
}
