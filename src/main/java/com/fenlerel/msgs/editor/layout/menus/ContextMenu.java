/*
 * Base for overflow-button menus whose items are rebuilt each time the popup is about to open.
 * onPopupToBeShown empties the item list, calls the subclass's prepareItems and hands its boolean
 * back to OverflowButton. Subclasses fill the list through addAction, addTestAction and
 * addSeparator, and addAction wraps each piece of work in an OverflowItemExecutor.
 */
package com.fenlerel.msgs.editor.layout.menus;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.overflow.OverflowButton;
import com.fenlerel.msgs.common.ui.overflow.OverflowItemExecutor;
import com.fenlerel.msgs.common.ui.overflow.OverflowItemSeperator;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.actions.Action;

public abstract class ContextMenu extends OverflowButton {
    public ContextMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        showPopupMenu();
    }

    /**
     * Calls OverflowButton's own click handling and skips this class's onClick override, so
     * subclasses that intercept clicks can still open the popup through it.
     */
    protected void showPopupMenu() {
        super.onClick(this);
    }

    @Override
    protected final boolean onPopupToBeShown() {
        // Clearing first stops items from the previous opening from piling up, because
        // prepareItems only appends.
        clear();
        return prepareItems();
    }

    public void addSeparator() {
        add(buildSeparator());
    }

    public void addTestAction(final Runnable go) {
        addAction(getContext().getString(R.string.common_test), go);
    }

    /**
     * Items added here are always enabled; the Action overload below takes the title and enabled
     * state from the action as the menu is built.
     */
    public void addAction(final String name, final Runnable go) {
        addButton(name, true, new OverflowItemExecutor() {
            @Override
            public void execute() throws Throwable {
                go.run();
            }
        });
    }

    public void addAction(final Action action) {
        addButton(action.getTitle(), action.isEnabled(), new OverflowItemExecutor() {
            @Override
            public void execute() throws Throwable {
                action.execute();
            }
        });
    }

    protected OverflowItemSeperator buildSeparator() {
        return new OverflowItemSeperator(Color.GRAY);
    }

    protected boolean isLargeScreen() {
        return ViewUtils.isTablet(getContext());
    }
    
    public abstract boolean prepareItems();
}
