/*
 * Gives access to a FontsManager to code that holds this interface.
 */
package com.fenlerel.msgs.editor.settings;

public interface FontsManagerWrapper {
    FontsManager getFontsManager();
}
