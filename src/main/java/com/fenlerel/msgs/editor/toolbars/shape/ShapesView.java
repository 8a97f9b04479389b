/*
 * A toolbar drop-down for choosing either a preset shape outline or lasso mode; the button shows
 * the current choice as an icon. setEditor loads the shapes from a raw resource into paths and
 * builds the popup grid. Both the grid cells and the lasso item feed setSelectedIndex, which
 * stores the choice, hands the outline (or null for lasso) to the editor's shape tool as its
 * prototype, redraws the button icon and closes the popup. selectedIndex is the only selection
 * state: -1 means lasso, and any other value is an index into paths. setEditor must run before any
 * selection or refresh, because it creates lassoItem, gridAdapter and the shape list that those
 * calls read.
 */
package com.fenlerel.msgs.editor.toolbars.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.serialize.SerializablePath;
import com.fenlerel.msgs.common.shapes.Shape;
import com.fenlerel.msgs.common.shapes.ShapesManager;
import com.fenlerel.msgs.common.ui.options.OptionDropView;
import com.fenlerel.msgs.editor.editor.Editor;

import java.util.ArrayList;
import java.util.List;

public class ShapesView extends OptionDropView {

    /**
     * Pairs a loaded outline with its shape id, which is stored as a string.
     */
    private class ShapeAndId {
        SerializablePath path;
        String id;

        private ShapeAndId(SerializablePath path, String id) {
            this.path = path;
            this.id = id;
        }
    }

    private Editor editor;

    private List<ShapeAndId> paths = new ArrayList<ShapeAndId>();
    /**
     * -1 means lasso; 0 to paths.size()-1 picks a shape. The starting value 0 assumes at least one
     * shape is loaded before refresh runs.
     */
    private int selectedIndex = 0;

    private View lassoItem;
    private ImageView imageView;
    private GridAdapter gridAdapter;

    public ShapesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates the shared option_image layout into this view and clears the image background,
        // so the button shows only its icon.
        LayoutInflater.from(getContext()).inflate(R.layout.option_image, this);
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setBackgroundDrawable(null);
    }

    public static ShapesView find(View parent, int id) {
        return (ShapesView) parent.findViewById(id);
    }

    public void setEditor(Editor editor) {
        this.editor = editor;

        ShapesManager shapesManager = new ShapesManager(getContext(), R.raw.shapes);

        for (Shape shape : shapesManager.getShapes()) {
            paths.add(new ShapeAndId(shape.getAsSerializablePath(), String.valueOf(shape.getId())));
        }

        FrameLayout layout = new FrameLayout(getContext());
        // Inflating with a root attaches the layout to it and returns that root, so grid is the
        // FrameLayout and the lookups below search inside it.
        View grid = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_shapes_grid, layout);

        GridView shapesGrid = (GridView) grid.findViewById(R.id.shapes);
        gridAdapter = new GridAdapter(getContext());
        shapesGrid.setAdapter(gridAdapter);

        lassoItem = grid.findViewById(R.id.lasso);
        lassoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex(-1);
            }
        });

        shapesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
            }
        });

        // The popup content is the FrameLayout built above, 300dp wide.
        setPopupView(layout, GeometryUtils.dpToPx(300));
    }

    public void refresh() {
        imageView.setImageDrawable(getSelectedDrawable());
    }

    /**
     * Builds a new ShapeDrawable on every call. With index -1 it returns the fixed lasso icon
     * instead.
     */
    public Drawable getSelectedDrawable() {
        if (selectedIndex == -1)
            return getResources().getDrawable(R.drawable.shape_lasso);
        else
            return new ShapeDrawable(paths.get(selectedIndex).path);
    }

    /**
     * null is the lasso signal: setSelectedIndex and onToolbarActivated pass it to the tool as the
     * prototype.
     */
    public SerializablePath getSelectedPath() {
        return selectedIndex == -1 ? null : paths.get(selectedIndex).path;
    }

    /**
     * No bounds check is done, so idx must be -1 or a valid position in paths. The index is stored
     * first because the adapter and the prototype line both read selectedIndex.
     */
    public void setSelectedIndex(int idx) {
        this.selectedIndex = idx;
        lassoItem.setSelected(idx == -1);
        // Invalidating the data makes the grid rebuild its cells, so getView recomputes which cell
        // is highlighted.
        gridAdapter.notifyDataSetInvalidated();

        getEditor().getToolsController().getToolShape().setPrototype(selectedIndex == -1 ? null : paths.get(selectedIndex).path);

        refresh();
        // Any pick closes the popup, including picking the item that is already selected.
        hidePopupWindow();
    }

    public Editor getEditor() {
        return editor;
    }

    /**
     * The ArrayAdapter's own item list stays empty. getCount reports paths.size() and getView
     * reads paths directly.
     */
    private class GridAdapter extends ArrayAdapter<Integer> {
        public GridAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because this adapter only ever creates GridImageView cells.
            GridImageView imageView = (GridImageView) convertView;

            if (imageView == null) {
                imageView = new GridImageView(getContext());
            }

            imageView.setImageDrawable(new ShapeDrawable(paths.get(position).path));
            // The highlight goes on the inner ImageView, because GridImageView.setSelected ignores
            // its argument.
            imageView.getImageView().setSelected(selectedIndex == position);

            return imageView;
        }
    }

    private static class GridImageView extends FrameLayout {
        private ImageView imageView;

        public GridImageView(Context context) {
            super(context);

            LayoutInflater.from(getContext()).inflate(R.layout.option_image, this);
            imageView = (ImageView) findViewById(R.id.image);
            imageView.setBackgroundResource(R.drawable.background_item_optionview);
        }

        public void setImageDrawable(Drawable drawable) {
            imageView.setImageDrawable(drawable);
        }

        public ImageView getImageView() {
            return imageView;
        }

        /**
         * Left empty without calling super, so selection state the grid pushes onto the cell does
         * not reach the inner ImageView. Only the adapter sets the highlight.
         */
        @Override
        public void setSelected(boolean selected) {

        }
    }

    private class ShapeDrawable extends Drawable {
        /**
         * Side of the square, in pixels, that each outline is fitted into when drawn.
         */
        public final int SIZE = GeometryUtils.dpToPx(20);

        private SerializablePath proto;

        private ShapeDrawable(SerializablePath proto) {
            this.proto = proto;
        }

        @Override
        public void draw(Canvas canvas) {
            // Maps the outline's bounds onto a SIZE square centred in this drawable's bounds. For
            // example, bounds of 0,0,48,48 with SIZE 40 give the target 4,4,44,44. SIZE / 2 is
            // integer division before the cast, so an odd SIZE of 45 yields a 44-pixel square.
            Matrix m = MatrixUtils.poly2poly(proto.getBounds(),
                    new RectF((float) (getBounds().centerX() - SIZE / 2),
                            (float) (getBounds().centerY() - SIZE / 2),
                            (float) (getBounds().centerX() + SIZE / 2),
                            (float) (getBounds().centerY() + SIZE / 2)));

            // Transforms a copy, so the scaling and offset do not touch the prototype path that is
            // also handed to the tool.
            Path p = new Path(proto.getPath());
            p.transform(m);

            // Draws the outline only, as a 2dp white stroke, with a new paint built on each draw.
            canvas.drawPath(p, SerializablePaint.stroke(0xffffffff, GeometryUtils.dpToPx(2)).getPaint());
        }

        /**
         * Alpha and colour filters are ignored, so the icon always draws opaque white.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            // Reported as translucent because only the stroke covers pixels.
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * The drawable is square: ICON_SIZE in both dimensions.
         */
        @Override
        public int getIntrinsicWidth() {
            return GeometryUtils.ICON_SIZE;
        }

        @Override
        public int getIntrinsicHeight() {
            return GeometryUtils.ICON_SIZE;
        }
    }
}
