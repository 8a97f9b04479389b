/*
 * Vertical zoom indicator: a column of zoom icon, plus icon, slider track and minus icon, where
 * the inner Slider draws a thumb at a height given by a percent value. The host sets the level
 * through setPercent. That stores it on the outer view and redraws the Slider, whose onDraw reads
 * the shared percent field and the thumb bitmap loaded in the constructor.
 */
package com.fenlerel.msgs.capture.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.utils.MsgsLogger;

public class ZoomView extends LinearLayout {

    public static final MsgsLogger logger = MsgsLogger.get(ZoomView.class);
    private BitmapDrawable slider;

    public ZoomView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        slider = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_zoom_slider);

        addImage(R.drawable.ic_zoom);
        addImage(R.drawable.ic_plus);
        sliderView = new Slider(getContext());
        // The track is as wide as the thumb bitmap. Height 0 with weight 1 lets it take all
        // vertical space left after the three icons.
        addView(sliderView, new LinearLayout.LayoutParams(slider.getBitmap().getWidth(), 0, 1));

        addImage(R.drawable.ic_minus);
    }

    public void addImage(int rsc) {
        ImageView im = new ImageView(getContext());
        im.setImageResource(rsc);
        addView(im, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private int percent;
    private Slider sliderView;

    public int getPercent() {
        return percent;
    }

    /**
     * The value is stored unclamped and read directly by Slider.onDraw.
     */
    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
        // Slider draws from this field, so it is invalidated directly to repaint with the new
        // value.
        sliderView.invalidate();
    }

    private class Slider extends View {
        public Slider(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap bm = slider.getBitmap();
            // Half the thumb height insets both ends of the track from the view's edges.
            int padding = bm.getHeight() / 2;

            PointF p0 = new PointF(getWidth() / 2, padding);
            PointF p1 = new PointF(getWidth() / 2, getHeight() - padding);
            float distance = GeometryUtils.distance(p0, p1);
            // 100% sits at the top of the track, 0% at the bottom
            float t = (100 - percent) * distance / 100;

            // A 1dp white stroke paint is rebuilt on every draw.
            Paint paint = SerializablePaint.stroke(Color.WHITE, GeometryUtils.dpToPx(1.0f)).getPaint();
            canvas.drawLine(p0.x, p0.y, p1.x, p1.y, paint);

            // Example: a 400 px tall Slider with a 40 px thumb gives padding 20, a track from y 20
            // to 380 and distance 360. percent 25 then gives t = 270, the thumb's top edge, and
            // subtracting half the bitmap width centres it on the line.
            PointF real = new PointF(p0.x - (bm.getWidth() / 2), t);
            canvas.drawBitmap(bm, real.x, real.y, new Paint());
        }
    }
}
