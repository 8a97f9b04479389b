/*
 * Extends ToolSet with a selection list placed at the top of the tool's options panel. Subclasses
 * supply each row's view, drawable and title, and may veto a selection. When options are inflated,
 * the list and a separator are added first, then ToolSet's own options, then options and
 * visibility are refreshed. The inner adapter connects the list to the tool items and the current
 * index, and reads the items anew on every call.
 */
package com.fenlerel.msgs.editor.toolbars;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.fenlerel.msgs.common.ui.options.OptionListAdapter;
import com.fenlerel.msgs.common.ui.options.OptionSelectFromList;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.options.OptionsSetTool;
import com.fenlerel.msgs.editor.tools.ToolSet;

public abstract class ToolSetWithList extends ToolSet {
    /**
     * Stays null until onOptionsSetInflate runs, so getToolsList and refreshListItems need that
     * call first.
     */
    private OptionSelectFromList toolsList;
    private int popupViewWidth;

    public ToolSetWithList(Editor editor, int popupViewWidth, OptionsSetTool[] tools) {
        super(editor, tools);
        this.popupViewWidth = popupViewWidth;
    }

    /**
     * The list is added before super's options so that it sits above them in the container.
     */
    @Override
    public void onOptionsSetInflate(OptionsContainer container) {

        toolsList = new OptionSelectFromList(getContext(), null);
        toolsList.setAdapter(new ToolsAdapter(toolsList), popupViewWidth);
        container.addCustomOption(toolsList);
        container.addSeparator();
        super.onOptionsSetInflate(container);
        container.refreshOptions();
        refreshVisibility();
    }


    protected abstract View buildListView(ToolSet.ToolItem toolItem);

    protected abstract Drawable getItemDrawable(ToolSet.ToolItem toolItem);


    protected class ToolsAdapter implements OptionListAdapter {

        private OptionSelectFromList list;

        public ToolsAdapter(OptionSelectFromList list) {

            this.list = list;
        }

        @Override
        public int getCount() {
            return getToolItems().length;
        }

        @Override
        public View buildView(int position) {
            return buildListView(getToolItems()[position]);
        }

        @Override
        public String getTitle(int position) {
            return getOptionTitle(position);
        }

        @Override
        public Drawable getDrawable(int position) {
            return getItemDrawable(getToolItems()[position]);
        }

        @Override
        public int getSelectedItem() {
            return getIndex();
        }

        /**
         * On approval, updates the set's index and sets the list's title text to the new entry's
         * title. On veto, both the index and the title stay unchanged.
         */
        @Override
        public void setSelectedItem(int item) {
            if (allowSwitchSelection(getIndex(), item)) {
                ToolSetWithList.this.setIndex(item);
                list.getTitleView().setText(getTitle(item));
            }
        }

        @Override
        public boolean isEnabled(int item) {
            return true;
        }
    }

    protected abstract String getOptionTitle(int position);

    public OptionSelectFromList getToolsList() {
        return toolsList;
    }

    public void refreshListItems() {
        getToolsList().refreshListItems();
    }

    /**
     * Default allows every switch. ToolSetDraw overrides it to block pro tools.
     */
    public boolean allowSwitchSelection(int oldIndex, int newIndex) {
        return true;
    }
}
