/*
 * Reports activation by whether the private app file named .activated exists; only a missing file
 * gives false, while any other read error still counts as activated.
 */
package com.fenlerel.msgs.ui.registration.registration;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ActivationManager {
	
	private static final String ACTIVATED_FILE_NAME = ".activated";
	
	public static boolean isActivated(Context ctx) {
		try {
			FileInputStream fi = ctx.openFileInput(ACTIVATED_FILE_NAME);
			fi.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
		}
		return true;
	}

}
