/*
 * Covers how the phone MainActivity starts, its licence gate, its side menu and saving then
 * reopening a project. It also holds the shared helpers that the other tests in this package
 * import. Starting past the licence checks that no project context exists until the licence dialog
 * is accepted. The side menu helper opens the sliding menu and indexes its items by label. The
 * reopen test builds the project browser by hand from the recorded intent and hands the browser's
 * result back to MainActivity.
 */
package com.fenlerel.msgs.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.projects.ProjectItem;
import com.fenlerel.msgs.ui.main.SideMenu;
import com.fenlerel.msgs.ui.project.OpenProjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The classic phone editor: its first-run licence gate, new project, side menu, save and reopen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class MainActivityTest {

    /**
     * Each pass runs the main looper's queued tasks and then sleeps 50 ms, so real time passes
     * between runs.
     */
    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Forty idle passes, at least two seconds of sleep, because callers use this for the licence,
     * save and new-project dialogs.
     */
    static void clickPositive() throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(40);
    }

    /** Starts the editor and accepts the licence agreement as a user would. */
    static MainActivity startPastTheLicence(Intent intent) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(10);
        // There is no project context until the licence is accepted.
        assertNull(activity.getProjectContext());
        assertEquals(activity.getString(R.string.license_agreement_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickPositive();
        return activity;
    }

    /** Side menu Recent projects, then the dialog's browse button: the project browser. */
    static OpenProjectActivity openRecentProjects(MainActivity activity) throws InterruptedException {
        // Recent projects opens a dialog whose neutral button starts OpenProjectActivity for a
        // result. Robolectric only records that start, so the browser is built here from the
        // recorded intent.
        sideMenuItems(activity).get("Recent projects").performClick();
        idle(5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(5);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        OpenProjectActivity open = Robolectric.buildActivity(OpenProjectActivity.class, request.intent).setup().get();
        idle(5);
        return open;
    }

    static Map<String, View> sideMenuItems(MainActivity activity) throws InterruptedException {
        // toggle opens the sliding menu, and the idle lets it lay out before its items are
        // collected.
        activity.toggle();
        idle(5);
        Map<String, View> items = new HashMap<String, View>();
        // Labels are the keys, so items that share a label keep only the last one found.
        collect(activity.getWindow().getDecorView(), items);
        return items;
    }

    private static void collect(View view, Map<String, View> items) {
        // Items are not searched inside; each item is keyed by its own text.
        if (view instanceof SideMenu.SideMenuItem) {
            items.put(((TextView) view).getText().toString(), view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }

    @Test
    public void decliningTheLicenceClosesTheEditorWithoutAProject() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        idle(10);
        // The negative button declines the licence.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);

        assertTrue(activity.isFinishing());
        assertNull(activity.getProjectContext());
    }

    @Test
    public void showsANewDefaultProjectPastTheLicenceAndOpensItsSideMenu() throws Exception {
        MainActivity activity = startPastTheLicence(new Intent());

        ProjectContext context = activity.getProjectContext();
        assertEquals(1, context.getProject().getRoot().getLayers().size());
        // A new project has no directory until it is saved.
        assertNull(context.getRealDirectory());

        Map<String, View> items = sideMenuItems(activity);
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        // The map keys by label, so this count is also the number of distinct labels.
        assertEquals(11, items.size());
        assertTrue(items.get("Recent projects").isShown());
    }

    @Test
    public void aSavedProjectReopensThroughOpenProjectActivity() throws Exception {
        MainActivity activity = startPastTheLicence(new Intent());
        Map<String, View> items = sideMenuItems(activity);
        items.get("Save").performClick();
        idle(5);
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) save.findViewById(R.id.name)).setText("Trip");
        // The save uses the typed name, and the project's directory must take that name.
        clickPositive();
        File saved = activity.getProjectContext().getRealDirectory();
        assertEquals("Trip", saved.getName());

        // A project that is open is not offered, so switch to a new one first.
        sideMenuItems(activity).get("New project").performClick();
        idle(5);
        // The positive button on the dialog that New project opens.
        clickPositive();
        OpenProjectActivity open = openRecentProjects(activity);
        ListView list = (ListView) open.findViewById(R.id.listView);
        assertEquals(saved, ((ProjectItem) list.getAdapter().getItem(0)).getFile());
        // Clicking row 0 sets the browser's result. Both activities run apart from each other, so
        // that result is passed to MainActivity by hand.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(activity).receiveResult(open.getIntent(), shadowOf(open).getResultCode(), shadowOf(open).getResultIntent());
        idle(40);

        // The reopened project must point at the directory that was saved.
        assertEquals(saved, activity.getProjectContext().getRealDirectory());
    }
}
