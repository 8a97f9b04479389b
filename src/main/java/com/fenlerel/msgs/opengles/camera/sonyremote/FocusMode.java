/*
 * Ties each focus mode to its hyphenated text and turns that text back into a constant.
 */
package com.fenlerel.msgs.opengles.camera.sonyremote;

public enum FocusMode {
    AF_S("AF-S"),
    AF_C("AF-C"),
    MF("MF");

    private final String value;

    FocusMode(String val) {
        value = val;
    }

    public String getValue() {
        return value;
    }

    /**
     * A hyphenated text such as "AF-S" finds AF_S here, whereas Enum.valueOf needs "AF_S"; an
     * unknown text returns null.
     */
    public static FocusMode valueOfExtended(String extended) {
        for (FocusMode mode : FocusMode.values()) {
            if (mode.getValue().equals(extended)) {
                return mode;
            }
        }
        return null;
    }
}
