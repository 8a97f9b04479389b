/*
 * Lists the selection combination modes. Each one pairs an icon and a title resource with the
 * android.graphics.Region.Op used to combine a new selection with the existing one. Declaration
 * order fixes the positions used by the adapter and the list, and find maps an op back to its
 * entry.
 */
package com.fenlerel.msgs.editor.toolbars.select;

import android.content.Context;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.dlg.TitleAndDrawable;

public enum SelectionOpItem implements TitleAndDrawable {
    replace(R.drawable.shape_op_new, R.string.tb_clipper_op_new, Region.Op.REPLACE),
    union(R.drawable.shape_op_union, R.string.tb_clipper_op_add, Region.Op.UNION),
    difference(R.drawable.shape_op_diff, R.string.tb_clipper_op_difference, Region.Op.DIFFERENCE),
    intersect(R.drawable.shape_op_intersection, R.string.tb_clipper_op_intersect, Region.Op.INTERSECT),
    exclude(R.drawable.shape_op_xor, R.string.tb_clipper_op_xor, Region.Op.XOR);

    private int drawable;
    private int title;
    private Region.Op op;

    private SelectionOpItem(int drawable, int title, Region.Op op) {
        this.drawable = drawable;
        this.title = title;
        this.op = op;
    }

    public int getDrawable() {
        return drawable;
    }

    /**
     * Returns the raw string resource id; getTitle(Context) below resolves it to text.
     */
    public int getTitle() {
        return title;
    }

    public Region.Op getOp() {
        return op;
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(title);
    }

    @Override
    public Drawable getDrawable(Context ctx) {
        return ctx.getResources().getDrawable(drawable);
    }

    /**
     * Linear search over the five entries. An op with no entry, such as
     * Region.Op.REVERSE_DIFFERENCE, or a null op returns null.
     */
    public static SelectionOpItem find(Region.Op op) {
        for (SelectionOpItem op2 : SelectionOpItem.values()) {
            if (op2.op == op)
                return op2;
        }

        return null;
    }
}
