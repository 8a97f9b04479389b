/*
 * Maps each android.graphics.Region.Op combine mode to a title and two icons, one for shape tools
 * and one for selections. The replace entry uses the same drawable for both icons.
 */
package com.fenlerel.msgs.ui.editor.tools;

import android.graphics.Region;

import com.fenlerel.msgs.R;

public enum SettingRegionOp {
    replace(R.drawable.selo_load_new, R.drawable.selo_load_new,
            R.string.region_op_new, Region.Op.REPLACE),
    union(R.drawable.shao_add, R.drawable.selo_add,
            R.string.region_op_add, Region.Op.UNION),
    difference(R.drawable.shao_substract, R.drawable.selo_substract,
            R.string.region_op_difference, Region.Op.DIFFERENCE),
    intersect(R.drawable.shao_intersect, R.drawable.selo_intersect,
            R.string.region_op_intersect, Region.Op.INTERSECT),
    xor(R.drawable.shao_exclude, R.drawable.selo_exclude,
            R.string.region_op_xor, Region.Op.XOR);

    /**
     * shapeRes is the icon for shape tools and selRes the icon for selections; callers pick one
     * through getShapeRes or getSelRes.
     */
    private int shapeRes, selRes;
    private int title;
    private Region.Op op;

    SettingRegionOp(int shapeRes, int selRes, int title, Region.Op op) {
        this.shapeRes = shapeRes;
        this.selRes = selRes;
        this.title = title;
        this.op = op;
    }

    public int getShapeRes() {
        return shapeRes;
    }

    public int getSelRes() {
        return selRes;
    }

    public int getTitle() {
        return title;
    }

    public Region.Op getOp() {
        return op;
    }
}
