/*
 * Persists per-preset brush settings in Android shared preferences and turns a settings object
 * into a concrete brush. Loading starts from the preset's built defaults and then overlays any
 * stored encoded string. Storing writes the encoded form back under the same file and key, so a
 * load after a store returns the saved values. Any failure in either path is rethrown as a
 * NonFatalException.
 */
package com.fenlerel.msgs.editor.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.system.error.NonFatalException;
import com.fenlerel.msgs.editor.brushes.Brush;
import com.fenlerel.msgs.editor.brushes.PathBrush;
import com.fenlerel.msgs.editor.brushes.PatternBrush;
import com.fenlerel.msgs.editor.brushes.PixmapBrush;

public class BrushManager {
    /**
     * Key of the single string entry inside each preset's preferences file; it has the same value
     * as the prefix used for the file name.
     */
    public static final String BRUSH_PREFS_KEY = BrushSettingsDefaults.class.getSimpleName();

    public static SerializableBrushSettings loadSettingsForDefault(Context context, BrushSettingsDefaults deflt) {
        try {
            SharedPreferences settings = getBrushPreferences(context, deflt);
            String encoded = settings.getString(BRUSH_PREFS_KEY, null);

            // Defaults are built first so a preset that was never stored still yields complete
            // settings; decode then overrides them with the stored values.
            SerializableBrushSettings result = deflt.build();

            if (encoded != null) {
                result.decode(encoded);
            }

            return result;
        } catch (Throwable t) {
            throw new NonFatalException(t);
        }
    }

    public static void storeSettingsForDefault(Context context, BrushSettingsDefaults deflt, SerializableBrushSettings settings) {
        try {
            SharedPreferences preferences = getBrushPreferences(context, deflt);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(BRUSH_PREFS_KEY, settings.encode().toString());
            // commit writes synchronously before returning, so an immediate load sees the new
            // string.
            editor.commit();
        } catch (Throwable t) {
            throw new NonFatalException(t);
        }
    }

    private static SharedPreferences getBrushPreferences(Context context, BrushSettingsDefaults deflt) {
        // One file per preset, for example "BrushSettingsDefaultspencil", so presets never
        // overwrite each other's stored settings.
        return context.getSharedPreferences(BrushSettingsDefaults.class.getSimpleName() + deflt.name(), Context.MODE_PRIVATE);
    }

    public static Brush createBrushObject(SerializableBrushSettings settings, long randomSeed) {
        Brush result = createBrushObject(settings);
        // The seed is applied after construction, so it replaces whatever seed the brush set for
        // itself.
        result.setRandomSeed(randomSeed);
        return result;
    }

    public static Brush createBrushObject(SerializableBrushSettings settings) {
        Brush result = null;

        // The brush type picks the class; a type outside these three throws rather than returning
        // null.
        switch (settings.getBrushType()) {
            case pattern:
                result = new PatternBrush(settings);
                break;
            case pixmap:
                result = new PixmapBrush(settings);
                break;
            case path:
                result = new PathBrush(settings);
                break;
            default:
                throw new RuntimeException("Unrecognized brush type");
        }

        return result;
    }
}
