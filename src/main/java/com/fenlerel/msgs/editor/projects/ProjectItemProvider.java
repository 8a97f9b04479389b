/*
 * Lists stored projects, sorted by date or name and filtered by State.
 */
package com.fenlerel.msgs.editor.projects;

public interface ProjectItemProvider {

	public ProjectItem[] listProjectsByDate( State state );
	
	public ProjectItem[] listProjectsAlphabetically( State state );
	
	public static enum State{
		ALL,
		CLOSED_ONLY;
	}
}
