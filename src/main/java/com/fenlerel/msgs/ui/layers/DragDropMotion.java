/*
 * Base class that ties a LayersTable to a DragController. startDrag begins a drag from a row,
 * onDragStart registers every current row as a drop target, and onDragEnd removes them all. Each
 * drop target turns the controller's enter, over, drop and exit callbacks into the four abstract
 * hooks, passing the source row, the target row and an insert location computed from the pointer's
 * y. Hovering in the middle band of a group long enough toggles its expansion. Input events are
 * forwarded straight to the controller.
 */
package com.fenlerel.msgs.ui.layers;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.msgs.common.ui.dragdrop.DragController;
import com.fenlerel.msgs.dragdrop.DragSource;
import com.fenlerel.msgs.common.ui.dragdrop.DragView;
import com.fenlerel.msgs.common.ui.dragdrop.DropTarget;
import com.fenlerel.msgs.dragdrop.InsertLocation;
import com.fenlerel.msgs.editor.layers.LayerGroup;

import java.util.Collection;

public abstract class DragDropMotion implements DragController.DragListener {

    private LayersTable table;
    /**
     * Each motion owns its own controller and registers itself as listener, so onDragStart and
     * onDragEnd fire for its own drags only.
     */
    private DragController controller;

    public DragDropMotion(Context context, LayersTable table) {
        this.table = table;
        this.controller = new DragController(context);
        this.controller.setDragListener(this);
    }

    /**
     * The row is passed as the dragged view, wrapped in a LayerTableDragSource, with its item id
     * as drag info; subclasses choose whether the drag view is shown.
     */
    public void startDrag(LayersRow source) {
        this.controller.startDrag(source,
                new LayerTableDragSource(source), source.getItemId(),
                DragController.DRAG_ACTION_COPY, isDragInvisible());
    }

    protected boolean isDragInvisible() {
        return false;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // Targets are built fresh for each drag from the rows present when it starts, so rows
        // added mid-drag are not targets; onDragEnd removes them so the next drag does not
        // register duplicates.
        Collection<LayersRow> children = table.getLayersRows();
        for (LayersRow row : children) {
            controller.addDropTarget(new LayerTableDropTarget(row));
        }
    }

    @Override
    public void onDragEnd() {
        controller.removeAllDropTargets();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return controller.dispatchKeyEvent(event);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return controller.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return controller.onTouchEvent(ev);
    }

    public boolean dispatchUnhandledMove(View focused, int direction) {
        return controller.dispatchUnhandledMove(focused, direction);
    }


    public abstract void onDragInTarget(LayersRow source,
                                        LayersRow target, InsertLocation at);

    public abstract void onDragOverTarget(LayersRow source,
                                          LayersRow target, InsertLocation at);

    public abstract void onDropOnTarget(LayersRow source,
                                        LayersRow target, InsertLocation at);

    public abstract void onDragOutTarget(LayersRow source,
                                         LayersRow target, InsertLocation at);

    private class LayerTableDropTarget implements DropTarget {

        /**
         * waitForToggle means the hover timer is running, and startWaitToggle holds its start time
         * in milliseconds. canRestartToggle stops a second toggle until the pointer leaves the
         * middle band.
         */
        private boolean waitForToggle = false;
        private long startWaitToggle = 0;
        private boolean canRestartToggle = true;

        private LayersRow row;

        private LayerTableDropTarget(LayersRow row) {
            this.row = row;
        }

        @Override
        public boolean acceptDrop(DragSource source, int x, int y,
                                  int xOffset, int yOffset, DragView dragView, Object dragInfo) {
            // Every row accepts a drop; the subclass hooks decide what a drop actually does.
            return true;
        }

        @Override
        public Rect estimateDropLocation(DragSource source, int x, int y,
                                         int xOffset, int yOffset, DragView dragView, Object dragInfo,
                                         Rect recycle) {

            return null;
        }

        @Override
        public void onDrop(DragSource source, int x, int y, int xOffset,
                           int yOffset, DragView dragView, Object dragInfo) {

            InsertLocation at = findLocation(y);

            // The cast holds because every drag here is started by startDrag with a
            // LayerTableDragSource.
            LayerTableDragSource taskListDragSource = (LayerTableDragSource) source;
            onDropOnTarget(taskListDragSource.getRow(), row, at);


        }

        @Override
        public void onDragEnter(DragSource source, int x, int y, int xOffset,
                                int yOffset, DragView dragView, Object dragInfo) {

            InsertLocation at = findLocation(y);

            LayerTableDragSource taskListDragSource = (LayerTableDragSource) source;
            onDragInTarget(taskListDragSource.getRow(), row, at);

        }

        @Override
        public void onDragOver(DragSource source, int x, int y, int xOffset,
                               int yOffset, DragView dragView, Object dragInfo) {


            InsertLocation at = findLocation(y);

            LayerTableDragSource taskListDragSource = (LayerTableDragSource) source;
            onDragOverTarget(taskListDragSource.getRow(), row, at);


            // hovering over the middle of a group for over a second toggles its expansion
            if (at != InsertLocation.inlast) {
                waitForToggle = false;
                canRestartToggle = true;
            } else if (isGroup() && !waitForToggle && canRestartToggle) {
                startWaitToggle = System.currentTimeMillis();
                waitForToggle = true;
            } else if (waitForToggle && System.currentTimeMillis() - startWaitToggle > 1000) {
                canRestartToggle = false;
                waitForToggle = false;
                table.toggleItemExpanded(getItemId());
            }

            row.invalidate();
        }

        @Override
        public void onDragExit(DragSource source, int x, int y, int xOffset,
                               int yOffset, DragView dragView, Object dragInfo) {
            LayerTableDragSource taskListDragSource = (LayerTableDragSource) source;
            // Exit carries no meaningful position, so InsertLocation.none is reported.
            onDragOutTarget(taskListDragSource.getRow(), row, InsertLocation.none);
        }

        @Override
        public void getHitRect(Rect outRect) {
            row.getHitRect(outRect);
        }

        @Override
        public void getLocationOnScreen(int[] loc) {
            row.getLocationOnScreen(loc);

        }

        @Override
        public int getLeft() {
            return row.getLeft();
        }

        @Override
        public int getTop() {
            return row.getTop();
        }

        /**
         * Groups are split by integer percent of row height: below 30 means before, above 70 means
         * infirst if expanded and after if collapsed, and 30 to 70 means inlast. For example, with
         * height 40 and y 32, relY is 80, so the result is infirst when expanded. Other rows split
         * at half height into before and after.
         */
        private InsertLocation findLocation(int y) {
            InsertLocation at;
            if (isGroup()) {
                int relY = y * 100 / getHeight();
                boolean expanded = table.isItemExpanded(getItemId());
                if (relY < 30) {
                    at = InsertLocation.before;
                } else if (relY > 70 && expanded) {
                    at = InsertLocation.infirst;
                } else if (relY > 70 && !expanded) {
                    at = InsertLocation.after;
                } else {
                    at = InsertLocation.inlast;
                }
            } else {
                int half = getHeight() / 2;
                if (y < half) {
                    at = InsertLocation.before;
                } else {
                    at = InsertLocation.after;
                }
            }
            return at;
        }

        private String getItemId() {
            return row.getItemId();
        }

        private int getHeight() {
            return row.getHeight();
        }

        private boolean isGroup() {
            return row.getItem() instanceof LayerGroup;
        }

    }

    /**
     * Only carries the dragged row back to the drop targets; every drag is allowed and completion
     * needs no action.
     */
    private class LayerTableDragSource implements DragSource {

        private LayersRow row;

        private LayerTableDragSource(LayersRow row) {
            this.row = row;
        }


        @Override
        public boolean allowDrag() {
            return true;
        }

        @Override
        public void setDragController(DragController dragger) {
        }

        @Override
        public void onDropCompleted(DropTarget target, boolean success) {
        }

        public LayersRow getRow() {
            return this.row;
        }

    }


}
