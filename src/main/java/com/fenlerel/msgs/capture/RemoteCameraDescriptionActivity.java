/*
 * Shows an explanation screen for the remote camera and reports the user's choice to the caller
 * through the activity result. Enable sets a static flag on CameraTargetConfig and returns
 * RESULT_OK, while close returns RESULT_CANCELED. The action-bar home button only finishes the
 * activity and leaves the default result.
 */
package com.fenlerel.msgs.capture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.common.system.error.ErrorReportHandler;

public class RemoteCameraDescriptionActivity extends Activity {
	/**
	 * RemoteCameraSplash passes this code to startActivityForResult when it opens this screen.
	 */
	public static int REQUEST_CODE = 568;

	@SuppressLint("InflateParams") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ErrorReportHandler(this));

		// Inflated with no parent, so layout parameters declared on the root view are not applied;
		// the lint warning is suppressed above.
		ViewGroup layout = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.remote_camera_description, null);

		layout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				openCaptureActivity();
			}
		});

		layout.findViewById(R.id.enable_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag is set before finishing, so it is already true when the caller receives
				// RESULT_OK.
				CameraTargetConfig.sonyRemoteCameraEnabled = true;
				setResult(RESULT_OK);
				openCaptureActivity();
			}
		});

		setContentView(layout);

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;

		switch (item.getItemId()) {
		case android.R.id.home:
			// No setResult is called here, so the caller gets the default RESULT_CANCELED.
			openCaptureActivity();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	private void openCaptureActivity() {
		finish();
	}
}
