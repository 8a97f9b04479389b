/*
 * Shows the items of one editor group as a table under a header and tracks which rows count as
 * selected: the editor's working layer normally, or a Selection set during multiple selection.
 * setRoot picks the group to show, records the ids of that group and its ancestors, creates the
 * LayersTable on first use and then rebuilds it. onProjectChanged and onSelectionChanged keep the
 * shown group in step with the editor. Each change to the selection is followed by refreshing both
 * the header and the table. setLayout must come before anything that reaches the editor, and
 * setRoot (for example through onContextCreated) must run before methods that use layersTable.
 */
package com.fenlerel.msgs.editor.layout.layers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Base;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.layout.MainLayoutWidget;

import java.util.ArrayList;
import java.util.List;

public class LayersTableView extends LinearLayout implements MainLayoutWidget.ShowHide
{
    private LayersTableHeader layersHeader;
    private LayersTable layersTable;
    private FrameLayout ltContainer;

    private String rootId;
    /**
     * Ids of the shown group and then each ancestor up to the top, nearest first, so
     * findExistingRoot can fall back to the closest group that still exists.
     */
    private List<String> parents = new ArrayList<String>();
    /**
     * Null outside multiple selection; isMultipleSelection is just a null test on this field.
     */
    private Selection selection;

    private MainActivityLayout layout;

    public LayersTableView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.layers_table, this);
        ltContainer = (FrameLayout) findViewById(R.id.lt_container);
        layersHeader = (LayersTableHeader) findViewById(R.id.header);
        layersHeader.setLayersTableView(this);
    }

    public void setLayout(MainActivityLayout layout)
    {
        this.layout = layout;
    }

    public MainActivityLayout getLayout()
    {
        return layout;
    }

    public void startMultipleSelection()
    {
        // The new Selection is scoped to the group currently shown and starts out holding the
        // current working layer, if there is one.
        selection = new Selection(getEditor(), getRootId());
        layersHeader.update();
        layersTable.updateSelection();
    }

    public void stopMultipleSelection()
    {
        selection = null;
        layersHeader.update();
        layersTable.updateSelection();
    }

    public boolean isMultipleSelection()
    {
        return selection != null;
    }

    private Selection getSelection()
    {
        return selection;
    }

    public boolean isSelected(String id)
    {
        // Outside multiple selection only the working layer is reported as selected.
        return isMultipleSelection() ? getSelection().isSelected(id) : getEditor().isWorkingLayer(id);
    }

    public void selectOrToggle(String id)
    {
        if (isMultipleSelection())
        {
            // toggle returns true only when the id was added; only then does it become the working
            // layer, and only if the editor resolves it as a layer.
            boolean is_selected = getSelection().toggle(id);
            if (is_selected)
                if (getEditor().getLayer(id) != null)
                    getEditor().setWorkingLayerSafe(id);
            layersHeader.update();
        }
        else
        {
            if (getEditor().getLayer(id) != null)
                getEditor().setWorkingLayerSafe(id);
        }
        layersTable.updateSelection();
    }

    public void selectAll()
    {
        // selectAll, selectInverse and selectNone are only valid during multiple selection and
        // throw IllegalStateException otherwise.
        if (!isMultipleSelection()) throw new IllegalStateException();
        getSelection().selectAll();
        layersTable.updateSelection();
        layersHeader.update();
    }

    public void selectInverse()
    {
        if (!isMultipleSelection()) throw new IllegalStateException();
        getSelection().selectInverse();
        layersTable.updateSelection();
        layersHeader.update();
    }

    public void selectNone()
    {
        if (!isMultipleSelection()) throw new IllegalStateException();
        getSelection().selectNone();
        layersHeader.update();
        layersTable.updateSelection();
    }

    public int getSelectedItemsCount()
    {
        // In single selection the count is 1 or 0, depending on whether the editor has a working
        // layer.
        return isMultipleSelection() ? selection.getCount() : (getEditor().hasWorkingLayer() ? 1 : 0);
    }

    public List<Base.Item> getSelectedItems()
    {
        // Only valid during multiple selection, because selection is null otherwise; the same
        // holds for getSelectedItemIds.
        return selection.getSelectedItems();
    }

    public List<String> getSelectedItemIds()
    {
        return selection.getSelectedItemIds();
    }

    public String getRootId()
    {
        return rootId;
    }

    protected Editor getEditor()
    {
        return layout.getEditor();
    }

    @Override
    public void show()
    {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.show_slide_left));
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide()
    {
        // Multiple selection is ended before hiding, so the panel reopens in single-selection
        // mode.
        if (isMultipleSelection()) stopMultipleSelection();

        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.hide_slide_right));
        setVisibility(View.GONE);
    }

    public void onContextCreated()
    {
        setRoot(null);
    }

    public void onProjectChanged()
    {
        // There are three cases. If the shown group is gone, the nearest surviving ancestor is
        // shown, or the project root when none is left. If the group still has the same layers,
        // the table is only refreshed. Otherwise the table is rebuilt for the group with the same
        // id.
        Base.Group root = findRoot();
        if (root == null)
        {
            setRoot(findExistingRoot());
        }
        else if (layersTable.isSameLayers(root))
        {
            layersTable.update();
        }
        else
        {
            setRoot(root);
        }

    }

    public void onSelectionChanged()
    {
        String workingLayer = getEditor().getWorkingLayerId();
        if (workingLayer != null)
        {
            Base.Item item = getEditor().getItem(workingLayer);
            // When the working layer lives in a different group from the one shown, the table
            // switches to that group; setRoot rebuilds everything, so the update below is skipped.
            if (!item.getParent().getId().equals(rootId))
            {
                setRoot(item.getParent());
                return;
            }
        }
        layersTable.update();
    }

    public void updateSelection()
    {
        layersTable.updateSelection();
    }

    private Base.Group findExistingRoot()
    {
        // Because parents is ordered nearest first, the first group the editor still finds is the
        // closest surviving ancestor.
        for (String parentID : parents)
        {
            Base.Group group = getEditor().getGroup(parentID);
            if (group != null) return group;
        }
        return null;
    }

    private Base.Group findRoot()
    {
        return rootId == null ? null : getEditor().getGroup(rootId);
    }

    /**
     * Makes sure the working layer is a direct child of the shown group. If it is not, the group's
     * last item becomes the working layer when that item is a layer; otherwise the working layer
     * is cleared. For example, items [G, A] with G a group select A, while [A, G] clear the
     * working layer.
     */
    public void updateProperWorkingLayer()
    {
        String workLayerId = getEditor().getWorkingLayerId();
        Base.Layer workLayer = workLayerId == null ? null : getEditor().getLayer(workLayerId);
        Base.Group root = getEditor().getGroup(getRootId());

        if (workLayer != null && workLayer.getParent() == null)
        {
            // A working layer with no parent is treated as an invalid editor state.
            throw new IllegalStateException();
        }

        if (workLayer == null || !workLayer.getParent().getId().equals(getRootId()))
        {
            List<? extends Base.Item> items = root.getItems();
            if (items.isEmpty())
            {
                getEditor().setWorkingLayerSafe((Layer) null);
            } 
            else
            {
                Base.Item last = items.get(items.size() - 1);
                if (last instanceof Base.Group)
                {
                    getEditor().setWorkingLayerSafe((Layer) null);
                } 
                else
                {
                    String id = last.getId();
                    getEditor().setWorkingLayerSafe(id);
                }
            }
        }
    }

    //root ==null means to use current project
    public void setRoot(Base.Group root)
    {
        // A null argument means the project root; if the editor has none either, a
        // RuntimeException is thrown.
        if (root == null) root = getEditor().getRoot();
        if (root == null) throw new RuntimeException();

        // Any multiple selection is dropped, since its ids were scoped to the previous group.
        selection = null;

        parents.clear();
        Base.Group curr = root;
        // Walks up through the parents. For example, a group C inside B inside the top group A
        // gives parents [C, B, A].
        while (curr != null)
        {
            parents.add(curr.getId());
            curr = curr.getParent();
        }
        rootId = root.getId();

        // The table is created lazily on the first setRoot, then reused and only recreated for
        // later roots.
        if (layersTable == null)
        {
            layersTable = new LayersTable(this);
            ltContainer.addView(layersTable);
        }
        layersTable.recreate();
        layersHeader.update();
    }
}
