/*
 * Handles the share command. If the editor is locked, the action only unlocks it. Otherwise it
 * records a share analytics event and opens the export dialog in share mode, with this object as
 * the listener. When the dialog reports an exported file, onExported sends that file through the
 * system share chooser.
 */
package com.fenlerel.msgs.editor.actions;

import android.content.Intent;
import android.net.Uri;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.editor.dialogs.ExportAsDlg;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.model.ExportType;
import com.fenlerel.msgs.utils.Analytics;

import java.io.File;

public class ActionShare extends Action implements ExportAsDlg.Listener {
	private MainActivityLayout layout;

	public ActionShare(MainActivityLayout activity) {
		super(activity.getEditor(), R.string.action_share);
		layout = activity;
	}

	@Override
	public void execute() {
		if (getEditor().isLocked()) {
			getEditor().unlock();
			return;
		}
		layout.sendEvent(Analytics.Output.share);
		new ExportAsDlg(getEditor(), ExportAsDlg.DialogType.share, this).show();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void onExported(File file, ExportType type) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// Spaces are swapped for underscores only in the name used to look up the MIME type; the
		// attached Uri still points at the unchanged file.
		String fileName = file.getAbsolutePath().replaceAll(" ", "_");
		String mimetype = FileUtils.getMimeType(fileName);
		shareIntent.setType(mimetype);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				getContext().getString(R.string.action_share_content_text));
		getContext().startActivity(
				Intent.createChooser(shareIntent, getContext().getString(R.string.action_share_chooser_title)));
	}
}
