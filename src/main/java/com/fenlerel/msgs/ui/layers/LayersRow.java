package com.fenlerel.msgs.ui.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.dragdrop.InsertLocation;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.layers.LayerText;
import com.fenlerel.msgs.editor.model.LayerThumbnailDrawable;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.utils.ViewUtils;

/**
 * One row of the layers table: a thumbnail, the layer's name and its visibility icon, indented by
 * the nesting level. The layer is looked up by id each time, so the row survives changes of the
 * layer object. A tap selects the layer, or in selection mode adds it to or takes it from the
 * selection; a tap on a group row opens or closes the group. A long press drags the row to
 * rearrange; touching the thumbnail or the visibility icon starts a selection or visibility drag.
 * While a row is dragged over, it marks where the dragged layer would go.
 */
public class LayersRow extends LinearLayout {

  private LayersTable table;
  private String layerId;
  private ImageView thumbnail;
  private TextView name;
  private ImageView visibility;
  private InsertLocation insertLocation = InsertLocation.none;
  private final Paint markerPaint = new Paint();

  public LayersRow(Context context, LayersTable table, String layerId, int level) {
    super(context);
    this.table = table;
    this.layerId = layerId;
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    // ViewGroups skip onDraw by default; this turns drawing on for the insert markers.
    setWillNotDraw(false);

    // Vertical padding is half of this; at level 2 the left padding is 8 + 2·16 = 40dp.
    int padding = GeometryUtils.dpToPx(8);
    // Each nesting level moves the row 16dp to the right.
    setPadding(padding + GeometryUtils.dpToPx(16) * level, padding / 2, padding, padding / 2);

    thumbnail = new ImageView(context);
    thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
    addView(thumbnail, new LayoutParams(GeometryUtils.ICON_SIZE, GeometryUtils.ICON_SIZE));

    name = new TextView(context);
    name.setSingleLine();
    name.setPadding(padding, 0, padding, 0);
    // Zero width with weight 1 gives the name all the space between thumbnail and icon, so a long
    // name is cut off rather than pushing the icon out.
    addView(name, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

    visibility = new ImageView(context);
    visibility.setPadding(padding, 0, 0, 0);
    addView(visibility, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    markerPaint.setColor(getResources().getColor(R.color.blue));
    markerPaint.setStrokeWidth(GeometryUtils.dpToPx(3));

    thumbnail.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          // Selection mode goes on first, so later taps on rows add to or take from the selection
          // instead of replacing it.
          LayersRow.this.table.getSelectionModeListener().setSelectionMode(true);
          LayersRow.this.table.getDragDropHandler().startSelection(LayersRow.this);
        }
        // Every event is consumed, so a touch on the thumbnail never fires the row's tap or long
        // press.
        return true;
      }
    });
    visibility.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          LayersRow.this.table.getDragDropHandler().startVisibility(LayersRow.this);
        }
        // Consumed for the same reason as the thumbnail: a touch on the icon is never a tap on the
        // row.
        return true;
      }
    });
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onTap();
      }
    });
    setOnLongClickListener(new OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        LayersRow.this.table.getDragDropHandler().startRearrange(LayersRow.this);
        return true;
      }
    });
  }

  public String getItemId() {
    return layerId;
  }

  /**
   * The layer of this row, or null when the project has no such layer any more.
   */
  public Layer getItem() {
    // A view without a project context also gives null.
    ProjectContext projectContext = ProjectContext.get(getContext());
    return projectContext == null ? null : projectContext.getProject().getRoot().findById(layerId);
  }

  private void onTap() {
    Layer layer = getItem();
    if (layer == null) {
      return;
    }
    // Not null-checked: getItem just found a layer, which it can only do through a project
    // context.
    ProjectContext projectContext = ProjectContext.get(getContext());
    if (table.getSelectionModeListener().isSelectionMode()) {
      // Flips only this layer; the other selected layers stay as they are.
      projectContext.getSelectionUtil().select(layerId, !projectContext.getSelectionUtil().isSelected(layerId));
    } else if (layer instanceof LayerGroup) {
      // Outside selection mode a group row opens or closes instead of being selected.
      table.toggleItemExpanded(layerId);
    } else {
      projectContext.getSelectionUtil().select(layerId);
    }
  }

  /**
   * Shows the layer's current name, picture, visibility and selection.
   */
  public void refresh() {
    Layer layer = getItem();
    if (layer == null) {
      return;
    }
    name.setText(layer.getName());
    if (layer instanceof LayerGroup) {
      thumbnail.setImageResource(R.drawable.la_group);
    } else if (layer instanceof LayerText) {
      thumbnail.setImageResource(R.drawable.mt_text);
    } else {
      // Groups and text layers get fixed icons; only other layers get a picture drawn from the
      // layer.
      thumbnail.setImageDrawable(new LayerThumbnailDrawable(layer, new Size(GeometryUtils.ICON_SIZE, GeometryUtils.ICON_SIZE)));
    }
    // Hidden layers show a half see-through picture.
    ViewUtils.setImageAlpha(thumbnail, layer.isVisible() ? 255 : 128);
    visibility.setImageResource(layer.isVisible() ? R.drawable.lt_visible : R.drawable.lt_invisible);

    // Not null-checked: getItem found a layer, so there is a project context.
    boolean selected = ProjectContext.get(getContext()).getSelectionUtil().isSelected(layerId);
    setBackgroundColor(selected ? getResources().getColor(R.color.layer_selected_bg) : Color.TRANSPARENT);
    // This also redraws the insert marker.
    invalidate();
  }

  /**
   * Where a layer dragged over this row would go; none clears the mark. The caller redraws.
   */
  public void setInsertLocation(InsertLocation insertLocation) {
    this.insertLocation = insertLocation;
  }

  /**
   * A hidden row takes no drops: its area is empty.
   */
  @Override
  public void getHitRect(Rect outRect) {
    if (getVisibility() == VISIBLE) {
      super.getHitRect(outRect);
    } else {
      // An empty rect matches no point, so a GONE row is never a drop target.
      outRect.setEmpty();
    }
  }

  /**
   * Before and after draw a line on the top or bottom edge; inlast fills the row, as the layer
   * would go into the group; infirst draws the bottom line indented, as the layer would go first
   * into the open group below.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Lines sit half a stroke inside the edge, so the full 3dp width shows instead of half being
    // clipped.
    float half = markerPaint.getStrokeWidth() / 2;
    switch (insertLocation) {
      case before:
        canvas.drawLine(0, half, getWidth(), half, markerPaint);
        break;
      case after:
        canvas.drawLine(0, getHeight() - half, getWidth(), getHeight() - half, markerPaint);
        break;
      case inlast:
        // The alpha drops only for the fill and is set back, since the same paint draws the lines.
        markerPaint.setAlpha(80);
        canvas.drawRect(0, 0, getWidth(), getHeight(), markerPaint);
        markerPaint.setAlpha(255);
        break;
      case infirst:
        // Indented by one nesting step, 16dp, as the first row of the open group below is.
        canvas.drawLine(GeometryUtils.dpToPx(16), getHeight() - half, getWidth(), getHeight() - half, markerPaint);
        break;
      default:
        break;
    }
  }
}
