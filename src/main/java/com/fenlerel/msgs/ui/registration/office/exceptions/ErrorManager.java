/*
 * Shows message-only alert dialogs through HackAlertDialog's themed builder, either with a fixed
 * no-internet text or with the message of a given Throwable.
 */
package com.fenlerel.msgs.ui.registration.office.exceptions;

import android.app.Activity;
import android.content.Context;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.ui.registration.android.ui.dialogs.HackAlertDialog;

public class ErrorManager 
{
	public static void ShowNoInternetError(Context context, Object errorTag) {
		HackAlertDialog.createBuilder(context)
        .setMessage(context.getString(R.string.err_no_internet))
        .show();		
	}

	public static void ShowError(Activity activity, Throwable t) 
	{

	    // The text is t.getMessage(), which is null for exceptions created without a message.
	    HackAlertDialog.createBuilder(activity)
        .setMessage(t.getMessage())
        .show();	
	}

}
