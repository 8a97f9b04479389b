/*
 * Shows a trial-registration dialog that lets the user buy the product, enter a license key, or
 * keep using the trial. An entered key is checked by a background CheckLicenseWorker while a
 * progress dialog is shown, and callbacks on the UI thread report the result. If there is no
 * network, the code and a retry flag are saved to private preferences, and the check runs again
 * when the dialog next regains window focus. When the dialog is dismissed, an expired trial with
 * no extended trial finishes the owning activity. Static helpers build the days-left text and the
 * query string sent to the purchase web page.
 */
package com.fenlerel.msgs.ui.registration.registration;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.ui.ads.AdsHandler;
import com.fenlerel.msgs.ui.registration.TargetConfig;
import com.fenlerel.msgs.ui.registration.android.ui.OrientationSwitcher;
import com.fenlerel.msgs.ui.registration.android.ui.VersionCompatibilityUtils;
import com.fenlerel.msgs.ui.registration.android.ui.dialogs.HackAlertDialog;
import com.fenlerel.msgs.ui.registration.office.RegistrationShow;
import com.fenlerel.msgs.ui.registration.office.exceptions.ErrorManager;
import com.fenlerel.msgs.ui.registration.office.ui.TextInputDialog;
import com.fenlerel.msgs.ui.registration.office.util.SystemUtils;
import com.fenlerel.msgs.ui.registration.registration2.CheckLicenseWorker;
import com.fenlerel.msgs.ui.registration.registration2.SerialNumber2;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The dialog is its own dismiss, click, key, progress-cancel and orientation listener, so all user
 * input is routed through the methods below.
 */
public class RegistrationDialog extends Dialog implements DialogInterface.OnDismissListener,
		View.OnClickListener, View.OnKeyListener, DialogInterface.OnCancelListener,
		OrientationSwitcher.OrientationSwitcherListener {
	public static final MsgsLogger logger = MsgsLogger
			.get(RegistrationDialog.class);

	/**
	 * Called from onDismiss only when the trial is not expired, or when
	 * TrialManager.checkExtendedTrial returns true.
	 */
	private DialogInterface.OnDismissListener _dismissListener;

	private SerialNumber2 _sn;

	/**
	 * Computed once in onCreate; when false, web buying shows a toast instead of opening a URL.
	 */
	private boolean _hasBrowser;

	public static final int BUY_VIA_WEB = 0;
	public static final int BUY_VIA_NOOK = 1;

	public static final String ANDROID_PLATFORM_NAME = "Android";

	private static final String INFO_URL = "http://www.vendor.example";

	private static final String NOOK_EAN = "0";

	/**
	 * Kept in step with the CHECK_LICENSE preference, so a pending offline retry lasts until the
	 * dialog is next created.
	 */
	private boolean _checkLicenseOnNextFocus;

	private Handler _handler = new Handler();

	/**
	 * _checkThread and _progress are set together in checkCode and cleared together by the worker
	 * callbacks or by onCancel.
	 */
	private CheckLicenseWorker _checkThread;
	private ProgressDialog _progress;
	/**
	 * The last code submitted, or the one restored from LAST_CODE when a retry is pending.
	 */
	private String _code;

	protected RegistrationDialog(Activity context, int theme, SerialNumber2 sn,
			DialogInterface.OnDismissListener listener) {
		super(context, theme);
		this.context = context;
		// onCreate, onDismiss and the buy and check paths all call getOwnerActivity, so it must be
		// set here.
		this.setOwnerActivity(context);
		this._sn = sn;
		_dismissListener = listener;
		this.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				rotateLogo();
			}
		});

	}

	protected RegistrationDialog(Activity context, SerialNumber2 sn,
			DialogInterface.OnDismissListener listener) {
		this(context, R.style.TrialDlgTheme, sn, listener);
	}

	/**
	 * Spins the logo one full turn around its centre in 700 ms with deceleration, starting 1 s
	 * after the dialog is shown, with no repeat.
	 */
	private void rotateLogo() {
		final ImageView imageView = (ImageView) findViewById(R.id.imageView1);
		final RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setRepeatCount(0);
		anim.setDuration(700);
		imageView.postDelayed(new Runnable() {
			@Override
			public void run() {
				imageView.startAnimation(anim);
			}
		}, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity context = getOwnerActivity();
		_hasBrowser = SystemUtils.hasBrowserApplication(context);

		// Loaded before the content view is set, so a pending code is ready before
		// onWindowFocusChanged can call startCheck.
		loadCheckLicensePref();

		LayoutInflater inflater = LayoutInflater.from(context);
		View content = inflater.inflate(R.layout.registration_classic, null);

		OrientationSwitcher main = (OrientationSwitcher) content
				.findViewById(R.id.reg_content);
		// When the switcher swaps layouts, onViewChanged runs prepareView again so the new buttons
		// get their listeners and text.
		main.setOnOrientationChangedListener(this);
		setContentView(content);

		prepareView(content);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Either way, the options menu and ads of the owner activity are refreshed afterwards.
		if (_sn.isExpired() && !TrialManager.checkExtendedTrial(context)) {
			getOwnerActivity().setResult(Activity.RESULT_OK);
			getOwnerActivity().finish();
		} else if (_dismissListener != null)
			_dismissListener.onDismiss(dialog);
		VersionCompatibilityUtils.get().invalidateOptionsMenu(
				getOwnerActivity());
		AdsHandler.invalidate(getOwnerActivity());
	}

	/**
	 * Only Enter is consumed, and it dismisses like Continue. Other keys return false so default
	 * handling goes on.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			submit();
			handled = true;
			break;
		}
		return handled;

	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.enter_key_btn) {
			startEnterKeyDialog();
		} else if (id == R.id.buy_btn) {
			startBuyOnline("registrationDialog");
		} else if (id == R.id.continue_btn) {
			submit();
		}
	}

	/**
	 * Reacts only to the progress dialog, which registers this as its cancel listener in
	 * checkCode. It stops the worker and drops both references.
	 */
	public void onCancel(DialogInterface dialog) {
		if (dialog == _progress && _checkThread != null) {
			_checkThread.cancel();
			_checkThread = null;
			_progress = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (_checkLicenseOnNextFocus && hasFocus)
			startCheck();
	}

	@Override
	public void onViewChanged(View newView, boolean lanscapeMode) {
		prepareView(newView);
	}

	/**
	 * Views are found through the dialog's findViewById on the current content, not through the
	 * view parameter. For example, daysLeft 5 is formatted into btn_continue_trial for the
	 * Continue label. An expired trial hides Continue and the trial notice and shows the expired
	 * message instead.
	 */
	private void prepareView(View view) {
		setOnDismissListener(this);

		Button buyBtn = (Button) findViewById(R.id.buy_btn);
		buyBtn.setOnClickListener(this);

		Button buttonBtn = (Button) findViewById(R.id.enter_key_btn);
		// In builds where showEnterKey is false, the key button is hidden and never gets a click
		// listener.
		if (TargetConfig.showEnterKey == false) {
			buttonBtn.setVisibility(View.GONE);
		} else {
			buttonBtn.setOnClickListener(this);
		}

		Button cont = (Button) findViewById(R.id.continue_btn);
		cont.setOnClickListener(this);
		int days = _sn.daysLeft();
		cont.setText(String.format(getContext().getString(
				R.string.btn_continue_trial), days));

		TextView trialExpiredMsg = (TextView) findViewById(R.id.trial_expired);
		View msgTrial = findViewById(R.id.functional_trial_version);
		if (_sn.isExpired()) {
			// If we are in the state when the trial have expired we have to
			// change the view in order to look different.
			trialExpiredMsg.setVisibility(View.VISIBLE);
			cont.setVisibility(View.GONE);
			msgTrial.setVisibility(View.GONE);
		} else {
			trialExpiredMsg.setVisibility(View.GONE);
			cont.setVisibility(View.VISIBLE);
			msgTrial.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Expired trials get a fixed string. Otherwise the remaining days, for example 12, are
	 * formatted into x_days_left_in_trial.
	 */
	public static String getDaysLeft(Context context, SerialNumber2 sn) {
		String daysLeft;
		if (sn.isExpired()) {
			daysLeft = context.getString(R.string.no_days_left_in_trial);
		} else {
			int days = sn.daysLeft();

			daysLeft = String.format(context
					.getString(R.string.x_days_left_in_trial), days);
		}
		return daysLeft;
	}

	public static RegistrationDialog create(Activity context, SerialNumber2 sn, DialogInterface.OnDismissListener dismissListener) {

		return new RegistrationDialog(context, sn, dismissListener);
	}

	/**
	 * TargetConfig.buyMethod picks a store intent or the web page; any other value does nothing.
	 * The from tag becomes the source parameter of the web query.
	 */
	protected void startBuyOnline(String from) {

		if (TargetConfig.buyMethod == BUY_VIA_NOOK) {
			Intent intent = new Intent();
			intent.setAction("com.bn.sdk.shop.details");
			intent.putExtra("product_details_ean", NOOK_EAN);
			getOwnerActivity().startActivity(intent);
		} else if (TargetConfig.buyMethod == BUY_VIA_WEB) {
			if (_hasBrowser) {

				String url = formatProductInfoParameters("http://www.vendor.example/mobile/android/category/office-family/photosuite-1176.html?");

				// The thirteen positional placeholders match the argument order in
				// formatUpdatesUrl: %5$d takes the version code and %12$d the trial days.
				String additionalParams = formatUpdatesUrl(getOwnerActivity(),
						"lang=%1$s&country=%2$s&device=%3$s&"
								+ "manufacturer=%4$s&version=%5$d&IMEI=%6$s&"
								+ "version_name=%7$s&channel=%8$s&operator=%9$s&"
								+ "hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d&"
								+ "source=%13$s&" + "platform=16", from);

				Uri uri = Uri.parse(url + additionalParams);

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				getOwnerActivity().startActivity(intent);
			} else {
				Toast.makeText(getContext(), R.string.unable_to_open_url,
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Passes four fixed values to String.format. A url with no format specifiers, like the one
	 * above, comes back unchanged because unused arguments are ignored.
	 */
	public static String formatProductInfoParameters(String url) {
		return String.format(url, (short) 1176,
				(short) 2, (short) 0, ANDROID_PLATFORM_NAME);
	}

	/**
	 * Each value is gathered in its own try block, with fallbacks of empty strings or 0, so
	 * String.format always gets all thirteen arguments in a fixed order. If encoding fails, the
	 * method logs the error and returns an empty string.
	 */
	public static String formatUpdatesUrl(Context context, String url,
			String from) {
		String language = null;
		String country = null;

		String deviceId = "";

		int trial = 0;

		String manufacturer = null;
		String model = null;

		PackageInfo packageInfo = null;
		String channel = TargetConfig.chanel;
		String agent = null;

		String hasRegistration = "";
		String isValid = "";

		String source = from;

		String updatesUrl = "";

		// If package info is missing, the version code becomes 0 and the version name "0".
		try {
			PackageManager pm = context.getPackageManager();
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// A null TelephonyManager leaves phoneType at 0, which equals PHONE_TYPE_NONE, so the
		// operator is read only from a real phone service.
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int phoneType = 0;
			if (tm != null)
				phoneType = tm.getPhoneType();
			if (phoneType != TelephonyManager.PHONE_TYPE_NONE)
				agent = tm.getNetworkOperator();
		} catch (Throwable e) {
		}
		if (agent == null)
			agent = "";

		// With registration enabled, a registered serial gives isValid "true" and trial 0;
		// otherwise it gives "false" and sn.trialDays(). Without registration, the values are
		// "false", "true" and 330. A failure keeps "", "", 0 and an empty device id.
		try {
			SerialNumber2 sn = RegistrationShow.CreateSN(context);
			deviceId = sn.getDeviceId();
			if (TargetConfig.hasRegistration) {
				hasRegistration = TRUE;
				if (sn.isRegistered()) {
					isValid = TRUE;
					trial = 0;
				} else {
					isValid = FALSE;
					trial = sn.trialDays();
				}
			} else {
				hasRegistration = FALSE;
				isValid = TRUE;
				trial = 330;
			}
		} catch (Throwable e) {}

		try {
			Configuration conf = context.getResources().getConfiguration();
			Locale locale = conf.locale;
			model = VersionCompatibilityUtils.get().getDeviceName();
			manufacturer = VersionCompatibilityUtils.get()
					.getDeviceManufacturer();

			if (locale != null) {
				language = locale.getLanguage();
				country = locale.getCountry();
			}
		} catch (Throwable t) {
		}
		if (model == null)
			model = "";

		if (manufacturer == null)
			manufacturer = "";

		if (language == null)
			language = "";
		if (country == null)
			country = "";

		if (source == null)
			source = "";

		// The model, manufacturer, version name, operator and source are URL-encoded as UTF-8, so
		// a model "Model X" becomes "Model+X".
		try {
			updatesUrl = String.format(url, language, country, URLEncoder.encode(model,
					UTF_8), URLEncoder.encode(manufacturer, UTF_8),
					packageInfo != null ? packageInfo.versionCode : 0, deviceId,
					packageInfo != null ? URLEncoder.encode(
							packageInfo.versionName, UTF_8) : "0", channel,
					URLEncoder.encode(agent, UTF_8), hasRegistration, isValid,
					trial, URLEncoder.encode(source, UTF_8));
		} catch (UnsupportedEncodingException e) {
			logger.error(e);
		}

		return updatesUrl;
	}

	/**
	 * Uses command id 0. The validator rejects text that fails SerialNumber2.isCode and shows
	 * reg_code_not_valid; accepted text goes to checkCode.
	 */
	protected void startEnterKeyDialog() {
		Dialog dlg = new KeyDialog(getContext(), 0, new InputListener(),
				new InputValidator());

		dlg.show();
	}

	class InputListener implements TextInputDialog.OnInputListener {

		public void onTextInput(int commandId, String text) {
			checkCode(text);
		}

		public void textInputCanceled(int commandId) {
		}

		@Override
		public void onNeutralButton(int commandId) {
		}

	}

	class InputValidator implements TextInputDialog.TextInputValidator {

		public boolean canAcceptText(int commandId, String text) {
			return SerialNumber2.isCode(text);
		}

		public String getErrorMessage() {
			return getContext().getString(R.string.reg_code_not_valid);
		}

	}

	/**
	 * Only dismisses; onDismiss then decides whether the owner activity ends.
	 */
	private void submit() {
		dismiss();
	}

	/**
	 * The code is stored first so that it can be saved with the retry flag.
	 */
	private void checkCode(String code) {
		_code = code;
		// Check if we have internet connection
		if (!SystemUtils.haveNetworkConnection(getOwnerActivity())) {
			// When offline, the no-internet error is shown now, and the retry flag and code are
			// saved 1 s later through the handler.
			_handler.postDelayed(new Runnable() {
				public void run() {
					setCheckLicenseOnNextFocus(true);
				}
			}, 1000);
			ErrorManager.ShowNoInternetError(getContext(), null);
			return;
		}
		String deviceId = _sn.getDeviceId();
		_checkThread = new CheckLicenseWorker(getContext(),
				new CheckCodeListener(), _code, deviceId);

		CharSequence title = getContext().getString(R.string.activation_title);
		CharSequence msg = getContext().getString(
				R.string.activation_check_message);
		// The progress dialog is indeterminate and cancelable, and this dialog is its cancel
		// listener. It is shown before the worker starts.
		_progress = ProgressDialog.show(getContext(), title, msg, true, true,
				this);

		_checkThread.start();
	}

	class CheckCodeListener implements CheckLicenseWorker.CheckLicenseListener {

		/**
		 * Runs on the UI thread. Result 0 marks the serial registered with the code and dismisses
		 * the dialog. Result 2 shows the used-key message, and any other value shows the
		 * invalid-key message. Each message is posted through the handler after the progress
		 * dialog is gone.
		 */
		public void licenseChecked(final int vaildResult) {
			getOwnerActivity().runOnUiThread(new Runnable() {
				public void run() {
					_progress.dismiss();
					_progress = null;
					_checkThread = null;

					if (vaildResult == 0) {
						_sn.setRegistered(_code);
						submit();
					} else if (vaildResult == 2) {
						// License has been used before
						_handler.post(new Runnable() {
							public void run() {
								showUsedKeyMsg();
							}
						});

					} else {
						// License is invalid
						_handler.post(new Runnable() {
							public void run() {
								showWrongKeyMsg();
							}
						});

					}
				}
			});

		}

		/**
		 * Clears the progress and worker state, then lets ErrorManager show the failure.
		 */
		public void licenseCheckError(final Throwable t) {
			getOwnerActivity().runOnUiThread(new Runnable() {
				public void run() {
					_progress.dismiss();
					_progress = null;
					_checkThread = null;

					ErrorManager.ShowError(getOwnerActivity(), t);
				}
			});

		}

		/**
		 * Only clears the progress and worker state; the dialog stays open.
		 */
		public void licenseCheckCanceled() {
			getOwnerActivity().runOnUiThread(new Runnable() {
				public void run() {
					_progress.dismiss();
					_progress = null;
					_checkThread = null;
				}
			});

		}

	}

	protected void showWrongKeyMsg() {
		HackAlertDialog.createBuilder(getOwnerActivity())
				.setMessage(R.string.reg_no_valid_license).show();
	}

	protected void showUsedKeyMsg() {
		HackAlertDialog.createBuilder(getOwnerActivity()).setMessage(
				R.string.reg_no_more_license).show();
	}

	private static final String UTF_8 = "UTF-8";
	private static final String FALSE = "false";
	private static final String TRUE = "true";

	/**
	 * Keys inside the private REG_DIALOG_PREFS file that hold the retry flag and the pending code.
	 */
	private static final String CHECK_LICENSE = "cl";
	private static final String LAST_CODE = "lc";

	private static final String REG_DIALOG_PREFS = "com.fenlerel.regdlg";

	private Context context;

	/**
	 * The saved code is read only when the retry flag is set; otherwise _code stays as it was.
	 */
	private void loadCheckLicensePref() {
		SharedPreferences prefs = getContext().getSharedPreferences(
				REG_DIALOG_PREFS, Context.MODE_PRIVATE);

		_checkLicenseOnNextFocus = prefs.getBoolean(CHECK_LICENSE, false);
		if (_checkLicenseOnNextFocus)
			_code = prefs.getString(LAST_CODE, null);
	}

	/**
	 * The code is written only when the flag is true. commit writes synchronously, so the state is
	 * saved before the method returns.
	 */
	private void setCheckLicenseOnNextFocus(boolean check) {
		_checkLicenseOnNextFocus = check;

		SharedPreferences prefs = getContext().getSharedPreferences(
				REG_DIALOG_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(CHECK_LICENSE, check);
		if (check)
			editor.putString(LAST_CODE, _code);
		editor.commit();
	}

	/**
	 * Clearing the flag first means a check that fails again does not re-run on every focus
	 * change. If the device is still offline, it returns without re-arming the flag. With no
	 * stored code, nothing happens.
	 */
	private void startCheck() {
		setCheckLicenseOnNextFocus(false);
		if (!SystemUtils.haveNetworkConnection(getOwnerActivity()))
			return;

		if (_code != null)
			checkCode(_code);
	}
}
