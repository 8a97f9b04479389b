/*
 * Checks the push path under Robolectric: a push broadcast is delivered on the main looper, its
 * receiver must start PushIntentService, the test runs that service by hand, and the posted
 * notification must show the pushed message and open CatalogActivity with the pushed id.
 */
package com.fenlerel.msgs.utils.catalog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenlerel.msgs.common.push.PushIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A catalogue push becomes a notification whose tap shows the pushed item. */
@RunWith(RobolectricTestRunner.class)
public class CatalogPushTest {

    @Test
    public void aPushWithAMessageAndAnItemPostsANotificationThatOpensTheItem() {
        Application app = RuntimeEnvironment.getApplication();
        // The message and id extras are the values the notification text and the opened intent are
        // checked against below.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "New stickers").putExtra("id", "hearts"), null);
        // The broadcast is only dispatched once the main looper runs, so without this no service
        // would have been started.
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushIntentService.class.getName(), service.getComponent().getClassName());
        // The started service is only recorded, not run, so it is built from the captured intent
        // and handleIntent is called directly.
        Robolectric.buildIntentService(PushIntentService.class, service).create().handleIntent();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New stickers", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CatalogActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("hearts", open.getStringExtra("id"));
    }
}
