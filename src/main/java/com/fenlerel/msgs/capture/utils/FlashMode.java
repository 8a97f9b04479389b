/*
 * Maps each flash setting to its icon, the matching Camera.Parameters flash string and a
 * SonyFlashMode; fromValue reverses the Camera.Parameters mapping.
 */
package com.fenlerel.msgs.capture.utils;

import android.hardware.Camera;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.opengles.camera.sonyremote.SonyFlashMode;

public enum FlashMode {

	/**
	 * torch reuses the flash icon, so the icon alone cannot tell the two apart.
	 */
	flash(R.drawable.ic_flash), torch(R.drawable.ic_flash), auto(R.drawable.ic_flashauto), noflash(R.drawable.ic_noflash);

	private int	rsc;

	private FlashMode(int rsc) {
		this.rsc = rsc;
	}

	public int getRsc() {
		return rsc;
	}

	public String getSettingString() {
		String res = null;
		switch (this) {
			case flash:
				res = Camera.Parameters.FLASH_MODE_ON;
				break;
			case noflash:
				res = Camera.Parameters.FLASH_MODE_OFF;
				break;
			case auto:
				res = Camera.Parameters.FLASH_MODE_AUTO;
				break;
			case torch:
				res = Camera.Parameters.FLASH_MODE_TORCH;
				break;
		}
		return res;
	}

	public SonyFlashMode getSonyEquivalent() {
		// torch has no case here, so it yields null.
		SonyFlashMode res = null;
		switch (this) {
			case flash:
				res = SonyFlashMode.on;
				break;
			case noflash:
				res = SonyFlashMode.off;
				break;
			case auto:
				res = SonyFlashMode.auto;
				break;
		}
		return res;
	}

	public static FlashMode fromValue(String value) {
		// Linear scan; an unknown or null value matches no constant and returns null.
		for (FlashMode v : values()) {
			if (v.getSettingString().equals(value)) {
				return v;
			}
		}
		return null;
	}

}
