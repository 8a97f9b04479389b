/*
 * Builds ProjectItems from the entries in every directory that ProjectDirectories knows about. An
 * entry counts as a project when it holds a project file. With CLOSED_ONLY, an entry that also
 * holds linksto.txt is skipped. The unordered array is then sorted newest-first by date or A to Z
 * by name.
 */
package com.fenlerel.msgs.editor.projects;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class ProjectItemProviderImplementation implements ProjectItemProvider {

	@Override
	public ProjectItem[] listProjectsByDate(
			com.fenlerel.msgs.editor.projects.ProjectItemProvider.State state) {
		
		ProjectItem[] ret = listProjectsUnordered( state );
		Arrays.sort( ret, new DateComparator( -1 ) );
		return ret;
	}

	@Override
	public ProjectItem[] listProjectsAlphabetically(
			com.fenlerel.msgs.editor.projects.ProjectItemProvider.State state) {
		
		ProjectItem[] ret = listProjectsUnordered( state );
		Arrays.sort( ret, new NameComparator( 1 ) );
		return ret;
	}
	
	private ProjectItem[] listProjectsUnordered( final com.fenlerel.msgs.editor.projects.ProjectItemProvider.State state ){

		ArrayList<File> files = new ArrayList<File>();
		for ( final File dir : ProjectDirectories.getAllDirectories() ) {

			File[] tempFiles = dir.listFiles( new FileFilter(){
				@Override
				public boolean accept( File pathname ) {

					File projectFile = new File( pathname, "project" );
					File linkFile = new File( pathname, "linksto.txt" );
					return state == State.ALL ? projectFile.exists() : projectFile.exists() && !linkFile.exists();
				}
				
			} );
			// listFiles returns null when a directory cannot be read, and such a directory is
			// skipped.
			if ( tempFiles != null ) {
				files.addAll( Arrays.asList( tempFiles ) );
			}
		}
		
		ProjectItem[] ret = new ProjectItem[ files.size() ];
		for ( int i = 0; i < files.size(); i++){
			ret[ i ] = new ProjectItem( files.get( i ) );
		}
		return ret;
	}
}
