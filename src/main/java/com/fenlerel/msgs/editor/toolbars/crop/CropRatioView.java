/*
 * Shows the crop width and height as two tappable labels and lets the user type exact values in a
 * dialog. Tapping a label opens the dialog with that field focused. Confirming parses both fields
 * and checks them against Pixels.MAXIMUM, then updates the labels and passes the size to the
 * editor's ToolCropper. setEditor must be called before a value is confirmed, because the cropper
 * is reached through the editor on each call. Outside code can also refresh the labels through
 * setCropRatio.
 */
package com.fenlerel.msgs.editor.toolbars.crop;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.utils.SafeEditText;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.settings.CropRatio;
import com.fenlerel.msgs.editor.tools.ToolCropper;

public class CropRatioView extends LinearLayout
{
    /**
     * These labels hold the current crop size, and their text is also the starting value of the
     * edit dialog, so they are the view's only record of the size.
     */
    private TextView cropWidth;
    private TextView cropHeight;
    private Editor editor;

    /**
     * Inflates the label layout into this view itself, then sets each label to open the dialog
     * with its own field focused.
     */
    public CropRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.toolbar_crop_select_ratio, this);

        cropWidth = (TextView)findViewById(R.id.crop_width);
        cropHeight = (TextView)findViewById(R.id.crop_height);

        cropWidth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(true);
            }
        });

        cropHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(false);
            }
        });
    }

    /**
     * Shows the plain w and h when cropRatio is null, for example (1920, 1080, null) shows 1920
     * and 1080. A non-null cropRatio shows that ratio's own width and height, and w and h are
     * ignored.
     */
    public void setCropRatio(int w, int h, CropRatio cropRatio)
    {
        if(cropRatio == null) {
            cropWidth.setText(String.valueOf(w));
            cropHeight.setText(String.valueOf(h));
        }
        else {
            cropWidth.setText(String.valueOf(cropRatio.getWidth()));
            cropHeight.setText(String.valueOf(cropRatio.getHeight()));
        }
    }

    public void setEditor(Editor editor)
    {
        this.editor = editor;
    }

    /**
     * The cropper is looked up on each call rather than stored, so getEditor() must already return
     * a non-null editor, which means setEditor was called first.
     */
    public ToolCropper getToolCropper() {
        return getEditor().getToolsController().getToolCropper();
    }

    public Editor getEditor() {
        return editor;
    }

    /**
     * Builds a fresh dialog on each call, seeded with the labels' current text. The cursor is
     * placed after the text in the field the user tapped.
     */
    @SuppressLint("InflateParams")
    public void showDialog(boolean widthSelected)
    {
        AlertDialog.Builder dlg = new AlertDialog.Builder(getContext());
        dlg.setTitle(R.string.tool_crop_commit_title);

        LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.dlg_crop, null);

        final SafeEditText widthEditText = (SafeEditText)linearLayout.findViewById(R.id.crop_width);
        final SafeEditText heightEditText = (SafeEditText)linearLayout.findViewById(R.id.crop_height);

        widthEditText.setText(cropWidth.getText());
        heightEditText.setText(cropHeight.getText());
        if (widthSelected) {
            widthEditText.setSelection(widthEditText.getText().length());
            widthEditText.requestFocus();
        } else {
            heightEditText.setSelection(heightEditText.getText().length());
            heightEditText.requestFocus();
        }

        dlg.setView(linearLayout);

        dlg.setPositiveButton(R.string.common_ok, null);
        dlg.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        final AlertDialog alertDialog = dlg.create();
        // AlertDialog creates its buttons only when the dialog is shown, so the positive button's
        // handler can only be attached in onShow and not through setPositiveButton.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Custom click handler so the dialog stays open on invalid input
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String strWidth = widthEditText.getText().toString();
                        String strHeight = heightEditText.getText().toString();
                        // Empty, unparsable and out-of-range input all show the same toast and
                        // leave the dialog open.
                        if (!strWidth.isEmpty() && !strHeight.isEmpty())
                        {
                            int w;
                            int h;
                            try {
                                // Integer.valueOf throws NumberFormatException for non-digit text
                                // and for values beyond int range, such as 3000000000, and the
                                // catch below handles it.
                                w = Integer.valueOf(strWidth);
                                h = Integer.valueOf(strHeight);
                            }
                            catch (NumberFormatException e) {
                                Toast.makeText(getContext(), R.string.resize_dlg_invalid_value_wh, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Both sides must lie in 1..Pixels.MAXIMUM inclusive. Input such as
                            // "-5" parses without error but is rejected here, and so is 0.
                            if (w > 0 && Pixels.MAXIMUM.width() >= w && h > 0 && Pixels.MAXIMUM.height() >= h) {
                                // Updates the labels directly, then gives the size to the cropper.
                                // The dialog closes only on this path.
                                setCropRatio(w, h, null);
                                getToolCropper().setNewWidthAndHeight(w, h);

                                alertDialog.dismiss();
                            } else {
                                Toast.makeText(getContext(), R.string.resize_dlg_invalid_value_wh, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Toast.makeText(getContext(), R.string.resize_dlg_invalid_value_wh, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        alertDialog.show();
    }
}
