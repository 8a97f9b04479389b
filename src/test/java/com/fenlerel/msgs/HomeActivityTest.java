/*
 * Tests start the home screen with Robolectric and check the licence agreement asked on first
 * start, the home grid under its custom action bar, the gallery's folder screen, forwarding a
 * shared image to the editor, the update item and analytics screen hits. Acceptance goes through
 * EditorActivityTest.acceptLicenceIfShown, whose result tells whether the agreement was shown.
 * Once accepted it is not asked again, as showsTheGridUnderItsActionBarAndStartsANewProject checks
 * with a second start.
 */
package com.fenlerel.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.msgs.editor.model.ProjectParams;
import com.fenlerel.msgs.home.BucketsFragment;
import com.fenlerel.msgs.home.HomeActionBar;
import com.fenlerel.msgs.home.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void letTheGridsLoadsEnd() throws InterruptedException {
        CrashHandlerReset.awaitBackgroundWork();
    }

    @Test
    public void firstStartAsksForTheLicenceAgreementAndDeclineFinishes() {
        // setup() runs the activity up to resumed, which shows the agreement on a first start.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // No fragment fills the content while the agreement is still open.
        assertNull(home.getSupportFragmentManager().findFragmentById(android.R.id.content));
        // The negative button declines the agreement.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aRotationDuringTheFirstStartsAgreementStillShowsOneGridAfterAccept() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Recreating while the agreement is open acts like a rotation; the agreement then has to
        // be accepted on the new instance.
        controller.recreate();
        assertTrue(EditorActivityTest.acceptLicenceIfShown());
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof HomeFragment);
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // After one more recreation exactly one fragment exists, so the restored grid was not
        // joined by a second one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void showsTheGridUnderItsActionBarAndStartsANewProject() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(EditorActivityTest.acceptLicenceIfShown());
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof HomeFragment);
        // A second start after acceptance shows no agreement, which makes acceptLicenceIfShown
        // return false.
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(EditorActivityTest.acceptLicenceIfShown());
        ShadowLooper.idleMainLooper();
        assertTrue(next.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof HomeFragment);

        // The action bar's custom view is the home bar whose title and buttons the rest of the
        // test uses.
        View bar = home.getActionBar().getCustomView();
        assertTrue(bar instanceof HomeActionBar);
        assertEquals(home.getString(R.string.app_editor_name), ((TextView) bar.findViewById(R.id.title)).getText().toString());
        View grid = home.findViewById(android.R.id.content);
        assertTrue(grid.isShown());

        bar.findViewById(R.id.new_project_blank).performClick();
        // The blank-project button starts the editor with the new-project action.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ProjectParams.INTENT_ACTION_NEW, started.getAction());
    }

    @Test
    public void galleryShowsItsFoldersAndBackReturnsHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        EditorActivityTest.acceptLicenceIfShown();
        ShadowLooper.idleMainLooper();
        TextView title = (TextView) home.getActionBar().getCustomView().findViewById(R.id.title);

        // The gallery button swaps the content to the folder list and changes the bar's title.
        home.getActionBar().getCustomView().findViewById(R.id.new_project_gallery).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(home.getString(R.string.home_grid_title_gallery), title.getText().toString());
        assertTrue(home.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof BucketsFragment);

        // Back restores the home title; only the title is checked here.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(home.getString(R.string.app_editor_name), title.getText().toString());
    }

    @Test
    public void theUpdateCheckLeavesNoDialogShowingWhereUpdateChecksAreOff() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        EditorActivityTest.acceptLicenceIfShown();
        ShadowLooper.idleMainLooper();

        // What the overflow's update item runs; this build's configuration checks for no updates.
        home.onOptionItemSelected(R.id.home_bar_update);
        ShadowLooper.idleMainLooper();
        // Passes when no dialog was ever made (null) or when the latest one is no longer showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse("a dialog stays shown", dialog != null && dialog.isShowing());
    }

    @Test
    public void passesASharedImageOnToTheEditor() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        // Only create() is run, since forwarding the share to the editor and finishing happen
        // during creation.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, send).create().get();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        // The editor gets the same send action that the home screen received.
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aScreenViewHitCarriesTheScreensName() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.getAnalyticsHandler().sendScreenEvent("Gallery");
        String hit = null;
        // Polls up to 100 times with 50 ms sleeps, about 5 seconds, for a logged screen-view hit.
        for (int i = 0; i < 100 && hit == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                // The last matching log line wins; the test then needs the screen name as the
                // hit's cd parameter.
                hit = item.msg.contains("t=screenview") ? item.msg : hit;
            }
        }
        assertTrue(hit, hit.contains("cd=Gallery"));
    }
}
