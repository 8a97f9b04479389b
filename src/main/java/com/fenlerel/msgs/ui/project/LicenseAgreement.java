/*
 * Gates a callback behind a license dialog. show runs onover at once when the stored preference
 * says the license was accepted or when this instance has already shown the dialog. Otherwise it
 * shows a bundled HTML page in a dialog. Accept stores the preference and runs onover, while
 * decline or cancel finishes the activity, so context must be a MsgsActivity.
 */
package com.fenlerel.msgs.ui.project;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.ui.activities.MsgsActivity;

public class LicenseAgreement
{
	/**
	 * Set once the dialog is displayed, so a second show call runs onover at once instead of
	 * opening another dialog.
	 */
	private boolean shown;
	private Context context;
	public static final String PREFKEY_SHOW_LICENSE_AGREEMENT = "PREFKEY_SHOW_LICENSE_AGREEMENT";

	public LicenseAgreement(Context context)
	{
		this.context = context;
	}

	public void show(final Runnable onover)
	{
		if (shown)
			onover.run();
		else
		{
			// Defaults to true, so the dialog appears on first run.
			boolean prefShow = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
					PREFKEY_SHOW_LICENSE_AGREEMENT, true);
			if (!prefShow)
				onover.run();
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.license_agreement_title));

				WebView webView = new WebView(context);
				webView.loadUrl("file:///android_asset/helpabout/licenseagreement.html");
				FrameLayout fl = new FrameLayout(context);
				// The page takes the full width and half the display height.
				fl.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						GeometryUtils.getDisplaySize(context).height() / 2));
				builder.setView(fl);

				builder.setPositiveButton(context.getString(R.string.license_agreement_btn_accept),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								// commit writes synchronously, so the preference is stored before
								// onover runs.
								SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
								prefEditor.putBoolean(PREFKEY_SHOW_LICENSE_AGREEMENT, false);
								prefEditor.commit();
								dialog.dismiss();
								shown = false;
								onover.run();
							}
						});

				// The cast throws ClassCastException if context is not a MsgsActivity.
				builder.setNegativeButton(context.getString(R.string.license_agreement_btn_decline),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								((MsgsActivity) context).finish();
							}
						});

				// Back or outside-tap cancellation is treated like declining.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						((MsgsActivity) context).finish();
					}
				});

				builder.show();

				// Set right after showing, while the dialog is still open.
				shown = true;
			}
		}
	}
}
