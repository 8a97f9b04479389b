/*
 * Shows a full-view overlay that previews a brush as a translucent red round dot, with a white
 * ring around it, over a dimmed background. The stroke size sets the dot's width and the blur
 * value sets its softness. Touches go from onTouch to a CustomDetector. A drag held for 200 ms or
 * more changes size by the horizontal offset and blur by the vertical offset, counted from the
 * values at touch-down, and saves them to the settings on release. A shorter touch hides the popup
 * and saves nothing.
 */
package com.fenlerel.msgs.ui.components;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.motion.SimpleDetector;
import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.utils.MsgsLogger;

public class SizeBlurWidget extends View implements View.OnTouchListener {

	private int strokeSize, strokeBlur;
	private EditorSettings settings;
	private PointF center; 
	private SimpleDetector detector;
	public static final MsgsLogger logger = MsgsLogger.get(SizeBlurWidget.class);
	/**
	 * Set in onDown and compared in onMove and onUp to tell a quick tap from a held drag.
	 */
	private long startTime;
	
	private int minStrokeSize = 1, maxStrokeSize = 400;
	private int minStrokeBlur = 0, maxStrokeBlur = 100;

	public SizeBlurWidget(Context context, EditorSettings settings) {
		super(context);
		
		setClickable(true);
		setOnTouchListener(this);
		this.settings = settings;
		detector = new CustomDetector();
		strokeSize = settings.getStrokeSize();
		strokeBlur = settings.getStrokeBlur();
	}
	
	private void hide() {
		WindowPopup.hide(this);
	}

	/**
	 * Assumes min <= max; for example clamp(450, 1, 400) gives 400 and clamp(-5, 0, 100) gives 0.
	 */
	private int clamp(int value, int min, int max) {
		return Math.max(Math.min(value, max),min);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (center==null) {
			// Computed on the first draw because the size is only known after layout; it is never
			// recomputed afterwards.
			center = new PointF(getWidth()/2, getHeight()/2);
		}
		
		Paint p = new Paint();
		p.setColor(Color.RED);
		p.setAntiAlias(true);
		p.setAlpha(150);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeWidth(strokeSize);
		
		// Blur is a percentage of half the stroke width: size 40 and blur 50 give 40*50/200 = 10;
		// a blur of 0 gives 0, and the filter is skipped.
		float radius = p.getStrokeWidth() * strokeBlur / 200f;
		if (radius>0) {
			p.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
		}
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), SerializablePaint.fill(Color.argb(120,0,0,0)).getPaint());
		// With a round cap, a point draws as a filled disc whose diameter is the stroke width.
		canvas.drawPoint(center.x, center.y, p);
	
		// The ring's radius is half the stroke plus 20, so it stays 20 px outside the disc.
		canvas.drawCircle(center.x, center.y, strokeSize/2f+20, SerializablePaint.stroke(Color.WHITE, 1).getPaint());
	}
	
	private class CustomDetector extends SimpleDetector {

		private PointF oldSS, down;
		
		@Override
		protected boolean onDown(PointF point) {
			startTime = System.currentTimeMillis();
			down = point;
			// Snapshot taken at touch-down: x holds the size and y holds the blur, so drags are
			// relative to these values.
			oldSS = new PointF(strokeSize,strokeBlur);
			return true;
		}

		@Override
		protected boolean onMove(PointF point) {
			// react only after a long press
			if (System.currentTimeMillis() - startTime>=200) {
				// For example, size 20 dragged 30 px right gives 50, clamped to 1..400.
				strokeSize = clamp((int) (oldSS.x+(point.x-down.x)),minStrokeSize,maxStrokeSize);
				strokeBlur = clamp((int) (oldSS.y+(point.y-down.y)),minStrokeBlur,maxStrokeBlur);
				invalidate();
			}
			return true;
		}

		@Override
		protected boolean onUp(PointF point) {
			// Under 200 ms counts as a tap and closes the widget; otherwise the final values come
			// from the release point and are saved.
			if (System.currentTimeMillis() - startTime<200) {
				hide();
			} else {
				strokeSize = clamp((int) (oldSS.x+(point.x-down.x)),minStrokeSize,maxStrokeSize);
				strokeBlur = clamp((int) (oldSS.y+(point.y-down.y)),minStrokeBlur,maxStrokeBlur);
				invalidate();
				settings.setStrokeSize(strokeSize);
				settings.setStrokeBlur(strokeBlur);
			}
			return true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.detect(new DetectorEvent(event));
	}
}
