/*
 * A tab container in which each TabsViewItem child is split in two: its title goes into a row of
 * equal-width titles and the item goes into a frame where only the selected item is visible. Each
 * title's tag holds its position in the items list, and clicks and showItem use that tag to find
 * the item. When the view is attached, it shows tab 0 the first time and the last shown tab after
 * that. A tab click is either handed to OnTabClickedListener or switches the tab directly.
 */
package com.fenlerel.msgs.common.ui.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlerel.msgs.common.R;

import java.util.ArrayList;
import java.util.List;

public class TabsViewWrapper extends LinearLayout implements View.OnClickListener {
    private LinearLayout titlesContainer;
    private FrameLayout viewsContainer;

    private List<TabsViewItem> items = new ArrayList<TabsViewItem>();
    private int visibleItem = -1;

    private boolean singleTitleMode = false;
    private Listener listener;

    private OnTabClickedListener onTabClickedListener;

    public TabsViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.tabs_view_wrapper, this);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.TOP);
        titlesContainer = (LinearLayout) findViewById(R.id.titlesContainer);
        viewsContainer = (FrameLayout) findViewById(R.id.viewsContainer);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // While the constructor inflates the layout, both containers are still null, so the
        // layout's own views go to the LinearLayout itself. After that, only TabsViewItem children
        // are added, and other views are not added anywhere.
        if (titlesContainer != null && viewsContainer != null) {
            if (child instanceof TabsViewItem) {
                // Width 0 with weight 1 gives each title an equal share of the row.
                LayoutParams titleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                titlesContainer.addView(((TabsViewItem) child).getTabTitle(), titleParams);
                viewsContainer.addView(child, params);

                ((TabsViewItem) child).getTabTitle().setTag(items.size());
                ((TabsViewItem) child).getTabTitle().setOnClickListener(this);
                items.add((TabsViewItem) child);
            }
        } else {
            super.addView(child, index, params);
        }
    }
    public void setSingleTitleMode(boolean mode){
        this.singleTitleMode = mode;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // -1 means nothing has been shown yet.
        if (visibleItem == -1){
            showItem(0);
            visibleItem = 0;
        }
        else {
            showItem(visibleItem);
        }
    }

    public void removeTab(int id){
        for (TabsViewItem item : items){
            if (item.getId() == id){
                titlesContainer.removeView(item.getTabTitle());
                viewsContainer.removeView(item);
                // Removing breaks out immediately, since the enhanced for loop would fail on
                // further iteration. The remaining titles are retagged with their new positions.
                items.remove(item);
                for (int i = 0; i < items.size(); i++) items.get(i).getTabTitle().setTag(i);
                break;
            }
        }

    }

    private void showItem(int idx){

        for (TabsViewItem viewItem : items){
            Integer tabIdx = (Integer) (viewItem.getTabTitle().getTag());
            // The Integer tag is unboxed for the comparison with idx.
            if (tabIdx == idx){
                visibleItem = idx;
                viewItem.setVisibility(VISIBLE);
                viewItem.getTabTitle().setVisibility(VISIBLE);
                // The selected highlight is shown only when more than one title is visible.
                viewItem.getTabTitle().setSelected(!singleTitleMode && items.size()!= 1);
                if(listener != null)listener.onTabItemSelected(viewItem);
            }else{
                viewItem.getTabTitle().setSelected(false);
                viewItem.setVisibility(INVISIBLE);
                // In single-title mode, or with only one tab, unselected titles are hidden, so the
                // strip shows just the current label.
                if (singleTitleMode || items.size() == 1) viewItem.getTabTitle().setVisibility(INVISIBLE);
                else viewItem.getTabTitle().setVisibility(VISIBLE);
            }
        }
    }
    public void showItemById(int id){
        // Uses list position as the index, which matches the tags.
        int idx = 0;
        for (TabsViewItem viewItem : items){
            if (viewItem.getId() == id){
                showItem(idx);
                return;
            }
            idx++;
        }
    }

    @Override
    public void onClick(View v) {
        Integer idx = (Integer) v.getTag();
        // When a tab-click listener is set, the wrapper does not switch tabs itself; the listener
        // decides, for example by calling showItemById.
        if (onTabClickedListener != null)onTabClickedListener.onTabClicked(items.get(idx));
        else {
            visibleItem = idx;
            showItem(idx);
        }
    }

    public interface Listener{
        public void onTabItemSelected(TabsViewItem item);
    }
    public int getVisibleItem(){
        return visibleItem;
    }

    public interface OnTabClickedListener{
        public void onTabClicked(TabsViewItem item);
    }

    public void setOnTabClickedListener(OnTabClickedListener onTabClickedListener){
        this.onTabClickedListener = onTabClickedListener;
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }
}
