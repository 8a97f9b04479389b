/*
 * Saves the current project on an AsyncTask. onPreExecute shows a please-wait dialog and runs
 * onStart on the UI thread. doInBackground saves the ProjectContext with the finish flag and then
 * runs any additional tasks. onPostExecute hides the dialog and either rethrows a caught failure
 * as a RuntimeException on the UI thread or runs onEnd.
 */
package com.fenlerel.msgs.ui.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.ui.PleaseWaitDlg;
import com.fenlerel.msgs.utils.MsgsLogger;

public class SaveProjectTask extends AsyncTask<Void, Void, Void> {
	
	private boolean finish;
	private Context context;
	private Throwable exception;
	public static final MsgsLogger logger = MsgsLogger.get(SaveProjectTask.class);
	private Runnable onStart;
	private Runnable onEnd;
	private Runnable additionalTasksToDo;
	
	public SaveProjectTask(Context context, boolean finish) {
		// The chained constructors leave onStart null, and this one leaves onEnd null too; both
		// callbacks are optional.
		this(context, finish, null);
	}
	
	public SaveProjectTask(Context context, boolean finish, Runnable onEnd) {
		this(context, finish, null, onEnd);
	}
	
	public SaveProjectTask(Context context, boolean finish, Runnable onStart, Runnable onEnd) {
		this.context = context;
		this.finish = finish;
		this.onStart = onStart;
		this.onEnd = onEnd;
	}
	
	/**
	 * will be executed in the doInBackground method 
	 * @param additionalTasksToDo
	 * @return this
	 */
	public SaveProjectTask setAdditionalTasksToDo(Runnable additionalTasksToDo) {
		this.additionalTasksToDo = additionalTasksToDo;
		return this;
	}
	
	public void execute() {
		super.execute((Void) null);
	}
	
	
	@Override
	protected void onPreExecute() {
		
		logger.debug("on save project task start");
		
		PleaseWaitDlg.show(context);
		
		if(this.onStart != null)
			this.onStart.run();
	}

	@Override
	protected Void doInBackground(Void... args) {
		
		try {
			
			ProjectContext.get(context).saveProjectContext(this.finish);
			
			// Skipped when saving throws, since control jumps straight to the catch.
			if(this.additionalTasksToDo != null)
				this.additionalTasksToDo.run();
			
		} catch (Throwable t) {
			this.exception = t;
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		logger.debug("on save project task over");
		
		PleaseWaitDlg.hide();
		
		if(exception != null) {
			// onEnd is not run when the save or the additional tasks failed.
			throw new RuntimeException(exception);
		} else if(this.onEnd != null)
			this.onEnd.run();
	}
}
