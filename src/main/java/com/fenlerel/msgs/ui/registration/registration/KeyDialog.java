/*
 * Shows a key-entry dialog themed with Theme_Sherlock, passing the listener and validator on to
 * TextInputDialogWithValidation. onStart switches the input to a phone keypad, sets a hint and
 * adds a length cap.
 */
package com.fenlerel.msgs.ui.registration.registration;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.ui.registration.office.ui.TextInputDialog;
import com.fenlerel.msgs.ui.registration.office.ui.TextInputDialogWithValidation;

public class KeyDialog extends TextInputDialogWithValidation {

	public KeyDialog(Context ctx, int callerCmd, TextInputDialog.OnInputListener listener,
			TextInputDialog.TextInputValidator validator) {
		super(new ContextThemeWrapper(ctx, R.style.Theme_Sherlock), callerCmd, listener, validator, R.string.enter_key,
				R.string.reg_enter_key, "");

	}

	@Override
	protected void onStart() {
		super.onStart();

		EditText ed = inputEdit();
		
		ed.setInputType(InputType.TYPE_CLASS_PHONE);
		ed.setHint(R.string.reg_enter_key_hint);

		// The existing filters are kept and the length filter is appended after them, so filters
		// set by the base dialog still apply; a null array yields just the length filter.
		InputFilter[] oldFilters = ed.getFilters();
		int filtersCount = oldFilters == null ? 1 : oldFilters.length + 1;
		InputFilter[] newFilters = new InputFilter[filtersCount];
		if (oldFilters != null) {
			System.arraycopy(oldFilters, 0, newFilters, 0, filtersCount - 1);
		}
		// Input is capped at 13 characters.
		newFilters[filtersCount - 1] = new InputFilter.LengthFilter(13);
		ed.setFilters(newFilters);
	}
}
