/*
 * Broadcast receiver for referrer intents: when the intent carries a referrer extra, it parses and
 * stores it through CampaignReferrer, then passes the same intent to the Google Analytics
 * CampaignTrackingReceiver. Any throwable, including a referrer that fails to parse, is logged and
 * swallowed, and in that case the forwarding step is skipped.
 */
package com.fenlerel.msgs.common.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CampaignReferrerReceiver extends BroadcastReceiver {

    private static final String REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i(CampaignReferrerReceiver.class.getSimpleName(), "CampaignReferrerReceiver.onReceive");

            if (intent != null && intent.getExtras() != null && intent.hasExtra(REFERRER)) {
                Log.i(CampaignReferrerReceiver.class.getSimpleName(), "CampaignReferrerReceiver.onReceive and store");

                String referrer = intent.getExtras().getString(REFERRER);
                CampaignReferrer.store(context, new CampaignReferrer(referrer));
            }

            // forward to the Google Analytics campaign receiver as well
            new CampaignTrackingReceiver().onReceive(context, intent);

        } catch (Throwable t) {
            Log.e(CampaignReferrerReceiver.class.getSimpleName(), "error receiving campain params", t);
        }
    }
}
