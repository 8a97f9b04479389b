/*
 * Exports the current project into a temporary sibling directory, zips that directory into the
 * target file and removes the directory, all inside a task shown with a please-wait spinner. When
 * the task finishes, a toast shows the archive's absolute path.
 */
package com.fenlerel.msgs.ui.project;

import android.content.Context;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.dlg.TaskWithSpinner;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.io.FileUtils;
import com.fenlerel.msgs.common.io.ZipUtility;

import java.io.File;

public class ZipProgressDlg extends TaskWithSpinner {
	private static final String TMP_SUFFIX = "__tmp";

	private File file;
	
	public ZipProgressDlg(Context context, File file) {
		super(context, R.string.common_please_wait);
		this.file = file;
	}
	
	@Override
	protected void preExecute() {
		
	}

	@Override
	protected void executeTask() {
		try {
			File homeDir = file.getParentFile();
			// For a target named a.zip, the staging directory is a.zip__tmp in the same parent
			// directory.
			File projDir = new File(homeDir, file.getName() + TMP_SUFFIX);
			FileUtils.assertDirectory(projDir);
			ProjectContext projectContext = ProjectContext.get(getContext());
			projectContext.export(projDir);
			
			ZipUtility.zipDirectory(projDir, file);
			FileUtils.deleteDir(projDir);
		}
		catch (Throwable e) {
			// Any failure, checked or not, is rethrown unchecked to the task base class.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void postExecute() {
		Toast.makeText(getContext(), String.format(getContext().getString(R.string.zip_dlg_exported_message), file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
	}

}
