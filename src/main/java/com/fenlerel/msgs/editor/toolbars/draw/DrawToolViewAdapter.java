/*
 * Feeds DrawTool.values() to a list selector. Positions index straight into that array for items,
 * titles and row views. The adapter keeps the selected position and reports each change to its
 * listener.
 */
package com.fenlerel.msgs.editor.toolbars.draw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.options.OptionListAdapter;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;

public class DrawToolViewAdapter implements OptionListAdapter {

    private Context context;
    /**
     * Starts at position 0, the first entry of DrawTool.values().
     */
    private int selection = 0;
    private Listener listener;
    protected MainActivityLayout layout;

    public interface Listener {
        public void onDrawTypeChanged(int oldPos, int newPos);
    }

    public DrawToolViewAdapter(Context context, Listener listener, MainActivityLayout layout) {
        this.context = context;
        this.listener = listener;
        this.layout = layout;
    }

    public MainActivityLayout getLayout() {
        return layout;
    }

    public Context getContext() {
        return context;
    }

    public DrawTool getItem(int pos) {
        return DrawTool.values()[pos];
    }

    @Override
    public int getCount() {
        return DrawTool.values().length;
    }

    @Override
    public View buildView(int pos) {
        return new DrawToolView(getContext(), null, getItem(pos), layout);
    }

    @Override
    public String getTitle(int pos) {
        return getContext().getString(DrawTool.values()[pos].getTitle());
    }

    @Override
    public Drawable getDrawable(int pos) {
        // The same icon is returned for every position.
        return getContext().getResources().getDrawable(R.drawable.tool_brush);
    }

    @Override
    public void setSelectedItem(int pos) {
        // The listener is called on every call with the old and new positions, even when they are
        // equal.
        int old = selection;
        selection = pos;

        listener.onDrawTypeChanged(old, selection);
    }

    @Override
    public boolean isEnabled(int i) {
        // Every position is selectable, and pro status is not checked here.
        return true;
    }

    @Override
    public int getSelectedItem() {
        return selection;
    }

    public DrawTool getSelection() {
        return DrawTool.values()[selection];
    }
}
