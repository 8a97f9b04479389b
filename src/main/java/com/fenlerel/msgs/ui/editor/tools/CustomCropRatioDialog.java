/*
 * Shows a dialog with two numeric fields for a crop ratio, width and height, separated by a colon
 * and prefilled with the given values. OK parses both fields and hands them to the listener. If
 * either field does not parse as an int, the listener is not called and a short error toast
 * appears instead. The private static helpers build the labelled field rows and their layout
 * parameters.
 */
package com.fenlerel.msgs.ui.editor.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.ui.SafeEditText;

public class CustomCropRatioDialog
{
    public interface Listener
    {
        void onCustomCropRatioSelected(int w, int h);
    }

    public static void show(final Context context, final int w, final int h, final Listener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.crop_select_custom_ratio);

        LinearLayout main = new LinearLayout(context);

        final EditText editWidth = buildEditText(context, w);
        final EditText editHeight = buildEditText(context, h);
        // Both field rows get width 0 and weight 1, so they split the remaining width equally
        // around the colon, which keeps its natural width.
        main.addView(wrapEditText(context, editWidth, R.string.crop_select_custom_ratio_width), build(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1, Gravity.CENTER_VERTICAL));
        main.addView(wrapText(context, ":"), build(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, Gravity.CENTER_VERTICAL));
        main.addView(wrapEditText(context, editHeight, R.string.crop_select_custom_ratio_height), build(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1, Gravity.CENTER_VERTICAL));

        builder.setView(main);

        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    // An empty field or a number beyond int range, e.g. 99999999999, makes
                    // parseInt throw, so the toast is shown and the listener is not called. The
                    // dialog still closes.
                    listener.onCustomCropRatioSelected(Integer.parseInt(editWidth.getText().toString()), Integer.parseInt(editHeight.getText().toString()));
                }
                catch (NumberFormatException e)
                {
                    Toast.makeText(context, R.string.common_err_invalid_value, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // An empty listener; the button just dismisses the dialog.
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        AlertDialog ad = builder.create();
        // Focus is requested once the dialog is shown and the field is attached. Because
        // select-all-on-focus is set, the width text is selected and typing replaces it.
        ad.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {

                editWidth.requestFocus();

            }
        });
        ad.show();
    }

    /**
     * A weight or gravity of 0 means the default is kept, so build(0, WRAP_CONTENT, 1,
     * CENTER_VERTICAL) gives a zero-width cell with weight 1.
     */
    private static LinearLayout.LayoutParams build(int w, int h, int wg, int g)
    {
        LinearLayout.LayoutParams ret = new LinearLayout.LayoutParams(w, h);
        if (wg != 0)
            ret.weight = wg;
        if (g != 0)
            ret.gravity = g;
        return ret;
    }

    private static View wrapText(Context context, String s)
    {
        TextView txt = new TextView(context);
        txt.setText(s);
        int p = GeometryUtils.dpToPx(5);
        txt.setPadding(p, p, p, p);
        return txt;
    }

    /**
     * Label on the left at its natural width; the field takes the rest of the row through weight
     * 1.
     */
    private static View wrapEditText(Context context, EditText edit, int r)
    {
        LinearLayout main = new LinearLayout(context);
        View textView = wrapText(context, context.getString(r));
        main.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        main.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return main;
    }

    private static EditText buildEditText(Context context, int value)
    {
        EditText editText = new SafeEditText(context);
        editText.setSelectAllOnFocus(true);
        // The plain number class without the signed flag accepts digits only, so a minus sign
        // cannot be typed, though the field can still be left empty.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Keeps the full-screen extract editor from covering the dialog in landscape.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setText(String.valueOf(value));

        return editText;
    }

}
