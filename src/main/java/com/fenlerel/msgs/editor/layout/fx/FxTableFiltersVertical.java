/*
 * Shows all filters in a grid whose adapter builds cells by index from the parent's descriptor
 * list, and offers a tab that switches to the adjustments panel. The pro status is cached in
 * isAppPro when the layout is attached and on each billing change, then the grid is invalidated so
 * every cell redraws its badge.
 */
package com.fenlerel.msgs.editor.layout.fx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.tabs.TabsViewItem;
import com.fenlerel.msgs.common.ui.tabs.TabsViewWrapper;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.common.utils.ViewUtils;

public class FxTableFiltersVertical extends FxTableFilters implements TabsViewWrapper.OnTabClickedListener {
    public static final MsgsLogger logger = MsgsLogger.get(FxTableFiltersVertical.class);

    private GridAdapter gridAdapter;

    /**
     * Cached so getView does not query the layout for every cell; false until a layout is
     * attached.
     */
    private boolean isAppPro = false;


    public FxTableFiltersVertical(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.fx_table_filters_v, this);

        final GridView gridView = (GridView) findViewById(R.id.grid);
        gridAdapter = new GridAdapter(getContext());
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        TabsViewWrapper tabsViewWrapper = (TabsViewWrapper) findViewById(R.id.tabs);
        if (tabsViewWrapper != null) {
            tabsViewWrapper.setSingleTitleMode(!ViewUtils.isTablet(getContext()));
            tabsViewWrapper.showItemById(R.id.tab_filters);
            tabsViewWrapper.setOnTabClickedListener(this);
        }
    }

    @Override
    protected void onLayoutAttached() {
        isAppPro = getLayout().isPro();
        updateProLabels();
    }

    @Override
    public void onBillingStatusChanged() {
        isAppPro = getLayout().isPro();
        updateProLabels();
    }

    public void updateProLabels() {
        // Invalidating, rather than only notifying a change, makes the grid rebuild every visible
        // cell and pick up the new isAppPro.
        gridAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onTabClicked(TabsViewItem item) {
        if (item.getId() == R.id.tab_adjustments)
            getLayout().openAdjustments();
    }

    /**
     * Has no backing list of its own; the count and each cell come from the outer class's index
     * accessors.
     */
    private class GridAdapter extends ArrayAdapter {


        public GridAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            return getTotalCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused and rebound, so every field of the cell must be set below,
            // including a badge that turns off.
            FxTableFilterItem item = (FxTableFilterItem) convertView;
            if (item == null)
                item = new FxTableFilterItem(getContext());

            item.setDescriptor(getLabel(position), getDrawable(position));
            item.showProLabel(!isAppPro && isFilterPro(position));
            return item;
        }
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }
}
