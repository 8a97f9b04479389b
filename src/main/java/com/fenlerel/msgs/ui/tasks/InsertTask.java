/*
 * Inserts an image file into the open project as a new image layer while the base task shows a
 * spinner. executeTask sizes the file, builds a position matrix from its rotation, rasterizes the
 * file onto a new layer named through root.getUniqueName and adds the layer to the project root.
 * postExecute then selects that layer, records a layer_inserted history entry and notifies the
 * listener. The layerImage field carries the result from the first step to the second.
 */
package com.fenlerel.msgs.ui.tasks;

import android.content.Context;
import android.graphics.Matrix;

import com.fenlerel.msgs.common.drawable.CanvasDrawableResource;
import com.fenlerel.msgs.dlg.TaskWithSpinner;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.classic.Project;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.geometry.Size;
import com.fenlerel.msgs.io.FileUtils;
import com.fenlerel.msgs.serialize.SerializableResource;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;

public class InsertTask extends TaskWithSpinner {

	public static final MsgsLogger logger = MsgsLogger.get(InsertTask.class);
	
	private Listener callback;
	private File file;
	private boolean removeAfter;
	private String name;
	
	private LayerImage layerImage;
	
	public InsertTask(Context context, File file, String name, boolean removeAfter, Listener callback) {
		super(context);
		
		this.file = file;
		this.removeAfter = removeAfter;
		this.callback = callback;
		this.name = name;
		
	}
	
	@Override
	protected void preExecute() {
	}

	@Override
	protected void executeTask() {
		
		// Any failure is logged and clears the layer, so postExecute skips selection, history
		// and the callback.
		try {
			ProjectContext context = ProjectContext.get(getContext());
			Project project = context.getProject();
			
			Size size = Size.calculateResourceSize(file);
			Matrix positionMatrix = MatrixUtils.getPositionBasedOnRotation(file, size); 
			
			// The layer starts with an identity matrix; the file's placement comes from
			// positionMatrix, which the drawable applies while rasterizing.
			layerImage = new LayerImage(new Matrix(), project.getRoot().getUniqueName(name));
			SerializableResource srr = new SerializableResource(context.getWorkingDirectory(), file);
			CanvasDrawableResource dr = new CanvasDrawableResource(srr, positionMatrix);
			
			new LayersRasterizer(context).applyOnLayer(layerImage, dr, null);
			project.getRoot().add(layerImage);
	
			// The source file is deleted only after it has been rasterized into the layer, and
			// only when the caller passed removeAfter true.
			if(removeAfter) {
				FileUtils.deleteFile(file);
			}
		} catch (Throwable t) {
			logger.error(t);
			layerImage = null;
		}
	}
	
	@Override
	protected void postExecute() {
		
		// A null layer means executeTask failed, so nothing is selected, recorded or reported.
		if(layerImage == null) {
			return;
		}
		// layer creation
		ProjectContext.get(getContext()).setSelectedLayer(layerImage);
		ProjectContext.get(getContext()).pushHistory(ProjectHistoryType.layer_inserted);
		
		callback.onFileInserted();
	}
	
	public interface Listener {
		/**
		 * The file was inserted
		 */
		public void onFileInserted();
	
	}
}
