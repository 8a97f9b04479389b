/*
 * Loads a project from a directory while a spinner shows, and installs it as the current
 * ProjectContext. executeTask builds the context and registers it only if construction succeeds,
 * keeping any Throwable for postExecute. postExecute shows a short out-of-memory toast, an error
 * dialog for other failures, or calls the listener on success.
 */
package com.fenlerel.msgs.ui.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.dlg.TaskWithSpinner;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.exceptions.ErrorManager;
import com.fenlerel.msgs.exceptions.ErrorReport;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;

public class ReadProjectTask extends TaskWithSpinner {

	public static final MsgsLogger logger = MsgsLogger.get(ReadProjectTask.class);
	
	private Listner listner;
	private Throwable throwable;
	private File directory;
	private Activity activity;
	ProjectContextListener contextListener;
	
	public ReadProjectTask(Activity activity, ProjectContextListener contextListener, 
			File directory, Listner listner) {
		super(activity);
		this.listner = listner;
		this.contextListener = contextListener;
		this.activity = activity;
		this.directory = directory;
		
	}
	
	@Override
	protected void preExecute() {
	}

	@Override
	protected void executeTask() {
		ProjectContext context = null;
		try {
			context = new ProjectContext(directory, contextListener, activity, false);
		} catch (Throwable t) {
			logger.error(t);
			this.throwable = t;
			return;
		}
		
		// Reached only when construction succeeded, so a failed read never calls
		// ProjectContext.set.
		ProjectContext.set(getContext(), context);
	}
	
	@Override
	protected void postExecute() {
		
		if(throwable != null) {
			// Running out of memory is reported as the project being too large, instead of through
			// the general error dialog.
			if(throwable instanceof OutOfMemoryError) {
				Toast.makeText(getContext(), getContext().getString(R.string.err_project_too_large), Toast.LENGTH_SHORT).show();
			} else {
				ErrorManager.showErrorDialog(activity, new ErrorReport(throwable));
			}
		} else {
			listner.onProjectReadSuccess();
		}
	}
	
	public interface Listner {
		public void onProjectReadSuccess();
	}
}
