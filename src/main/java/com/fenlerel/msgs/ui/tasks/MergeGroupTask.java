/*
 * Flattens a layer group into one image layer and reports progress through the base task's
 * progress bar. It then selects the merged layer, records a merge_down history entry and runs the
 * callback. executeTask stores the rasterizer's result in layerImage for postExecute to use.
 */
package com.fenlerel.msgs.ui.tasks;

import android.content.Context;

import com.fenlerel.msgs.dlg.ProgressListener;
import com.fenlerel.msgs.dlg.TaskWithProgressbar;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;

public class MergeGroupTask extends TaskWithProgressbar {

	private Runnable callback;
	private LayerGroup layerGroup;
	private LayerImage layerImage;

	public MergeGroupTask(Context context, LayerGroup group, Runnable callback) {
		super(context);
		
		this.layerGroup = group;
		this.callback = callback;
	}
	
	@Override
	protected void preExecute() {}
	
	@Override
	protected void executeTask(ProgressListener progressListener) {
		layerImage = 
				new LayersRasterizer(ProjectContext.get(getContext())).
				mergeGroup(layerGroup, progressListener);
	}
	
	@Override
	protected void postExecute() {
		// layer creation
		ProjectContext.get(getContext()).setSelectedLayer(layerImage);
		// The history entry is pushed after the merged layer has been selected.
		ProjectContext.get(getContext()).pushHistory(ProjectHistoryType.merge_down);
		callback.run();
	}

}
