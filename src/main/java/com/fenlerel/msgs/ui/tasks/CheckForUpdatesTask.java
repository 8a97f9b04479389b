/*
 * Checks the app's store listing page for a newer version on a background thread and reports the
 * result to a listener. start(listener, forceCheck) reads the enabled flag and last check time
 * from private preferences. It starts the thread only when forced or when more than a week has
 * passed. run calls doCheck, which downloads the page, pulls a number out of it, compares it with
 * the installed versionCode, calls foundUpdate or didntFindUpdate from that thread and then saves
 * the check time. checkUpdates connects this to a spinner and to dialogs posted back through a
 * Handler.
 */
package com.fenlerel.msgs.ui.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;

public class CheckForUpdatesTask extends Thread {
	
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, so ONE_WEEK is 604,800,000 ms.
	 */
	private static final long ONE_DAY = 24 * 3600 * 1000; 
	private static final long ONE_WEEK = 7 * ONE_DAY;

	public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id="; 
	
	public static final String IS_ENABLED = "isEnabled";
	public static final String PREFS_NAME = "checkForUpdatesPrefs";
	public static final MsgsLogger logger = MsgsLogger.get(CheckForUpdatesTask.class);
	private static final String LAST_CHECK_TIME = "lastCheck";
	private static final int LIMIT_STREAM_LENGTH = 10000;
	private static final String ERROR_MSG = "Error in " + CheckForUpdatesTask.class.getSimpleName();
	
	/**
	 * Set by start(listener, ...) or setListener and dereferenced by doCheck on the worker thread,
	 * so it must be non-null before the thread runs.
	 */
	CheckForUpdatesListener _listener;
	Context _context;
	
	/**
	 * Before starting this thread, please don't forget to set a listener!   
	 */
	public CheckForUpdatesTask(Context context) {
		_context = context;
	}

	/**
	 * With forceCheck false the thread starts only when isEnabled (default true) holds and more
	 * than ONE_WEEK has passed since lastCheck. lastCheck defaults to 0, so a first check always
	 * passes the time test. The listener is stored only when the thread is actually started, and
	 * like any Thread an instance can be started once.
	 */
	public synchronized void start(CheckForUpdatesListener listener, boolean forceCheck) {

		final SharedPreferences prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean isEnabled = prefs.getBoolean(IS_ENABLED, true);
		
		if(isEnabled || forceCheck) {
			long lastCheckTime = prefs.getLong(LAST_CHECK_TIME, 0L);
			long currentTime = System.currentTimeMillis();
			
			if((currentTime - lastCheckTime) > ONE_WEEK || forceCheck) {
				_listener = listener;
				start();
			}
		}
	}
	
	/**
	 * Stores the current time so that the weekly gate in start measures from this check; commit
	 * writes synchronously.
	 */
	private void updateLastCheckTimeNow() {
		final SharedPreferences prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(LAST_CHECK_TIME, System.currentTimeMillis());
		editor.commit();
	}

	public synchronized void setListener(CheckForUpdatesListener listener) {
		this._listener = listener;
	}

	@Override
	public void run() {
		// A Throwable from doCheck is logged and dropped; if it happens before the comparison, no
		// listener method is called and lastCheck is not updated.
		try {
			doCheck();
		} catch (Throwable t) {
			logger.error(t);
		}
	}
	
	/**
	 * <div itemprop="softwareVersion"> 1.0.1.23 </div>
	 */
	public void doCheck() throws ClientProtocolException, IOException {
		
			PackageManager manager = _context.getPackageManager();
			PackageInfo info = null;
			try {
				info = manager.getPackageInfo(_context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				logger.error(ERROR_MSG, e);
			}
			int currentVersionCode = info.versionCode;
			
			String url = GOOGLE_PLAY_URL+_context.getPackageName();
			
			logger.debug("check update at url: "+url);
			
			StringBuilder str = new StringBuilder(); 
			
			// A failed connection or read is only logged. str then holds whatever was read,
			// possibly nothing, and the parsing below falls through to a site version of 0.
			try {
				URL siteURL = new URL(url);
				URLConnection connection = siteURL.openConnection();
				// This limits only the connect phase to 25 seconds; no read timeout is set.
				connection.setConnectTimeout(25*1000);
				connection.connect();
				InputStream iStream = connection.getInputStream();
	    	    BufferedReader iSReader = new BufferedReader(new InputStreamReader(iStream));
				String line = null;
				while((line = iSReader.readLine()) != null) {
					str.append(line);
					Thread.sleep(10);
				}
				iStream.close();
			} catch (Exception ex) {
				logger.error("while reading from url", ex);
			}
	    	    
			String strVal = str.toString();
	    	    
			// The version is the text between the first '>' and the first closing div that follow
			// the first softwareVersion marker in the page.
			int sw_pos = strVal.indexOf("softwareVersion");
			
			int greater_pos = 0;
			int div_pos = 0;
			
			if(sw_pos > -1) {
				greater_pos = strVal.indexOf(">", sw_pos);
				div_pos = strVal.indexOf("</div>", sw_pos);
			}
			
			logger.debug("greater_pos: "+greater_pos+" div_pos: "+div_pos);
			
			
			String versionString = "";
			int  versionCodeFromSite = 0;
			// Any missing marker leaves versionCodeFromSite at 0, so the result is reported as no
			// update.
			if(sw_pos > -1 && greater_pos > 0 && div_pos > 0) {
				
				try {
					versionString = strVal.substring(greater_pos+1, div_pos);
					logger.debug("versionString: "+versionString);
					
					// remove surrounding whitespace
					versionString = versionString.trim();
					versionCodeFromSite = Integer.parseInt( 
							versionString.substring
							(
									versionString.lastIndexOf(".")+1
							)
					);
				} catch (Exception ex) {
					logger.error("while getting version code:", ex);
				}
			}
			
			logger.debug("versionCodeFromSite: "+versionCodeFromSite+" currentVersionCode:"+currentVersionCode);
			
			// Only the number after the last dot is compared with the installed versionCode. The
			// listener is called on this worker thread, so it must post any UI work, as
			// checkUpdates does.
			if(versionCodeFromSite > currentVersionCode) {
				this._listener.foundUpdate(versionString);
			} else {
				this._listener.didntFindUpdate();
			}
			
			// Runs after either outcome, including when the page could not be read, so a failed
			// check still delays the next unforced one by a week.
			updateLastCheckTimeNow();

	}
	
	public static boolean isEnabled(Context context) {
		SharedPreferences prefs = context.
			getSharedPreferences(CheckForUpdatesTask.PREFS_NAME, Context.MODE_PRIVATE);
		boolean isEnabled = prefs.getBoolean(CheckForUpdatesTask.IS_ENABLED, true);
		return isEnabled;
	}
	
	public static void setEnabled(Context context, boolean enabled) {
		SharedPreferences prefs = context.
			getSharedPreferences(CheckForUpdatesTask.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(CheckForUpdatesTask.IS_ENABLED, enabled);
		editor.commit();
		
	}
	
	/**
	 * Forces a check regardless of the weekly gate and the isEnabled preference, and shows a
	 * spinner until the listener answers. new Handler() binds to the calling thread's Looper, so
	 * this must be called from a thread that has one, normally the UI thread, where both results
	 * are posted.
	 */
	public static void checkUpdates(final Context context) {
		
		final Handler handler = new Handler();
		final ProgressDialog dialog = new ProgressDialog(context);
		
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(context.getString(R.string.update_spinner_message));
		dialog.show();
		
		CheckForUpdatesListener updateListener = new CheckForUpdatesTask.CheckForUpdatesListener() {
			@Override
			public void foundUpdate(final String version) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(context.getString(R.string.update_found)+" "+version);
						
						// Tries the store app's market URI first and falls back to the web listing
						// when no activity handles it.
						builder.setPositiveButton(context.getString(R.string.ok_update), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								final String appPackageName = context.getPackageName();
								try {
								    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
								} catch (ActivityNotFoundException anfe) {
								    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
								}
								dialog.dismiss();
							}
							
						});
						
						builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						
						builder.show();
					}
				});
				
			}
			
			@Override
			public void didntFindUpdate() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(context, context.getString(R.string.no_update_found), Toast.LENGTH_LONG).show();
					}
				});
			}
		};
		
		CheckForUpdatesTask updateChecker = new CheckForUpdatesTask(context);
		updateChecker.start(updateListener, true); // true to always start the check, even if a week has not passed since the last check
	}
	
	public interface CheckForUpdatesListener {
		/**
		 * @param version - the version to which the update button leads
		 */
		public void foundUpdate(String version);
		public void didntFindUpdate();
	}
}
