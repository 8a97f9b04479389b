/*
 * Creates a pixel mask on the project's selected layer and asks the user first when one is needed.
 * Both confirm methods run the caller's action at once if the selected layer already has a mask.
 * Otherwise they show a confirm dialog and run the action only on an ok result. createPmask builds
 * the mask, optionally seeds it from the project's clipper region, attaches it and records a
 * mask_created history entry. Project state always comes from ProjectContext.get on the given
 * context.
 */
package com.fenlerel.msgs.ui.tasks;

import android.content.Context;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.drawable.CanvasDrawablePath;
import com.fenlerel.msgs.dlg.ConfirmUtil;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.mask.LayerPixelMask;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.serialize.SerializableRegion;

/**
 * Keeps the activity context it was built with; the static helpers take their context as a
 * parameter instead.
 */
public class AssertContextTask {

	private Context context;
	public AssertContextTask(Context activityContext) {
		this.context = activityContext;
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * @param onOk run when the selected layer already has a pixel mask or when the user
	 * confirms its creation
	 */
	public static void confirmCreatePmask(Context activityContext, final Runnable onOk) {
		ProjectContext projectContext = ProjectContext.get(activityContext);
		Layer selectedLayer = projectContext.getSelection();
		// With no selected layer nothing happens, no dialog is shown and onOk is never run.
		if(selectedLayer != null) {
			if(selectedLayer.getPixelMask() != null) {
				onOk.run();
			} else {
				ConfirmUtil cu = new ConfirmUtil(activityContext);
				cu.confirm(R.string.dlg_pixel_mask_create, R.string.dlg_pixel_mask_create_message, new ConfirmUtil.ConfirmListener() {
					@Override
					public void onResult(ConfirmUtil.ConfirmDialogResult result) {
						if(result == ConfirmUtil.ConfirmDialogResult.ok) {
							onOk.run();
						}
					}
				});
			}
		}
	}
	
	/**
	 * @param onOk run if we have a pixel mask or the user confirms its creation
	 * @param onCancel run if the user does not confirm
	 */
	public static void confirmCreatePmaskTablet(Context activityContext, final Runnable onOk, final Runnable onCancel) {
		ProjectContext projectContext = ProjectContext.get(activityContext);
		Layer selectedLayer = projectContext.getSelection();
		if(selectedLayer != null) {
			if(selectedLayer.getPixelMask() != null) {
				onOk.run();
			} else {
				ConfirmUtil cu = new ConfirmUtil(activityContext);
				cu.confirm(R.string.dlg_pixel_mask_create, R.string.dlg_pixel_mask_create_message, new ConfirmUtil.ConfirmListener() {
					@Override
					public void onResult(ConfirmUtil.ConfirmDialogResult result) {
						if(result == ConfirmUtil.ConfirmDialogResult.ok) {
							onOk.run();
						} else {
							// Any result other than ok runs onCancel; with no selected layer
							// neither callback runs.
							onCancel.run();
						}
					}
				});
			}
		}
	}
	
	public static void createPmask(Context ctx, EditorSettings settings) {
		createPmask(ctx, settings, false);
	}
	
	/**
	 * Precondition: a layer must be selected, because the mask is created at that layer's
	 * position. With forceClear true the clipper is ignored and stays set.
	 */
	public static void createPmask(Context ctx, EditorSettings settings, boolean forceClear) {
		
		boolean clipperExists = ProjectContext.get(ctx).getClipper() != null; 
		
		ProjectContext ctxProject = ProjectContext.get(ctx);
		Layer selectedLayer = ctxProject.getSelection();
		LayerPixelMask pmask = new LayerPixelMask(selectedLayer.getPosition());
		
		// The mask buffer is first filled with 0, the clipper region is rasterized onto it with
		// the mask fill revealed config, and then the clipper is set to null so it no longer
		// applies after the mask exists.
		if(clipperExists && !forceClear) { // take clipper elements into account
			SerializableRegion srrCoordSystem = new SerializableRegion(ctxProject.getClipper()); 
			pmask.setBufferFill(0);
			
			LayersRasterizer rasterizer = new LayersRasterizer(ctxProject);
			rasterizer.applyOnMask(pmask,
					new CanvasDrawablePath(srrCoordSystem, settings.buildMaskFillRevealedConfig()), null);
			
			ctxProject.setClipper(null);
		}
		
		// The new mask replaces whatever the layer held before, and the history entry is pushed
		// only after the mask is attached.
		selectedLayer.setPixelMask(pmask);
		ctxProject.pushHistory(ProjectHistoryType.mask_created);
	}

}
