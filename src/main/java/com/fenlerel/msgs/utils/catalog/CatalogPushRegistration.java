/*
 * Push registration that passes fixed sender id and server endpoint values to PushRegistration.
 */
package com.fenlerel.msgs.utils.catalog;

import android.app.Activity;

import com.fenlerel.msgs.common.push.PushRegistration;

public class CatalogPushRegistration extends PushRegistration {
	public static final String ENTRY = "http://203.0.113.75:8080/web/push/";
	public static final String SENDER = "YOUR_PUSH_SENDER_ID";
	
	public CatalogPushRegistration(final Activity activity) {
		super(activity, SENDER, ENTRY);
	}
	
}
