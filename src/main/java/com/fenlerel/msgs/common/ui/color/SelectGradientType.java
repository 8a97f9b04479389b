/*
 * Lets the user choose a gradient type (linear, radial or sweep) from three icon buttons. Each
 * icon is painted by an inner Drawable using the current gradient's colours with that icon's type,
 * so all three previews change when setGradient replaces the gradient. refresh repaints the icons
 * and marks the button for the current type as selected. A click updates the type, reports it to
 * the listener and then refreshes.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializableGradient;

public class SelectGradientType extends LinearLayout implements View.OnClickListener
{
    /**
     * The current selection. It is replaced by setType, by setGradient (which takes the gradient's
     * own type) and by clicks.
     */
    private SerializableGradient.Type type = SerializableGradient.Type.linear;
    private Listener listener;
    /**
     * A white-to-black default, so the icons have colours to show before any setGradient call.
     */
    private SerializableGradient gradient = new SerializableGradient(new int[]{Color.WHITE, Color.BLACK});
    private ImageView gradientLinear, gradientSweep, gradientRadial;

    public interface Listener
    {
        public void onTypeChanged(SerializableGradient.Type type);
    }

    public SelectGradientType(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        LayoutInflater.from(getContext()).inflate(R.layout.option_gradient_type, this);

        gradientLinear = (ImageView) findViewById(R.id.gradient_linear);
        gradientSweep = (ImageView) findViewById(R.id.gradient_sweep);
        gradientRadial = (ImageView) findViewById(R.id.gradient_radial);

        gradientLinear.setOnClickListener(this);
        gradientSweep.setOnClickListener(this);
        gradientRadial.setOnClickListener(this);

        // The views are matched to drawables by type, not by their position in the layout.
        gradientLinear.setImageDrawable(new GradientDrawable(SerializableGradient.Type.linear));
        gradientRadial.setImageDrawable(new GradientDrawable(SerializableGradient.Type.radial));
        gradientSweep.setImageDrawable(new GradientDrawable(SerializableGradient.Type.sweep));

        // Makes the initial selection visible: with the default type, the linear icon starts out
        // selected.
        refresh();
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public SerializableGradient getGradient()
    {
        return gradient;
    }

    public void setGradient(SerializableGradient gradient)
    {
        // Both the gradient and its type are taken from the argument, so the argument must not be
        // null.
        this.gradient = gradient;
        this.type = gradient.getType();
        refresh();
    }

    /**
     * It is an inner class on purpose: draw reads the outer gradient field each time, so
     * invalidating an icon is enough to pick up a new gradient.
     */
    public class GradientDrawable extends Drawable
    {
        private SerializableGradient.Type type;

        public GradientDrawable(SerializableGradient.Type type)
        {
            this.type = type;
        }

        @Override public void draw(Canvas canvas)
        {
            Rect icon = getBounds();
            // Uses a square of half the smaller side, centred, then shrinks it by a sixth of that
            // half on each side. For 60×48 bounds, size is 24, giving a 48×48 square, shrunk by 4
            // to 40×40.
            int size = Math.min(icon.width(), icon.height()) / 2;
            Rect rect = new Rect(icon.centerX() - size, icon.centerY() - size, icon.centerX() + size, icon.centerY() + size);
            rect = GeometryUtils.expand(rect, -size / 6);

            Paint paint = new Paint();
            // The shader is built from the current gradient, with this icon's type, and sized to
            // the square.
            paint.setShader(new SerializableGradient(gradient, type).buildShader(new RectF(rect)));

            // The checkered grid goes first so translucent gradient colours show against it.
            canvas.drawRect(rect, DrawUtils.getBackgroundGridPaint(GeometryUtils.dpToPx(2.0F)));
            canvas.drawRect(rect, paint);
        }

        /**
         * Alpha and colour filters are ignored, so changes made through them have no effect on the
         * icon.
         */
        @Override public void setAlpha(int i)
        {
        }

        @Override public void setColorFilter(ColorFilter colorFilter)
        {
        }

        @Override public int getOpacity()
        {
            // Reports TRANSLUCENT because the gradient's colours may contain alpha.
            return android.graphics.PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * invalidate makes each icon redraw through its GradientDrawable with the current gradient.
     * The setSelected calls leave exactly one of the three icons selected.
     */
    public void refresh()
    {
        gradientLinear.invalidate();
        gradientRadial.invalidate();
        gradientSweep.invalidate();

        gradientLinear.setSelected(type == SerializableGradient.Type.linear);
        gradientRadial.setSelected(type == SerializableGradient.Type.radial);
        gradientSweep.setSelected(type == SerializableGradient.Type.sweep);
    }

    public void setType(SerializableGradient.Type type)
    {
        this.type = type;
        refresh();
    }

    public SerializableGradient.Type getType()
    {
        return type;
    }

    /**
     * The three checks are independent. A view with none of these ids leaves the type unchanged,
     * and the listener still receives it.
     */
    @Override public void onClick(View view)
    {
        if (view.getId() == R.id.gradient_linear) type = SerializableGradient.Type.linear;
        if (view.getId() == R.id.gradient_radial) type = SerializableGradient.Type.radial;
        if (view.getId() == R.id.gradient_sweep) type = SerializableGradient.Type.sweep;

        // A listener must be set through setListener before the first click. It is called before
        // refresh.
        listener.onTypeChanged(type);

        refresh();
    }
}
