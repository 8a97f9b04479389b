/*
 * Shows the app's about screen: logo, full name and installed version, plus rows that open the
 * main website, the changelog, terms, privacy policy and third-party notices in WebActivity.
 * onCreate sets the layout first and then runs the setup helpers, each of which looks views up in
 * that layout. onClick sends the five registered row ids to their show methods. The changelog is
 * read from an asset and its @version@ and @builddate@ placeholders are filled in before it is
 * passed as data, while the other pages are passed as asset paths or a web address. The window is
 * switched to fullscreen each time the activity starts.
 */
package com.fenlerel.msgs.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.utils.configs.TargetConfigManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AboutActivity
        extends ActionBarActivity
        implements android.view.View.OnClickListener, View.OnLongClickListener {

    /**
     * Shared logger; showChangelog sends its asset and package errors and its debug output here.
     */
    public static final MsgsLogger logger = MsgsLogger.get(AboutActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.setOrientation(this);
        // Must come before the helpers below, since each of them calls findViewById on this
        // layout.
        setContentView(R.layout.activity_about);

        loadData();
        setupListeners();
        setupVersionInfo();
        setupActionBar();
        setupFonts();

        hideLinksIfNeeded();
    }

    private void hideLinksIfNeeded() {
        // The "more products" view and the site link follow the same config flag, so they are
        // shown or hidden together; GONE also frees their layout space.
        findViewById(R.id.about_for_more_products).setVisibility(TargetConfigManager.get().shouldShowFenlerelLinks() ? View.VISIBLE : View.GONE);
        findViewById(R.id.aboutLinkToFenleRel).setVisibility(TargetConfigManager.get().shouldShowFenlerelLinks() ? View.VISIBLE : View.GONE);
    }

    private void loadData() {
        ((ImageView) findViewById(R.id.appLogoImage)).setImageResource(R.drawable.logo_large);
        ((TextView) findViewById(R.id.app_name)).setText(R.string.about_app_full_name);
    }

    private void setupFonts() {
    }

    private void setupListeners() {
        // Each id here needs a matching branch in onClick, or the view becomes clickable but does
        // nothing.
        int[] clickViewIds = {R.id.aboutLinkToFenleRel, R.id.aboutChangelog, R.id.aboutTerms, R.id.aboutPrivacy, R.id.aboutThirdParty};
        for (int viewId : clickViewIds) {
            View v = findViewById(viewId);
            v.setOnClickListener(this);
        }
    }

    private void setupVersionInfo() {
        String version = "";
        try {
            // If the lookup fails, the stack trace is printed and the version text stays empty.
            version += getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView v = (TextView)findViewById(R.id.appVersion);

        v.setText(version);

        TextView linkToMobiSite = (TextView) findViewById(R.id.aboutLinkToFenleRel);
        // LinkMovementMethod lets links inside this TextView's text respond to taps; the same view
        // also has the click listener set in setupListeners.
        linkToMobiSite.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupActionBar() {
        // Shows the up arrow; its taps arrive as android.R.id.home in onOptionsItemSelected, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Constant false, so the else branch always runs and the window goes fullscreen on every
        // start.
        boolean isStatusBarVisible = false;

        if(isStatusBarVisible)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Adds no items but returns true so the menu is still displayed.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())       {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the view's content description as a short toast; returning true marks the long press
     * as handled.
     */
    public boolean onLongClick(View v) {
        CharSequence msg = v.getContentDescription();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        return true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.aboutLinkToFenleRel) {
            showFenleRelSite();
        } else if (viewId == R.id.aboutChangelog) {
            showChangelog();
        } else if (viewId == R.id.aboutTerms) {
            showTerms();
        } else if (viewId == R.id.aboutPrivacy) {
            showPrivacy();
        } else if (viewId == R.id.aboutThirdParty) {
            showThirdParty();
        }
    }

    private void showFenleRelSite() {
        WebActivity.showWeb(this, getString(R.string.about_main_website));
    }

    private void showPrivacy() {
        WebActivity.showAsset(this, getString(R.string.about_privacy_policy));
    }

    private void showThirdParty() {
        WebActivity.showAsset(this, getString(R.string.about_third_party_path));
    }

    private void showTerms() {
        WebActivity.showAsset(this, getString(R.string.about_terms_conditions));
    }

    private void showChangelog() {
        String changelog = "";

        try {
            // Reads the changelog asset line by line and appends the platform line separator after
            // each line, so the text ends with a separator; a read failure is logged and keeps
            // whatever was read so far.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(getString(R.string.about_changelog_path))));
            String mLine = reader.readLine();
            while (mLine != null) {
                changelog = changelog + mLine + System.getProperty("line.separator");
                mLine = reader.readLine();
            }
            reader.close();
        } catch (Exception e) {
            logger.error(e);
        }

        String version = "";
        try {
            version += getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(e);
        }

        // Fallback build time is now, used whenever the APK entry below can't be read.
        long time = Calendar.getInstance().getTime().getTime();

        try {
            // Uses the modification time of classes.dex inside the installed APK as the build
            // date; any failure, including a missing entry, keeps the fallback time.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), 0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            time = ze.getTime();
        } catch (Exception ignored) {
        }

        // Ten M letters give the full month name; the day is unpadded and the year has four
        // digits, in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMMMMMMMM d, yyyy");
        String builddate = sdf.format(new Date(time));

        // Every occurrence of each placeholder is replaced; a failed version lookup puts in an
        // empty string.
        changelog = changelog.replace("@version@", version);
        changelog = changelog.replace("@builddate@", builddate);
        logger.debug("version, date: ", version, builddate);
        logger.debug("log: ", changelog);

        // The changelog goes as inline data, unlike the asset paths used for the terms, privacy
        // and third-party pages.
        WebActivity.showData(this, changelog);
    }
}
