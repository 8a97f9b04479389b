/*
 * Keeps an ordered list of selected item ids for the children of one group, identified by rootId
 * and resolved through the editor only when needed. It starts with the editor's working layer, if
 * any, and toggle, selectAll, selectNone and selectInverse edit that list in place.
 */
package com.fenlerel.msgs.editor.layout.layers;

import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Base;

import java.util.ArrayList;
import java.util.List;

public class Selection
{
    private String rootId;
    private List<String> ids = new ArrayList<String>();
    private Editor editor;

    public Selection(Editor editor, String rootId)
    {
        this.editor = editor;
        this.rootId = rootId;

        String workingLayer = editor.getWorkingLayerId();
        if (workingLayer != null)
            ids.add(workingLayer);
    }

    public Editor getEditor()
    {
        return editor;
    }

    /**
     * Returns the id's new state: true if it was just added, false if it was just removed.
     */
    public boolean toggle(String id)
    {
        boolean state;
        if (ids.contains(id))
        {
            ids.remove(id);
            state = false;
        } 
        else
        {
            ids.add(id);
            state = true;
        }

        return state;
    }

    public boolean isSelected(String id)
    {
        return ids.contains(id);
    }

    public void selectAll()
    {
        Base.Group root = editor.getGroup(rootId);
        List<? extends Base.Item> items = root.getItems();
        ids.clear();
        for (Base.Item item : items)
        {
            ids.add(item.getId());
        }
    }

    public void selectNone()
    {
        ids.clear();
    }

    /**
     * Selects all children, then toggles each previously selected id back off. For example, with
     * children [A, B, C] and [A] selected, selectAll gives [A, B, C] and toggling A leaves [B, C].
     */
    public void selectInverse()
    {
        List<String> old_ids = new ArrayList<String>();
        old_ids.addAll(ids);
        selectAll();
        for (String id : old_ids)
        {
            toggle(id);
        }
    }

    public int getCount()
    {
        return ids.size();
    }

    public List<String> getSelectedItemIds()
    {
        // Returns the live list itself, so a caller that changes it also changes this selection.
        return ids;
    }

    public List<Base.Item> getSelectedItems()
    {
        List<Base.Item> items = new ArrayList<Base.Item>();
        for (String id : ids)
        {
            items.add(getEditor().getItem(id));
        }
        return items;
    }
}
