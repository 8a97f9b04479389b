/*
 * Shows the About screen: on creation it sets the layout, starts a staggered slide-in of its
 * sections, wires section taps to content viewers, fills in the installed version name, enables
 * the Up button and hides the site links when TargetConfig says so. Sections slide up from below
 * in groups started 50 ms apart. When the last group finishes, the holder's background is cleared
 * and the app logo spins half a turn. Tapping the header or one of the four text sections opens a
 * web page or a bundled asset through WebActivity. The changelog asset is read here, has its
 * version and build date placeholders filled in, and is passed as data.
 */
package com.fenlerel.msgs.ui.project;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlerel.msgs.R;
import com.fenlerel.msgs.ui.registration.TargetConfig;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AboutActivity extends SherlockFragmentActivity implements View.OnLongClickListener, View.OnClickListener {

  public static final MsgsLogger logger = MsgsLogger.get(AboutActivity.class);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_about);

    setupAnimations();
    setupListeners();
    setupVersionInfo();
    setupActionBar();
    hideLinksIfNeeded();
  }

  /**
   * INVISIBLE rather than GONE keeps the links' space in the layout, so the surrounding views do
   * not shift.
   */
  private void hideLinksIfNeeded() {
    findViewById(R.id.about_for_more_products).setVisibility(
        (TargetConfig.showFenleRelLinks)?(View.VISIBLE):(View.INVISIBLE));
    findViewById(R.id.aboutLinkToFenleRel).setVisibility(
        (TargetConfig.showFenleRelLinks)?(View.VISIBLE):(View.INVISIBLE));
  }

  private void setupAnimations() {
    View aboutHeader = findViewById(R.id. aboutHeader);
    View aboutChangelog = findViewById(R.id. aboutChangelog);
    View aboutTerms = findViewById(R.id.aboutTerms);
    View aboutPrivacy = findViewById(R.id.aboutPrivacy);
    View aboutThirdParty = findViewById(R.id.aboutThirdParty);

    View separator1 = findViewById(R.id.separator1);
    View separator2 = findViewById(R.id.separator2);
    View separator3 = findViewById(R.id.separator3);
    View separator4 = findViewById(R.id.separator4);

    // Each section is paired with the separator under it so both slide together; only the last
    // group passes a listener, which fires once the whole sequence has ended.
    View[] headerAniGroup = {aboutHeader, separator1};
    setupTranslateAnimation(headerAniGroup, 0, null);

    View[] firstAniGroup = {aboutChangelog, separator2};
    setupTranslateAnimation(firstAniGroup, 50, null);

    View[] aniGroup2 = {aboutTerms, separator3};
    setupTranslateAnimation(aniGroup2, 100, null);

    View[] aniGroup3 = {aboutPrivacy, separator4};
    setupTranslateAnimation(aniGroup3, 150, null);

    View[] aniGroup4 = {aboutThirdParty};
    setupTranslateAnimation(aniGroup4, 200, new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Setting background resource 0 removes the holder's background; the null check skips this
        // if the layout lacks the holder.
        View holder = findViewById(R.id. aboutAnimatedItemsHolder);
        if (holder != null) {
          holder.setBackgroundResource(0);
        }

        final ImageView imageView = (ImageView) findViewById(R.id.appLogoImage);
        // Spins the logo from 180 to 360 degrees about its own centre, once, over 700 ms with
        // deceleration.
        RotateAnimation anim = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
        anim.setDuration(700);
        imageView.startAnimation(anim);
      }

    });
  }

  private void setupTranslateAnimation(View[] views, int delay, Animation.AnimationListener animListener) {
    // Each view slides from one parent height below to its place in 400 ms. Fill-before keeps it
    // displaced during its start offset, and fill-after holds the end position. For example, the
    // 150 ms group waits displaced, then moves, finishing at 550 ms; the 200 ms group ends at 600
    // ms.
    int animDur = 400;
    int viewsCount = views.length;
    for (int ind = 0; ind < viewsCount; ++ind) {
      View v = views[ind];
      v.setVisibility(View.VISIBLE);
      TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
      anim.setFillEnabled(true);
      anim.setFillBefore(true);
      anim.setFillAfter(true);
      anim.setDuration(animDur);
      anim.setInterpolator(new DecelerateInterpolator());
      anim.setStartOffset(delay);

      // only the last view of the group reports the animation events
      if ((ind == (viewsCount - 1)) && (animListener != null)) {
        anim.setAnimationListener(animListener);
      }

      v.startAnimation(anim);
    }
  }

  private void setupListeners() {
    // onClick below dispatches on these same five ids.
    int []idsArr = {
        R.id. aboutHeader,
        R.id. aboutChangelog,
        R.id.aboutTerms,
        R.id.aboutPrivacy,
        R.id.aboutThirdParty
    };
    int ind;
    for (ind = 0; ind < idsArr.length; ++ind) {
      View v = findViewById(idsArr[ind]);
      v.setOnClickListener(this);
    }
  }

  private void setupVersionInfo() {
    // The name is appended to an empty string, so a lookup failure leaves the version text empty,
    // and a null versionName would show as "null".
    String version = "";
    try {
      version += getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException exception) {
      exception.printStackTrace();
    }
    TextView v = (TextView) findViewById(R.id.appVersion);
    v.setText(version);
    TextView linkToMobiSite = (TextView) findViewById(R.id.aboutLinkToFenleRel);
    // LinkMovementMethod makes links inside this text tappable.
    linkToMobiSite.setMovementMethod(LinkMovementMethod.getInstance());
  }

  private void setupActionBar() {
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // With statBarShown fixed to false, every start adds FLAG_FULLSCREEN, hiding the status bar.
    boolean statBarShown = false;
    if (statBarShown) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // No items are added; the only action bar control is the Up arrow handled below.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up finishes the activity; any other item falls through to the superclass.
    boolean handled = false;
    switch (item.getItemId()) {
      case android.R.id.home: {
        finish();
        handled = true;
        break;

      }
    }
    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public boolean onLongClick(View v) {
    Toast.makeText(this, v.getContentDescription(), Toast.LENGTH_SHORT).show();
    return true;
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.aboutHeader) {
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
    // Each line read is followed by the system line separator. If reading fails, the error is
    // logged and whatever text was read so far, possibly none, is still shown.
    String changeLog = "";
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open(getString(R.string.about_changelog_path))));
      String str;
      for (str = in.readLine(); str != null; str = in.readLine()) {
        changeLog += str + System.getProperty("line.separator");
      }
      in.close();
    } catch (Exception e) {
      logger.error(e);
    }

    String version = "";
    try {
      version += getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException exception) {
      logger.error(exception);
    }

    // build date is taken from the classes.dex entry of the installed APK, falling back to now
    Date buildDate = Calendar.getInstance().getTime();
    long time = buildDate.getTime();
    try {
      // If the APK has no classes.dex entry, getEntry returns null and the following call throws;
      // the catch leaves time at the current moment.
      ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), 0);
      ZipFile zf = new ZipFile(ai.sourceDir);
      ZipEntry ze = zf.getEntry("classes.dex");
      time = ze.getTime();
    } catch (Exception e) {
    }
    // Four or more M letters print the full month name in the default locale, followed by the
    // unpadded day and a four-digit year.
    SimpleDateFormat sdf = new SimpleDateFormat("MMMMMMMMMM d, yyyy");
    String builddate = sdf.format(new Date(time));

    // replace substitutes every occurrence of each placeholder, not just the first.
    changeLog = changeLog.replace("@version@", version).replace("@builddate@", builddate);

    logger.debug("version, date: ", version, builddate);
    logger.debug("log: ", changeLog);

    WebActivity.showData(this, changeLog);
  }

}
