package com.fenlerel.msgs.common.ui.dragdrop;

import android.graphics.Rect;

import com.fenlerel.msgs.dragdrop.DragSource;

/**
 * An area that can receive a drop. It need not be a view; it only reports where it lies so the
 * drag controller can hit-test it. The x and y of the callbacks are relative to the target.
 */
public interface DropTarget {

    /**
     * Handles a drop that acceptDrop allowed.
     */
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    /**
     * This is also called just before a drop is tried on this target.
     */
    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    /**
     * Whether a drop at this point would be taken.
     */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    /**
     * Where the dropped item would land, or null when that is not known; recycle may be filled and
     * returned.
     */
    Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle);

    /**
     * The target's area in its parent's coordinates, as View.getHitRect gives it.
     */
    void getHitRect(Rect outRect);

    /**
     * This writes the screen position of the target's top-left into loc[0] and loc[1].
     */
    void getLocationOnScreen(int[] loc);

    /**
     * Together with getTop, this shifts the hit rect from parent into screen coordinates.
     */
    int getLeft();

    int getTop();
}
