/*
 * Specializes the generic category list to texture categories, so the texture panel can inflate
 * and page it.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.util.AttributeSet;

public class OptionColorTexCategoryList extends OptionCategoryList<OptionColorPanelTex.TexCategory> {

    public OptionColorTexCategoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
