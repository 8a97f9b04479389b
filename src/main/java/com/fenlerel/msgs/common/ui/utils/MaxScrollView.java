/*
 * A ScrollView whose height is capped by the first MaxScrollView attribute; when that attribute is
 * absent, getDimension returns -1 and measuring is left unchanged.
 */
package com.fenlerel.msgs.common.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.fenlerel.msgs.common.R;

public class MaxScrollView extends ScrollView{
    private final int maxHeight;

    public MaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.MaxScrollView);
        maxHeight = (int) styledAttributes.getDimension(0, -1);
        styledAttributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets shorter content measure smaller than the cap, but it replaces the parent's
        // height spec rather than combining with it.
        heightMeasureSpec = maxHeight == -1 ? heightMeasureSpec :
                MeasureSpec.makeMeasureSpec(maxHeight,MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
