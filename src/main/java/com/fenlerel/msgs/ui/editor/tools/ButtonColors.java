/*
 * Draws a color-pair button by recoloring a drawable: pixels exactly equal to the FORE marker
 * become the current foreground, and those equal to BACK become the background. The button listens
 * to editor settings and repaints on any change. Its default click opens a color picker seeded
 * with the foreground. Subclasses keep the drawing and supply their own icon, click action or
 * Colors.
 */
package com.fenlerel.msgs.ui.editor.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.settings.Colors;
import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.editor.settings.EditorSettingsListener;
import com.fenlerel.msgs.ui.components.ColorPickerView;

public class ButtonColors extends FrameLayout implements View.OnClickListener, EditorSettingsListener
{
    /**
     * Marker colors painted into the source drawable. Only exact ARGB matches are replaced, so
     * pixels of any other value, such as blended edges, keep their drawn color.
     */
    public static final int FORE = Color.argb(255, 153, 51, 204);
    public static final int BACK = Color.argb(255, 0, 153, 204);

    /**
     * Source bitmap from the resource, only read here. replacedColors is a same-size ARGB_8888
     * bitmap that is rewritten on each update.
     */
    private Bitmap originalColors;
    private Bitmap replacedColors;
    private ImageView imageView = new ImageView(getContext());
	protected Colors colors;

    public ButtonColors(Context context, EditorSettings editor, Colors colors)
    {
    	this(context, editor, R.drawable.mt_forground, colors);
    }
	public ButtonColors(Context context, EditorSettings editor, int drawable, Colors colors)
	{
		super(context);
		addView(imageView);
		((FrameLayout.LayoutParams)imageView.getLayoutParams()).gravity = Gravity.CENTER;

        // Once registered, every settings change repaints the swatch through onSettingsChanged.
        editor.addListener(this);
		this.colors = colors;

		BitmapDrawable bmpPack = (BitmapDrawable)getResources().getDrawable(drawable);
		originalColors = bmpPack.getBitmap();

		// A separate new bitmap is written to, since setPixels needs a mutable bitmap and the
		// resource bitmap is not modified.
		replacedColors = Bitmap.createBitmap(originalColors.getWidth(), originalColors.getHeight(), Bitmap.Config.ARGB_8888);
		updateColors();

		setClickable(true);
		setOnClickListener(this);
	}

	/**
	 * Only the image fades; the frame itself keeps its alpha.
	 */
	@Override
	public void setAlpha(float alpha)
	{
		imageView.setAlpha(alpha);
	}
	public Colors getColors()
	{
		return colors;
	}

	protected void updateColors()
	{
		// Copies every pixel into one array with the width as row stride, swaps the markers and
		// writes the whole array back, e.g. a 48x48 icon gives 2304 entries.
		int[] pixels = new int[replacedColors.getWidth() * replacedColors.getHeight()];

		originalColors.getPixels(pixels, 0, replacedColors.getWidth(), 0, 0, replacedColors.getWidth(), replacedColors.getHeight());
		for (int i = 0; i < pixels.length; i++)
		{
			if (pixels[i] == FORE) pixels[i] = colors.getFore();
			else if (pixels[i] == BACK) pixels[i] = colors.getBack();
		}
		replacedColors.setPixels(pixels, 0, replacedColors.getWidth(), 0, 0, replacedColors.getWidth(), replacedColors.getHeight());

		imageView.setImageBitmap(replacedColors);
	}

	@Override
	public void onClick(View view)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getContext().getString(R.string.dlg_colors_title));
        final ColorPickerView colorPickerView = new ColorPickerView(getContext(), colors.getFore());
        builder.setView(colorPickerView);

        builder.setPositiveButton(getContext().getString(R.string.common_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // OK stores the picked color as the foreground and repaints at once. Cancel has no
                // listener and leaves the colors as they were.
                colors.setFore(colorPickerView.getColor());
                updateColors();
            }
        });

        builder.setNegativeButton(getContext().getString(R.string.common_cancel), null);

        builder.show();
	}

    @Override
    public void onSettingsChanged(SettingType type)
    {
        updateColors();
    }
}
