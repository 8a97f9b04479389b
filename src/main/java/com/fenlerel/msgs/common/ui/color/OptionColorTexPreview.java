/*
 * Previews a texture by painting it across the whole view, over a white background. The
 * constructor gives it a placeholder texture: a 1×1 white bitmap with an identity position, set to
 * repeat. Each setter forwards a new bitmap, placement or repeat mode to that one shared Texture
 * and then requests a redraw. onDraw reads the Texture's current state each time.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.serialize.SerializableTex;
import com.fenlerel.msgs.common.serialize.Texture;

import java.util.UUID;

public class OptionColorTexPreview extends View
{
    /**
     * Created once in the constructor and then only changed through its setters, so it is never
     * null when onDraw runs.
     */
    private Texture texture;

    public OptionColorTexPreview(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setBackgroundColor(Color.WHITE);
        // A one-pixel white bitmap stands in until setTex is called, so the first draw already has
        // a valid paint. RGB_565 is enough because the placeholder has no alpha.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.WHITE);
        // A random UUID gives the placeholder an identifier that cannot collide with any real
        // texture's.
        texture = new Texture(new SerializableTex(UUID.randomUUID().toString(), bitmap), new Matrix(), Texture.RepeatType.repeat);
    }

    @Override protected void onDraw(Canvas canvas)
    {
        // setMatrix replaces the canvas transform. The save/restore pair puts the previous
        // transform back so the framework's later drawing is not affected.
        canvas.save();
        canvas.setMatrix(MatrixUtils.concat(MatrixUtils.poly2poly(
                new float[]{0, 0, getWidth() / 2, getHeight() / 2}), canvas));
        // The rectangle runs from minus to plus the view size on each axis, in the transformed
        // coordinates. For a 100×80 view it spans (-100,-80) to (100,80).
        canvas.drawRect(new Rect(-getWidth(), -getHeight(), getWidth(), getHeight()), texture.asSimplePaint());
        canvas.restore();
    }

    public OptionColorTexPreview(Context context)
    {
        this(context, null);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Passing the width spec as both dimensions means the height follows the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setTex(SerializableTex tex)
    {
        this.texture.setTex(tex);
        invalidate();
    }

    public void setPosition(Matrix position)
    {
        texture.setPosition(position);
        invalidate();
    }

    public void setRepeatType(Texture.RepeatType repeatType)
    {
        texture.setRepeatType(repeatType);
        invalidate();
    }
}
