/*
 * Tracks which layers of the current project are selected, as an ordered list of layer ids.
 * Mutating methods change that list and then call triggerUpdate, which stamps lastUpdated and asks
 * the ProjectContext to refresh. Ids are resolved to Layer objects lazily through the project root
 * each time they are needed, so an id can outlive its layer until update prunes it. expand and
 * collapse give wider or narrower views of the same selection, and encode and decode turn it into
 * a JSON array string and back.
 */
package com.fenlerel.msgs.editor.model;

import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.classic.Project;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.classic.ProjectContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class SelectionUtilImpl implements SelectionUtil {
    public static final MsgsLogger logger = MsgsLogger.get(
            SelectionUtilImpl.class);
    /**
     * Wrapped as a synchronized list so single calls like add or contains are atomic. It keeps
     * insertion order and may hold duplicates, because select(id, true) does not check for an
     * existing entry.
     */
    private List<String> ids = Collections
            .<String> synchronizedList(new ArrayList<String>());
    private ProjectContext projectContext;

    public SelectionUtilImpl(ProjectContext context) {
        projectContext = context;
    }

    public ProjectContext getProjectContext() {
        return projectContext;
    }

    /**
     * Every selection change goes through here, so lastUpdated moves forward before listeners on
     * the context are notified.
     */
    private void triggerUpdate() {
        lastUpdated = System.currentTimeMillis();
        getProjectContext().triggerUpdate();
    }

    private long lastUpdated;

    public long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Stamps lastUpdated without notifying the project context.
     */
    public void setDirty() {
        lastUpdated = System.currentTimeMillis();
    }

    /**
     * Adds each selected id and, for a selected group, every id returned by its getFlatIds(true).
     * Nothing is deduplicated, so a group together with one of its selected children gives the
     * child twice.
     */
    public List<String> expand() {
        List<String> expandedSet = new ArrayList<String>();
        for (String id : ids) {
            expandedSet.add(id);
            Layer layer = findLayer(id);
            if (layer instanceof LayerGroup) {
                expandedSet.addAll(((LayerGroup) layer).getFlatIds(true));
            }
        }
        return expandedSet;
    }

    /**
     * Keeps an id only if none of its ancestors is already in the result, so the outcome depends
     * on selection order. For example, ids [G, C] with C inside group G give [G], while [C, G]
     * give [C, G].
     */
    public List<String> collapse() {
        List<String> collapsedList = new ArrayList<String>();
        List<String> idscopy = Collections.synchronizedList(ids);
        for (String id : idscopy) {
            if (!collapsedList.contains(id)) {
                Layer layer = findLayer(id);
                LayerGroup parent = layer.getParent();
                boolean parentCollapsed = false;
                while (parent != null) {
                    if (collapsedList.contains(parent.getId())) {
                        parentCollapsed = true;
                        break;
                    }
                    parent = parent.getParent();
                }
                if (!parentCollapsed) {
                    collapsedList.add(id);
                }
            }
        }
        return collapsedList;
    }

    /**
     * Callers such as update and isBackgroundLayerSelected treat a null result as an id that is no
     * longer in the tree.
     */
    private Layer findLayer(String id) {
        return getProject().getRoot().findById(id);
    }

    public Project getProject() {
        return getProjectContext().getProject();
    }

    public boolean isEmpty() {
        return ids.isEmpty();
    }

    public void select(String id) {
        ids.clear();
        ids.add(id);
        triggerUpdate();
    }

    /**
     * Adds or removes one id without clearing the others. Removal drops only the first matching
     * entry.
     */
    public void select(String id, boolean select) {
        if (select) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
        triggerUpdate();
    }

    public boolean isSelected(String id) {
        return ids.contains(id);
    }

    /**
     * Returns null when zero or several ids are selected.
     */
    public String getSingleLayer() {
        return ids.size() != 1 ? null : ids.get(0);
    }

    public boolean isSingleLayerOrGroup() {
        return getSingleLayer() != null;
    }

    public List<Layer> getSelectedLayers() {
        List<Layer> result = new ArrayList<Layer>();
        for (String id : ids) {
            result.add(findLayer(id));
        }
        return result;
    }

    /**
     * Reduces the ids to their top-level layers through the project, then expands those into a
     * flat list.
     */
    public List<Layer> getSelectedLayersFlat() {
        List<Layer> topLevelLayers = getProjectContext().getProject()
                .findTopLevelLayers(ids);
        return getProject().collectFlatLayers(topLevelLayers);
    }

    public void clearAll() {
        ids.clear();
        triggerUpdate();
    }

    /**
     * Replaces the selection with every layer returned by root.getFlat(true).
     */
    public void selectAll() {
        ids.clear();
        List<Layer> layers = projectContext.getProject().getRoot()
                .getFlat(true);
        for (Layer layer : layers) {
            ids.add(layer.getId());
        }
        triggerUpdate();
    }

    public void selectNone() {
        ids.clear();
        triggerUpdate();
    }

    public boolean isBackgroundLayerSelected() {
        List<Layer> selectedLayers = getSelectedLayers();
        for (Layer layer : selectedLayers) {
            if (layer != null && layer.isBackgroundLayer()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles each layer returned by getFlat(true). Ids whose layers are not in that list stay
     * selected.
     */
    public void invertSelection() {
        List<Layer> layers = projectContext.getProject().getRoot()
                .getFlat(true);
        for (Layer layer : layers) {
            if (ids.contains(layer.getId())) {
                ids.remove(layer.getId());
            } else {
                ids.add(layer.getId());
            }
        }
        triggerUpdate();
    }

    /**
     * Counts ids, including ones whose layers no longer exist.
     */
    public int getSelectedLayersCount() {
        return getSelectedLayers().size();
    }

    /**
     * Scans from the end of the flat list and selects only the last visible layer. If no layer is
     * visible, the selection and timestamp stay unchanged.
     */
    public void selectTop() {
        LayerGroup root = getProjectContext().getProject().getRoot();
        List<Layer> flat = root.getFlat();
        for (int i = flat.size() - 1; i >= 0; i--) {
            if (flat.get(i).isVisible()) {
                select(flat.get(i).getId());
                break;
            }
        }
    }

    /**
     * Drops ids that no longer resolve to a layer. Unlike the other mutators, it does not call
     * triggerUpdate.
     */
    public void update() {
        List<String> newids = new ArrayList<String>();
        for (String id : ids) {
            if (findLayer(id) != null) {
                newids.add(id);
            }
        }
        ids.clear();
        ids.addAll(newids);
    }

    /**
     * Returns a new list, so callers can change it without touching the selection.
     */
    public List<String> getSelectedLayerIds() {
        List<String> result = new ArrayList<String>();
        result.addAll(ids);
        return result;
    }

    /**
     * Produces a JSON array string indented by four spaces, which decode reads back.
     */
    public Object encode() throws Throwable {
        return (new JSONArray(ids)).toString(4);
    }

    /**
     * Clears the selection first. Null, non-String or empty input leaves it empty, and a parse
     * error is logged rather than thrown, leaving any ids read before the failure.
     */
    public void decode(Object encoded) throws Throwable {
        ids.clear();
        try {
            if (encoded != null && encoded instanceof String) {
                String ss = (String) encoded;
                if (!ss.isEmpty()) {
                    JSONArray array = new JSONArray(ss);
                    for (int i = 0; i < array.length(); i++) {
                        String id = array.getString(i);
                        ids.add(id);
                    }
                }
            }
        } catch (Throwable e) {
            this.logger.error("could not deserialize array");
        }
    }

    /**
     * Returns a layer only when exactly one id is selected.
     */
    public Layer getLastSelectedLayer() {
        String singleLayer = getSingleLayer();
        return singleLayer == null ? null : findLayer(singleLayer);
    }
}
