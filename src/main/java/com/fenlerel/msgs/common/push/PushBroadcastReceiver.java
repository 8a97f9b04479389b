package com.fenlerel.msgs.common.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push broadcasts and hands each one to PushIntentService while holding a wake lock;
 * the service releases it through completeWakefulIntent when it is done.
 */
public class PushBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An explicit component sends the intent to PushIntentService in this package and to no
        // other handler of the same action.
        ComponentName service = new ComponentName(context.getPackageName(), PushIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        // For an ordered broadcast this reports the message as handled.
        setResultCode(Activity.RESULT_OK);
    }
}
