/*
 * Shows a dialog that saves the current project under a chosen name and location, exports it to
 * another file format, or, in its confirmation variant, only asks whether to save or discard
 * changes. The constructor builds every view and listener up front, and show() must be called
 * afterwards. A click on Save checks the name against existing projects or files and needs a
 * second click to confirm an overwrite, which isOverwrite tracks. Only a passing click sets isOK
 * and dismisses. The dismiss listener then picks the outcome: onSaveAs for the project format, the
 * exporter for other formats, or onCancel when isOK is false.
 */
package com.fenlerel.msgs.ui.project;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextDirectoryMgr;
import com.fenlerel.msgs.editor.projects.ProjectDirectories;
import com.fenlerel.msgs.ui.SafeEditText;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SaveAsDlg {


	/**
	 * Fixed at construction; it picks the title, whether Discard appears, which rows are visible
	 * and whether the name is validated.
	 */
	private final Type type;
	private SafeEditText inputName;
	/**
	 * Folder the project is saved into; it starts as the default location and follows the location
	 * spinner.
	 */
	DialogUtility.ProjectLocation location;
	private Spinner spinnerLocation;
	/**
	 * Set only by a Save click that passes validation; the dismiss listener reads it to tell a
	 * save from a cancel.
	 */
	private boolean isOK = false;
	private boolean imgOnly = false;

	/**
	 * Stays project unless the format spinner picks another entry; that choice switches validation
	 * from project names to the export file and sends the dismiss to the exporter.
	 */
	private Exporter.Type exportType = Exporter.Type.project;
	private String lastVerifiedName = "";
	/**
	 * True after a first Save click hit an existing name, so the next click overwrites; any edit
	 * of the name clears it.
	 */
	private boolean isOverwrite = false;
	/**
	 * Proposed name from getDefaultName; a Save with this unchanged name skips the existence check
	 * when the project already has a directory.
	 */
	private String originalProjectName = "";
	private final Context context;
	/**
	 * Target of a non-project export, worked out on each Save click from the current name and
	 * format.
	 */
	File exportFile;
    private AlertDialog alertDialog;
	ExportProgressDlg.Listener exportListener;
	Exporter exporter;
	public static final MsgsLogger logger = MsgsLogger.get(SaveAsDlg.class);

	public interface Listener {
		public void onDiscard();

		public void onSaveAs(String name, File location);

		public void onCancel();
	}

	public SaveAsDlg(Context context, Listener listner) {
		this(context, Type.SaveAs, listner);
	}

	/**
	 * Save and NotificationOnly use the save title and add a Discard button; SaveAs keeps the
	 * save-as title and has only Save and Cancel.
	 */
	public SaveAsDlg(Context context, final Type type, final Listener listner) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		int titleID = R.string.save_as_dlg_title;

		this.type = type;
		this.context = context;
		if (type == Type.Save || type == Type.NotificationOnly) {
			titleID = R.string.save_dlg_title;
		}

		builder.setTitle(context.getString(titleID));
		final View view = LayoutInflater.from(context).inflate(R.layout.dlg_save_as, null);
		builder.setView(view);
		// The button listeners are null here and are replaced in the show listener, so a click
		// does not close the dialog by itself.
		builder.setPositiveButton(context.getString(R.string.save_as_dlg_save), null);
		builder.setNegativeButton(context.getString(R.string.common_cancel), null);
		if (type == Type.Save || type == Type.NotificationOnly) {
			builder.setNeutralButton(context.getString(R.string.save_as_dlg_discard), null);
		}

		//region Name edit box
		DialogUtility.attachButtonToEditText(view, R.id.name, R.id.nameBtn, context);
		inputName = (SafeEditText) view.findViewById(R.id.name);
		//endregion

		//region Location
		location = DialogUtility.ProjectLocation.getDefaultLocation(context);
		final List<DialogUtility.ProjectLocation> locations = DialogUtility.ProjectLocation.getAll(context);

		// Computed before the rows are set up, so it serves both as the initial text and as the
		// reference for the unchanged-name case.
		originalProjectName = getDefaultName(context, location);

		//use to hide rows, according to subtype
		final TableRow row1 = (TableRow) view.findViewById(R.id.saveAsRow1);
		final TableRow row2 = (TableRow) view.findViewById(R.id.saveAsRow2);
		final TableRow row3 = (TableRow) view.findViewById(R.id.saveAsRow3);
        final TableRow row4 = (TableRow) view.findViewById(R.id.saveAsRow4);
        // Based on type hide / show certain layout elements

		if (type != Type.NotificationOnly) {
            row1.setVisibility(View.VISIBLE);
            row2.setVisibility(View.VISIBLE);
            row3.setVisibility(View.VISIBLE);
            // The full save variants show the name, location and format rows and hide the
            // confirmation prompt row.
            row4.setVisibility(View.GONE);

		    inputName.setText(originalProjectName);
		    inputName.setSelectAllOnFocus(true);
            inputName.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //enable the dialog to go back to save as name, if it is overwrite.
                    if (isOverwrite) {
                        // Restores the Save label so the next click checks the edited name afresh
                        // instead of overwriting; text set by updateName also lands here.
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(context.getString(R.string.save_as_dlg_save));
                        isOverwrite = false;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

		    spinnerLocation = (Spinner) view.findViewById(R.id.location);
		    spinnerLocation.setAdapter(DialogUtility.buildAdapter(context, locations));
		    // With one location or none there is nothing to choose.
		    if (locations.size() <= 1) {
			    spinnerLocation.setEnabled(false);
		    }
		    // Preselects the entry equal to the default location, so the spinner matches the
		    // location field.
		    for (int i = 0; i < locations.size(); i++) {
			    if (location.equals(locations.get(i))) {
				    spinnerLocation.setSelection(i);
			    }
		    }
		    spinnerLocation.setOnItemSelectedListener(new NewProjectDialog.OnItemSelectedListenerAdapter() {
			    @Override public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				    location = locations.get(position);
			    }
		    });
		    DialogUtility.attachButtonToSpinner(view, R.id.location, R.id.locationBtn);

		    final Spinner spinnerType = (Spinner) view.findViewById(R.id.type);
		    Exporter.Type[] types;

		    // When set, the format list holds only the image formats; otherwise the project format
		    // comes first.
		    if (imgOnly) {
			    types = new Exporter.Type[] {
					    Exporter.Type.jpg,
					    Exporter.Type.png
			    };
		    } else {
			    types = new Exporter.Type[] {
					    Exporter.Type.project,
					    Exporter.Type.jpg,
					    Exporter.Type.png,
						Exporter.Type.mspp
			    };

		    }
		    spinnerType.setAdapter(DialogUtility.buildAdapter(this.context, types));
		    // Position 0 makes the first listed format the starting choice, and the selection
		    // listener below sets exportType from it.
		    spinnerType.setSelection(0);
		    final Exporter.Type[] spinnerArray = types;
		    spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				    logger.debug("type updated to: ", position);
				    exportType = spinnerArray[position];
				    updateName();
			    }

			    // Swaps any known extension for the chosen one; for example "Plan.png" with jpg
			    // chosen becomes "Plan" and then "Plan.jpg". An empty name, or one that already
			    // ends with the extension, is left as is, and choosing project never touches the
			    // name.
			    private void updateName() {
					if (exportType != Exporter.Type.project) {
						String current = inputName.getText().toString().trim();
						if (current.length() != 0 && !current.endsWith("."+exportType.name().toLowerCase(Locale.ENGLISH))) {
							current = trimFromExtension(current);
							inputName.setText(current + "." + exportType.name());
							logger.debug("inputName updated to: ", inputName.getText().toString());
                        }
                    }
			    }

			    public void onNothingSelected(AdapterView<?> arg0) {
			    }
		    });

		    DialogUtility.attachButtonToEditText(view, R.id.name, R.id.nameBtn, context);
			DialogUtility.attachButtonToSpinner(view, R.id.type, R.id.typeBtn);

			// Listener for when a file is finished exporting.
			exportListener = new ExportProgressDlg.Listener() {
				@Override
				public void onExport(File target) {
					// Reports where the exported file was written, using its absolute path.
					Toast.makeText(context, String.format(context.getString(R.string.export_dlg_ready_message),
							target.getAbsolutePath()), Toast.LENGTH_SHORT).show();
				}
			};

		    exporter = new Exporter(context, false, exportListener);
	    } else {
			// In the confirmation variant only the prompt row is visible, and the prompt ends with
			// the saved project title without its leading asterisks.
			row1.setVisibility(View.GONE);
			row2.setVisibility(View.GONE);
			row3.setVisibility(View.GONE);
            row4.setVisibility(View.VISIBLE);

			TextView saveAsPrompt = (TextView) view.findViewById(R.id.saveAsPrompt);
			saveAsPrompt.setText(saveAsPrompt.getText()
					+ stripModificationToken(ProjectContext.get(context).getProjectTitleIfSaved()) + "?");
		}

		alertDialog = builder.create();

		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				logger.debug("dismiss isOK: ", isOK, " type:", exportType);
				if (isOK) {
					// For a project save, the chosen folder becomes the new default directory
					// before the listener gets the trimmed name and folder.
					if (exportType == Exporter.Type.project) {
						File defaultDirectory = ProjectDirectories.getDefaultDirectory();
						ProjectDirectories.setDefaultDirectory(location.getFile(), context);
						logger.debug("old defaultDirectory", defaultDirectory, "new directory", location.getFile());

						listner.onSaveAs(inputName.getText().toString().trim(), location.getFile());
                    } else {
						// Hands the exporter the file worked out on the last Save click.
						exporter.showScaleExportOrOverrideDlg(true, exportListener, exportFile, exportType);
					}
				} else {
					// Reached for Cancel, for Discard after onDiscard, and for any other close
					// without a passing Save click.
					listner.onCancel();
				}
			}
		});
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override public void onShow(DialogInterface dialog) {
				// Replacing the button's own listener keeps the dialog open when validation fails.
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						// The confirmation variant skips all checks and goes straight to a save
						// through the dismiss listener.
						if (type != Type.NotificationOnly) {

							// Save to a folder, overwrite a file, or export to different format.
							String currentName = inputName.getText().toString().trim();
							if (exportType != Exporter.Type.project) {
								exportFile = exporter.getExportName(currentName, exportType);
							}
							// An empty name shows an error and resets the overwrite state and the
							// label, so the next click starts over.
							if (currentName.length() == 0) {
								lastVerifiedName = currentName;
								isOverwrite = false;
								inputName.setError(context.getString(R.string.dlg_new_project_err_name_empty));
								alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
										.setText(context.getString(R.string.save_as_dlg_save));
								return;
							}

							// Re-saving a project under its own name to its existing directory needs no existence check.
							if (type != Type.Save || !originalProjectName.equals(currentName)
									|| ProjectContext.get(context).getRealDirectory() == null) {

								// Check that current name is valid (this project name does not exist) OR user decided to overwrite.
								if ((exportType == Exporter.Type.project && !ProjectContextDirectoryMgr.validateName(currentName, location.getFile()))
										|| (exportType != Exporter.Type.project && (exportFile).exists())) {
									// The first click on a taken name warns and relabels the
									// button Overwrite; a second click with the same name falls
									// through to the save.
									if (!isOverwrite) {
										lastVerifiedName = currentName;
										inputName.setError(context.getString(R.string.save_as_dlg_err_project_exists));
										isOverwrite = true;
										alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
												.setText(context.getString(R.string.save_as_dlg_overwrite));
										return;
									}
								}
							}
						}
						isOK = true;
						alertDialog.dismiss();


					}
				});
				if (type == Type.Save || type == Type.NotificationOnly) {
					// Dismissing here also runs the dismiss listener, which reports onCancel
					// because isOK is still false.
					alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							logger.debug("neutral");
							listner.onDiscard();
							alertDialog.dismiss();
						}
					});
				}
			}
		});

	}

	public void show() {
		alertDialog.show();
	}

	public enum Type {
		Save, SaveAs, NotificationOnly
	}

	/**
	 * Removes each known format extension found at the end of the name, so "a.png" becomes "a";
	 * String.replace drops every occurrence of that extension text, not only the last one.
	 */
	public static String trimFromExtension(String current) {
		for (Exporter.Type type : Exporter.Type.values()) {
			if (current.endsWith("." + type.name().toLowerCase(Locale.ENGLISH))) {
				current = current.replace("." + type.name().toLowerCase(Locale.ENGLISH), "");
            }
        }
		return current;
    }

	/**
	 * Trims, drops all leading asterisks, then trims again; for example " **Plan " becomes "Plan".
	 */
	private String stripModificationToken(String title) {
		String trimmed = title.trim();
		while (trimmed.startsWith("*")) {
			trimmed = trimmed.subSequence(1, trimmed.length()).toString();
        }
		return trimmed.trim();
	}

	/**
	 * Returns the default name for the project: the saved project title, prefixed with "Copy of" for "save as".
	 * If a file with that name already exists in the location, the suffix "(1)" is appended,
	 * or an existing "(n)" suffix is increased, until no file has the same name.
	 */
	private String getDefaultName(Context context, DialogUtility.ProjectLocation location) {
		ProjectContext projectContext = ProjectContext.get(context);
		String name = projectContext.getProjectTitleIfSaved();
		name = stripModificationToken(name);

		// When doing "save as", prefix the name with "Copy of".
		if (type == Type.SaveAs) {
			final String prefix = "Copy of";
			// The prefix check stops a copy of a copy from getting a second prefix.
			if (!name.startsWith(prefix))
				name = prefix + " " + name;
		}

		// The free-name search runs for save as and for projects without a directory; a plain save
		// of a saved project keeps its title.
		if (projectContext.getRealDirectory() == null || type == Type.SaveAs) {

			File currentFile = new File(location.getFile(), name);
			logger.debug("currentFile: ", currentFile);
			while (currentFile.exists()) {

				// For example, turn "ProjectName" into "ProjectName(1)". From "ProjectName(1)" to "ProjectName(2)", etc.
				Pattern match = Pattern.compile("\\((\\d+)\\)$");
				Matcher matcher = match.matcher(name);
				if (matcher.find()) {
					String numString = matcher.group();
					// The parentheses are cut from the matched group before parsing, so "(12)"
					// yields 12 and the next candidate ends in "(13)".
					int num = Integer.parseInt(numString.subSequence(1, numString.length() - 1).toString());
					name = matcher.replaceFirst("") + "(" + (num + 1) + ")";
				} else {
					name = name + "(1)";
				}
				currentFile = new File(location.getFile(), name);
				logger.debug("currentFile: ", currentFile);
			}
		}
		return name;
	}
}
