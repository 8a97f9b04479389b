/*
 * Callback run when a Selector option is picked, by click or remembered choice.
 */
package com.fenlerel.msgs.common.ui.select;

public interface OnSelectedListener {
    void onSelected();
}
