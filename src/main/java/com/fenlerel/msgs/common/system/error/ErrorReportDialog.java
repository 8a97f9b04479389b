/*
 * Shows an alert dialog that lets the user mail an error report, then packs the report into a zip
 * and hands it to a mail app. show() must run first: it inflates the layout and stores the attach
 * checkbox that sendReport later reads, and the Send button is the only path to sendReport. A
 * non-null dismiss listener is told of every dismissal, and a CloseListener also gets a Close
 * button. The optional file or directory is attached only when the user ticks the checkbox.
 */
package com.fenlerel.msgs.common.system.error;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.io.mail.MailUtil;
import com.fenlerel.msgs.common.system.device.DeviceInfoUtil;

import java.io.File;
import java.util.UUID;

public class ErrorReportDialog {
	private Context context;
	private OnDialogDismissListener listener;
	private Throwable throwable;
	private CheckBox attachProject;
	/**
	 * Optional file or directory offered as an attachment; null hides the checkbox and skips
	 * attaching.
	 */
	private File filesOrDirectories;

	public interface OnDialogDismissListener {
		public void onDimsiss();
	}

	/**
	 * A listener of this type adds a neutral Close button that calls onFinish; dismissal still
	 * calls onDimsiss as well.
	 */
	public static interface CloseListener extends OnDialogDismissListener {
		public void onFinish();
	}

	public ErrorReportDialog(Context context, Throwable t, File filesOrDirectories, OnDialogDismissListener listener) {
		this.context = context;
		this.listener = listener;
		this.throwable = t;
		this.filesOrDirectories = filesOrDirectories;
	}

	public Context getContext() {
		return context;
	}

	public void show() {

		View v = LayoutInflater.from(getContext()).inflate(R.layout.dlg_error, null);
		attachProject = (CheckBox) v.findViewById(R.id.attach_project);
		if (filesOrDirectories == null)
			attachProject.setVisibility(View.GONE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		if (throwable instanceof TitledException)
			builder.setTitle(((TitledException) throwable).getTitle());
		else
			builder.setTitle(R.string.error_view_title);

		builder.setView(v);
		builder.setPositiveButton(R.string.error_send_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendReport();
			}
		});
		// With a null listener the Cancel button just dismisses the dialog, which still reaches
		// the dismiss listener set below.
		builder.setNegativeButton(R.string.common_cancel, null);

		if (listener != null) {
			if (listener instanceof CloseListener) {
				builder.setNeutralButton(R.string.common_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((CloseListener) listener).onFinish();
					}
				});
			}
		}

		AlertDialog dialog = builder.create();

		// Set on the built dialog, so it fires whether Send, Cancel or Close was pressed or the
		// dialog was cancelled by back press.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null)
					listener.onDimsiss();
			}
		});

		dialog.show();

	}

	private void sendReport() {
        try {
            File errorDir = getContext().getExternalCacheDir();

            // A random UUID name gives each report its own zip in the external cache directory, so
            // repeated reports do not overwrite each other.
            File file = new File(errorDir, UUID.randomUUID().toString()+".zip");

            FileUtils.assertParent(file);

            MailUtil mailUtil = new MailUtil(file, true);

            if (attachProject.isChecked() && filesOrDirectories != null) {
                // If the ticked file is gone, a note with its absolute path goes in instead, so
                // the report still shows what was expected.
                if (filesOrDirectories.exists())
                    mailUtil.addDirContent(filesOrDirectories);
                else
                    mailUtil.addStringContent("filestatus.txt", filesOrDirectories.getAbsolutePath() + " " + "does not exist.");
            }

            DeviceInfoUtil deviceInfoUtil = new DeviceInfoUtil(getContext());
            mailUtil.addStringContent("device.txt", deviceInfoUtil.buildDeviceInfo());

            mailUtil.addThrowableContent("error.txt", throwable);

            String recepient = getContext().getString(R.string.error_repor_recepient);
            // The version name is appended in brackets, so subject text S with version 1.4 becomes
            // "S (1.4)".
            String subject = getContext().getString(R.string.error_report_subject) + " (" + DeviceInfoUtil.getVersionName(getContext()) + ")";
            String content = getContext().getString(R.string.error_report_body);
            String appPickerText = getContext().getString(R.string.error_report_app_picker);

            Intent intent = mailUtil.buildSendIntent(recepient, subject, content, appPickerText);

            context.startActivity(intent);

        } catch (Throwable throwable) {
            // Any failure while building or sending is only logged; the dialog is already closing
            // and the user sees no message.
            Log.e(ErrorReportDialog.class.getSimpleName(), throwable.getMessage(), throwable);
        }
	}

}
