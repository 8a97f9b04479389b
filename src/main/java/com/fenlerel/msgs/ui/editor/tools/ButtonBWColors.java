/*
 * A color button whose swatch always shows the wrapped Colors' black and white instead of the
 * current pair. A click resets the current foreground to black and the background to white.
 */
package com.fenlerel.msgs.ui.editor.tools;

import android.content.Context;
import android.view.View;

import com.fenlerel.msgs.editor.settings.Colors;
import com.fenlerel.msgs.editor.settings.EditorSettings;

public class ButtonBWColors extends ButtonColors
{
    public ButtonBWColors(Context context, EditorSettings editor, final Colors colors)
    {
        // The anonymous Colors reports black as the foreground and white as the background, so the
        // inherited swatch drawing shows black over white. Its setFore and setBack forward to the
        // real Colors, so writes still reach it.
        super(context, editor, new Colors(editor){

            @Override
            public int getFore()
            {
                return colors.getBlack();
            }

            @Override
            public void setFore(int color)
            {
                colors.setFore(color);
            }

            @Override
            public int getBack()
            {
                return colors.getWhite();
            }

            @Override
            public void setBack(int color)
            {
                colors.setBack(color);
            }

            @Override
            public int getBlack()
            {
                return colors.getBlack();
            }

            @Override
            public int getWhite()
            {
                return colors.getWhite();
            }

            @Override
            public int getErase()
            {
                return colors.getErase();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // colors here is the wrapper: its getters return the real black and white, and its setters
        // forward them to the real Colors.
        colors.setFore(colors.getBlack());
        colors.setBack(colors.getWhite());
    }
}
