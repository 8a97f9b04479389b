/*
 * An option group that adds its entries when given a container to fill.
 */
package com.fenlerel.msgs.editor.options;

public interface OptionsSet {
    void onOptionsSetInflate(OptionsContainer container);
}
