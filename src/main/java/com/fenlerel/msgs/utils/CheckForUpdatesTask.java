/*
 * Checks on a background thread whether the app's Play Store listing shows a newer version than
 * the installed one, and reports the result to a listener. Each checkUpdates call builds a new
 * task; the private start(listener, forceCheck) stores the listener and starts the thread only
 * when the target config allows checks, the user preference is on, and a week has passed or the
 * check is forced. run then downloads the listing page, takes the text after "softwareVersion",
 * compares its last dotted number with the installed version code, calls one of the listener
 * methods and records the check time in shared preferences.
 */
package com.fenlerel.msgs.utils;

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
import com.fenlerel.msgs.utils.configs.TargetConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class CheckForUpdatesTask extends Thread {

	/**
	 * Base address of the listing; loadGooglePlayPage appends the package name to it.
	 */
	public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Public preference file and key for the on/off switch; an absent key counts as enabled.
     */
    public static final String PREFS_NAME = "checkForUpdatesPrefs";
    public static final String IS_ENABLED = "isEnabled";
	private static final String LAST_CHECK_TIME = "lastCheck";
    /**
     * ONE_DAY is 86,400,000 ms, which makes ONE_WEEK 604,800,000 ms, the minimum gap between
     * unforced checks.
     */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;
    private static final long ONE_WEEK = ONE_DAY * 7;
	private static final String ERROR_MSG = "Error in " + CheckForUpdatesTask.class.getSimpleName();

	public static final MsgsLogger logger = MsgsLogger.get(CheckForUpdatesTask.class);
	private CheckForUpdatesListener listener;
	private Context context = null;

	public static interface CheckForUpdatesListener {
        public void foundUpdate(String version);
        public void didntFindUpdate();
        public void noConnection();
    }

	/**
	 * Private, so instances come only from checkUpdates; each check gets a new Thread because a
	 * Thread can be started only once.
	 */
	private CheckForUpdatesTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// The config is checked again on the worker thread. Any throwable is logged and dropped,
		// so after a failure no listener method may run and the check time may not be stored.
		try {
			if (TargetConfigManager.get().shouldCheckForUpdates()) {
				doCheck();
			}
		} catch (Throwable t) {
			logger.error(t);
		}
	}

    /**
     * Overloads Thread.start: the no-argument start() inside it launches run on the new thread,
     * and the listener is set first so run can use it. A missing last-check time reads as 0, so a
     * first check always passes the week test.
     */
    private synchronized void start(CheckForUpdatesListener listener, boolean forceCheck) {
		if (TargetConfigManager.get().shouldCheckForUpdates()) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			boolean isEnabled = prefs.getBoolean(IS_ENABLED, true);

			if (isEnabled) {
				long lastCheck = prefs.getLong(LAST_CHECK_TIME, 0);

				if (System.currentTimeMillis() - lastCheck > ONE_WEEK || forceCheck) {
					this.listener = listener;
					start();
				}
			}
		}
	}

	/**
	 * commit writes synchronously, here on the background thread.
	 */
	private void updateLastCheckTimeNow() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LAST_CHECK_TIME, System.currentTimeMillis());
        editor.commit();
	}

    private void doCheck() throws IOException {
        int currentVersionCode = getCurrentVersionCode();
        String html = loadGooglePlayPage();
        // Finds the marker, then the first '>' and the first '</div>' after it; the text between
        // them is taken as the version. For example, softwareVersion"> 1.4.210 </div> trims to
        // "1.4.210", and its last part gives 210.
        int sw_pos = html.indexOf("softwareVersion");
        int greater_pos = 0, div_pos = 0;
        if (sw_pos > -1) {
            greater_pos = html.indexOf(">", sw_pos);
            div_pos = html.indexOf("</div>", sw_pos);
        }

        logger.debug("greater_pos: " + greater_pos + " div_pos: " + div_pos);

        String versionString = "";
        int versionCodeFromSite = 0;
        if (sw_pos > -1 && greater_pos > 0 && div_pos > 0) {
            int versionStart = greater_pos + 1;
            try {
                versionString = html.substring(versionStart, div_pos);
                logger.debug("versionString: " + versionString);
                versionString = versionString.trim();

                // With no dot, lastIndexOf returns -1 and the whole string is parsed. A
                // non-numeric part throws, is logged, and leaves the site version at 0.
                int dotPos = versionString.lastIndexOf(".");

                String versionCodeString = versionString.substring(dotPos + 1);
                versionCodeFromSite = Integer.parseInt(versionCodeString);
            } catch (Exception ex) {
                logger.error("while getting version code:", ex);
            }
        }

        logger.debug("versionCodeFromSite: " + versionCodeFromSite + " currentVersionCode:" + currentVersionCode);

        // A site version of 0 means nothing usable was found (an empty page, no marker or a parse
        // failure) and is reported as noConnection. If the installed version code couldn't be read
        // it is Integer.MAX_VALUE, so no update can be reported.
        if (versionCodeFromSite > currentVersionCode) {
            listener.foundUpdate(versionString);
        } else if (versionCodeFromSite != 0) {
            listener.didntFindUpdate();
        } else {
            listener.noConnection();
        }
        // Runs after whichever listener call was made, so a failed or empty fetch also counts as a
        // check.
        updateLastCheckTimeNow();
    }

    private String loadGooglePlayPage() {
        String urlPath = GOOGLE_PLAY_URL + context.getPackageName();
        logger.debug("check update at url: " + urlPath);
        StringBuilder page = new StringBuilder();
        try {
            URL url = new URL(urlPath);
            URLConnection connection = url.openConnection();
            // The 25 s limit applies only to connecting; no read timeout is set here.
            connection.setConnectTimeout(25000);
            connection.connect();
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            // Lines are appended without separators, so markup split across lines is joined
            // directly; the 10 ms sleep after each line makes longer pages slower to read.
            while ((line = rd.readLine()) != null) {
                page.append(line);
                Thread.sleep(10);
            }
            is.close();
        } catch (Exception ex) {
            logger.error("while reading from url", ex);
        }
        return page.toString();
    }

    private int getCurrentVersionCode() {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(ERROR_MSG, e);
        }

        return info == null ? Integer.MAX_VALUE : info.versionCode;
    }

    /**
     * Does nothing if checks are disabled by the config or by the user preference. Otherwise the
     * spinner is shown on the calling thread, and each callback, which runs on the worker thread,
     * posts its dialog or toast work back through the Handler.
     */
    public static void checkUpdates(final Context context) {
        if (!TargetConfigManager.get().shouldCheckForUpdates()
                || !context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(IS_ENABLED, true)) {
            return;
        }
        // The Handler binds to the calling thread's looper, so this method must run on a thread
        // that has one, normally the UI thread.
        final Handler handler = new Handler();
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(context.getString(R.string.update_dlg_please_wait_msg));
        dialog.show();

        CheckForUpdatesListener updateListener = new CheckForUpdatesListener() {
            @Override
            public void foundUpdate(final String version) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        builder.setTitle(context.getString(R.string.update_dlg_message) + " " + version);

                        builder.setPositiveButton(context.getString(R.string.update_dlg_ok_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final String appPackageName = context.getPackageName();
                                try {
                                    // Tries the Play Store app's market URI first; if no activity
                                    // handles it, opens the web listing instead.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                }

                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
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
                        Toast.makeText(context, context.getString(R.string.action_update_not_found_toast), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void noConnection() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(context, context.getString(R.string.remove_ads_err_no_internet), Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        checkUpdates(context, updateListener);
    }

    /**
     * Always forces the check, so the week gap doesn't apply on this path; the listener's methods
     * are called on the background thread.
     */
    public static void checkUpdates(Context context, CheckForUpdatesListener updateListener) {
        new CheckForUpdatesTask(context).start(updateListener, true);
    }
}
