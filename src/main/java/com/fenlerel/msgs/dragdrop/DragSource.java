package com.fenlerel.msgs.dragdrop;

import com.fenlerel.msgs.common.ui.dragdrop.DragController;
import com.fenlerel.msgs.common.ui.dragdrop.DropTarget;

/**
 * Interface implemented by Views on which a drag may be initiated.
 *
 */
public interface DragSource {

    /**
     * A DragSource may implement this method to do any necessary
     * cleanup/reset after a drag.
     *
     * @param dropTarget the site where the drop occurred
     * @param success    indicates whether the drop was successful; false, for example,
     *                   if the drop was cancelled
     */
    public void onDropCompleted(DropTarget dropTarget, boolean success);

    /**
     * Sets the drag controller.
     *
     * @param dragController the drag controller
     */
    public void setDragController(DragController dragController);

    /**
     * Returns whether the DragSource allows the drag.
     *
     * @return {@code true} if drag is allowed
     */
    public boolean allowDrag();
}
