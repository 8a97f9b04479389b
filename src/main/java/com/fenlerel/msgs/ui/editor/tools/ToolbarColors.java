/*
 * A row of equal-width color swatches; tapping one sets the foreground of the shared Colors
 * object. The constructor adds one ClrButton per color given, and onDraw paints a black border
 * line along the top edge.
 */
package com.fenlerel.msgs.ui.editor.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlerel.msgs.editor.settings.Colors;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.ui.components.Const;
import com.fenlerel.msgs.ui.components.ScreenSizesUtil;

public class ToolbarColors extends LinearLayout {
	/**
	 * Eight white entries with alpha rising from fully transparent 0x00 to opaque 0xFF, mostly in
	 * steps of 0x24.
	 */
	public static final int [] COLORS_MASK = new int[] {
		Color.argb( 0x00, 0xFF, 0xFF, 0xFF ), Color.argb( 0x24, 0xFF, 0xFF, 0xFF ), Color.argb( 0x48, 0xFF, 0xFF, 0xFF ), Color.argb( 0x6C, 0xFF, 0xFF, 0xFF ),
		Color.argb( 0x90, 0xFF, 0xFF, 0xFF ), Color.argb( 0xB4, 0xFF, 0xFF, 0xFF ), Color.argb( 0xD8, 0xFF, 0xFF, 0xFF ), Color.argb( 0xFF, 0xFF, 0xFF, 0xFF )
	};

	/**
	 * Eight opaque basic colors; like COLORS_MASK it fits the constructor's int varargs directly.
	 */
	public static final int [] COLORS_IMAGE = new int[] {
		Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA,
	};

	private Colors colors;
	/**
	 * Inner and not static, so onClick can reach the outer colors field.
	 */
	private class ClrButton extends FrameLayout implements OnClickListener {
		int color;

		public ClrButton(Context context, int color) {
			super(context);
			this.color = color;
			View colorView = new View(getContext());
			ScreenSizesUtil s = new ScreenSizesUtil(getContext());
			addView(colorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, s.getIconHeight()));
			// Half the horizontal padding on each side here, plus the strip's own half padding,
			// leaves one full X padding between neighbouring swatches and at both ends.
			setPadding(s.getXPadding() / 2, s.getYPadding(), s.getXPadding() / 2, s.getYPadding());

			colorView.setBackgroundColor(color);
			setClickable(true);
			setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			colors.setFore(color);
		}
	}

	public ToolbarColors(Context context, Colors colors, final int ... colorsArray) {
		super(context);
		// LinearLayout skips onDraw by default; without this the top border would not be painted.
		setWillNotDraw(false);
		setBackgroundColor(Const.COLOR_TOOLBAR);

		ScreenSizesUtil s = new ScreenSizesUtil(getContext());

		setPadding(s.getXPadding() / 2, 0,  s.getXPadding() / 2, 0);
		this.colors = colors;

		for (int c : colorsArray) {
			ClrButton cb = new ClrButton(getContext(), c);
			// Zero width with weight 1 shares the row evenly: five colors each get a fifth of the
			// space.
			this.addView(cb, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}
	}

	@Override
	protected void onDraw(Canvas c) {
		ScreenSizesUtil s = new ScreenSizesUtil(getContext());

		c.drawRect(0, 0, getWidth(), s.getToolbarBorderSize(), SerializablePaint.fill(0xFF000000).getPaint());
	}


}
