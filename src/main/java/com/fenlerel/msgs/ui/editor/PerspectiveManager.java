/*
 * Owns one instance of each editor perspective and switches among them, so at most one is active
 * and its toolbars fill the editor's toolbar slots. Tools are started through the editor with a
 * completion callback that then starts the matching perspective. Project-context and detector
 * events trigger refreshes or a fallback to the main perspective. The working context (image or
 * pixel mask) decides which main perspective is used and which perspectives are relevant, and
 * startPerspective throws if asked for one that does not match. Perspectives reach this manager
 * through the Context, which must implement PerspectiveManagerWrapper.
 */
package com.fenlerel.msgs.ui.editor;

import android.content.Context;

import com.fenlerel.msgs.editor.AllowToolChecker;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.editor.settings.LayerPropertyType;
import com.fenlerel.msgs.editor.classic.Tool;
import com.fenlerel.msgs.ui.editor.perspective.DrawOnLayerPerspective;
import com.fenlerel.msgs.ui.editor.perspective.DrawOnPmPerspective;
import com.fenlerel.msgs.ui.editor.perspective.EraseOnLayerPerspective;
import com.fenlerel.msgs.ui.editor.perspective.EraseOnPmPerspective;
import com.fenlerel.msgs.ui.editor.perspective.FiltersRendererPerspective;
import com.fenlerel.msgs.ui.editor.perspective.MainPerspective;
import com.fenlerel.msgs.ui.editor.perspective.Perspective;
import com.fenlerel.msgs.ui.editor.perspective.PixMaskMainPerspective;
import com.fenlerel.msgs.ui.editor.perspective.RatioCropPerspective;
import com.fenlerel.msgs.ui.editor.perspective.SelectionPerspective;
import com.fenlerel.msgs.ui.editor.perspective.TextPerspective;
import com.fenlerel.msgs.ui.main.ActionModeStarter;
import com.fenlerel.msgs.utils.MsgsLogger;

public class PerspectiveManager implements ProjectContextListener, Editor.DetectorListener {
	public static final MsgsLogger logger = MsgsLogger.get(PerspectiveManager.class);
	private EditorWrapper editorWrapper;
	private ActionModeStarter starter;
	private Perspective activePerspective;
	/**
	 * Starts in image mode; it drives startMainPerspective's choice and each CommonPerspective's
	 * isRelevant check.
	 */
	private WorkingContext workingContext = WorkingContext.image;
	/**
	 * Property whose widget is forced to pop up; null means none, and it is cleared once the
	 * selection becomes empty.
	 */
	private LayerPropertyType propertyType = null;

	/**
	 * Built once in the constructor and reused, so each perspective keeps its lazily built
	 * toolbars across switches.
	 */
	private Perspective layerMainPerspective, layerDrawPerspective, layerErasePerspective, textPerspective,
			cropPerspective, filterPerspective, selectionPerspective,

			pixMaskMainPerspective, drawOnPmPerspective, eraseOnPmPerspective;

	public PerspectiveManager(ActionModeStarter starter, EditorWrapper editorWrapper) {
		this.editorWrapper = editorWrapper;
		this.starter = starter;

		// Perspectives must exist before the listeners below are registered, since both callbacks
		// read them.
		preparePerspectives();
		ProjectContext.addListner(getContext(), this);
		editorWrapper.getEditor().setDetectorListener(this);
	}

	public LayerPropertyType getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(LayerPropertyType type) {
		this.propertyType = type;
	}

	public Perspective getActivePerspective() {
		return activePerspective;
	}

	public Editor getEditor() {
		return editorWrapper.getEditor();
	}

	public Context getContext() {
		return editorWrapper.getContext();
	}

	private void preparePerspectives() {
		layerMainPerspective = new MainPerspective(getEditor());
		layerDrawPerspective = new DrawOnLayerPerspective(getEditor());
		layerErasePerspective = new EraseOnLayerPerspective(getEditor());
		textPerspective = new TextPerspective(getEditor());
		cropPerspective = new RatioCropPerspective(getEditor());
		selectionPerspective = new SelectionPerspective(getEditor());
		pixMaskMainPerspective = new PixMaskMainPerspective(getEditor());
		drawOnPmPerspective = new DrawOnPmPerspective(getEditor());
		eraseOnPmPerspective = new EraseOnPmPerspective(getEditor());
		filterPerspective = new FiltersRendererPerspective(getEditor());
	}

	public WorkingContext getWorkingContext() {
		return workingContext;
	}

	/**
	 * Switches mode, copies the mode's property type into the manager that the Context resolves
	 * to, then triggers a project-context update; when listeners are notified,
	 * onProjectContextChange replaces an active perspective that no longer matches the mode.
	 */
	public void setWorkingContext(WorkingContext workingContext) {
		this.workingContext = workingContext;
		PerspectiveManager.get(getContext()).setPropertyType(workingContext.getPropertyType());
		ProjectContext.get(getContext()).triggerUpdate();
	}

	/**
	 * Starts a tool with no permission check and no follow-up perspective.
	 */
	public void startTool(Tool detector) {
		getEditor().startTool(detector, AllowToolChecker.ALWAYS, null);
	}

	public void startTool(Tool detector, AllowToolChecker checker) {
		getEditor().startTool(detector, checker, null);
	}

	/**
	 * The perspective switch is deferred to the editor's completion callback rather than done
	 * here.
	 */
	public void startTool(Tool detector, AllowToolChecker checker, final Perspective perspective) {
		getEditor().startTool(detector, checker, new Runnable() {

			@Override
			public void run() {
				startPerspective(perspective);
			}
		});
	}

	/**
	 * Null is ignored, and an irrelevant perspective (wrong working context) throws. Requesting
	 * the already active one only calls onPerspectiveRestart, without rebuilding toolbars or
	 * action mode.
	 */
	public void startPerspective(Perspective perspective) {
		if (perspective != null) {
			if (perspective.isRelevant()) {
				if (perspective.equals(activePerspective)) {
					perspective.onPerspectiveRestart();
				} else {

					if (activePerspective != null) {
						// The outgoing perspective is stopped before the field changes, so, for
						// example, the filter perspective can put the editor view back.
						activePerspective.onPerspectiveStop();
					}

					activePerspective = perspective;
					activePerspective.onPerspectiveStart();

					// This first refresh only reaches toolbars already built; a new
					// CommonPerspective builds them lazily in the getToolbar call below, which is
					// why refresh runs again after setToolbars.
					activePerspective.refresh();

					// Any running action mode is ended before a new one may start.
					starter.finishActionMode();
					if (perspective.isActionMode()) {
						// Action-mode perspectives hide the layers panel and open an action mode
						// titled with the perspective's string resource, whose callback returns to
						// the main perspective.
						editorWrapper.setLayersViewVisible(false);
						starter.startMode(perspective.getTitle(), new Runnable() {

							@Override
							public void run() {
								startMainPerspective();
							}
						});
					}

					editorWrapper.setToolbars(activePerspective.getToolbar(), activePerspective.getAuxxToolbar());
					activePerspective.refresh();
				}
			} else {
				throw new RuntimeException("Perspective is not consistent with context");
			}
		}
	}

	public EditorWrapper getEditorWrapper() {
		return editorWrapper;
	}

	public void setLayersViewVisible(boolean isVisible) {
		editorWrapper.setLayersViewVisible(isVisible);
	}

	/**
	 * Does nothing without a project context. Otherwise it selects the zoom tool and then the main
	 * perspective of the current working context; any working context other than image or
	 * pixelmask starts nothing.
	 */
	public void startMainPerspective() {
		ProjectContext ctx = ProjectContext.get(getContext());
		if (ctx != null) {
			switch (getWorkingContext()) {
				case image:
					getEditor().startTool(getDetectorsSet().getZoomTool(), AllowToolChecker.ALWAYS,
							startPerspectiveRunnable(getLayerMainPerspective()));
					break;
				case pixelmask:
					getEditor().startTool(getDetectorsSet().getZoomTool(), AllowToolChecker.ALWAYS,
							startPerspectiveRunnable(getPixMaskMainPerspective()));
					break;
			}
		}
	}

	/**
	 * Wraps startPerspective for use as the editor's tool-start callback.
	 */
	public Runnable startPerspectiveRunnable(final Perspective perspective) {
		return new Runnable() {
			@Override
			public void run() {
				startPerspective(perspective);
			}
		};
	}

	public Editor.DetectorsSet getDetectorsSet() {
		return editorWrapper.getEditor().getDetectorsSet();
	}

	/**
	 * Returns true, meaning the back press is consumed, only when the active perspective is in
	 * action mode, after ending that mode.
	 */
	public boolean handleBackButton() {
		if ((activePerspective != null) && activePerspective.isActionMode()) {
			starter.finishActionMode();
			return true;
		} else {
			return false;
		}
	}

	public Perspective getLayerMainPerspective() {
		return layerMainPerspective;
	}

	public Perspective getLayerDrawPerspective() {
		return layerDrawPerspective;
	}

	public Perspective getLayerErasePerspective() {
		return layerErasePerspective;
	}

	public Perspective getTextPerspective() {
		return textPerspective;
	}

	public Perspective getSelectionPerspective() {
		return selectionPerspective;
	}

	public Perspective getPixMaskMainPerspective() {
		return pixMaskMainPerspective;
	}

	public Perspective getDrawOnPmPerspective() {
		return drawOnPmPerspective;
	}

	public Perspective getEraseOnPmPerspective() {
		return eraseOnPmPerspective;
	}

	public Perspective getCropPerspective() {
		return cropPerspective;
	}

	public Perspective getFilterPerspective() {
		return filterPerspective;
	}

	public void toggleHistogram() {
		boolean visible = !editorWrapper.isTopWidgetsWrapperVisible();
		editorWrapper.setTopWidgetsVisible(visible);
		editorWrapper.setHistogramToTopWidgets();
	}

	public boolean isInActionMode() {
		return (activePerspective != null) && activePerspective.isActionMode();
	}

	public static interface PerspectiveManagerWrapper {
		public abstract PerspectiveManager getPerspectiveManager();
	}

	/**
	 * Resolves the manager from a context implementing PerspectiveManagerWrapper; any other
	 * context yields null, so callers here need such a context.
	 */
	public static PerspectiveManager get(Context context) {
		if (context instanceof PerspectiveManagerWrapper) {
			return ((PerspectiveManagerWrapper) context).getPerspectiveManager();
		} else {
			return null;
		}
	}

	/**
	 * Selects the crop-ratio tool, then the crop perspective.
	 */
	public void requestCrop() {
		getEditor().startTool(getDetectorsSet().getCropRatioTool(), AllowToolChecker.ALWAYS,
				startPerspectiveRunnable(getCropPerspective()));
	}

	/**
	 * Selects the layer transform tool while showing the image main perspective, whose toolbar
	 * already offers that tool.
	 */
	public void requestTransform() {

		Tool tool = getDetectorsSet().getTransformLayers();
		final Perspective perspective = getLayerMainPerspective();

		getEditor().startTool(tool, AllowToolChecker.ALWAYS, startPerspectiveRunnable(perspective));
	}

	/**
	 * Records the property, hides the layers panel and triggers a context update so listeners see
	 * the new property type.
	 */
	public void forceWidgetToPopup(LayerPropertyType type) {

		setPropertyType(type);
		setLayersViewVisible(false);

		ProjectContext.get(getContext()).triggerUpdate();
	}

	/**
	 * Keeps the active perspective's toolbar state in step with the editor's current tool.
	 */
	@Override
	public void onDetectorChanged() {
		if (activePerspective != null) {
			activePerspective.refresh();
		}
	}

	@Override
	public void onProjectContextChange() {

		// Falls back to the main perspective when none is active or the active one no longer
		// matches the working context.
		if ((activePerspective == null) || !activePerspective.isRelevant()) {
			startMainPerspective();
		}

		ProjectContext ctx = ProjectContext.get(getContext());
		// Clears a forced property once nothing is selected; a re-triggered update finds
		// propertyType null, so this branch cannot repeat.
		if (ctx.getSelectionUtil().isEmpty() && (propertyType != null)) {
			propertyType = null;
			ctx.triggerUpdate();
		}

		// In image mode, having the transform tool active while the project has a clipper restarts
		// the main perspective, which also reselects the zoom tool.
		if ((workingContext == WorkingContext.image)
				&& getEditor().getTool().equals(getEditor().getDetectorsSet().getTransformLayers())
				&& (ctx.getClipper() != null)) {
			startMainPerspective();
		}
	}
}
