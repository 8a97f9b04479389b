/*
 * Shows the latest thumbnail inside a photo-frame bitmap, sized exactly to that frame. A click and
 * a long click both call the listener's onSelectImage. The thumbnail is scaled to cover the area
 * inset by 3 dp, centered and clipped to it, and the frame is drawn on top. With no thumbnail, the
 * area is filled white.
 */
package com.fenlerel.msgs.capture.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.serialize.SerializablePaint;

public class FileButton extends View implements View.OnClickListener, View.OnLongClickListener {
	public void updateThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
		postInvalidate();
	}

	@Override
	public boolean onLongClick(View v) {
		if (listener != null) {
			listener.onSelectImage();
		}
		return true;
	}

	public interface Listener {
		public void onSelectImage();
	}

	public FileButton(Context context) {
		super(context);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs; the view is always the frame bitmap's size.
		setMeasuredDimension(backWidth, backHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int margin = GeometryUtils.dpToPx(3);
		RectF area = GeometryUtils.expand(new RectF(0, 0, getWidth(), getHeight()), -margin);
		if (thumbnail == null) {
			canvas.drawRect(area, SerializablePaint.fill(Color.WHITE).getPaint());
		} else {
			float tw = thumbnail.getWidth(), th = thumbnail.getHeight();
			float dw, dh;

			// Cover fit: a 400x200 thumbnail in a 100x100 area has aspect 2 > 1, so dh = 100 and
			// dw = 200, and the clip trims the sides.
			if (tw / th > area.width() / area.height()) {
				dh = (int) area.height();
				dw = tw * dh / th;
			} else {
				dw = (int) area.width();
				dh = th * dw / tw;
			}

			RectF imageArea = new RectF(0, 0, dw, dh);

			// First scales the thumbnail into imageArea at the origin, then moves imageArea's
			// center onto the area's center.
			Matrix pos = MatrixUtils.concat(MatrixUtils.poly2poly(new RectF(0, 0, tw, th), imageArea), MatrixUtils.poly2poly(new float[]{imageArea.centerX(), imageArea.centerY(), area.centerX(), area.centerY()}));
			canvas.save();
			canvas.clipRect(area);
			canvas.drawBitmap(thumbnail, pos, new Paint());
			canvas.restore();
		}

		canvas.drawBitmap(back, 0, 0, new Paint());
	}

	/**
	 * Field initializers run after super(context), so resources are available; onMeasure depends
	 * on these sizes.
	 */
	private Bitmap back = ((BitmapDrawable) getResources().getDrawable(R.drawable.cam_photo_stack_photo_frame_icn)).getBitmap();
	private int backWidth = back.getWidth();
	private int backHeight = back.getHeight();

	private Bitmap thumbnail;
	private Listener listener;

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onSelectImage();
		}
	}
}
