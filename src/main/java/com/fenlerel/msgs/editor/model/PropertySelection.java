/*
 * Models which part of the current layer selection the cut, copy, delete and visibility commands
 * act on: blend mode, opacity, pixel mask, adjustment effect, layer image data, whole layers, or
 * the project's clip region. Each static factory returns one subclass bound to an Android Context,
 * and every call looks the ProjectContext up again from that context, so no selection state is
 * cached here. Callers check a canX method before calling X, because the action methods read the
 * selected layer and project context directly. Every cut is a copy followed by a delete, so the
 * clipboard is filled before the property or pixels are removed.
 */
package com.fenlerel.msgs.editor.model;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.fenlerel.msgs.common.drawable.CanvasDrawablePath;
import com.fenlerel.msgs.common.drawable.CanvasDrawableResource;
import com.fenlerel.msgs.editor.layers.BlendMode;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerEffect;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.layers.mask.LayerPixelMask;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.editor.classic.ProjectContext;

import java.util.ArrayList;
import java.util.List;

public abstract class PropertySelection {
	/**
	 * Used only to look up the ProjectContext through ProjectContext.get on each call.
	 */
	protected Context context;

	// ////////////////////////////////
	// FACTORIES
	//
	public static PropertySelection getAsBlend(Context context) {
		return new SelectionBlend(context);
	}

	public static PropertySelection getAsOpacity(Context context) {
		return new SelectionOpacity(context);
	}

	public static PropertySelection getAsMask(Context context) {
		return new SelectionMask(context);
	}

	public static PropertySelection getAsData(Context context) {
		return new SelectionData(context);
	}

	public static PropertySelection getAsLayers(Context context) {
		return new SelectionLayers(context);
	}

	public static PropertySelection getAsClipper(Context context) {
		return new SelectionClipper(context);
	}

	public static PropertySelection getAsAdjustments(Context context) {
		return new SelectionAdjustment(context);
	}

	// ////////////////////////////////
	// METHODS
	//
	protected PropertySelection(Context context) {
		this.context = context;
	}

	public abstract boolean canCut();

	public abstract Clipboard cut();

	public abstract boolean canCopy();

	public abstract Clipboard copy();

	public abstract boolean canDelete();

	public abstract void delete();

	public abstract boolean canToggleVisibility();

	public abstract void toggleVisibility();

	public abstract boolean isVisible();

	public Layer getSelectedLayer() {
		// Yields null when there is no project context, which the can* checks rely on.
		final ProjectContext pc = getProjectContext();
		return pc == null ? null : pc.getSelection();
	}

	public List<Layer> getSelectedLayers() {
		// Unlike getSelectedLayer, this goes straight through the project context, so one must
		// exist.
		return ProjectContext.get(context).getSelectionUtil()
				.getSelectedLayers();
	}

	public boolean hasProjectContext() {
		return getProjectContext() != null;
	}

	public ProjectContext getProjectContext() {
		return ProjectContext.get(context);
	}

	// ////////////////////////////////
	// SUB-CLASS
	//
	public abstract static class SelectionNoGroup extends PropertySelection {
		protected SelectionNoGroup(Context context) {
			super(context);
		}

		/**
		 * True when the layer carries a non-default value of the property; the shared can* checks
		 * use it so that an absent property cannot be cut, copied or deleted.
		 */
		public abstract boolean hasProperty(Layer layer);

		@Override
		public boolean canCut() {
			return hasProjectContext() && getSelectedLayer() != null
					&& hasProperty(getSelectedLayer());
		}

		@Override
		public boolean canCopy() {
			return hasProjectContext() && getSelectedLayer() != null
					&& hasProperty(getSelectedLayer());
		}

		@Override
		public boolean canDelete() {
			return hasProjectContext() && getSelectedLayer() != null
					&& hasProperty(getSelectedLayer());
		}

		@Override
		public Clipboard cut() {
			// Copy runs before delete so the clipboard captures the value before it is reset.
			final Clipboard ret = copy();
			delete();
			return ret;
		}
	}

	public static class SelectionBlend extends SelectionNoGroup {
		protected SelectionBlend(Context context) {
			super(context);
		}

		@Override
		public boolean hasProperty(Layer layer) {
			// Normal blending counts as having no property, so a layer in BlendMode.norm gives
			// false for canCut, canCopy and canDelete.
			return (layer.getBlendMode() != BlendMode.norm);
		}

		@Override
		public Clipboard copy() {
			return new Clipboard.ClipboardBlend(context, getSelectedLayer().getBlendMode());
		}

		@Override
		public void delete() {
			// Deleting resets to normal blending rather than removing anything.
			getSelectedLayer().setBlendMode(BlendMode.norm);
		}

		@Override
		public boolean canToggleVisibility() {
			return getSelectedLayer() != null
					&& hasProperty(getSelectedLayer());
		}

		@Override
		public void toggleVisibility() {
			final Layer layer = getSelectedLayer(); 
			// Only the enabled flag flips; the stored blend mode is kept, so toggling back
			// restores it.
			layer.setBlendEnabled(!layer.isBlendEnabled());
			getProjectContext().pushHistory(ProjectHistoryType.visibility_changed);
		}

		@Override
		public boolean isVisible() {
			return canToggleVisibility() && getSelectedLayer().isBlendEnabled();
		}
	}

	public static class SelectionOpacity extends SelectionNoGroup {
		protected SelectionOpacity(Context context) {
			super(context);
		}

		@Override
		public boolean hasProperty(Layer layer) {
			// An alpha of 100 counts as the default: a layer at 60 has the property, and delete
			// sets it back to 100.
			return layer.getAlpha() != 100;
		}

		@Override
		public Clipboard copy() {
			return new Clipboard.ClipboardOpacity(context, getSelectedLayer().getAlpha());
		}

		@Override
		public void delete() {
			getSelectedLayer().setAlpha(100);
		}

		@Override
		public boolean canToggleVisibility() {
			return getSelectedLayer() != null
					&& hasProperty(getSelectedLayer());
		}

		@Override
		public void toggleVisibility() {
			final Layer layer = getSelectedLayer();
			layer.setOpacityEnabled(!layer.isOpacityEnabled());
			getProjectContext().pushHistory(ProjectHistoryType.visibility_changed);
		}

		@Override
		public boolean isVisible() {
			return canToggleVisibility()
					&& getSelectedLayer().isOpacityEnabled();
		}
	}

	public static class SelectionAdjustment extends SelectionNoGroup {
		protected SelectionAdjustment(Context context) {
			super(context);
		}

		@Override
		public boolean hasProperty(Layer layer) {
			final LayerEffect effect = layer.getEffect();
			// The effect may be absent or present but empty; both count as no adjustment.
			return effect != null && effect.hasEffect();
		}

		@Override
		public Clipboard copy() {
			// The clipboard gets the result of createCopy rather than the layer's own effect
			// instance.
			return new Clipboard.ClipboardAdjustment(context, getSelectedLayer()
					.getEffect().createCopy());
		}

		@Override
		public void delete() {
			getSelectedLayer().setEffect(null);
		}

		@Override
		public boolean canToggleVisibility() {
			// Unlike hasProperty, this only needs an effect object, even one whose hasEffect is
			// false.
			return getSelectedLayer() != null
					&& getSelectedLayer().getEffect() != null;
		}

		@Override
		public void toggleVisibility() {
			final LayerEffect effect = getSelectedLayer().getEffect();
			effect.setEnabled(!effect.isEnabled());
			// Besides the history entry, the layer itself is marked modified, which the other
			// toggles in this file do not do.
			getSelectedLayer().markModified();
			getProjectContext().pushHistory(ProjectHistoryType.visibility_changed);
		}

		@Override
		public boolean isVisible() {
			final Layer layer = getSelectedLayer();
			// Null-safe chain, so a missing layer or effect yields false instead of throwing.
			final LayerEffect layerEffect = layer == null ? null : layer.getEffect();
			final boolean hasEffect = layerEffect != null && layerEffect.isEnabled();
			final boolean toggle = canToggleVisibility();
			return  toggle && hasEffect;
		}
	}
	
	public static class SelectionMask extends SelectionNoGroup {
		protected SelectionMask(Context context) {
			super(context);
		}

		@Override
		public boolean hasProperty(Layer layer) {
			return layer.getPixelMask() != null;
		}

		@Override
		public Clipboard copy() {
			// createFullCopy is cast down to LayerPixelMask for the clipboard constructor.
			return new Clipboard.ClipboardMask(context,
					(LayerPixelMask)getSelectedLayer().getPixelMask().createFullCopy());
		}

		@Override
		public void delete() {
			getSelectedLayer().setPixelMask(null);
		}

		@Override
		public boolean canToggleVisibility() {
			return getSelectedLayer() != null
					&& getSelectedLayer().getPixelMask() != null;
		}

		@Override
		public void toggleVisibility() {
			final LayerPixelMask mask = getSelectedLayer().getPixelMask();
			final boolean enable = !mask.isEnabled();
			mask.setEnabled(enable);
			getProjectContext().pushHistory(ProjectHistoryType.visibility_changed);
		}

		@Override
		public boolean isVisible() {
			return canToggleVisibility() && getSelectedLayer().getPixelMask().isEnabled();
		}
	}

	/**
	 * Acts on a single layer's image content for copy and visibility, while cut permission and
	 * deletion are handed to SelectionLayers.
	 */
	public static class SelectionData extends PropertySelection {
		protected SelectionData(Context context) {
			super(context);
		}

		@Override
		public boolean canCut() {
			// A fresh SelectionLayers on the same context is used so that data deletion follows
			// the layer-deletion rules.
			return new SelectionLayers(context).canCut();
		}

		@Override
		public Clipboard cut() {
			final Clipboard ret = copy();
			delete();
			return ret;
		}

		@Override
		public boolean canCopy() {
			// Group layers are excluded from data copying.
			return hasProjectContext() && getSelectedLayer() != null
					&& !(getSelectedLayer() instanceof LayerGroup);
		}

		@Override
		public Clipboard copy() {
			final Layer copy = getSelectedLayer().createImageDataCopy();
			return new Clipboard.ClipboardData(context, copy);
		}

		@Override
		public boolean canDelete() {
			return new SelectionLayers(context).canDelete();
		}

		@Override
		public void delete() {
			new SelectionLayers(context).delete();
		}

		@Override
		public boolean canToggleVisibility() {
			// Any selected layer, group or not, can have its visibility toggled.
			return getSelectedLayer() != null;
		}

		@Override
		public void toggleVisibility() {
			getSelectedLayer().setVisible(!getSelectedLayer().isVisible());
			getProjectContext().pushHistory(ProjectHistoryType.visibility_changed);
		}

		@Override
		public boolean isVisible() {
			return canToggleVisibility() && getSelectedLayer().isVisible();
		}
	}

	/**
	 * Acts on the whole multi-layer selection held by SelectionUtil.
	 */
	public static class SelectionLayers extends PropertySelection {
		protected SelectionLayers(Context context) {
			super(context);
		}

		@Override
		public boolean canCut() {
			return hasProjectContext() && canDelete();
		}

		@Override
		public Clipboard cut() {
			final Clipboard ret = copy();
			delete();
			return ret;
		}

		@Override
		public boolean canCopy() {
			return hasProjectContext()
					&& getProjectContext().getSelectionUtil()
							.getSelectedLayersCount() != 0;
		}

		@Override
		public Clipboard copy() {
			List<Layer> cp = new ArrayList<Layer>();
			// Each id from collapse is resolved in the root tree and fully copied, keeping
			// collapse order.
			List<String> collapse = getProjectContext().getSelectionUtil()
					.collapse();
			for (String id : collapse) {
				Layer l = getProjectContext().getProject().getRoot()
						.findById(id);
				cp.add(l.createFullCopy());
			}
			return new Clipboard.ClipboardLayers(context, cp);
		}

		@Override
		public boolean canDelete() {
			// Deletion is allowed only if, after taking the expanded selection out of the flat id
			// list, at least one non-group layer would remain. For example, with flat ids [G, A,
			// B] where G is a group and A and B are selected, only G remains and the result is
			// false.
			final ProjectContext pc = getProjectContext();
			if (pc == null) {
				return false;
			}
			final SelectionUtil selectionUtil = pc.getSelectionUtil();
			if (selectionUtil == null) {
				return false;
			}
			// An empty selection cannot be deleted.
			final List<String> expand = selectionUtil.expand();
			if (expand.isEmpty()) {
				return false;
			}
			final List<String> flatids = pc.getProject().getRoot().getFlatIds(true);
			flatids.removeAll(expand);
			if (flatids.isEmpty()) {
				return false;
			}
			for( String id : flatids) {
				if (!(pc.getProject().getRoot().findById(id) instanceof LayerGroup)) {
					// we have at least one non-group
					return true;
				}
			}
			// no non-group
			return false;
		}

		@Override
		public void delete() {
			final SelectionUtil util = getProjectContext().getSelectionUtil();
			List<String> collapse = util.collapse();
			final List<String> flatids = getProjectContext().getProject()
					.getRoot().getFlatIds(true);
			// Highest flat index among the deleted ids, taken before removal. With flat ids [X, Y,
			// Z, W] and Y and W deleted, indices 1 and 3 give maxidx 3; the later loop checks
			// index 2, finds Z still present and selects it.
			int maxidx = 0;
			for (String id : collapse) {
				int index = flatids.indexOf(id);
				maxidx = Math.max(index, maxidx);
			}

			// The nearest layer above the topmost deleted one in the flat list that survives
			// removal is picked; if none does, the first remaining layer is used.
			String select = null;

			for (String id : collapse) {
				Layer l = getProjectContext().getProject().getRoot()
						.findById(id);
				LayerGroup parent = l.getParent();
				// Each layer is detached through its parent group.
				parent.remove(l);
			}
			for (int i = maxidx - 1; i >= 0 && select == null; i--) {
				// An id counts as surviving if findById still finds it after the removals.
				if (getProjectContext().getProject().getRoot().findById(flatids.get(i)) != null) {
					select = flatids.get(i);
				}
			}
			// The selection is cleared first so that only the replacement layer ends up selected.
			util.clearAll();
			List<Layer> existing = getProjectContext().getProject().getRoot()
					.getFlat(false);
			String optSelect = select != null ? select : existing.get(0)
					.getId();
			if (optSelect != null) {
				util.select(optSelect);
			}
			// The deletion time is recorded on the project as a millisecond timestamp.
			getProjectContext().getProject().setLayerLastDeleted(System.currentTimeMillis());
		}

		@Override
		public boolean canToggleVisibility() {
			return getProjectContext() != null
					&& !getProjectContext().getSelectionUtil()
							.getSelectedLayerIds().isEmpty();
		}

		@Override
		public void toggleVisibility() {
			final List<Layer> selectedLayers = getSelectedLayers();
			// Computed once before the loop: if every selected layer is visible, all are hidden;
			// otherwise all are shown. With three selected layers and one hidden, visible is false
			// and all three become visible.
			final boolean visible = isVisible();
			
			for (Layer l : selectedLayers) {
				if (visible) {
					l.setVisible(false);
				} else {
					l.setVisible(true);
				}
			}
			getProjectContext().pushHistory(ProjectHistoryType.visibility_changed);
		}

		@Override
		public boolean isVisible() {
			// No project or an empty selection reports not visible.
			if (!canToggleVisibility()) {
				return false;
			}
			
			final List<Layer> selectedLayers = getSelectedLayers();
			for (Layer l : selectedLayers) {
				if (!l.isVisible()) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Acts on the pixels of the selected layer that fall inside the project's clip region.
	 */
	public static class SelectionClipper extends PropertySelection {
		protected SelectionClipper(Context context) {
			super(context);
		}

		protected SerializableRegion getClipper() {
			return getProjectContext() == null ? null : getProjectContext()
					.getClipper();
		}

		@Override
		public boolean canCut() {
			return canCopy();
		}

		@Override
		public Clipboard cut() {
			final Clipboard ret = copy();
			delete();
			return ret;
		}

		@Override
		public boolean canCopy() {
			// Copying needs a non-group selected layer whose world bounds overlap the clip
			// region's bounds.
			boolean b = false;
			if ((getProjectContext() != null) && (getSelectedLayer() != null)
					&& !(getSelectedLayer() instanceof LayerGroup)
					&& (getClipper() != null)) {
				// RectF.intersect overwrites the rect it is called on, so a new RectF copy of the
				// world bounds is used to keep the layer's own bounds unchanged.
				final RectF layerRect = new RectF(getSelectedLayer()
						.getWorldBounds());
				final RectF clipRect = GeometryUtils.getBounds(getClipper().getBounds());
				b = layerRect.intersect(clipRect);
			}
			return b;
		}

		@Override
		public Clipboard copy() {
			final ProjectContext pc = getProjectContext();
			final Layer selectedLayer = pc.getSelection();
			final SerializableRegion clipper = pc.getClipper();
			// The rasterizer renders the selected layer's data clipped to the region into a
			// drawable resource.
			final CanvasDrawableResource d = new LayersRasterizer(pc).clipDataToResource(selectedLayer, clipper);
			return new Clipboard.ClipboardClipper(context, d);
		}

		@Override
		public boolean canDelete() {
			return canCopy();
		}

		@Override
		public void delete() {
			// A path over the clip region, painted with value 0 in PorterDuff SRC mode, which
			// replaces the covered pixels rather than blending over them.
			CanvasDrawablePath dp = new CanvasDrawablePath(
					getProjectContext().getClipper(),
					SerializablePaint.fill(0, PorterDuff.Mode.SRC));
			LayersRasterizer r = new LayersRasterizer(getProjectContext());
			// A non-image layer is first converted to an image layer and made the selection, so
			// the fill that follows lands on pixels.
			if (!(getSelectedLayer() instanceof LayerImage)) {
				LayerImage layerImage = r.convertToImageLayer(getSelectedLayer());
				getProjectContext().setSelectedLayer(layerImage);
			}
			r.applyOnSelectedLayer(dp, null);
		}

		@Override
		public boolean canToggleVisibility() {
			return false;
		}

		@Override
		public void toggleVisibility() {
			// Not supported here; canToggleVisibility returns false for this class.
			throw new RuntimeException();
		}

		@Override
		public boolean isVisible() {
			return false;
		}
	}
}
