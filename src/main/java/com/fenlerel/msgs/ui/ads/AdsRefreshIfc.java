/*
 * Callback that AdsNetworkStateReceiver runs on each subscriber when a network connects.
 */
package com.fenlerel.msgs.ui.ads;

public interface AdsRefreshIfc {
	public void refreshAd();
}
