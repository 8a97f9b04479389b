/*
 * Holds the ordered categories of one resource type, builds them from pack sources and notifies
 * registered listeners when they change. The default build makes one resource per file of a pack
 * through a public constructor taking a Source; subclasses override buildCategory or buildResource
 * for other formats. Lookups search categories in list order, so the first match wins when ids
 * repeat.
 */
package com.fenlerel.msgs.editor.rsc;

import android.content.Context;

import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.io.Source;
import com.fenlerel.msgs.common.serialize.SerializableResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Types resources manager
 */
public class ResourcesManagerByType<T extends SerializableResource> {
    private List<ResourceCategory<T>> categories = new ArrayList<ResourceCategory<T>>();
    private Context context;
    private Class<T> tClass;

    public ResourcesManagerByType(Context context,Class<T> tClass) {
        this.context = context;
        this.tClass = tClass;
    }

    /**
     * Returns the field itself, so callers' changes affect the manager directly.
     */
    public List<ResourceCategory<T>> getCategories() {
        return categories;
    }

    public List<T> getAllResources() {
        List<T> result = new ArrayList<T>();
        for (ResourceCategory<T> category : categories) {
            result.addAll(category.getResources());
        }
        return result;
    }

    /**
     * Returns dflt when no category holds the id; categories are searched front to back.
     */
    public T find(String id, T dflt) {
        for (ResourceCategory<T> category : categories) {
            T sticker = category.findResource(id);
            if (sticker != null) {
                return sticker;
            }
        }
        return dflt;
    }

    protected void addCategory(String id, String name, Source source) {
        ResourceCategory<T> category = buildCategory(id, name, source);
        addCategory(category);
    }

    /**
     * A title equal to standard in any letter case goes first, so with several the last one added
     * leads; all others are appended.
     */
    protected void addCategory(ResourceCategory<T> category) {
        if(category.getName().toLowerCase().equals("standard")) {
            categories.add(0,category);
        } else {
            categories.add(category);
        }
    }

    /**
     * Dismisses and removes only the first category with the id; the break is needed because
     * removing inside the for-each would throw ConcurrentModificationException on the next step.
     */
    protected void removeCategory(String resourcesId) {
        for(ResourceCategory<T> category : categories) {
            if(category.getId().equals(resourcesId)) {
                category.dismiss();
                categories.remove(category);
                break;
            }
        }
    }

    /**
     * With a null name the title is the source's name, but a title.txt child overrides it with its
     * trimmed text; a failed read keeps the earlier title. Each other child becomes one resource,
     * and any build failure propagates.
     */
    protected ResourceCategory<T> buildCategory(String id, String name, Source source) {
        String title = name==null ? source.getName() : name;
        List<T> resources = new ArrayList<T>();
        List<Source> children = source.listChildren(context);
        for (Source child : children) {
            if(child.getName().equals("title.txt")) {
                try {
                    String sTitle = FileUtils.read(child.openStream(context)).trim();
                    title = sTitle;
                } catch(Throwable th) {
                    //ignore error
                }
            } else {
                T resource = buildResource(child);
                resources.add(resource);
            }
        }
        ResourceCategory<T> result = new ResourceCategory<T>(id, title);
        result.getResources().addAll(resources);
        return result;
    }

    protected T buildResource(Source source) {
        return buildFromSource(tClass, source);
    }


    private List<Listener> listeners = new ArrayList<Listener>();


    public static interface Listener {
        public void onResourcesUpdated();
    }

    public boolean addListener(Listener listener) {
        return this.listeners.add(listener);
    }

    public boolean removeListener(Listener listener) {
        return this.listeners.remove(listener);
    }

    protected void triggerListeners() {
        for(Listener l : listeners) {
            l.onResourcesUpdated();
        }
    }

    /**
     * Needs a public constructor of pClass taking a Source; a missing constructor or one that
     * throws is rethrown as RuntimeException.
     */
    public static  <P extends SerializableResource> P buildFromSource(Class<P> pClass, Source source) {
        try {
            P result = pClass.getConstructor(Source.class).newInstance(source);
            return result;
        } catch(Throwable th) {
            throw new RuntimeException(th);
        }
    }


}
