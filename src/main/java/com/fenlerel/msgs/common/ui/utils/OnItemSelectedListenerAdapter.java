/*
 * A base for item-selection listeners: subclasses implement only onItemSelected, and
 * onNothingSelected does nothing.
 */
package com.fenlerel.msgs.common.ui.utils;

import android.view.View;
import android.widget.AdapterView;

public abstract class OnItemSelectedListenerAdapter implements AdapterView.OnItemSelectedListener {
    @Override
    public abstract void onItemSelected(AdapterView<?> parent, View view, int position, long id);


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }
}
