/*
 * Filter action mode for an image layer. On start it records which layer is selected and its
 * last-modified value, then swaps the editor view for a FilterLayerView; on stop it swaps back. It
 * returns to the main perspective when applying ends, or when the selection stops being that same
 * unmodified image layer.
 */
package com.fenlerel.msgs.ui.editor.perspective;

import android.view.View;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.ui.components.FilterLayerView;
import com.fenlerel.msgs.ui.editor.PerspectiveManager;
import com.fenlerel.msgs.ui.editor.tools.EditorToolbarBuilder;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.utils.ViewUtils;

public class FiltersRendererPerspective extends CommonPerspective implements
		FilterLayerView.Listener, ProjectContextListener {
	public static final MsgsLogger logger = MsgsLogger.get(FiltersRendererPerspective.class);

	private FilterLayerView filterLayerView;
	/**
	 * Snapshot of the selected layer taken at start and compared on each context change.
	 */
	private String startLayerId;
	private long startLastModified;
	
	public FiltersRendererPerspective(Editor editor) {
		super(editor, true, WorkingContext.image);
		
		setTitle(R.string.action_filter);
		filterLayerView = new FilterLayerView(getContext(), false, editor);
		filterLayerView.setListener(this);
		
		// Registered for this instance's whole lifetime, so the callback below first checks that
		// this perspective is the active one.
		ProjectContext.addListner(getContext(), this);
	}
	
	@Override
	public void onPerspectiveStart() {
		super.onPerspectiveStart();
		
		// A selected layer must exist when this perspective starts.
		Layer selection = ProjectContext.get(getContext()).getSelection();
		startLayerId = selection.getId();
		startLastModified = selection.getLastModified();
		
		ViewUtils.replace(getEditor(), filterLayerView);
		filterLayerView.onStart();
	}

	@Override
	public void onPerspectiveStop() {
		ViewUtils.replace(filterLayerView, getEditor());
	}
	
	/**
	 * Restarting keeps the current filter view and the recorded snapshot untouched.
	 */
	@Override
	public void onPerspectiveRestart() {
	}

	@Override
	protected EditorToolbarBuilder.EditorToolbarWrapper buildToolbar() {
		// No main toolbar; because the cached value stays null, getToolbar calls this on every
		// request.
		return null;
	}

	@Override
	public View buildAuxToolbar() {
		return filterLayerView.getAuxxControls();
	}

	@Override
	public void onApplyOver() {
		finishPerspective();
	}
	
	private void finishPerspective() {
		PerspectiveManager.get(getContext()).startMainPerspective();
	}
	
	@Override
	public void onProjectContextChange() {
		if (equals(PerspectiveManager.get(getContext()).getActivePerspective())) {
			ProjectContext ctx = ProjectContext.get(getContext());
			if (ctx == null) {
				finishPerspective();
				
			} else {
				Layer selection = ctx.getSelection();
				
				// Each of these ends the session: no selection, a different layer id, a non-image
				// layer, or a changed last-modified value. For example, a snapshot value of 100
				// that becomes 101 after an edit triggers the last case.
				if (selection == null) {
					finishPerspective();

				} else if (! selection.getId().equals(startLayerId)) {
					finishPerspective();
					
				} else if (! (selection instanceof LayerImage)) {
					finishPerspective();
					
				} else if (selection.getLastModified() != startLastModified) {
					finishPerspective();
				}
			}
		}
	}
}
