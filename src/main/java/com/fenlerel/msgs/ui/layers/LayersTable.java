package com.fenlerel.msgs.ui.layers;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.model.ProjectContextListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scrollable table of the project's layers, topmost first, with the layers of a group indented
 * under it. Every layer of the tree has a row; the rows of a collapsed group's layers are hidden.
 * Rows are dragged to rearrange layers, dragged from their visibility icon to show or hide a run of
 * layers, and dragged from their thumbnail to select a run of layers, which also turns on
 * selection mode. Touch and key events go to the drag handler first.
 */
public class LayersTable extends ScrollView implements ProjectContextListener {

  /**
   * Told when the table turns selection mode on; in selection mode a tap on a row adds it to or
   * takes it from the selection instead of selecting only it.
   */
  public interface SelectionModeListener {
    void setSelectionMode(boolean selectionMode);

    boolean isSelectionMode();
  }

  private SelectionModeListener selectionModeListener;
  private DragDropHandler dragDropHandler;
  private LinearLayout rowsContainer;
  private List<LayersRow> rows = new ArrayList<LayersRow>();
  /** the ids of the rows with their nesting level, to tell a changed tree from a changed state */
  private List<String> rowKeys = new ArrayList<String>();
  private Set<String> expandedIds = new HashSet<String>();

  public LayersTable(Context context, SelectionModeListener selectionModeListener) {
    super(context);
    this.selectionModeListener = selectionModeListener;
    dragDropHandler = new DragDropHandler(context, this);

    rowsContainer = new LinearLayout(context);
    rowsContainer.setOrientation(LinearLayout.VERTICAL);
    addView(rowsContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    // Rows are built before the listener is added, so the first change compares against a full key
    // list.
    rebuild();
    //noinspection ThisEscapedInObjectConstruction
    ProjectContext.addListner(getContext(), this);
  }

  public SelectionModeListener getSelectionModeListener() {
    return selectionModeListener;
  }

  public DragDropHandler getDragDropHandler() {
    return dragDropHandler;
  }

  /**
   * The rows that are shown, the drop targets of a drag.
   */
  public Collection<LayersRow> getLayersRows() {
    List<LayersRow> shown = new ArrayList<LayersRow>();
    // Rows of collapsed groups are GONE and are left out.
    for (LayersRow row : rows) {
      if (row.getVisibility() == VISIBLE) {
        shown.add(row);
      }
    }
    return shown;
  }

  public boolean isItemExpanded(String id) {
    return expandedIds.contains(id);
  }

  /**
   * Shows or hides the rows of the group's layers; the rows themselves stay, so a drag that is
   * running keeps its drop targets.
   */
  public void toggleItemExpanded(String id) {
    // remove returns false when the id was absent, so one call toggles either way.
    if (!expandedIds.remove(id)) {
      expandedIds.add(id);
    }
    applyExpansion();
  }

  /**
   * A change in the layer tree rebuilds the rows; any other change, such as selection or
   * visibility, only refreshes them.
   */
  @Override
  public void onProjectContextChange() {
    ProjectContext projectContext = ProjectContext.get(getContext());
    List<String> keys = new ArrayList<String>();
    if (projectContext != null) {
      // With no project the keys stay empty, which rebuilds unless the rows are empty already.
      collectKeys(projectContext.getProject().getRoot(), 0, keys);
    }
    // The lists match only when the same ids sit at the same levels in the same order.
    if (!keys.equals(rowKeys)) {
      rebuild();
    } else {
      for (LayersRow row : rows) {
        row.refresh();
      }
    }
  }

  private void collectKeys(LayerGroup group, int level, List<String> keys) {
    List<Layer> layers = group.getLayers();
    // Same order and key format as addRows; any difference would make every change rebuild.
    for (int i = layers.size() - 1; i >= 0; i--) {
      Layer layer = layers.get(i);
      // The level is part of the key, so moving a layer into or out of a group changes the list
      // even when the order of ids stays the same.
      keys.add(level + ":" + layer.getId());
      if (layer instanceof LayerGroup) {
        collectKeys((LayerGroup) layer, level + 1, keys);
      }
    }
  }

  private void rebuild() {
    // expandedIds is kept, so open groups stay open across rebuilds.
    rows.clear();
    rowKeys.clear();
    rowsContainer.removeAllViews();
    ProjectContext projectContext = ProjectContext.get(getContext());
    if (projectContext != null) {
      addRows(projectContext.getProject().getRoot(), 0);
    }
    // This is also what first fills the new rows, as it refreshes each one; until then they are
    // blank and all shown.
    applyExpansion();
  }

  /**
   * The last layer of a group is drawn on top, so it gets the first row.
   */
  private void addRows(LayerGroup group, int level) {
    List<Layer> layers = group.getLayers();
    for (int i = layers.size() - 1; i >= 0; i--) {
      Layer layer = layers.get(i);
      LayersRow row = new LayersRow(getContext(), this, layer.getId(), level);
      rowsContainer.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      rows.add(row);
      rowKeys.add(level + ":" + layer.getId());
      if (layer instanceof LayerGroup) {
        addRows((LayerGroup) layer, level + 1);
      }
    }
  }

  /**
   * A row is shown when every group above it is expanded.
   */
  private void applyExpansion() {
    ProjectContext projectContext = ProjectContext.get(getContext());
    if (projectContext != null) {
      applyExpansion(projectContext.getProject().getRoot(), false);
    }
  }

  private void applyExpansion(LayerGroup group, boolean hidden) {
    // Order does not matter here, unlike in addRows, because each row is found by id.
    for (Layer layer : group.getLayers()) {
      LayersRow row = findRow(layer.getId());
      if (row != null) {
        row.setVisibility(hidden ? GONE : VISIBLE);
        row.refresh();
      }
      if (layer instanceof LayerGroup) {
        // A row is hidden once any group above it is collapsed; the collapsed group's own row
        // stays shown.
        applyExpansion((LayerGroup) layer, hidden || !isItemExpanded(layer.getId()));
      }
    }
  }

  private LayersRow findRow(String id) {
    for (LayersRow row : rows) {
      if (row.getItemId().equals(id)) {
        return row;
      }
    }
    return null;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // The drag handler gets each event first; the scroll view only gets what it leaves unhandled.
    return dragDropHandler.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // The drag handler is asked first, so it can claim a gesture before the scroll view scrolls.
    return dragDropHandler.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return dragDropHandler.onTouchEvent(ev) || super.onTouchEvent(ev);
  }

  @Override
  public boolean dispatchUnhandledMove(View focused, int direction) {
    return dragDropHandler.dispatchUnhandledMove(focused, direction) || super.dispatchUnhandledMove(focused, direction);
  }
}
