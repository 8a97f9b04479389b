/*
 * Decides when to show the registration dialog and reads registration state from a lazily created
 * SerialNumber2 singleton. ShowRegistration shows the dialog whenever the serial is expired.
 * Otherwise it shows it at most once per process and once per hour, using a timestamp kept in
 * shared preferences, and skips it if the launching intent carries the flag set by prepeareIntent.
 * When no dialog appears, the dismiss listener is called directly, so callers can always continue
 * from it. IsRegistered and IsExpired report registered and not expired when the target has no
 * registration.
 */
package com.fenlerel.msgs.ui.registration.office;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.ui.registration.TargetConfig;
import com.fenlerel.msgs.ui.registration.registration.RegistrationDialog;
import com.fenlerel.msgs.ui.registration.registration2.SerialNumber2;

public class RegistrationShow {
	/**
	 * Used both as the shared-preferences file name and as the key of the stored timestamp.
	 */
	public final static String LAST_REG_SHOWN = "LAST_REG_SHOWN";

	/**
	 * 1000 * 60 * 60 = 3,600,000 milliseconds.
	 */
	public static final long ONE_HOUR = 1000 * 60 * 60;

	private final static short TRIAL_PERIOD = TargetConfig.trialPeriod;

	/**
	 * Static, so it resets only with the process; once true, only an expired serial brings the
	 * dialog back.
	 */
	private static boolean alreadyShown = false;

	private static String REGISTRATION_SHOWN = "com.fenlerel.msgs.ui.registration.office.registration.shown";

	/**
	 * Marks an intent so that an activity started with it skips the hourly prompt, though an
	 * expired serial still shows the dialog.
	 */
	public static void prepeareIntent(Intent intent)
	{
		intent.putExtra(REGISTRATION_SHOWN, true);
	}

	public static void Show(Activity activity, DialogInterface.OnDismissListener listener) {
		Show(activity, (Intent) null, listener);
	}
	
	public static void Show(Activity activity, Intent activityIntent) {
		Show(activity, activityIntent, null);
	}	
	

	public static void Show(Activity activity, Intent activityIntent, DialogInterface.OnDismissListener dismissListener) 
	{
		ShowRegistration(activity, activityIntent, dismissListener);
	}
	
	
	public static void ShowRegistration(Activity activity, Intent activityIntent, DialogInterface.OnDismissListener dismissListener) 
	{
		boolean dlgShown = false;
		
		// Defaults to 0 when nothing is stored, so the first check passes the one-hour test.
		long lrs = activity.getSharedPreferences(LAST_REG_SHOWN, 0).getLong(LAST_REG_SHOWN, 0);
		
		if (TargetConfig.hasRegistration) 
		{
			SerialNumber2 sn = CreateSN(activity);

			// Example: if lrs was saved 30 minutes ago, the difference is 1,800,000, which is
			// below ONE_HOUR, so only expiry can show the dialog.
			if (sn.isExpired() || (
					!alreadyShown && (System.currentTimeMillis() - lrs) > ONE_HOUR
					&& (activityIntent == null || !activityIntent.getBooleanExtra(REGISTRATION_SHOWN, false)))) 
			{

				// ShowDialog may return false for a finishing activity or a registered serial, yet
				// the timestamp and alreadyShown are still updated below.
				dlgShown = ShowDialog(activity, activityIntent, dismissListener);
				
				activity.getSharedPreferences(LAST_REG_SHOWN, 0).edit().putLong(LAST_REG_SHOWN, System.currentTimeMillis()).commit();
				alreadyShown = true;
			}
		}
		
		// With no dialog shown, the listener is called with a null dialog so the caller's
		// follow-up still runs.
		if (dlgShown == false && dismissListener != null) {
			dismissListener.onDismiss(null);
		}
		
	}


	public static boolean ShowDialog(Activity activity, Intent activityIntent) 
	{
		return ShowDialog(activity, activityIntent, null);
	}
	
	public static boolean ShowDialog(Activity activity, Intent activityIntent, DialogInterface.OnDismissListener dismissListener) 
	{
		boolean res = false;
		// A finishing activity gets no dialog and the method returns false.
		if (!activity.isFinishing()) {
			SerialNumber2 sn = CreateSN(activity);
			if (!sn.isRegistered()) {
				Dialog dialog = com.fenlerel.msgs.ui.registration.registration.RegistrationDialog.create(activity, sn, dismissListener);
				dialog.show();
				res = true;
			} 
		} 
		return res;
	}

	
	public static boolean IsRegistered(Context context) 
	{
		boolean noRegistration = !TargetConfig.hasRegistration;

		if (noRegistration)
			return true;

		SerialNumber2 sn = CreateSN(context);
		return sn.isRegistered();
	}
	
	
	public static boolean IsExpired(Context context) 
	{
		boolean noRegistration = !TargetConfig.hasRegistration;

		if (noRegistration)
			return false;

		SerialNumber2 sn = CreateSN(context);
		return sn.isExpired();
	}


	
	/**
	 * Synchronized on the class, so two first calls through here cannot both run init.
	 */
	public static synchronized SerialNumber2 CreateSN(Context context) 
	{
		SerialNumber2 sn = SerialNumber2.getInstance();

		if (sn == null) 
		{
			// init runs only while getInstance returns null; later calls reuse the same instance.
			SerialNumber2.init(context, TRIAL_PERIOD, (short) 1176, (short)0, (short)2);
			sn = SerialNumber2.getInstance();
		}

		return sn;
	}


	public static String getRegistrationString(Context context) {
		
		SerialNumber2 sn = CreateSN(context);
		
		// Registered users get a fixed string; others get the days-left text built by
		// RegistrationDialog.
		if (sn.isRegistered())
			return context.getString(R.string.already_registered);
		else
			return RegistrationDialog.getDaysLeft(context, sn);
	}
	
	
	public static void generateKey(Context context)	{
		
		SerialNumber2 sn = CreateSN(context);
		
		// setPreloadVersion is applied only to an unregistered serial; registered ones are left
		// unchanged.
		if (!sn.isRegistered()) 
		{
			sn.setPreloadVersion();
		}
	}
}
