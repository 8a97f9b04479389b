/*
 * A simpler callback that fires only when the user confirms with ok.
 */
package com.fenlerel.msgs.common.ui.confirm;

public interface ConfirmedListener
{
    public void confirmed();
}
