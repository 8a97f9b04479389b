/*
 * Represents one project directory in a project list, keeping its total size and modification time
 * as they were at construction. Size is summed over the whole directory tree, and the time comes
 * from the "project" file inside the directory. Items compare newest first and are equal when they
 * point to the same directory. Thumbnails and the stored canvas size are looked up on demand from
 * files inside the directory.
 */
package com.fenlerel.msgs.editor.projects;

import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.utils.BytesSize;
import com.fenlerel.msgs.editor.model.ProjectIO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProjectItem implements Comparable<ProjectItem> {
    private File dir;
    private long size;
    private long modified;
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public ProjectItem(File dirs) {
        this.dir = dirs;
        this.size = bytes(dirs);
        // File.lastModified returns 0 when the "project" file is missing, which sorts such an item
        // after every dated one.
        modified = new File(dirs, "project").lastModified();
    }

    public long getFileSize() {
        return size;
    }

    /**
     * Any failure while reading or decoding the project file is swallowed and null is returned, so
     * callers must handle a missing size.
     */
    public Size loadProjectSize() {
        Size s = null;
        try {
            File f = new File(dir, "project");
            s = ProjectIO.decodeProjectSize(f);
        } catch(Throwable t){
        }
        return s;
    }

    public String getFileSizeFormatted(){
        // Sizes of zero or less show as "0" instead of going through the byte formatter.
        return size <= 0 ? "0" : BytesSize.format(size);
    }

    /**
     * Walks the tree recursively and adds up file lengths. A directory that cannot be listed
     * counts as 0 instead of failing the whole total.
     */
    private long bytes(File f) {
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null) return 0;
            long size = 0; for (File file : files) size += bytes(file);
            return size;
        } else {
            return f.length();
        }
    }


    public long getModified() {
        return modified;
    }

    public String getModifiedFormatted(){
        Date d = new Date(modified);
        // Formats as short month and day in the default locale, for example "Mar 07", with no
        // year.
        return new SimpleDateFormat("MMM dd").format(d);
    }

    public String getName() {
        return dir.getName();
    }

    public File getFile() {
        return dir;
    }

    public File getThumbFile(){
        return new File(dir, "thumbnail");
    }

    public File getLegacyThumbFile(){
        return  new File(dir, "thumbnail.png");
    }

    /**
     * An empty thumbnail file counts as absent, just like a missing one.
     */
    public boolean hasThumb(){
        File f = getThumbFile();
        return f.exists() && (f.length() != 0);
    }

    public boolean hasLegacyThumb(){
        File f = getLegacyThumbFile();
        return f.exists() && (f.length() != 0);
    }

    @Override
    public int compareTo(ProjectItem another) {
        // Orders by descending modification time. If this item's time is 100 and the other's is
        // 200, the result is 1, so this item sorts after the newer one.
        return (getModified() < another.getModified()) ? 1 : ((getModified() == another.getModified()) ? 0 : -1);
     }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the directory, so the same project found through two roots is
        // treated as one item.
        return (o instanceof ProjectItem) && (((ProjectItem)o).getFile() != null && ((ProjectItem)o).getFile().equals(dir));
    }
}
