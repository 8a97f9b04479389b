package com.fenlerel.msgs.common.utils;

import java.util.Locale;

/**
 * Formats a byte count for display in binary units: 512 gives "512 B", 1536 gives "1.5 KB".
 */
public class BytesSize {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String format(long bytes) {
        // Negative counts also take this branch, so -5 gives "-5 B".
        if (bytes < 1024) {
            return bytes + " " + UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        // The loop stops at TB, so larger sizes stay in TB, such as "2048.0 TB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the dot as the decimal separator on every device.
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
