/*
 * Wraps device facts and calls whose availability depends on the platform level, reached through
 * one shared instance created eagerly. Device name, manufacturer and API level come straight from
 * Build. isExternalStorageRemovable probes for the platform method by reflection, and
 * invalidateOptionsMenu picks the menu refresh path that matches the activity type.
 */
package com.fenlerel.msgs.ui.registration.android.ui;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.lang.reflect.Method;

public class VersionCompatibilityUtils {
	
	/********************************************************/
	/*            --------------------------------          */
	/*           |   Fields/static constructor    |         */
	/*            --------------------------------          */
	/********************************************************/
	
	public static final VersionCompatibilityUtils instance;
	
	static {
		// Created once when the class is loaded; get returns this same object.
		instance = new VersionCompatibilityUtils();
	}

	/********************************************************/
	/*            --------------------------------          */
	/*           |    Static methods / properties   |       */
	/*            --------------------------------          */
	/********************************************************/

	public static  VersionCompatibilityUtils get() {
		return instance;
	}
	
	public static int getAPILevel() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	
	/********************************************************/
	/*            --------------------                      */
	/*           |    public  methods |                     */
	/*            --------------------                      */
	/********************************************************/

	public String getDeviceName() {
		return android.os.Build.DEVICE;
	}

	public String getDeviceManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	/**
	 * Defaults to true when Environment has no isExternalStorageRemovable, because getMethod then
	 * throws and the catch keeps the default.
	 */
	public boolean isExternalStorageRemovable() {
		boolean result = true;

		try {
			Method m = Environment.class.getMethod("isExternalStorageRemovable");
			
			if (m != null) {
				result = Environment.isExternalStorageRemovable();
			}
		} catch (Throwable th) {
		}

		return result;
	}
	
	/**
	 * A null activity is ignored; a Sherlock activity refreshes its own menu, and any other
	 * activity goes through ActivityCompat.
	 */
	public void invalidateOptionsMenu(Activity activity) {
		if (activity != null) {
			if (activity instanceof SherlockFragmentActivity) {
				((SherlockFragmentActivity) activity).invalidateOptionsMenu();
			} else {
				ActivityCompat.invalidateOptionsMenu(activity);
			}
		}
	}
	
}

// class VersionCompatibilityUtils
