/*
 * Handles wakeful push intents by looking up a class name in this service's own manifest metadata,
 * instantiating that PushHandler with its no-argument constructor and passing it the intent
 * extras. Only intents that GCM classifies as regular messages reach the handler; other types are
 * dropped after the lookup. Any failure is rethrown wrapped in a RuntimeException, but the finally
 * block still releases the wake lock.
 */
package com.fenlerel.msgs.common.push;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class PushIntentService extends IntentService {
	/**
	 * The metadata key is the fully qualified name of the PushHandler interface, and its value
	 * must name the implementing class; a missing key makes the class lookup fail.
	 */
	public static final String METADATA_HANDLER = PushHandler.class.getName();
	public PushIntentService(){
		super(PushIntentService.class.getSimpleName());
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			//get the metadata with the PushHandler
			ComponentName componentName = new ComponentName(this, getClass());
			PackageManager pm = getPackageManager();
			ServiceInfo serviceInfo = pm.getServiceInfo(componentName, PackageManager.GET_META_DATA);
			Bundle b = serviceInfo.metaData;
			if(b == null) throw new RuntimeException("no metadata present");
			//get the handler
			String handleClassName = b.getString(METADATA_HANDLER);
			@SuppressWarnings("unchecked")
			Class<PushHandler> handleClass = (Class<PushHandler>) Class.forName(handleClassName);
			// A new handler is created for each intent, so instance fields do not carry over
			// between messages.
			PushHandler o = handleClass.newInstance();
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);
			//only regular messages are passed to the handler
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) o.handle(this, extras);
		} catch(Throwable t) {
			throw new RuntimeException(t);
		} finally {
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			PushBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
