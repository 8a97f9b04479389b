/*
 * Receives the result of a confirmation: ok, no or cancel.
 */
package com.fenlerel.msgs.common.ui.confirm;

public interface ConfirmListener
{
    public void onResult(ConfirmType type);
}
