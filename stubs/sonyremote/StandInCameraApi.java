/*
 * STAND-IN, not part of the app: the JSON-RPC "camera" service of the simulated Sony camera
 * (SonyCameraStandIn). It answers the calls the app's Sony code makes (SonyRemoteApi as used by
 * SonyRemoteCamera and SonyCameraEventObserver) with the reply shapes of Sony's Camera Remote API
 * 1.0, keeps the camera's state (status, zoom, liveview, modes, self-timer) and makes a JPEG for
 * each actTakePicture. getEvent(true) is held until the state changes or 10 s pass (then error 2,
 * "Timeout", as a camera answers). Every call is recorded for tests.
 */
package sonyremote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "camera" service of the stand-in.
 */
public class StandInCameraApi {
    private static final String CAMERA_SERVICE = "camera";
    private static final long LONG_POLL_MS = 10000;
    private static final int ZOOM_STEP = 2;
    private static final long ZOOM_STEP_MS = 50;

    /**
     * The methods getAvailableApiList reports: those the app calls.
     */
    private static final List<String> APIS = Collections.unmodifiableList(Arrays.asList(
            "getAvailableApiList", "getEvent", "startRecMode", "stopRecMode", "startLiveview", "stopLiveview",
            "actTakePicture", "actZoom", "setTouchAFPosition",
            "setExposureMode", "getSupportedExposureMode", "setBeepMode", "getSupportedBeepMode",
            "setStillSize", "getSupportedStillSize", "setSelfTimer", "getSupportedSelfTimer",
            "setFocusMode", "getSupportedFocusMode", "setFlashMode", "getSupportedFlashMode"));
    private static final String[] EXPOSURE_MODES = {"Intelligent Auto", "Superior Auto", "Program Auto", "Aperture", "Shutter", "Manual"};
    private static final String[] BEEP_MODES = {"On", "Off", "Shutter Only"};
    private static final String[] FOCUS_MODES = {"AF-S", "MF"};
    private static final String[] FLASH_MODES = {"off", "auto", "on"};
    private static final int[] SELF_TIMERS = {0, 2, 10};
    private static final String[][] STILL_SIZES = {{"4:3", "18M"}, {"16:9", "13M"}};

    private final String liveviewUrl;
    private final String postviewUrl;
    private final List<String> calls = new ArrayList<String>();
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private byte[] lastPicture;

    // State; guarded by this.
    private long version = 0;
    private boolean released = false;
    private String cameraStatus = "IDLE";
    private int zoomPosition = 0;
    private String zoomDirection = null;
    private boolean liveviewOn = false;
    private String exposureMode = EXPOSURE_MODES[0];
    private String beepMode = BEEP_MODES[0];
    private String focusMode = FOCUS_MODES[0];
    private String flashMode = FLASH_MODES[0];
    private String stillAspect = STILL_SIZES[0][0];
    private String stillSize = STILL_SIZES[0][1];
    private int selfTimer = 0;

    StandInCameraApi(String liveviewUrl, String postviewUrl) {
        this.liveviewUrl = liveviewUrl;
        this.postviewUrl = postviewUrl;
    }

    /**
     * Names of the methods called so far, in order.
     */
    public synchronized List<String> getCalls() {
        return new ArrayList<String>(calls);
    }

    /**
     * The JPEG made by the last actTakePicture; null before the first.
     */
    public synchronized byte[] getLastPicture() {
        return lastPicture;
    }

    public synchronized int getPictureCount() {
        return pictures.size();
    }

    public synchronized boolean isLiveviewOn() {
        return liveviewOn && !released;
    }

    public synchronized int getZoomPosition() {
        return zoomPosition;
    }

    public synchronized String getFocusMode() {
        return focusMode;
    }

    synchronized byte[] getPicture(String name) {
        return pictures.get(name);
    }

    synchronized void release() {
        released = true;
        liveviewOn = false;
        zoomDirection = null;
        notifyAll();
    }

    /**
     * Answers one JSON-RPC request of the service.
     */
    String call(String service, String body) {
        int id = 0;
        try {
            JSONObject request = new JSONObject(body);
            id = request.optInt("id");
            String method = request.getString("method");
            JSONArray params = request.optJSONArray("params");
            if (params == null) {
                params = new JSONArray();
            }
            synchronized (this) {
                calls.add(method);
            }
            if (!CAMERA_SERVICE.equals(service) || !APIS.contains(method)) {
                return error(id, 12, "No Such Method");
            }
            return answer(id, method, params);
        } catch (JSONException e) {
            return error(id, 3, "Illegal Argument");
        }
    }

    private String answer(int id, String method, JSONArray params) throws JSONException {
        if ("getAvailableApiList".equals(method)) {
            return result(id, new JSONArray().put(new JSONArray(APIS)));
        } else if ("getEvent".equals(method)) {
            return getEvent(id, params.optBoolean(0));
        } else if ("startRecMode".equals(method) || "stopRecMode".equals(method)) {
            // Both calls answer 0 and keep no state, so nothing here checks that recording mode
            // was started before the other calls; a camera switches into remote shooting on
            // startRecMode and back on stopRecMode.
            return result(id, new JSONArray().put(0));
        } else if ("startLiveview".equals(method)) {
            synchronized (this) {
                liveviewOn = true;
                changed();
            }
            return result(id, new JSONArray().put(liveviewUrl));
        } else if ("stopLiveview".equals(method)) {
            synchronized (this) {
                liveviewOn = false;
                changed();
            }
            return result(id, new JSONArray().put(0));
        } else if ("actTakePicture".equals(method)) {
            return actTakePicture(id);
        } else if ("actZoom".equals(method)) {
            actZoom(params.getString(0), params.getString(1));
            return result(id, new JSONArray().put(0));
        } else if ("setTouchAFPosition".equals(method)) {
            // The two coordinates are read only so that a missing or non-numeric one raises
            // JSONException and gives error 3 through call; the reply is then always a successful
            // touch focus, while a camera reports in AFResult whether focusing worked.
            params.getDouble(0);
            params.getDouble(1);
            return result(id, new JSONArray().put(0).put(new JSONObject().put("AFResult", true).put("AFType", "Touch")));
        } else if ("getSupportedExposureMode".equals(method)) {
            return result(id, new JSONArray().put(new JSONArray(Arrays.asList(EXPOSURE_MODES))));
        } else if ("getSupportedBeepMode".equals(method)) {
            return result(id, new JSONArray().put(new JSONArray(Arrays.asList(BEEP_MODES))));
        } else if ("getSupportedFocusMode".equals(method)) {
            return result(id, new JSONArray().put(new JSONArray(Arrays.asList(FOCUS_MODES))));
        } else if ("getSupportedFlashMode".equals(method)) {
            return result(id, new JSONArray().put(new JSONArray(Arrays.asList(FLASH_MODES))));
        } else if ("getSupportedSelfTimer".equals(method)) {
            JSONArray timers = new JSONArray();
            for (int t : SELF_TIMERS) {
                timers.put(t);
            }
            return result(id, new JSONArray().put(timers));
        } else if ("getSupportedStillSize".equals(method)) {
            JSONArray sizes = new JSONArray();
            for (String[] s : STILL_SIZES) {
                sizes.put(new JSONObject().put("aspect", s[0]).put("size", s[1]));
            }
            return result(id, new JSONArray().put(sizes));
        } else {
            return set(id, method, params);
        }
    }

    /**
     * The set* methods: the value must be one of the camera's, else error 3.
     */
    private synchronized String set(int id, String method, JSONArray params) throws JSONException {
        if ("setExposureMode".equals(method) && contains(EXPOSURE_MODES, params.getString(0))) {
            exposureMode = params.getString(0);
        } else if ("setBeepMode".equals(method) && contains(BEEP_MODES, params.getString(0))) {
            beepMode = params.getString(0);
        } else if ("setFocusMode".equals(method) && contains(FOCUS_MODES, params.getString(0))) {
            focusMode = params.getString(0);
        } else if ("setFlashMode".equals(method) && contains(FLASH_MODES, params.getString(0))) {
            flashMode = params.getString(0);
        } else if ("setSelfTimer".equals(method) && isSelfTimer(params.getInt(0))) {
            selfTimer = params.getInt(0);
        } else if ("setStillSize".equals(method) && stillSizeIndex(params.getString(0), params.getString(1)) != -1) {
            stillAspect = params.getString(0);
            stillSize = params.getString(1);
        } else {
            return error(id, 3, "Illegal Argument");
        }
        changed();
        return result(id, new JSONArray().put(0));
    }

    /**
     * Shoots after the self-timer: StillCapturing while the JPEG is made, then IDLE again.
     */
    private String actTakePicture(int id) throws JSONException {
        int timer;
        synchronized (this) {
            cameraStatus = "StillCapturing";
            changed();
            timer = selfTimer;
        }
        try {
            Thread.sleep(timer * 1000L);
        } catch (InterruptedException e) {
            return error(id, 40400, "Shooting Fail");
        }
        String name;
        synchronized (this) {
            int number = pictures.size() + 1;
            boolean wide = "16:9".equals(stillAspect);
            lastPicture = StandInPictures.picture(number, zoomPosition, wide);
            name = "pict" + number + ".jpg";
            pictures.put(name, lastPicture);
            cameraStatus = "IDLE";
            changed();
        }
        return result(id, new JSONArray().put(new JSONArray().put(postviewUrl + name)));
    }

    /**
     * "start" moves the zoom in steps until "stop" or the end of the range; "1shot" moves one
     * larger step.
     */
    private void actZoom(String direction, String movement) {
        final int sign = "in".equals(direction) ? 1 : -1;
        synchronized (this) {
            if ("1shot".equals(movement)) {
                zoomPosition = Math.max(0, Math.min(100, zoomPosition + sign * 10));
                changed();
                return;
            }
            if ("stop".equals(movement)) {
                zoomDirection = null;
                return;
            }
            zoomDirection = direction;
        }
        final String started = direction;
        Thread zoom = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Thread.sleep(ZOOM_STEP_MS);
                        synchronized (StandInCameraApi.this) {
                            if (!started.equals(zoomDirection)) {
                                return;
                            }
                            int next = Math.max(0, Math.min(100, zoomPosition + sign * ZOOM_STEP));
                            if (next == zoomPosition) {
                                zoomDirection = null;
                                return;
                            }
                            zoomPosition = next;
                            changed();
                        }
                    }
                } catch (InterruptedException e) {
                    // Released.
                }
            }
        }, "sony-stand-in-zoom");
        zoom.setDaemon(true);
        zoom.start();
    }

    /**
     * Without long polling the state now; with it, the state once it has changed, or error 2 after
     * LONG_POLL_MS.
     */
    private String getEvent(int id, boolean longPolling) throws JSONException {
        synchronized (this) {
            if (longPolling) {
                long seen = version;
                long end = System.currentTimeMillis() + LONG_POLL_MS;
                try {
                    while (version == seen && !released) {
                        long left = end - System.currentTimeMillis();
                        if (left <= 0) {
                            return error(id, 2, "Timeout");
                        }
                        wait(left);
                    }
                } catch (InterruptedException e) {
                    return error(id, 2, "Timeout");
                }
                if (released) {
                    return error(id, 2, "Timeout");
                }
            }
            return result(id, event());
        }
    }

    /**
     * The getEvent result of API version 1.0: each kind of information at its fixed index, null
     * where the stand-in has none.
     */
    private JSONArray event() throws JSONException {
        Object[] items = new Object[22];
        items[0] = new JSONObject().put("type", "availableApiList").put("names", new JSONArray(APIS));
        items[1] = new JSONObject().put("type", "cameraStatus").put("cameraStatus", cameraStatus);
        items[2] = new JSONObject().put("type", "zoomInformation").put("zoomPosition", zoomPosition)
                .put("zoomNumberBox", 1).put("zoomIndexCurrentBox", 0).put("zoomPositionCurrentBox", zoomPosition);
        items[3] = new JSONObject().put("type", "liveviewStatus").put("liveviewStatus", liveviewOn);
        items[4] = new JSONObject().put("type", "liveviewOrientation").put("liveviewOrientation", "0");
        items[10] = new JSONArray().put(new JSONObject().put("type", "storageInformation").put("storageID", "Memory Card 1")
                .put("recordTarget", true).put("numberOfRecordableImages", 999 - pictures.size())
                .put("recordableTime", -1).put("storageDescription", "Stand-in storage"));
        items[11] = new JSONObject().put("type", "beepMode").put("currentBeepMode", beepMode)
                .put("beepModeCandidates", new JSONArray(Arrays.asList(BEEP_MODES)));
        items[14] = new JSONObject().put("type", "stillSize").put("checkAvailability", true)
                .put("currentAspect", stillAspect).put("currentSize", stillSize);
        items[18] = new JSONObject().put("type", "exposureMode").put("currentExposureMode", exposureMode)
                .put("exposureModeCandidates", new JSONArray(Arrays.asList(EXPOSURE_MODES)));
        JSONArray timers = new JSONArray();
        for (int t : SELF_TIMERS) {
            timers.put(t);
        }
        items[20] = new JSONObject().put("type", "selfTimer").put("currentSelfTimer", selfTimer).put("selfTimerCandidates", timers);
        // Index 21 (shootMode) is left out: the stand-in only shoots stills.
        JSONArray result = new JSONArray();
        for (Object item : items) {
            result.put(item == null ? JSONObject.NULL : item);
        }
        return result;
    }

    /**
     * Called with the lock held: wakes the long polls.
     */
    private void changed() {
        version++;
        notifyAll();
    }

    private static int stillSizeIndex(String aspect, String size) {
        for (int i = 0; i < STILL_SIZES.length; i++) {
            if (STILL_SIZES[i][0].equals(aspect) && STILL_SIZES[i][1].equals(size)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isSelfTimer(int seconds) {
        for (int t : SELF_TIMERS) {
            if (t == seconds) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String[] values, String value) {
        return Arrays.asList(values).contains(value);
    }

    private static String result(int id, JSONArray result) throws JSONException {
        return new JSONObject().put("result", result).put("id", id).toString();
    }

    private static String error(int id, int code, String message) {
        try {
            return new JSONObject().put("error", new JSONArray().put(code).put(message)).put("id", id).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
