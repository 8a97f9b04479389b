/*
 * A layer holding an ordered list of children whose positions are stored relative to the group.
 * add converts a child's position with the inverse of the group's position, and remove maps it
 * back out. Queries walk the tree recursively to flatten layers or ids, find layers by id or name,
 * collect resources, clear previews and build unique names. The last child is treated as the top,
 * as findTopVisibleLayer shows.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.fenlerel.msgs.editor.layers.actions.LayerAction;
import com.fenlerel.msgs.editor.layers.actions.LayerBackground;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.serialize.SerializableResource;
import com.fenlerel.msgs.editor.classic.Layer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Represents a group of layers */
public class LayerGroup extends Layer {

	private List<Layer> layers = new ArrayList<Layer>();

	public LayerGroup(Matrix position, String name) {
		super(position, name);
	}

	public LayerGroup(String name) {
		this(new Matrix(), name);
	}

	public List<Layer> getLayers() {
		return layers;
	}

	public void add(Layer layer) {
		add(layer, layers.size());
	}

	/**
	 * The child's position is re-expressed relative to this group. For example, with the group
	 * translated by (10,0), a child at (15,0) is stored as (5,0). idx is the insertion point in
	 * the list.
	 */
	public void add(Layer layer, int idx) {
		layer.setParent(this);
		layer.setPosition(MatrixUtils.concat(MatrixUtils.invert(this.getPosition()), layer.getPosition()));
		layers.add(idx, layer);
	}

	/**
	 * The position is mapped out of this group's coordinates before detaching and written back
	 * afterwards.
	 */
	public void remove(Layer layer) {
		Matrix position = MatrixUtils.concat(this.getPosition(), layer.getPosition());
		layers.remove(layer);
		layer.setParent(null);
		layer.setPosition(position);
	}

	public List<Layer> getFlat() {
		return getFlat(false);
	}

	/**
	 * Depth-first and pre-order: when groups are included, a group comes before its descendants.
	 * With includeGroups false only non-group layers appear, but nested groups are still descended
	 * into.
	 */
	public List<Layer> getFlat(boolean includeGroups) {
		List<Layer> list = new ArrayList<Layer>();
		for (Layer layer : layers) {
			if (!(layer instanceof LayerGroup) || includeGroups) {
				list.add(layer);
			}
			if (layer instanceof LayerGroup) {
				list.addAll((((LayerGroup) layer).getFlat(includeGroups)));
			}
		}
		return list;
	}

	public List<String> getFlatIds() {
		return getFlatIds(false);
	}

	public List<String> getFlatIds(boolean includeGroups) {

		List<String> result = new ArrayList<String>();
		for (Layer layer : this.getLayers()) {
			if (layer instanceof LayerGroup) {
				if (includeGroups) {
					result.add(layer.getId());
				}
				result.addAll(((LayerGroup) layer).getFlatIds(includeGroups));
			} else {

				result.add(layer.getId());
			}
		}
		return result;
	}

	@Override
	public RectF getAbsoluteBounds() {
		RectF result = new RectF();
		for (Layer layer : layers) {
			result.union(layer.getWorldBounds());
		}
		return MatrixUtils.translate(result, MatrixUtils.invert(this.getPosition()));
	}

	@Override
	public Layer copyImageData(String newName) {
		LayerGroup result = new LayerGroup(newName);
		// The position is set before children are added, because add converts each child's
		// position using the group's current position.
		result.setPosition(new Matrix(this.getPosition()));

		for (Layer layer : layers) {
			result.add(layer.createFullCopy());
		}
		return result;
	}

	/**
	 * Swaps a child in place at the same index and leaves positions untouched, unlike add and
	 * remove. The layer must be a child, since indexOf then gives -1 and set throws.
	 */
	public void replace(Layer layer, Layer Group) {
		int idx = layers.indexOf(layer);
		layer.setParent(null);
		layers.set(idx, Group);
		Group.setParent(this);
	}

	/**
	 * Each child's id is checked before descending into it. The first match in pre-order wins, so
	 * a match earlier in the list beats a deeper one later.
	 */
	public Layer findById(String Id) {

		for (Layer layer : layers) {
			if (layer.getId().equals(Id))
				return layer;
			else if (layer instanceof LayerGroup) {
				Layer OnGroupLayer = ((LayerGroup) layer).findById(Id);
				if (OnGroupLayer != null)
					return OnGroupLayer;
			}
		}
		return null;
	}

	public List<String> getChildIds() {
		List<String> ids = new ArrayList<String>();
		for (Layer layer : layers) {
			ids.add(layer.getId());
		}
		return ids;
	}

	/**
	 * A group whose visibility flag doesn't equal b is skipped with all its children. Matching
	 * groups are expanded and are never added themselves.
	 */
	public List<Layer> getVisible(boolean b) {
		List<Layer> layerList = new ArrayList<Layer>();
		for (Layer layer : layers) {
			if (layer.isVisible() == b) {
				if (layer instanceof LayerGroup) {
					layerList.addAll(((LayerGroup) layer).getVisible(b));
				} else {
					layerList.add(layer);
				}
			}
		}
		return layerList;
	}

	@Override
	public void markModified() {
		super.markModified();
		for (Layer layer : layers) {
			layer.markModified();
		}
	}

	/**
	 * Unlike markModified, this marks only upward: this group and each ancestor in turn. Children
	 * are not touched.
	 */
	public void markParentModified() {
		super.markModified();
		if ((this.getParent()) != null)
			this.getParent().markParentModified();
	}

	public List<String> getChildIdsRecursive() {
		List<String> ids = new ArrayList<String>();
		for (Layer layer : layers) {
			ids.add(layer.getId());
			if (layer instanceof LayerGroup) {
				ids.addAll(((LayerGroup) layer).getChildIdsRecursive());
			}
		}
		return ids;
	}

	/**
	 * Returns top layer inside group or null if no visible layers inside group
	 * 
	 * @return top Layer
	 */
	public Layer findTopVisibleLayer() {
		// Scans from the last child, treated as the topmost. Groups are entered whatever their own
		// visibility, and only leaf layers are tested with isVisible.
		for (int i = layers.size() - 1; i >= 0; i--) {
			Layer layer = layers.get(i);
			if (layer instanceof LayerGroup) {
				Layer layerTop = ((LayerGroup) layer).findTopVisibleLayer();
				if (layerTop != null)
					return layerTop;
			} else if (layer.isVisible()) {
				return layer;
			}
		}
		return null;
	}

	public boolean hasAnyEnabledMask() {
		for (Layer layer : layers) {
			if (layer.hasEnabledMask() || (layer instanceof LayerGroup && ((LayerGroup) layer).hasAnyEnabledMask()))
				return true;
		}
		return false;
	}

	static public RectF getWorldBounds(List<Layer> layers) {
		RectF result = new RectF();
		for (Layer layer : layers) {
			result.union(layer.getWorldBounds());
		}
		return result;
	}

	/**
	 * This group's own name is checked first. Nested groups are searched through this same method,
	 * so their names can match as well, while leaf layers are compared directly.
	 */
	public Layer findLayerByName(String name) {

		if (getName() != null && getName().equals(name)) {
			return this;
		}

		for (Layer layer : layers) {
			if (layer instanceof LayerGroup) {
				Layer groupLayer = ((LayerGroup) layer).findLayerByName(name);
				if (groupLayer != null) {
					return groupLayer;
				}
			} else {
				if (layer.getName() != null) {
					if (layer.getName().equals(name)) {
						return layer;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Gathers the resource of each LayerBackground action on image layers and recurses into
	 * groups. Other layer kinds add nothing.
	 */
	public List<SerializableResource> getResources() {
		List<SerializableResource> res = new ArrayList<SerializableResource>();
		for (Layer layer : layers) {
			if (layer instanceof LayerGroup) {
				res.addAll(((LayerGroup) layer).getResources());
			} else if (layer instanceof LayerImage) {
				List<LayerAction> actions = ((LayerImage) layer).getActions();
				for (LayerAction action : actions) {
					if (action instanceof LayerBackground)
						res.add(((LayerBackground) action).getResource());
				}
			}
		}
		return res;
	}

	/**
	 * Clears the cached previews of image layers and pixel masks through the whole tree.
	 * setPreview(null) recycles the old bitmap.
	 */
	public void recycleCache() {
		for (Layer layer : layers) {
			if (layer instanceof LayerImage) {
				((LayerImage) layer).setPreview(null);
			}
			if (layer.getPixelMask() != null) {
				layer.getPixelMask().setPreview(null);
			}
			if (layer instanceof LayerGroup) {
				((LayerGroup) layer).recycleCache();
			}
		}
	}

	public String getUniqueName(LayerNamePreffix preffix) {
		String suggestion = preffix.name();
		return getUniqueName(suggestion);
	}

	public String getUniqueName(String suggestions) {
		Set<String> childNames = getChildNames();
		int cnt = 0;
		while (true) {
			// Tries the suggestion itself, then "name 1", "name 2" and so on. For example, with
			// "Shape" and "Shape 1" taken, it returns "Shape 2".
			String check = suggestions + (cnt == 0 ? "" : " " + cnt);
			if (!childNames.contains(check)) {
				return check;
			}
			cnt++;
		}
	}

	/** Collects names of all layers inside this group, including nested ones */
	protected Set<String> getChildNames() {
		Set<String> result = new HashSet<String>();
		for (Layer layerGroup : this.layers) {
			if (layerGroup instanceof LayerGroup) {
				result.addAll(((LayerGroup) layerGroup).getChildNames());
			}
			// A nested group's own name is added along with its descendants' names, so unique
			// names are checked against the whole subtree.
			result.add(layerGroup.getName());
		}
		return result;
	}
}
