/*
 * Loads an image, shows it at three times scale and lets the user tap a source point and then
 * destination points, each destination tap running a point heal-clone on the bitmap in place. The
 * activity and its inner view share pickMode, which the button toggles. In source mode a tap
 * stores the touch position, mapped back into bitmap pixels, in srcX/srcY. In destination mode a
 * tap calls process. A source should be picked before the first destination, otherwise srcX/srcY
 * are still 0.
 */
package com.fenlerel.msgs.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.healer.HealerManager;
import com.fenlerel.msgs.healer.HealerProgressListener;
import com.fenlerel.msgs.healer.PointHealCloneParameters;
import com.fenlerel.msgs.io.FileUtils;

public class HealTest extends Activity {
	CustomView cv;
	Button switchButton;
	boolean pickMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bitmap origBitmap = FileUtils.decodeThumbnail(this, "ph_orig.bmp", Integer.MAX_VALUE, Integer.MAX_VALUE);
		// Copies the decoded image into a new mutable ARGB_8888 bitmap of the same size, which the
		// healer later writes into, and then recycles the decoded one.
		Bitmap bitmap = Bitmap.createBitmap(origBitmap.getWidth(), origBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		(new Canvas(bitmap)).drawBitmap(origBitmap, 0, 0, new Paint());
		origBitmap.recycle();

		switchButton = new Button(this);
		// Starts in source mode so the state matches the button's first label.
		pickMode = true;
		switchButton.setText("Now picking: source");
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickMode = !pickMode;
				if (pickMode) {
					switchButton.setText("Now picking: source");
				} else {
					switchButton.setText("Now picking: destination");
				}
			}
		});

		cv = new CustomView(this, bitmap);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(switchButton);
		ll.addView(cv);
		this.setContentView(ll);
	}

	private class CustomView extends View implements View.OnTouchListener {
		Bitmap bitmap;
		Matrix position;
		int srcX;
		int srcY;

		public CustomView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			this.setOnTouchListener(this);
			// The same matrix draws the bitmap and is inverted on touch, so view coordinates map
			// back to bitmap pixels.
			position = MatrixUtils.getScale(3);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawBitmap(bitmap, position, new Paint());
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			// Only ACTION_DOWN is consumed; every other action returns false.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (pickMode) {
					PointF srcPosInvert = MatrixUtils.invert(new PointF(event.getX(), event.getY()), position);
					srcX = (int) srcPosInvert.x;
					srcY = (int) srcPosInvert.y;
				} else {
					process(event.getX(), event.getY());
				}
				handled = true;
			}
			return handled;
		}

		private void process(float eventX, float eventY) {
			HealerProgressListener progressListener = new HealerProgressListener() {
				@Override
				public void onProgressChanged(float value) {
				}
			};

			PointF invert = MatrixUtils.invert(new PointF(eventX, eventY), position);
			PointHealCloneParameters params = new PointHealCloneParameters();

			// The sample offset is source minus destination: source (30, 20) and a tap mapping to
			// (50, 25) give xsample -20 and ysample -5.
			params.setXsample(this.srcX - (int) invert.x);
			params.setYsample(this.srcY - (int) invert.y);
			params.setX((int) invert.x);
			params.setY((int) invert.y);
			params.setNoiseStrength(4);
			params.setRadius(10);
			params.setSamplerRadius(3);

			// The same bitmap is passed for all three bitmap arguments, so the result lands in the
			// displayed image, and invalidate then redraws it; progress values are ignored.
			HealerManager.runHealerPointHealClone(bitmap, bitmap, bitmap, params, progressListener);

			invalidate();
		}
	}
}
