/*
 * Registers this app with Google Cloud Messaging and reports the result to a backend at apiEntry.
 * register and unregister each start a one-shot background task. The task talks to GCM, then posts
 * a URL-encoded form to the backend, then updates a private preferences file that holds the
 * registration ID and the versionCode it was obtained under. An exception inside a task is
 * captured and passed to the optional ErrorListener on the main thread; otherwise the optional
 * SuccessListener is called there. The activity is used only to reach the application context.
 */
package com.fenlerel.msgs.common.push;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public class PushRegistration {
	/**
	 * Preference keys for the stored registration ID and for the versionCode it belongs to.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appversion";

	private Activity activity;
	private String senderId;
	private String apiEntry;
	public PushRegistration(Activity activity, String senderId, String apiEntry){
		this.activity = activity;
		this.senderId = senderId;
		this.apiEntry = apiEntry;
	}
	private Context getContext(){return activity.getApplicationContext();}

	/**
	 * True only when Play Services reports SUCCESS; any other status, such as missing or outdated,
	 * gives false.
	 */
	public boolean isServiceAcailable(){
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS;
	}
	/**
	 * False both when no ID is stored and when the stored ID was saved under a different
	 * versionCode, so an app update leads to a fresh registration.
	 */
	public boolean isRegistered(){
		return ! getRegistrationId().isEmpty();
	}
	/**
	 * Fire-and-forget: no listeners are attached, so a failure of the started task goes
	 * unreported.
	 */
	public void registerIfPossible(){
		if(isServiceAcailable()){
			if(!isRegistered()){
				register();
			}
		}
	}
	public void register(){register(null, null);}
	public void unregister(){unregister(null, null);}
	/**
	 * Each call builds a new task because an AsyncTask instance can be executed only once.
	 */
	public void register(SuccessListener successListener, ErrorListener errorListener){
		new RegisterTask(successListener, errorListener).execute();
	}
	public void unregister(SuccessListener successListener, ErrorListener errorListener){
		new UnregisterTask(successListener, errorListener).execute();
	}
	public static interface SuccessListener{
		void onSuccess();
	}
	public static interface ErrorListener{
		void onError(Throwable t);
	}
	/**
	 * commit writes synchronously; the versionCode saved here is the value getRegistrationId later
	 * compares against.
	 */
	private void storeRegistrationId(Context context, String regId) {
		getGcmPreferences()
		.edit()
		.putString(PROPERTY_REG_ID, regId)
		.putInt(PROPERTY_APP_VERSION, getAppVersion(context))
		.commit();
	}
	/**
	 * Clears the whole preferences file, removing both the ID and its version.
	 */
	private void clearRegistrationId(){
		getGcmPreferences().edit().clear().commit();
	}
	private SharedPreferences getGcmPreferences(){
		return getContext().getSharedPreferences(PushRegistration.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}
	private String getRegistrationId(){
		SharedPreferences prefs = getGcmPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(getContext());
		// A missing version reads as Integer.MIN_VALUE and so does not match. On a mismatch the
		// stale ID stays in preferences but is reported as empty until register overwrites it.
		if (registeredVersion != currentVersion) return "";
		return registrationId;
	}
	/**
	 * Reads the versionCode of this package; NameNotFoundException is rethrown unchecked.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	/**
	 * Constant names are sent verbatim as form field names through name(), so renaming one changes
	 * what the backend receives.
	 */
	private enum ParamNames{
		action, pushid, account,
		versionName, versionCode, packageName,
        board, brand, device, fingerprint, host, id, model, product, tags, time, type, user
	}
	/**
	 * Also sent by name, as the value of the action field.
	 */
	private enum Action{
		register, unregister
	}
	
	
	/**
	 * Convenience for a single field, e.g. pushid with the stored ID for unregister.
	 */
	private void post(String action, String p, String v){
		Map<String,String> m = new HashMap<String, String>();
		m.put(p, v);
		post(action, m);
	}
	/**
	 * Sends action first, then the map entries in HashMap iteration order, as a UTF-8 form POST to
	 * apiEntry, with connection and read timeouts of 1000 ms each. The response body is read line
	 * by line and printed, trimmed, to standard output; it is not otherwise inspected. Any
	 * failure, including a timeout, is rethrown as a RuntimeException, which the calling PushTask
	 * turns into an onError callback.
	 */
	private void post(String action, Map<String, String> map){
		try{
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 1000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(apiEntry);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(ParamNames.action.name(), action));
			for(String key : map.keySet()){
				params.add(new BasicNameValuePair(key, map.get(key)));
			}
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
			System.out.println(sb.toString().trim());
			br.close();
		}catch(Throwable t){
			throw new RuntimeException(t);
		}
	}
	/**
	 * Sends the GCM ID together with the Google account name, the package name and version, and
	 * Build fields describing the device. The account value is null when no Google account exists.
	 */
	private void registerToServer(String pushid){
		try{
			PackageManager pm = getContext().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getContext().getPackageName(), 0);
			Map<String, String> info = new HashMap<String, String>();
			info.put(ParamNames.account.name(), getGoogleAccount());
            info.put(ParamNames.pushid.name(), pushid);
            info.put(ParamNames.packageName.name(), pi.packageName);
			info.put(ParamNames.versionName.name(), pi.versionName);
			info.put(ParamNames.versionCode.name(), String.valueOf(pi.versionCode));
            info.put(ParamNames.board.name(), Build.BOARD);
            info.put(ParamNames.brand.name(), Build.BRAND);
            info.put(ParamNames.device.name(), Build.DEVICE);
            info.put(ParamNames.fingerprint.name(), Build.FINGERPRINT);
            info.put(ParamNames.host.name(), Build.HOST);
            info.put(ParamNames.model.name(), Build.MODEL);
            info.put(ParamNames.product.name(), Build.PRODUCT);
            info.put(ParamNames.tags.name(), Build.TAGS);
            info.put(ParamNames.time.name(), String.valueOf(Build.TIME));
            info.put(ParamNames.type.name(), Build.TYPE);
            info.put(ParamNames.user.name(), Build.USER);
			post(Action.register.name(), info);
		}catch(Throwable t){
			throw new RuntimeException(t);
		}
	}
	/**
	 * Returns the name of the first account whose type equals com.google, ignoring case, or null
	 * if there is none.
	 */
	@SuppressLint("NewApi")
	private String getGoogleAccount() {
		AccountManager manager = (AccountManager) getContext().getSystemService(Context.ACCOUNT_SERVICE);
		Account[] list = manager.getAccounts();
		String gmail = null;
		for(Account account: list){
			if(account.type.equalsIgnoreCase("com.google")){
				gmail = account.name;
				break;
			}
		}
		return gmail;
	}
	/**
	 * Sends only the pushid field; the caller reads the ID before the preferences are cleared.
	 */
	private void unregisterToServer(String rid){
		post(Action.unregister.name(), ParamNames.pushid.name(), rid);
	}
	/**
	 * Base for the background tasks. doInBackground catches every Throwable from executeTask so
	 * the task itself does not crash. onPostExecute, which AsyncTask runs on the main thread, then
	 * calls exactly one listener, chosen by whether an error was kept. Either listener may be
	 * null.
	 */
	private abstract class PushTask extends AsyncTask<Void, Void, Void>{
		private Throwable error;
		private SuccessListener successListener;
		private ErrorListener errorListener;
		protected PushTask(SuccessListener successListener, ErrorListener errorListener){
			this.successListener = successListener;
			this.errorListener = errorListener;
		}
		@Override
		protected final Void doInBackground(Void... params){
			try{
				executeTask();
			}catch(Throwable t){this.error = t;}
			return null;
		}
		public abstract void executeTask()throws Throwable;
		@Override
		protected void onPostExecute(Void result) {
			//send the info to UI/activity thread
			if(error != null){
				if(errorListener != null) errorListener.onError(error);
			} else {
				if(successListener != null) successListener.onSuccess();
			}
		}
	}
	/**
	 * Order matters: the ID is stored locally only after the backend post succeeds, so a failed
	 * post leaves isRegistered false and a later registerIfPossible retries. gcm.register blocks,
	 * which is why it runs off the main thread.
	 */
	private class RegisterTask extends PushTask {
		protected RegisterTask(SuccessListener successListener, ErrorListener errorListener) {
			super(successListener, errorListener);
		}

		@Override
		public void executeTask() throws Throwable {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getContext());
			String rid = gcm.register(PushRegistration.this.senderId);
			registerToServer(rid);
			storeRegistrationId(getContext(), rid);
		}
	}
	private class UnregisterTask extends PushTask{
		protected UnregisterTask(SuccessListener successListener, ErrorListener errorListener) {
			super(successListener, errorListener);
		}

		@Override
		public void executeTask()throws Throwable {
			// Read before clearRegistrationId wipes it. It may be empty if nothing was stored or
			// the version changed, and that empty value is still posted.
			String id = getRegistrationId();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getContext());
			gcm.unregister();
			unregisterToServer(id);
			clearRegistrationId();
		}
	}
}
