/*
 * Stores and restores brush settings per preset type. Settings are kept as an encoded string in a
 * SharedPreferences file named after the type. Brush objects are also built from settings, by
 * brush type. Failures during load or store are rethrown as NonFatalException.
 */
package com.fenlerel.msgs.editor.brushes;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.system.error.NonFatalException;

public class BrushManager {
	/**
	 * The same key is used inside every type's preferences file.
	 */
	public static final String BRUSH_PREFS_KEY = BrushSettingsDefaults.class.getSimpleName();

	public static SerializableBrushSettings loadSettingsForDefault(Context context, BrushSettingsDefaults type) {
		try {
			final SharedPreferences sharedPreferences = getBrushPreferences(context, type);
			// If nothing has been stored yet, the type's built defaults are returned unchanged.
			final String b64Encoded = sharedPreferences.getString(BRUSH_PREFS_KEY, null);
			final SerializableBrushSettings brushSettings = type.build();
			if (b64Encoded != null) {
				brushSettings.decode(b64Encoded);
			}
			return brushSettings;
		} catch (Throwable ex) {
			throw new NonFatalException(ex);
		}
	}

	public static void storeSettingsForDefault(Context context, BrushSettingsDefaults type,
			SerializableBrushSettings brushSettings) {
		try {
			final SharedPreferences sharedPreferences = getBrushPreferences(context, type);
			final SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(BRUSH_PREFS_KEY, brushSettings.encode().toString());
			// commit writes synchronously, before this method returns.
			edit.commit();
		} catch (Throwable ex) {
			throw new NonFatalException(ex);
		}
	}

	private static SharedPreferences getBrushPreferences(Context context, BrushSettingsDefaults type) {
		// Each preset type gets its own private preferences file, named from the class name plus
		// the enum constant name.
		return context.getSharedPreferences(BrushSettingsDefaults.class.getSimpleName() + type.name(), Context.MODE_PRIVATE);
	}

	public static Brush createBrushObject(SerializableBrushSettings serializableBrushSettings, long rs) {
		Brush brush = createBrushObject(serializableBrushSettings);
		// A fixed seed makes the brush's random effects repeatable.
		brush.setRandomSeed(rs);
		return brush;
	}

	public static Brush createBrushObject(SerializableBrushSettings serializableBrushSettings) {
		Brush brush = null;
		// Every brush type not handled here throws instead of returning null.
		switch (serializableBrushSettings.getBrushType()) {
		case pixmap:
			brush = new PixmapBrush(serializableBrushSettings);
			break;
		case path:
			brush = new PathBrush(serializableBrushSettings);
			break;
		case pattern:
			brush = new PatternBrush(serializableBrushSettings);
			break;
		default:
			throw new RuntimeException("Unrecognized brush type");
		}
		return brush;
	}
}
