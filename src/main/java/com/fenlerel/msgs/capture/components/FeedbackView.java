/*
 * Overlays camera feedback: a white frame inside the display edge while a picture is being taken,
 * and a 50 dp focus square at the last set point, colored by focus state. Success and failure
 * marks clear themselves after 300 ms through resetFocus. If no position was set before the first
 * focus state, the square defaults to the display center.
 */
package com.fenlerel.msgs.capture.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializablePaint;

public class FeedbackView extends View {
	public enum FeedbackFocus {
		focusing, success, failure, none
	}

	private boolean takingPicture;

	private FeedbackFocus feedbackFocus;

	public FeedbackView(Context context) {
		super(context);
		feedbackFocus = FeedbackFocus.none;
	}

	private Runnable resetFocus = new Runnable() {
		@Override
		public void run() {
			setFeedbackFocus(FeedbackFocus.none);
		}
	};

	public void setTakingPicture(boolean takingPicture) {
		this.takingPicture = takingPicture;
		postInvalidate();
	}

	public void setFeedbackFocus(FeedbackFocus feedbackFocus) {
		// -1, -1 means no position has been set yet.
		if (x == -1 && y == -1) {
			RectF dispayRect = GeometryUtils.getDisplayRect(getContext());
			x = (int) (dispayRect.width() / 2);
			y = (int) (dispayRect.height() / 2);
		}
		// Cancels any pending reset so an earlier timer cannot clear the new state.
		removeCallbacks(resetFocus);
		this.feedbackFocus = feedbackFocus;

		if (feedbackFocus == FeedbackFocus.success || feedbackFocus == FeedbackFocus.failure) {
			postDelayed(resetFocus, 300);
		}
		postInvalidate();
	}

	private int x = -1;
	private int y = -1;

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (takingPicture) {
			RectF dispayRect = GeometryUtils.getDisplayRect(getContext());
			dispayRect = GeometryUtils.expand(dispayRect, -GeometryUtils.dpToPx(3));

			canvas.drawRect(dispayRect, SerializablePaint.stroke(Color.WHITE, GeometryUtils.dpToPx(3)).getPaint());
		}

		int size = GeometryUtils.dpToPx(50);
		// focusRect is reused on every draw instead of being allocated anew.
		focusRect.set(x - size / 2, y - size / 2, x + size / 2, y + size / 2);

		int clr;

		switch (feedbackFocus) {
			case none:
				// A transparent stroke draws nothing visible, so the state none hides the square.
				clr = Color.TRANSPARENT;
				break;
			case failure:
				clr = Color.RED;
				break;
			case success:
				clr = Color.GREEN;
				break;
			case focusing:
				clr = Color.WHITE;
				break;
			default:
				clr = Color.TRANSPARENT;
				break;
		}

		canvas.drawRect(focusRect, SerializablePaint.stroke(clr, GeometryUtils.dpToPx(2)).getPaint());
	}

	RectF focusRect = new RectF();
}
