/*
 * Tool selector option that updates the pro badge on every item view after each refresh and each
 * time its popup opens.
 */
package com.fenlerel.msgs.editor.toolbars.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenlerel.msgs.common.ui.options.OptionListAdapter;
import com.fenlerel.msgs.common.ui.options.OptionSelectFromList;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;

import java.util.ArrayList;

public class OptionDrawTool extends OptionSelectFromList {

    public OptionDrawTool(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(OptionListAdapter adapter, int width) {
        super.setAdapter(adapter, width);
    }

    @Override
    public void refresh() {
        super.refresh();

        refreshPro();
    }

    @Override
    protected void onPopupDisplayed() {
        super.onPopupDisplayed();

        refreshPro();
    }

    /**
     * The adapter is cast to DrawToolViewAdapter and each item view to DrawToolView, so any other
     * type throws ClassCastException. A badge shows only when the layout is not pro and the tool
     * is.
     */
    private void refreshPro() {
        ArrayList<View> itemViews = getPopupListView().getItemViews();
        DrawToolViewAdapter adapter = (DrawToolViewAdapter)getAdapter();
        MainActivityLayout layout = adapter.getLayout();

        boolean versionIsPro = layout.isPro();
        for (View view : itemViews) {
            DrawToolView drawToolView = (DrawToolView)view;
            drawToolView.showPro(!versionIsPro && drawToolView.getDrawTool().isPro());
        }
    }
}
