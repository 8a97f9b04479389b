/*
 * Group node of the layer tree that owns an ordered list of child Items. add, remove, replace and
 * clear keep each child's parent link in step with the list. Visibility is not stored; it is
 * derived from the children and pushed down to them. Recursive traversals flatten the tree, find
 * items by id, or pick the layers behind a set of selected ids, all in list order. duplicate
 * deep-copies the subtree.
 */
package com.fenlerel.msgs.editor.layers;

import java.util.ArrayList;
import java.util.List;

public class Group extends Item implements Base.Group {

    /**
     * Children in insertion order; add without an index appends at the end.
     */
    private List<Item> items = new ArrayList<Item>();

    public Group(String name) {
        super(name);
    }

    @Override
    public boolean isVisible() {
        // an empty group counts as visible
        if (items.isEmpty()) {
            return true;
        }

        // Visible when any child is visible, recursing through child groups.
        for (Item item : items) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setVisible(boolean visible) {
        // Pushes visibility to each child, so a group holding no items stays visible after being
        // hidden.
        for (Item item : items) {
            item.setVisible(visible);
        }
    }

    @Override
    public Group getRoot() {
        // Walks up the parent links; the root is the group that has no parent.
        return getParent() != null ? getParent().getRoot() : this;
    }

    @Override
    public List<Item> getItems() {
        // Returns the live list. Editing it directly skips the setParent bookkeeping done by add
        // and remove.
        return items;
    }

    public List<Item> getFlatItems() {
        // Pre-order listing that includes groups; for example, [A, G[B]] gives [A, G, B].
        List<Item> result = new ArrayList<Item>();
        for (Item item : items) {
            result.add(item);
            if (item instanceof Group) {
                List<? extends Item> flatItems = ((Group) item).getFlatItems();
                result.addAll(flatItems);
            }
        }
        return result;
    }

    /**
     * A listed group contributes all of its layers. Otherwise only listed layers, plus the layers
     * of listed or partly listed descendant groups, are kept in tree order. For example, ids {G2}
     * on [L1, G2[L3, L4]] gives [L3, L4]. Every child that is not a Layer is cast to Group.
     */
    public List<Layer> getFlatLayers(List<String> flatLayerOrGroupIds) {
        List<Layer> flatLayers;
        if (flatLayerOrGroupIds.contains(getId())) {
            flatLayers = getFlatLayers();
        } else {
            flatLayers = new ArrayList<Layer>();
            for (Item item : items) {
                if (item instanceof Layer) {
                    if (flatLayerOrGroupIds.contains(item.getId())) {
                        flatLayers.add((Layer) item);
                    }
                } else {
                    Group group = (Group) item;
                    if (flatLayerOrGroupIds.contains(group.getId())) {
                        flatLayers.addAll(group.getFlatLayers());
                    } else {
                        flatLayers.addAll(group.getFlatLayers(flatLayerOrGroupIds));
                    }
                }
            }
        }
        return flatLayers;
    }

    /**
     * Depth-first, returning the first match in tree order. A group whose id matches is skipped.
     */
    public Layer findLayerById(String id) {
        for (Item item : getItems()) {
            if (item instanceof Layer && item.getId().equals(id)) {
                return (Layer) item;
            } else if (item instanceof Group) {
                Layer result = ((Group) item).findLayerById(id);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Unlike findLayerById, this also matches groups, but this group's own id is not checked.
     */
    public Item findItemById(String id) {
        for (Item item : getItems()) {
            if (item.getId().equals(id)) {
                return item;
            } else if (item instanceof Group) {
                Item result = ((Group) item).findItemById(id);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing unless oldItem is a direct child. newItem is not removed from any earlier
     * parent's list.
     */
    public void replace(Item oldItem, Item newItem) {
        int idx = getItems().indexOf(oldItem);
        if (idx >= 0) {
            getItems().set(idx, newItem);
            oldItem.setParent(null);
            newItem.setParent(this);
        }
    }

    public void add(Item layer) {
        add(layer, items.size());
    }

    public void add(Item layer, int index) {
        // The parent is set before insertion, so an index greater than the size throws after the
        // link has already changed.
        layer.setParent(this);
        items.add(index, layer);
    }

    public void remove(Item layer) {
        // The parent link is cleared even if the item was not in this group.
        items.remove(layer);
        layer.setParent(null);
    }

    public void clear() {
        // Detaches every child before emptying the list, so none keeps pointing here.
        for (Item i : items) {
            i.setParent(null);
        }
        items.clear();
    }

    public List<Layer> getFlatLayers() {
        List<Layer> result = new ArrayList<Layer>();
        for (Item item : getItems()) {
            if (item instanceof Layer) {
                result.add((Layer) item);
            } else {
                List<Layer> flatLayers = ((Group) item).getFlatLayers();
                result.addAll(flatLayers);
            }
        }
        return result;
    }

    /**
     * Checks visibility only at the top level. A visible group contributes all its layers,
     * including hidden ones, through getFlatLayers.
     */
    public List<Layer> getFlatVisible() {
        List<Layer> result = new ArrayList<Layer>();
        for (Item item : getItems()) {
            if (item.isVisible()) {
                if (item instanceof Layer) {
                    result.add((Layer) item);
                } else {
                    List<Layer> flatLayers = ((Group) item).getFlatLayers();
                    result.addAll(flatLayers);
                }
            }
        }
        return result;
    }

    @Override
    public Item duplicate() {
        // Deep copy. Each copy gets a fresh UUID through Item, and its children are re-parented to
        // the new group by add.
        Group result = new Group(getName());
        for (Item item : items) {
            result.add(item.duplicate());
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Item item : items) {
            // Adds a separator before every element except the first.
            sb.append(sb.length() == 0 ? "" : ", ");
            sb.append(item);
        }
        return "group[" + sb + "]";
    }

    /**
     * Releases layer resources across the whole subtree but leaves the items in place.
     */
    public void releaseAll() {
        for (Item item : items) {
            if (item instanceof Group) {
                ((Group) item).releaseAll();
            } else if (item instanceof Layer) {
                ((Layer) item).release();
            }
        }
    }
}
