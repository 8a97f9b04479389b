/*
 * Sends JSON requests to a camera's remote-control endpoints and returns each reply as a
 * JSONObject. Every call goes through callMethod, which builds a body with method, params, version
 * and id, finds the endpoint URL for the "camera" or "av_content" service in the ServerDevice's
 * service list, posts it with SimpleHttpClient, and parses the reply. The constructor first asks
 * the camera for its method list and keeps it, so later calls can be refused before any network
 * traffic. getEvent builds and posts its own request with longer timeouts. All requests share one
 * id counter.
 */
package com.fenlerel.msgs.opengles.camera.sonyremote;

import android.graphics.PointF;
import android.util.Log;

import com.fenlerel.msgs.opengles.camera.sonyremote.utils.SimpleHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for calling Sony Remote API methods. Uses {@link com.fenlerel.msgs.opengles.camera.sonyremote.utils.SimpleHttpClient} for issuing HTTP request and
 * returning HTTP response.
 */
public class SonyRemoteApi {

	/**
	 * Request id for the next call; starts at 1 and rises by one per request from callMethod or
	 * getEvent.
	 */
	private int idCounter;
	private ServerDevice serverDevice;
	/**
	 * Method names the camera reported at construction. It stays null if that lookup failed, and
	 * then callMethod checks nothing and the rec-mode steps around liveview are skipped.
	 */
	private List<String> availableMethods = null;
	
	private static final String TAG = SonyRemoteApi.class.getSimpleName();
	
	/**
	 * Service names are matched against the server device's API service names and also appended to
	 * that service's action list URL to form the request URL.
	 */
	private static final String CAMERA_SERVICE = "camera";
	private static final String AV_CONTENT = "av_content";
	
	/**
	 * Sent as the request's "version" field; 1.0 is the default and 1.3 is used only by
	 * getContentList.
	 */
	private static final String VERSION1_0 = "1.0";
	private static final String VERSION1_3 = "1.3";
	
	private static final boolean FULL_LOG = true;

	/**
	 * Construction does a blocking network request, and an IO or JSON failure is only logged, so
	 * the object is always created.
	 */
	public SonyRemoteApi(ServerDevice targetServerDevice) {
		serverDevice = targetServerDevice;
		idCounter = 1;
		
		//Get the available APIs
		try {
			// availableMethods is still null here, so this first request passes the support check
			// in callMethod and carries id 1.
			JSONObject ret = getAvailableApiList();
			List<String> methods = new ArrayList<String>();
			// The method names are the first element of the "result" array. On a JSONException
			// part way through the loop, availableMethods stays null.
			JSONArray res = ret.getJSONArray("result").getJSONArray(0);
			for(int i = 0; i < res.length(); i++)
				methods.add(res.getString(i));
			availableMethods = methods;
		} catch (IOException e) {
			Log.e(TAG, "Error in retreiving available APIs" + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Error in decoding available APIs" + e.getMessage());
		}
	}
	/**
	 * Calls the specified API.
	 * 
	 * @param methodName
	 *            Name of the API method.
	 * @param params
	 *            Parameters for the API.
	 * @return Response of the server.
	 * @throws IOException
	 */
	protected JSONObject callMethod(final String methodName, final JSONArray params, final String service)
			throws IOException {
		// Uses protocol version 1.0 and timeout -1, which selects SimpleHttpClient's default
		// timeout.
		return callMethod(methodName, params, service, VERSION1_0, -1);
	}
	
	protected JSONObject callMethod(final String methodName, final JSONArray params, final String service, final String protocolVersion)
			throws IOException {
		return callMethod(methodName, params, service, protocolVersion, -1);
	}

	protected JSONObject callMethod(final String methodName, final JSONArray params, final String service, final int timeout)
			throws IOException {
		return callMethod(methodName, params, service, VERSION1_0, timeout);
	}
	/**
	 * Calls the specified API.
	 * 
	 * @param methodName
	 *            Name of the API method.
	 * @param params
	 *            Parameters for the API.
	 * @param timeout
	 *            Timeout of the HTTP request. -1 means to use
	 *            SimpleHttpClient's default timeout.
	 * @return Response of the server.
	 * @throws IOException
	 */
	protected JSONObject callMethod(final String methodName, final JSONArray params, final String service, final String protocolVersion, final int timeout)
			throws IOException {
		
		// A method missing from the camera's list fails here with IOException and uses no request
		// id; with no list, every method is sent.
		if(availableMethods != null && !availableMethods.contains(methodName))
			throw new IOException("Method " + methodName + " not supported");
		
		JSONObject requestJson = null;
		try {
			// For example getFNumber as the second request gives
			// {"method":"getFNumber","params":[],"version":"1.0","id":2}; the id is taken only
			// once the support check has passed.
			requestJson = new JSONObject().put("method", methodName).put("params", params).put("version", protocolVersion).put("id", id());
			
		} catch (JSONException e) {
			throw new IOException(e);
		}

		// Throws IOException when the server device lists no service of this name, before anything
		// is sent.
		String actionListServiceUrl = findActionListUrl(service);
		String url = actionListServiceUrl + "/" + service;
		log("Request:  " + requestJson.toString());
		String responseJson;
		// -1 picks the overload without a timeout argument; any other value, including 0, is
		// passed on as the timeout.
		if (timeout == -1) {
			responseJson = SimpleHttpClient.httpPost(url, requestJson.toString());
		} else {
			responseJson = SimpleHttpClient.httpPost(url, requestJson.toString(), timeout);
		}
		log("Response: " + responseJson);
		try {
			// A reply that is not a JSON object is turned into IOException, so callers deal with
			// one exception type; a reply carrying an "error" member still returns normally (see
			// isErrorReply).
			JSONObject ret = new JSONObject(responseJson);
			return ret;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Linear search with exact, case-sensitive name comparison; the first matching service wins.
	 */
	private String findActionListUrl(String service) throws IOException {
		// search action list URL
		List<ServerDevice.ApiService> services = serverDevice.getApiServices();
		for (ServerDevice.ApiService apiService : services) {
			if (apiService.getName().equals(service)) {
				return apiService.getActionListUrl();
			}
		}
		throw new IOException("actionUrl not found. service : " + service);
	}

	/**
	 * Returns the current value and then increments it, so ids go 1, 2, 3 in call order.
	 */
	private int id() {
		return idCounter++;
	}

	private static final String RESULT = "result";

	private void log(final String msg) {
		Log.d(TAG, msg);
	}

	public JSONObject getAvailableApiList() throws IOException {
		return callMethod("getAvailableApiList", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject getApplicationInfo() throws IOException {
		return callMethod("getApplicationInfo", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject getShootMode() throws IOException {
		return callMethod("getShootMode", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject getAvailableShootMode() throws IOException {
		return callMethod("getAvailableShootMode", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject getSupportedShootMode() throws IOException {
		return callMethod("getSupportedShootMode", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject setShootMode(ShootMode shootMode) throws IOException {
		// Sends the enum constant's declared name(), not a value string, so renaming a constant
		// changes what is sent.
		JSONArray params = new JSONArray().put(shootMode.name());
		return callMethod("setShootMode", params, CAMERA_SERVICE);
	}
	
	public JSONObject getStillSize() throws IOException {
		return callMethod("getStillSize", new JSONArray(), CAMERA_SERVICE);
	}
	
	public JSONObject setStillSize(StillSize stillSize) throws IOException {
		// Parameter order is aspect then size, the reverse of StillSize.toString.
		JSONArray params = new JSONArray();
		String aspectRatio = stillSize.aspect;
		params.put(aspectRatio);
		String size = stillSize.size;
		params.put(size);
		return callMethod("setStillSize", params, CAMERA_SERVICE);
	}
	
	public JSONObject getAvailableStillSize() throws IOException {
		return callMethod("getAvailableStillSize", new JSONArray(), CAMERA_SERVICE);
	}
	
	public JSONObject getSupportedStillSize() throws IOException {
		return callMethod("getSupportedStillSize", new JSONArray(), CAMERA_SERVICE);
	}
	
	public JSONObject getStillQuality() throws IOException {
		return callMethod("getStillQuality", new JSONArray(), CAMERA_SERVICE);
	}
	
	public JSONObject setStillQuality(String quality) throws IOException {
		try {
			// The quality is wrapped in an object, giving params [{"stillQuality": quality}].
			JSONObject params = new JSONObject().put("stillQuality", quality);
			return callMethod("setStillQuality", new JSONArray().put(params), CAMERA_SERVICE);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Cancel the designated position for the Touch AF and return the focus to the center.
	 * 
	 * @throws IOException
	 */
	public JSONObject cancelTouchAFPosition() throws IOException {
		return callMethod("cancelTouchAFPosition", new JSONArray(), CAMERA_SERVICE);
	}

	/**
	 * Gets current setting of Touch AF.
	 * 
	 * @throws IOException
	 */
	public JSONObject getTouchAFPosition() throws IOException {
		return callMethod("getTouchAFPosition", new JSONArray(), CAMERA_SERVICE);
	}

	/**
	 * Sets Touch AF position.
	 * 
	 * @param pos
	 *            Coordinate of Touch AF.
	 * @throws IOException
	 */
	public JSONObject setTouchAFPosition(PointF pos) throws IOException {
		// JSONArray.put(double) throws JSONException for NaN or infinite coordinates; it is
		// rethrown as IOException.
		try {
			JSONArray params = new JSONArray();
			// The float coordinates widen to double and are sent x first, then y.
			params.put(pos.x);
			params.put(pos.y);
			return callMethod("setTouchAFPosition", params, CAMERA_SERVICE);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
	
	public JSONObject getFocusMode() throws IOException {
		return callMethod("getFocusMode", new JSONArray(), CAMERA_SERVICE);
	}
	
	public JSONObject setFocusMode(FocusMode focusMode) throws IOException {
		JSONArray params = new JSONArray();
		// Sends the enum's getValue() string rather than its constant name.
		params.put(focusMode.getValue());
		return callMethod("setFocusMode", params, CAMERA_SERVICE);
	}
	
	public JSONObject getAvailableFocusMode() throws IOException {
		return callMethod("getAvailableFocusMode", new JSONArray(), CAMERA_SERVICE);
	}
	
	public JSONObject getSupportedFocusMode() throws IOException {
		return callMethod("getSupportedFocusMode", new JSONArray(), CAMERA_SERVICE);
	}
	
	public JSONObject getFNumber() throws IOException {
		return callMethod("getFNumber", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject setFNumber(String fNumber) throws IOException {
		JSONArray params = new JSONArray();
		params.put(fNumber);
		return callMethod("setFNumber", params, CAMERA_SERVICE);
	}

	public JSONObject getFlashMode() throws IOException {
		return callMethod("getFlashMode", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject setFlashMode(SonyFlashMode flashMode) throws IOException {
		// Like setShootMode, this sends the constant's name().
		return callMethod("setFlashMode", new JSONArray().put(flashMode.name()), CAMERA_SERVICE);
	}

	public JSONObject getSupprotedFlashMode() throws IOException {
		return callMethod("getSupportedFlashMode", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject getAvailableFNumber() throws IOException {
		return callMethod("getAvailableFNumber", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject getSupportedFNumber() throws IOException {
		return callMethod("getSupportedFNumber", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject getSelfTimer() throws IOException {
		return callMethod("getSelfTimer", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject setSelfTimer(int selfTimer) throws IOException {
		JSONArray params = new JSONArray();
		// The timer value goes out as a JSON number.
		params.put(selfTimer);
		return callMethod("setSelfTimer", params, CAMERA_SERVICE);
	}

	public JSONObject getAvailableSelfTimer() throws IOException {
		return callMethod("getAvailableSelfTimer", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject getSupportedSelfTimer() throws IOException {
		return callMethod("getSupportedSelfTimer", new JSONArray(), CAMERA_SERVICE);
	}
	
	public JSONObject getBeepMode() throws IOException {
		return callMethod("getBeepMode", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject setBeepMode(BeepMode beepMode) throws IOException {
		JSONArray params = new JSONArray();
		params.put(beepMode.getValue());
		return callMethod("setBeepMode", params, CAMERA_SERVICE);
	}
	
	public JSONObject getAvailableBeepMode() throws IOException {
		return callMethod("getAvailableBeepMode", new JSONArray(), CAMERA_SERVICE);
	}
	
	public JSONObject getSupportedBeepMode() throws IOException {
		return callMethod("getSupportedBeepMode", new JSONArray(), CAMERA_SERVICE);
	}
	
	public JSONObject getExposureMode() throws IOException {
		return callMethod("getExposureMode", new JSONArray(), CAMERA_SERVICE);
	}
	
	public JSONObject setExposureMode(ExposureMode exposureMode) throws IOException {
		JSONArray params = new JSONArray();
		params.put(exposureMode.getValue());
		return callMethod("setExposureMode", params, CAMERA_SERVICE);
	}

	public JSONObject getAvailableExposureMode() throws IOException {
		return callMethod("getAvailableExposureMode", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject getSupportedExposureMode() throws IOException {
		return callMethod("getSupportedExposureMode", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject getWhiteBalance() throws IOException {
		return callMethod("getWhiteBalance", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject setWhiteBalance(WhiteBalance whiteBalance) throws IOException {
		JSONArray params = new JSONArray();
		// Sends mode text, whether the mode is ColorTemperature, and the temperature; e.g.
		// ColorTemperature at 5500 gives ["Color Temperature", true, 5500], while a default
		// WhiteBalance gives ["Auto WB", false, -1].
		params.put(whiteBalance.whiteBalanceMode.getValue());
		params.put(whiteBalance.whiteBalanceMode == WhiteBalance.WhiteBalanceMode.ColorTemperature);
		params.put(whiteBalance.colorTemperature);
		return callMethod("setWhiteBalance", params, CAMERA_SERVICE);
	}

	public JSONObject getAvailableWhiteBalance() throws IOException {
		return callMethod("getAvailableWhiteBalance", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject getSupportedWhiteBalance() throws IOException {
		return callMethod("getSupportedWhiteBalance", new JSONArray(), CAMERA_SERVICE);
	}
	
	public JSONObject getISOSpeedRate() throws IOException {
		return callMethod("getISOSpeedRate", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject setISOSpeedRate(int iSOSpeedRate) throws IOException {
		JSONArray params = new JSONArray();
		// The rate goes out as a JSON string, so 400 becomes "400".
		params.put(String.valueOf(iSOSpeedRate));
		return callMethod("setISOSpeedRate", params, CAMERA_SERVICE);
	}
	
	public JSONObject getAvailableISOSpeedRate() throws IOException {
		return callMethod("getAvailableISOSpeedRate", new JSONArray(), CAMERA_SERVICE);
	}
	
	public JSONObject getSupportedISOSpeedRate() throws IOException {
		return callMethod("getSupportedISOSpeedRate", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject startLiveview() throws IOException {
		// Rec mode is started before liveview starts, but only when the camera lists startRecMode.
		// If startRecMode fails, liveview doesn't start.
		if(availableMethods != null && availableMethods.contains("startRecMode"))
			startRecMode();
		return callMethod("startLiveview", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject stopLiveview() throws IOException {
		// Liveview is stopped first; this reply is what the method returns once the follow-up step
		// completes.
		JSONObject ret = callMethod("stopLiveview", new JSONArray(), CAMERA_SERVICE);
		if(availableMethods != null && availableMethods.contains("stopRecMode"))
			startRecMode();
		return ret;
	}

	public JSONObject startRecMode() throws IOException {
		return callMethod("startRecMode", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject stopRecMode() throws IOException {
		return callMethod("stopRecMode", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject actTakePicture(int timeoutMsec) throws IOException {
		// The caller's timeout is passed straight to callMethod; -1 means the client's default
		// timeout.
		return callMethod("actTakePicture", new JSONArray(), CAMERA_SERVICE, timeoutMsec);
	}

	public JSONObject startMovieRec() throws IOException {
		return callMethod("startMovieRec", new JSONArray(), CAMERA_SERVICE);
	}

	public JSONObject stopMovieRec() throws IOException {
		return callMethod("stopMovieRec", new JSONArray(), CAMERA_SERVICE);
	}
	
	public JSONObject actZoom(String direction, String movement) throws IOException {
		// Params are [direction, movement] in that order, passed through unchecked.
		return callMethod("actZoom", new JSONArray().put(direction).put(movement), CAMERA_SERVICE);
	}
	
	/**
	 * True only for a non-null reply that has an "error" key; null counts as no error.
	 */
	public static boolean isErrorReply(final JSONObject replyJson) {
		if (replyJson != null && replyJson.has("error")) {
			return true;
		}
		return false;
	}

	public JSONObject getEvent(boolean longPollingFlag) throws IOException {
		// Short poll waits up to 8000 ms; with long polling the timeout becomes 20000 ms so the
		// camera can hold the request open.
		int timeout = 8000;
		JSONObject requestJson = null;
		try {
			// Built here instead of through callMethod, so no availableMethods check is made; it
			// still takes the next request id and sends version 1.0 with params [longPollingFlag].
			requestJson = new JSONObject().put("method", "getEvent").put("params", new JSONArray().put(longPollingFlag)).put("id", id()).put("version", "1.0");
			if (longPollingFlag) {
				timeout = 20000;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		String actionListServiceUrl = findActionListUrl(CAMERA_SERVICE);
		String url = actionListServiceUrl + "/" + CAMERA_SERVICE;
		
		log("Request:  " + requestJson.toString());
		
		// Always uses the timed overload, since the timeout is never -1 here.
		String responseJson = SimpleHttpClient.httpPost(url, requestJson.toString(), timeout);
		
		log("Response: " + responseJson);

		try {
			JSONObject ret = new JSONObject(responseJson);
			return ret;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public JSONObject setCameraFunction(String function) throws IOException {
		return callMethod("setCameraFunction", new JSONArray().put(function), CAMERA_SERVICE);
	}

	public JSONObject getCameraMethodTypes(String version) throws IOException {
		// Same remote method name as getAvcontentMethodTypes; only the target service differs.
		return callMethod("getMethodTypes", new JSONArray().put(version), CAMERA_SERVICE);
	}

	public JSONObject getAvcontentMethodTypes(String version) throws IOException {
		return callMethod("getMethodTypes", new JSONArray().put(version), AV_CONTENT);
	}
	
	public JSONObject getSchemeList() throws IOException {
		return callMethod("getSchemeList", new JSONArray(), AV_CONTENT);
	}
	
	public JSONObject getSourceList(String scheme) throws IOException {
		try {
			JSONObject params = new JSONObject().put("scheme", scheme);
			// put(0, params) on the empty array sets its first element, giving [{"scheme":
			// scheme}].
			return callMethod("getSourceList", new JSONArray().put(0, params), AV_CONTENT);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
	
	public JSONObject getContentList(JSONArray params) throws IOException {
		// The caller's params array is sent unchanged, with protocol version 1.3 instead of 1.0.
		return callMethod("getContentList", params, AV_CONTENT, VERSION1_3);
	}
	
	public JSONObject setStreamingContent(String uri) throws IOException {
		try {
			// Params are [{"remotePlayType":"simpleStreaming","uri":uri}] on the av_content
			// service.
			JSONObject params = new JSONObject().put("remotePlayType", "simpleStreaming").put("uri", uri);
			return callMethod("setStreamingContent", new JSONArray().put(0, params), AV_CONTENT);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
	
	public JSONObject startStreaming() throws IOException {
		return callMethod("startStreaming", new JSONArray(), AV_CONTENT);
	}
	
	public JSONObject stopStreaming() throws IOException {
		return callMethod("stopStreaming", new JSONArray(), AV_CONTENT);
	}

}
