/*
 * Handles save, save as and saving before the activity closes. executeSave picks a path from the
 * type, from whether the project is dirty and from whether it already has a real directory: it may
 * close at once, open a SaveAsDlg whose listener classes save, save as or discard, or save
 * directly. Writing goes through spin, which runs the work in a TaskWithSpinner and then a
 * follow-up such as a toast or closing the activity.
 */
package com.fenlerel.msgs.editor.actions;

import android.app.Activity;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.system.error.NonFatalException;
import com.fenlerel.msgs.common.ui.dlg.TaskWithSpinner;
import com.fenlerel.msgs.editor.dialogs.SaveAsDlg;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.projects.StorageOption;
import com.fenlerel.msgs.utils.Analytics;

import java.io.File;

public class ActionSaveOrSaveAs extends Action{

	public enum Type {
		save(R.string.action_save),
		saveAs(R.string.action_save_as),
		/**
		 * finish reuses the save-as title and is the only type that sends no analytics event.
		 */
		finish(R.string.action_save_as);
		public int getTitle() {
			return title;
		}

		int title;

		Type(int title) {
			this.title = title;
		}
	}

	private Type type;
	private MainActivityLayout layout;

	public ActionSaveOrSaveAs(MainActivityLayout layout, Type type) {
		super(layout.getEditor(), type.getTitle());
		this.layout = layout;
		this.type = type;
	}

	@Override
	public void execute() {
		// execute declares no checked exceptions, so any failure from executeSave is rethrown
		// wrapped in a RuntimeException.
		try {
			executeSave();
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public void executeSave() throws Throwable {
		if ( type != Type.finish ) {
			layout.sendEvent((type == Type.save) ? Analytics.Output.save : Analytics.Output.saveAs);
		}
		// A quick unlock is tried first; if the editor stays locked, this run only unlocks and
		// saves nothing.
		getEditor().getTool().state().unlockQuicklyIfPossible();
		if (getEditor().isLocked()) {
			getEditor().unlock();
		} else {
			boolean editorDirty = getEditor().getOutputController().isProjectDirty();
			boolean hasDirectory = getEditor().getOutputController().hasRealDirectory();
			File prevDir = getEditor().getOutputController().getRealDirectory();
			// prevDir becomes the dialog's previous storage, so it is cleared when the project has
			// no real directory yet.
			if (!hasDirectory) {
				prevDir = null;
			}
			// Finishing a clean project discards the working directory and closes the activity
			// with no dialog.
			if (type == Type.finish && !editorDirty) {
				getEditor().getOutputController().discardWorkingDirectory();
				finish();
			}
			else {
				String projectName = getEditor().getOutputController().getOrSuggestProjectName();
				String saveAsProjectName = getEditor().getOutputController().suggestCopyOfProjectName();
				// Cases in order: finish without a directory asks for a name and storage and then
				// saves as; finish with a directory offers save or discard; saveAs, or save
				// without a directory, asks for a copy name; a plain save with a directory writes
				// only when dirty, so a clean save does nothing.
				if (type == Type.finish && !hasDirectory) {
					showDialog(R.string.dlg_save_title_save_changes, projectName, prevDir,
							new SaveAsAndFinishListener(), new DiscardAndFinishListener());
				}
				else if (type == Type.finish) {
					showDialog(R.string.dlg_save_title_save_changes, projectName, prevDir,
							new SaveAndFinishListener(), new DiscardAndFinishListener());
				}
				else if (type == Type.saveAs || !hasDirectory) {
					showDialog(R.string.dlg_save_title_save_as, saveAsProjectName, prevDir,
							new SaveAsAndContinueListener(), null);
				}
				else if (editorDirty) {
					spin(new Runnable() {
						@Override
						public void run() {
							getEditor().getOutputController().save();
						}
					}, new Runnable() {
						@Override
						public void run() {
							showSuccessToast();
						}
					});
				}
			}
		}

	}

	private void finish() {
		((Activity) getContext()).finish();
	}

	public void showDialog(int title, String name, File previousStorage,
			SaveAsDlg.OnOkListener listener, SaveAsDlg.OnDiscardListener onDiscard) {
		SaveAsDlg dlg = new SaveAsDlg(getContext(), title, name, previousStorage, listener, null,
				onDiscard);
		dlg.show();
	}

	/**
	 * Used for finish without a directory: it saves into a folder the user named under the chosen
	 * storage root, then shows a toast and closes the activity.
	 */
	private class SaveAsAndFinishListener implements SaveAsDlg.OnSaveAsListener {
		@Override
		public void onSaveAs(final String newName, final StorageOption storageOption) {
			spin(new Runnable() {
				@Override
				public void run() {
					tryToSaveAs(newName, storageOption.getProjectsRoot());
				}
			}, new Runnable() {
				@Override
				public void run() {
					showSuccessToast();
					finish();
				}
			});

		}
	}

	private class SaveAsAndContinueListener implements SaveAsDlg.OnSaveAsListener {
		@Override
		public void onSaveAs(final String newName, final StorageOption dir) {
			spin(new Runnable() {
				@Override
				public void run() {
					File file = new File(dir.getProjectsRoot(), newName);
					// Unlike tryToSaveAs, an existing folder is not emptied here before saving.
					FileUtils.assertDirectory(file);
					saveAs(file);
				}
			}, new Runnable() {
				@Override
				public void run() {
					showSuccessToast();
				}
			});
		}
	}

	private class SaveAndFinishListener implements SaveAsDlg.OnSaveListener {
		@Override
		public void onSave() {
			spin(new Runnable() {
				@Override
				public void run() {
					getEditor().getOutputController().save();
					// The working directory is discarded only after save returns, so a save that
					// throws leaves it in place.
					discardWorkingDirectory();
				}
			}, new Runnable() {
				@Override
				public void run() {
					showSuccessToast();
					finish();
				}
			});
		}
	}

	private class DiscardAndFinishListener implements SaveAsDlg.OnDiscardListener {
		@Override
		public void onDiscard() {
			discardWorkingDirectory();
			finish();
		}
	}

	private void tryToSaveAs(String newName, File where) {
		try {
			File file = new File(where, newName);
			// An existing target folder has its contents deleted first so the saved project
			// replaces it, and a missing folder is created; any failure is rethrown as a
			// NonFatalException.
			if (file.exists()) {
				FileUtils.deleteContents(file);
			} else {
				FileUtils.assertDirectory(file);
			}
			saveAs(file);
			discardWorkingDirectory();
		} catch (Throwable t) {
			throw new NonFatalException(t);
		}
	}

	/**
	 * The first runnable becomes the task body and the second runs from postExecute after it;
	 * callers use the second for toasts and for closing the activity.
	 */
	private void spin(final Runnable spin, final Runnable toast) {
			new TaskWithSpinner(getContext(), R.string.common_please_wait) {
				@Override
				protected void executeTask() {
					spin.run();
				}

				@Override
				protected void postExecute() {
					toast.run();
				}

			}.start();
	}

	private void showSuccessToast() {
		Toast.makeText(getContext(), R.string.action_save_successful_toast,
				Toast.LENGTH_LONG).show();
	}

	private void discardWorkingDirectory() {
		getEditor().getOutputController().discardWorkingDirectory();
	}

	private void saveAs(File file) {
		getEditor().getOutputController().saveAs(file);
	}

}
