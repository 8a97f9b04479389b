/*
 * Ties each beep setting to a text value, and turns that text back into a constant by scanning
 * every constant in declaration order.
 */
package com.fenlerel.msgs.opengles.camera.sonyremote;

public enum BeepMode {
    On("On"),
    Off("Off"),
    Shutter("Shutter Only");

    private final String value;

    BeepMode(String val) {
        value = val;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so "Shutter Only" gives Shutter but "Shutter" or "on"
     * gives null.
     */
    public static BeepMode valueOfExtended(String extended) {
        for (BeepMode mode : BeepMode.values()) {
            if (mode.getValue().equals(extended)) {
                return mode;
            }
        }
        return null;
    }
}
