/*
 * Variant of TextInputDialog that validates on every edit instead of only on OK. OK is enabled
 * only for accepted text, and non-empty rejected text shows the validator's error message on the
 * edit field.
 */
package com.fenlerel.msgs.ui.registration.office.ui;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.fenlerel.msgs.R;

public class TextInputDialogWithValidation extends TextInputDialog 
{
	
	public TextInputDialogWithValidation(
			Context ctx, 
			int callerCmd, 
			OnInputListener l, 
			TextInputValidator v, 
			int dialogTitle, 
			int labelId, 
			String text) 
	{
		super(ctx, callerCmd, l, v, dialogTitle, labelId, text);
	}

	public TextInputDialogWithValidation(
			Context ctx, 
			int callerCmd, 
			OnInputListener l, 
			TextInputValidator v, 
			int dialogTitle, 
			int labelId, 
			String text,
			int neutralBtnTitle) 
	{
		super(ctx, callerCmd, l, v, dialogTitle, labelId, text, neutralBtnTitle);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Runs the check once at start, because the initial text set in super.onStart causes no
		// change callback.
		afterTextChanged(inputEdit().getText());
	}
	
	@Override
	public void afterTextChanged(Editable s) 
	{
		String text = s.toString();

		boolean enableOk = _validator == null || _validator.canAcceptText(_callerCommand, text);
		// Empty rejected text disables OK without showing an error; a null _validator accepts any
		// text.
		String errorDescription = !enableOk && text.length() != 0 ? _validator.getErrorMessage() : null;
	
		EditText editText = (EditText)findViewById(R.id.text_input_edit);
		editText.setError(errorDescription);
		getButton(BUTTON_POSITIVE).setEnabled(enableOk);
	}

}
