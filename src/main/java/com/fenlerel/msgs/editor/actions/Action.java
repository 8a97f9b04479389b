package com.fenlerel.msgs.editor.actions;

import android.app.ProgressDialog;
import android.content.Context;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.confirm.ConfirmedListener;
import com.fenlerel.msgs.common.ui.confirm.Confirmer;
import com.fenlerel.msgs.common.ui.dlg.ProgressListener;
import com.fenlerel.msgs.common.ui.dlg.TextInputDialog;
import com.fenlerel.msgs.common.ui.select.Selector;
import com.fenlerel.msgs.editor.editor.Editor;

/**
 * Base of the editor's menu actions: a title, an enabled state and the work to run, with helpers
 * to confirm, ask for a text, pick from a list or show progress, all on the editor's context.
 */
public abstract class Action {

    private Editor editor;
    /**
     * This is a string resource id, resolved on each getTitle call.
     */
    private int title;

    protected Action(Editor editor, int title) {
        this.editor = editor;
        this.title = title;
    }

    public abstract void execute();

    public abstract boolean isEnabled();

    public Editor getEditor() {
        return editor;
    }

    public Context getContext() {
        return editor.getContext();
    }

    public String getTitle() {
        return getContext().getString(title);
    }

    /**
     * Asks the user with the action's title as the dialog title; the listener runs only on ok.
     */
    protected void confirm(int message, ConfirmedListener listener) {
        Confirmer.confirm(getContext(), getTitle(), message, listener);
    }

    /**
     * Shows a text input dialog prefilled with text; the listener gets the text only when the user
     * accepts a non-empty one.
     */
    protected void askForText(String title, String text, final TextListener listener) {
        // Cancel and the neutral button do nothing, so the listener hears only of accepted text.
        new TextInputDialog(getContext(), 0, new TextInputDialog.OnInputListener() {
            @Override
            public void onTextInput(int callerCommand, String text) {
                listener.onText(text);
            }

            @Override
            public void textInputCanceled(int callerCommand) {
            }

            @Override
            public void onNeutralButton(int callerCommand) {
            }
        }, new TextInputDialog.TextInputValidator() {
            @Override
            public boolean canAcceptText(int callerCmd, String text) {
                // Empty text cannot be accepted, so onText never receives an empty string.
                return text.length() != 0;
            }

            @Override
            public String getErrorMessage() {
                return null;
            }
        }, title, 0, text).show();
    }

    /**
     * A selector titled with the action's title; the caller adds the options and shows it.
     */
    protected Selector select() {
        return new Selector(getContext(), getTitle());
    }

    /**
     * Shows a progress dialog, then runs the listener on the editor's thread once the dialog is up
     * and closes the dialog when it returns.
     */
    protected void progress(final OnProgressStartedListener listener) {
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(getContext().getString(R.string.common_please_wait));
        // The user cannot dismiss the dialog while the work runs, because the finally block closes
        // it.
        dialog.setCancelable(false);
        dialog.show();
        // Posting the work instead of running it here means the dialog is already up when the work
        // begins.
        editor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onProgressStarted(new ProgressListener() {
                        @Override
                        public void push(int step, int outof) {
                            // Multiplying first keeps integer precision: step 3 of 12 gives 300 /
                            // 12 = 25, where 3 / 12 * 100 would give 0. outof must not be zero.
                            dialog.setProgress(100 * step / outof);
                        }
                    });
                } finally {
                    // The dialog closes even when the listener throws.
                    dialog.dismiss();
                }
            }
        });
    }

    public interface TextListener {
        void onText(String text);
    }

    public interface OnProgressStartedListener {
        void onProgressStarted(ProgressListener listener);
    }
}
