/*
 * Builds a vertical panel with two labels above a horizontal picker that edits the alpha of the
 * shared Colors foreground. The picker draws a line pattern, covers it with a gradient from the
 * black color to the white color, and marks the current alpha with a red rounded outline. Dragging
 * only moves the marker. The new foreground is written on release and always has white RGB.
 */
package com.fenlerel.msgs.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.settings.Colors;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.utils.IDrawer;
import com.fenlerel.msgs.utils.MsgsLogger;

public class MaskColorView extends LinearLayout {

	public static final MsgsLogger logger = MsgsLogger.get(MaskColorView.class);

	/**
	 * Shared settings: read for the gradient ends and the starting alpha, and written when a drag
	 * ends.
	 */
	private Colors colors;

	public MaskColorView(Context context, Colors colors, int height) {
		super(context);
		this.colors = colors;
		setOrientation(LinearLayout.VERTICAL);
		LinearLayout textHolder = new LinearLayout(getContext());
		// Equal weights give each label half of the row, left-aligned and right-aligned.
		textHolder.addView(text(getContext().getString(R.string.mask_color_transparent), Gravity.LEFT), new LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1));
		textHolder.addView(text(getContext().getString(R.string.mask_color_opaque), Gravity.RIGHT), new LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1));
		addView(textHolder, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(new CustomPicker(getContext()), new LayoutParams(
				LayoutParams.MATCH_PARENT, height));
		// Raw pixels, not dp, unlike the dp-converted sizes elsewhere.
		setPadding(10,10,10,10);
	}
	
	private View text(String text, int gravity) {
		TextView t = new TextView(getContext());
		// The padding is an eighth of the text size; for example, 24px text gives 3px on every
		// side.
		int padding = (int) (t.getTextSize() / 8f);
		t.setPadding(padding, padding, padding, padding);
		t.setGravity(gravity);
		t.setText(text);
		return t;
	}

	private class CustomPicker extends View implements View.OnTouchListener {
		/**
		 * Preview alpha on a 0–255 scale, started from the current foreground alpha and committed
		 * only on ACTION_UP.
		 */
		private float alpha;

		public CustomPicker(Context context) {
			super(context);
			setOnTouchListener(this);
			alpha = Color.alpha(colors.getFore());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			//draw alpha mask
			IDrawer ld = new IDrawer.LinesDrawer();
			// The pattern is drawn first so that it shows through any translucent gradient colors.
			ld.draw(canvas, new Matrix(), new RectF(0, 0, getWidth(),
					getHeight()));

			// draw a gradient from the black to the white mask color
			LinearGradient gradient = new LinearGradient(0, 0, getWidth(), 0,
					colors.getBlack(), colors.getWhite(),
					Shader.TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setShader(gradient);
			// drawPaint fills the whole canvas, and CLAMP gives the gradient exactly the view's
			// width.
			canvas.drawPaint(paint);

			// track current alpha
			float x = alpha * getWidth() / 255f;
			Paint DotPaint = new Paint();
			DotPaint.setStyle(Paint.Style.STROKE);
			DotPaint.setColor(Color.RED);
			DotPaint.setAntiAlias(true);
			DotPaint.setStrokeWidth(GeometryUtils.dpToPx(3));
			DotPaint.setStrokeJoin(Paint.Join.ROUND);
			DotPaint.setStrokeCap(Paint.Cap.ROUND);

			// Alpha maps linearly to x: with width 400, alpha 128 gives x ≈ 200.8. The marker is
			// 20px wide around x and inset 10% vertically, so a height of 50 spans 5 to 45.
			canvas.drawRoundRect(new RectF(x - 10, getHeight() / 10, x + 10,
					getHeight() - (getHeight() / 10)), 5.f, 5.f, DotPaint);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				// Touch x scales to 0–255 and is clamped for drags past the edges. With width 400,
				// x=200 gives 127.5 and x=−30 gives 0.
				alpha = clamp(event.getX() * 255 / getWidth());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				alpha = clamp(event.getX() * 255 / getWidth());
				// The int cast truncates, so 127.5 is stored as alpha 127.
				colors.setFore(Color.argb((int) alpha, 255, 255, 255));
			} else
				return false;
			// Only reached for down, move and up. Other actions such as cancel return false above
			// and leave the previewed alpha uncommitted.
			invalidate();
			return true;
		}
	}

	/**
	 * Limits touch-derived alpha to the 0–255 range that Color.argb expects.
	 */
	private float clamp(float f) {
		return Math.max(0, Math.min(f, 255));
	}
}
