/*
 * Asks whether to start a new project or to insert one of the closed projects, listed by date, and
 * reports the choice through Listener. The project spinner is enabled only while the Existing
 * option is checked, and that option is disabled when there are no closed projects. OK, Cancel,
 * Back and any other dismiss all lead to positiveClick or negativeClick. The detectDismiss flag
 * lets only the first of them report, so a dialog yields one of create, insert or cancel.
 */
package com.fenlerel.msgs.ui.project;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.projects.ProjectItem;
import com.fenlerel.msgs.editor.projects.ProjectItemProvider;
import com.fenlerel.msgs.editor.projects.ProjectItemProviderImplementation;

public class SelectProjectDlg {

	private Context context;
	private AlertDialog dialog;
	private Spinner projectSelectSpinner;
	private RadioGroup radioGroup;
	private RadioButton radioNew;
	private RadioButton radioExisting;
	private Listener listener;
	private Button positiveButton;
	private Button negativeButton;
	/**
	 * Cleared by OK or cancel so that the dismiss that follows does not also report cancel.
	 */
	private boolean detectDismiss = true;

	public interface Listener {
		void create();
		void cancel();
		void insert(ProjectItem projectItem);
	}

	public SelectProjectDlg(Context ctx, Listener listener) {
		this.context = ctx;
		this.listener = listener;

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setNegativeButton(R.string.common_cancel, null);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setTitle(R.string.dlg_select_project_title);

		View view = LayoutInflater.from(ctx).inflate(R.layout.select_project_dlg, null);

		projectSelectSpinner = (Spinner) view.findViewById(R.id.project_spinner);
		ProjectItemProviderImplementation provider = new ProjectItemProviderImplementation();
		// Only closed projects are offered, in the order listProjectsByDate returns them.
		ProjectSelectSpinnerAdapter projectSelectSpinnerAdapter = new ProjectSelectSpinnerAdapter(ctx, provider.listProjectsByDate(ProjectItemProvider.State.CLOSED_ONLY));

		projectSelectSpinner.setAdapter(projectSelectSpinnerAdapter);
		// Starts disabled because New is the default choice, set at the end of the constructor.
		projectSelectSpinner.setEnabled(false);

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back calls negativeClick and also dismisses through the dismiss listener; the
				// cleared detectDismiss makes sure cancel is reported only once.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					negativeClick();
				}
				// Returning false leaves the normal Back handling in place, so the dialog still
				// closes.
				return false;
			}
		});

		builder.setView(view);
		dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override public void onShow(DialogInterface dialog) {
				// The buttons exist only once the dialog is shown, so their listeners are attached
				// here; replacing them also stops the automatic dismiss.
				positiveButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
				negativeButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						// Cleared before positiveClick so that the dismiss it triggers does not
						// also report cancel.
						detectDismiss = false;
						positiveClick();
					}
				});
				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						negativeClick();
					}
				});
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				// Covers closes not started by OK or Cancel, and reports them as a cancel.
				if (detectDismiss) negativeClick();
			}
		});

		radioGroup = (RadioGroup) view.findViewById(R.id.new_existing_radio_group);
		radioNew = (RadioButton) view.findViewById(R.id.new_project);
		radioExisting = (RadioButton) view.findViewById(R.id.existing_project);
		// An empty list disables Existing, so insert is only reachable with a selectable project.
		if (projectSelectSpinnerAdapter.getCount() == 0) {
			radioExisting.setEnabled(false);
		}
		radioExisting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					projectSelectSpinner.setEnabled(true);
				} else {
					projectSelectSpinner.setEnabled(false);
				}
			}
		});
		// New is the starting choice, so the spinner stays disabled until Existing is picked.
		radioGroup.check(R.id.new_project);
	}

	public void show() {
		dialog.show();
	}

	private void positiveClick() {
		if (radioNew.isChecked()) {
			listener.create();
		} else {
			// Takes the project at the spinner's current position from the adapter's own array.
			listener.insert(((ProjectSelectSpinnerAdapter)projectSelectSpinner.getAdapter())
					.getProjectItem(projectSelectSpinner.getSelectedItemPosition()));
		}
		dialog.dismiss();
	}

	private void negativeClick() {
		// The guard makes repeated calls, such as Back followed by the dismiss it causes, report
		// cancel only once.
		if (!detectDismiss) return;
		detectDismiss = false;
		listener.cancel();
		dialog.dismiss();
	}

	/**
	 * Shows each ProjectItem by getName in both the closed spinner and its drop-down list, and
	 * keeps the array so that a position maps back to its item.
	 */
	private class ProjectSelectSpinnerAdapter extends ArrayAdapter<ProjectItem> {
		private Context context;
		private ProjectItem[] items;

		public ProjectSelectSpinnerAdapter(Context context, ProjectItem[] items) {
			super(context, R.layout.widget_spinner_dropdown, items);
			setDropDownViewResource(R.layout.widget_spinner_dropdown);
			this.context = context;
			this.items = items;
		}

		public ProjectItem getProjectItem(int pos) {
			return items[pos];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = super.getView(position, convertView, parent);
			if (ret instanceof TextView) {
				((TextView)ret).setText(items[position].getName());
			}
			return ret;
		}

		@Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView ret = (TextView) super.getView(position, convertView, parent);
			if (ret instanceof TextView) {
				ret.setText(items[position].getName());
			}
			return ret;
		}
	}
}
