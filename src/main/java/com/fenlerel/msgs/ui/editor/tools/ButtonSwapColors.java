/*
 * A color button drawn from the swap icon; its click exchanges the foreground and background of
 * its Colors.
 */
package com.fenlerel.msgs.ui.editor.tools;

import android.content.Context;
import android.view.View;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.settings.Colors;
import com.fenlerel.msgs.editor.settings.EditorSettings;

public class ButtonSwapColors extends ButtonColors
{
	public ButtonSwapColors(Context context, EditorSettings editor, Colors colors)
	{
		super(context, editor, R.drawable.mt_swap_colors, colors);
	}

	@Override
	public void onClick(View v)
	{
		// The background is saved first because setBack overwrites it.
		int temp = colors.getBack();
		colors.setBack(colors.getFore());
		colors.setFore(temp);
	}
}
