/*
 * Groups several tool option sets behind a single selector, one of which is active at index.
 * Inflating creates one options subset per item, and refreshVisibility shows only the subset at
 * index. A selection goes through the editor's tools controller, and the index changes only once
 * that tool has actually started.
 */
package com.fenlerel.msgs.editor.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.common.ui.dlg.TitleAndDrawable;
import com.fenlerel.msgs.common.ui.dlg.Titled;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.OnToolStartedListener;
import com.fenlerel.msgs.editor.editor.Tool;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.options.OptionsSet;
import com.fenlerel.msgs.editor.options.OptionsSetTool;

public class ToolSet implements OptionsSet, OptionsSetTool {
    private ToolItem[] toolItems;
    /**
     * Starts at 0, so getTool returns the first item's tool until a selection succeeds.
     */
    private int index;
    private Editor editor;

    public ToolSet(Editor editor, OptionsSetTool... optionsSetTools) {
        index = 0;

        this.editor = editor;

        toolItems = new ToolItem[optionsSetTools.length];
        for (int i = 0; i < optionsSetTools.length; i++) {
            toolItems[i] = new ToolItem(optionsSetTools[i]);
        }
    }

    public Editor getEditor() {
        return editor;
    }

    public Context getContext() {
        return getEditor().getContext();
    }

    @Override
    public void onOptionsSetInflate(OptionsContainer container) {
        for (ToolItem toolItem : toolItems) {
            // Subsets exist only after this runs, so refreshVisibility must not be called earlier,
            // because getSubSet returns null until then.
            toolItem.setSubSet(container.createOptionSubSet(toolItem.getOptionsSetTool()));
        }
    }

    public void refreshVisibility() {
        int i = 0;

        for (ToolItem toolItem : toolItems) {
            // Compares a running counter with index; for example, with three items and index 1,
            // only the second subset is shown.
            toolItem.getSubSet().show(i++ == index);
        }
    }

    public int getIndex() {

        return index;
    }

    public void setIndex(final int valueIndex) {
        // index and visibility are updated in the callback rather than immediately, so a tool that
        // does not start leaves the current selection unchanged.
        editor.getToolsController().startToolIfDifferent(toolItems[valueIndex].getTool(), new OnToolStartedListener() {
            @Override
            public void onToolStarted() {
                index = valueIndex;
                refreshVisibility();
            }
        });
    }

    @Override
    public Tool getTool() {
        return toolItems[index].getTool();
    }

    public ToolItem[] getToolItems() {
        return toolItems;
    }

    public static class ToolItem implements TitleAndDrawable {
        private final OptionsSetTool optionsSetTool;
        private OptionsContainer.Subset subSet;

        /**
         * Private, so only ToolSet creates items.
         */
        private ToolItem(OptionsSetTool optionsSetTool) {
            this.optionsSetTool = optionsSetTool;
        }

        public OptionsSetTool getOptionsSetTool() {
            return optionsSetTool;
        }

        public Tool getTool() {
            return optionsSetTool.getTool();
        }

        public OptionsContainer.Subset getSubSet() {
            return subSet;
        }

        public void setSubSet(OptionsContainer.Subset subSet) {
            this.subSet = subSet;
        }

        @Override
        public String getTitle(Context context) {
            // Option sets without a title fall back to their class's simple name.
            if (optionsSetTool instanceof Titled)
                return ((Titled) optionsSetTool).getTitle(context);
            else
                return optionsSetTool.getClass().getSimpleName();
        }

        @Override
        public Drawable getDrawable(Context context) {
            // Items carry no icon.
            return null;
        }
    }
}
