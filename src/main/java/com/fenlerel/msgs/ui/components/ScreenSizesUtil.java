package com.fenlerel.msgs.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.fenlerel.msgs.R;

/**
 * Sizes are based on the ab_undo bitmap, which must be a BitmapDrawable or the cast fails.
 */
public class ScreenSizesUtil {
	/**
	 * These counts must fit on screen at once: 12 buttons vertically, 7 horizontally.
	 */
	public static final int max_v_bnt_cnt = 12;
	public static final int max_h_bnt_cnt = 7;
	private int screenWidth;
	private int screenHeight;
	private int iconWidth;
	private int iconHeight;

	/**
	 * Computing screen size and icon size
	 */
	public ScreenSizesUtil(Context context) {
		BitmapDrawable iconDrawable = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.ab_undo);
		Bitmap tmpBmp = iconDrawable.getBitmap();
		iconWidth = tmpBmp.getWidth();
		iconHeight = tmpBmp.getHeight();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	/**
	 * @return the screenWidth
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * @return the screenHeight
	 */
	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * @return the iconWidth
	 */
	public int getIconWidth() {
		return iconWidth;
	}

	/**
	 * @return the iconHeight
	 */
	public int getIconHeight() {
		return iconHeight;
	}

	/**
	 * @return padding around icons in pixels.<br/>
	 *         (iconWidth + 2 * iconWidthPadding) * max_h_bnt_cnt
	 *         must be less or equal screenWidth
	 */
	public int getXPadding() {
		// Starts at a quarter of the icon and shrinks until 7 padded icons fit. E.g. a 96 px icon
		// on a 720 px screen goes from 24 to 3, since 7*96+42*3 = 798 > 720 but 7*96+42*2 = 756 is
		// still too wide... the loop continues until the sum fits, and the result can go negative.
		int iconWidthPadding = iconWidth / 4;
		while ((iconWidthPadding * 2 * max_h_bnt_cnt + iconWidth
				* max_h_bnt_cnt) > screenWidth) {
			iconWidthPadding--;
		}
		return iconWidthPadding;
	}

	/**
	 * @return padding around icons in pixels.<br/>
	 *         (iconHeight + 2 * iconHeightPadding) * max_v_bnt_cnt
	 *         must be less or equal screenHeight
	 */
	public int getYPadding() {
		int iconHeightPadding = iconHeight / 4;
		while ((iconHeightPadding * 2 * max_v_bnt_cnt + iconHeight
				* max_v_bnt_cnt) > screenHeight) {
			iconHeightPadding--;
		}
		return iconHeightPadding;
	}

	/**
	 * @return width of an icon with its horizontal paddings
	 */
	public int getSlidingMenuOffset() {
		return iconWidth + getXPadding() * 2;
	}

	/**
	 * @return Border size in pixels of editors ToolBar
	 */
	public int getToolbarBorderSize() {
		// E.g. a 64 px icon gives a 4 px border and a 2 px separator.
		return iconWidth / 16;
	}

	/**
	 * @return Separator size in pixels between ToolBar buttons
	 */
	public int getToolbarSeparatorSize() {
		return getToolbarBorderSize() / 2;
	}

	/**
	 * sets icon padding to view
	 */
	public void setPaddingsToButton(View view) {
		// getXPadding and getYPadding are each run twice here, so each loop is repeated.
		view.setPadding(getXPadding(), getYPadding(), getXPadding(),
				getYPadding());
	}
}
