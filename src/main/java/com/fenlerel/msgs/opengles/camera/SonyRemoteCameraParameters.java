/*
 * Holds the settings of a Sony remote camera behind the CameraParametersWrapper interface. It
 * keeps two kinds of value: the current value of each setting, and the array of values the camera
 * offers for that setting. unflatten turns a string of semicolon-separated key=value pairs back
 * into these fields, and flatten writes the fields out in the same format. In that format each
 * list is written as its item count followed by comma-separated items. The getters and setters
 * translate between enum constant names and the typed fields, and the copy constructor duplicates
 * a whole parameter set.
 */
package com.fenlerel.msgs.opengles.camera;

import android.graphics.Point;
import android.text.TextUtils;

import com.fenlerel.msgs.opengles.camera.sonyremote.BeepMode;
import com.fenlerel.msgs.opengles.camera.sonyremote.ExposureMode;
import com.fenlerel.msgs.opengles.camera.sonyremote.FocusMode;
import com.fenlerel.msgs.opengles.camera.sonyremote.ShootMode;
import com.fenlerel.msgs.opengles.camera.sonyremote.SonyFlashMode;
import com.fenlerel.msgs.opengles.camera.sonyremote.StillSize;
import com.fenlerel.msgs.opengles.camera.sonyremote.StorageInformation;
import com.fenlerel.msgs.opengles.camera.sonyremote.WhiteBalance;
import com.fenlerel.msgs.opengles.camera.sonyremote.ZoomInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * All fields are public, so callers read and write them directly as well as through the wrapper
 * methods. A null object or an empty array means the camera has not reported that value.
 */
public class SonyRemoteCameraParameters implements CameraParametersWrapper {
    /**
     * Each key has one branch in unflatten and one entry in flatten. availableShootModes and
     * availableWhiteBalances have no key, so they are lost when a set goes through flatten and
     * unflatten; only the copy constructor carries them over.
     */
    public static final String KEY_SHOOT_MODE = "shootMode";
    public static final String KEY_SELF_TIMER = "selfTimer";
    public static final String KEY_FOCUS_MODE = "focusMode";
    public static final String KEY_FLASH_MODE = "flashMode";
    public static final String KEY_BEEP_MODE = "beepMode";
    public static final String KEY_EXPOSURE_MODE = "exposureMode";
    public static final String KEY_WHITE_BALANCE_MODE = "whiteBalanceMode";
    public static final String KEY_WHITE_BALANCE_TEMPERATURE = "whiteBalanceTemperature";
    public static final String KEY_ZOOM_POSITION = "zoomPosition";
    public static final String KEY_LIVEVIEW_ORIENTATION = "liveviewOrientation";
    public static final String KEY_STILL_SIZE = "stillSize";
    public static final String KEY_AVAILABLE_STILL_SIZES = "availableStillSizes";
    public static final String KEY_STILL_ASPECT = "stillAspect";
    public static final String KEY_AVAILABLE_FLASH_MODES = "availableFlashModes";
    public static final String KEY_AVAILABLE_FOCUS_MODES = "availableFocusModes";
    public static final String KEY_AVAILABLE_BEEP_MODES = "availableBeepModes";
    public static final String KEY_AVAILABLE_EXPOSURE_MODES = "availableExposureModes";
    public static final String KEY_AVAILABLE_SELF_TIMERS = "availableSelfTimers";
    public ShootMode shootMode;
    public ShootMode[] availableShootModes;
    /**
     * -1 marks the self-timer as unset, and flatten then leaves out the selfTimer key.
     */
    public int selfTimer;
    public int[] availableSelfTimers;
    public ZoomInformation zoomInformation;
    public StorageInformation storageInformation;
    public StillSize stillSize;
    public StillSize[] availableStillSizes;
    public SonyFlashMode flashMode;
    public SonyFlashMode[] availableFlashModes;
    public FocusMode focusMode;
    public FocusMode[] availableFocusModes;
    public BeepMode beepMode;
    public BeepMode[] availableBeepModes;
    public ExposureMode exposureMode;
    public ExposureMode[] availableExposureModes;
    public WhiteBalance whiteBalance;
    public WhiteBalance[] availableWhiteBalances;
    public String liveviewOrientation;

    /**
     * The arrays start empty rather than null. This lets the length checks in isFlashSupported and
     * the other support checks, and the Arrays.copyOf calls in the copy constructor, run on a
     * fresh instance without null checks.
     */
    public SonyRemoteCameraParameters() {
        this.shootMode = null;
        this.zoomInformation = null;
        this.storageInformation = null;
        this.stillSize = null;
        this.flashMode = null;
        this.focusMode = null;
        this.beepMode = null;
        this.exposureMode = null;
        this.whiteBalance = null;
        this.liveviewOrientation = null;
        this.selfTimer = -1;
        this.availableShootModes = new ShootMode[0];
        this.availableStillSizes = new StillSize[0];
        this.availableFlashModes = new SonyFlashMode[0];
        this.availableFocusModes = new FocusMode[0];
        this.availableBeepModes = new BeepMode[0];
        this.availableExposureModes = new ExposureMode[0];
        this.availableWhiteBalances = new WhiteBalance[0];
        this.availableSelfTimers = new int[0];
    }

    /**
     * Copy constructor. The available arrays are shallow-copied, so a copied availableStillSizes
     * shares its StillSize elements with src. The zoom, storage, still-size and white-balance
     * objects are rebuilt through their own copy constructors.
     */
    public SonyRemoteCameraParameters(SonyRemoteCameraParameters src) {
        this.shootMode = src.shootMode;
        this.zoomInformation = src.zoomInformation == null ? null : new ZoomInformation(src.zoomInformation);
        this.storageInformation = src.storageInformation == null ? null : new StorageInformation(src.storageInformation);
        this.stillSize = src.stillSize == null ? null : new StillSize(src.stillSize);
        this.flashMode = src.flashMode;
        this.focusMode = src.focusMode;
        this.liveviewOrientation = src.liveviewOrientation;
        this.beepMode = src.beepMode;
        this.exposureMode = src.exposureMode;
        this.whiteBalance = src.whiteBalance == null ? null : new WhiteBalance(src.whiteBalance);
        this.selfTimer = src.selfTimer;
        this.availableShootModes = Arrays.copyOf(src.availableShootModes, src.availableShootModes.length);
        this.availableStillSizes = Arrays.copyOf(src.availableStillSizes, src.availableStillSizes.length);
        this.availableFlashModes = Arrays.copyOf(src.availableFlashModes, src.availableFlashModes.length);
        this.availableFocusModes = Arrays.copyOf(src.availableFocusModes, src.availableFocusModes.length);
        this.availableBeepModes = Arrays.copyOf(src.availableBeepModes, src.availableBeepModes.length);
        this.availableExposureModes = Arrays.copyOf(src.availableExposureModes, src.availableExposureModes.length);
        this.availableWhiteBalances = Arrays.copyOf(src.availableWhiteBalances, src.availableWhiteBalances.length);
        this.availableSelfTimers = Arrays.copyOf(src.availableSelfTimers, src.availableSelfTimers.length);
    }

    /**
     * Fields not named in the string keep the values set by the no-argument constructor. With no
     * availableXxx key the array stays empty and selfTimer stays -1.
     */
    public SonyRemoteCameraParameters(String flattened) {
        this();
        unflatten(flattened);
    }

    @Override
    public String getFocusMode() {
        // Returns the enum's getValue(), not the constant name that setFocusMode,
        // getSupportedFocusModes and flatten use. Returns "" when no focus mode is set.
        return (focusMode == null) ? "" : focusMode.getValue();
    }

    @Override
    public int getZoom() {
        // Reads the position stored by setZoom or by the zoomPosition key in unflatten.
        return zoomInformation.zoomPosition;
    }

    @Override
    public String getFlashMode() {
        return flashMode.name();
    }

    @Override
    public void setFocusMode(String focusMode) {
        // Enum.valueOf needs the exact constant name, such as an entry from
        // getSupportedFocusModes. Any other string throws IllegalArgumentException.
        this.focusMode = FocusMode.valueOf(focusMode);
    }

    @Override
    public Area getFocusArea() {
        return null;
    }

    @Override
    public List<String> getSupportedFocusModes() {
        ArrayList<String> ret = new ArrayList<String>();
        // Returns constant names rather than getValue() strings, so each entry can be passed
        // straight back to setFocusMode. The list is empty until the availableFocusModes key has
        // been read.
        for (FocusMode fm : availableFocusModes) {
            ret.add(fm.name());
        }
        return ret;
    }

    @Override
    public void setZoom(int zoom) {
        // The first call creates the ZoomInformation. From then on isZoomSupported also returns
        // true.
        if (zoomInformation == null) {
            zoomInformation = new ZoomInformation();
        }
        zoomInformation.zoomPosition = zoom;
    }

    /**
     * The remote API reports zoomPosition from 0 to 100.
     */
    @Override
    public int getMaxZoom() {
        return 100;
    }

    /**
     * Takes the SonyFlashMode name, as CaptureActivity passes it for remote cameras.
     */
    @Override
    public void setFlashMode(String flashMode) {
        this.flashMode = SonyFlashMode.valueOf(flashMode);
    }

    @Override
    public boolean isFlashSupported() {
        // Requires more than one reported mode, so a camera that reports a single flash mode
        // counts as not supporting flash.
        return availableFlashModes.length > 1;
    }

    @Override
    public boolean isFocusModeSupported() {
        return availableFocusModes.length > 0;
    }

    /**
     * Zoom counts as supported once the camera has reported its zoom information.
     */
    @Override
    public boolean isZoomSupported() {
        return zoomInformation != null;
    }

    @Override
    public boolean isSmoothZoomSupported() {
        return isZoomSupported();
    }

    /**
     * Touch AF is a call of the camera (SonyRemoteCamera.setFocusPoint), not a parameter, so these
     * parameters hold no focus area.
     */
    @Override
    public boolean isFocusAreaSupported() {
        return false;
    }

    /**
     * Does nothing: see isFocusAreaSupported.
     */
    @Override
    public void setFocusPoint(Point point, Point panelSize, CameraWrapper.AutoFocusCallback cb) {
    }

    /**
     * The liveview size SonyRemoteCamera assumes: 640x480, or 640x360 for 16:9 still sizes.
     */
    @Override
    public CameraWrapper.Size getPreviewSize() {
        // A still size with aspect "16:9" gives 640x360. Any other aspect, or no still size at
        // all, gives 640x480.
        return new CameraWrapper.Size(640, stillSize != null && "16:9".equals(stillSize.aspect) ? 360 : 480);
    }

    @Override
    public void unflatten(String flattened) {
        // Each ';'-separated entry is split at its first '=', so the value keeps any later '='
        // characters. Entries without '=', empty ones included, are skipped. Keys that match no
        // branch are ignored, and any key that appears twice leaves its last value.
        TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(';');
        splitter.setString(flattened);
        for (String kv : splitter) {
            int pos = kv.indexOf('=');
            if (pos == -1) {
                continue;
            }
            String k = kv.substring(0, pos);
            String v = kv.substring(pos + 1);
            if (k.equals(KEY_SHOOT_MODE)) {
                shootMode = ShootMode.valueOf(v);
            } else if (k.equals(KEY_ZOOM_POSITION)) {
                // Creates the ZoomInformation on demand. This also switches isZoomSupported to
                // true.
                if (zoomInformation == null) {
                    zoomInformation = new ZoomInformation();
                }
                zoomInformation.zoomPosition = Integer.valueOf(v);
            } else if (k.equals(KEY_STILL_SIZE)) {
                // Size and aspect arrive as two separate keys. Whichever comes first creates the
                // StillSize and the other fills in its field, so the order of the two keys does
                // not matter.
                if (stillSize == null) {
                    stillSize = new StillSize();
                }
                stillSize.size = v;
            } else if (k.equals(KEY_STILL_ASPECT)) {
                if (stillSize == null) {
                    stillSize = new StillSize();
                }
                stillSize.aspect = v;
            } else if (k.equals(KEY_FOCUS_MODE)) {
                focusMode = FocusMode.valueOf(v);
            } else if (k.equals(KEY_FLASH_MODE)) {
                flashMode = SonyFlashMode.valueOf(v);
            } else if (k.equals(KEY_BEEP_MODE)) {
                beepMode = BeepMode.valueOf(v);
            } else if (k.equals(KEY_EXPOSURE_MODE)) {
                exposureMode = ExposureMode.valueOf(v);
            } else if (k.equals(KEY_WHITE_BALANCE_MODE)) {
                // Mode and temperature also arrive separately and share one WhiteBalance, which
                // whichever key comes first creates.
                if (whiteBalance == null) {
                    whiteBalance = new WhiteBalance();
                }
                whiteBalance.whiteBalanceMode = WhiteBalance.WhiteBalanceMode.valueOf(v);
            } else if (k.equals(KEY_WHITE_BALANCE_TEMPERATURE)) {
                if (whiteBalance == null) {
                    whiteBalance = new WhiteBalance();
                }
                whiteBalance.colorTemperature = Integer.valueOf(v);
            } else if (k.equals(KEY_LIVEVIEW_ORIENTATION)) {
                liveviewOrientation = v;
            } else if (k.equals(KEY_SELF_TIMER)) {
                selfTimer = Integer.valueOf(v);
            } else if (k.equals(KEY_AVAILABLE_EXPOSURE_MODES)) {
                // getSplit reads the count-prefixed list and returns only the names. For example,
                // "2,X,Y" yields {"X","Y"}, and each name is then converted with valueOf.
                String[] availableStrings = new ArraySerializer<ExposureMode>().getSplit(v);
                int len = availableStrings.length;
                availableExposureModes = new ExposureMode[len];
                for (int i = 0; i < len; i++) {
                    availableExposureModes[i] = ExposureMode.valueOf(availableStrings[i]);
                }
            } else if (k.equals(KEY_AVAILABLE_FLASH_MODES)) {
                String[] availableStrings = new ArraySerializer<SonyFlashMode>().getSplit(v);
                int len = availableStrings.length;
                availableFlashModes = new SonyFlashMode[len];
                for (int i = 0; i < len; i++) {
                    availableFlashModes[i] = SonyFlashMode.valueOf(availableStrings[i]);
                }
            } else if (k.equals(KEY_AVAILABLE_STILL_SIZES)) {
                // Each still size takes two strings, size then aspect, and the leading count
                // counts strings, not sizes. For example, "4,s1,a1,s2,a2" gives two StillSize
                // objects. With an odd count, the last string is dropped by len / 2. Enum is used
                // here only as the type argument, since getSplit does not use T.
                String[] availableStrings = new ArraySerializer<Enum>().getSplit(v);
                int len = availableStrings.length;
                availableStillSizes = new StillSize[len / 2];
                for (int i = 0; i < (len / 2); i++) {
                    availableStillSizes[i] = new StillSize();
                    availableStillSizes[i].size = availableStrings[(i * 2)];
                    availableStillSizes[i].aspect = availableStrings[(i * 2 + 1)];
                }
            } else if (k.equals(KEY_AVAILABLE_BEEP_MODES)) {
                String[] availableStrings = new ArraySerializer<BeepMode>().getSplit(v);
                int len = availableStrings.length;
                availableBeepModes = new BeepMode[len];
                for (int i = 0; i < len; i++) {
                    availableBeepModes[i] = BeepMode.valueOf(availableStrings[i]);
                }
            } else if (k.equals(KEY_AVAILABLE_FOCUS_MODES)) {
                String[] availableStrings = new ArraySerializer<FocusMode>().getSplit(v);
                int len = availableStrings.length;
                availableFocusModes = new FocusMode[len];
                for (int i = 0; i < len; i++) {
                    availableFocusModes[i] = FocusMode.valueOf(availableStrings[i]);
                }
            } else if (k.equals(KEY_AVAILABLE_SELF_TIMERS)) {
                // Uses the same "count,item,..." format as getSplit, but parses the items as ints.
                // That is done inline here because ArraySerializer only takes enum types.
                TextUtils.StringSplitter selfTimerSplitter = new TextUtils.SimpleStringSplitter(',');
                selfTimerSplitter.setString(v);
                Iterator<String> it = selfTimerSplitter.iterator();
                int len = Integer.valueOf(it.next());
                availableSelfTimers = new int[len];
                for (int i = 0; i < len; i++) {
                    availableSelfTimers[i] = Integer.valueOf(it.next());
                }
            }
        }
    }

    @Override
    public String flatten() {
        // Fields that are null, -1 or empty arrays are left out. Unflattening the result therefore
        // leaves those fields at the no-argument constructor's defaults.
        StringBuilder flattened = new StringBuilder(128);
        if (shootMode != null) {
            flattened.append(KEY_SHOOT_MODE).append("=").append(shootMode.name()).append(';');
        }
        if (zoomInformation != null) {
            flattened.append(KEY_ZOOM_POSITION).append("=").append(zoomInformation.zoomPosition).append(';');
        }
        if (stillSize != null) {
            // The aspect is written before the size, and unflatten accepts either order.
            flattened.append(KEY_STILL_ASPECT).append("=").append(stillSize.aspect).append(';');
            flattened.append(KEY_STILL_SIZE).append("=").append(stillSize.size).append(';');
        }
        if (flashMode != null) {
            flattened.append(KEY_FLASH_MODE).append("=").append(flashMode.name()).append(';');
        }
        if (focusMode != null) {
            flattened.append(KEY_FOCUS_MODE).append("=").append(focusMode.name()).append(';');
        }
        if (beepMode != null) {
            flattened.append(KEY_BEEP_MODE).append("=").append(beepMode.name()).append(';');
        }
        if (exposureMode != null) {
            flattened.append(KEY_EXPOSURE_MODE).append("=").append(exposureMode.name()).append(';');
        }
        if (whiteBalance != null) {
            // Both white-balance keys are written whenever the object exists, even if only one of
            // them was ever set.
            flattened.append(KEY_WHITE_BALANCE_MODE).append("=").append(whiteBalance.whiteBalanceMode.name()).append(';');
            flattened.append(KEY_WHITE_BALANCE_TEMPERATURE).append("=").append(whiteBalance.colorTemperature).append(';');
        }
        if (liveviewOrientation != null) {
            flattened.append(KEY_LIVEVIEW_ORIENTATION).append("=").append(liveviewOrientation).append(';');
        }
        if (selfTimer != -1) {
            flattened.append(KEY_SELF_TIMER).append("=").append(selfTimer).append(';');
        }
        if (availableExposureModes != null && availableExposureModes.length > 0) {
            flattened.append(KEY_AVAILABLE_EXPOSURE_MODES).append("=").append(new ArraySerializer<ExposureMode>().getSerialized(availableExposureModes));
            flattened.append(';');
        }
        if (availableFlashModes != null && availableFlashModes.length > 0) {
            flattened.append(KEY_AVAILABLE_FLASH_MODES).append("=").append(new ArraySerializer<SonyFlashMode>().getSerialized(availableFlashModes));
            flattened.append(';');
        }
        if (availableStillSizes != null && availableStillSizes.length > 0) {
            // Writes twice the number of sizes as the count, followed by the size,aspect pairs.
            // This matches the len / 2 that unflatten uses.
            flattened.append(KEY_AVAILABLE_STILL_SIZES).append("=").append(availableStillSizes.length * 2);
            for (StillSize availableStillSize : availableStillSizes) {
                flattened.append(",").append(availableStillSize.size).append(",").append(availableStillSize.aspect);
            }
            flattened.append(';');
        }
        if (availableBeepModes != null && availableBeepModes.length > 0) {
            flattened.append(KEY_AVAILABLE_BEEP_MODES).append("=").append(new ArraySerializer<BeepMode>().getSerialized(availableBeepModes));
            flattened.append(';');
        }
        if (availableFocusModes != null && availableFocusModes.length > 0) {
            flattened.append(KEY_AVAILABLE_FOCUS_MODES).append("=").append(new ArraySerializer<FocusMode>().getSerialized(availableFocusModes));
            flattened.append(';');
        }
        if (availableSelfTimers != null && availableSelfTimers.length > 0) {
            // The count is followed by each timer value. For example, {2, 10} is written as
            // "2,2,10".
            flattened.append(KEY_AVAILABLE_SELF_TIMERS).append("=").append(availableSelfTimers.length);
            for (int aSelfTimer : availableSelfTimers) {
                flattened.append(",").append(aSelfTimer);
            }
            flattened.append(';');
        }
        // Removes the ';' left after the last pair. When no field was written, the builder is
        // empty and the result is "".
        if (flattened.length() > 0) {
            flattened.deleteCharAt(flattened.length() - 1);
        }
        return flattened.toString();
    }

    /**
     * Writes an enum array as its length followed by each constant's name(), for example "2,A,B".
     * getSplit reverses this, using the leading count to know how many items to read.
     */
    protected static class ArraySerializer<T extends Enum> {
        public String getSerialized(T[] array) {
            StringBuilder ret = new StringBuilder();
            ret.append(array.length);
            for (T item : array) {
                ret.append(",").append(item.name());
            }
            return ret.toString();
        }

        public String[] getSplit(String serialized) {
            TextUtils.StringSplitter arraySplitter = new TextUtils.SimpleStringSplitter(',');
            arraySplitter.setString(serialized);
            Iterator<String> it = arraySplitter.iterator();
            // The first item is the count, and exactly that many items are read after it. Any
            // extra items are ignored.
            int len = Integer.valueOf(it.next());
            String[] ret = new String[len];
            for (int i = 0; i < len; i++) {
                ret[i] = it.next();
            }
            return ret;
        }
    }
}
