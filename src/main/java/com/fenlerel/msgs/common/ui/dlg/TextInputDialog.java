/*
 * Shows a one-line text prompt in an AlertDialog with OK, Cancel and an optional neutral button,
 * and reports the outcome to an OnInputListener tagged with the caller's command code. The layout
 * and buttons are set up in onCreate, and the label, length limit, initial text and OK state in
 * onStart. OK is enabled only while the field is non-empty. An optional validator decides whether
 * OK delivers the text or reports a cancel.
 */
package com.fenlerel.msgs.common.ui.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;

public class TextInputDialog extends AlertDialog implements DialogInterface.OnClickListener, TextWatcher, DialogInterface.OnCancelListener {

    public TextInputDialog(Context ctx, int callerCmd, OnInputListener listener, TextInputValidator validator, int titleId, int labelId, String text) {
        // Resolves the title resource to a string and passes it to the String constructor.
        this(ctx, callerCmd, listener, validator, ctx.getString(titleId), labelId, text);
    }

    public TextInputDialog(Context ctx, int callerCmd, OnInputListener listener, TextInputValidator validator, String titleId, int labelId, String text) {
        super(ctx);
        _listener = listener;
        _validator = validator;
        _titleId = titleId;
        _labelId = labelId;
        // Null initial text becomes empty, so onStart starts with OK disabled.
        _text = text != null ? text : "";
        _callerCommand = callerCmd;
    }


    public TextInputDialog(Context ctx, int callerCmd, OnInputListener listener, TextInputValidator validator, int titleId, int labelId, String text, int neutralBtnTitle) {
        this(ctx, callerCmd, listener, validator, ctx.getString(titleId), labelId, text, neutralBtnTitle);
    }

    /**
     * A neutralBtnTitle of 0 means no neutral button is added.
     */
    public TextInputDialog(Context ctx, int callerCmd, OnInputListener listener, TextInputValidator validator, String titleId, int labelId, String text, int neutralBtnTitle) {
        this(ctx, callerCmd, listener, validator, titleId, labelId, text);
        _neutralBtnTitle = neutralBtnTitle;
    }

    int _neutralBtnTitle;

    private String _titleId;
    private int _labelId;
    private String _text;
    private View _view;
    private OnInputListener _listener;
    protected TextInputValidator _validator;
    protected int _callerCommand;
    /**
     * -1 means no length limit.
     */
    int max = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        _view = inflater.inflate(R.layout.text_input_dialog, null);
        setView(_view);
        setTitle(_titleId);

        // Buttons and view must be set before super.onCreate, which builds the AlertDialog layout
        // from them.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.common_ok), (DialogInterface.OnClickListener) this);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.common_cancel), (DialogInterface.OnClickListener) this);
        if (_neutralBtnTitle != 0) {
            setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getString(_neutralBtnTitle), (DialogInterface.OnClickListener) this);
        }
        setOnCancelListener(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // A label id of 0 hides the label instead of showing blank text.
        if (_labelId != 0)
            inputLabel().setText(_labelId);
        else
            inputLabel().setVisibility(View.GONE);
        // The filter is applied before setText, so initial text longer than max is cut to max
        // characters.
        applyMaxLength();
        inputEdit().setText(_text);
        inputEdit().addTextChangedListener(this);
        inputEdit().setSelectAllOnFocus(true);
        if (_text.length() == 0)
            ((AlertDialog) this).getButton(BUTTON_POSITIVE).setEnabled(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After a stop, a cancel is no longer reported to the listener.
        setOnCancelListener((OnCancelListener) null);
        _view = null;
    }

    /**
     * Takes effect only when applyMaxLength runs, which onStart does; call it before the dialog is
     * started.
     */
    public void setMaxLength(int max) {
        this.max = max;
    }

    public void applyMaxLength() {
        if (max != -1) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(max);
            inputEdit().setFilters(FilterArray);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            _text = inputEdit().getText().toString();
            // With no validator, any text is accepted. A rejected text is reported as
            // textInputCanceled, not as input.
            if (_validator == null || _validator.canAcceptText(_callerCommand, _text)) {
                _listener.onTextInput(_callerCommand, _text);
                dismiss();
            }
            else {
                _listener.textInputCanceled(_callerCommand);
            }
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE) {
            _listener.textInputCanceled(_callerCommand);
        }
        else if (which == DialogInterface.BUTTON_NEUTRAL) {
            _listener.onNeutralButton(_callerCommand);
        }
    }

    /**
     * For example, clearing the field to "" disables OK, and typing "a" enables it again.
     */
    public void afterTextChanged(Editable s) {
        ((AlertDialog) this).getButton(BUTTON_POSITIVE).setEnabled(s.toString().length() != 0);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Looked up on each call, so it returns the view only after onCreate has set the layout.
     */
    protected TextView inputLabel() {
        return (TextView) findViewById(R.id.text_input_label);
    }

    public EditText inputEdit() {
        return (EditText) findViewById(R.id.text_input_edit);
    }

    public interface TextInputValidator {
        boolean canAcceptText(int callerCmd, String text);

        /**
         * Not used here; TextInputDialogWithValidation shows it as the field error.
         */
        String getErrorMessage();
    }

    public interface OnInputListener {
        void onTextInput(int callerCommand, String text);

        void textInputCanceled(int callerCommand);

        void onNeutralButton(int callerCommand);
    }

    /**
     * Fires on back press or any other cancel. Unlike onClick, it checks for a null listener.
     */
    public void onCancel(DialogInterface dialog) {
        if (_listener != null) {
            _listener.textInputCanceled(_callerCommand);
        }
    }
}
