package com.fenlerel.msgs.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.concurrent.TimeUnit;

/**
 * Facts about the installed application package.
 */
public class AppUtil {

    /**
     * Whole days passed since the package was first installed on this device.
     */
    public static long getDaysAfterInstallation(Context context) {
        try {
            long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // toDays truncates, so 47 hours gives 1. A device clock behind the install time gives
            // zero or a negative count.
            return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
