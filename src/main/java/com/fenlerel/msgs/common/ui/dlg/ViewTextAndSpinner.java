/*
 * A FrameLayout that inflates a layout holding a text hint and edit field and a spinner hint and
 * spinner, and exposes each child view.
 */
package com.fenlerel.msgs.common.ui.dlg;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;

public class ViewTextAndSpinner extends FrameLayout {

    private TextView hintSpinner;
    private TextView hintText;
    private EditText editText;
    private Spinner editSpinner;

    public ViewTextAndSpinner(Context context) {
        super(context);
        // Inflating into this frame attaches the views as children, which is what lets the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.dlg_text_and_spinner, this);

        // Each getter returns the view found here once, at construction.
        hintSpinner = (TextView) findViewById(R.id.hintSpinner);
        hintText = (TextView) findViewById(R.id.hintText);
        editText = (EditText) findViewById(R.id.editText);
        editSpinner = (Spinner) findViewById(R.id.editSpinner);
    }

    public TextView getHintSpinner() {
        return hintSpinner;
    }

    public TextView getHintText() {
        return hintText;
    }

    public EditText getEditText() {
        return editText;
    }

    public Spinner getEditSpinner() {
        return editSpinner;
    }

}
