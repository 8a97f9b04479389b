package com.fenlerel.msgs.common.ui.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * The picture of the dragged view that follows the finger, shown in its own window above the
 * activity. The point of the picture under the finger stays the one that was touched when the drag
 * began.
 */
public class DragView extends View {

    /** the picture is drawn see-through so the rows under it stay visible */
    private static final int ALPHA = 0xC0;

    private final Bitmap bitmap;
    private final int registrationX;
    private final int registrationY;
    private final Paint paint = new Paint();
    private final WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * registrationX and registrationY are the touched point within the bitmap.
     */
    public DragView(Context context, Bitmap bitmap, int registrationX, int registrationY) {
        super(context);
        this.bitmap = bitmap;
        this.registrationX = registrationX;
        this.registrationY = registrationY;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        paint.setAlpha(ALPHA);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // WRAP_CONTENT makes the window take this measure, so the window is the bitmap's size.
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    /**
     * Adds the window at the touch point, given in screen coordinates.
     */
    public void show(IBinder windowToken, int touchX, int touchY) {
        // The window's top-left is placed so the registration point sits under the touch. For
        // example, touch (300, 500) and registration (50, 80) give (250, 420). Because the window
        // is not touchable or focusable, touches and keys keep going to the window below it.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                touchX - registrationX, touchY - registrationY,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // LEFT with TOP makes x and y the offset of the window's top-left from the screen corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // A sub panel attaches to the window that owns this token.
        layoutParams.token = windowToken;
        windowManager.addView(this, layoutParams);
    }

    /**
     * Moves the window so the registration point is at the touch point.
     */
    public void move(int touchX, int touchY) {
        layoutParams.x = touchX - registrationX;
        layoutParams.y = touchY - registrationY;
        // This reuses the params from show, so move works only after show.
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void remove() {
        // The bitmap is recycled, so this view must not be shown or drawn again.
        windowManager.removeView(this);
        bitmap.recycle();
    }
}
