/*
 * Views that reload their displayed state from their data source on refresh.
 */
package com.fenlerel.msgs.common.ui.options;

public interface Refreshable {
    public abstract void refresh();
}
