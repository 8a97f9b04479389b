/*
 * Shows a settings screen for one built-in camera, editing camera parameters restored from the
 * default shared preferences. onCreate reads the camera id from the intent extra "id", rejects
 * external cameras, rebuilds the parameters from the stored flattened string and then builds the
 * screen from a fixed array of Pref subclasses. Each Pref reads and writes one field of the single
 * shared AndroidCameraParameters object. Each Pref also converts values to and from display
 * strings, using STRING_MAPS to turn parameter values into localized labels and back.
 */
package com.fenlerel.msgs.capture;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.capture.utils.Pref;
import com.fenlerel.msgs.common.system.error.ErrorReportHandler;
import com.fenlerel.msgs.opengles.camera.AndroidCameraParameters;
import com.fenlerel.msgs.opengles.camera.CameraId;

import java.util.ArrayList;
import java.util.List;

public class PreferencesActivity extends PreferenceActivity implements Thread.UncaughtExceptionHandler {
    /**
     * Base for preferences backed by AndroidCameraParameters: it gives the Pref base the flattened
     * parameters and their class name, and subclasses map their own field through getParameters.
     */
    public abstract class PrefAndroid<T> extends Pref<T> {

        /**
         * In this activity every Pref receives the same instance, so a change made through one is
         * visible to all the others.
         */
        AndroidCameraParameters androidCameraParameters;

        protected PrefAndroid(AndroidCameraParameters androidCameraParameters, String key, String title, CameraId cameraId, Context context) {
            super(key, title, cameraId, context);
            this.androidCameraParameters = androidCameraParameters;
        }

        @Override
        protected String getFlattenedParameters() {
            // Flattens the whole parameters object, not only this preference's field.
            return androidCameraParameters.flatten();
        }

        @Override
        protected String getParametersClassName() {
            return AndroidCameraParameters.class.getName();
        }

        public AndroidCameraParameters getParameters() {
            return androidCameraParameters;
        }
    }

    /**
     * JPEG quality offered as a fixed list that does not depend on what the camera reports.
     */
    public final class PrefQuality extends PrefAndroid<Integer> {

        private List<Integer> qualities = new ArrayList<>();

        protected PrefQuality(AndroidCameraParameters androidCameraParameters) {
            super(androidCameraParameters, "jpeg-quality", PreferencesActivity.this.getString(R.string.key_jpeg_quality), PreferencesActivity.this.cameraId, PreferencesActivity.this);
            // Yields 5, 10, 15 up to 100, which is 20 options.
            for (int quality = 5; quality <= 100; quality += 5) {
                qualities.add(quality);
            }
        }

        @Override
        public Integer getSelection() {
            return getParameters().getJpegQuality();
        }

        @Override
        public void setSelection(Integer jpegQuality) {
            getParameters().setJpegQuality(jpegQuality);
        }

        @Override
        public List<Integer> getOptions() {
            return qualities;
        }

        @Override
        public String toString(Integer quality) {
            return String.valueOf(quality);
        }

        @Override
        public Integer fromString(String quality) {
            // Integer.valueOf throws NumberFormatException for text that is not a plain integer.
            return Integer.valueOf(quality);
        }
    }

    /**
     * White balance, with options taken from the camera's supported list and labels from
     * STRING_MAPS.
     */
    public final class PrefWhiteBalance extends PrefAndroid<String> {

        protected PrefWhiteBalance(AndroidCameraParameters androidCameraParameters) {
            super(androidCameraParameters, "whitebalance", PreferencesActivity.this.getString(R.string.key_white_balance), PreferencesActivity.this.cameraId, PreferencesActivity.this);
        }

        @Override
        public String getSelection() {
            return getParameters().getWhiteBalance();
        }

        @Override
        public void setSelection(String whiteBalance) {
            getParameters().setWhiteBalance(whiteBalance);
        }

        @Override
        public List<String> getOptions() {
            return getParameters().getSupportedWhiteBalance();
        }

        @Override
        public String toString(String whiteBalance) {
            int id = getResourceId(whiteBalance);
            // A 0 id means STRING_MAPS has no entry, so the raw parameter value is shown instead;
            // getResourceId has already logged the miss.
            if (id == 0)
                return whiteBalance;
            else
                return getString(id);
        }

        @Override
        public String fromString(String t) {
            // Reverses toString by matching the localized label; a raw value shown by the fallback
            // matches no label and comes back unchanged.
            return getParameterName(PreferencesActivity.this, t);
        }
    }

    /**
     * Antibanding, built the same way as white balance: supported values from the camera, labels
     * from STRING_MAPS, raw value when unmapped.
     */
    public final class PrefAntibanding extends PrefAndroid<String> {

        protected PrefAntibanding(AndroidCameraParameters androidCameraParameters) {
            super(androidCameraParameters, "antibanding", PreferencesActivity.this.getString(R.string.key_antibanding), PreferencesActivity.this.cameraId, PreferencesActivity.this);
        }

        @Override
        public String getSelection() {
            return getParameters().getAntibanding();
        }

        @Override
        public void setSelection(String s) {
            getParameters().setAntibanding(s);
        }

        @Override
        public List<String> getOptions() {
            return getParameters().getSupportedAntibanding();
        }

        @Override
        public String toString(String s) {
            int resourceId = getResourceId(s);
            if (resourceId == 0)
                return s;
            else
                return getString(resourceId);
        }

        @Override
        public String fromString(String t) {
            return getParameterName(PreferencesActivity.this, t);
        }
    }

    /**
     * Scene mode, with the same label lookup and raw-value fallback as the other string
     * preferences.
     */
    public final class PrefSceneMode extends PrefAndroid<String> {

        protected PrefSceneMode(AndroidCameraParameters androidCameraParameters) {
            super(androidCameraParameters, "scene-mode", PreferencesActivity.this.getString(R.string.key_scene_mode), PreferencesActivity.this.cameraId, PreferencesActivity.this);
        }

        @Override
        public String getSelection() {
            return getParameters().getSceneMode();
        }

        @Override
        public void setSelection(String mode) {
            getParameters().setSceneMode(mode);
        }

        @Override
        public List<String> getOptions() {
            return getParameters().getSupportedSceneModes();
        }

        @Override
        public String toString(String s) {
            int resourceId = getResourceId(s);
            if (resourceId == 0)
                return s;
            else
                return getString(resourceId);
        }

        @Override
        public String fromString(String t) {
            return getParameterName(PreferencesActivity.this, t);
        }
    }

    /**
     * Focus mode, with supported values from the camera minus continuous-video.
     */
    public final class PrefFocusModeAndroid extends PrefAndroid<String> {

        protected PrefFocusModeAndroid(AndroidCameraParameters androidCameraParameters) {
            super(androidCameraParameters, "focus-mode", PreferencesActivity.this.getString(R.string.key_focus_mode), PreferencesActivity.this.cameraId, PreferencesActivity.this);
        }

        @Override
        public String getSelection() {
            return getParameters().getFocusMode();
        }

        @Override
        public void setSelection(String mode) {
            getParameters().setFocusMode(mode);
        }

        @Override
        public List<String> getOptions() {
            List<String> modes = getParameters().getSupportedFocusModes();
            // The removal acts on the list that getSupportedFocusModes returned, so
            // continuous-video is never offered even though STRING_MAPS has a label for it.
            if (modes.contains("continuous-video")) {
                modes.remove("continuous-video");
            }
            return modes;
        }

        @Override
        public String toString(String s) {
            int resourceId = getResourceId(s);
            if (resourceId == 0)
                return s;
            else
                return getString(resourceId);
        }

        @Override
        public String fromString(String t) {
            return getParameterName(PreferencesActivity.this, t);
        }
    }

    /**
     * Color effect, with supported values from the camera and labels from the effect group of
     * STRING_MAPS.
     */
    public final class PrefEffect extends PrefAndroid<String> {

        protected PrefEffect(AndroidCameraParameters androidCameraParameters) {
            super(androidCameraParameters, "effect", PreferencesActivity.this.getString(R.string.key_effect), PreferencesActivity.this.cameraId, PreferencesActivity.this);
        }

        @Override
        public String getSelection() {
            return getParameters().getColorEffect();
        }

        @Override
        public void setSelection(String s) {
            getParameters().setColorEffect(s);
        }

        @Override
        public List<String> getOptions() {
            return getParameters().getSupportedColorEffects();
        }

        @Override
        public String toString(String s) {
            int resourceId = getResourceId(s);
            if (resourceId == 0)
                return s;
            else
                return getString(resourceId);
        }

        @Override
        public String fromString(String t) {
            return getParameterName(PreferencesActivity.this, t);
        }
    }

    /**
     * Exposure compensation, with options stepping from the camera's minimum to its maximum; its
     * title is a literal rather than a string resource.
     */
    public final class PrefExposureCompensation extends PrefAndroid<Integer> {

        private List<Integer> exposures = new ArrayList<>();

        protected PrefExposureCompensation(AndroidCameraParameters androidCameraParameters) {
            super(androidCameraParameters, "exposure-compensation", "Exposure Compensation", PreferencesActivity.this.cameraId, PreferencesActivity.this);
            int min = androidCameraParameters.getMinExposureCompensation();
            int max = androidCameraParameters.getMaxExposureCompensation();
            // Steps below 1.0 are raised to 1.0 so the int counter always moves forward; for
            // example, min -3, max 3 and step 0.5 give -3, -2, -1, 0, 1, 2, 3.
            float step = Math.max(androidCameraParameters.getExposureCompensationStep(), 1.0F);
            // The cast truncates i + step toward zero. If min is greater than max, the list stays
            // empty.
            for (int i = min; i <= max; i = (int) (i + step)) {
                exposures.add(i);
            }
        }

        @Override
        public Integer getSelection() {
            return getParameters().getExposureCompensation();
        }

        @Override
        public void setSelection(Integer exposureCompensation) {
            getParameters().setExposureCompensation(exposureCompensation);
        }

        @Override
        public List<Integer> getOptions() {
            return exposures;
        }

        @Override
        public String toString(Integer exposureCompensation) {
            return exposureCompensation.toString();
        }

        @Override
        public Integer fromString(String t) {
            return Integer.valueOf(t);
        }
    }


    /**
     * Preview size, written as width, X and height, so 1280 by 720 becomes "1280x720".
     */
    public final class PrefPreviewSizes extends PrefAndroid<AndroidCameraParameters.Size> {

        protected PrefPreviewSizes(AndroidCameraParameters androidCameraParameters) {
            super(androidCameraParameters, "preview-size", PreferencesActivity.this.getString(R.string.key_preview_size), PreferencesActivity.this.cameraId, PreferencesActivity.this);
        }

        @Override
        public AndroidCameraParameters.Size getSelection() {
            return getParameters().getPreviewSize();
        }

        @Override
        public void setSelection(AndroidCameraParameters.Size size) {
            // Only width and height are passed on, so any other state of the Size object is not
            // copied.
            getParameters().setPreviewSize(size.width, size.height);
        }

        @Override
        public List<AndroidCameraParameters.Size> getOptions() {
            return getParameters().getSupportedPreviewSizes();
        }

        @Override
        public String toString(AndroidCameraParameters.Size size) {
            return size.width + X + size.height;
        }

        @Override
        public AndroidCameraParameters.Size fromString(String t) {
            // "1280x720" splits into "1280" and "720" to rebuild Size(1280, 720). Text without X
            // throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
            // NumberFormatException.
            String toks[] = t.split(X);
            return new AndroidCameraParameters.Size(Integer.valueOf(toks[0]), Integer.valueOf(toks[1]));
        }
    }

    /**
     * Picture size, using the same "widthxheight" text form as the preview size so both parse
     * alike.
     */
    public final class PrefPicSizes extends PrefAndroid<AndroidCameraParameters.Size> {

        protected PrefPicSizes(AndroidCameraParameters androidCameraParameters) {
            super(androidCameraParameters, "picture-size", PreferencesActivity.this.getString(R.string.key_picture_size), PreferencesActivity.this.cameraId, PreferencesActivity.this);
        }

        @Override
        public AndroidCameraParameters.Size getSelection() {
            return getParameters().getPictureSize();
        }

        @Override
        public void setSelection(AndroidCameraParameters.Size size) {
            getParameters().setPictureSize(size.width, size.height);
        }

        @Override
        public List<AndroidCameraParameters.Size> getOptions() {
            return getParameters().getSupportedPictureSizes();
        }

        @Override
        public String toString(AndroidCameraParameters.Size size) {
            return size.width + X + size.height;
        }

        @Override
        public AndroidCameraParameters.Size fromString(String t) {
            // Same parsing as the preview size: the text must hold X with an integer on each side,
            // or an exception is thrown.
            String toks[] = t.split(X);
            return new AndroidCameraParameters.Size(Integer.valueOf(toks[0]), Integer.valueOf(toks[1]));
        }
    }

    /**
     * Separator shared by toString and fromString of both size preferences, which keeps their text
     * round-tripping.
     */
    private static final String X = "x";

    /**
     * Pairs a camera parameter value with the string resource that labels it.
     */
    public static class StringMap {
        private String parameter;
        private int resourceID;

        public StringMap(String parameter, int resourceID) {
            this.parameter = parameter;
            this.resourceID = resourceID;
        }

        public int getResourceID() {
            return resourceID;
        }

        public String getParameter() {
            return parameter;
        }
    }

    /**
     * Grouped by setting, but every lookup scans the whole array in order with no notion of group,
     * so the first match wins. "auto" appears in four groups, so getResourceId("auto") yields
     * R.string.white_balance_auto for any setting. Values missing from the table are shown raw.
     */
    public static final StringMap[] STRING_MAPS = {
            new StringMap("auto", R.string.white_balance_auto),
            new StringMap("incandescent", R.string.white_balance_incandescent),
            new StringMap("fluorescent", R.string.white_balance_fluorescent),
            new StringMap("warm-fluorescent", R.string.white_balance_warm_fluorescent),
            new StringMap("daylight", R.string.white_balance_daylight),
            new StringMap("cloudy-daylight", R.string.white_balance_cloudy_daylight),
            new StringMap("twilight", R.string.white_balance_twilight),
            new StringMap("shade", R.string.white_balance_shade),


            new StringMap("auto", R.string.antibanding_auto),
            new StringMap("50hz", R.string.antibanding_50hz),
            new StringMap("60hz", R.string.antibanding_60hz),
            new StringMap("off", R.string.antibanding_off),

            new StringMap("auto", R.string.scene_mode_auto),
            new StringMap("action", R.string.scene_mode_action),
            new StringMap("portrait", R.string.scene_mode_portrait),
            new StringMap("landscape", R.string.scene_mode_landscape),
            new StringMap("night", R.string.scene_mode_night),
            new StringMap("night-portrait", R.string.scene_mode_night_portrait),
            new StringMap("theatre", R.string.scene_mode_theatre),
            new StringMap("beach", R.string.scene_mode_beach),
            new StringMap("snow", R.string.scene_mode_snow),
            new StringMap("sunset", R.string.scene_mode_sunset),
            new StringMap("steadyphoto", R.string.scene_mode_steadyphoto),
            new StringMap("fireworks", R.string.scene_mode_fireworks),
            new StringMap("sports", R.string.scene_mode_sports),
            new StringMap("party", R.string.scene_mode_party),
            new StringMap("candlelight", R.string.scene_mode_candlelight),
            new StringMap("barcode", R.string.scene_mode_barcode),
            new StringMap("hdr", R.string.scene_mode_hdr),

            new StringMap("auto", R.string.focus_mode_auto),
            new StringMap("infinity", R.string.focus_mode_infinity),
            new StringMap("macro", R.string.focus_mode_macro),
            new StringMap("fixed", R.string.focus_mode_fixed),
            new StringMap("edof", R.string.focus_mode_edof),
            new StringMap("continuous-video", R.string.focus_mode_continuous_video),
            new StringMap("continuous-picture", R.string.focus_mode_continuous_picture),

            new StringMap("none", R.string.effect_none),
            new StringMap("mono", R.string.effect_mono),
            new StringMap("negative", R.string.effect_negative),
            new StringMap("solarize", R.string.effect_solarize),
            new StringMap("sepia", R.string.effect_sepia),
            new StringMap("posterize", R.string.effect_posterize),
            new StringMap("whiteboard", R.string.effect_whiteboard),
            new StringMap("blackboard", R.string.effect_blackboard),
            new StringMap("aqua", R.string.effect_aqua),

    };

    public static final int REQUEST_CODE = 1;

    private static final String TAG = PreferencesActivity.class.getSimpleName();

    /**
     * Set in onCreate before the hierarchy is built and passed to every Pref, so all of them edit
     * and flatten one object.
     */
    private AndroidCameraParameters cameraParameters;

    /**
     * Must be set before any Pref is constructed, because each Pref constructor reads it through
     * the outer instance.
     */
    private CameraId cameraId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler, so uncaught exceptions on threads that have
        // no handler of their own go to ErrorReportHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ErrorReportHandler(this));

        // Needs an extras bundle holding a serializable CameraId under "id". A missing bundle
        // throws NullPointerException here, and a missing entry throws it on the next line.
        cameraId = (CameraId) getIntent().getExtras().getSerializable("id");
        // Only built-in cameras are accepted; an external id stops creation before any preference
        // is read.
        if (cameraId.external)
            throw new IllegalArgumentException("Preferences activity created for external cameraID.");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Builds the key as "<id>.<external>.<class name>", for example
        // "0.false.com.fenlerel.msgs.opengles.camera.AndroidCameraParameters". external is
        // always false here. The value is null if nothing has been stored under this key.
        String flattenedParameters = prefs.getString(cameraId.id + "." + cameraId.external + "." + AndroidCameraParameters.class.getName(), null);

        // Passed on even when it is null, which happens when nothing has been stored yet.
        cameraParameters = new AndroidCameraParameters(flattenedParameters);

        // Built last, because every Pref constructor needs cameraId and cameraParameters already
        // set.
        setPreferenceScreen(createPreferenceHierarchy());
    }

    @Override
    public void finish() {
        // Sets RESULT_OK only when the activity is really closing, not when it is recreated, such
        // as on rotation; finish takes the result, so it is set before super.finish.
        setResult(RESULT_OK, new Intent());
        super.finish();
    }

    private PreferenceScreen createPreferenceHierarchy() {
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        // createPreference is called on these in array order with the same root screen.
        Pref<?>[] prefs = {
                new PrefPicSizes(cameraParameters),
                new PrefPreviewSizes(cameraParameters),
                new PrefQuality(cameraParameters),
                new PrefWhiteBalance(cameraParameters),
                new PrefAntibanding(cameraParameters),
                new PrefSceneMode(cameraParameters),
                new PrefFocusModeAndroid(cameraParameters),
        };

        for (Pref<?> pref : prefs) {
            pref.createPreference(this, root);
        }
        return root;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Only prints the stack trace; the exception is neither rethrown nor passed anywhere else.
        ex.printStackTrace();
    }

    /**
     * Linear scan that returns the resource of the first entry whose parameter equals the name, or
     * 0 when none does; the string preferences then show the raw value. For example, "50hz" gives
     * R.string.antibanding_50hz. A null name matches nothing and returns 0.
     */
    public static int getResourceId(String parameterName) {
        for (StringMap map : STRING_MAPS) {
            if (map.getParameter().equals(parameterName))
                return map.getResourceID();
        }

        // Logged on every miss, so an unmapped option logs again each time its label is built.
        Log.e(TAG, STRING_MAPS.length + " in string map, but we could not find string for " + parameterName);

        return 0;
    }

    /**
     * Reverse lookup by resource id, returning the first matching parameter, or null when the id
     * is not in the table.
     */
    public static String getParameterName(int stringResource) {
        for (StringMap map : STRING_MAPS) {
            if (map.getResourceID() == stringResource) {
                return map.getParameter();
            }
        }
        return null;
    }

    /**
     * Resolves each entry's label through the context and returns the parameter of the first entry
     * whose label equals the text. Text that matches no label is returned as is, so raw values
     * shown by the toString fallback round-trip unchanged. Calls getString for every entry it
     * scans.
     */
    public static String getParameterName(Context context, String string) {
        for (StringMap map : STRING_MAPS) {
            if (context.getString(map.getResourceID()).equals(string)) {
                return map.getParameter();
            }
        }
        return string;
    }

}
