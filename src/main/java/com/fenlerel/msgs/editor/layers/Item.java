/*
 * Abstract tree node with a random UUID id, a name and a parent back-link that Group maintains.
 * Subclasses define visibility and duplication.
 */
package com.fenlerel.msgs.editor.layers;

import java.util.UUID;

public abstract class Item implements Base.Item {

    public enum Type {
        group,
        layer
    }

    private String id = UUID.randomUUID().toString();

    private Group parent;

    private String name;

    protected Item(String name) {
        this.name = name;
    }

    public int getInParentIndex() {
        // Returns -1 when detached. indexOf compares with equals.
        return getParent() == null ? -1 : getParent().getItems().indexOf(this);
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Group getRoot() {
        // Delegates upward and throws NullPointerException when the parent is null. Group
        // overrides this to stop at itself.
        return parent.getRoot();
    }

    @Override
    public Group getParent() {
        return parent;
    }

    public void setParent(Group parent) {
        this.parent = parent;
    }

    public abstract Item duplicate();

    @Override
    public abstract boolean isVisible();

    public abstract void setVisible(boolean visible);
}
