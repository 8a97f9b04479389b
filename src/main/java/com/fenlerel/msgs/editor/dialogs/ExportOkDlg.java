package com.fenlerel.msgs.editor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.editor.model.ExportType;

import java.io.File;

public class ExportOkDlg {
	private Context context;
	private File file;
	private ExportType type;

	public ExportOkDlg(Context context, File file, ExportType type) {
		this.context = context;
		this.file = file;
		this.type = type;
	}

	public Context getContext() {
		return context;
	}

	public File getFile() {
		return file;
	}

	public void show() {
		// A context that is not an Activity is never checked and the dialog is always shown; an
		// Activity is skipped only while finishing.
		if (!(getContext() instanceof Activity) || !((Activity) getContext()).isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.action_export);
			builder.setMessage(getContext().getString(R.string.action_export_success_message, file.getAbsolutePath()));
			if (type.equals(ExportType.mspp)) {
				builder.setNeutralButton(R.string.action_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ExportOkDlg.this.onSendFile();
					}
				});
			}
			else {
				builder.setPositiveButton(R.string.action_export_after_view_image, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ExportOkDlg.this.onViewImage();
					}
				});
				builder.setNeutralButton(R.string.action_share, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ExportOkDlg.this.onShare();
					}
				});
			}
			builder.setNegativeButton(R.string.common_close, null);
			// The Close button has a null listener, so it only dismisses the dialog.
			builder.show();
		}
	}

	private void onSendFile() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		Uri uri = Uri.fromFile(file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("application/*");
		context.startActivity(Intent.createChooser(intent, getContext().getString(R.string.action_export_after_send_project)));
	}

	private void onShare() {
		Intent share = new Intent(Intent.ACTION_SEND);
		// Spaces in the path are replaced with underscores only for the MIME lookup; the shared
		// Uri still uses the real path.
		String mimeType = FileUtils.getMimeType(file.getAbsolutePath().replaceAll(" ", "_"));
		share.setType(mimeType);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		share.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.action_share_content_text));
		getContext().startActivity(Intent.createChooser(share, getContext().getString(R.string.action_share_chooser_title)));
	}

	private void onViewImage() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		// Any image viewer may open it; the chooser reuses the View button's label as its title.
		intent.setDataAndType(uri, "image/*");
		context.startActivity(Intent.createChooser(intent, getContext().getString(R.string.action_export_after_view_image)));
	}
}
