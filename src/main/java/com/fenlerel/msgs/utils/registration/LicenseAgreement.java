/*
 * Shows a license agreement dialog until the user accepts it, then lets the caller continue
 * through a listener. Acceptance is stored as false under PREFKEY_SHOW_LICENSE_AGREEMENT in the
 * default shared preferences. Declining or cancelling finishes the hosting activity, so the
 * context must be an Activity.
 */
package com.fenlerel.msgs.utils.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;

public class LicenseAgreement {
    public static final String PREFKEY_SHOW_LICENSE_AGREEMENT = "PREFKEY_SHOW_LICENSE_AGREEMENT";
    
    public static interface Listener {
        public void onAgreementConversationOver();
    }
    
    public LicenseAgreement(final Context context) {
        this.context = context;
    }
    
    /**
     * The listener runs at once when this instance already showed the dialog or the preference
     * records acceptance; otherwise it runs only after Accept, and never on decline.
     */
    public void showIfNeedsAgreement(final Listener listener) {
        if (shown) {
            listener.onAgreementConversationOver();
            return;
        } else {
            boolean prefShow = PreferenceManager.getDefaultSharedPreferences(context)
                       .getBoolean(PREFKEY_SHOW_LICENSE_AGREEMENT, true);
            if (!prefShow) {
                listener.onAgreementConversationOver();
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.license_agreement_title));
        WebView webView = new WebView(context);
        webView.loadUrl("file:///android_asset/helpabout/licenseagreement.html");
        FrameLayout frameLayout = new FrameLayout(context);
        // The web view height is half the display height reported by GeometryUtils, with full
        // width.
        frameLayout.addView(webView, new FrameLayout.LayoutParams(
                      FrameLayout.LayoutParams.FILL_PARENT,
                      GeometryUtils.getDisplaySize(context).height() / 2));
        builder.setView(frameLayout);
        builder.setPositiveButton(context.getString(R.string.license_agreement_btn_accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                edit.putBoolean(PREFKEY_SHOW_LICENSE_AGREEMENT, false);
                // commit writes synchronously before the listener runs, so a later check already
                // sees the accepted state.
                edit.commit();
                dialog.dismiss();
                shown = false;
                listener.onAgreementConversationOver();
            }
        });
        builder.setNegativeButton(context.getString(R.string.license_agreement_btn_decline), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((Activity) context).finish();
            }
        });
        builder.show();
        // Set after show; the accept handler clears it later, so a second call while the dialog is
        // open goes straight to the listener.
        shown = true;
        

    }
    
    private Context context;
    /**
     * Tracked per instance only; a new LicenseAgreement starts from false and relies on the
     * preference.
     */
    private boolean shown;

}
