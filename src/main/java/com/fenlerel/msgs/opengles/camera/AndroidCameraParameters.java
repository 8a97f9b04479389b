package com.fenlerel.msgs.opengles.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The parameters of an Android (internal) camera as a detached copy: the "key=value;key=value"
 * string of Camera.Parameters.flatten(), read and changed through the same keys and getters as
 * Camera.Parameters. flatten() gives the string back for AndroidCamera.setParameters and for the
 * preferences, where CameraLoader and the settings screen keep it.
 */
public class AndroidCameraParameters implements CameraParametersWrapper {
    /**
     * Keys as Camera.Parameters writes them in flatten().
     */
    private static final String KEY_PREVIEW_SIZE = "preview-size";
    private static final String KEY_PICTURE_SIZE = "picture-size";
    private static final String KEY_JPEG_QUALITY = "jpeg-quality";
    private static final String KEY_WHITE_BALANCE = "whitebalance";
    private static final String KEY_EFFECT = "effect";
    private static final String KEY_ANTIBANDING = "antibanding";
    private static final String KEY_SCENE_MODE = "scene-mode";
    private static final String KEY_FLASH_MODE = "flash-mode";
    private static final String KEY_FOCUS_MODE = "focus-mode";
    private static final String KEY_FOCUS_AREAS = "focus-areas";
    private static final String KEY_MAX_NUM_FOCUS_AREAS = "max-num-focus-areas";
    private static final String KEY_EXPOSURE_COMPENSATION = "exposure-compensation";
    private static final String KEY_MAX_EXPOSURE_COMPENSATION = "max-exposure-compensation";
    private static final String KEY_MIN_EXPOSURE_COMPENSATION = "min-exposure-compensation";
    private static final String KEY_EXPOSURE_COMPENSATION_STEP = "exposure-compensation-step";
    private static final String KEY_ZOOM = "zoom";
    private static final String KEY_MAX_ZOOM = "max-zoom";
    private static final String KEY_ZOOM_SUPPORTED = "zoom-supported";
    private static final String KEY_SMOOTH_ZOOM_SUPPORTED = "smooth-zoom-supported";
    private static final String SUPPORTED_VALUES_SUFFIX = "-values";
    private static final String TRUE = "true";

    /**
     * Weight of the focus area set by setFocusPoint, as AndroidCamera gives it.
     */
    private static final int FOCUS_AREA_WEIGHT = 500;

    /**
     * Insertion order is kept, so flatten writes the keys back in the order the source string had
     * them.
     */
    private final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

    /**
     * A picture or preview size in pixels; also the size type of CameraWrapper, so getPreviewSize
     * serves both.
     */
    public static class Size extends CameraWrapper.Size {
        public Size(int width, int height) {
            super(width, height);
        }
    }

    /**
     * @param flattened the string of Camera.Parameters.flatten() or of flatten(); null (nothing
     *                  stored yet) gives parameters without any value
     */
    public AndroidCameraParameters(String flattened) {
        if (flattened != null) {
            unflatten(flattened);
        }
    }

    /**
     * Replaces every value by those of the string. Pairs without '=' are skipped.
     */
    @Override
    public void unflatten(String flattened) {
        // Cleared first so that keys missing from the new string do not survive from earlier
        // values.
        map.clear();
        TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(';');
        splitter.setString(flattened);
        for (String kv : splitter) {
            int pos = kv.indexOf('=');
            if (pos == -1) {
                continue;
            }
            // Only the first '=' splits, so a value may contain '='. A repeated key keeps its last
            // value but its first position.
            map.put(kv.substring(0, pos), kv.substring(pos + 1));
        }
    }

    @Override
    public String flatten() {
        StringBuilder flattened = new StringBuilder(128);
        for (String key : map.keySet()) {
            // Separator only between pairs, so there is no trailing ';'; an empty map gives an
            // empty string.
            if (flattened.length() > 0) {
                flattened.append(';');
            }
            // A value set to null is written as the text "null".
            flattened.append(key).append('=').append(map.get(key));
        }
        return flattened.toString();
    }

    private String get(String key) {
        return map.get(key);
    }

    private void set(String key, String value) {
        map.put(key, value);
    }

    private void set(String key, int value) {
        map.put(key, Integer.toString(value));
    }

    /**
     * 0 when the camera reports no JPEG quality.
     */
    public int getJpegQuality() {
        return getInt(KEY_JPEG_QUALITY, 0);
    }

    public void setJpegQuality(int quality) {
        set(KEY_JPEG_QUALITY, quality);
    }

    public String getWhiteBalance() {
        return get(KEY_WHITE_BALANCE);
    }

    public void setWhiteBalance(String value) {
        set(KEY_WHITE_BALANCE, value);
    }

    /**
     * Null when the camera lists no values, as Camera.Parameters does.
     */
    public List<String> getSupportedWhiteBalance() {
        return split(get(KEY_WHITE_BALANCE + SUPPORTED_VALUES_SUFFIX));
    }

    public String getColorEffect() {
        return get(KEY_EFFECT);
    }

    public void setColorEffect(String value) {
        set(KEY_EFFECT, value);
    }

    public List<String> getSupportedColorEffects() {
        return split(get(KEY_EFFECT + SUPPORTED_VALUES_SUFFIX));
    }

    public String getAntibanding() {
        return get(KEY_ANTIBANDING);
    }

    public void setAntibanding(String antibanding) {
        set(KEY_ANTIBANDING, antibanding);
    }

    public List<String> getSupportedAntibanding() {
        return split(get(KEY_ANTIBANDING + SUPPORTED_VALUES_SUFFIX));
    }

    public String getSceneMode() {
        return get(KEY_SCENE_MODE);
    }

    public void setSceneMode(String value) {
        set(KEY_SCENE_MODE, value);
    }

    public List<String> getSupportedSceneModes() {
        return split(get(KEY_SCENE_MODE + SUPPORTED_VALUES_SUFFIX));
    }

    @Override
    public String getFlashMode() {
        return get(KEY_FLASH_MODE);
    }

    @Override
    public void setFlashMode(String value) {
        set(KEY_FLASH_MODE, value);
    }

    public List<String> getSupportedFlashModes() {
        return split(get(KEY_FLASH_MODE + SUPPORTED_VALUES_SUFFIX));
    }

    /**
     * Like AndroidCamera: more than one flash mode means there is something to switch.
     */
    @Override
    public boolean isFlashSupported() {
        List<String> modes = getSupportedFlashModes();
        return modes != null && modes.size() > 1;
    }

    @Override
    public String getFocusMode() {
        return get(KEY_FOCUS_MODE);
    }

    @Override
    public void setFocusMode(String value) {
        set(KEY_FOCUS_MODE, value);
    }

    /**
     * A new list on every call, so callers may change it.
     */
    @Override
    public List<String> getSupportedFocusModes() {
        return split(get(KEY_FOCUS_MODE + SUPPORTED_VALUES_SUFFIX));
    }

    @Override
    public boolean isFocusModeSupported() {
        // Any list counts, even one with a single mode, unlike isFlashSupported, which needs more
        // than one.
        return getSupportedFocusModes() != null;
    }

    public int getExposureCompensation() {
        return getInt(KEY_EXPOSURE_COMPENSATION, 0);
    }

    public void setExposureCompensation(int value) {
        set(KEY_EXPOSURE_COMPENSATION, value);
    }

    public int getMaxExposureCompensation() {
        return getInt(KEY_MAX_EXPOSURE_COMPENSATION, 0);
    }

    public int getMinExposureCompensation() {
        return getInt(KEY_MIN_EXPOSURE_COMPENSATION, 0);
    }

    public float getExposureCompensationStep() {
        // An index times this step is the compensation in EV: index 2 at step 0.5 is +1 EV. 0 when
        // missing.
        return getFloat(KEY_EXPOSURE_COMPENSATION_STEP, 0);
    }

    @Override
    public int getZoom() {
        return getInt(KEY_ZOOM, 0);
    }

    @Override
    public void setZoom(int value) {
        set(KEY_ZOOM, value);
    }

    @Override
    public int getMaxZoom() {
        return getInt(KEY_MAX_ZOOM, 0);
    }

    @Override
    public boolean isZoomSupported() {
        // Only the exact text "true" counts; a missing key or any other text means no zoom.
        return TRUE.equals(get(KEY_ZOOM_SUPPORTED));
    }

    @Override
    public boolean isSmoothZoomSupported() {
        return TRUE.equals(get(KEY_SMOOTH_ZOOM_SUPPORTED));
    }

    @Override
    public boolean isFocusAreaSupported() {
        // A missing or unreadable count gives 0, which means no focus areas.
        return getInt(KEY_MAX_NUM_FOCUS_AREAS, 0) > 0;
    }

    /**
     * Sets the focus area as AndroidCamera does: a 100x100 square around the point, in the camera's
     * -1000..1000 space. A point outside the panel sets nothing. Parameters alone cannot focus, so
     * the callback is left to the camera these parameters are applied to.
     */
    @Override
    public void setFocusPoint(Point point, Point panelSize, CameraWrapper.AutoFocusCallback cb) {
        // Maps the panel to -1000..1000: x 540 on a 1080 panel gives 540*2000/1080-1000 = 0, x 0
        // gives -1000, x 1080 gives 1000. A zero panel size throws ArithmeticException.
        int x = point.x * 2000 / panelSize.x - 1000;
        int y = point.y * 2000 / panelSize.y - 1000;
        // Points past the panel map beyond ±1000 and are ignored; a point right on the edge is
        // kept.
        if (Math.abs(x) > 1000 || Math.abs(y) > 1000)
            return;
        // Clamped so the square stays inside -1000..1000: at x -1000 it spans only -1000..-950.
        // The set below replaces any earlier areas with this single one.
        Rect rect = new Rect(Math.max(-1000, x - 50), Math.max(-1000, y - 50), Math.min(1000, x + 50), Math.min(1000, y + 50));
        set(KEY_FOCUS_AREAS, "(" + rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom + "," + FOCUS_AREA_WEIGHT + ")");
    }

    /**
     * The first of the focus areas; null when none is set, including the "(0,0,0,0,0)" cameras
     * report for no area.
     */
    @Override
    public Camera.Area getFocusArea() {
        String areas = get(KEY_FOCUS_AREAS);
        // Only the first parenthesised area is read; any after it are ignored.
        if (areas == null || !areas.startsWith("(") || areas.indexOf(')') == -1) {
            return null;
        }
        String[] v = areas.substring(1, areas.indexOf(')')).split(",");
        // Anything but five values counts as no area; a value that is not a number throws
        // NumberFormatException.
        if (v.length != 5) {
            return null;
        }
        Rect rect = new Rect(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()), Integer.parseInt(v[2].trim()), Integer.parseInt(v[3].trim()));
        int weight = Integer.parseInt(v[4].trim());
        // Matches "(0,0,0,0,0)" and any other empty rect at the origin with weight 0.
        if (rect.isEmpty() && rect.left == 0 && rect.top == 0 && weight == 0) {
            return null;
        }
        return new Camera.Area(rect, weight);
    }

    @Override
    public Size getPreviewSize() {
        // Null when the key is missing or its value has no 'x'.
        return toSize(get(KEY_PREVIEW_SIZE));
    }

    public void setPreviewSize(int width, int height) {
        set(KEY_PREVIEW_SIZE, width + "x" + height);
    }

    public List<Size> getSupportedPreviewSizes() {
        return splitSize(get(KEY_PREVIEW_SIZE + SUPPORTED_VALUES_SUFFIX));
    }

    public Size getPictureSize() {
        return toSize(get(KEY_PICTURE_SIZE));
    }

    public void setPictureSize(int width, int height) {
        set(KEY_PICTURE_SIZE, width + "x" + height);
    }

    public List<Size> getSupportedPictureSizes() {
        return splitSize(get(KEY_PICTURE_SIZE + SUPPORTED_VALUES_SUFFIX));
    }

    private int getInt(String key, int defaultValue) {
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a missing key gives the
            // default as well.
            return Integer.parseInt(map.get(key));
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    private float getFloat(String key, float defaultValue) {
        String value = map.get(key);
        try {
            // Checked for null first, since Float.parseFloat(null) throws NullPointerException,
            // not NumberFormatException.
            return value != null ? Float.parseFloat(value) : defaultValue;
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * "a,b,c" to [a, b, c]; null for null.
     */
    private static List<String> split(String str) {
        // Null stays null so callers can tell no list from a list.
        if (str == null) {
            return null;
        }
        TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
        splitter.setString(str);
        List<String> substrings = new ArrayList<String>();
        for (String s : splitter) {
            substrings.add(s);
        }
        return substrings;
    }

    /**
     * "640x480,320x240" to the two sizes; null for null.
     */
    private static List<Size> splitSize(String str) {
        if (str == null) {
            return null;
        }
        List<Size> sizes = new ArrayList<Size>();
        for (String s : split(str)) {
            Size size = toSize(s);
            // Entries without 'x' are dropped, but a side that is not a number throws from toSize.
            if (size != null) {
                sizes.add(size);
            }
        }
        return sizes;
    }

    /**
     * "640x480" to 640 by 480; null for null or text without 'x'.
     */
    private static Size toSize(String str) {
        if (str == null) {
            return null;
        }
        int pos = str.indexOf('x');
        if (pos == -1) {
            return null;
        }
        // Both sides must be integers, or NumberFormatException is thrown; "640x" throws too,
        // since its right side is empty.
        return new Size(Integer.parseInt(str.substring(0, pos)), Integer.parseInt(str.substring(pos + 1)));
    }
}
