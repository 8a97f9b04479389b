/*
 * Watches a remote camera's state by running a background thread that keeps calling
 * remoteApi.getEvent, first without long polling and then with it, and parses each reply's
 * positional "result" array through the static find helpers. Changed values, and zoom and storage
 * data whenever present, are stored in the observer's fields or in a shared
 * SonyRemoteCameraParameters object, and most are posted to the main looper where the registered
 * listeners run. Callers must call activate() before start(); stop() and release() end the loop
 * only at its next check, and a generation counter stops an old thread from clearing a newer run's
 * flag. Empty candidate lists are filled by separate remoteApi queries.
 */
package com.fenlerel.msgs.opengles.camera.sonyremote;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fenlerel.msgs.opengles.camera.CameraErrorListener;
import com.fenlerel.msgs.opengles.camera.SonyRemoteCameraParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonyCameraEventObserver {
	private static final String TAG = SonyCameraEventObserver.class
			.getSimpleName();

	/**
	 * Fixed positions of each event section inside the reply's "result" array; findSection reads
	 * them by index, so a section found at another position fails the helpers' "type" check and is
	 * logged instead of used.
	 */
	private static final int INDEX_AVAILABLE_API_LIST = 0;
	private static final int INDEX_CAMERA_STATUS = 1;
	private static final int INDEX_ZOOM_INFORMATION = 2;
	private static final int INDEX_LIVEVIEW_STATUS = 3;
	private static final int INDEX_LIVEVIEW_ORIENTATION = 4;
	private static final int INDEX_STORAGE_INFORMATION = 10;
	private static final int INDEX_BEEP_MODE = 11;
	private static final int INDEX_SHOOT_MODE = 21;
	private static final int INDEX_SELF_TIMER = 20;
	private static final int INDEX_EXPOSURE_MODE = 18;
	private static final int INDEX_STILL_SIZE = 14;

	private SonyRemoteApi remoteApi;
	private SonyRemoteCameraParameters cameraParameters;
	private OnLiveviewChangedListener onLiveviewChangedListener;
	public OnLiveviewChangedListener getOnLiveviewChangedListener() {
		return onLiveviewChangedListener;
	}

	public void setOnLiveviewChangedListener(
			OnLiveviewChangedListener onLiveviewChangedListener) {
		this.onLiveviewChangedListener = onLiveviewChangedListener;
	}

	private ChangeListener changeListener;
	/**
	 * Bound to the main looper, so every fire* method delivers listener calls on the UI thread and
	 * not on the polling thread.
	 */
	private final Handler uiHandler;
	/**
	 * Set by start() and cleared by stop(), release() or the run's own exit; the polling loop
	 * tests it only between requests.
	 */
	private boolean isEventMonitoring = false;
	/**
	 * Bumped on each start(); a thread keeps looping only while its captured value matches, so
	 * after stop() then start() the earlier thread quits at its next check even though the flag is
	 * true again.
	 */
	private volatile int monitorGeneration = 0;

	/**
	 * Gate for start(): false until activate() and false again after release().
	 */
	private boolean isActive = false;
	/**
	 * True until one reply with error code 0 has been fully processed; it decides whether getEvent
	 * is asked to long poll and backs hasFirstCallEnded().
	 */
	private boolean messageLoopFirstCall = true;

	// Latest cached event values.
	private List<String> latestAvailableApis;
	/**
	 * Null until the first reply with a camera status section, so the first reported status always
	 * fires the listener.
	 */
	private CameraStatus cameraStatus;
	/**
	 * Starts false, so a first reported false fires nothing and only a reported true is seen as a
	 * change.
	 */
	private boolean liveviewStatus;

	/**
	 * Callbacks run on the main thread through uiHandler; onApiListModified receives the same list
	 * object that is cached in latestAvailableApis.
	 */
	public interface ChangeListener {
		void onApiListModified(List<String> apis);

		void onCameraStatusChanged(CameraStatus status);

		void onZoomPositionChanged(int zoomPosition);

		void onLiveviewStatusChanged(boolean status);

		void onStorageIdChanged(String storageId);

		void onShootModeChanged(String shootMode);
	}
	
	
	/**
	 * Receives the liveview orientation after the reply's string value is parsed with
	 * Integer.valueOf.
	 */
	public interface OnLiveviewChangedListener {
		void onLiveviewOrientationChanged(int val);
	}

	/**
	 * Only the context's main looper is kept; cameraParameters starts as a fresh object, and any
	 * of its candidate arrays that are empty trigger lookups in the polling loop.
	 */
	public SonyCameraEventObserver(Context context, SonyRemoteApi remoteApi) {
		if (context == null) {
			throw new IllegalArgumentException("context is null.");
		}
		if (remoteApi == null) {
			throw new IllegalArgumentException("apiClient is null.");
		}

		this.remoteApi = remoteApi;
		uiHandler = new Handler(context.getMainLooper());

		cameraParameters = new SonyRemoteCameraParameters();
	}

	/**
	 * Returns false without starting when not activated or already monitoring; otherwise marks
	 * monitoring, takes a new generation and returns true right after launching the thread, before
	 * any reply arrives. cameraErrorListener is called on the worker thread, not the UI thread.
	 */
	public boolean start(final CameraErrorListener cameraErrorListener) {
		if (!isActive) {
			Log.w(TAG, "start() observer is not active.");
			return false;
		}

		if (isEventMonitoring) {
			Log.w(TAG, "start() already starting.");
			return false;
		}

		isEventMonitoring = true;
		final int generation = ++monitorGeneration;
		new Thread() {
			@Override
			public void run() {
				JSONObject replyJson = null;
				Log.d(TAG, "start() exec.");

				// Reset for each run so every start() begins with a request that returns the
				// current state at once.
				messageLoopFirstCall = true;
				// The generation test lets a superseded thread exit even when a newer run has set
				// the flag back to true.
				loop: while (isEventMonitoring && generation == monitorGeneration) {
					if (messageLoopFirstCall) {
						// Get event information from the server immediately (No
						// long polling.)
						try {
							replyJson = remoteApi.getEvent(false);
						} catch (IOException e) {
							Log.d(TAG, "getEvent timeout by client trigger.");
							cameraErrorListener.onError();
							break loop;
						}
					} else {
						// Get event information by long polling.
						try {
							replyJson = remoteApi.getEvent(true);
						} catch (IOException e) {
							Log.d(TAG, "getEvent timeout by client trigger.");
							cameraErrorListener.onError();
							break loop;
						}
					}

					try {
						// Example: a reply {"error":[40402,...]} gives 40402, so the loop sleeps
						// 5000 ms and asks again; a reply without "error" gives 0 and is parsed
						// below.
						int errorCode = findErrorCode(replyJson);
						Log.d(TAG, "getEvent errorCode: " + errorCode);
						// Codes 2 and 40402 retry without clearing messageLoopFirstCall, so the
						// retry keeps the same polling mode; 1, 12 and any other nonzero code end
						// the loop without calling cameraErrorListener.
						switch (errorCode) {
						case 2:
							continue;
						case 40402:
							try {
								// An interrupt is swallowed and the loop still continues with
								// another request.
								Thread.sleep(5000);
							} catch (InterruptedException e) {
							}
							continue;
						case 0:
							break;
						case 1:
						case 12:
							break loop;
						default:
							Log.w(TAG, "SimpleCameraEventObserver: Unexpected error: " + errorCode);
							break loop;
						}

						// AvailableApiList
						List<String> apis = findAvailableApiList(replyJson);
						// An empty list means the section was absent or of another type, so the
						// previously cached list is kept.
						if (!apis.isEmpty()) {
							latestAvailableApis = apis;
							fireApiListModifiedListener(apis);
						}

						// CameraStatus
						String status = findCameraStatus(replyJson);
						// Compared by enum name, so a repeated status fires nothing; valueOf needs
						// the string to equal a CameraStatus constant name exactly.
						if (status != null
								&& (cameraStatus == null || !status
										.equals(cameraStatus.name()))) {
							cameraStatus = CameraStatus.valueOf(status);
							Log.d(TAG, "getEvent cameraStatus: " + status);
							fireCameraStatusChangeListener(cameraStatus);
						}

						// LiveviewStatus
						Boolean status_ = findLiveviewStatus(replyJson);
						// equals autoboxes the cached primitive, so only a real flip of the value
						// fires.
						if (status_ != null && !status_.equals(liveviewStatus)) {
							liveviewStatus = status_;
							Log.d(TAG, "getEvent liveviewStatus: " + status_);
							fireLiveviewStatusChangeListener(status_);
						}
						
						//ShootMode
						String shootMode = findShootMode(replyJson);
						// The reported mode is compared with the name of the cached enum, and
						// valueOf needs an exact constant name.
						if (shootMode != null && !shootMode.equals(cameraParameters.shootMode.name())){	
							cameraParameters.shootMode = ShootMode.valueOf(shootMode);
							Log.d(TAG, "getEvent shootMode: " + shootMode);
							fireShootModeChangeListener(shootMode);
						}

						// Zoom information
						ZoomInformation zoomInformation = findZoomInformation(replyJson);
						// Fires whenever the section is present, even when the values match the
						// previous reply; the listener gets only zoomPosition.
						if (zoomInformation != null) {
							cameraParameters.zoomInformation = zoomInformation;
							Log.d(TAG, "getEvent zoomPosition: "
									+ zoomInformation);
							fireZoomInformationChangeListener(
									zoomInformation.zoomPositonCurrentBox,
									zoomInformation.currentZoomBox,
									zoomInformation.zoomPosition,
									zoomInformation.zoomPositonCurrentBox);
						}

						// StillSize
						StillSize stillSize = findStillSize(replyJson);
						// Stored without notifying any listener.
						if (stillSize != null) {
							cameraParameters.stillSize = stillSize;
							Log.d(TAG, "getEvent stillSize: " + stillSize);
						}

						// Storage information
						StorageInformation storageInfo = findStorageInformation(replyJson);
						// Fires each time the section is present, passing only the first storage
						// entry's ID.
						if (storageInfo != null) {
							Log.d(TAG, "getEvent storageInfo:"
									+ storageInfo.toString());
							cameraParameters.storageInformation = storageInfo;
							fireStorageIdChangeListener(storageInfo.storageID);
						}
						
						// Liveview orientation
						String liveviewOrientation = findLiveviewOrientation(replyJson);
						// Compared as strings; the listener parses the string to an int later on
						// the main thread.
						if (liveviewOrientation != null && !liveviewOrientation.equals(cameraParameters.liveviewOrientation)) {
							Log.d(TAG, "getEvent liveviewOrientation:" + liveviewOrientation);
							cameraParameters.liveviewOrientation = liveviewOrientation;
							fireLiveviewOrientationChangedListener(liveviewOrientation);
						}
						
						// BeepMode
						BeepMode beepMode = findBeepMode(replyJson);
						// Stored without notifying any listener.
						if (beepMode != null
								&& !beepMode.equals(cameraParameters.beepMode)) {
							Log.d(TAG, "getEvent beepMode:" + beepMode);
							cameraParameters.beepMode = beepMode;

						}

						// SelfTimer
						int selfTimer = findSelfTimer(replyJson);
						// -1 is the helper's mark for an absent or mistyped section, so it never
						// overwrites the cached timer.
						if (selfTimer != -1
								&& selfTimer != cameraParameters.selfTimer) {
							Log.d(TAG, "getEvent selfTimer:" + selfTimer);
							cameraParameters.selfTimer = selfTimer;
						}

						// ExposureMode
						ExposureMode exposureMode = findExposureMode(replyJson);
						if (exposureMode != null
								&& !exposureMode
										.equals(cameraParameters.exposureMode)) {
							Log.d(TAG, "getEvent exposureMode:" + exposureMode);
							cameraParameters.exposureMode = exposureMode;
						}
						
						
						// AvailableExposureMode
						ExposureMode[] availableExposureModes = findAvailableExposureModes(replyJson);
						// findAvailableExposureModes returns an empty array when the section is
						// missing, so the else branch queries the camera only while no candidates
						// are cached.
						if (availableExposureModes != null && availableExposureModes.length > 0) {
							Log.d(TAG, "getEvent availableExposureModes:");	
							cameraParameters.availableExposureModes = availableExposureModes;
						}
						else if (cameraParameters.availableExposureModes.length == 0){
							try {
								JSONObject replyJson_ = remoteApi
										.getSupportedExposureMode();
								// Expected reply shape is {"result":[[candidate, ...]]}; the inner
								// array at result[0] becomes the cached array. An error reply
								// leaves the cache empty, so the next iteration asks again.
								if (!SonyRemoteApi.isErrorReply(replyJson_)) {
									JSONArray resultsObj_ = replyJson_
											.getJSONArray("result");
									resultsObj_ = resultsObj_.getJSONArray(0);
									cameraParameters.availableExposureModes = new ExposureMode[resultsObj_
											.length()];
									for (int i = 0; i < resultsObj_.length(); i++) {
										cameraParameters.availableExposureModes[i] = ExposureMode.valueOfExtended(resultsObj_.getString(i));
									}
								}
							} catch (IOException e) {
								// An IOException whose message contains "not supported" is logged
								// and dropped, leaving the array empty so the query repeats on
								// later replies; any other IOException goes to the outer handler,
								// which reports an error and ends monitoring.
								if (e.getMessage().contains("not supported")) {
									Log.w(TAG, e.getMessage());
								} else {
									throw e;
								}
							}
						}
						
						// StillSize
						if (cameraParameters.availableStillSizes.length == 0){
							try {
								JSONObject replyJson_ = remoteApi
										.getSupportedStillSize();
								if (!SonyRemoteApi.isErrorReply(replyJson_)) {
									JSONArray resultsObj_ = replyJson_
											.getJSONArray("result");
									resultsObj_ = resultsObj_.getJSONArray(0);
									cameraParameters.availableStillSizes = new StillSize[resultsObj_.length()];
									for (int i = 0; i < resultsObj_.length(); i++) {
										cameraParameters.availableStillSizes[i] = new StillSize();
										cameraParameters.availableStillSizes[i].size = resultsObj_.getJSONObject(i).getString("size");
										cameraParameters.availableStillSizes[i].aspect = resultsObj_.getJSONObject(i).getString("aspect");
									}
								}
							} catch (IOException e) {
								if (e.getMessage().contains("not supported")) {
									Log.w(TAG, e.getMessage());
								} else {
									throw e;
								}
							}
						}
						
						// AvailableBeepModes
						if (cameraParameters.availableBeepModes.length == 0){
							try {
								JSONObject replyJson_ = remoteApi
										.getSupportedBeepMode();
								if (!SonyRemoteApi.isErrorReply(replyJson_)) {
									JSONArray resultsObj_ = replyJson_
											.getJSONArray("result");
									resultsObj_ = resultsObj_.getJSONArray(0);
									cameraParameters.availableBeepModes = new BeepMode[resultsObj_.length()];
									for (int i = 0; i < resultsObj_.length(); i++) {
										cameraParameters.availableBeepModes[i] = BeepMode.valueOfExtended(resultsObj_.getString(i));
									}
								}
							} catch (IOException e) {
								if (e.getMessage().contains("not supported")) {
									Log.w(TAG, e.getMessage());
								} else {
									throw e;
								}
							}
						}	
						
						// availableFocusModes
						if (cameraParameters.availableFocusModes.length == 0){
							try {
								JSONObject replyJson_ = remoteApi
										.getSupportedFocusMode();
								if (!SonyRemoteApi.isErrorReply(replyJson_)) {
									JSONArray resultsObj_ = replyJson_
											.getJSONArray("result");
									resultsObj_ = resultsObj_.getJSONArray(0);
									cameraParameters.availableFocusModes = new FocusMode[resultsObj_.length()];
									for (int i = 0; i < resultsObj_.length(); i++) {
										cameraParameters.availableFocusModes[i] = FocusMode.valueOfExtended(resultsObj_.getString(i));
									}
								}
							} catch (IOException e) {
								if (e.getMessage().contains("not supported")) {
									Log.w(TAG, e.getMessage());
								} else {
									throw e;
								}
							}
						}	
						
						// availableSelfTimers
						if (cameraParameters.availableSelfTimers.length == 0){
							try {
								JSONObject replyJson_ = remoteApi
										.getSupportedSelfTimer();
								if (!SonyRemoteApi.isErrorReply(replyJson_)) {
									JSONArray resultsObj_ = replyJson_
											.getJSONArray("result");
									resultsObj_ = resultsObj_.getJSONArray(0);
									cameraParameters.availableSelfTimers = new int[resultsObj_.length()];
									for (int i = 0; i < resultsObj_.length(); i++) {
										cameraParameters.availableSelfTimers[i] = Integer.valueOf(resultsObj_.getString(i));
									}
								}
							} catch (IOException e) {
								if (e.getMessage().contains("not supported")) {
									Log.w(TAG, e.getMessage());
								} else {
									throw e;
								}
							}
						}						
												
					} catch (IOException e) {
						// Reached by the candidate queries' rethrow; failures of getEvent itself
						// are handled inside the loop above.
						Log.d(TAG, "getEvent timeout by client trigger.");
						cameraErrorListener.onError();
						break loop;
					} catch (JSONException e) {
						// Malformed or unexpectedly shaped replies end monitoring without calling
						// cameraErrorListener.
						Log.w(TAG, "getEvent: JSON format error. "
								+ e.getMessage());
						break loop;
					}
					// Reached only after a code-0 reply is processed; from here on getEvent long
					// polls.
					messageLoopFirstCall = false;
				} // End of loop
				Log.d(TAG, "Event observer monitoring end.");
				// Cleared when the current run's thread exits for any reason, so start() can be called again.
				if (generation == monitorGeneration) {
					// Skipped when a newer start() has taken over, so the newer run's flag stays
					// set.
					isEventMonitoring = false;
				}
			}
		}.start();
		return true;
	}

	/**
	 * Null until some reply has carried a non-empty API list.
	 */
	public List<String> getLatestAvailableApis() {
		return latestAvailableApis;
	}

	/**
	 * Does not interrupt a pending long poll; the thread exits after that request returns, while
	 * isStarted() reports false at once.
	 */
	public void stop() {
		isEventMonitoring = false;
	}

	/**
	 * Also deactivates, so start() returns false until activate() is called again.
	 */
	public void release() {
		isEventMonitoring = false;
		isActive = false;
	}

	public void activate() {
		isActive = true;
	}

	public boolean isStarted() {
		return isEventMonitoring;
	}

	/**
	 * True once the first code-0 reply of the current run has been parsed; the next start() resets
	 * it.
	 */
	public boolean hasFirstCallEnded() {
		return !messageLoopFirstCall;
	}

	public void setEventChangeListener(ChangeListener listener) {
		this.changeListener = listener;
	}

	/**
	 * Callbacks already posted but not yet run are dropped too, because each Runnable reads
	 * changeListener only when it runs.
	 */
	public void clearEventChangeListener() {
		this.changeListener = null;
	}

	public CameraStatus getCameraStatus() {
		return cameraStatus;
	}

	public boolean getLiveviewStatus() {
		return liveviewStatus;
	}

	/**
	 * Returns the live object the polling thread writes into, not a copy.
	 */
	public SonyRemoteCameraParameters getCameraParameters() {
		return cameraParameters;
	}

	/**
	 * The polling thread reads this field on each use, so later updates land in the new object and
	 * its empty candidate arrays are queried again.
	 */
	public void setCameraParameters(SonyRemoteCameraParameters params) {
		this.cameraParameters = params;
	}

	/**
	 * changeListener is read when the Runnable runs on the main thread, not when it is posted.
	 */
	private void fireApiListModifiedListener(final List<String> apis) {
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if (changeListener != null) {
					changeListener.onApiListModified(apis);
				}
			}
		});
	}

	private void fireCameraStatusChangeListener(final CameraStatus status) {
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if (changeListener != null) {
					changeListener.onCameraStatusChanged(status);
				}
			}
		});
	}

	private void fireLiveviewStatusChangeListener(final boolean status) {
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if (changeListener != null) {
					changeListener.onLiveviewStatusChanged(status);
				}
			}
		});
	}
	
	private void fireShootModeChangeListener(final String shootMode) {
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if (changeListener != null) {
					changeListener.onShootModeChanged(shootMode);
				}
			}
		});
	}

	/**
	 * Posts only the zoom position to onZoomPositionChanged on the main thread.
	 */
	private void fireZoomInformationChangeListener(final int zoomIndexCurrentBox, final int zoomNumberBox, final int zoomPosition, final int zoomPositionCurrentBox) {
		uiHandler.post(new Runnable() {	
			@Override
			public void run() {
				if (changeListener != null) {
					changeListener.onZoomPositionChanged(zoomPosition);
				}
			}
		});
	}

	private void fireStorageIdChangeListener(final String storageId) {
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if (changeListener != null) {
					changeListener.onStorageIdChanged(storageId);
				}
			}
		});
	}
	
	/**
	 * Integer.valueOf runs on the main thread, so the orientation string must be decimal integer
	 * text.
	 */
	private void fireLiveviewOrientationChangedListener(final String orientation) {
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if (onLiveviewChangedListener != null) {
					onLiveviewChangedListener.onLiveviewOrientationChanged(Integer.valueOf(orientation));
				}
			}
		});
	}

	// ////////////////////////////////////////////////
	// Findリクエストレスポンス解析のヘルパーメソッド群
	// ////////////////////////////////////////////////

	private static int findErrorCode(JSONObject replyJson) throws JSONException {
		// The code is the first element of the "error" array; a reply without "error" counts as
		// success, 0.
		if (replyJson.has("error")) {
			return replyJson.getJSONArray("error").getInt(0);
		} else {
			return 0;
		}
	}

	/**
	 * "result"の値を配列に変換後、index番目のJSONObjectを取得する。
	 * 該当するJSONObjectが存在しない場合はnullを返す。
	 * @param replyJson
	 * @param index
	 * @return
	 * @throws JSONException
	 */
	private static JSONObject findSection(JSONObject replyJson, int index)
			throws JSONException {
		// isNull is true both for a JSON null and for an index past the end, so a short result
		// array yields null instead of throwing; a present non-object element throws
		// JSONException.
		JSONArray resultsObj = replyJson.getJSONArray("result");
		if (resultsObj.isNull(index)) {
			return null;
		}
		return resultsObj.getJSONObject(index);
	}

	private static List<String> findAvailableApiList(JSONObject replyJson)
			throws JSONException {
		List<String> apiList = new ArrayList<String>();
		JSONObject availableApiListObj = findSection(replyJson,
				INDEX_AVAILABLE_API_LIST);
		if (availableApiListObj == null) {
			return apiList;
		}
		// A section of another type is logged and gives an empty list, just like an absent one.
		String type = availableApiListObj.getString("type");
		if ("availableApiList".equals(type)) {
			JSONArray apiListArray = availableApiListObj.getJSONArray("names");
			for (int i = 0; i < apiListArray.length(); i++) {
				apiList.add(apiListArray.getString(i));
			}
		} else {
			Log.w(TAG, "Event reply: Illegal Index (0: AvailableApiList) "
					+ type);
		}
		return apiList;
	}

	private static String findCameraStatus(JSONObject replyJson)
			throws JSONException {
		String cameraStatus = null;
		JSONObject cameraStatusObj = findSection(replyJson, INDEX_CAMERA_STATUS);
		if (cameraStatusObj == null) {
			return null;
		}
		// A type mismatch is logged and returns null, which the caller treats as no change.
		String type = cameraStatusObj.getString("type");
		if ("cameraStatus".equals(type)) {
			cameraStatus = cameraStatusObj.getString("cameraStatus");
		} else {
			Log.w(TAG, "Event reply: Illegal Index (1: CameraStatus) " + type);
		}
		return cameraStatus;
	}

	/**
	 * liveviewStatusを取得する
	 * @param replyJson
	 * @return 情報がない場合はnull, liveviewStatus=trueの場合はTRUE, liveview=falseの場合はFALSE
	 * @throws JSONException
	 */
	private static Boolean findLiveviewStatus(JSONObject replyJson)
			throws JSONException {
		Boolean liveviewStatus = null;
		JSONObject liveviewStatusObj = findSection(replyJson,
				INDEX_LIVEVIEW_STATUS);
		if (liveviewStatusObj == null) {
			return null;
		}
		String type = liveviewStatusObj.getString("type");
		if ("liveviewStatus".equals(type)) {
			// A missing "liveviewStatus" key throws JSONException, which ends the polling loop.
			liveviewStatus = liveviewStatusObj.getBoolean("liveviewStatus");
		} else {
			Log.w(TAG,
					"Event reply: Illegal Index (3: LiveviewStatus) " + type);
		}
		return liveviewStatus;
	}
	
	private static String findShootMode(JSONObject replyJson)
			throws JSONException {
		String shootMode = null;
		JSONObject mode = findSection(replyJson, INDEX_SHOOT_MODE);
		if (mode == null) {
			return null;
		}
		String type = mode.getString("type");
		if ("shootMode".equals(type)) {
			// Returns the raw mode string; the caller maps it with ShootMode.valueOf.
			shootMode = mode.getString("currentShootMode");
		} else {
			Log.w(TAG, "Event reply: Illegal Index (21: ShootMode) " + type);
		}
		return shootMode;
	}

	private static ZoomInformation findZoomInformation(JSONObject replyJson)
			throws JSONException {
		JSONObject zoomInformationObj = findSection(replyJson, INDEX_ZOOM_INFORMATION);
		if (zoomInformationObj == null) {
			return null;
		}
		String type = zoomInformationObj.getString("type");
		if ("zoomInformation".equals(type)) {
			ZoomInformation ret = new ZoomInformation();
			// Maps JSON keys to fields, "zoomNumberBox" to zoomBoxNumber and "zoomIndexCurrentBox"
			// to currentZoomBox; any missing key throws JSONException and ends the loop.
			ret.zoomPosition = zoomInformationObj.getInt("zoomPosition");
			ret.zoomBoxNumber = zoomInformationObj.getInt("zoomNumberBox");
			ret.currentZoomBox = zoomInformationObj.getInt("zoomIndexCurrentBox");
			ret.zoomPositonCurrentBox = zoomInformationObj.getInt("zoomPositionCurrentBox");
			return ret;
		} else {
			Log.w(TAG, "Event reply: Illegal Index (2: zoomInformation) " + type);
		}
		return null;
	}
	
	private static StillSize findStillSize(JSONObject replyJson)
			throws JSONException {
		JSONObject obj = findSection(replyJson, INDEX_STILL_SIZE);
		if (obj == null) {
			return null;
		}
		String type = obj.getString("type");
		if ("stillSize".equals(type)) {
			StillSize ret = new StillSize();
			// Both "currentAspect" and "currentSize" are required and copied as raw strings.
			ret.aspect = obj.getString("currentAspect");
			ret.size = obj.getString("currentSize");
			return ret;
		} else {
			Log.w(TAG, "Event reply: Illegal Index (14: stillSize) " + type);
		}
		return null;
	}
	
	private static String findLiveviewOrientation(JSONObject replyJson)
			throws JSONException {
		String ret = null;
		JSONObject orientationObj = findSection(replyJson, INDEX_LIVEVIEW_ORIENTATION);
		if (orientationObj == null) {
			return null;
		}
		String type = orientationObj.getString("type");
		if ("liveviewOrientation".equals(type)) {
			ret = orientationObj.getString("liveviewOrientation");
		} else {
			Log.w(TAG, "Event reply: Illegal Index (4: liveviewOrientation) " + type);
		}

		return ret;
	}

	/**
	 *前提：現状は storageID が1種類の場合のみ対応
	 * @param replyJson
	 * @return
	 * @throws JSONException
	 */
	private static StorageInformation findStorageInformation(JSONObject replyJson)
			throws JSONException {
		// Unlike the other sections, result[10] is itself an array of storage entries; the two
		// isNull checks cover both a missing section and an empty entry list.
		JSONArray resultsObj = replyJson.getJSONArray("result");
		if (resultsObj.isNull(INDEX_STORAGE_INFORMATION)) {
			return null;
		}
		JSONArray storageInformationArray = resultsObj
				.getJSONArray(INDEX_STORAGE_INFORMATION);
		if (storageInformationArray.isNull(0)) {
			return null;
		}
		JSONObject storageInformationObj = storageInformationArray
				.getJSONObject(0);
		String type = storageInformationObj.getString("type");
		if ("storageInformation".equals(type)) {
			StorageInformation storageInformation = new StorageInformation();
			storageInformation.storageID = storageInformationObj
					.getString("storageID");
			storageInformation.recordTarget = storageInformationObj
					.getBoolean("recordTarget");
			// All five keys are required; a missing one throws JSONException and ends the loop.
			storageInformation.recordableImages = storageInformationObj
					.getInt("numberOfRecordableImages");
			storageInformation.recordableTime = storageInformationObj
					.getInt("recordableTime");
			storageInformation.storageDescription = storageInformationObj
					.getString("storageDescription");
			return storageInformation;
		} else {
			Log.w(TAG,
					"Event reply: Illegal Index (10: storageInformation) "
							+ type);
		}
		return null;
	}

	private static BeepMode findBeepMode(JSONObject replyJson)
			throws JSONException {
		BeepMode beepMode = null;
		JSONObject beepObj = findSection(replyJson,
				INDEX_BEEP_MODE);
		if (beepObj == null) {
			return null;
		}
		String type = beepObj.getString("type");
		if ("beepMode".equals(type)) {
			// The string is mapped through BeepMode.valueOfExtended before being returned.
			beepMode = BeepMode.valueOfExtended(beepObj.getString("currentBeepMode"));
		} else {
			Log.w(TAG, "Event reply: Illegal Index (11: beepMode) " + type);
		}
		return beepMode;
	}

	private static int findSelfTimer(JSONObject replyJson)
			throws JSONException {
		// -1 marks an absent or mistyped section, and the caller ignores it.
		int selfTimer = -1;
		JSONObject selfTimerObj = findSection(replyJson,
				INDEX_SELF_TIMER);
		if (selfTimerObj == null) {
			return selfTimer;
		}
		String type = selfTimerObj.getString("type");
		if ("selfTimer".equals(type)) {
			selfTimer = selfTimerObj.getInt("currentSelfTimer");
		} else {
			Log.w(TAG, "Event reply: Illegal Index (20: selfTimer) " + type);
		}
		return selfTimer;
	}
	
	private static ExposureMode findExposureMode(JSONObject replyJson)
			throws JSONException {
		ExposureMode mode = null;
		JSONObject exposureObj = findSection(replyJson,
				INDEX_EXPOSURE_MODE);
		if (exposureObj == null) {
			return null;
		}
		String type = exposureObj.getString("type");
		if ("exposureMode".equals(type)) {
			// The string is mapped through ExposureMode.valueOfExtended before being returned.
			mode = ExposureMode.valueOfExtended(exposureObj.getString("currentExposureMode"));
		} else {
			Log.w(TAG, "Event reply: Illegal Index (18: exposureMode) " + type);
		}
		return mode;
	}
	
	/**
	 * Reads candidates from the same section index as the current exposure mode. Never returns
	 * null: an absent section or wrong type gives an empty array, and a two-element
	 * "exposureModeCandidates" gives a two-element array in the same order.
	 */
	private static ExposureMode[] findAvailableExposureModes(JSONObject replyJson)
			throws JSONException {
		ExposureMode[] exposureModes = null;
		JSONObject exposureModeObj = findSection(replyJson,
				INDEX_EXPOSURE_MODE);
		if (exposureModeObj == null) {
			return new ExposureMode[0];
		}
		String type = exposureModeObj.getString("type");
		if ("exposureMode".equals(type)) {
			JSONArray ja = exposureModeObj.getJSONArray("exposureModeCandidates");
			exposureModes = new ExposureMode[ja.length()];
			for (int i = 0; i < exposureModes.length; i++) {
				exposureModes[i] = ExposureMode.valueOfExtended(ja.getString(i));
			}
		} else {
			Log.w(TAG, "Event reply: Illegal Index (18: exposureMode) " + type);
		}
		
		if (exposureModes == null) {
			exposureModes = new ExposureMode[0];
		}
		return exposureModes;
	}

}
