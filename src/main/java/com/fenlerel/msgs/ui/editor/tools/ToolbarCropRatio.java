/*
 * A bottom bar that shows the crop ratio as width and height labels around a swap icon and
 * forwards taps to a Listener. Tapping either number asks for a ratio choice and tapping the icon
 * asks for a swap; the bar itself never changes the numbers. They stay empty until setCropRatio is
 * called, which hands the values to the inner RatioWidget.
 */
package com.fenlerel.msgs.ui.editor.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.settings.CropRatio;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbar;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarOptions;

public class ToolbarCropRatio extends RelativeLayout {
	/**
	 * Callbacks for the two kinds of tap; the bar keeps no ratio state of its own, so the receiver
	 * must push any new values back through setCropRatio.
	 */
	public interface Listener {
		public void onSelectCropRatioRequested();
		public void onSwapCropRatioRequested();
	}

	private Listener listener;

	public ToolbarCropRatio(Context context, Listener listener) {
		super(context);
		this.listener = listener;
		setBackgroundResource(R.drawable.background_btm_toolbar);
		LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		// Created here although the field is declared further down; setCropRatio relies on it
		// being set.
		ratioWidget = new RatioWidget(getContext());
		addView(ratioWidget, lp);
	}

	private class RatioWidget extends LinearLayout {
		private TextView ratioWidth;
		private TextView ratioHeight;

		public RatioWidget(Context context) {
			super(context);

			ratioWidth = new TextView(getContext());
			ratioWidth.setGravity(Gravity.CENTER);
			ratioWidth.setText("");
			ratioHeight = new TextView(getContext());
			ratioHeight.setGravity(Gravity.CENTER);
			ratioHeight.setText("");
			ImageView swap = new ImageView(getContext());
			HorizontalToolbarOptions opt = new HorizontalToolbarOptions(getContext());
			opt.setPadding(swap);
			swap.setImageResource(R.drawable.ab_swap);
			swap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onSwapCropRatioRequested();
				}
			});
			ratioHeight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onSelectCropRatioRequested();
				}
			});
			ratioWidth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onSelectCropRatioRequested();
				}
			});
			// Layout runs width label, separator, swap icon, separator, height label, with each
			// label fixed at three icon sizes wide.
			addView(ratioWidth, new LinearLayout.LayoutParams(GeometryUtils.ICON_SIZE * 3, LinearLayout.LayoutParams.MATCH_PARENT));
			addSeparator();
			addView(swap, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			addSeparator();
			addView(ratioHeight, new LinearLayout.LayoutParams(GeometryUtils.ICON_SIZE * 3, LinearLayout.LayoutParams.MATCH_PARENT));
		}

		public void addSeparator() {
			HorizontalToolbarOptions opt = new HorizontalToolbarOptions(getContext());

			HorizontalToolbar.Splitter splitter = new HorizontalToolbar.Splitter(getContext());
			// Separator size comes from HorizontalToolbarOptions, and it is centred vertically in
			// the row.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(opt.getSeparatorWidth(), opt.getSeparatorHeight());
			layoutParams.gravity = Gravity.CENTER;
			addView(splitter, layoutParams);
		}

		public void update(CropRatio ratio, int screenWidth, int screenHeight) {
			if (ratio != null) {
				// A null ratio falls back to the screen size: null with 1080 by 1920 shows 1080
				// and 1920.
				update(ratio.getWidth(), ratio.getHeight());
			} else {
				update(screenWidth, screenHeight);
			}
		}

		private void update(int width, int height) {
			// Numbers are shown as plain integers with no reduction, so 1920 and 1080 appear as
			// given rather than as 16 and 9.
			ratioWidth.setText(String.valueOf(width));
			ratioHeight.setText(String.valueOf(height));
		}

	}
	private RatioWidget ratioWidget;

	public void setCropRatio(CropRatio ratio, int screenWidth, int screenHeight) {
		ratioWidget.update(ratio, screenWidth, screenHeight);

	}
}
