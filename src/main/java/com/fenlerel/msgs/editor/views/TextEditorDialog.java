/*
 * Builds a dialog for entering text, picking a font from an embedded FontsList, and picking a size
 * with either a seek bar or a numeric sub-dialog. The chosen font and size live in selectedFont
 * and fontSize, and refreshControls pushes them back into the label, bar, list highlight and input
 * typeface. OK hands the text, font and size to the listener unless the text is blank; Cancel, the
 * back key and blank text all end in listener.onCancel. The caller builds the object and then
 * calls show, which also brings up the soft keyboard.
 */
package com.fenlerel.msgs.editor.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.editor.layers.actions.LayerTextAction;
import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.ui.SafeEditText;

public class TextEditorDialog implements SeekBar.OnSeekBarChangeListener, FontsList.FontsListBridge {

    private Context context;
    private int fontSize;
    private AlertDialog alertDialog;
    private EditText editText;
    private SerializableFont selectedFont;
    private EditTextListener listener;
    private SeekBar fontSizeSeekBar;
    private TextView fontSizeLabel;
    private FontsList fontsList;

    public interface EditTextListener {
        public void onText(String text, SerializableFont font, int fontSize);
        
        public void onCancel();
    }

    public TextEditorDialog(Context context, LayerTextAction action, EditTextListener listener) {
        // Starts from an existing text layer, using its paint's text size truncated to an int, its
        // font and its text.
        this(context, (int) action.getPaint().getTextSize(), action.getFont(), action.getText(), listener);
    }

    public TextEditorDialog(Context context, int fontSize, SerializableFont font, String text, EditTextListener listener) {
        this.context = context;
        this.listener = listener;
        this.selectedFont = font;
        this.fontSize = fontSize;

        // Inflated without a parent; the layout has to provide text_input, font_size_seekbar,
        // font_size_label and fonts_list, which are looked up below.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_text_dlg, null);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(R.string.dlt_text_title);
        alertBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onOK();
            }
        });
        alertBuilder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onCancel();
            }
        });
        alertBuilder.setView(contentView);

        alertDialog = alertBuilder.create();
        // Touches outside do not close the dialog, so text is dropped only through Cancel or the
        // back key.
        alertDialog.setCanceledOnTouchOutside(false);

        // The buttons only dismiss the dialog, so this runs only when the dialog is cancelled
        // (for example with the back key).
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                TextEditorDialog.this.onCancel();
                hideKeyboard();
            }
        });
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                showKeyboard();
            }
        });

        editText = (EditText) contentView.findViewById(R.id.text_input);
        fontSizeSeekBar = (SeekBar) contentView.findViewById(R.id.font_size_seekbar);
        fontSizeLabel = (TextView) contentView.findViewById(R.id.font_size_label);
        // Matches the 1..300 clamp of the custom size dialog; a drag to 0 is raised to 1.
        fontSizeSeekBar.setMax(300);
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        fontsList = (FontsList) contentView.findViewById(R.id.fonts_list);
        // setBridge immediately reads getSelection, which works because selectedFont was assigned
        // above.
        fontsList.setBridge(this);
        editText.setText(text);
        
        fontSizeLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFontSizeCustom();
			}
		});
        
        // Runs last because it uses every view found above; selectedFont has to be non-null here
        // for setTypeface.
        refreshControls();
    }
    
    private void showFontSizeCustom() {
		TextEditorDialog.showCustomFontSize(getContext(), this.fontSize, new FontSizeListener() {
			@Override
			public void onValue(int fontSize) {
				// The sub-dialog already clamps to 1..300, so the value fits the bar and becomes
				// the committed size directly.
				TextEditorDialog.this.fontSize = fontSize;
				TextEditorDialog.this.fontSizeLabel.setText("" + TextEditorDialog.this.fontSize);
				TextEditorDialog.this.fontSizeSeekBar.setProgress(fontSize);
			}
		});
	}

	public Context getContext() {
        return context;
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void onOK() {
        String value = editText.getText().toString();
        // Whitespace-only text counts as empty.
        if (value.trim().length() == 0) {
            Toast.makeText(context, R.string.dlg_text_err_empty, Toast.LENGTH_SHORT).show();
            // The listener is told the edit was cancelled, the same as with the Cancel button.
            onCancel();
        } else {
            hideKeyboard();
            // The size comes from fontSize, not from the bar, so an initial size above the bar's
            // max is kept.
            listener.onText(value, selectedFont, fontSize);
        }
    }

    private void onCancel() {
        hideKeyboard();
        listener.onCancel();
    }

    public void show() {
        alertDialog.show();
    }

    @Override
    public SerializableFont getSelection() {
        return selectedFont;
    }

    @Override
    public void setSelection(SerializableFont font) {
        this.selectedFont = font;
        refreshControls();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Only the label follows the bar while it moves, including programmatic setProgress calls;
        // fontSize is committed in onStopTrackingTouch.
        fontSizeLabel.setText("" + Math.max(1, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Commits the size when the drag ends; position 0 becomes 1.
        this.fontSize = Math.max(1, fontSizeSeekBar.getProgress());
    }

    public void refreshControls() {
        fontSizeLabel.setText("" + fontSize);
        // For a size above 300 the bar stays at its end while the label shows the actual number.
        fontSizeSeekBar.setProgress(fontSize);
        fontsList.updateSelection();
        editText.setTypeface(selectedFont.getTypeface());
    }

    /**
     * Standalone numeric dialog: the starting size is truncated to an int for display, and OK
     * reports the typed value clamped to 1..300, so for example 0 becomes 1 and 500 becomes 300.
     */
    public static void showCustomFontSize(final Context context, float fontSize, final FontSizeListener fontSizeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText editText = new SafeEditText(context);
        editText.setSelectAllOnFocus(true);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        editText.setText(String.valueOf((int)fontSize));
        builder.setTitle(R.string.font_size).setView(editText);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Empty input closes the dialog without calling the listener; input that does not
                // parse, such as a number too large for an int, shows an error toast instead.
                if(!editText.getText().toString().isEmpty()) {
                    try {
                        int fontSize = Integer.parseInt(editText.getText().toString());
                        fontSize = Math.max(fontSize, 1);
                        fontSize = Math.min(fontSize, 300);
                        fontSizeListener.onValue(fontSize);
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(context, context.getString(R.string.common_err_invalid_value), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        AlertDialog customAlertDialog = builder.create();
        customAlertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            public void onShow(DialogInterface dialog)
            {
                // Focusing on show, together with select-all-on-focus, means typing replaces the
                // current number.
                editText.requestFocus();
            }
        });
        customAlertDialog.show();
    }

    public interface FontSizeListener {
        public void onValue(int value);
    }
}
