/*
 * Shows all filters as a horizontal strip of FxTableFilterItem cells, created once when the layout
 * is attached and kept in a list by index. The pro badges are recomputed from the layout's pro
 * status at attach time and again on each billing change. Showing and hiding always slide.
 */
package com.fenlerel.msgs.editor.layout.fx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.fenlerel.msgs.R;

import java.util.ArrayList;
import java.util.List;

public class FxTableFiltersHorisontal extends FxTableFilters {

    /**
     * Index i here matches descriptor index i, because items are added in descriptor order.
     */
    private List<FxTableFilterItem> items = new ArrayList<FxTableFilterItem>();

    public FxTableFiltersHorisontal(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.fx_table_filters_h, this);
    }

    @Override
    protected void onLayoutAttached() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.container);

        // Runs once per setLayout; calling it again would append a second set of cells to the
        // container.
        final int n = getTotalCount();
        for (int i = 0; i < n; i++) {
            FxTableFilterItem item = new FxTableFilterItem(getContext());
            item.setDescriptor(getLabel(i), getDrawable(i));

            items.add(item);

            // Copies the loop index into a final local so each click handler keeps its own index.
            final int idx = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(idx);
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The same margin goes on both sides, so adjacent cells are spaced twice the margin
            // apart.
            params.leftMargin = params.rightMargin = (int) getResources().getDimension(R.dimen.fx_filters_margin);
            linearLayout.addView(item, params);
        }

        updateProLabels();
    }

    @Override
    public void onBillingStatusChanged() {
        updateProLabels();
    }

    private void updateProLabels() {
        boolean isPro = getLayout().isPro();
        for (int i = 0, n = items.size(); i < n; i++) {
            FxTableFilterItem item = items.get(i);

            // The badge shows only for pro filters and only while the user lacks pro.
            item.showProLabel(!isPro && isFilterPro(i));
        }
    }

    @Override
    public void hide() {
        // Unlike the adjustments panel, this strip animates every time, with no resource flag
        // check.
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.hide_slide_down));
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.show_slide_up));
        setVisibility(View.VISIBLE);
    }
}
