/*
 * A named storage root where projects can live, with the name used directly as its display title
 * whatever the context. Two options are equal when their root directories are equal, whatever
 * their names.
 */
package com.fenlerel.msgs.editor.projects;

import android.content.Context;

import com.fenlerel.msgs.common.ui.dlg.Titled;
import com.fenlerel.msgs.size.Resourceable;

import java.io.File;

public class StorageOption implements Titled, Resourceable {
    private File root;
    private String name;

    public StorageOption(File root, String name) {
        this.root = root;
        this.name = name;
    }

    public File getProjectsRoot() {
        return root;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTitle(Context context) {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageOption && ((StorageOption)o).getProjectsRoot().equals(getProjectsRoot());
    }
}
