/*
 * Orders ProjectItems by getFileSize. The asc factor gives the direction, with 1 ascending and -1
 * descending.
 */
package com.fenlerel.msgs.editor.projects;

import java.util.Comparator;

public class SizeComparator implements Comparator<ProjectItem> {
    private int asc;

    public SizeComparator(int asc) {
        super();
        this.asc = asc;
    }

    @Override
    public int compare(ProjectItem lhs, ProjectItem rhs) {
        return asc
                * (lhs.getFileSize() < rhs.getFileSize() ? -1 : (lhs
                        .getFileSize() == rhs.getFileSize() ? 0 : 1));
    }
}
