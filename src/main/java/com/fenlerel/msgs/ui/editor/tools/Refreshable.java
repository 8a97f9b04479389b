package com.fenlerel.msgs.ui.editor.tools;

/**
 * This interface allows for implementing objects to
 * be called from the outside in order to refresh their state.
 * The caller is usually some UI element or miscellaneous and the callee is
 * also UI element which should reflect a certain property which can be
 * queried and rendered, i.e. selected/enabled.
 */
public interface Refreshable {
    public void refresh();
}
