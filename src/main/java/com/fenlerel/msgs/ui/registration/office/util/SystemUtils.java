/*
 * Static helpers that query the Android system: network connectivity, whether a package is
 * installed, this app's version code, and whether any activity can open a web URL.
 */
package com.fenlerel.msgs.ui.registration.office.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

public class SystemUtils 
{
	public static boolean haveNetworkConnection(Context context) {
	    
	    try {
	    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        
	        // A null NetworkInfo means there is no active network, so the result is false.
	        if (ni != null && ni.isConnected())
	        	return true;
	        else
	        	return false;

	    } catch (Throwable t) {
	        Log.e(SystemUtils.class.getName(), "error", t);
	        return true; //suppose we have connection -> let user try the operation
	    }
	}
	
	public static boolean isAppInstalled(Context context, String uri) {
	    PackageManager pm = context.getPackageManager();
	    boolean installed = false;
	    try {
	       // Only whether getPackageInfo throws NameNotFoundException matters; the returned info
	       // is discarded.
	       pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    return installed;
	}	

	public static boolean isGooglePlayInstalled(Context context) 
	{
		// Package name of the Google Play Store app.
		String uri = "com.android.vending";
		return isAppInstalled(context, uri);
	}	

	public static int getVersionCode(Context context)
	{
		// Stays 0 if the package lookup fails.
		int version = 0;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionCode;
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
	}	
	
	public static boolean hasBrowserApplication(Context context)
	{
		String url = "http://www.vendor.example";
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// resolveActivity returns null when no installed activity handles ACTION_VIEW for this
		// http URL.
		return browserIntent.resolveActivity(context.getPackageManager()) != null;
	}	

}
