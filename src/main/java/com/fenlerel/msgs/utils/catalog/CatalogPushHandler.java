package com.fenlerel.msgs.utils.catalog;

import android.content.Context;
import android.os.Bundle;

import com.fenlerel.msgs.common.push.PushHandler;

public class CatalogPushHandler implements PushHandler {
	
	@Override
	public void handle(Context context, Bundle extras) {
	}
}
