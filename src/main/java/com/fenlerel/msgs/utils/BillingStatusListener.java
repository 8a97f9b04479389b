/*
 * Single-method callback interface whose implementers receive a no-argument onBillingStatusChanged
 * notification.
 */
package com.fenlerel.msgs.utils;

public interface BillingStatusListener {
    void onBillingStatusChanged();
}
