/*
 * Chooses the app's TargetConfig once, when the class first loads. It instantiates the class named
 * by NAME reflectively. On any failure it logs a warning, uses TargetConfigDefault and turns debug
 * on.
 */
package com.fenlerel.msgs.utils.configs;

import android.util.Log;

public class TargetConfigManager {
    public static final String NAME = "com.fenlerel.msgs.utils.configs.TargetConfigSamsungPro";
    public static final String DEFAULT_NAME = "com.fenlerel.msgs.utils.configs.TargetConfigDefault";

    private static TargetConfig instance;
    private static boolean isDebug = false;

    static {
        try {
            // newInstance needs a public no-argument constructor. Catching Throwable also covers a
            // missing class or a class that is not a TargetConfig.
            instance = (TargetConfig) Class.forName(TargetConfigManager.NAME).newInstance();
        } catch(Throwable e) {
            Log.w(TargetConfigManager.class.getSimpleName(),
                    "TargetConfig class (" + NAME +") not found. Using default.",
                    e);
            // Debug is true exactly when the fallback is used, which is what shows
            // CatalogActivity's Refresh menu item.
            isDebug = true;
            instance = new TargetConfigDefault();
        }
    }

    public static TargetConfig get() {
        return instance;
    }

    public static boolean isDebug() { return isDebug; }
}
