/*
 * Wraps a plain Runnable as a LayersAction that is always enabled and runs the Runnable on each
 * execute, keeping the ActionBuilder it was created with.
 */
package com.fenlerel.msgs.ui.actions;

import com.fenlerel.msgs.utils.AnalyticsItem;

class RunnableLayersAction extends LayersAction {
    final ActionBuilder actionBuilder;
    final Runnable runnable;

    RunnableLayersAction(ActionBuilder actionBuilder, int resource, int title, AnalyticsItem visualizeCommand, Runnable runnable) {
        super(resource, title, visualizeCommand);
        this.actionBuilder = actionBuilder;
        this.runnable = runnable;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void execute() {
        runnable.run();
    }
}
