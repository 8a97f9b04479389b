package com.fenlerel.msgs.home;

import java.util.Date;

/**
 * One image row of the media store: its id (used for the thumbnail), the file path (DATA column),
 * display name, modification date, pixel size and EXIF orientation in degrees.
 */
public class GalleryItem {
    private int id;
    /**
     * The file path from the DATA column, as the class comment gives it, not a content URI.
     */
    private String dataUri;
    private Date dateModified;
    /**
     * Pixel size as the media store lists it; both stay 0 until set.
     */
    private int width;
    private int height;
    private String displayName;
    /**
     * Degrees, 0 until set, so an item that was never set reads as not rotated.
     */
    private int orientation;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDataUri() {
        return dataUri;
    }

    public void setDataUri(String dataUri) {
        this.dataUri = dataUri;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
