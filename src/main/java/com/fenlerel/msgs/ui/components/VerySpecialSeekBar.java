/*
 * Draws a seek bar with custom drawables: a thin track plus a highlighted segment from a settable
 * zero point to the current progress, and a two-circle thumb. Both drawables are inner classes, so
 * they read the bar's progress, max and zero value directly. init must run in every constructor to
 * install them. setSelected swaps each drawable's paints between selected and unselected colours
 * and invalidates both.
 */
package com.fenlerel.msgs.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.utils.MsgsLogger;

public abstract class VerySpecialSeekBar extends RealTimeRefreshSeekBar {

	public static final MsgsLogger logger = MsgsLogger.get(VerySpecialSeekBar.class);

	/**
	 * Created once in init and kept so setSelected can reach it after it is handed to the
	 * superclass.
	 */
	private ProgressDrawable progressDrawable;
	private ThumbDrawable   thumbDrawable;

	public VerySpecialSeekBar(Context context) {
		super(context);
		init();
	}

	public VerySpecialSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		progressDrawable = new ProgressDrawable();
		super.setProgressDrawable(progressDrawable);
		thumbDrawable = new ThumbDrawable();
		super.setThumb(thumbDrawable);
	}

	@Override
	public void setSelected(boolean isSelected) {
		progressDrawable.setSelected(isSelected);
		progressDrawable.invalidateSelf();
		thumbDrawable.setSelected(isSelected);
		thumbDrawable.invalidateSelf();
	}

	/**
	 * Progress value the highlighted segment starts from; 0 starts it at the left edge, any other
	 * value at the horizontal middle.
	 */
	private int zeroValue = 0;
	public void setZero(int zero) {
		zeroValue = zero;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getProgressDrawable();

		int dw = 0;
		int dh = 0;
		if (d != null) {
			dw = d.getIntrinsicWidth();
			dh = d.getIntrinsicHeight();
		}

		int width = dw + getPaddingLeft() + getPaddingRight();
		int height = dh + getPaddingTop() + getPaddingBottom();

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	class ProgressDrawable extends Drawable {

		/**
		 * Stroke width shared by every track and value paint.
		 */
		private final int LINE_HEIGHT = GeometryUtils.dpToPx(2);
		
		private Paint unselectedProgressPaint = new Paint();
		private Paint selectedProgressPaint;
		
		private Paint unselectedValuePaint;
		private Paint selectedValuePaint;

		private Paint valuePaint;

		private Paint progressPaint;
		
		public ProgressDrawable() {
		
			unselectedProgressPaint.setColor(Color.rgb(88, 88, 88));
			unselectedProgressPaint.setStrokeWidth(LINE_HEIGHT);
			selectedProgressPaint = new Paint();
			selectedProgressPaint.setColor(Color.rgb(25, 90, 115));
			selectedProgressPaint.setStrokeWidth(LINE_HEIGHT);
		
			unselectedValuePaint = new Paint();
			unselectedValuePaint.setColor(Color.rgb(200, 200, 200));
			unselectedValuePaint.setStrokeWidth(LINE_HEIGHT);
			selectedValuePaint = new Paint();
			selectedValuePaint.setColor(Color.rgb(51, 181, 229));
			selectedValuePaint.setStrokeWidth(LINE_HEIGHT);
			
			// Starts in the unselected state until setSelected says otherwise.
			valuePaint    = unselectedValuePaint;
			progressPaint = unselectedProgressPaint;
		}
		
		public void setSelected(boolean isSelected) {
			if (isSelected) {
				valuePaint = selectedValuePaint;
				progressPaint = selectedProgressPaint;
			} else {
				valuePaint = unselectedValuePaint;
				progressPaint = unselectedProgressPaint;
			}
		}

		@Override
		public void draw(Canvas canvas) {
			int height =  getBounds().top +  (getBounds().bottom - getBounds().top )/2;
			canvas.drawLine(0, height, getBounds().right, height, progressPaint);

			// Equal progress and zero give a zero-length segment, so nothing is drawn.
			if (zeroValue != getProgress()) {
				int zeroPlace = getBounds().right/2;
				int length;
				if (zeroValue == 0)
					zeroPlace = getBounds().left;
				// Pixels per progress unit. Example: right 200, max 100, zero 50, progress 75
				// gives start 100, scale 2, length 50, a line from 100 to 150; progress 25 gives
				// length -50, drawn leftwards to 50.
				float scale = (float)getBounds().right / (float)getMax();
				length = (int)(( getProgress() - zeroValue ) * scale);
				
				canvas.drawLine(zeroPlace, height, zeroPlace + length, height, valuePaint);
			}
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}
	}
	
	class ThumbDrawable  extends Drawable {

		/**
		 * Outer circle radius; the inner circle uses a third of it, by integer division.
		 */
		private int mRadius = GeometryUtils.dpToPx(13);
		
		private Paint largeCirclePaint;
		private Paint largeCirclePaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint largeCirclePaintUnselected;
		{
			largeCirclePaintSelected.setColor(Color.rgb(20, 112, 143));
			largeCirclePaintSelected.setAlpha(200);
		}
		
		private Paint smallCirclePaint;
		private Paint smallCirclePaintSelected;
		private Paint smallCirclePaintUnselected;

		public ThumbDrawable() {
			smallCirclePaintSelected = new Paint (Paint.ANTI_ALIAS_FLAG);
			smallCirclePaintSelected.setColor(Color.rgb(51, 181, 230));
			largeCirclePaintUnselected = new Paint (Paint.ANTI_ALIAS_FLAG);
			largeCirclePaintUnselected.setColor(Color.rgb(156, 156, 156));
			largeCirclePaintUnselected.setAlpha(200);
			smallCirclePaintUnselected = new Paint (Paint.ANTI_ALIAS_FLAG);
			smallCirclePaintUnselected.setColor(Color.rgb(226, 226, 226 ));
			largeCirclePaint = largeCirclePaintUnselected;
			smallCirclePaint = smallCirclePaintUnselected;
		}

		@Override
		public final void draw(Canvas canvas) {
			final int cy = getBounds().centerY();
			final int cx = getBounds().centerX();
			canvas.drawCircle(cx, cy, mRadius /3, smallCirclePaint);
			canvas.drawCircle(cx, cy, mRadius, largeCirclePaint);
		}

		public void setSelected(boolean isSelected) {
			if (isSelected) {
				largeCirclePaint = largeCirclePaintSelected;
				smallCirclePaint = smallCirclePaintSelected;
			} else {
				largeCirclePaint = largeCirclePaintUnselected;
				smallCirclePaint = smallCirclePaintUnselected;
			}
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getIntrinsicHeight() {
			return mRadius * 2;
		}

		@Override
		public int getIntrinsicWidth() {
			return mRadius * 2;
		}

	}

}
