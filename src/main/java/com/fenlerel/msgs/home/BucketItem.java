package com.fenlerel.msgs.home;

import java.util.Date;

/**
 * One image bucket (folder) of the media store: its bucket id, display name and the date of its
 * newest picture.
 */
public class BucketItem {
    private int id;
    private String name;
    /**
     * Date of the bucket's newest picture, null until set.
     */
    private Date lastModified;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }
}
