/*
 * Callback with a single hook, invoked when a project context changes.
 */
package com.fenlerel.msgs.editor.model;

public interface ProjectContextListener {
    void onProjectContextChange();
}
