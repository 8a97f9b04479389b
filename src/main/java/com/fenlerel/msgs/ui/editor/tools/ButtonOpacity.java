/*
 * An icon button that edits the alpha stored in ColorsImage for one stroke type through a percent
 * slider dialog, and shows an opacity tooltip on long press.
 */
package com.fenlerel.msgs.ui.editor.tools;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.settings.ColorsImage;
import com.fenlerel.msgs.editor.settings.StrokeType;
import com.fenlerel.msgs.ui.components.SliderWithPercent;
import com.fenlerel.msgs.ui.components.WindowPopup;

public class ButtonOpacity extends FrameLayout implements View.OnClickListener, View.OnLongClickListener
{
    private ColorsImage colors;
    StrokeType strokeType;

    public ButtonOpacity(Context context, ColorsImage colors, StrokeType strokeType)
    {
        super(context);
        ImageView imageView = new ImageView(getContext());
        addView(imageView);
        imageView.setImageResource(R.drawable.mt_brush_opacity);

        this.colors = colors;
        this.strokeType = strokeType;

        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Converts alpha 0–255 to a truncated percent, e.g. alpha 128 gives 50.19, shown as 50.
        int proc = (int)(colors.getAlpha(strokeType) * 100 / 255f);
        SliderWithPercent.showOpacity(getContext(), proc, new SliderWithPercent.Listener()
        {
            @Override
            public void onOK(int value)
            {
                // Converts back with integer math and a floor of 1, so 0% stores alpha 1 and 50%
                // stores 127. A round trip from 128 therefore comes back as 127.
                int opacity = Math.max(value * 255 / 100, 1);
                colors.setAlpha(opacity, strokeType);
            }
        });
    }

    @Override
    public boolean onLongClick(View v)
    {
        WindowPopup.tooltip(this, getResources().getString(R.string.common_opacity));
        // Returning true marks the long press as handled, so no click follows it.
        return true;
    }
}
