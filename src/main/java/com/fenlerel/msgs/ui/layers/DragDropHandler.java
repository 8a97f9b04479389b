/*
 * Drives three drag gestures over the layers table: rearranging, painting visibility and painting
 * selection, each a DragDropMotion with its own DragController. The start methods begin a gesture
 * from a row. Visibility and selection first flip the source row's state and then copy that state
 * to every other row the drag enters. Input events are offered to rearrange, then visibility, then
 * selection, stopping at the first that consumes one. History is pushed on drop for rearranging
 * and at drag end for visibility; selection pushes none.
 */
package com.fenlerel.msgs.ui.layers;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.msgs.dragdrop.InsertLocation;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.utils.MsgsLogger;

public class DragDropHandler {

  public Context getContext() {
    return context;
  }

  public static final MsgsLogger logger = MsgsLogger.get(DragDropHandler.class);

  private Context context;

  private DragDropMotion rearrange;

  private DragDropMotion visibility;

  private DragDropMotion selection;

  public DragDropHandler(Context context, LayersTable table) {
    this.context = context;
    this.rearrange = new RearrangeMotion(context, table);
    this.visibility = new VisibilityMotion(context, table);
    this.selection = new SelectionMotion(context, table);
  }

  public void startRearrange(LayersRow source) {
    rearrange.startDrag(source);
  }

  /**
   * The flip happens before the drag starts so that onDragInTarget copies the new value; for
   * example, a hidden layer becomes visible and every row dragged across then becomes visible too.
   */
  public void startVisibility(LayersRow source) {
    source.getItem().setVisible(!source.getItem().isVisible());
    source.refresh();
    visibility.startDrag(source);

  }

  /**
   * Same pattern as visibility: toggle the source's selection first, then copy the resulting state
   * to each row entered.
   */
  public void startSelection(LayersRow source) {
    Layer layer = source.getItem();

    ProjectContext projectContext = getProjectContext();
    boolean isSelected = projectContext.getSelectionUtil().isSelected(layer.getId());
    projectContext.getSelectionUtil().select(layer.getId(), !isSelected);

    source.refresh();
    selection.startDrag(source);
  }

  private ProjectContext getProjectContext() {
    return ProjectContext.get(getContext());
  }

  public boolean dispatchKeyEvent(KeyEvent event) {
    // Order decides priority: once a motion consumes the event, the later motions never see it.
    for (DragDropMotion motion : new DragDropMotion[]{rearrange, visibility, selection}) {
      boolean result = motion.dispatchKeyEvent(event);
      if (result) {
        return true;
      }
    }
    return false;
  }

  public boolean onInterceptTouchEvent(MotionEvent ev) {
    for (DragDropMotion motion : new DragDropMotion[]{rearrange, visibility, selection}) {
      boolean result = motion.onInterceptTouchEvent(ev);
      if (result) {
        return true;
      }
    }
    return false;
  }

  public boolean onTouchEvent(MotionEvent ev) {
    for (DragDropMotion motion : new DragDropMotion[]{rearrange, visibility, selection}) {
      boolean result = motion.onTouchEvent(ev);
      if (result) {
        return true;
      }
    }
    return false;
  }

  public boolean dispatchUnhandledMove(View focused, int direction) {
    for (DragDropMotion motion : new DragDropMotion[]{rearrange, visibility, selection}) {
      boolean result = motion.dispatchUnhandledMove(focused, direction);
      if (result) {
        return true;
      }
    }
    return false;
  }


  /**
   * Drags with no visible drag view, and records one history entry for the whole sweep when the
   * drag ends rather than one per row.
   */
  public class VisibilityMotion extends DragDropMotion {


    public VisibilityMotion(Context context, LayersTable table) {
      super(context, table);
    }

    @Override
    protected boolean isDragInvisible() {
      return true;
    }

    @Override
    public void onDragInTarget(LayersRow source, LayersRow target, InsertLocation at) {
      // The source row is skipped because its state was already flipped in startVisibility.
      if (!source.getItemId().equals(target.getItemId())) {
        target.getItem().setVisible(source.getItem().isVisible());
        target.refresh();
      }

    }

    @Override
    public void onDragOverTarget(LayersRow source, LayersRow target, InsertLocation at) {

    }

    @Override
    public void onDropOnTarget(LayersRow source, LayersRow target, InsertLocation at) {

    }

    @Override
    public void onDragOutTarget(LayersRow source, LayersRow target, InsertLocation at) {

    }

    @Override
    public void onDragEnd() {
      // super removes the drop targets registered for this drag before history is pushed.
      super.onDragEnd();
      getProjectContext().pushHistory(ProjectHistoryType.visibility_changed);
    }
  }

  /**
   * There is no onDragEnd override here, so selection changes made by dragging add no history
   * entry.
   */
  public class SelectionMotion extends DragDropMotion {

    public SelectionMotion(Context context, LayersTable table) {
      super(context, table);
    }

    @Override
    public void onDragInTarget(LayersRow source, LayersRow target, InsertLocation at) {
      if (!source.getItemId().equals(target.getItemId())) {
        boolean selected = getProjectContext().getSelectionUtil().isSelected(source.getItemId());
        getProjectContext().getSelectionUtil().select(target.getItemId(), selected);
        target.refresh();
      }
    }

    @Override
    public void onDragOverTarget(LayersRow source, LayersRow target, InsertLocation at) {

    }

    @Override
    public void onDropOnTarget(LayersRow source, LayersRow target, InsertLocation at) {

    }

    @Override
    public void onDragOutTarget(LayersRow source, LayersRow target, InsertLocation at) {

    }
  }

  public class RearrangeMotion extends DragDropMotion {

    public RearrangeMotion(Context context, LayersTable table) {
      super(context, table);
    }

    /**
     * During hover, rearranging only marks where the row would go and redraws it; the drop-target
     * exit passes InsertLocation.none, which is stored the same way.
     */
    @Override
    public void onDragInTarget(LayersRow source, LayersRow target, InsertLocation at) {
      target.setInsertLocation(at);
      target.invalidate();
    }

    @Override
    public void onDragOverTarget(LayersRow source, LayersRow target, InsertLocation at) {
      target.setInsertLocation(at);
      target.invalidate();
    }

    @Override
    public void onDragOutTarget(LayersRow source, LayersRow target, InsertLocation at) {
      target.setInsertLocation(at);
      target.invalidate();
    }

    @Override
    public void onDropOnTarget(LayersRow source, LayersRow target, InsertLocation at) {
      // Walks from the target up through its parents; if the source id is met, the target is the
      // source itself or one of its descendants. For example, dragging group G onto its child C
      // gives C, then G, which matches, so nothing moves.
      ProjectContext ctx = ProjectContext.get(getContext());
      Layer item = ctx.getProject().getRoot().findById(target.getItemId());
      Layer parent = item;

      // a layer must not be moved into one of its own descendants
      boolean parentedBySource = false;
      while (parent != null) {
        if (parent.getId().equals(source.getItemId())) {
          parentedBySource = true;
          break;
        }
        parent = parent.getParent();
      }
      // Also refuses inserting after a background layer; only a move that passes both checks
      // changes the project and pushes history.
      if (!parentedBySource && !(target.getItem().isBackgroundLayer() && at.equals(InsertLocation.after))) {
        logger.debug(source.getItem(), target.getItem(), target.getItem().isBackgroundLayer(), at);
        ctx.getProject().insert(source.getItemId(), target.getItemId(), at);
        ctx.pushHistory(ProjectHistoryType.rearranged);
      }

    }
  }

}
