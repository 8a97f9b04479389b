/*
 * Builds a centred, focusable popup that introduces the remote camera and offers three buttons and
 * a checkbox. Enable calls the listener with true and then closes. Read more closes the popup and
 * starts RemoteCameraDescriptionActivity for a result on the given activity. Close only dismisses.
 * The don't-show checkbox stores the inverse of its state as showCameraSplash in the private
 * preferences named after CaptureActivity.
 */
package com.fenlerel.msgs.capture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.capture.components.TopToolbar;

public class RemoteCameraSplash {
	private static final String TAG = RemoteCameraSplash.class.getSimpleName();

	/**
	 * Created in the constructor and reused by show, isShowing and dismiss.
	 */
	private PopupWindow popupWindow;
	private TopToolbar.OnRemoteCameraEnabledListener remoteCameraEnabledListener;

	@SuppressLint("InflateParams")
	public RemoteCameraSplash(final Activity activity, TopToolbar.OnRemoteCameraEnabledListener remoteCameraEnabledListener) {
		RelativeLayout remoteCameraSplash = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.remote_camera_splash, null);
		this.remoteCameraEnabledListener = remoteCameraEnabledListener;

		this.popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.popupWindow.setContentView(remoteCameraSplash);
			this.popupWindow.setFocusable(true);
			// A colour-0 drawable gives a transparent background, so only the inflated layout is
			// visible.
			this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		((CheckBox)remoteCameraSplash.findViewById(R.id.dont_show)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved on every toggle with apply, which writes asynchronously; checking the box
				// stores false and unchecking it stores true.
				SharedPreferences prefs = activity.getSharedPreferences(CaptureActivity.class.getSimpleName(), Context.MODE_PRIVATE);
				prefs.edit()
				.putBoolean("showCameraSplash", !isChecked)
				.apply();
			}
		});

		remoteCameraSplash.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		remoteCameraSplash.findViewById(R.id.read_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissed first so the popup does not stay over the activity; the result is
				// delivered to the activity passed to the constructor.
				dismiss();
				Intent intent = new Intent(activity, RemoteCameraDescriptionActivity.class);
				activity.startActivityForResult(intent, RemoteCameraDescriptionActivity.REQUEST_CODE);
			}
		});

		remoteCameraSplash.findViewById(R.id.enable_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener must be non-null; it is called before the popup is dismissed.
				RemoteCameraSplash.this.remoteCameraEnabledListener.onRemoteCameraEnabled(true);
				dismiss();
			}
		});
	}

	public boolean isShowing() { return this.popupWindow.isShowing(); }

	public void show(View parent) {
		try {
			// Shown at the centre of the parent's window with no offset.
			this.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} catch (WindowManager.BadTokenException ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	public void dismiss() { this.popupWindow.dismiss(); }
}
