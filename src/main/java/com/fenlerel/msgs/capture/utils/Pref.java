/*
 * Base for one camera parameter shown as a ListPreference: subclasses supply the options, the
 * current selection, string conversion and the flattened camera parameters. createPreference adds
 * the list only when there is a real choice. The change listener applies the picked value and
 * saves the whole flattened parameter set to default SharedPreferences.
 */
package com.fenlerel.msgs.capture.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.fenlerel.msgs.opengles.camera.CameraId;

import java.util.ArrayList;
import java.util.List;

public abstract class Pref<T> implements Preference.OnPreferenceChangeListener {

	private String		key;
	private String		title;
	private CameraId	cameraId;
	private Context		context;

	private ListPreference	listPreference;

	protected Pref(String key, String title, CameraId cameraId, Context context) {
		this.key = key;
		this.title = title;
		this.cameraId = cameraId;
		this.context = context;
	}

	public boolean isSupported() {
		List<T> options = getOptions();
		// A single option offers no choice, so null, empty and one-element lists all count as
		// unsupported.
		return options != null && options.size() > 1;
	}

	public abstract List<T> getOptions();

	public abstract T getSelection();

	public abstract void setSelection(T t);

	public abstract T fromString(String str);

	public abstract String toString(T t);

	protected abstract String getParametersClassName();

	protected abstract String getFlattenedParameters();

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public void createPreference(Context context, PreferenceScreen screen) {
		if (isSupported()) {

			List<String> values = new ArrayList<String>();
			for (T t : getOptions()) {
				values.add(toString(t));
			}
			listPreference = new ListPreference(context);
			// The camera id prefix keeps the same setting separate for each camera.
			listPreference.setKey(cameraId + "." + key);
			listPreference.setTitle(title);
			listPreference.setDialogTitle(title);
			// The %s format makes the summary show the chosen entry.
			listPreference.setSummary("%s");
			// Entries and entry values are the same strings, so the stored value is exactly what
			// fromString parses back.
			listPreference.setEntries(values.toArray(new String[values.size()]));
			// The Sony camera's events report no current focus mode, so a selection may be unset.
			if (getSelection() != null) listPreference.setValue(toString(getSelection()));
			listPreference.setEntryValues(values.toArray(new String[values.size()]));
			listPreference.setOnPreferenceChangeListener(this);

			screen.addPreference(listPreference);
		}
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String stringNewValue = String.valueOf(newValue);
		// The raw value replaces the %s summary format from here on.
		listPreference.setSummary(stringNewValue);

		T t = fromString(stringNewValue);
		setSelection(t);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences
		        .edit()
		        .putString(cameraId.id + "." + cameraId.external + "." + getParametersClassName(),
		                getFlattenedParameters()).commit();

		// Returning true lets the ListPreference store the new value.
		return true;
	}

}
