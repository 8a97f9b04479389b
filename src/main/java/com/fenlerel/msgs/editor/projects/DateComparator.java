/*
 * Orders ProjectItems by getModified. The asc factor gives the direction, with 1 ascending and -1
 * newest first.
 */
package com.fenlerel.msgs.editor.projects;

import java.util.Comparator;

public class DateComparator implements Comparator<ProjectItem> {
    private int asc;

    public DateComparator(int asc) {
        super();
        this.asc = asc;
    }

    @Override
    public int compare(ProjectItem lhs, ProjectItem rhs) {
        return asc
                * (lhs.getModified() < rhs.getModified() ? -1 : (lhs.getModified() == rhs
                        .getModified() ? 0 : 1));
    }
}
