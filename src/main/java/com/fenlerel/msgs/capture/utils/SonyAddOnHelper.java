/*
 * Wraps the optional CapturingModeSelector add-on: availability is probed once by loading its
 * class. onResume creates the selector in the given container and registers one callback for both
 * finish and select events, and onPause releases it. Events close the selector and are forwarded
 * to ModeFinishCallback, and onBackButton closes an open selector and reports the event consumed.
 */
package com.fenlerel.msgs.capture.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.sonymobile.camera.addon.capturingmode.CapturingModeSelector;

public class SonyAddOnHelper {


	private ModeFinishCallback		listener;

	private CapturingModeSelector	mCapturingModeSelector	= null;
	private static final String		SONY_CAMERA_ADD_ON_MODE	= "PhotoSuite";
	/**
	 * Evaluated once per instance at construction; when false, onResume and onPause do nothing.
	 */
	private final boolean			available				= checkSonyFrameworkAvailable();
	private Context					context;
	private ViewGroup				modeSelectorContainer;

	public static interface ModeFinishCallback {
		public void onModeFinishCallback();

		public void onModeSelectorHide();
	}
	public static boolean checkSonyFrameworkAvailable() {

		boolean result = false;

		try {
			// Any Throwable, including ClassNotFoundException when the library is absent, counts
			// as unavailable.
			Class.forName("com.sonymobile.camera.addon.capturingmode.CapturingModeSelector");
			result = true;

		} catch (Throwable error) {
			result = false;
		}

		return result;
	}

	public SonyAddOnHelper(Context context,ViewGroup addonContainer, ModeFinishCallback listener) {
		this.context=context;
		this.modeSelectorContainer = addonContainer;
		this.listener = listener;
	}

	public void onResume() {
		if (isAvailable()) {
			// Raised above its sibling views so the selector is drawn on top.
			modeSelectorContainer.bringToFront();
			mCapturingModeSelector = new CapturingModeSelector(context, modeSelectorContainer);
			// Cast from Object, so that loading this class does not load the add-on's interfaces
			// where the add-on is absent.
			Object callback = new SonyCallback();
			mCapturingModeSelector.setOnModeFinishListener((CapturingModeSelector.OnModeFinishListener) callback);
			mCapturingModeSelector.setOnModeSelectListener((CapturingModeSelector.OnModeSelectListener) callback);
		}
	}

	private class SonyCallback implements CapturingModeSelector.OnModeFinishListener,
	        CapturingModeSelector.OnModeSelectListener {

		@Override
		public void onModeFinish() {
			// Null when onPause has already released the selector.
			if (mCapturingModeSelector != null) {
				mCapturingModeSelector.close();
			}
			listener.onModeFinishCallback();
		}

		@Override
		public void onModeSelect(String modename) {
			if (mCapturingModeSelector != null) {
				mCapturingModeSelector.close();
			}
			// Only picking this app's own mode name tells the listener to hide; any other mode
			// just closes the selector.
			if (modename.equals(SONY_CAMERA_ADD_ON_MODE)) {
				listener.onModeSelectorHide();
			}
		}
	}
	public void onPause() {
		if (isAvailable() && mCapturingModeSelector != null) {
			mCapturingModeSelector.release();
			// Nulling makes openModeSelector a no-op until the next onResume.
			mCapturingModeSelector = null;
		}
	}
	public void openModeSelector() {

		if (mCapturingModeSelector != null) {
			mCapturingModeSelector.open(SONY_CAMERA_ADD_ON_MODE);
		}
	}

	public boolean isAvailable() {
		return available;
	}
	public boolean onBackButton() {
		boolean consumed = false;
		if (isAvailable() && mCapturingModeSelector.isOpened()) {
			mCapturingModeSelector.close();
			listener.onModeSelectorHide();
			consumed = true;
		}
		return consumed;
	}
}
