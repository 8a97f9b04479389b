/*
 * Holds the colours, resources and spacing used by horizontal toolbars and their buttons, with
 * defaults in the field initialisers. Construction replaces the button paddings with values
 * computed from the display size, so that max_h_bnt_cnt buttons fit across the screen and
 * max_v_bnt_cnt fit down it. setPadding and getToolbarHeight both use those paddings.
 * drawToolbarView paints the background and the top and bottom borders. The static addSeparator
 * helpers append a Splitter sized from a freshly built default instance.
 */
package com.fenlerel.msgs.ui.toolbars.toolbar.horizontal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.serialize.SerializablePaint;

public class HorizontalToolbarOptions {
	/**
	 * Button counts the padding computation must fit across the display width and down its height.
	 */
	public static final int max_h_bnt_cnt = 7;
	public static final int max_v_bnt_cnt = 12;
	
	private int crossedResource = R.drawable.ab_disable;
	private int btnBackgroundOpened = Color.DKGRAY;
	private int btnBackgroundNorm = Color.TRANSPARENT;
	/**
	 * Image alpha on a 0–255 scale: 70 dims a gray button and 0xFF draws it fully opaque.
	 */
	private int btnAlphaGray = 70;
	private int btnAlphaNorm = 0xFF;
	private int btnSelectedResource = R.drawable.io_select;
	private int separatorColor = Color.BLACK;
	private int separatorHeight = GeometryUtils.dpToPx(24);
	private int separatorWidth = GeometryUtils.dpToPx(2);
	private int separatorColorFirst = Color.argb(51, 0, 0, 0);
	private int separatorColorSecond = Color.argb(51, 128, 128, 128);
	private int horizontalPadding = 0;
	/**
	 * These dp defaults are always overwritten by the constructor with getXPadding and
	 * getYPadding.
	 */
	private int btnXPadding = GeometryUtils.dpToPx(6);
	private int btnYPadding = GeometryUtils.dpToPx(6);
	private int toolbarBackground = Color.TRANSPARENT;
	private Context context;
	private int borderSize = GeometryUtils.dpToPx(1);
	private int borderColorTop = Color.TRANSPARENT;
	private int borderColorBottom = Color.TRANSPARENT;
	
	/**
	 * Starts at a quarter of the icon size and steps down one pixel at a time until seven buttons,
	 * each padded on both sides, fit the display width. For example, with a 96 px icon on a 720 px
	 * display, padding starts at 24; 7*(96+2*4)=728 is too wide, while 7*(96+2*3)=714 fits, so the
	 * result is 3.
	 */
	public static int getXPadding(Context context) {
		Size displaySize = GeometryUtils.getDisplaySize(context);
		int btnWidth = GeometryUtils.ICON_SIZE;
		int padding = btnWidth/4;
		while(padding*2*max_h_bnt_cnt + btnWidth*max_h_bnt_cnt>displaySize.getWidth()) padding--;
		return padding;
	}
	
	/**
	 * Same search as getXPadding, but it fits twelve buttons into the display height.
	 */
	public static int getYPadding(Context context) {
		Size displaySize = GeometryUtils.getDisplaySize(context);
		int btnHeight = GeometryUtils.ICON_SIZE;
		int padding = btnHeight/4;
		while(padding*2*max_v_bnt_cnt + btnHeight*max_v_bnt_cnt>displaySize.getHeight()) padding--;
		return padding;
	}
	
	public HorizontalToolbarOptions(Context context) {
		this.context = context;
		
		btnXPadding = getXPadding(context);
		btnYPadding = getYPadding(context);
	}
	
	public int getToolbarHeight() {
		// Icon height plus vertical padding on both sides, which matches the height of a button
		// padded by setPadding.
		return GeometryUtils.ICON_SIZE + btnYPadding*2;
	}
	
	public void setPadding(View v) {
		v.setPadding(getBtnXPadding(), getBtnYPadding(), getBtnXPadding(), getBtnYPadding());
	}
	
	public void setPaddingToChildren(ViewGroup vg) {
		// Each child's layout params are cast to LinearLayout.LayoutParams, so the group must lay
		// its children out as a LinearLayout; other params throw ClassCastException.
		for(int i=0; i<vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			((LinearLayout.LayoutParams)v.getLayoutParams()).gravity = Gravity.CENTER;
			setPadding(v);
		}
	}
	
	public void drawToolbarView(Canvas canvas, int width, int height) {
		// Fills the background first, then draws borderSize-thick bands at the top and bottom
		// edges over it. With the default transparent border colours, only the background shows.
		canvas.drawColor(getToolbarBackground());
		canvas.drawRect(new Rect(0, 0, width, getBorderSize()), SerializablePaint.fill(getBorderColorTop()).getPaint());
		canvas.drawRect(new Rect(0, height-getBorderSize(), width, height), SerializablePaint.fill(getBorderColorBottom()).getPaint());
	}

	public int getBorderSize() {
		return borderSize;
	}

	public void setBorderSize(int borderSize) {
		this.borderSize = borderSize;
	}

	public int getBorderColorTop() {
		return borderColorTop;
	}

	public void setBorderColorTop(int borderColorTop) {
		this.borderColorTop = borderColorTop;
	}

	public int getBorderColorBottom() {
		return borderColorBottom;
	}

	public void setBorderColorBottom(int borderColorBottom) {
		this.borderColorBottom = borderColorBottom;
	}

	public int getCrossedResource() {
		return crossedResource;
	}

	public void setCrossedResource(int crossedResource) {
		this.crossedResource = crossedResource;
	}

	public int getBtnBackgroundOpened() {
		return btnBackgroundOpened;
	}

	public void setBtnBackgroundOpened(int btnBackgroundOpened) {
		this.btnBackgroundOpened = btnBackgroundOpened;
	}

	public int getBtnBackgroundNorm() {
		return btnBackgroundNorm;
	}

	public void setBtnBackgroundNorm(int btnBackgroundNorm) {
		this.btnBackgroundNorm = btnBackgroundNorm;
	}

	public int getBtnAlphaGray() {
		return btnAlphaGray;
	}

	public void setBtnAlphaGray(int btnAlphaGray) {
		this.btnAlphaGray = btnAlphaGray;
	}

	public int getBtnAlphaNorm() {
		return btnAlphaNorm;
	}

	public void setBtnAlphaNorm(int btnAlphaNorm) {
		this.btnAlphaNorm = btnAlphaNorm;
	}

	public int getBtnSelectedResource() {
		return btnSelectedResource;
	}

	public void setBtnSelectedResource(int btnSelectedResource) {
		this.btnSelectedResource = btnSelectedResource;
	}

	public int getSeparatorColor() {
		return separatorColor;
	}

	public void setSeparatorColor(int separatorColor) {
		this.separatorColor = separatorColor;
	}

	public int getSeparatorHeight() {
		return separatorHeight;
	}

	public void setSeparatorHeight(int separatorHeight) {
		this.separatorHeight = separatorHeight;
	}

	public int getSeparatorWidth() {
		return separatorWidth;
	}

	public void setSeparatorWidth(int separatorWidth) {
		this.separatorWidth = separatorWidth;
	}

	public int getHorizontalPadding() {
		return horizontalPadding;
	}

	public void setHorizontalPadding(int horizontalPadding) {
		this.horizontalPadding = horizontalPadding;
	}

	public int getBtnXPadding() {
		return btnXPadding;
	}

	public void setBtnXPadding(int btnXPadding) {
		this.btnXPadding = btnXPadding;
	}

	public int getBtnYPadding() {
		return btnYPadding;
	}

	public void setBtnYPadding(int btnYPadding) {
		this.btnYPadding = btnYPadding;
	}

	public int getToolbarBackground() {
		return toolbarBackground;
	}

	public void setToolbarBackground(int toolbarBackground) {
		this.toolbarBackground = toolbarBackground;
	}

	public int getSeparatorColorFirst() {
		return separatorColorFirst;
	}

	public int getSeparatorColorSecond() {
		return separatorColorSecond;
	}

	public HorizontalToolbarOptions(Context context, int toolbarBackGround) {
		// The base constructor computes the paddings before the background is overridden; the
		// four-argument constructor then also sets the border colours.
		this(context);
		this.toolbarBackground = toolbarBackGround;
	}
	
	public HorizontalToolbarOptions(Context context, int toolbarBackGround, int borderColorTop, int borderColorBottom) {
		this(context, toolbarBackGround);
		this.borderColorTop = borderColorTop;
		this.borderColorBottom = borderColorBottom;
	}

	public static void addSeparator(LinearLayout lrl) {
		addSeparator(lrl, 0);
	}
	
	public static void addSeparator(LinearLayout lrl, int margin) {
		// A new default options instance is built here, so the separator always takes the default
		// width and height, not the values of the toolbar it is added to. The margin is applied
		// equally on both sides.
		HorizontalToolbarOptions options = new HorizontalToolbarOptions(lrl.getContext());
		HorizontalToolbar.Splitter spl = new HorizontalToolbar.Splitter(lrl.getContext());
		LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(options.getSeparatorWidth(), options.getSeparatorHeight());
		lpl.gravity = Gravity.CENTER;
		lpl.leftMargin = margin;
		lpl.rightMargin = margin;
		lrl.addView(spl, lpl);
	}	
}
