/*
 * Lets the user drag a seek bar to change one numeric renderer parameter, drawn over a translucent
 * rounded background between plus and minus icons. setParameter stores the parameter and, on a
 * later turn of the UI thread, shows or hides the strip and moves the thumb to the parameter's
 * percent. Each progress change then writes the new percent back into the parameter and notifies
 * the listener. Orientation is fixed at construction: vertical uses VerticalSeekBar stretched
 * along the height, horizontal a plain SeekBar stretched along the width.
 */
package com.fenlerel.msgs.capture.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.ui.utils.VerticalSeekBar;
import com.fenlerel.msgs.opengles.renderer.RendererParam;

public class AdjustView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar;
	private RendererParam.NumericParam parameter = null;
	private OnAdjustListener onAdjustListener;
	private boolean isVertical;

	public AdjustView(Context context, boolean vertical) {
		super(context);
		isVertical = vertical;

		setOrientation(vertical ? VERTICAL : HORIZONTAL);

		// The icons keep their natural size while the seek bar takes all remaining space through
		// weight 1.
		addView(image(R.drawable.ic_plus), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		if (vertical) {
			seekBar = new VerticalSeekBar(getContext());
			addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1.0f));
		} else {
			seekBar = new SeekBar(getContext());
			addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}
		addView(image(R.drawable.ic_minus), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// LinearLayout skips onDraw by default, so without this the rounded background drawn in
		// onDraw would never appear.
		setWillNotDraw(false);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setThumb(context.getResources().getDrawable(R.drawable.ic_saturation_slider));
		seekBar.setProgressDrawable(new ProgressDrawer());

		// Centers all three children (plus icon, seek bar, minus icon) across the strip's width.
		for (int i = 0; i < getChildCount(); i++) {
			((LinearLayout.LayoutParams) getChildAt(i).getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces the width computed by super with a fixed 40 dp, whatever the parent offered.
		super.setMeasuredDimension(GeometryUtils.dpToPx(40), heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The corner radii differ on the two axes (3 dp across, 5 dp down), and alpha 120 of 255
		// gives a half-dark tint.
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), GeometryUtils.dpToPx(3), GeometryUtils.dpToPx(5),
				SerializablePaint.fill(Color.argb(120, 0, 0, 0)).getPaint());
	}

	private View image(int resId) {
		ImageView image = new ImageView(getContext());
		image.setImageResource(resId);
		return image;
	}

	public OnAdjustListener getOnAdjustListener() {
		return onAdjustListener;
	}

	public void setOnAdjustListener(OnAdjustListener onSaturationListener) {
		this.onAdjustListener = onSaturationListener;
	}

	public interface OnAdjustListener {
		void onValue();
	}

	public boolean isVertical() {
		return isVertical;
	}

	public RendererParam.NumericParam getParameter() {
		return parameter;
	}

	public void setParameter(final RendererParam.NumericParam parameter) {
		this.parameter = parameter;
		// Posting to the UI thread delays the visibility change and thumb move until the view's
		// message queue runs them. setProgress there may fire onProgressChanged, which writes the
		// same percent back and calls the listener.
		post(new Runnable() {
			@Override
			public void run() {
				changeParam();
			}
		});
	}

	private void changeParam() {
		// A null parameter hides the strip with GONE, so it also gives up its layout space.
		setVisibility(parameter == null ? GONE : VISIBLE);
		if (parameter != null) {
			seekBar.setProgress(parameter.getPercent());
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
		// Runs for user and programmatic changes alike; moves made while no parameter is set are
		// ignored.
		if (parameter == null) {
			return;
		}
		// The value runs from zero to the seek bar's max; for the plain SeekBar, whose max is
		// never changed here, that is 0 to 100.
		parameter.setPercent(value);
		if (onAdjustListener != null) {
			onAdjustListener.onValue();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Draws the track as one 7 dp cyan line through the vertical middle of its bounds, the same at
	 * every progress level; alpha and color filter calls are ignored.
	 */
	private static class ProgressDrawer extends Drawable {

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			// For bounds with top 0 and bottom 30, the line sits at y = 15.
			canvas.drawLine(bounds.left, (bounds.top + bounds.bottom) / 2, bounds.right, (bounds.top + bounds.bottom) / 2, SerializablePaint.stroke(Color.CYAN, GeometryUtils.dpToPx(7)).getPaint());
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
