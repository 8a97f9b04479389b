/*
 * Builds and posts the notification for a catalogue push, creating its channel first on Android 8
 * and later. All push extras ride along in the tap intent, and a fixed notification id makes each
 * new push replace the previous one.
 */
package com.fenlerel.msgs.utils.catalog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.push.PushHandler;

/**
 * Shows a catalogue push's message as a notification; its tap opens CatalogActivity with the
 * push's extras (an item's "id" shows that item's details).
 */
public class CatalogPushHandler implements PushHandler {
	/**
	 * Extra holding the notification's body text.
	 */
	public static final String EXTRA_MESSAGE = "message";
	private static final String CHANNEL = "catalog";
	private static final int NOTIFICATION_ID = 1;
	
	@Override
	public void handle(Context context, Bundle extras) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8 and later require a channel. Creating one whose id already exists does not
		// create a duplicate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// Every push extra is copied, so an "id" extra reaches CatalogActivity and opens that
		// item's details.
		Intent intent = new Intent(context, CatalogActivity.class).putExtras(extras);
		// With request code 0 and FLAG_UPDATE_CURRENT, one pending intent is reused and its extras
		// are replaced by the latest push's extras. FLAG_IMMUTABLE stops other apps from altering
		// the intent.
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(extras.getString(EXTRA_MESSAGE))
				.setContentIntent(PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
