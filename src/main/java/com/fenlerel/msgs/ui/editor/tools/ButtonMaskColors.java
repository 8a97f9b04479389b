/*
 * A color button with the default swatch. Its click does not open a color picker: it shows a
 * dialog holding a MaskColorView for this button's Colors, with a single close button.
 */
package com.fenlerel.msgs.ui.editor.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.settings.Colors;
import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.ui.components.MaskColorView;

public class ButtonMaskColors extends ButtonColors
{
    public ButtonMaskColors(Context context, EditorSettings editor, Colors colors)
    {
        super(context, editor, colors);
    }

    @Override
    public void onClick(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

        builder.setTitle(getContext().getString(R.string.color_mask_dlg_title));
        MaskColorView colorMask = new MaskColorView(getContext(), getColors(), GeometryUtils.dpToPx(50));
        builder.setView(colorMask);
        // The close button has no listener, so it only dismisses the dialog.
        builder.setPositiveButton(getContext().getString(R.string.common_close), null);
        builder.show();
    }
}
