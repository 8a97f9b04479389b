/*
 * Base for every row in the layers table. It inflates the given layout, keeps the item id and the
 * owning table, and looks the item up through the editor each time it needs it instead of caching
 * item data. It wires the show/hide button and forwards selection and drag starts to the table. It
 * also draws drag-drop insertion markers, both its own and those a neighbouring row sets on their
 * shared edge. Subclasses supply refreshItems and refreshThumbnails.
 */
package com.fenlerel.msgs.editor.layout.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.dragdrop.InsertLocation;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Base;

import java.util.List;

public abstract class LayersTableRow extends FrameLayout {

    private String id;
    private LayersTable layersTable;
    /**
     * Set while a drag hovers over this row and null otherwise; neighbouring rows read it in
     * onDraw.
     */
    private InsertLocation insertLocation;

    public LayersTableRow(Context context, int rsc, LayersTable layersTable, String layerId) {
        super(context);
        LayoutInflater.from(getContext()).inflate(rsc, this);

        this.id = layerId;
        this.layersTable = layersTable;
        // If the item does not resolve yet, the icon stays as the layout defines it.
        updateVisibilityBtn();

        (findViewById(R.id.show_hide)).setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                Base.Item item = getItem();
                if (item == null)
                    return true;
                // The toast names the action a tap would perform: hide when the item is visible,
                // show when it is hidden.
                Toast.makeText(getContext(), item.isVisible() ? R.string.action_hide : R.string.action_show, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        (findViewById(R.id.show_hide)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toggleVisibility();

            }
        });

        // FrameLayout skips onDraw by default; clearing this flag makes onDraw run so the
        // insertion markers appear.
        setWillNotDraw(false);
    }

    protected void selectOrToggle() {
        getLayersTable().selectOrToggle(getItem());
    }

    protected void startDrag() {
        getLayersTable().getDragDropHandler().startDrag(this);
    }

    public LayersTableRow getNext() {
        List<LayersTableRow> rows = layersTable.getTableRows();
        int idx = rows.indexOf(this);
        // Returns the row below in display order, or null for the last row.
        return idx < rows.size() - 1 ? rows.get(idx + 1) : null;
    }

    public LayersTableRow getPrev() {
        List<LayersTableRow> rows = layersTable.getTableRows();
        int idx = rows.indexOf(this);
        return idx > 0 ? rows.get(idx - 1) : null;
    }

    public LayersTable getLayersTable() {
        return layersTable;
    }

    public String getLayerId() {
        // Returns the same id as getItemId.
        return this.id;
    }

    public Editor getEditor() {
        return this.layersTable.getLayersTableView().getLayout().getEditor();
    }

    public String getItemId() {
        return this.id;
    }

    @Override
    public void setPressed(boolean pressed) {
        // do nothing
    }

    protected Base.Item getItem() {
        // Returns null when the editor does not find the id; callers check for that.
        return this.getEditor().getItem(this.getItemId());
    }

    private void toggleVisibility() {
        Base.Item item = getItem();
        if (item == null)
            return;
        // Sends the inverted visibility to the controller; the icon changes when
        // updateVisibilityBtn runs again, for example from LayersTable.update.
        this.getEditor().getEditController().changeVisibillity(!item.isVisible(), getItemId());
    }

    public void updateVisibilityBtn() {
        Base.Item item = getItem();
        if (item != null)
            ((ImageView)findViewById(R.id.show_hide)).setImageResource(item.isVisible() ? R.drawable.lt_visible : R.drawable.lt_invisible);
    }

    public void onDragEnter(InsertLocation insertLocation) {
        this.insertLocation = insertLocation;
    }

    public void onDragOver(InsertLocation insertLocation) {
        this.insertLocation = insertLocation;
    }

    public void onDragExit() {
        this.insertLocation = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        InsertLocation loc = insertLocation;

        drawInsertLocation(canvas, loc);

        // Either row can claim the edge between two rows. If the next row has a "before" marker,
        // this row also draws its bottom line, and likewise for the previous row's "after", so the
        // marker shows on both sides of the edge.
        LayersTableRow next = getNext();
        LayersTableRow prev = getPrev();
        if (next != null && next.insertLocation == InsertLocation.before)
            drawInsertLocation(canvas, InsertLocation.after);
        if (prev != null && prev.insertLocation == InsertLocation.after)
            drawInsertLocation(canvas, InsertLocation.before);

    }

    private void drawInsertLocation(Canvas canvas, InsertLocation loc) {
        if (loc != null) {
            // The line ends are inset one pixel from the top and bottom.
            RectF rect = new RectF(0, 1, getWidth(), getHeight() - 1);
            int color = getResources().getColor(R.color.blue);

            // The stroke is 10 dp wide and centred on the edge line.
            Paint paint = SerializablePaint.stroke(color, GeometryUtils.dpToPx(10.0f)).getPaint();
            Paint fill = SerializablePaint.fill(color).getPaint();

            switch(loc) {
                case before:
                    canvas.drawLine(0, 1, getWidth(), 1, paint);
                    break;
                case after:
                    canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
                    break;
                // inlast fills the whole row, while infirst draws the same bottom line as after.
                case inlast:
                    canvas.drawRect(rect, fill);
                    break;
                case infirst:
                    canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
                    break;
            }

        }
    }

    public void refreshSelected() {
        Base.Item item = getItem();
        if (item != null) {
            boolean result = getLayersTable().getLayersTableView().isSelected(item.getId());
            // A colour of 0 is fully transparent, which clears the highlight.
            setBackgroundColor(result ? getResources().getColor(R.color.light) : 0);
        }
    }

    public abstract void refreshItems();
    public abstract void refreshThumbnails();

    public final static MsgsLogger logger = MsgsLogger.get(LayersTableRow.class);
}
