/*
 * Stand-in for Google Play services' GCM client (com.google.android.gms.gcm), which is not served
 * by any registry at the version used here (8.4.0). Written from the callers in this project,
 * not from the library's sources.
 *
 * What it does: one instance per process; getMessageType reads the type of a received push
 * intent; register and unregister fail with an IOException, as on a device where the messaging
 * service is not available. What it does not do: it never reaches a server and never hands out
 * a registration id.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

    /** Message type of a regular message carrying the sender's data. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Type of a push intent: the intent's message_type extra, or a regular message when a
     * received intent has none; null for intents that are not push messages.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /** Always fails: there is no messaging service to register with. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids");
        }
        // Thrown on every call here; Play services returns a registration id when the service is
        // reachable.
        throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
    }

    /** Always fails: there is no messaging service to unregister from. */
    public void unregister() throws IOException {
        throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
    }
}
