/*
 * Holds one named group of resources of a single type, with an id used for lookup and removal and
 * a display title; dismiss releases every resource and then empties the group.
 */
package com.fenlerel.msgs.editor.rsc;

import com.fenlerel.msgs.common.serialize.SerializableResource;

import java.util.ArrayList;
import java.util.List;

public class ResourceCategory<T extends SerializableResource> {
    private List<T> resources = new ArrayList<T>();
    private String id;
    private String title;

    public ResourceCategory(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return title;
    }

    public List<T> getResources() {
        return resources;
    }

    /**
     * Scans in list order and returns the first resource whose id equals the argument, or null
     * when none match.
     */
    public T findResource(String id) {
        for (T resource : resources) {
            if (resource.getId().equals(id)) {
                return resource;
            }
        }
        return null;
    }

    public void dismiss() {
        for (T resource : resources) {
            resource.dismiss();
        }
        resources.clear();
    }

}
