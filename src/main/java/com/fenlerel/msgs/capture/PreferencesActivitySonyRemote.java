/*
 * Shows an editable settings screen for one camera's Sony remote parameters. onCreate reads the
 * camera id from the launching intent, loads a flattened parameter string from the default shared
 * preferences, and rebuilds a SonyRemoteCameraParameters object from it. The preference key is
 * made of the id, the external flag and the parameters class name. createPreferenceHierarchy then
 * hands that single parameters object to five Pref adapters, and each adapter reads and writes one
 * field of it and converts values to and from strings. Through the base-class hooks, the adapters
 * also expose the flattened parameters and the class name.
 */
package com.fenlerel.msgs.capture;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.capture.utils.Pref;
import com.fenlerel.msgs.common.system.error.ErrorReportHandler;
import com.fenlerel.msgs.opengles.camera.CameraId;
import com.fenlerel.msgs.opengles.camera.SonyRemoteCameraParameters;
import com.fenlerel.msgs.opengles.camera.sonyremote.BeepMode;
import com.fenlerel.msgs.opengles.camera.sonyremote.ExposureMode;
import com.fenlerel.msgs.opengles.camera.sonyremote.FocusMode;
import com.fenlerel.msgs.opengles.camera.sonyremote.StillSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * class to allow the adjustment of the user's Sony remote preferences
 */
public class PreferencesActivitySonyRemote extends PreferenceActivity {

	/**
	 * Set in onCreate before any adapter is built, because every adapter constructor passes it to
	 * the base class.
	 */
	private CameraId cameraId;
	/**
	 * One parameters object shared by every adapter, so a change made through one adapter is seen
	 * by the others and by getFlattenedParameters.
	 */
	private SonyRemoteCameraParameters cameraParameters;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler for uncaught exceptions on every thread, not
		// just for this screen.
		Thread.setDefaultUncaughtExceptionHandler(new ErrorReportHandler(this));
		// The launching intent must carry a CameraId extra under "id"; if the intent has no extras
		// bundle, this line throws a NullPointerException.
		cameraId = (CameraId)getIntent().getExtras().getSerializable("id");

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The key has the form id.external.className, and its last part is the same class name
		// that getParametersClassName returns.
		String flattenedParameters = preferences.getString(cameraId.id + "." + cameraId.external + "." + SonyRemoteCameraParameters.class.getName(), null);

		// A missing entry becomes an empty string, so the parameters constructor never receives
		// null.
		if (flattenedParameters == null)
			flattenedParameters = "";

		cameraParameters = new SonyRemoteCameraParameters(flattenedParameters);

		// Must run after cameraParameters is built, because each adapter captures that object.
		setPreferenceScreen(createPreferenceHierarchy());
	}

	private PreferenceScreen createPreferenceHierarchy() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		// Adapters are created and attached under root in this array order, so adding a setting
		// means adding one entry here.
		for (Pref<?> pref : new Pref<?>[] {
				new PrefStillSize(cameraParameters),
				new PrefExposureMode(cameraParameters),
				new PrefBeepMode(cameraParameters),
				new PrefSelfTimer(cameraParameters),
				new PrefFocusMode(cameraParameters),
		}) {
			pref.createPreference(this, root);
		}

		return root;
	}

	/**
	 * Base for the adapters: it keeps the parameters object it is given and supplies that object's
	 * flattened form and class name through the Pref hooks. As an inner class, each instance is
	 * tied to this activity.
	 */
	public abstract class PrefSonyRemote<T> extends Pref<T> {
		/**
		 * This field is private, so subclasses do not inherit it; a bare cameraParameters in a
		 * subclass method resolves to the activity's field, which is the same object passed in
		 * here.
		 */
		private SonyRemoteCameraParameters cameraParameters;

		protected PrefSonyRemote(SonyRemoteCameraParameters cameraParameters, String key, String title, CameraId cameraId, Context context) {
			super(key, title, cameraId, context);
			this.cameraParameters = cameraParameters;
		}

		public SonyRemoteCameraParameters getParameters() {
			return cameraParameters;
		}

		@Override
		protected String getFlattenedParameters() {
			// Flattens the current state on each call, so edits made through setSelection are
			// included.
			return cameraParameters.flatten();
		}

		@Override
		protected String getParametersClassName() {
			return SonyRemoteCameraParameters.class.getName();
		}
	}

	public final class PrefFocusMode extends PrefSonyRemote<FocusMode> {

		protected PrefFocusMode(SonyRemoteCameraParameters cameraParameters) {
			// Constructors run inside createPreferenceHierarchy, after onCreate has set cameraId,
			// and use the activity as the Context; the literal is the key and the resource string
			// is the title.
			super(cameraParameters, "focusMode", getString(R.string.key_focus_mode), cameraId, PreferencesActivitySonyRemote.this);
		}

		@Override
		public FocusMode getSelection() {
			return cameraParameters.focusMode;
		}

		@Override
		public void setSelection(FocusMode selection) {
			cameraParameters.focusMode = selection;
		}

		@Override
		public List<FocusMode> getOptions() {
			// Returns null when the camera reported no focus modes; otherwise it returns a
			// fixed-size list backed by the parameters array.
			return cameraParameters.availableFocusModes != null ? Arrays.asList(cameraParameters.availableFocusModes) : null;
		}

		@Override
		public String toString(FocusMode focusMode) {
			// toString and fromString must round-trip; valueOf parses this back only if toString
			// yields the constant's name.
			return focusMode.toString();
		}

		@Override
		public FocusMode fromString(String t) {
			return FocusMode.valueOf(t);
		}
	}

	public final class PrefStillSize extends PrefSonyRemote<StillSize> {

		protected PrefStillSize(SonyRemoteCameraParameters cameraParameters) {
			super(cameraParameters, "stillSize", getString(R.string.key_still_size), cameraId, PreferencesActivitySonyRemote.this);
		}

		@Override
		public StillSize getSelection() {
			return cameraParameters.stillSize;
		}

		@Override
		public void setSelection(StillSize selection) {
			cameraParameters.stillSize = selection;
		}

		@Override
		public List<StillSize> getOptions() {
			return cameraParameters.availableStillSizes != null ? Arrays.asList(cameraParameters.availableStillSizes) : null;
		}

		@Override
		public String toString(StillSize stillSize) {
			return stillSize.toString();
		}

		@Override
		public StillSize fromString(String t) {
			// StillSize.fromString must accept whatever StillSize.toString produced, or a stored
			// value cannot be read back.
			return StillSize.fromString(t);
		}
	}

	public final class PrefSelfTimer extends PrefSonyRemote<Integer> {

		protected PrefSelfTimer(SonyRemoteCameraParameters cameraParameters) {
			super(cameraParameters, "selfTimer", getString(R.string.key_self_timer), cameraId, PreferencesActivitySonyRemote.this);
		}

		@Override
		public Integer getSelection() {
			// Goes through getParameters, which returns the same object the other adapters reach
			// through the activity field.
			return this.getParameters().selfTimer;
		}

		@Override
		public void setSelection(Integer selection) {
			this.getParameters().selfTimer = selection;
		}

		@Override
		public List<Integer> getOptions() {
			ArrayList<Integer> ret;
			// When no self-timer values are available this returns null rather than an empty list,
			// like the other adapters.
			if (PreferencesActivitySonyRemote.this.cameraParameters.availableSelfTimers == null) {
				ret = null;
			} else {
				// Builds a new list of boxed values one by one, so changes to the list do not
				// touch the parameters.
				ret = new ArrayList<Integer>();
				for (int val : PreferencesActivitySonyRemote.this.cameraParameters.availableSelfTimers) {
					ret.add(Integer.valueOf(val));
				}
			}
			return ret;
		}

		@Override
		public String toString(Integer s) {
			return s.toString();
		}

		@Override
		public Integer fromString(String t) {
			// Throws NumberFormatException on a non-numeric string.
			return Integer.valueOf(t);
		}
	}


	public final class PrefBeepMode extends PrefSonyRemote<BeepMode> {

		protected PrefBeepMode(SonyRemoteCameraParameters parameters) {
			super(parameters, "beepMode", getString(R.string.key_beep_mode), cameraId, PreferencesActivitySonyRemote.this);
		}

		@Override
		public BeepMode getSelection() {
			return getParameters().beepMode;
		}

		@Override
		public void setSelection(BeepMode selection) {
			getParameters().beepMode = selection;
		}

		@Override
		public List<BeepMode> getOptions() {
			return cameraParameters.availableBeepModes != null ? Arrays.asList(cameraParameters.availableBeepModes) : null;
		}

		@Override
		public String toString(BeepMode beepMode) {
			// Uses getValue rather than toString, so reading the value back has to go through
			// valueOfExtended.
			return beepMode.getValue();
		}

		@Override
		public BeepMode fromString(String t) {
			return BeepMode.valueOfExtended(t);
		}
	}

	public final class PrefExposureMode extends PrefSonyRemote<ExposureMode> {

		protected PrefExposureMode(SonyRemoteCameraParameters parameters) {
			super(parameters, "exposureMode", getString(R.string.key_exposure_mode), cameraId, PreferencesActivitySonyRemote.this);
		}

		@Override
		public ExposureMode getSelection() {
			return getParameters().exposureMode;
		}

		@Override
		public void setSelection(ExposureMode selection) {
			getParameters().exposureMode = selection;
		}

		@Override
		public List<ExposureMode> getOptions() {
			// Returns null when no exposure modes are reported; otherwise it returns a fixed-size
			// view of the parameters array.
			return cameraParameters.availableExposureModes != null ? Arrays.asList(cameraParameters.availableExposureModes) : null;
		}

		@Override
		public String toString(ExposureMode exposureMode) {
			return exposureMode.getValue();
		}

		@Override
		public ExposureMode fromString(String t) {
			return ExposureMode.valueOfExtended(t);
		}
	}
}
