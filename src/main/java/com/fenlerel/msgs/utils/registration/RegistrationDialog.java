/*
 * Full-screen dialog where the user enters an activation code, has it checked online, or opens a
 * purchase page in a browser. The OK button or a regained window focus calls startCheck, which
 * leads to checkCode; checkCode tests the network and then runs a CheckLicenseWorker behind a
 * progress dialog. CheckCodeListener receives the result, switches to the UI thread, clears
 * progress and worker, and then either registers the code and dismisses or shows an error. When
 * offline, a pending-check flag and the code are persisted in SharedPreferences so that the next
 * focus gain, even in a later dialog instance, retries the check.
 */
package com.fenlerel.msgs.utils.registration;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.ui.dlg.TextInputDialog;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.utils.configs.TargetConfigManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class RegistrationDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener,View.OnKeyListener,DialogInterface.OnCancelListener{
	
	/**
	 * Passes text confirmed in a TextInputDialog straight to checkCode; cancel and neutral actions
	 * do nothing.
	 */
	class InputListener implements TextInputDialog.OnInputListener{

		@Override
		public void onTextInput(int cmdId, String text) {
			checkCode(text);
		}

		@Override
		public void textInputCanceled(int cmdId) {
		}

		@Override
		public void onNeutralButton(int cmdId) {
			
		}
		
	}
	
	/**
	 * Accepts text only when SerialNumberNew.isCode accepts it, and otherwise supplies the
	 * localized invalid-code message.
	 */
	class InputValidator implements TextInputDialog.TextInputValidator{

		@Override
		public boolean canAcceptText(int cmdId, String text) {
			return SerialNumberNew.isCode(text);
		}

		@Override
		public String getErrorMessage() {
			return getContext().getString(R.string.remove_ads_err_code_not_valid);
		}

	}
	
	/**
	 * Sent as the hasRegistration and registered values in the purchase query string.
	 */
	private static final String FALSE = "false";
	private static final String TRUE = "true";
	private static final String UTF_8 = "UTF-8";
	public static final String ANDROID_PLATFORM_NAME = "Android";
	
 	public static final MsgsLogger logger = MsgsLogger.get(RegistrationDialog.class);

  private boolean _hasBrowser;
  /**
   * Preferences file name plus keys for the pending-check flag and the code saved with it.
   */
  private static final String REG_DIALOG_PREFS = "com.fenlerel.regdlg";
  private static final String CHECK_LICENSE = "cl";
  private static final String LAST_CODE = "lc";
  private DialogInterface.OnDismissListener dismissListener;
  private SerialNumberNew serialNumber;
  /**
   * True while a check is deferred by lack of network; the next focus gain consumes it through
   * startCheck.
   */
  private boolean checkLicenseOnNextFocus;
  private String code;
  /**
   * progress and checkLicenseWorker are non-null only while a check runs, and every completion or
   * cancel path clears both together.
   */
  private ProgressDialog progress;
  private CheckLicenseWorker checkLicenseWorker;


  /**
   * Bound to the thread that constructs the dialog; used for the delayed offline flag and for
   * posting result messages.
   */
  private Handler handler = new Handler();

	protected RegistrationDialog(Activity context, SerialNumberNew serialNumber, DialogInterface.OnDismissListener dismissListener) {
		super(context, R.style.MsgsTheme);
    // Required because getOwnerActivity is used later for starting the browser, runOnUiThread and
    // showing errors.
    setOwnerActivity(context);
    this.serialNumber = serialNumber;
    this.dismissListener = dismissListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Checked once per creation; startBuyOnline relies on this cached value.
		_hasBrowser=hasBrowserApplication(getContext());
		
		// Loaded before the view exists so that a restored code is ready when the first focus gain
		// triggers startCheck.
		loadCheckLicensePref();
		
		ViewGroup content=(ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.registration, null);
		Size displaySize= GeometryUtils.getDisplaySize(getContext());
		
		// On displays 640dp tall or shorter, the logo height is cut to 100dp; the params are
		// changed in place before setContentView applies them.
		if (displaySize.getHeight()<=GeometryUtils.dpToPx(640)){
			View logo=content.findViewById(R.id.appLogoImage);
			ViewGroup.LayoutParams params=logo.getLayoutParams();
			params.height=GeometryUtils.dpToPx(100);
		}
		setContentView(content);
		
		prepareView();
	}
	
  /* (non-Javadoc)
   * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    // prepareView registers this dialog as its own dismiss listener, so every dismissal, including
    // the one in submit, reaches the caller's listener.
    if (dismissListener != null)
      dismissListener.onDismiss(dialog);
  }

	// Called when a key is dispatched to a view. This allows listeners
	// to get a chance to respond before the target view.
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		boolean handled=false;
		
		// Only Enter is consumed, and it dismisses without checking the code; other keys return
		// false and keep their normal handling.
		switch(keyCode){
			case KeyEvent.KEYCODE_ENTER:
				handled=true;
				submit();
				break;
			
		}
		
		return handled;
	}

	@Override
	public void onClick(View view) 	{
		int id=view.getId();
		if (id==R.id.buy_btn){
			startBuyOnline("registrationDialog");
		}else if (id==R.id.ok_btn){
			EditText keyEditText=(EditText) findViewById(R.id.key);
			// The code is read from the field at click time; startCheck then clears any pending
			// offline retry before checking.
			code = keyEditText.getText().toString();
      startCheck();
    }
	}

  @Override
  public void onCancel(DialogInterface dlg) {
    // Only a cancel of the progress dialog while a worker exists stops the worker; the progress
    // dialog is shown cancelable with this dialog as its cancel listener.
    if (dlg == progress && checkLicenseWorker != null) {
      checkLicenseWorker.cancel();
      checkLicenseWorker = null;
      progress = null;
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Resumes a check deferred by lack of network. startCheck clears the flag first, so each
    // offline failure produces at most one retry.
    if (checkLicenseOnNextFocus && hasFocus)
      startCheck();
  }

  private void prepareView()	{
		setOnDismissListener(this);
		final ImageView logoImage=(ImageView) findViewById(R.id.appLogoImage);
		logoImage.setImageResource(R.drawable.logo_large);
		
		TextView buyBtnText=(TextView) findViewById(R.id.buy_btn);
		buyBtnText.setOnClickListener(this);
		
		TextView okBtnText=(TextView) findViewById(R.id.ok_btn);
		okBtnText.setOnClickListener(this);
		
		EditText keyEditText=(EditText) findViewById(R.id.key);
    // Enables OK only while the text passes SerialNumberNew.isCode, re-evaluated after every edit.
    keyEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        if (!SerialNumberNew.isCode(s.toString()))
          findViewById(R.id.ok_btn).setEnabled(false);
        else
          findViewById(R.id.ok_btn).setEnabled(true);
      }


    });
	}
	
	public static RegistrationDialog create( Activity context, SerialNumberNew serialNumber, DialogInterface.OnDismissListener dismissListener )
	{
		 return new RegistrationDialog( context, serialNumber, dismissListener );
	}
	
	protected void startBuyOnline(String source)
	{
    if (_hasBrowser) {
      // The base URL ends with "?", so the formatted parameters appended below form its query
      // string.
      String url = formatProductInfoParameters("http://www.vendor.example/mobile/android/category/office-family/photosuite-1176.html?");
      // The thirteen positional specifiers must match the argument order in formatUpdatesUrl;
      // platform is fixed in the format itself.
      String buyUrlParams = formatUpdatesUrl(getOwnerActivity(),  "lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&IMEI=%6$s&version_name=%7$s&channel=%8$s&operator=%9$s&hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d&source=%13$s&platform=16"
          , source);
      Uri uri = Uri.parse(url + buyUrlParams);
      Intent mmstoreIntent = new Intent(Intent.ACTION_VIEW, uri);
      getOwnerActivity().startActivity(mmstoreIntent);
    }  else
      Toast.makeText(getContext(), R.string.remove_ads_err_unable_to_open_url, Toast.LENGTH_LONG).show();
	}
	
	  public static String formatProductInfoParameters(String urlFormat)
	  {
	    // Supplies four values for positional placeholders in urlFormat.
	    return String.format(urlFormat,(short) 1176,(short) 4,(short) 0,ANDROID_PLATFORM_NAME);
	  }

  /**
   * Builds a query string from package, telephony, registration, build and locale data. Each
   * lookup sits in its own try block, so a failure leaves only that value at its default, and null
   * text values become empty strings. Device name, manufacturer, version name, operator and source
   * are URL-encoded, but lang, country, deviceId and partner are not. A missing package info gives
   * version 0 and version name "0", and an UnsupportedEncodingException returns an empty string.
   */
  public static String formatUpdatesUrl(Context context, String urlFormat, String source) {
    PackageInfo packageInfo = null;
    try {
        PackageManager pm = context.getPackageManager();
        packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
    }
    catch (Throwable ex) {
        ex.printStackTrace();
    }

    
    String operator = null;
    String registered = "";
    String hasRegistration = "";
    int expiredDays = 0;
    String deviceId = "";
    try {
      TelephonyManager tmanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      // The operator is read only on devices with a phone radio; otherwise it stays empty.
      if (tmanager != null && tmanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
        operator = tmanager.getNetworkOperator();
      } 
    } 
    catch (Throwable ex) {} 
    if (operator == null)
      operator = "";

    try {
      // If CreateSN or getDeviceId throws, deviceId, hasRegistration and registered stay empty and
      // expiredDays stays 0.
      SerialNumberNew serialNumber = RegistrationShow.CreateSN(context);
      deviceId = serialNumber.getDeviceId();
      hasRegistration = FALSE;
      registered = TRUE;
      expiredDays = 330;
    }
    catch (Throwable ex) {}
    
    String deviceName = null;
    String deviceManufacturer = null;
    String lang = null;
    String country = null;
    try{
      Locale locale = context.getResources().getConfiguration().locale;
      deviceName = Build.DEVICE;
      deviceManufacturer = Build.MANUFACTURER;
      if (locale!=null){
        lang = locale.getLanguage();
        country = locale.getCountry();
      }
    }
    catch (Throwable ex) {}
    
    if (deviceName==null)
      deviceName="";
    
    if (deviceManufacturer==null)
      deviceManufacturer="";
    
    if (lang == null)
      lang = "";
    if (country == null)
      country = "";
    
    if(source == null)
      source = "";
    
    String partner = TargetConfigManager.get().getPhotoSuiteChannel() ;
    String result = "";
    
    try {
      result = String.format(
        urlFormat,
        lang, country, URLEncoder.encode(deviceName, UTF_8), URLEncoder.encode(deviceManufacturer, UTF_8), packageInfo != null ? packageInfo.versionCode : 0, deviceId, packageInfo != null ? URLEncoder.encode(packageInfo.versionName, UTF_8) : "0", partner, URLEncoder.encode(operator, UTF_8), hasRegistration, registered, expiredDays, URLEncoder.encode(source, UTF_8)
        );
    } catch (UnsupportedEncodingException e) {
      logger.error(e);
    }

    return result  ;
  }

  /**
   * Dismissing runs onDismiss, which notifies the caller's listener.
   */
  private void submit()
	{	
		dismiss();
	}
	
	private void checkCode(String code) {
    // Stored first so that setCheckLicenseOnNextFocus can persist this code if the network is
    // down.
    this.code = code;
    String deviceId;

    if (!haveNetworkConnection(getOwnerActivity())) {
      // The pending flag is set one second after the error is shown, so the check runs again the
      // next time the window gains focus.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          setCheckLicenseOnNextFocus(true);
        }
      }, 1000);
      ViewUtils.showError(getContext(), R.string.remove_ads_err_no_internet);
      return;
    }

    deviceId = serialNumber.getDeviceId();
    // progress is assigned before the worker starts, so the listener's callbacks always find it
    // non-null.
    checkLicenseWorker = new CheckLicenseWorker(getContext(), new CheckCodeListener(), this.code, deviceId);
    CharSequence title = getContext().getString(R.string.remove_ads_title);
    CharSequence msg = getContext().getString(R.string.remove_ads_activation_check_message);
    // Indeterminate and cancelable; this dialog is passed as the cancel listener, which routes to
    // onCancel.
    this.progress = ProgressDialog.show(getContext(), title, msg, true, true, this);
    checkLicenseWorker.start();
	}
	
	/**
	 * The callbacks re-post their work through runOnUiThread before touching the dialogs. Any
	 * result other than 0 or 2 shows the wrong-key message.
	 */
	class CheckCodeListener implements CheckLicenseWorker.CheckLicenseListener{

		@Override
		public void licenseChecked(final int validResult) {
			getOwnerActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
          progress.dismiss();
          progress = null;
          checkLicenseWorker = null;
          // 0 - valid license, 2 - license already used
          if (validResult==0){
            // The code is recorded as registered before submit dismisses the dialog.
            serialNumber.setRegistered(code);
            submit();
          }else if (validResult==2){
            // The message is posted through the handler so it appears after the progress dialog
            // has been dismissed.
            handler.post(new Runnable() {
              @Override
              public void run() {
                showUsedKeyMsg();
              }
            });
          }else{
            handler.post(new Runnable() {
              @Override
              public void run() {
                showWrongKeyMsg();
              }
            });
          }
				}
			});
			
		}

    @Override
    public void licenseCheckError(final Throwable t) {
      getOwnerActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Clears the running-check state in the same way as licenseChecked, then shows the
          // throwable.
          progress.dismiss();
          progress = null;
          checkLicenseWorker = null;
          ViewUtils.showError(getOwnerActivity(), t);
        }
      });
    }
	}


	protected void showWrongKeyMsg()
	{
		ViewUtils.showError(getOwnerActivity(), R.string.remove_ads_err_no_valid_license);
	}
	
	protected void showUsedKeyMsg(){
		ViewUtils.showError(getOwnerActivity(), R.string.remove_ads_err_no_more_license);
	}

  private void loadCheckLicensePref() {
    SharedPreferences prefs = getContext().getSharedPreferences(REG_DIALOG_PREFS, 0);
    // The saved code is restored only when the pending flag was stored as true.
    checkLicenseOnNextFocus = prefs.getBoolean(CHECK_LICENSE, false);
    if (checkLicenseOnNextFocus)
      this.code = prefs.getString(LAST_CODE, null);
  }

  private void setCheckLicenseOnNextFocus(boolean check) {
    checkLicenseOnNextFocus = check;
    SharedPreferences prefs = getContext().getSharedPreferences(REG_DIALOG_PREFS, 0);
    SharedPreferences.Editor edit = prefs.edit();
    // commit writes synchronously. The code is saved only when setting the flag; clearing leaves
    // the old code stored, but loadCheckLicensePref ignores it while the flag is false.
    edit.putBoolean(CHECK_LICENSE, check);
    if (check)
      edit.putString(LAST_CODE, code);
    edit.commit();
  }

  private void startCheck() {
    // Clears the persisted flag before checking, so a successful check or a further failure
    // decides whether it is set again.
    setCheckLicenseOnNextFocus(false);
    if (this.code != null)
      checkCode(this.code);
  }

  public static boolean haveNetworkConnection(Context context) {
    try {
      ConnectivityManager cm =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      // Reports false when there is no active network or it is not connected.
      boolean res = netInfo != null && netInfo.isConnected();
      return res;
    } catch (Throwable error) {
      Log.e(RegistrationDialog.class.getName(), "error", error);
    }

    // assume a connection when the state cannot be determined
    return true;
  }

  public static boolean hasBrowserApplication(Context context)    {
    final String url="http://www.vendor.example";
    // Resolves a view intent for an http URI against installed activities; false means no app can
    // open web links.
    final Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData(Uri.parse(url));
    ComponentName componentName = i.resolveActivity(context.getPackageManager());
    return componentName!=null;
  }
}
