/*
 * Runs the editor's shape tool. The user picks an outline from a popup grid of prototypes or the
 * lasso entry and draws it through the reshaper base class. The result either becomes a new shape
 * layer or is merged into the shape being edited using a region operation. When the tool is
 * activated, fill, stroke, width, join, border alignment, shadow and style are read from the
 * working shape layer. They are written back through applySettings whenever a setting changes.
 * shapeLayer and transformable are set together on activation and cleared together on
 * deactivation, and the renderer's util bitmap is repainted from the layer after each edit.
 */
package com.fenlerel.msgs.editor.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.draw.ShaderPaint;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.YetAnotherRectBuilder;
import com.fenlerel.msgs.common.serialize.FillStrokeType;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.serialize.SerializablePath;
import com.fenlerel.msgs.common.serialize.SerializableRegion;
import com.fenlerel.msgs.common.serialize.SerializableShadow;
import com.fenlerel.msgs.common.shapes.ShapesManager;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.common.transform.magnets.TransformationType;
import com.fenlerel.msgs.common.ui.dlg.TitleAndDrawable;
import com.fenlerel.msgs.common.ui.options.OptionDropView;
import com.fenlerel.msgs.common.ui.shadow.OptionShadowPositionWidget;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.ToolDeactivatedListener;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Shape;
import com.fenlerel.msgs.editor.model.HistoryType;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.options.OptionsSet;
import com.fenlerel.msgs.editor.settings.SettingColor;
import com.fenlerel.msgs.editor.settings.SettingSelect;
import com.fenlerel.msgs.editor.settings.SettingShadow;
import com.fenlerel.msgs.editor.settings.SettingTransform;
import com.fenlerel.msgs.editor.settings.SettingValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the settings and the edited layer between activation and deactivation, and answers the
 * reshaper callbacks with the prototype, the transformable and the shadow bounds.
 */
public class ToolShape extends ToolAbstractReshaper {
    // shapes settings
    private final SettingColor fill = new SettingColor(getContext(), this, R.string.tb_shape_color_fill, R.string.tb_shape_hint_color_fill, false, true, Color.BLACK);
    private final SettingColor stroke = new SettingColor(getContext(), this, R.string.tb_shape_color_stroke, R.string.tb_shape_hint_color_stroke, false, true, Color.WHITE);
    private final SettingValue strokeSize = SettingValue.pixels(getContext(), this, R.string.tb_shape_stroke_size, R.string.tb_shape_hint_stroke_size, 1, 400, 20);
    private final SettingSelect<Corner> join = new SettingSelect<Corner>(this, resourceString(R.string.tb_shape_hint_border_join), null, SettingSelect.UXType.list, 0, Corner.values());
    private final SettingSelect<Align> borderPos = new SettingSelect<Align>(this, resourceString(R.string.tb_shape_hint_border_position), null, SettingSelect.UXType.list, 0, Align.values());
    private final SettingSelect<Operation> shapeOp = new SettingSelect<Operation>(this, resourceString(R.string.tb_shape_hint_op), null, SettingSelect.UXType.list, 0, Operation.values());
    private final SettingSelect<Style> fillStrokeType = new SettingSelect<Style>(this, resourceString(R.string.tb_shape_hint_fst), null, SettingSelect.UXType.list, 0, Style.values());
    private final SettingShadow shadow = new SettingShadow(this, resourceString(R.string.tb_hint_shadow), null, OptionShadowPositionWidget.Style.rect);
    private final SettingTransform transform = new SettingTransform(this, resourceString(R.string.tb_hint_transform), null, TransformationType.unlocked);
    // editing field
    private Transformable transformable;
    /**
     * Shape layer under edit. It is non-null only after onToolActivated finds a visible layer with
     * shape data, and onToolDeactivated clears it. onSettingChanged and reshapeFinishPrototype
     * check it to choose between editing this layer and creating a new one.
     */
    private Layer shapeLayer;
    /**
     * Outline chosen in ShapesView or through setPrototype, handed to the base class by
     * reshapePrototype. Choosing the lasso entry sets it to null.
     */
    private SerializablePath prototype;

    // fill and stroke option groups, shown depending on the selected style
    private OptionsContainer.Subset subsetFill;
    /**
     * Both subsets stay null until inflateOptionsAndActions runs, which is why every later use
     * checks them first.
     */
    private OptionsContainer.Subset subsetStroke;

    /**
     * Hears when the settings were changed by the tool itself, for example loaded from the edited
     * shape.
     */
    public interface Listener {
        void onSettingsChanged();
    }

    /**
     * Optional, so it may be null. It is only called at the end of onToolActivated, after the
     * settings have been loaded from the shape.
     */
    private Listener listener;

    public ToolShape(Editor editor) {
        super(editor);
    }

    /**
     * Maps the touch into world coordinates with getScreenOnWorld before searching. The layer
     * lookup works in project space, so screen pixels would miss shapes whenever the view is
     * zoomed or panned. The result of findLayer is passed on unchecked.
     */
    @Override
    public void onTapOnScreen(PointF screenTouch) {
        // find the shape layer under the touch point and make it the working layer
        PointF worldTouch = MatrixUtils.transform(screenTouch, getScreenOnWorld());
        Layer found = getProject().findLayer(Shape.class, worldTouch);
        getEditor().setWorkingLayerSafe(found);
        invalidateEditor();
    }

    /**
     * Builds the option panel from top to bottom: shape picker, style, the fill and stroke groups,
     * operation, shadow, transform and delete. The two groups are created as subsets so their
     * visibility can follow the selected style.
     */
    @Override
    public void inflateOptionsAndActions(OptionsContainer options) {
        // The picker's callback writes straight into the prototype field, so the next shape drawn
        // uses the newly chosen outline.
        options.addCustomOption(new ShapesView(getContext(), new ShapesView.ShapesAdapter() {
            @Override
            public void setSelectedPrototype(SerializablePath path) {
                prototype = path;
            }
        }));
        options.addSeparator();

        options.addSetting(fillStrokeType);

        subsetFill = options.createOptionSubSet(new OptionsSet() {
            @Override
            public void onOptionsSetInflate(OptionsContainer options) {
                options.addSeparator();
                options.addSetting(fill);
            }
        });

        subsetStroke = options.createOptionSubSet(new OptionsSet() {
            @Override
            public void onOptionsSetInflate(OptionsContainer options) {
                options.addSeparator();
                options.addSetting(stroke);
                options.addSeparator();
                options.addSetting(strokeSize);
                // border
                options.addSeparator();
                options.addSetting(join);
                options.addSeparator();
                options.addSetting(borderPos);
            }
        });

        options.addSeparator();
        options.addSetting(shapeOp);
        options.addSeparator();
        options.addSetting(shadow);
        options.addSeparator();
        options.addSetting(transform);
        options.addSeparator();
        options.addAction(getEditor().buildDelete());


        // Shows the groups only after every option has been added. Fill is visible unless the
        // style is stroke, and stroke is visible unless it is fill. For example, Style.both shows
        // both groups and Style.fill hides the stroke group.
        subsetFill.show(fillStrokeType.getSelected() != Style.stroke);
        subsetStroke.show(fillStrokeType.getSelected() != Style.fill);
    }

    /**
     * Refreshes group visibility first, then writes the settings into the edited shape if there is
     * one. The order after that matters: apply, record history, repaint the util bitmap,
     * invalidate. Repainting before applySettings would show the old paint. With no shape layer,
     * only the UI changes.
     */
    @Override
    public void onSettingChanged() {
        if (subsetFill != null) {
            subsetFill.show(fillStrokeType.getSelected() != Style.stroke);
        }
        if (subsetStroke != null) {
            subsetStroke.show(fillStrokeType.getSelected() != Style.fill);
        }

        if (shapeLayer != null) {
            applySettings(shapeLayer.getData().getAsDataShape());
            pushHistory(HistoryType.shape_edit);
            reshapePrepTransformableForDraw();
            getEditor().invalidate();
        }
    }

    /**
     * Takes over the working layer only if it is visible and holds shape data. Otherwise
     * shapeLayer stays null and the next drawn prototype creates a new layer.
     */
    @Override
    public void onToolActivated() {
        super.onToolActivated();

        // setup trasformable, setup ui;
        Layer layer = getWorkingLayer();
        if (layer != null && layer.isVisible() && layer.getData().getAsDataShape() != null) {
            shapeLayer = layer; // shape layer for modifications;
            transformable = shapeLayer.getData().buildNewTransformable(); // transformable for quick visualization;

            // Gives the layer a ShaderPaint built on the renderer's util bitmap.
            // reshapePrepTransformableForDraw paints into that bitmap right after, and
            // onToolDeactivated removes this paint again.
            getRenderer().setLayerPaint(shapeLayer, getProject().getBounds(), new ShaderPaint(getRenderer().getUtil()));

            reshapePrepTransformableForDraw();

            Shape shape = shapeLayer.getData().getAsDataShape();

            // Fill settings are loaded only when the shape has a fill; otherwise the previous fill
            // settings are kept. getSolidColor falls back to black, and to white for the stroke
            // below.
            if (null != shape.getFill()) {
                fill.setColor(shape.getFill().getSolidColor(Color.BLACK));
                fill.setGradient(shape.getFillGradient());
                fill.setTexture(shape.getFillTex());
            }
            if (null != shape.getStroke()) {
                stroke.setColor(shape.getStroke().getSolidColor(Color.WHITE));
                stroke.setGradient(shape.getStrokeGradient());
                stroke.setTexture(shape.getStrokeTex());
                strokeSize.setValue(shape.getStroke().getStrokeWidth());
                join.setValueSelected(Corner.find(shape.getStroke().getJoin()));
                borderPos.setValueSelected(Align.find(shape.getStroke().getBorder()));
            }
            shadow.setShadow(shape.getShadow());

            // Derives the style from which of the two paints exist. Style.find returns null if no
            // Style matches the type.
            fillStrokeType.setValueSelected(Style.find(FillStrokeType.getType(shape.getFill(), shape.getStroke())));
            if (subsetFill != null) {
                subsetFill.show(fillStrokeType.getSelected() != Style.stroke);
            }
            if (subsetStroke != null) {
                subsetStroke.show(fillStrokeType.getSelected() != Style.fill);
            }

            // The UI is refreshed and the listener notified after every field has been loaded, so
            // they see a complete set of values.
            refreshUI(); // force update ui because fill, stroke and other fields was changed.
            if (listener != null) {
                listener.onSettingsChanged();
            }
        }
    }

    /**
     * Undoes setLayerPaint and clears both edit fields before the base class deactivates.
     * Afterwards onSettingChanged no longer writes into the released layer, and
     * reshapeFindTransformable returns null.
     */
    @Override
    public void onToolDeactivated(ToolDeactivatedListener t) {
        if (shapeLayer != null) {
            // release editing layer
            getRenderer().resetLayerPaint(shapeLayer);
            shapeLayer = null;
            transformable = null;
        }

        super.onToolDeactivated(t);
    }

    /**
     * Returns null whenever no shape layer is being edited.
     */
    @Override
    public Transformable reshapeFindTransformable() {
        return transformable;
    }

    @Override
    public void reshapePrepareTransform() {
        // nothing to do. all work done in reshapeFinishTransform();
    }

    /**
     * Repaints before recording history so the util bitmap already shows the transformed shape
     * when the history entry is pushed.
     */
    @Override
    public void reshapeFinishTransform() {
        // transform done. save history, redraw layer;
        reshapePrepTransformableForDraw();              // redraw the layer
        pushHistory(HistoryType.shape_edit);            // add change to history
    }

    /**
     * Requires a non-null shapeLayer. The bitmap is cleared to transparent first; drawing on top
     * without clearing would leave pixels from the previous shape wherever the new one no longer
     * covers.
     */
    @Override
    public void reshapePrepTransformableForDraw() {
        // render the shape layer into the renderer's util bitmap
        getRenderer().getUtil().eraseColor(Color.TRANSPARENT);
        shapeLayer.getData().draw(new Canvas(getRenderer().getUtil()));
    }

    /**
     * A non-replace operation with a shape under edit merges into that shape. For example, union
     * calls shape.add(prototype, Region.Op.UNION) and keeps the same layer. Replace, or having no
     * edited layer, creates a new layer instead.
     */
    @Override
    protected void reshapeFinishPrototype(SerializablePath prototype) {
        // user defined the shape, lets add it to the project;
        if (shapeOp.getSelected() != Operation.replace && shapeLayer != null) {
            // combine with the edited shape;
            Shape shape = shapeLayer.getData().getAsDataShape();
            shape.add(prototype, shapeOp.getSelected().getOp());
            pushHistory(HistoryType.shape_edit);                        // add to history stack
            getEditor().setWorkingLayerSafe(shapeLayer);                // set working layer
        } else {
            // add to new shape;
            Shape edit = new Shape(new SerializableRegion(prototype)); // new dynamic shape;
            applySettings(edit);
            Layer one = new Layer(getProject().createShapeName(), edit);
            // The layer is added to the project root before the history entry, so the shape_create
            // snapshot includes it.
            getProject().getRoot().add(one);                   // add generated layer to layer's list
            pushHistory(HistoryType.shape_create);             // add to history stack
            getEditor().setWorkingLayerSafe(one);                        // set working layer
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Applies the settings as a change from the settings UI does.
     */
    public void pushSettings() {
        onSettingChanged();
    }

    /**
     * Has the same effect as choosing an entry in the picker; passing null matches choosing the
     * lasso.
     */
    public void setPrototype(SerializablePath prototype) {
        this.prototype = prototype;
    }

    public FillStrokeType getType() {
        return fillStrokeType.getSelected().getType();
    }

    /**
     * Style.find maps the type back to a UI choice and gives null for a type with no matching
     * Style.
     */
    public void setType(FillStrokeType type) {
        fillStrokeType.setValueSelected(Style.find(type));
    }

    public SerializablePaint.Border getBorder() {
        return borderPos.getSelected().getBorder();
    }

    /**
     * center is the choice that maps to Border.both, so passing Border.both selects center.
     */
    public void setBorder(SerializablePaint.Border border) {
        borderPos.setValueSelected(Align.find(border));
    }

    public Paint.Join getJoin() {
        return join.getSelected().getJoin();
    }

    public void setJoin(Paint.Join join) {
        this.join.setValueSelected(Corner.find(join));
    }

    public int getColorFill() {
        return fill.getColor();
    }

    public void setColorFill(int color) {
        fill.setColor(color);
    }

    public int getColorStroke() {
        return stroke.getColor();
    }

    public void setColorStroke(int color) {
        stroke.setColor(color);
    }

    public float getStrokeSize() {
        return strokeSize.getValue();
    }

    public void setStrokeSize(float size) {
        strokeSize.setValue(size);
    }

    public Region.Op getShapeOp() {
        return shapeOp.getSelected().getOp();
    }

    /**
     * Operation.find returns null for a Region.Op that none of the five entries uses.
     */
    public void setShapeOp(Region.Op op) {
        shapeOp.setValueSelected(Operation.find(op));
    }

    public TransformationType getTransformShape() {
        return transform.getTransformType();
    }

    @Override
    protected TransformationType reshapeTransformationType() {
        return transform.getTransformType();
    }

    @Override
    protected SerializablePath reshapePrototype() {
        return prototype;
    }

    /**
     * Returns the area the shadow covers, or null when there is no edited shape or the shape has
     * no shadow. The absolute bounds are moved by the shadow offset, grown by the blur radius,
     * then mapped through the transformable's position. For example, bounds (0,0,100,50) with dx
     * 10, dy 5 and radius 8 become (10,5,110,55), then (2,-3,118,63), before the position
     * transform.
     */
    @Override
    protected RectF reshapeTransformableShadowBounds() {
        RectF shadowBounds = null;

        if (transformable != null) {
            Layer layer = getWorkingLayer();
            SerializableShadow shadow = layer.getData().getAsDataShape().getShadow();
            if (null != shadow) {
                YetAnotherRectBuilder builder = new YetAnotherRectBuilder();
                builder.add(transformable.getAbsoluteBounds());

                // The matrix maps point (0,0) to (dx,dy), which moves the box by the shadow
                // offset.
                builder.transform(MatrixUtils.poly2poly(new float[]{
                        0, 0,
                        shadow.getDx(), shadow.getDy()
                }));
                builder.expand(shadow.getRadius());
                builder.transform(transformable.getPosition());

                shadowBounds = builder.getAsRectF(); // shadowBounds - propagation shadow bounds;
            }
        }

        return shadowBounds;
    }

    /**
     * Drop-down picker that shows the current choice as an icon and opens a popup grid of
     * prototypes loaded from R.raw.shapes, plus a separate lasso item. Each choice is reported
     * through ShapesAdapter.
     */
    private static class ShapesView extends OptionDropView {
        public static interface ShapesAdapter {
            public void setSelectedPrototype(SerializablePath prototype);
        }

        private ShapesAdapter shapesAdapter;
        /**
         * -1 means the lasso is selected; any other value indexes paths. The constructor selects
         * entry 0.
         */
        private int selectedIndex = 0;
        private List<ShapeAndId> paths = new ArrayList<ShapeAndId>();
        private ImageView imageView;
        private GridAdapter gridAdapter;
        private View lassoItem;

        /**
         * Icon that scales a prototype's bounds into a square of side size, centred in the
         * drawable's bounds, and strokes it in white at 2dp. For example, with size 20 and a
         * bounds centre of (24,24), the target square is (14,14,34,34).
         */
        private class ShapeDrawable extends Drawable {
            private SerializablePath proto;
            private float size;

            private ShapeDrawable(SerializablePath proto, float size) {
                this.proto = proto;
                this.size = size;
            }

            @Override
            public void draw(Canvas canvas) {
                float s = size;
                Matrix matrix = MatrixUtils.poly2poly(proto.getBounds(), new RectF(
                        getBounds().centerX() - s / 2, getBounds().centerY() - s / 2, getBounds().centerX() + s / 2, getBounds().centerY() + s / 2));
                // The matrix is applied to a new Path copy, so the prototype's own path is left
                // untouched.
                Path path = new Path(proto.getPath());
                path.transform(matrix);
                canvas.drawPath(path, SerializablePaint.stroke(Color.WHITE, GeometryUtils.dpToPx(2)).getPaint());
            }

            @Override
            public int getIntrinsicWidth() {
                return GeometryUtils.ICON_SIZE;
            }

            @Override
            public int getIntrinsicHeight() {
                return GeometryUtils.ICON_SIZE;
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        }

        /**
         * Grid cell holding one ImageView from R.layout.option_image, with the item background
         * applied.
         */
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
             * The cell frame ignores selection; getView sets the selected state on the inner image
             * instead.
             */
            @Override
            public void setSelected(boolean selected) {
            }
        }

        /**
         * The ArrayAdapter is created with no items, so getCount is overridden to report the size
         * of paths, and getView reads from paths by position.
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
                // Reuses a recycled cell when the grid passes one in, and inflates a new cell
                // otherwise. The icon is rebuilt on every call.
                GridImageView imageview = (GridImageView) convertView;
                if (imageview == null) {
                    imageview = new GridImageView(getContext());
                }

                imageview.setImageDrawable(new ShapeDrawable(paths.get(position).path, GeometryUtils.dpToPx(20)));
                // Compares with selectedIndex on each bind, so after notifyDataSetInvalidated only
                // the selected cell is highlighted.
                imageview.getImageView().setSelected(selectedIndex == position); // force update to select view

                return imageview;
            }
        }

        private class ShapeAndId {
            SerializablePath path;
            String id;

            private ShapeAndId(SerializablePath path, String id) {
                this.path = path;
                this.id = id;
            }
        }

        /**
         * Loads paths and creates gridAdapter and lassoItem before setSelectedIndex(0), which uses
         * all three. The resource must hold at least one shape for paths.get(0) to succeed.
         */
        public ShapesView(Context context, ShapesAdapter shapesAdapter) {
            super(context, null);

            ViewUtils.setHint(this, R.string.tb_shape_hint_type);
            this.shapesAdapter = shapesAdapter;

            // current selection image;
            LayoutInflater.from(getContext()).inflate(R.layout.option_image, this);
            imageView = (ImageView) findViewById(R.id.image);
            // Clears the background of the preview image so only the icon shows.
            imageView.setBackgroundDrawable(null);

            // Each parsed shape becomes a prototype path paired with its id as a string, kept in
            // the resource's order.
            ShapesManager manager = new ShapesManager(getContext(), R.raw.shapes); // parse resource beziers to shapes prototypes
            for (com.fenlerel.msgs.common.shapes.Shape shape : manager.getShapes()) {
                paths.add(new ShapeAndId(shape.getAsSerializablePath(), String.valueOf(shape.getId())));
            }

            // grid view with shapes
            FrameLayout layout = new FrameLayout(getContext());
            View view = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_shapes_grid, layout);
            GridView shapesGrid = (GridView) view.findViewById(R.id.shapes);
            gridAdapter = new GridAdapter(getContext());
            shapesGrid.setAdapter(gridAdapter);
            lassoItem = view.findViewById(R.id.lasso);
            lassoItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 selects the lasso instead of a grid entry.
                    setSelectedIndex(-1); // set lasso
                }
            });
            shapesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setSelectedIndex(position);
                }
            });

            // popup view
            setPopupView(layout, GeometryUtils.dpToPx(300));

            // setup default selection
            setSelectedIndex(0);
        }

        public void refresh() {
            imageView.setImageDrawable(getSelectedDrawable());
        }

        /**
         * Returns the lasso drawable for -1; for any other index it returns a new 20dp
         * ShapeDrawable of that prototype.
         */
        public Drawable getSelectedDrawable() {
            return selectedIndex == -1 ? getResources().getDrawable(R.drawable.shape_lasso)
                    : new ShapeDrawable(paths.get(selectedIndex).path, GeometryUtils.dpToPx(20));
        }

        /**
         * Stores the index, highlights the lasso item only for -1, and rebinds the grid so cell
         * highlights follow. It then reports the prototype, null for the lasso, updates the
         * preview and closes the popup.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            lassoItem.setSelected(selectedIndex == -1);
            gridAdapter.notifyDataSetInvalidated();
            shapesAdapter.setSelectedPrototype(selectedIndex == -1 ? null : paths.get(selectedIndex).path);
            refresh();
            hidePopupWindow();
        }
    }

    /**
     * Operations offered for a drawn prototype. Anything other than replace is applied to the
     * edited shape with its Region.Op; replace always creates a new layer.
     */
    public static enum Operation implements TitleAndDrawable {
        replace(R.drawable.shape_op_new, R.string.tb_shape_op_new, Region.Op.REPLACE),
        union(R.drawable.shape_op_union, R.string.tb_shape_op_add, Region.Op.UNION),
        difference(R.drawable.shape_op_diff, R.string.tb_shape_op_difference, Region.Op.DIFFERENCE),
        intersect(R.drawable.shape_op_intersection, R.string.tb_shape_op_intersect, Region.Op.INTERSECT),
        exclude(R.drawable.shape_op_xor, R.string.tb_shape_op_xor, Region.Op.XOR);

        private int drawableRes;
        private int title;
        private Region.Op op;

        private Operation(int drawableRes, int titleRes, Region.Op op) {
            this.drawableRes = drawableRes;
            this.title = titleRes;
            this.op = op;
        }

        /**
         * Linear search over the five entries; returns null when none uses op.
         */
        public static Operation find(Region.Op op) {
            for (Operation operation : Operation.values()) {
                if (operation.op == op) {
                    return operation;
                }
            }

            return null;
        }

        @Override
        public Drawable getDrawable(Context context) {
            return context.getResources().getDrawable(drawableRes);
        }

        @Override
        public String getTitle(Context context) {
            return context.getResources().getString(title);
        }

        public int getDrawable() {
            return drawableRes;
        }

        public int getTitle() {
            return title;
        }

        public Region.Op getOp() {
            return op;
        }
    }

    /**
     * Maps the three UI styles to FillStrokeType. both corresponds to fillAndStroke.
     */
    public static enum Style implements TitleAndDrawable {
        fill(R.drawable.shape_style_fill, R.string.tb_sh_shape_style_fill, FillStrokeType.fill),
        stroke(R.drawable.shape_style_stroke, R.string.tb_sh_shape_style_stroke, FillStrokeType.stroke),
        both(R.drawable.shape_style_both, R.string.tb_sh_shape_style_both, FillStrokeType.fillAndStroke);

        private int drawableRes;
        private int title;
        private FillStrokeType type;

        private Style(int drawableRes, int titleRes, FillStrokeType type) {
            this.drawableRes = drawableRes;
            this.title = titleRes;
            this.type = type;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(title);
        }

        @Override
        public Drawable getDrawable(Context context) {
            return context.getResources().getDrawable(drawableRes);
        }

        public FillStrokeType getType() {
            return type;
        }

        /**
         * Returns null when no style has the given type.
         */
        public static Style find(FillStrokeType type) {
            for (Style style : values()) {
                if (style.getType() == type) {
                    return style;
                }
            }

            return null;
        }
    }

    /**
     * Line-join choices for the stroke, each mapped to a Paint.Join.
     */
    public static enum Corner implements TitleAndDrawable {
        round(R.drawable.shape_join_rounded, R.string.tb_sh_border_corner_round, Paint.Join.ROUND),
        miter(R.drawable.shape_join_sharp, R.string.tb_sh_border_corner_miter, Paint.Join.MITER),
        bevel(R.drawable.shape_join_bevel, R.string.tb_sh_border_corner_bevel, Paint.Join.BEVEL);

        private int drawableRes;
        private int title;
        private Paint.Join join;

        private Corner(int drawableRes, int titleRes, Paint.Join join) {
            this.drawableRes = drawableRes;
            this.title = titleRes;
            this.join = join;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(title);
        }

        @Override
        public Drawable getDrawable(Context context) {
            return context.getResources().getDrawable(drawableRes);
        }

        public Paint.Join getJoin() {
            return join;
        }

        /**
         * Returns null for a join that none of the three entries uses.
         */
        public static Corner find(Paint.Join join) {
            for (Corner corner : values()) {
                if (corner.getJoin() == join) {
                    return corner;
                }
            }

            return null;
        }
    }

    /**
     * Where the stroke sits relative to the outline. center maps to Border.both.
     */
    public static enum Align implements TitleAndDrawable {
        inside(R.drawable.shape_border_inside, R.string.tb_sh_border_align_inside, SerializablePaint.Border.inside),
        outside(R.drawable.shape_border_outside, R.string.tb_sh_border_align_outside, SerializablePaint.Border.outside),
        center(R.drawable.shape_border_even, R.string.tb_sh_border_align_center, SerializablePaint.Border.both);

        private int drawableRes;
        private int title;
        private SerializablePaint.Border border;

        private Align(int drawableRes, int titleRes, SerializablePaint.Border border) {
            this.drawableRes = drawableRes;
            this.title = titleRes;
            this.border = border;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(title);
        }

        @Override
        public Drawable getDrawable(Context context) {
            return context.getResources().getDrawable(drawableRes);
        }

        public SerializablePaint.Border getBorder() {
            return border;
        }

        /**
         * Returns null for a border that none of the three entries uses.
         */
        public static Align find(SerializablePaint.Border border) {
            for (Align align : values()) {
                if (align.getBorder() == border) {
                    return align;
                }
            }

            return null;
        }
    }

    /**
     * Writes the tool's settings into shape. The fill is set unless the style is stroke, and the
     * stroke is set unless it is fill; the other paint is set to null. Textures, gradients and
     * shadow are copied from the settings whatever the style. For example, Style.fill gives a
     * solid fill of fill.getColor(), no stroke, and still the stroke texture value.
     */
    protected void applySettings(Shape shape) {
        // apply settings
        if (fillStrokeType.getSelected() != Style.stroke) {
            shape.setFill(SerializablePaint.fill(fill.getColor()));
            shape.getFill().setJoin(join.getSelected().getJoin());
        } else {    // no fill set
            shape.setFill(null);
        }
        if (fillStrokeType.getSelected() != Style.fill) {
            shape.setStroke(SerializablePaint.stroke(stroke.getColor(), strokeSize.getValue(), join.getSelected().getJoin()));
            shape.setStroke(SerializablePaint.stroke(stroke.getColor(), strokeSize.getValue(), join.getSelected().getJoin()));
            // The border position is set only after the stroke paint exists, since it is stored on
            // that paint.
            shape.getStroke().setBorder(borderPos.getSelected().getBorder());
        } else {    // no stroke set
            shape.setStroke(null);
        }
        shape.setFillTex(fill.getTexture());
        shape.setStrokeTex(stroke.getTexture());
        shape.setFillGradient(fill.getGradient());
        shape.setStrokeGradient(stroke.getGradient());
        shape.setShadow(shadow.getShadow());
    }
}
