/*
 * Runs the export command for the main layout's editor. A locked editor is only unlocked.
 * Otherwise an analytics event is sent and an export dialog opens with this action as its
 * listener, and that dialog's callback then shows a confirmation dialog for the exported file and
 * its type.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.dialogs.ExportAsDlg;
import com.fenlerel.msgs.editor.dialogs.ExportOkDlg;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.model.ExportType;
import com.fenlerel.msgs.utils.Analytics;

import java.io.File;

public class ActionExport extends Action implements ExportAsDlg.Listener{

    private MainActivityLayout layout;

    public ActionExport(MainActivityLayout layout) {
        super(layout.getEditor(), R.string.action_export);
        this.layout = layout;
    }

    @Override
    public void execute() {
        Editor editor = getEditor();
        // A locked editor uses up the whole tap, so the user must run the action again to reach
        // the export dialog.
        if ( editor.isLocked() ) {
            editor.unlock();
        }
        else {
            layout.sendEvent(Analytics.Output.export);
            ExportAsDlg dlg = new ExportAsDlg(editor,
                    ExportAsDlg.DialogType.export, this);
            dlg.show();
        }
    }

    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onExported(File file, ExportType type) {
        final ExportOkDlg dlg = new ExportOkDlg(getContext(), file, type);
        dlg.show();
    }

}
