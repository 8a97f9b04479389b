/*
 * Replaces the base rule that enables OK on non-empty text with the validator's verdict, and shows
 * the validator's message as the field error.
 */
package com.fenlerel.msgs.common.ui.dlg;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.fenlerel.msgs.common.R;

/**
 * A {@link TextInputDialog} extension that displays the validation (text input) result as a field error
 * on the {@link android.widget.EditText} input field.
 *
 */
public class TextInputDialogWithValidation extends TextInputDialog {
    public TextInputDialogWithValidation(Context ctx, int callerCmd, OnInputListener listener, TextInputValidator validator, int titleId, int labelId, String text) {
        super(ctx, callerCmd, listener, validator, titleId, labelId, text);
    }

    public TextInputDialogWithValidation(Context ctx, int callerCmd, OnInputListener listener, TextInputValidator validator, int titleId, int labelId, String text, int neutralBtnTitle) {
        super(ctx, callerCmd, listener, validator, titleId, labelId, text, neutralBtnTitle);
    }

    public TextInputDialogWithValidation(Context ctx, int callerCmd, OnInputListener listener, TextInputValidator validator, String titleId, int labelId, String text) {
        super(ctx, callerCmd, listener, validator, titleId, labelId, text);
    }

    public TextInputDialogWithValidation(Context ctx, int callerCmd, OnInputListener listener, TextInputValidator validator, String titleId, int labelId, String text, int neutralBtnTitle) {
        super(ctx, callerCmd, listener, validator, titleId, labelId, text, neutralBtnTitle);
    }

    /**
     * Re-check {@link #_validator} when dialog is started
     */
    @Override
    protected void onStart() {
        super.onStart();
        afterTextChanged(inputEdit().getText()); // validate the current edit content
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // With no validator, OK is enabled even for empty text, unlike the base class.
        boolean okBtnEnabled = _validator == null || _validator.canAcceptText(_callerCommand, text);
        // Empty text shows no error, but OK stays disabled if the validator rejects it; a rejected
        // "ab" shows getErrorMessage and disables OK.
        String error = okBtnEnabled || text.length() == 0 ? null : _validator.getErrorMessage();
        ((EditText) findViewById(R.id.text_input_edit)).setError(error);
        getButton(BUTTON_POSITIVE).setEnabled(okBtnEnabled);
    }
}
