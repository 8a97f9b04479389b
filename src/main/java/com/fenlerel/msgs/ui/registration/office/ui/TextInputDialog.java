/*
 * Asks the user for text in an AlertDialog and reports the result to an OnInputListener, tagged
 * with the caller's command id. onCreate inflates the layout and routes OK, Cancel and an optional
 * neutral button to this class's onClick. onStart fills the label and edit field and keeps OK
 * disabled while the field is empty. On OK, onClick runs the validator before passing the text on;
 * back-button cancels arrive through onCancel.
 */
package com.fenlerel.msgs.ui.registration.office.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerel.msgs.R;

public class TextInputDialog extends AlertDialog implements 
		DialogInterface.OnClickListener, 
		TextWatcher, 
		DialogInterface.OnCancelListener 
{

	
	/**
	 * canAcceptText decides whether OK delivers the text; getErrorMessage supplies the text shown
	 * for rejected input where the validation subclass uses it.
	 */
	public interface TextInputValidator {

		String getErrorMessage();
		boolean canAcceptText(int callerCommand, String text);
	}
	
	public interface OnInputListener {
		void onTextInput(int callerCommand, String text);
		void onNeutralButton(int callerCommand);
		//should be triggered even if cancel button pressed
		//or when dialog was cancelled (by pressing 'back' button for example)
		void textInputCanceled(int callerCommand); 
	}
	
	
	private View _view;
	private OnInputListener _listener;
	protected TextInputValidator _validator;
	/**
	 * String resource id used as the label above the edit field.
	 */
	private int _labelId;
	private String _text;
	/**
	 * String resource id used as the dialog title.
	 */
	private int _titleId;
	//callerCommand - additional parameter so that one client
	//could define dialogs and distinguish different text types that
	//begin input 
	protected int _callerCommand;
	/**
	 * Stays 0 from the shorter constructor, which means no neutral button is added.
	 */
	int _neutralBtnTitle;

	public TextInputDialog( Context ctx, 
			int callerCmd, 
			OnInputListener l, 
			TextInputValidator v, 
			int dialogTitleId, 
			int labelId, 
			String text) 
	{
		super(ctx);
		_listener = l;
		_validator = v;
		_titleId = dialogTitleId;
		_labelId = labelId;
		_text = text;
		_callerCommand = callerCmd;
	}
	
	public TextInputDialog( Context ctx, 
			int callerCmd, 
			OnInputListener l, 
			TextInputValidator v, 
			int dialogTitleId, 
			int labelId, 
			String text, 
			int neutralBtnTitleId) 
	{
		this(ctx, 
				callerCmd, 
				l, 
				v, 
				dialogTitleId, 
				labelId, 
				text);
		
		// Assigned after delegating, so only this constructor can request a neutral button.
		_neutralBtnTitle = neutralBtnTitleId;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Context context = getContext();
		_view = LayoutInflater.from(context).inflate(R.layout.text_input_dialog, null);
		setView(_view);
		setTitle(_titleId);
		setButton(BUTTON_POSITIVE, context.getString(R.string.common_ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.common_cancel), this);
		if (_neutralBtnTitle != 0)
			setButton(BUTTON_NEUTRAL, getContext().getString(_neutralBtnTitle), this);
		setOnCancelListener(this);
		// Title, view and buttons are set before super.onCreate, which lays out the alert with
		// them.
		super.onCreate(savedInstanceState);
	}
	
	/*
	 * Here we fill fields with the data passed to dialog.
	 */
	@Override
	protected void onStart()
	{
		inputLabel().setText(_labelId);
		inputEdit().setText(_text);
		// Attached after setText, so the initial text does not trigger afterTextChanged.
		inputEdit().addTextChangedListener(this);
		// Empty initial text starts with OK disabled; typing a character re-enables it through
		// afterTextChanged.
		if (_text.length() == 0)
			getButton(BUTTON_POSITIVE).setEnabled(false);

	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		setOnCancelListener(null);
		_view = null;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (which == BUTTON_POSITIVE) 
		{
			//user clicked ok
			_text = inputEdit().getText().toString();
			// The text is read from the field at click time, stored in _text, and checked with the
			// caller's command id.
			if (_validator.canAcceptText(_callerCommand, _text)) {
				_listener.onTextInput(_callerCommand, _text);
				dismiss();
			} else {
				// Rejected text is reported to the listener as a cancellation for the same
				// command.
				_listener.textInputCanceled(_callerCommand);
			}
		}
		else if (which == BUTTON_NEGATIVE) 
		{
			_listener.textInputCanceled(_callerCommand);
		}
		else if (which == BUTTON_NEUTRAL)
		{
			_listener.onNeutralButton(_callerCommand);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) 
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) 
	{
		// Example: deleting the last character leaves length 0 and disables OK; typing one
		// character enables it again.
		getButton(BUTTON_POSITIVE).setEnabled(s.toString().length() != 0);
	}
	
	protected TextView inputLabel() {
		return ((TextView)findViewById(R.id.text_input_label));
	}

	protected EditText inputEdit() {
		return ((EditText)findViewById(R.id.text_input_edit));
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		//called when the dialog is cancelled, e.g. by the back button
		if (_listener != null) {
			_listener.textInputCanceled(_callerCommand);
		}
	}
	
}
