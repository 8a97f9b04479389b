/*
 * Lets the user reorder rows of a LayersTable by drag and drop, adapting rows to the drag
 * controller's DragSource and DropTarget interfaces. startDrag begins a drag from a row;
 * onDragStart then registers one drop target for each current table row, and onDragEnd removes
 * them all. Enter, over and exit events on a target are turned into an InsertLocation and passed
 * to the target row, followed by a table redraw. A drop asks the editor's grouping controller to
 * move the dragged item relative to the target item. The touch and key methods pass events
 * straight through to the controller.
 */
package com.fenlerel.msgs.editor.layout.layers;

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
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.editor.Editor;

import java.util.Collection;

public class RearrangeHandler implements DragController.DragListener
{
    private Context context;
    private LayersTable table;

    private DragController controller;

    public static final MsgsLogger logger = MsgsLogger.get(RearrangeHandler.class);

    public RearrangeHandler(Context context, LayersTable table)
    {
        this.context = context;
        this.table = table;

        // The handler registers itself as the controller's listener, so it receives onDragStart
        // and onDragEnd for every drag the controller runs.
        controller = new DragController(context);
        controller.setDragListener(this);
    }

    public Editor getEditor()
    {
        return table.getLayersTableView().getLayout().getEditor();
    }

    /**
     * Wraps the dragged row so drop targets can recover it; it always allows dragging and ignores
     * the controller and drop-completion callbacks.
     */
    private class LayerTableDragSource implements DragSource
    {
        public LayersTableRow getRow()
        {
            return row;
        }

        @Override
        public boolean allowDrag()
        {
            return true;
        }

        @Override
        public void setDragController(DragController dragger)
        {
        }

        @Override
        public void onDropCompleted(DropTarget target, boolean success)
        {
        }

        private LayersTableRow row;

        private LayerTableDragSource(LayersTableRow row)
        {
            this.row = row;
        }
    }

    /**
     * One instance wraps each row and is created anew at every drag start; hit testing uses the
     * wrapped row's geometry.
     */
    private class LayerTableDropTarget implements DropTarget
    {
        @Override
        public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object
            dragInfo)
        {
            // Every target accepts any drop, and estimateDropLocation returns null, so no drop
            // location is estimated.
            return true;
        }

        @Override
        public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo, Rect recycle)
        {
            return null;
        }

        @Override
        public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo)
        {
            //point coordinates are relative to this.

            InsertLocation insertAt = findLocation(y);

            // The cast holds because this handler's controller starts drags only through
            // startDrag, which always passes a LayerTableDragSource.
            LayerTableDragSource layerTableDragSource = (LayerTableDragSource) source;
            onDropOnTarget(layerTableDragSource.getRow(), row, insertAt);
        }

        @Override
        public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo)
        {
            InsertLocation location = findLocation(y);

            LayerTableDragSource layerTableDragSource = (LayerTableDragSource) source;
            onDragInTarget(layerTableDragSource.getRow(), row, location);
        }

        /**
         * Hover timer state for a group row, kept per target instance. waitForToggle is set while
         * timing, startWaitToggle holds the start time, and canRestartToggle blocks rearming once
         * a wait has expired.
         */
        private boolean waitForToggle = false;
        private long startWaitToggle = 0;
        private boolean canRestartToggle = true;

        @Override
        public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo)
        {
            InsertLocation location = findLocation(y);

            LayerTableDragSource layerTableDragSource = (LayerTableDragSource) source;
            onDragOverTarget(layerTableDragSource.getRow(), row, location);

            // findLocation gives inlast only for group rows, so on a layer row this branch runs on
            // every over-event and just resets the timer fields.
            if (location != InsertLocation.inlast)
            {
                waitForToggle = false;
                canRestartToggle = true;
            }
            else
            {
                // For example, the first over-event on a group at t=0 starts the wait, and an
                // event at t=1200 ms finds more than 1000 ms elapsed, ends the wait and clears
                // canRestartToggle. This target's location never leaves inlast, so the timer stays
                // off until targets are rebuilt on the next drag.
                if (isGroup() && !waitForToggle && canRestartToggle)
                {
                    startWaitToggle = System.currentTimeMillis();
                    waitForToggle = true;
                }
                else if (waitForToggle)
                {
                    // stop waiting once more than a second has passed over the group
                    if (System.currentTimeMillis() - startWaitToggle > 1000)
                    {
                        canRestartToggle = false;
                        waitForToggle = false;
                    }
                }
            }

            table.invalidate();
        }

        private InsertLocation findLocation(int y)
        {
            // Groups always take the drop inside, as the last item; layers split at half the row
            // height, with y relative to the row. For a row 80 px high, y=30 gives before and y=40
            // gives after, because 40 < 40 is false.
            return isGroup() ? InsertLocation.inlast : (y < getHeight() / 2 ? InsertLocation.before : InsertLocation
                .after);
        }

        @Override
        public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo)
        {
            LayerTableDragSource layerTableDragSource = (LayerTableDragSource) source;
            // Exit passes none, and onDragOutTarget ignores the location, only telling the row the
            // drag has left.
            onDragOutTarget(layerTableDragSource.getRow(), row, InsertLocation.none);
        }

        @Override
        public void getHitRect(Rect outRect)
        {
            row.getHitRect(outRect);
        }

        @Override
        public void getLocationOnScreen(int[] loc)
        {
            row.getLocationOnScreen(loc);
        }

        @Override
        public int getLeft()
        {
            return row.getLeft();
        }

        @Override
        public int getTop()
        {
            return row.getTop();
        }

        private String getItemId()
        {
            return row.getLayerId();
        }

        private int getHeight()
        {
            return row.getHeight();
        }

        private boolean isGroup()
        {
            return row instanceof GroupRow;
        }

        private LayersTableRow row;

        private LayerTableDropTarget(LayersTableRow row)
        {
            this.row = row;
        }
    }

    //source must to be LayerTableRow
    public void startDrag(LayersTableRow source)
    {
        // The drag info passed to the controller is the row's layer id.
        controller.startDrag(source, new LayerTableDragSource(source), source.getLayerId(), DragController
            .DRAG_ACTION_COPY, false);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction)
    {
        // Targets come from the rows that exist when the drag starts, so a row added during the
        // drag cannot receive a drop.
        Collection<LayersTableRow> LayerTableRows = table.getTableRows();
        for (LayersTableRow row : LayerTableRows)
            controller.addDropTarget(new LayerTableDropTarget(row));
    }

    @Override
    public void onDragEnd()
    {
        // Clearing all targets at the end means each drag gets fresh targets with reset
        // hover-timer state.
        controller.removeAllDropTargets();
    }

    public void onDragInTarget(LayersTableRow source, LayersTableRow target, InsertLocation location)
    {
        target.onDragEnter(location);
        table.invalidate();
    }

    public void onDragOverTarget(LayersTableRow source, LayersTableRow target, InsertLocation location)
    {
        target.onDragOver(location);
        table.invalidate();
    }

    public void onDragOutTarget(LayersTableRow source, LayersTableRow target, InsertLocation location)
    {
        target.onDragExit();
        table.invalidate();
    }

    public void onDropOnTarget(LayersTableRow source, LayersTableRow target, InsertLocation location)
    {
        // Item ids are used here, with the location deciding whether the source goes before, after
        // or inside the target.
        getEditor().getGroupingController().rearrange(source.getItemId(), target.getItemId(), location);
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * This and the three methods below forward input unchanged to the drag controller and return
     * its result.
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return controller.dispatchKeyEvent(event);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return controller.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent ev)
    {
        return controller.onTouchEvent(ev);
    }

    public boolean dispatchUnhandledMove(View focused, int direction)
    {
        return controller.dispatchUnhandledMove(focused, direction);
    }
}
