/*
 * Scrolling list of rows for the children of the current root group. recreate rebuilds everything:
 * it clears the rows, walks the group's items from last to first, puts thin separators between
 * rows, creates a GroupRow or LayerRow for each item and then refreshes them all. update and
 * updateSelection only refresh rows that already exist. Key and touch events go first to the drag
 * handler and reach the ScrollView's own handling only when the handler does not consume them.
 */
package com.fenlerel.msgs.editor.layout.layers;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Base;

import java.util.ArrayList;
import java.util.List;

public class LayersTable extends ScrollView {

    private LayersTableView layersTableView;
    private RearrangeHandler dragDropHandler;
    private LinearLayout layersContainer;
    /**
     * Holds only row views in display order; separators and the empty hint are excluded, so
     * indices here differ from the container's child indices.
     */
    private List<LayersTableRow> rows = new ArrayList<LayersTableRow>();

    public LayersTable(LayersTableView layersTableView) {
        super(layersTableView.getContext());
        this.layersTableView = layersTableView;
        dragDropHandler = new RearrangeHandler(this.getContext(), this);

        layersContainer = new LinearLayout(this.getContext());
        layersContainer.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single child, so all rows and separators go into this vertical
        // container.
        addView(layersContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public LayersTableView getLayersTableView() {
        return layersTableView;
    }

    public List<LayersTableRow> getTableRows() {
        return rows;
    }

    private Editor getEditor() {
        return layersTableView.getLayout().getEditor();
    }

    public RearrangeHandler getDragDropHandler() {
        return dragDropHandler;
    }

    public void selectOrToggle(Base.Item item) {
        getLayersTableView().selectOrToggle(item.getId());
    }

    public void updateSelection() {
        for (LayersTableRow row : rows) {
            row.refreshSelected();
        }
    }

    public void update() {
        for (LayersTableRow row : rows) {
            // All three refreshes are needed per row: item text and thumbnails, selection
            // background, and the visibility icon are updated separately.
            row.refreshItems();
            row.refreshSelected();
            row.updateVisibilityBtn();
        }
    }

    public void recreate() {
        rows.clear();
        layersContainer.removeAllViews();

        String group = layersTableView.getRootId();
        Base.Group g = getEditor().getGroup(group);
        List<? extends Base.Item> items = g.getItems();
        // Reverse walk: for items [A, B, C] the rows become C, B, A, so rows index 0 holds the
        // last item.
        for (int i = items.size() - 1; i >= 0; i--) {
            // A non-zero child count means a row already exists, so separators only go between
            // rows and never before the first.
            if (layersContainer.getChildCount() != 0) {
                View separator = new View(getContext());
                separator.setBackgroundColor(this.getResources().getColor(R.color.separator));
                layersContainer.addView(separator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GeometryUtils.dpToPx(0.5f)));
            }

            Base.Item item = items.get(i);
            boolean isGroup = item instanceof Base.Group;
            String id = item.getId();

            LayersTableRow row = isGroup ? new GroupRow(this.getContext(), this, id) : new LayerRow(this.getContext(), this, id);
            layersContainer.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rows.add(row);
        }
        this.update();

        // An empty group shows a centred hint in place of rows; the rows list stays empty.
        if (rows.size() == 0) {
            TextView textView = new TextView(getContext());
            textView.setText(R.string.layout_hint_no_layers_found);
            textView.setGravity(Gravity.CENTER);
            int p = GeometryUtils.dpToPx(8.0f);
            textView.setPadding(p, p, p, p);
            layersContainer.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * True only when g holds the same ids in the same order as the rows, compared through the
     * reversal: item i must match rows[size - 1 - i]. For example, items [A, B] against rows [B,
     * A] gives true, and a size mismatch gives false without comparing any ids.
     */
    public boolean isSameLayers(Base.Group g) {
        boolean same = false;
        if (g.getItems().size() == rows.size()) {
            for (int i = 0; i < rows.size(); i++) {
                LayersTableRow row = rows.get(rows.size() - i - 1);
                Base.Item item = g.getItems().get(i);
                if (!item.getId().equals(row.getItemId()))
                    return same;
            }
            same = true;
        }
        return same;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The drag handler gets the first chance at each event; the ScrollView handling runs only
        // when the handler returns false. The three overrides below follow the same pattern.
        return getDragDropHandler().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return getDragDropHandler().onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return getDragDropHandler().onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return getDragDropHandler().dispatchUnhandledMove(focused, direction) || super.dispatchUnhandledMove(focused, direction);
    }

    public static final MsgsLogger logger = MsgsLogger.get(LayersTable.class);
}
