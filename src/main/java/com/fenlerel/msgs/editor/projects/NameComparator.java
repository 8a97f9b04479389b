/*
 * Orders ProjectItems by name, ignoring case by uppercasing both names. The asc factor flips the
 * order when it is -1.
 */
package com.fenlerel.msgs.editor.projects;

import java.util.Comparator;

public class NameComparator implements Comparator<ProjectItem> {
    private int asc;

    public NameComparator(int asc) {
        super();
        this.asc = asc;
    }

    @Override
    public int compare(ProjectItem lhs, ProjectItem rhs) {
        return asc
                * lhs.getName().toUpperCase()
                        .compareTo(rhs.getName().toUpperCase());
    }
}
