/*
 * Holder of a current ProjectContext that also accepts ProjectContextListener registrations.
 */
package com.fenlerel.msgs.editor.model;

import com.fenlerel.msgs.editor.classic.ProjectContext;

public interface ProjectContextWrapper {
    public void setProjectContext(ProjectContext projectContext);

    public ProjectContext getProjectContext();

    void addListener(ProjectContextListener l);
}
