/*
 * Decides whether to show the registration dialog and lazily creates the shared SerialNumberNew.
 * ShowDialog opens RegistrationDialog only for a live activity whose serial number is
 * unregistered, and it returns whether the dialog opened. Dismissing the dialog notifies the
 * optional Listener.
 */
package com.fenlerel.msgs.utils.registration;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class RegistrationShow {
	public static boolean ShowDialog(Activity activity, Intent refreshIntent)
	{
		// Same as the three-argument form with no listener.
		return ShowDialog(activity,refreshIntent,null);
	}
	
	public static boolean ShowDialog(Activity activity, Intent refreshIntent,Listener dismissListener)
	{
		boolean openedDialog=false;
		
		// A finishing activity gets no dialog, and the method returns false.
		if (activity.isFinishing())
			return openedDialog;
		
    SerialNumberNew sn = RegistrationShow.CreateSN(activity);
    if (!sn.isRegistered()){
			RegistrationDialog dlg=RegistrationDialog.create(activity, sn,new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (dismissListener != null)
						dismissListener.onRegistrationConversationOver();
				}
			});
			dlg.show();
			openedDialog=true;
		}
		return openedDialog;
	}

  /**
   * Synchronized so that concurrent callers initialize the singleton only once before reading it
   * back.
   */
  public static synchronized SerialNumberNew CreateSN(Context context) {
    SerialNumberNew serialNumber = SerialNumberNew.getInstance();
    if (serialNumber == null) {
      SerialNumberNew.init(context, 0, (short) 1176, (short) 0, (short) 4);
      serialNumber = SerialNumberNew.getInstance();
    }
    return serialNumber;
  }
  
  public interface Listener{
  	public void onRegistrationConversationOver();
  }
}
