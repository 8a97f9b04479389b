/*
 * Ends the editor when another app launched it to get an image back. show opens the export dialog
 * in result mode and passes this object as the dialog's close listener. The dialog's callbacks
 * then set the activity result and finish the activity. Both callbacks discard the editor's
 * working directory before finishing.
 */
package com.fenlerel.msgs.editor.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.fenlerel.msgs.editor.dialogs.ExportAsDlg;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.model.ExportType;

import java.io.File;

public class ProjectResultResolver implements ExportAsDlg.CloseAppListener {

    private Activity activity;
    private Editor editor;

    public ProjectResultResolver(Activity activity, Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    public Activity getActivity(){
        return activity;
    }

    public Editor getEditor(){
        return editor;
    }

    public void show() {
        new ExportAsDlg(getEditor(), ExportAsDlg.DialogType.result, this).show();
    }

    /**
     * True only for GET_CONTENT or EDIT launches; a null intent or a null action gives false.
     */
    public static boolean shouldReturnContent(Activity activity) {
        Intent intent = activity.getIntent();
        return intent != null &&
                intent.getAction() != null &&
                (intent.getAction().equals(Intent.ACTION_GET_CONTENT) ||
                        intent.getAction().equals(Intent.ACTION_EDIT));
    }

    @Override
    public void onExported(File exportedFile, ExportType exportType) {
        Intent resultIntent = new Intent();

        // The file is exposed through a FileProvider under the authority "package name + .files",
        // and the receiver is granted read permission. With a null file the result is still
        // RESULT_OK but carries no data.
        if (exportedFile != null) {
            resultIntent.setData(FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", exportedFile));
            resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        getEditor().getOutputController().discardWorkingDirectory();
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }

    @Override
    public void onClose() {
        getEditor().getOutputController().discardWorkingDirectory();
        activity.setResult(Activity.RESULT_CANCELED, null);
        activity.finish();
    }
}
