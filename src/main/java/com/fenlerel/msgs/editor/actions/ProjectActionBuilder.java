/*
 * Builds the editor's commands as anonymous ProjectAction and LongAction objects, each pairing an
 * isEnabled test with an execute body. Every body works on the ProjectContext fetched from the
 * Android Context on each call and changes the layer tree, the selection, the clipper region or a
 * pixel mask. The body then records the change with pushHistory under a matching
 * ProjectHistoryType, except for the selection-only actions, which record nothing. The only stored
 * state is the Context, so actions always see the project that is current when they run.
 * Rasterizing commands (merge down, merge visible, flatten) are LongActions that receive a
 * ProgressListener.
 */
package com.fenlerel.msgs.editor.actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.msgs.common.drawable.CanvasDrawablePath;
import com.fenlerel.msgs.dlg.ProgressListener;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.layers.AlignAndDistribute;
import com.fenlerel.msgs.editor.layers.BlendMode;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.layers.LayerNamePreffix;
import com.fenlerel.msgs.editor.classic.Project;
import com.fenlerel.msgs.editor.layers.mask.LayerPixelMask;
import com.fenlerel.msgs.editor.model.Clipboard;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.model.PropertySelection;
import com.fenlerel.msgs.editor.model.SelectionUtil;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializablePath;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.ArrayList;
import java.util.List;

public class ProjectActionBuilder {

	public static final MsgsLogger logger = MsgsLogger.get(ProjectActionBuilder.class);
	/**
	 * The builder's only instance state; every helper resolves the ProjectContext, and through it
	 * the project, selection and clipper, from this Context.
	 */
	private Context context;	
	
	public ProjectActionBuilder(Context context)
	{
		this.context = context;
	}

	/**
	 * Pairs each corner of the unit square with its mirror across y = 0.5, so within the unit
	 * square y becomes 1 - y and x is kept: (0.3, 0.2) goes to (0.3, 0.8).
	 */
	public static final Matrix
	MATRIX_FLIP_VERTICAL = MatrixUtils.poly2poly(
			new PointF(0,0),new PointF(1,0),new PointF(1,1),new PointF(0,1), 
			new PointF(0,1),new PointF(1,1),new PointF(1,0),new PointF(0,0));
	
	/**
	 * Pairs each unit-square corner with its mirror across x = 0.5, so x becomes 1 - x and y is
	 * kept: (0.3, 0.2) goes to (0.7, 0.2).
	 */
	public static final Matrix
	MATRIX_FLIP_HORIZONTAL = MatrixUtils.poly2poly(
		new PointF(0,0),new PointF(1,0),new PointF(1,1),new PointF(0,1), 
		new PointF(1,0),new PointF(0,0),new PointF(0,1),new PointF(1,1));
	
	public ProjectAction buildGroup()
	{
		return new BuilderAction(){
			@Override
			public boolean isEnabled() {
				// Needs at least two entries after collapse and no background layer, so a single
				// layer or a selection that includes the background cannot be grouped.
				return getSelectionUtil().collapse().size() > 1 && !getSelectionUtil().isBackgroundLayerSelected();
			}
			
			@Override
			public void execute() throws Throwable {
				getSelectionUtil().getSelectedLayerIds();

				List<String> collapsedIds = getSelectionUtil().collapse();
				
				// Sorting puts the ids in the order sortLayerIds defines instead of the order the
				// user picked them, and the loop below adds them to the new group in that order.
				collapsedIds = getProject().sortLayerIds(collapsedIds);
				
				List<Layer> layers = idsToLayers(collapsedIds);
				// The common parent is found while the layers are still attached, because
				// getParents follows each layer's current parent links, which the loop below
				// changes.
				LayerGroup groupparent = commonParent(layers);
	
				LayerGroup root = getProjectContext().getProject().getRoot();
				// The name is made unique against the root group, so the new group does not share
				// a name with an existing layer.
				LayerGroup groupnew = new LayerGroup(root.getUniqueName(LayerNamePreffix.Group));
				
				for (Layer layer : layers)
				{
					layer.getParent().remove(layer);
					groupnew.add(layer);
				}
				
				// The new group is attached only after all members have moved into it, and it goes
				// into the deepest group that held every selected layer.
				groupparent.add(groupnew);
				getProjectContext().getSelectionUtil().select(groupnew.getId());
				// The new group becomes the sole selection before the history entry is pushed.
				getProjectContext().pushHistory(ProjectHistoryType.group);
			}

		    private LayerGroup commonParent(List<Layer> layers) {
		    	// Holds one root-first ancestor chain per layer, in the same order as the layers.
		    	List<List<LayerGroup>> group_parents = new ArrayList<List<LayerGroup>>();
		    	
		    	for (Layer l : layers) {
		    		List<LayerGroup> l_parents = getParents(l);
		    		group_parents.add(l_parents);
		    	}
		    	
		    	int index = 0;
		    	String goodId = null;
		    	
		    	// Walks the ancestor chains from the root inward in lockstep and keeps the last
		    	// id shared by every chain. Because every chain starts at the root, index 0
		    	// always matches. Two siblings in a group G under root give chains [root, G] and
		    	// [root, G], so the result is G. A layer in G and another directly in root give
		    	// [root, G] and [root], so the result is root.
		    	while (true)
		    	{
		    		boolean allAreTheSame = true;
		    		LayerGroup groupCandidate = null; 
		    		String idBest = null;
		    		
		    		for (List<LayerGroup> group_parent : group_parents)
		    		{
		    			// A chain that runs out at this depth ends the walk, because the layer
		    			// with the shortest chain has no deeper shared ancestor.
		    			if (group_parent.size() <= index)
		    			{
		    				allAreTheSame = false;
		    				break;
		    			}
		    			
		    			groupCandidate = group_parent.get(index);
		    			
		    			// The first chain examined at each depth sets the reference id, and each
		    			// later chain is compared against it.
		    			if (idBest == null)
		    			{
		    				idBest = groupCandidate.getId();
		    				continue;
		    			}
		    			
		    			String idCandidate = groupCandidate.getId();
		    			
		    			if (!idBest.equals(idCandidate)) {
		    				allAreTheSame = false;
		    				break;
		    			}
		    		}
		    		
		    		if (!allAreTheSame) break;
		    		
		    		goodId = idBest;
		    		
		    		index++;
		    	}
		    	
		    	// goodId is null only when the layer list is empty. In that case null is returned.
		    	LayerGroup best = null;
		    	if (goodId != null) {
			    	best = getProjectContext().getProject().getRoot();	    		
			    	if (!best.getId().equals(goodId)) {
			    		// goodId always comes from a LayerGroup in the chains, so findById is cast
			    		// back to LayerGroup; the root is checked separately because it is not
			    		// searched as its own descendant.
			    		best = (LayerGroup) best.findById(goodId);
			    	}
		    	}
		    	
		    	return best;
			}

			// Returns the ancestors in order from the root down to the nearest parent; a top-level
			// layer yields just [root].
			private List<LayerGroup> getParents(Layer layer) {
				LayerGroup parent = layer.getParent();
				
				List<LayerGroup> parents = new ArrayList<LayerGroup>();
		    	
		    	while (parent != null) {
		    		parents.add(0, parent);
		    		parent = parent.getParent();
		    	}
		    	
				return parents;
			}
		};
	}
	
	public ProjectAction buildUngroup()
	{
		return new BuilderAction(){
			@Override
			public boolean isEnabled()
			{
				// Enabled only when the single selected layer is a group.
				return hasSelection() && getSelectedLayer() instanceof LayerGroup;
			}
			
			@Override
			public void execute() throws Throwable {
				LayerGroup oldParent = (LayerGroup)getSelectedLayer();
				LayerGroup newParent = oldParent.getParent();
				
				List<Layer> ungrouped = new ArrayList<Layer>();
				// The children are copied first because remove shrinks oldParent's own list, and
				// iterating that live list while removing would skip or fail.
				ungrouped.addAll(oldParent.getLayers());
				
				for (Layer layer : ungrouped)
				{
					layer.getParent().remove(layer);
					// The children are appended to the group's parent in their original relative
					// order.
					newParent.add(layer);
				}
				
				for (Layer layer : ungrouped)
				{
					// Each freed child is selected so that the whole former group content stays
					// selected after the group disappears.
					getProjectContext().getSelectionUtil().select(layer.getId(), true);
				}
				
				// The emptied group is removed last, after its children have left it.
				oldParent.getParent().remove(oldParent);
				getProjectContext().pushHistory(ProjectHistoryType.ungroup);
			}
		};
	}
	
	public ProjectAction buildSelectAll()
	{
		// The selection-only actions are always enabled and change only which layers are selected;
		// no history entry is pushed for them.
		return new BuilderAction(){
			@Override
			public boolean isEnabled() {
				return true;
			}
			
			@Override
			public void execute() throws Throwable {
				getSelectionUtil().selectAll();
			}
		};
	}
	
	public ProjectAction buildSelectInverse()
	{
		return new BuilderAction(){
			@Override
			public boolean isEnabled() {
				return true;
			}
			
			@Override
			public void execute() throws Throwable {
				getSelectionUtil().invertSelection();
			}
		};
	}
	
	public ProjectAction buildSelectNone()
	{
		return new BuilderAction(){
			@Override
			public boolean isEnabled() {
				return true;
			}
			
			@Override
			public void execute() throws Throwable {
				getSelectionUtil().selectNone();
			}
		};
	}
	
	public ProjectAction buildBringForward()
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				// Enabled only when the layer is not already last in its parent's list. In a
				// parent with 4 children, the layer at index 3 cannot move forward.
				return hasSelection() && !getSelectionUtil().isBackgroundLayerSelected() &&
						getSelectedLayer().getInParentIndex() < (getSelectedLayer().getParent().getLayers().size() - 1);
			}
			
			@Override
			public void execute() throws Throwable {

				Layer layer = getSelectedLayer();
				// The selection is cleared before the rearrangement and restored after the history
				// push, so the entry is recorded with nothing selected.
				getProjectContext().getSelectionUtil().selectNone();
				
				int index = layer.getInParentIndex();
				layer.getParent().getLayers().remove(layer);
				// Removing first shrinks the list, so re-inserting at index + 1 moves the layer
				// exactly one slot: with 5 children, index 2 becomes index 3.
				layer.getParent().getLayers().add(index+ 1, layer);
				getProjectContext().pushHistory(ProjectHistoryType.rearranged);
				getProjectContext().getSelectionUtil().select(layer.getId());				
			}
		};
	}
	
	public ProjectAction buildSendBack()
	{
		return new BuilderAction() {
			@Override
			public boolean isEnabled() {
				Layer layer = getSelectedLayer();
				// Disabled when nothing lies below the layer, or when what lies below is the
				// background layer, so nothing is ever moved beneath the background.
				return layer != null && layer.getBottomLayer() != null && !layer.getBottomLayer().isBackgroundLayer();
			}
			
			@Override
			public void execute() throws Throwable {
				Layer layer = getSelectedLayer();
				getProjectContext().getSelectionUtil().selectNone();

				int index = layer.getInParentIndex();
				layer.getParent().getLayers().remove(layer);
				// Re-inserting at index - 1 after the removal moves the layer down one slot: index
				// 2 becomes index 1.
				layer.getParent().getLayers().add(index - 1, layer);
				getProjectContext().pushHistory(ProjectHistoryType.rearranged);
				getProjectContext().getSelectionUtil().select(layer.getId());				
			}
		};
	}
	
	public ProjectAction buildMoveTop()
	{		
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				if (hasSelection() && !getSelectionUtil().isBackgroundLayerSelected()) {
					Layer layer = getSelectedLayer();

					// The last entry of the flattened tree counts as the topmost layer; the action
					// is disabled when the selection already is that layer.
					List<Layer> layers = getProject().getRoot().getFlat(true);
					Layer top = layers.get(layers.size() - 1);
					return !top.getId().equals(layer.getId());
				}
				return false;
			}
			
			@Override
			public void execute() throws Throwable {
				Layer layer = getSelectedLayer();
				getProjectContext().getSelectionUtil().selectNone();

				// The layer leaves its current parent, so a layer nested in a group ends up as a
				// direct child of the root.
				layer.getParent().remove(layer);
				
				// The size is read after the removal, so this is the last slot. For a direct root
				// child among 4 children, size becomes 3 and the layer is added at index 3.
				int index = getProject().getRoot().getLayers().size();
				getProject().getRoot().add(layer, index);
				getProjectContext().pushHistory(ProjectHistoryType.rearranged);
				getProjectContext().getSelectionUtil().select(layer.getId());
			}
		};
	}
	
	private ProjectAction buildRotate(final int degrees)
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				return hasSelection() && !getSelectionUtil().isBackgroundLayerSelected();
			}
			
			@Override
			public void execute() throws Throwable {

				Layer layer = getSelectedLayer();

				RectF bounds = layer.getWorldBounds();
				// A zero-width or zero-height layer is left unchanged, and no history entry is
				// pushed for it.
				if (bounds.width() == 0 || bounds.height() == 0)
					return;
				
				
				Matrix rotation = new Matrix();
				// The rotation pivots on the centre of the world bounds, so the layer turns in
				// place instead of around the canvas origin.
				rotation.setRotate(degrees, bounds.centerX(), bounds.centerY());
				Matrix position = layer.getPosition(); 
				layer.setPosition(MatrixUtils.concat(position, rotation));
				getProjectContext().pushHistory(ProjectHistoryType.transform);
			}
		};
	}
	
	private ProjectAction buildLayerTransformation(final Matrix matrixTo)
	{
		return new BuilderAction() {
			@Override
			public boolean isEnabled()
			{
				return hasSelection();
			}
			
			@Override
			public void execute() throws Throwable {
				Layer layer = getSelectedLayer();

				RectF bounds = layer.getWorldBounds();
				if (bounds.width() == 0 || bounds.height() == 0)
					return;
				
				// matrixFrom maps the layer's bounds onto the unit square and matrixInverse maps
				// it back. A unit-square flip therefore happens inside the layer's own bounds:
				// with top 50 and bottom 150, y = 50 maps to 0, flips to 1 and returns as 150.
				Matrix matrixFrom = MatrixUtils.poly2poly(bounds, new RectF(0, 0, 1, 1));
				Matrix matrixInverse = MatrixUtils.invert(matrixFrom);
				
				Matrix transform = MatrixUtils.concat(matrixFrom, matrixTo, matrixInverse);
				Matrix position = layer.getPosition(); 
				// The flip is combined with the existing position rather than replacing it, so
				// earlier transforms are kept.
				layer.setPosition(MatrixUtils.concat(position, transform));
				getProjectContext().pushHistory(ProjectHistoryType.transform);
			}
		};
	};
	
	private ProjectAction buildRotateClipper(final int degrees)
	{
		return new BuilderAction() {
			@Override
			public boolean isEnabled() {
				// Enabled only when a clipper exists, since every step in execute reads it.
				return hasClipper();
			}

			@Override
			public void execute() throws Throwable {
				SerializableRegion clipper = getClipper();
				// The clipper's integer bounds are converted to a RectF, so both the zero-size
				// check and the pivot use the clipper's outer box.
				RectF bounds = GeometryUtils.getBounds(clipper.getBounds());
				if (bounds.width() == 0 || bounds.height() == 0)
					return;
				
				Matrix rotation = new Matrix();
				rotation.setRotate(degrees, bounds.centerX(), bounds.centerY());
				
				// The rotation is applied to a copy, and setClipper swaps the copy in, so the
				// region the context held is not transformed in place.
				SerializableRegion newClipper = new SerializableRegion(clipper);
				newClipper.transform(rotation);
				
				getProjectContext().setClipper(newClipper);
				getProjectContext().pushHistory(ProjectHistoryType.clipper_changed);
			}
		};
	}
	
	private ProjectAction buildClipperTransformation(final Matrix matrixTo)
	{
		return new BuilderAction() {
			@Override
			public boolean isEnabled()
			{
				return hasClipper();
			}
			
			@Override
			public void execute() throws Throwable {

				SerializableRegion clipper = getClipper();
				RectF bounds = GeometryUtils.getBounds(clipper.getBounds());
				if (bounds.width() == 0 || bounds.height() == 0)
					return;
				
				// Uses the same map-to-unit-square chain as the layer version, but on the
				// clipper's bounds, so the clipper is mirrored within its own box.
				Matrix matrixFrom = MatrixUtils.poly2poly(bounds, new RectF(0, 0, 1, 1));
				Matrix matrixInverse = MatrixUtils.invert(matrixFrom);
				
				Matrix transform = MatrixUtils.concat(matrixFrom, matrixTo, matrixInverse);
				
				SerializableRegion newClipper = new SerializableRegion(clipper);
						
				newClipper.transform(transform);
				
				getProjectContext().setClipper(newClipper);
				getProjectContext().pushHistory(ProjectHistoryType.clipper_changed);
			}
		};
	};
	
	public ProjectAction buildFlipVertical()
	{
		return buildLayerTransformation(MATRIX_FLIP_VERTICAL);
	}
	
	public ProjectAction buildFlipHorisontal()
	{
		return buildLayerTransformation(MATRIX_FLIP_HORIZONTAL);
	}
	
	public ProjectAction buildRotateCW()
	{
		// Android's Matrix uses a y axis that points down, so a positive angle turns clockwise on
		// screen; CW passes 90 and CCW passes -90.
		return buildRotate(90);
	}
	
	public ProjectAction buildRotateCCW()
	{
		return buildRotate(-90);
	}
	
	public ProjectAction buildFlipVerticalClipper()
	{
		return buildClipperTransformation(MATRIX_FLIP_VERTICAL);
	}
	
	public ProjectAction buildFlipHorizontalClipper()
	{
		return buildClipperTransformation(MATRIX_FLIP_HORIZONTAL);
	}
	
	public ProjectAction buildRotateClipperCW()
	{
		return buildRotateClipper(90);
	}
	
	public ProjectAction buildRotateClipperCCW()
	{
		return buildRotateClipper(-90);
	}
	
	public ProjectAction buildUndo(final Editor editor)
	{
		return new BuilderAction(){
			@Override
			public boolean isEnabled() {
				// Undo and redo are both disabled while the editor is cropping, whatever the
				// history holds.
				return !editor.isCropping() && getProjectContext().getHistory().canUndo();
			}
			
			@Override
			public void execute() throws Throwable {
				getProjectContext().undo();
			}
		};
	}
	
	public ProjectAction buildRedo(final Editor editor)
	{
		return new BuilderAction(){
			@Override
			public boolean isEnabled() {
				return !editor.isCropping() && getProjectContext().getHistory().canRedo();
			}
			
			@Override
			public void execute() throws Throwable {
				getProjectContext().redo();
			}
		};
	}
	
	public ProjectAction buildResetTransform()
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				Layer current = getProjectContext().getSelection();
				// Because of operator precedence this reads as (no clipper and a selected layer) ?
				// hasTransformation : false, so any active clipper disables the reset.
				return getProjectContext().getClipper() == null && current != null ? current.hasTransformation() : false;
			}
			
			@Override
			public void execute() throws Throwable {
				ProjectContext context = getProjectContext();
				context.getSelection().resetTransformation();
				context.pushHistory(ProjectHistoryType.transform);
			}
		};
	}
	
	public ProjectAction buildSelectArtwork()
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				return true;
			}
			
			@Override
			public void execute() throws Throwable {
				ProjectContext context = getProjectContext();
				Project project = context.getProject();
				// The clipper becomes the whole project rectangle and replaces any existing
				// clipper.
				SerializablePath path = new SerializablePath(0, 0, project.getWidth(), project.getHeight());
				context.setClipper(new SerializableRegion(path));
				getProjectContext().pushHistory(ProjectHistoryType.clipper_changed);
			}
		};
	}
	
	public ProjectAction buildSelectArtworkInverse()
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				return hasClipper();
			}
			
			@Override
			public void execute() throws Throwable {
				ProjectContext context = getProjectContext();
				Project project = context.getProject();
				
				SerializablePath path = new SerializablePath(0, 0, project.getWidth(), project.getHeight());
				
				SerializableRegion clipper = context.getClipper();
				SerializableRegion newClipper = new SerializableRegion(clipper);
				
				// REVERSE_DIFFERENCE keeps the project rectangle minus the old clipper. In a
				// 200x100 project whose clipper covers the left half, the result is the right
				// half.
				newClipper.add(Region.Op.REVERSE_DIFFERENCE, path);
				
				context.setClipper(newClipper);
				getProjectContext().pushHistory(ProjectHistoryType.clipper_changed);
			}
		};
	}
	
	public ProjectAction buildSelectArtworkDeselect()
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				return hasClipper();
			}
			
			@Override
			public void execute() throws Throwable {				
				// A null clipper means no area is clipped; later actions such as fills then fall
				// back to layer or project bounds.
				getProjectContext().setClipper(null);
				getProjectContext().pushHistory(ProjectHistoryType.clipper_changed);
			}
		};
	}
	
	public ProjectAction buildClipperActionImage(final Region.Op clipperOp)
	{
		return new BuilderAction() {
			
			public boolean isEnabled() {
				Layer selection = getProjectContext().getSelection();
				
				boolean enabled = selection != null && 
						selection instanceof LayerImage && 
						!selection.isEmpty();
				
				// REPLACE can build a clipper from nothing; every other op combines with an
				// existing clipper and is disabled without one.
				if (enabled && clipperOp != Region.Op.REPLACE)
					enabled = enabled && hasClipper();
				
				return enabled;
			}
			
			@Override
			public void execute() throws Throwable {
				setClipperFromAlphaBorders(getSelectedLayer(), clipperOp);
			}
		};
	}
	
	public ProjectAction buildClipperActionMask(final Region.Op clipperOp)
	{
		return new BuilderAction() {
			
			public boolean isEnabled() {
				Layer selection = getProjectContext().getSelection();
				
				// Requires a non-empty pixel mask on the selection; the layer type itself does not
				// matter here.
				boolean enabled = selection != null && 
						selection.getPixelMask() != null &&
						!selection.getPixelMask().isEmpty();
				
				if (enabled && clipperOp != Region.Op.REPLACE) {
					enabled = enabled && hasClipper();
				}
				
				return enabled;
			}
			
			@Override
			public void execute() throws Throwable {
				setClipperFromAlphaBorders(getSelectedLayer().getPixelMask(), clipperOp);
			}
		};
	}
	
	private void setClipperFromAlphaBorders(Layer layer, Region.Op clipperOp) {
		// When the layer's world bounds are empty, the whole project rectangle is used instead.
		RectF clipRect = layer.getWorldBounds();
		Project project = getProject();
		
		if (clipRect.isEmpty()) {
			clipRect = new RectF(0, 0, project.getWidth(), project.getHeight());
		}
		
		SerializablePath path = ((LayerImage)layer).getAlphaBorders(); 
																	
		SerializableRegion region;
		
		// An existing clipper is copied, so the new op is combined with it without changing the
		// region the context holds.
		if (getClipper() != null)
			region = new SerializableRegion(getClipper());
		else {
			region = new SerializableRegion();
						
		    // With no clipper, the base region is the union of the project rectangle and the
		    // layer's bounds, which may reach past the canvas.
		    region.add(Region.Op.UNION, new SerializablePath(0, 0, project.getWidth(), project.getHeight()));
		    region.add(Region.Op.UNION, new SerializablePath(clipRect));
		}
				
		// The layer's alpha outline is combined into the base with the requested op, and the
		// result becomes the new clipper.
		region.add(clipperOp, path);
		
		getProjectContext().setClipper(region);
		getProjectContext().pushHistory(ProjectHistoryType.clipper_changed);
	}
	
	public LongAction buildMergeDown(final Editor editor)
	{
		return new LongBuilderAction() {
			
			@Override
			public boolean isEnabled() {
				// The rasterizer decides whether merging is possible; the action is also disabled
				// while a selection transform is in progress.
				boolean enabled = new LayersRasterizer(getProjectContext()).canMergeDown();
				return enabled && !editor.isTransformingSelection();
			}
			
			@Override
			public void execute(ProgressListener progress)
					throws Throwable {
				LayersRasterizer rasterizer = new LayersRasterizer(getProjectContext());
				// mergeDown returns the resulting image layer, which becomes the selection before
				// history is pushed.
				LayerImage layer = rasterizer.mergeDown(progress);
				getProjectContext().setSelectedLayer(layer);
				getProjectContext().pushHistory(ProjectHistoryType.merge_down);
			}
		};
	}
	
	public LongAction buildMergeVisible(final Editor editor)
	{
		return new LongBuilderAction() {
			
			@Override
			public boolean isEnabled() {
				boolean enabled = new LayersRasterizer(getProjectContext()).canMergeVisible();
				return enabled && !editor.isTransformingSelection();
			}
			
			@Override
			public void execute(ProgressListener progress)
					throws Throwable {
				LayersRasterizer rasterizer = new LayersRasterizer(getProjectContext());
				LayerImage layer = rasterizer.mergeVisible(progress);
				getProjectContext().setSelectedLayer(layer);
				getProjectContext().pushHistory(ProjectHistoryType.merge_visible);
			}
		};
	}
	
	public LongAction buildFlatten(final Editor editor)
	{
		return new LongBuilderAction() {
			
			@Override
			public boolean isEnabled() {
				boolean enabled = new LayersRasterizer(getProjectContext()).canFlatten();
				return enabled && !editor.isTransformingSelection();
			}
			
			@Override
			public void execute(ProgressListener progress)
					throws Throwable {
				LayersRasterizer rasterizer = new LayersRasterizer(getProjectContext());
				LayerImage layer = rasterizer.flatten(progress);
				getProjectContext().setSelectedLayer(layer);
				getProjectContext().pushHistory(ProjectHistoryType.layer_flattened);
			}
		};
	}
	
	public ProjectAction buildNewLayer()
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				return true;
			}
			
			@Override
			public void execute() throws Throwable {
				ProjectContext context = getProjectContext();
				Project project = context.getProject();
		    	LayerGroup root = project.getRoot();
		    	Matrix position = new Matrix();
		    	// The new image layer has an identity position matrix and a name made unique
		    	// against the root.
		    	LayerImage image = new LayerImage(position, root.getUniqueName(LayerNamePreffix.Image));
		   
		    	Layer lastSelected = getSelectionUtil().getLastSelectedLayer();
		    	// The new layer goes directly above the last selected layer inside that layer's
		    	// parent; with no selection it is appended to the root.
		    	if (lastSelected != null) {
		    		lastSelected.getParent().add(image,  lastSelected.getInParentIndex() + 1);
		    	}
		    	else
		    		project.getRoot().add(image);
		    	
		    	context.setSelectedLayer(image);
		    	context.pushHistory(ProjectHistoryType.new_layer_created);
			}
		};
	}
	
	public ProjectAction buildNewPixMask(final EditorSettings editorSettings)
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				Layer current = getSelectedLayer();
				// A mask can be added only to a non-group layer that has no mask yet.
				return current != null && !(current instanceof LayerGroup) && current.getPixelMask() == null;
			}
			
			@Override
			public void execute() throws Throwable {
				boolean clipped = getClipper() != null;

				ProjectContext context = ProjectContext.get(ProjectActionBuilder.this.context);
				Layer current = context.getSelection();
				// The mask starts with the layer's current position, so it is aligned with the
				// layer.
				LayerPixelMask mask = new LayerPixelMask(current.getPosition());

				// With a clipper, the mask starts transparent and only the clipper's area is
				// painted with the revealed-fill config; the clipper is then consumed by clearing
				// it. Without a clipper, the whole buffer is filled red.
				if (clipped) {
					mask.setBufferFill(Color.TRANSPARENT);

					// The clipper is copied before it is cleared at setClipper(null), so the
					// drawable holds its own region.
					SerializableRegion clipper = new SerializableRegion(context.getClipper());
 					new LayersRasterizer(getProjectContext()).applyOnMask(mask, new CanvasDrawablePath(clipper, editorSettings.buildMaskFillRevealedConfig()),null);

					context.setClipper(null);
 				} else {
 					mask.setBufferFill(Color.RED);
 				}

				current.setPixelMask(mask);
				context.pushHistory(ProjectHistoryType.mask_created);
			}
		};
	}
	
	public ProjectAction buildSetMaskFromClipper(final EditorSettings editorSettings) {		
		return new BuilderAction() {
			@Override
			public boolean isEnabled() {
				// Unlike buildNewPixMask, this also runs when the layer already has a mask, and
				// setPixelMask replaces it.
				return hasSelection() && hasClipper() && !selectionIsGroup();
			}
			
			@Override
			public void execute() {
				
				ProjectContext context = ProjectContext.get(ProjectActionBuilder.this.context);
				Layer current = context.getSelection();
				LayerPixelMask mask = new LayerPixelMask(current.getPosition());

				mask.setBufferFill(Color.TRANSPARENT);
				SerializableRegion clipper = new SerializableRegion(context.getClipper());
				new LayersRasterizer(getProjectContext()).applyOnMask(mask, new CanvasDrawablePath(clipper, editorSettings.buildMaskFillRevealedConfig()), null);

				context.setClipper(null);

				current.setPixelMask(mask);
				context.pushHistory(ProjectHistoryType.mask_created);
			}
		};
	}
	
	public ProjectAction buildChangeBlend(final BlendMode blendMode)
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				return hasSelection() && !(getSelectedLayer() instanceof LayerGroup);
			}
			
			@Override
			public void execute() throws Throwable {
				Layer current = getSelectedLayer();
				current.setBlendMode(blendMode);
				getProjectContext().pushHistory(ProjectHistoryType.blend_mode_changed);
			}
		};
	}

	public ProjectAction buildClipperImageErase()
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				// Any non-group selection is accepted; a layer that is not an image is rasterized
				// into one first.
				return hasSelection() && !selectionIsGroup();
			}
			
			@Override
			public void execute() {
				ProjectContext context = getProjectContext();

				Layer layer = context.getSelection();
				if (!(layer instanceof LayerImage)) {
					layer = new LayersRasterizer(context).convertToImageLayer(layer);
					// The converted layer becomes the selection, so later actions target it and
					// not the original.
					context.setSelectedLayer(layer);
				}

				LayerImage image = (LayerImage) layer;
    			
    			SerializablePaint paint = SerializablePaint.fill(Color.TRANSPARENT);
    			// With SRC_IN the result takes the source alpha times the destination alpha; the
    			// source here is fully transparent, so every pixel inside the region is cleared.
    			paint.setMode(PorterDuff.Mode.SRC_IN);

    			SerializableRegion workingRgn = getFillOrEraseBounds(image.getWorldBounds());			

    			// A null region means the clipper lies entirely outside the project, so nothing is
    			// painted, yet the clipper is still cleared and history is pushed.
    			if (workingRgn != null) {
    				new LayersRasterizer(getProjectContext()).applyOnLayer(image, new CanvasDrawablePath(workingRgn, paint), null);
    			}
    			
    			image.markModified();
				context.setClipper(null);
				// Erase and fill both record the fill history type.
				context.pushHistory(ProjectHistoryType.fill);
			}
		};
	}	
	
	public ProjectAction buildClipperImageFill(final EditorSettings editorSettings)
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				// Also enabled with no selection at all; execute then creates a layer to fill.
				return !selectionIsGroup();
			}

			@Override
			public void execute() throws Throwable {
				ProjectContext context = getProjectContext();

				Layer layer = context.getSelection();
				LayerGroup root = context.getProject().getRoot();
				// With no selection, a new image layer is appended to the root and selected.
				if (layer == null) {
					layer = new LayerImage(root.getUniqueName(LayerNamePreffix.Image));
					root.add(layer);
					context.setSelectedLayer(layer);
				}

				// A non-image layer is not painted; instead a new image layer is inserted directly
				// above it and filled.
				if (!(layer instanceof LayerImage)) {
					LayerImage background = new LayerImage(root.getUniqueName(LayerNamePreffix.Image));
					layer.getParent().add(background, layer.getInParentIndex()+1);
					context.setSelectedLayer(background);
					layer = background;
				}

				LayerImage image = (LayerImage) layer;
    			
    			SerializableRegion workingRgn = getFillOrEraseBounds(image.getWorldBounds());
    			
    			if (workingRgn != null) {
    				new LayersRasterizer(getProjectContext())
    				.applyOnLayer(image, new CanvasDrawablePath(workingRgn, editorSettings.buildForeFillConfig()), null);
    			}
    			
    			image.markModified();
				context.setClipper(null);
				context.pushHistory(ProjectHistoryType.fill);
			}
		};
	}	
	
	public ProjectAction buildClipperMaskErase(final EditorSettings editorSettings)
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				return hasSelection() && hasClipper();
			}

			@Override
			public void execute() throws Throwable {
				ProjectContext context = getProjectContext();

				Layer layer = context.getSelection();
				// A missing mask is created on demand with an identity matrix and a red buffer.
				// buildNewPixMask, by contrast, uses the layer's position.
				if (layer.getPixelMask() == null) {
					LayerPixelMask newMask = new LayerPixelMask(new Matrix());
					newMask.setBufferFill(Color.RED);
					layer.setPixelMask(newMask);
				}

				LayerPixelMask mask =  layer.getPixelMask();
    			SerializableRegion workingRgn = getFillOrEraseBounds(mask.getWorldBounds());
    			
    			if (workingRgn != null) {
        			new LayersRasterizer(getProjectContext())
        			.applyOnMask(mask, new CanvasDrawablePath(workingRgn, editorSettings.buildMaskFillBackConfig()), null);
    			}
				
    			mask.markModified();
				context.setClipper(null);
				context.pushHistory(ProjectHistoryType.fill);
			}
		};
	}
	
	
	public ProjectAction buildClipperMaskFill(final EditorSettings editorSettings)
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				return hasSelection() && hasClipper();
			}

			@Override
			public void execute() throws Throwable {
				ProjectContext context = getProjectContext();

				Layer layer = context.getSelection();
				if (layer.getPixelMask() == null) {
					LayerPixelMask newMask = new LayerPixelMask(new Matrix());
					newMask.setBufferFill(Color.RED);
					layer.setPixelMask(newMask);
				}

				LayerPixelMask mask =  layer.getPixelMask();
    			SerializableRegion workingRgn = getFillOrEraseBounds(mask.getWorldBounds());
    			
				if (workingRgn != null) {
					new LayersRasterizer(getProjectContext())
					.applyOnMask(mask, new CanvasDrawablePath(workingRgn, editorSettings.buildMaskFillForeConfig()), null);
				}
				
				mask.markModified();
				context.setClipper(null);
				context.pushHistory(ProjectHistoryType.fill);
			}
		};
	}
	
	public ProjectAction buildPaste()
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				Clipboard clipboard = getProjectContext().getClipboard();
				// Enabled only when a clipboard exists and reports that it has content to paste.
				return clipboard != null && clipboard.canPaste();
			}
			
			@Override
			public void execute() throws Throwable {
				getProjectContext().getClipboard().paste();
				getProjectContext().pushHistory(ProjectHistoryType.paste);
			}
		};
	}
	
	public ProjectAction buildPasteWithCallback(final PasteType pasteType, final Runnable callback)
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				Clipboard clipboard = getProjectContext().getClipboard();
				return clipboard != null && clipboard.canPaste();
			}
			
			@Override
			public void execute() throws Throwable {
				// The paste type is read before paste() runs. The callback fires only when that
				// type equals pasteType, and only after the history entry is pushed.
				PasteType pt = getPasteType();
				getProjectContext().getClipboard().paste();
				getProjectContext().pushHistory(ProjectHistoryType.paste);				
				if (pt == pasteType) callback.run();
			}
		};
	}
	
	
	
	public ProjectAction buildAlign(final AlignAndDistribute align)
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				// Aligning needs at least two selected layers and distributing at least three,
				// counted from the selected ids.
				return getSelectionUtil().getSelectedLayerIds().size() >= 2;
			}
			
			@Override
			public void execute() throws Throwable {
				getProject().align(getSelectionUtil().getSelectedLayers(), align);
				getProjectContext().pushHistory(ProjectHistoryType.aligned);
			}
		};
	}
	
	public ProjectAction buildDistribute(final AlignAndDistribute distribute)
	{
		return new BuilderAction() {
			
			@Override
			public boolean isEnabled() {
				return getSelectionUtil().getSelectedLayerIds().size() >= 3;
			}
			
			@Override
			public void execute() throws Throwable {
				getProject().distribute(getSelectionUtil().getSelectedLayers(), distribute);
				getProjectContext().pushHistory(ProjectHistoryType.distributed);
			}
		};
	}
	
	/**
	 * Base class for the instant actions, bound to this builder's Context.
	 */
	private abstract class BuilderAction extends ProjectAction{
		
		protected BuilderAction() {
			super(ProjectActionBuilder.this.getContext());
		}

		@Override
		public final boolean isActionEnabled() {
			// Final, so every subclass gets the null-context guard; isEnabled bodies can then
			// dereference getProjectContext() without checking, because && skips them when no
			// context exists.
			return getProjectContext() != null && isEnabled();
		}
		
		public abstract boolean isEnabled();
	}
	
	/**
	 * Same guard as BuilderAction, for actions whose execute receives a ProgressListener.
	 */
	private abstract class LongBuilderAction extends LongAction
	{
		protected LongBuilderAction() {
			super(ProjectActionBuilder.this.getContext());
		}
		
		@Override
		public final boolean isActionEnabled() {
			return getProjectContext() != null && isEnabled();
		}
		
		public abstract boolean isEnabled();
	}
	
	// helpers
	
	private boolean hasSelection()
	{
		return getProjectContext().getSelection() != null;
	}
	
	private boolean selectionIsGroup()
	{
		return getProjectContext().getSelection() instanceof LayerGroup;
	}
	
	private boolean hasClipper()
	{
		return getProjectContext().getClipper() != null;
	}
	
	private boolean selectionIsImage()
	{
		return getProjectContext().getSelection() instanceof LayerImage;
	}
	
	public Context getContext()
    {
    	return context;
    }
	
	public SerializableRegion getClipper()
	{
		return getProjectContext().getClipper();
	}

	public Layer getSelectedLayer()
	{
		return getProjectContext().getSelection();
	}
	
	private ProjectContext getProjectContext()
	{
		// Looked up on every call rather than cached, so the helpers always reach the current
		// project; isActionEnabled guards against this being null.
		return ProjectContext.get(getContext());
	}
	
	private SelectionUtil getSelectionUtil()
	{
		return getProjectContext().getSelectionUtil();
	}
	
	private Project getProject()
	{
		return getProjectContext().getProject();
	}
	
	private List<Layer> idsToLayers(List<String> collapsedIds)
	{
		LayerGroup root = getProjectContext().getProject().getRoot();
		List<Layer> layers = new ArrayList<Layer>();
		for (String id : collapsedIds)
		{
			// Whatever findById returns for an id is added, so the list keeps the same order and
			// length as the ids.
			layers.add(root.findById(id));
		}
		
		return layers;
	}
	
	private SerializableRegion getFillOrEraseBounds(RectF objectWorldBounds) {
		SerializableRegion workingRgn;
		
		// With a clipper, a copy is limited to the project rectangle. If nothing remains, null
		// tells callers to skip painting.
		if (getClipper() != null) {
			workingRgn = new SerializableRegion(getClipper());
			Rect projectRgn = new Rect(0, 0, getProject().getWidth(), getProject().getHeight());
			Region finalRgn = workingRgn.getRegion(projectRgn);
			
			if (finalRgn.isEmpty()) {
				workingRgn = null;
			}
		}
		else {
			// Without a clipper, the object's bounds are used, or the whole project when they have
			// zero size. A fresh empty layer in an 800x600 project gets the full 800x600
			// rectangle.
			RectF bounds = 
				(objectWorldBounds.width() == 0 || objectWorldBounds.height() == 0) 
					? new RectF(0, 0, getProject().getWidth(), getProject().getHeight()) 
					: objectWorldBounds; 
			workingRgn = new SerializableRegion(new SerializablePath(bounds));
		}
		return workingRgn;
	}

	/**
	 * Each accessor wraps one PropertySelection variant, built from the same Context, in a
	 * PropertySelectionActions.
	 */
	public PropertySelectionActions getSelectionBlend() {
		return new PropertySelectionActions(context, PropertySelection.getAsBlend(context));
	}

	public PropertySelectionActions getSelectionOpacity() {
		return new PropertySelectionActions(context, PropertySelection.getAsOpacity(context));
	}

	public PropertySelectionActions getSelectionMask() {
		return new PropertySelectionActions(context, PropertySelection.getAsMask(context));
	}

	public PropertySelectionActions getSelectionData() {
		return new PropertySelectionActions(context, PropertySelection.getAsData(context));
	}

	public PropertySelectionActions getSelectionLayers() {
		return new PropertySelectionActions(context, PropertySelection.getAsLayers(context));
	}

	public PropertySelectionActions getSelectionClipper() {
		return new PropertySelectionActions(context, PropertySelection.getAsClipper(context));
	}
	
	public PropertySelectionActions getSelectionAdjustment() {
		return new PropertySelectionActions(context, PropertySelection.getAsAdjustments(context));
	}
	
	private void dump(Object... args)
	{
	}
	
	/**
	 * The kind of content on the clipboard, as reported by getPasteType and matched by
	 * buildPasteWithCallback.
	 */
	public enum PasteType {
		fx,
		mask,
		data,
		layers,
		opacity,
		blend,
		pixels,
	}
	
	public PasteType getPasteType() {
		Clipboard clipboard = getProjectContext().getClipboard();
		PasteType pt = null;
		
		// The first matching clipboard subclass decides the type, and ClipboardClipper maps to
		// pixels. The result is null when nothing can be pasted or the clipboard is of a type not
		// listed.
		if (clipboard != null && clipboard.canPaste()) {
			if (clipboard instanceof Clipboard.ClipboardAdjustment) pt =  PasteType.fx; 
			else if (clipboard instanceof Clipboard.ClipboardClipper) pt = PasteType.pixels; 
			else if (clipboard instanceof Clipboard.ClipboardLayers) pt = PasteType.layers; 
			else if (clipboard instanceof Clipboard.ClipboardMask) pt = PasteType.mask; 
			else if (clipboard instanceof Clipboard.ClipboardBlend) pt = PasteType.blend; 
			else if (clipboard instanceof Clipboard.ClipboardOpacity) pt = PasteType.opacity; 
			else if (clipboard instanceof Clipboard.ClipboardData) pt = PasteType.data; 
		}
		return pt;
	}
}
