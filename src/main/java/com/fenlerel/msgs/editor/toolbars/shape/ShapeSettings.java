/*
 * Maps each option offered by the shape toolbar onto the drawing value the shape tool stores. Each
 * enum constant pairs an icon resource and a title string resource with one fill/stroke type,
 * border placement, paint join or region operation. The TitleAndDrawable methods supply the icons
 * and labels for the option lists. Each static find does the reverse lookup, from a value held by
 * the tool back to its constant, so a list can mark the current choice. The four enums share no
 * state and are independent tables.
 */
package com.fenlerel.msgs.editor.toolbars.shape;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.serialize.FillStrokeType;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.ui.dlg.TitleAndDrawable;

public class ShapeSettings {

    /**
     * Chooses which parts of a shape are painted; the constant both wraps
     * FillStrokeType.fillAndStroke.
     */
    public static enum Style implements TitleAndDrawable {
        fill(R.drawable.shape_style_fill, R.string.tb_sh_shape_style_fill, FillStrokeType.fill),
        stroke(R.drawable.shape_style_stroke, R.string.tb_sh_shape_style_stroke, FillStrokeType.stroke),
        both(R.drawable.shape_style_both, R.string.tb_sh_shape_style_both, FillStrokeType.fillAndStroke);

        private int drawable;
        private int title;
        private FillStrokeType type;

        private Style(int drawable, int title, FillStrokeType type) {
            this.drawable = drawable;
            this.title = title;
            this.type = type;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(title);
        }

        @Override
        public Drawable getDrawable(Context ctx) {
            // Resolves the icon from its resource id each time it is called; no Drawable is cached
            // in the constant.
            return ctx.getResources().getDrawable(drawable);
        }

        public FillStrokeType getType() {
            return type;
        }

        /**
         * Linear scan over the three constants, comparing by identity. It returns null when no
         * constant carries the given type, for example for a null argument, so callers must cope
         * with a null result.
         */
        public static Style find(FillStrokeType type) {
            for (Style style : Style.values()) {
                if (style.getType() == type) {
                    return style;
                }
            }

            return null;
        }
    }

    /**
     * Places the border relative to the shape outline.
     */
    public static enum Align implements TitleAndDrawable {
        inside(R.drawable.shape_border_inside, R.string.tb_sh_border_align_inside, SerializablePaint.Border.inside),
        outside(R.drawable.shape_border_outside, R.string.tb_sh_border_align_outside, SerializablePaint.Border.outside),
        /**
         * The constant named center uses the shape_border_even icon and maps to Border.both, not
         * to a border value named center.
         */
        center(R.drawable.shape_border_even, R.string.tb_sh_border_align_center, SerializablePaint.Border.both);

        private int drawable;
        private int title;
        private SerializablePaint.Border border;

        private Align(int drawable, int title, SerializablePaint.Border border) {
            this.drawable = drawable;
            this.title = title;
            this.border = border;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(title);
        }

        @Override
        public Drawable getDrawable(Context ctx) {
            return ctx.getResources().getDrawable(drawable);
        }

        public SerializablePaint.Border getBorder() {
            return border;
        }

        /**
         * Same lookup rule as Style.find: identity match, and null when no constant holds the
         * given border.
         */
        public static Align find(SerializablePaint.Border border) {
            for (Align align : Align.values()) {
                if (align.getBorder() == border) {
                    return align;
                }
            }

            return null;
        }
    }

    /**
     * Wraps Paint.Join directly. All three Android join values are listed, so find only misses on
     * a null join.
     */
    public static enum Corner implements TitleAndDrawable {
        round(R.drawable.shape_join_rounded, R.string.tb_sh_border_corner_round, Paint.Join.ROUND),
        miter(R.drawable.shape_join_sharp, R.string.tb_sh_border_corner_miter, Paint.Join.MITER),
        bevel(R.drawable.shape_join_bevel, R.string.tb_sh_border_corner_bevel, Paint.Join.BEVEL);

        private int drawable;
        private int title;
        private Paint.Join join;

        private Corner(int drawable, int title, Paint.Join join) {
            this.drawable = drawable;
            this.title = title;
            this.join = join;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(title);
        }

        @Override
        public Drawable getDrawable(Context ctx) {
            return ctx.getResources().getDrawable(drawable);
        }

        public Paint.Join getJoin() {
            return join;
        }

        /**
         * Because ROUND, MITER and BEVEL are all mapped, find(Paint.Join.BEVEL) returns bevel, and
         * only null falls through to the null return.
         */
        public static Corner find(Paint.Join join) {
            for (Corner corner : Corner.values()) {
                if (corner.getJoin() == join) {
                    return corner;
                }
            }

            return null;
        }
    }

    /**
     * Selects the Region.Op the shape tool applies. The labels do not always match the op names:
     * union uses the "add" title and exclude maps to Region.Op.XOR.
     */
    public static enum Operation implements TitleAndDrawable {

        replace    (R.drawable.shape_op_new,             R.string.tb_shape_op_new,          Region.Op.REPLACE),
        union      (R.drawable.shape_op_union,           R.string.tb_shape_op_add,          Region.Op.UNION),
        difference (R.drawable.shape_op_diff,            R.string.tb_shape_op_difference,   Region.Op.DIFFERENCE),
        intersect  (R.drawable.shape_op_intersection,    R.string.tb_shape_op_intersect,    Region.Op.INTERSECT),
        exclude    (R.drawable.shape_op_xor,             R.string.tb_shape_op_xor,          Region.Op.XOR);

        private int drawable;
        private int title;
        private Region.Op op;

        private Operation(int drawable, int title, Region.Op op) {
            this.drawable = drawable;
            this.title = title;
            this.op = op;
        }

        /**
         * Reads the field directly rather than calling getOp. Region.Op.REVERSE_DIFFERENCE has no
         * constant here, so passing it returns null.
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
            return context.getResources().getDrawable(drawable);
        }

        /**
         * Goes through getResources().getString, which resolves the same string as
         * Context.getString in the other enums.
         */
        @Override
        public String getTitle(Context context) {
            return context.getResources().getString(title);
        }

        /**
         * Raw resource-id accessors that sit beside the Context-taking overloads, for callers that
         * resolve the resources themselves.
         */
        public int getDrawable() {
            return drawable;
        }

        public int getTitle() {
            return title;
        }

        public Region.Op getOp() {
            return op;
        }
    }
}
