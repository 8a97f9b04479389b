/*
 * Refreshes ads when connectivity returns. On a broadcast that has extras, if the active network
 * is connected or connecting, it calls refreshAd on each subscriber in a static list shared by all
 * instances. The one-argument constructor adds to that list. The no-argument constructor adds
 * nothing and is the form the platform needs when it creates a receiver itself.
 */
package com.fenlerel.msgs.ui.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.ArrayList;
import java.util.List;

public class AdsNetworkStateReceiver extends BroadcastReceiver {

	public static final MsgsLogger logger = MsgsLogger
			.get(AdsNetworkStateReceiver.class);
	
	/**
	 * This list is static and shared by every instance, so every live handler is refreshed on each
	 * change.
	 */
	public static List<AdsRefreshIfc> subscribers = new ArrayList<AdsRefreshIfc>();
	
	public AdsNetworkStateReceiver(AdsRefreshIfc subsciber) {
		subscribers.add(subsciber);
	}
	
	public AdsNetworkStateReceiver() {
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		logger.debug("Network connectivity change");
		// Broadcasts without extras are ignored entirely.
		if (intent.getExtras() != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
			if (ni != null && ni.isConnectedOrConnecting()) {
				logger.debug("Network " + ni.getTypeName() + " connected");
				for (AdsRefreshIfc subscriber : subscribers) {
					// Each subscriber is called inside its own try, so one that throws doesn't
					// stop the rest from refreshing.
					try {
						subscriber.refreshAd();
					} catch (Exception e) {
						logger.debug("problem triggering subscriber for network change", e);
					}
				}
			} else if (intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
				logger.debug("There's no network connectivity");
			}
		}
	}
}
