package com.fenlerel.msgs.common.ui.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fenlerel.msgs.dragdrop.DragSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a drag of a view over registered drop targets. The host view group hands it its touch and
 * key events: a drag started from a long press takes over the rest of that gesture, moves the drag
 * picture with the finger, tells the targets under it about enter, over and exit, and drops on the
 * target under the finger when the finger lifts.
 */
public class DragController {

    /**
     * The dragged view is hidden during the drag.
     */
    public static final int DRAG_ACTION_MOVE = 0;

    /**
     * The dragged view stays where it is.
     */
    public static final int DRAG_ACTION_COPY = 1;

    /**
     * Told when a drag starts and ends.
     */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    private final Context context;
    private final Rect rectTemp = new Rect();
    private final int[] coordinatesTemp = new int[2];
    private final DisplayMetrics displayMetrics = new DisplayMetrics();

    private boolean dragging;
    /** screen position of the last down event */
    private float motionDownX;
    private float motionDownY;
    private float touchOffsetX;
    private float touchOffsetY;

    private View originator;
    private DragSource dragSource;
    private Object dragInfo;
    private DragView dragView;
    private final List<DropTarget> dropTargets = new ArrayList<DropTarget>();
    private DropTarget lastDropTarget;
    private DragListener listener;

    public DragController(Context context) {
        this.context = context;
        // The screen size is read here and again on each down, so clamping follows rotation.
        recordScreenSize();
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    public void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    public void removeAllDropTargets() {
        dropTargets.clear();
    }

    /**
     * Starts dragging v, which must be laid out, if the source allows it. dragInfo is handed to
     * the targets. With invisible true no drag picture is shown.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction, boolean invisible) {
        // A refused drag changes no state.
        if (!source.allowDrag()) {
            return;
        }
        Bitmap bitmap = null;
        if (!invisible) {
            bitmap = getViewBitmap(v);
            // A view with no size gives no picture, so the drag does not start.
            if (bitmap == null) {
                return;
            }
        }
        originator = v;
        int[] loc = coordinatesTemp;
        v.getLocationOnScreen(loc);
        int screenX = loc[0];
        int screenY = loc[1];

        if (listener != null) {
            listener.onDragStart(source, dragInfo, dragAction);
        }

        // This is the touched point within v, taken from the last down recorded in
        // onInterceptTouchEvent. For example, a down at (300, 500) on a view at (250, 420) gives
        // (50, 80).
        int registrationX = (int) motionDownX - screenX;
        int registrationY = (int) motionDownY - screenY;
        touchOffsetX = motionDownX - screenX;
        touchOffsetY = motionDownY - screenY;

        dragging = true;
        dragSource = source;
        this.dragInfo = dragInfo;
        source.setDragController(this);

        if (bitmap != null) {
            dragView = new DragView(context, bitmap, registrationX, registrationY);
            dragView.show(v.getWindowToken(), (int) motionDownX, (int) motionDownY);
        }
        // endDrag makes the originator visible again whatever the action was.
        if (dragAction == DRAG_ACTION_MOVE) {
            v.setVisibility(View.GONE);
        }
    }

    private static Bitmap getViewBitmap(View v) {
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Swallows key events while a drag is running.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return dragging;
    }

    private void endDrag() {
        if (dragging) {
            dragging = false;
            if (originator != null) {
                originator.setVisibility(View.VISIBLE);
                originator = null;
            }
            if (listener != null) {
                listener.onDragEnd();
            }
            if (dragView != null) {
                dragView.remove();
                dragView = null;
            }
            lastDropTarget = null;
        }
    }

    /**
     * Records where each gesture starts, so a drag started later in it knows the touched point,
     * and takes over the gesture once a drag runs.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // This is re-read on each down so the clamp below uses the current screen size.
        if (action == MotionEvent.ACTION_DOWN) {
            recordScreenSize();
        }
        int screenX = clamp((int) ev.getRawX(), displayMetrics.widthPixels);
        int screenY = clamp((int) ev.getRawY(), displayMetrics.heightPixels);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                motionDownX = screenX;
                motionDownY = screenY;
                // A new gesture starts with no target entered.
                lastDropTarget = null;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the drag without a drop.
                if (dragging && action == MotionEvent.ACTION_UP) {
                    drop(screenX, screenY);
                }
                endDrag();
                break;
        }
        // Once a drag runs this returns true, so the host sends the rest of the gesture to
        // onTouchEvent.
        return dragging;
    }

    /**
     * Drags run on touch only, so arrow-key moves stay unhandled here.
     */
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        int action = ev.getAction();
        int screenX = clamp((int) ev.getRawX(), displayMetrics.widthPixels);
        int screenY = clamp((int) ev.getRawY(), displayMetrics.heightPixels);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                motionDownX = screenX;
                motionDownY = screenY;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (dragView != null) {
                    // The picture follows the raw point, not the clamped one.
                    dragView.move((int) ev.getRawX(), (int) ev.getRawY());
                }
                int[] coordinates = coordinatesTemp;
                DropTarget dropTarget = findDropTarget(screenX, screenY, coordinates);
                if (dropTarget != null) {
                    // On the same target this is an over. On a new target the old one gets an exit
                    // first, then the new one gets an enter.
                    if (lastDropTarget == dropTarget) {
                        dropTarget.onDragOver(dragSource, coordinates[0], coordinates[1], (int) touchOffsetX, (int) touchOffsetY, dragView, dragInfo);
                    } else {
                        if (lastDropTarget != null) {
                            lastDropTarget.onDragExit(dragSource, coordinates[0], coordinates[1], (int) touchOffsetX, (int) touchOffsetY, dragView, dragInfo);
                        }
                        dropTarget.onDragEnter(dragSource, coordinates[0], coordinates[1], (int) touchOffsetX, (int) touchOffsetY, dragView, dragInfo);
                    }
                } else if (lastDropTarget != null) {
                    lastDropTarget.onDragExit(dragSource, coordinates[0], coordinates[1], (int) touchOffsetX, (int) touchOffsetY, dragView, dragInfo);
                }
                // This is remembered so the next move can tell an enter from an over.
                lastDropTarget = dropTarget;
                break;
            }
            case MotionEvent.ACTION_UP:
                // The drop must come before endDrag, which removes the drag view and recycles its
                // bitmap.
                drop(screenX, screenY);
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }

    /**
     * Drops on the target under the point, if there is one; the source hears whether the target
     * took it.
     */
    private boolean drop(int x, int y) {
        int[] coordinates = coordinatesTemp;
        DropTarget dropTarget = findDropTarget(x, y, coordinates);
        if (dropTarget == null) {
            return false;
        }
        // The target hears an exit before acceptDrop, even if the last move never entered it.
        dropTarget.onDragExit(dragSource, coordinates[0], coordinates[1], (int) touchOffsetX, (int) touchOffsetY, dragView, dragInfo);
        if (dropTarget.acceptDrop(dragSource, coordinates[0], coordinates[1], (int) touchOffsetX, (int) touchOffsetY, dragView, dragInfo)) {
            dropTarget.onDrop(dragSource, coordinates[0], coordinates[1], (int) touchOffsetX, (int) touchOffsetY, dragView, dragInfo);
            dragSource.onDropCompleted(dropTarget, true);
        } else {
            dragSource.onDropCompleted(dropTarget, false);
        }
        // True means a target was found, not that it accepted the drop.
        return true;
    }

    /**
     * The last added target whose screen area holds (x, y); coordinates gets the point relative to
     * that target.
     */
    private DropTarget findDropTarget(int x, int y, int[] coordinates) {
        Rect r = rectTemp;
        // The list is walked from the end, so a later added target wins where targets overlap.
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            target.getHitRect(r);
            target.getLocationOnScreen(coordinates);
            // The hit rect is in parent coordinates, and this shift moves it to the screen. For
            // example, rect (10, 20)-(110, 70) with left 10, top 20 and screen position (30, 200)
            // gives (30, 200)-(130, 250).
            r.offset(coordinates[0] - target.getLeft(), coordinates[1] - target.getTop());
            if (r.contains(x, y)) {
                // coordinates held the target's screen position; it now holds the point relative
                // to the target.
                coordinates[0] = x - coordinates[0];
                coordinates[1] = y - coordinates[1];
                return target;
            }
        }
        return null;
    }

    private void recordScreenSize() {
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
    }

    private static int clamp(int value, int limit) {
        // For example, with limit 1080, -5 gives 0 and 1080 gives 1079.
        return value < 0 ? 0 : (value >= limit ? limit - 1 : value);
    }
}
