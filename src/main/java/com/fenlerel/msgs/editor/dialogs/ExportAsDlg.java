/*
 * Builds a dialog that asks for a file name and an export type, then exports the editor's project
 * in the background. DialogType sets the title, the button and the types offered, and the first
 * type is the initial choice. The positive button's handler is attached in onShow, so failed
 * checks leave the dialog open. onExport checks the name, asks before overwriting, then dismisses
 * the dialog and runs ExportTask, which exports and then calls Listener.onExported. selectedType
 * is shared: it drives the name suggestion, the target directory and the format written.
 */
package com.fenlerel.msgs.editor.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.system.error.NonFatalException;
import com.fenlerel.msgs.common.ui.confirm.ConfirmListener;
import com.fenlerel.msgs.common.ui.confirm.ConfirmType;
import com.fenlerel.msgs.common.ui.confirm.Confirmer;
import com.fenlerel.msgs.common.ui.dlg.TaskWithSpinner;
import com.fenlerel.msgs.common.ui.dlg.ViewTextAndSpinner;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.model.ExportType;
import com.fenlerel.msgs.editor.projects.StorageOptions;

import java.io.File;

public class ExportAsDlg {
	private Editor editor;
	private Listener listener;
	private AlertDialog dialog;
	private ViewTextAndSpinner viewTextAndSpinner;
	/**
	 * Starts as the first offered type and follows the spinner. exportProject reads this field
	 * when the task runs.
	 */
	private ExportType selectedType;

	public static interface Listener {
		void onExported(File file, ExportType type);
	}

	/**
	 * When the listener is of this type, the dialog also gets a Close button wired to onClose.
	 */
	public static interface CloseAppListener extends Listener {
		void onClose();
	}

	public static enum DialogType {
		/**
		 * Only export offers the mspp project format; share and result offer images only.
		 */
		export(R.string.action_export, R.string.action_export, ExportType.jpg, ExportType.png, ExportType.mspp),
		share(R.string.action_share, R.string.action_share, ExportType.jpg, ExportType.png),
		result(R.string.action_save_as, R.string.dlg_save_title_save_as, ExportType.jpg, ExportType.png);

		public int title;
		public int button;
		public ExportType[] exportTypes;

		DialogType(int title, int button, ExportType... exportTypes) {
			this.title = title;
			this.button = button;
			this.exportTypes = exportTypes;
		}

		public int getButton() {
			return button;
		}

		public ExportType[] getExportTypes() {
			return exportTypes;
		}
	}

	public ExportAsDlg(Editor editor, DialogType dialogType, Listener listener) {
		this(editor, dialogType.title, dialogType.button, dialogType.getExportTypes(), listener);
	}

	private ExportAsDlg(Editor editor, int title, int button, ExportType[] types, Listener listener) {
		this.editor = editor;
		this.listener = listener;
		// types must not be empty; its first entry picks the suggested name's extension and target
		// directory.
		selectedType = types[0];
		initContent(types);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(title);
		// Added with no listener here. initDialogOnShow replaces its click handler once the button
		// exists, so the default dismiss-on-click does not run and validation errors stay visible.
		builder.setPositiveButton(button, null);
		// With a null listener, AlertDialog's default handling just dismisses the dialog.
		builder.setNeutralButton(R.string.common_cancel, null);
		if (listener instanceof CloseAppListener) {
			builder.setNegativeButton(R.string.common_close, null);
		}
		builder.setView(viewTextAndSpinner);
		dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				initDialogOnShow();
			}
		});
	}

	public void show() {
		dialog.show();
	}

	public Context getContext() {
		return editor.getContext();
	}

	private void initDialogOnShow() {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExportAsDlg.this.onExport();
			}
		});
		// The negative button exists only when it was added for a CloseAppListener; otherwise
		// getButton gives null. Its handler calls onClose and does not dismiss the dialog itself.
		Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (button != null && listener instanceof CloseAppListener) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CloseAppListener) listener).onClose();
				}
			});
		}
	}

	private void initContent(ExportType[] types) {
		this.viewTextAndSpinner = new ViewTextAndSpinner(getContext());
		this.viewTextAndSpinner.getHintText().setText(R.string.common_name);
		this.viewTextAndSpinner.getHintSpinner().setText(R.string.common_type);
		String baseName = editor.getOutputController().getOrSuggestProjectName();
		// The suggestion uses the project name, the selected type's directory and the enum name as
		// the extension.
		String name = FileUtils.suggestExportName(baseName, getExportsDir(selectedType), selectedType.name());
		viewTextAndSpinner.getEditText().setText(name);
		Spinner typeSpinner = viewTextAndSpinner.getEditSpinner();
		// If the spinner reports this first position after the adapter is set, onTypeChanged
		// ignores it, because selectedType already equals types[0].
		typeSpinner.setSelection(0);
		TypeSpinnerAdapter typeAdapter = new TypeSpinnerAdapter(getContext(), types);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnItemSelectedListener(typeAdapter);
	}

	private void onExport() {
		String name = viewTextAndSpinner.getEditText().getText().toString();
		// An invalid name is reported before a blank one. Only a name that passes both becomes a
		// file in the selected type's directory.
		if (!FileUtils.isValid(name)) {
			viewTextAndSpinner.getEditText().setError(getContext().getString(R.string.export_error_invalid_filename));
		}
		else if (name.trim().length() == 0) {
			viewTextAndSpinner.getEditText().setError(getContext().getString(R.string.export_error_name_is_empty));
		}
		else {
			final ExportType exportType = selectedType;
			final File file = new File(getExportsDir(selectedType), name);
			FileUtils.assertParent(file);
			// An existing directory is rejected; an existing file needs confirmation; a new file
			// is exported at once.
			if (file.exists() && file.isDirectory())
				viewTextAndSpinner.getEditText().setError(getContext().getString(R.string.export_error_file_is_dir));
			else if (file.exists())
				confirmOverwrite(file, exportType);
			else
				startExportTask(file, exportType);
		}
	}

	private void confirmOverwrite(final File file, final ExportType exportType) {
		String message = getContext().getString(R.string.export_confirm_overwrite_message, file.getName());
		String title = getContext().getString(R.string.export_confirm_overwrite_title);
		Confirmer.confirm(getContext(), title, message, new Confirmer.Style(R.string.export_confirm_overwrite_yes, R.string.common_cancel, 0), new ConfirmListener() {
			@Override
			public void onResult(ConfirmType type) {
				// Any result other than ConfirmType.no goes ahead with the overwrite.
				if (type != ConfirmType.no) {
					startExportTask(file, exportType);
				}
			}
		});
	}

	/**
	 * Swaps the extension and selects the base name: "drawing.jpg" changed to png becomes
	 * "drawing.png" with "drawing" selected. A name with no dot just gets the extension added.
	 */
	private void onTypeChanged(ExportType type) {
		if (selectedType != type) {
			selectedType = type;
			String name = viewTextAndSpinner.getEditText().getText().toString();
			if (name.contains(".")) {
				name = name.substring(0, name.lastIndexOf("."));
			}
			viewTextAndSpinner.getEditText().setText(name + "." + selectedType.name());
			int stop = viewTextAndSpinner.getEditText().getText().toString().lastIndexOf(".");
			EditText editText = viewTextAndSpinner.getEditText();
			editText.setSelection(0, stop < 0 ? viewTextAndSpinner.getEditText().length() : stop);
		}
	}

	private void startExportTask(File destination, ExportType type) {
		// The name dialog closes before the task starts, so only the task's UI remains.
		dialog.dismiss();
		new ExportTask(getContext(), destination, type).start();
	}

	public class ExportTask extends TaskWithSpinner {
		private File destination;
		private ExportType type;

		protected ExportTask(Context context, File destination, ExportType type) {
			super(context);
			this.destination = destination;
			this.type = type;
		}

		@Override
		protected void executeTask() {
			exportProject(destination);
		}

		/**
		 * Reports the destination with the type captured when the task was made.
		 */
		@Override
		protected void postExecute() {
			listener.onExported(destination, type);
		}
	}

	/**
	 * Any failure, checked or not, is rethrown wrapped in NonFatalException.
	 */
	private void exportProject(File destination) {
		try {
			if (selectedType == ExportType.mspp) {
				exportProjectAsMspp(destination);
			}
			else{
				exportProjectAsImage(destination);
			}
		}
		catch (Throwable throwable) {
			throw new NonFatalException(throwable);
		}
	}

	private void exportProjectAsImage(File destination) throws Throwable {
		editor.getOutputController().exportFile(destination, selectedType.getFormat());
	}

	private void exportProjectAsMspp(File destination) {
		editor.getOutputController().exportMspp(destination);
	}

	/**
	 * A new StorageOptions is made on each call. Project files and images go to separate
	 * directories.
	 */
	private File getExportsDir(ExportType type) {
		StorageOptions storageOptions = new StorageOptions(getContext());
		return type == ExportType.mspp ? storageOptions.getExportMsppDir() : storageOptions.getExportImageDir();
	}

	/**
	 * Shows each type by its localized title rather than toString(), and also acts as the
	 * spinner's selection listener that calls onTypeChanged.
	 */
	public class TypeSpinnerAdapter extends ArrayAdapter<ExportType> implements AdapterView.OnItemSelectedListener {
		public TypeSpinnerAdapter(final Context context, final ExportType... types) {
			super(context, R.layout.widget_spinner_dropdown, types);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (view instanceof TextView) {
				((TextView) view).setText(getItem(position).getTitle(getContext()));
			}
			return view;
		}

		@Override
		public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
			View dropDownView = super.getDropDownView(position, convertView, parent);
			if (dropDownView instanceof TextView) {
				((TextView) dropDownView).setText(getItem(position).getTitle(getContext()));
			}
			return dropDownView;
		}

		@Override
		public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
			onTypeChanged(getItem(position));
		}

		@Override
		public void onNothingSelected(final AdapterView<?> parent) {
		}
	}
}
