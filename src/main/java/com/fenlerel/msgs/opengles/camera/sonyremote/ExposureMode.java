/*
 * Ties each exposure mode to a text value, and turns that text back into a constant by scanning
 * all constants.
 */
package com.fenlerel.msgs.opengles.camera.sonyremote;

public enum ExposureMode {
    ProgramAuto("Program Auto"),
    Aperture("Aperture"),
    Shutter("Shutter"),
    Manual("Manual"),
    IntelligentAuto("Intelligent Auto"),
    SuperiorAuto("Superior Auto");

    private final String value;

    ExposureMode(String val) {
        value = val;
    }

    public String getValue() {
        return value;
    }

    /**
     * The lookup returns null instead of throwing when nothing matches; "Program Auto" finds
     * ProgramAuto, while "ProgramAuto" finds nothing.
     */
    public static ExposureMode valueOfExtended(String extended) {
        for (ExposureMode mode : ExposureMode.values()) {
            if (mode.getValue().equals(extended)) {
                return mode;
            }
        }
        return null;
    }
}
