/*
 * Builds a TextInputDialog on a bare Activity with caller command 7, a validator that rejects any
 * text containing a slash, and a listener that records each call in a list. It checks that the
 * button and label text come from app resources and that OK starts disabled on empty text. It also
 * checks that OK on rejected text reaches textInputCanceled, while OK on accepted text reaches
 * onTextInput with the command.
 */
package com.fenlerel.msgs.common.ui.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;

import com.fenlerel.msgs.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Inflates an app layout and reads app strings through R and the resource APK. */
@RunWith(RobolectricTestRunner.class)
public class TextInputDialogTest {

    @Test
    public void okFollowsTheTextAndHandsItOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<String>();
        TextInputDialog dialog = new TextInputDialog(activity, 7, new TextInputDialog.OnInputListener() {
            public void onTextInput(int callerCommand, String text) {
                got.add(callerCommand + ":" + text);
            }

            public void textInputCanceled(int callerCommand) {
                got.add("cancel");
            }

            public void onNeutralButton(int callerCommand) {
            }
        }, new TextInputDialog.TextInputValidator() {
            public boolean canAcceptText(int callerCmd, String text) {
                return !text.contains("/");
            }

            public String getErrorMessage() {
                return null;
            }
        }, R.string.common_ok, R.string.common_cancel, "");
        dialog.show();

        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.common_ok), ok.getText().toString());
        // The literal confirms a real string was resolved from the resource APK, not an id or
        // entry name.
        assertEquals("OK", ok.getText().toString());
        assertEquals(activity.getString(R.string.common_cancel), dialog.inputLabel().getText().toString());
        // The initial text is the empty last argument, so OK starts disabled.
        assertFalse(ok.isEnabled());

        dialog.inputEdit().setText("a/b");
        // Non-empty text enables OK even though the validator rejects it; the outcome shows only
        // after the click.
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Lets any posted callback run before the text changes again.
        ShadowLooper.idleMainLooper();
        dialog.inputEdit().setText("layer 2");
        ok.performClick();
        ShadowLooper.idleMainLooper();
        // The first click with "a/b" produced "cancel"; the second delivered "layer 2" prefixed by
        // command 7.
        assertEquals("[cancel, 7:layer 2]", got.toString());
    }
}
