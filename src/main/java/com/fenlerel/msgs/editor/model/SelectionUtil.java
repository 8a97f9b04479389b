/*
 * Declares the layer-selection operations the editor model works through: selecting by id, all,
 * none or inverted, reading the selection as ids or layers, and the expand and collapse id lists
 * that PropertySelection uses for copying, deleting and checking delete permission.
 * Implementations also take part in JSON serialization through JsonSerializable.
 */
package com.fenlerel.msgs.editor.model;

import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.utils.JsonSerializable;

import java.util.List;

public interface SelectionUtil extends JsonSerializable {

	public abstract void update();
	public abstract void selectTop();
	public abstract void select(String id, boolean append);
	public abstract void select(String id);
	public abstract void selectAll();
	public abstract void selectNone();
	public abstract List<String> getSelectedLayerIds();
	public abstract List<Layer> getSelectedLayers();
	public abstract List<Layer> getSelectedLayersFlat();
	public abstract List<String> expand();
	public abstract List<String> collapse();
	public abstract void clearAll();
	public abstract String getSingleLayer();
	public abstract Layer getLastSelectedLayer();
	public abstract long getLastUpdated();
	public abstract boolean isBackgroundLayerSelected();
	public abstract boolean isSingleLayerOrGroup();
	public abstract boolean isSelected(String id);
	
	public abstract boolean isEmpty();
	public void invertSelection();
	public int getSelectedLayersCount();
}
