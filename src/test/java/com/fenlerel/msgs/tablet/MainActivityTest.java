/*
 * Drives the tablet MainActivity under Robolectric on a large landscape screen. It builds the
 * activity, accepts the first dialog with its positive button, then checks that the new project
 * has one layer and that the drawer is there. After that it clicks drawer items one after another.
 * Each click is followed by idle, so dialogs and started activities are recorded before the next
 * assertion reads the latest dialog or the next started activity.
 */
package com.fenlerel.msgs.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.fenlerel.msgs.ui.project.AboutActivity;
import com.fenlerel.msgs.ui.project.OpenProjectActivity;
import com.fenlerel.msgs.ui.project.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The classic tablet editor: past its licence gate, the editor with its drawer, whose items open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class MainActivityTest {

    /**
     * Each pass runs the main looper's queued tasks and then sleeps 50 ms, so idle(10) lets at
     * least half a second of real time pass between runs. Other tests in this package import it.
     */
    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Reads whichever alert dialog was shown last, so each call must follow the click that opens
     * the expected dialog.
     */
    private static String latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void showsTheEditorAndItsDrawerItemsOpenTheirScreens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        idle(10);
        // The positive button of the first dialog is what lets the editor go on. The longer idle
        // after it gives the project time to appear before it is inspected.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(40);

        assertEquals(1, activity.getProjectContext().getProject().getRoot().getLayers().size());
        assertNotNull(activity.findViewById(R.id.sideNav));
        assertEquals(11, ((ViewGroup) activity.findViewById(R.id.navigationDrawerHolder)).getChildCount());

        activity.findViewById(R.id.sideNavRecent).performClick();
        idle(5);
        // The Save dialog is held before its title is checked, because its neutral button is
        // clicked next.
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save", latestDialogTitle());
        // The neutral button leads to OpenProjectActivity, started for a result, so the for-result
        // queue is the one read below.
        save.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(5);
        assertEquals(OpenProjectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        activity.findViewById(R.id.sideNavSaveAs).performClick();
        idle(5);
        assertEquals("Save as", latestDialogTitle());

        activity.findViewById(R.id.sideNavHelp).performClick();
        idle(5);
        // Help and About start plain activities, not for a result. getNextStartedActivity takes
        // one recorded intent per call, so the two reads match the two clicks in order.
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.sideNavAbout).performClick();
        idle(5);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
