/*
 * Builds a vertical strip with a popup area stacked above two overlapping horizontal toolbars. One
 * toolbar is shown while a layer is selected and offers working-context, mask-lock and property
 * buttons; the other is shown with no selection and offers layer-wide actions. The tools map holds
 * one popup view per property type. On each project context change, onProjectContextChange puts
 * the matching view into the popup area, shows or hides it according to toolsVisible, and swaps
 * which toolbar is visible. Button taps change toolsVisible and the PerspectiveManager's working
 * context or property type. When the selection is a group, a tap first offers to merge that group
 * instead of running the button's action.
 */
package com.fenlerel.msgs.ui.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.dlg.ConfirmUtil;
import com.fenlerel.msgs.editor.AllowToolChecker;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.layers.BlendMode;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.layers.LayerText;
import com.fenlerel.msgs.editor.layers.mask.LayerPixelMask;
import com.fenlerel.msgs.editor.model.LayerThumbnailDrawable;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.editor.settings.LayerPropertyType;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.ui.actions.ActionBuilder;
import com.fenlerel.msgs.ui.adjustments.AdjustmentsView;
import com.fenlerel.msgs.ui.components.WindowPopup;
import com.fenlerel.msgs.ui.editor.PerspectiveManager;
import com.fenlerel.msgs.ui.editor.tools.SettingBlendMode;
import com.fenlerel.msgs.ui.layers.LayersViewToggler;
import com.fenlerel.msgs.ui.tasks.MergeGroupTask;
import com.fenlerel.msgs.ui.toolbars.toolbar.VerticalSplitter;
import com.fenlerel.msgs.ui.toolbars.toolbar.gestures.ListenerHold;
import com.fenlerel.msgs.ui.toolbars.toolbar.gestures.ListenerTap;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbar;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarBtnDescriptor;
import com.fenlerel.msgs.utils.AnalyticsItem;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements ProjectContextListener so the popup and toolbars are rebuilt on context changes, and
 * ToolsBlend.Listener so picking a blend mode closes the popup.
 */
public class ContextToolbar extends LinearLayout implements ProjectContextListener, ToolsBlend.Listener {

	public static final MsgsLogger logger = MsgsLogger.get(ContextToolbar.class);

	private HorizontalToolbar toolbarSelectionLayer;
	private HorizontalToolbar toolbarSelectionNone;
	private FrameLayout wrapperPopups;

	/**
	 * Whether the popup area is shown. Button handlers, the back button and blend selection set
	 * it, and onProjectContextChange can override it: it forces true when the shown property type
	 * differs from the working context's, and false when the perspective manager has no property
	 * type.
	 */
	private boolean toolsVisible = false;

	/**
	 * One popup view per property type, filled in the constructor for data, pmask, opacity, fx and
	 * blend. The fx entry is later replaced by a splitter that wraps the adjustments view.
	 */
	private Map<LayerPropertyType, View> tools = new HashMap<LayerPropertyType, View>();

	public ContextToolbar(Context context, Editor editor, LayersViewToggler toggler) {
		super(context);
		setOrientation(VERTICAL);

		FrameLayout wrapperToolbars = new FrameLayout(getContext());
		this.wrapperPopups = new FrameLayout(getContext());
		// Stays hidden until the first onProjectContextChange decides what to show.
		wrapperPopups.setVisibility(View.GONE);

		// Property popups go above the toolbars.
		this.addView(this.wrapperPopups, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(wrapperToolbars, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		tools.put(LayerPropertyType.data, new ToolsImage(getContext(), editor));
		tools.put(LayerPropertyType.pmask, new ToolsMask(getContext(), editor.getSettings()));
		tools.put(LayerPropertyType.opacity, new ToolsOpacity(getContext()));
		// The field keeps the bare AdjustmentsView, so getAdjustmentsView still returns it after
		// convertToSplitter swaps the map entry for a splitter.
		adjustmentsView = new AdjustmentsView(getContext());
		tools.put(LayerPropertyType.fx, adjustmentsView);
		tools.put(LayerPropertyType.blend, new ToolsBlend(getContext(), this));

		// Gives the adjustments panel an initial height of 256 dp at the bottom of the splitter.
		convertToSplitter(LayerPropertyType.fx, GeometryUtils.dpToPx(256));

		////////////////////////////////////
		// Setting of the layer toolbar.

		this.toolbarSelectionLayer = new HorizontalToolbar(this.getContext(), ToolbarOptions.buildLayerToolbarOptions(this.getContext()));

		toolbarSelectionLayer.addButton(new ToggleLayersBtn(toggler));
		// This button's icon is chosen at draw time from the selected layer (see getResource and
		// getDrawable), so the icon passed here is only used for analytics.
		toolbarSelectionLayer.addButton(new ToolTypeButton(R.drawable.snb_gallery, R.string.layer_toolbar_btn_image, WorkingContext.image));
		toolbarSelectionLayer.addButton(new LockUnlockButton());
		toolbarSelectionLayer.addButton(new ToolTypeButton(R.drawable.lt_mask_pixel, R.string.layer_toolbar_btn_pmask, WorkingContext.pixelmask));
		toolbarSelectionLayer
				.addButton(new PropertyButton(R.drawable.lt_opacity, R.string.layer_toolbar_btn_opacity, LayerPropertyType.opacity));
		toolbarSelectionLayer.addButton(new PropertyButton(R.drawable.lt_adjustment, R.string.layer_toolbar_btn_fx, LayerPropertyType.fx));
		toolbarSelectionLayer.addButton(new PropertyButton(R.drawable.bm_normal, R.string.layer_toolbar_btn_blend, LayerPropertyType.blend));

		////////////////////////////////////
		// Setting of the toolbar shown when no layer is selected.

		ActionBuilder builder = new ActionBuilder(getContext());
		// Uses the same options as the layer toolbar, so swapping between the two keeps one look.
		this.toolbarSelectionNone = new HorizontalToolbar(this.getContext(), ToolbarOptions.buildLayerToolbarOptions(this.getContext()));

		toolbarSelectionNone.addButton(new ToggleLayersBtn(toggler));
		toolbarSelectionNone.addButton(builder.buildNewLayer());
		toolbarSelectionNone.addButton(builder.buildMergeVisible(editor));
		toolbarSelectionNone.addButton(builder.buildFlatten(editor));
		toolbarSelectionNone.addButton(builder.buildSelectAll());

		// Both toolbars sit in one FrameLayout and overlap, so onProjectContextChange must keep
		// exactly one of them visible.
		wrapperToolbars.addView(this.toolbarSelectionLayer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		wrapperToolbars.addView(this.toolbarSelectionNone, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// From here on, this view receives onProjectContextChange for the project tied to this
		// context.
		ProjectContext.addListner(getContext(), this);
	}

	/**
	 * Assigned in the constructor, before the fx entry is wrapped in a splitter.
	 */
	private AdjustmentsView adjustmentsView;

	public AdjustmentsView getAdjustmentsView() {
		return this.adjustmentsView;
	}


	/**
	 * Replaces the map entry for type with a VerticalSplitter: pane A is an empty spacer and pane
	 * B is the original tool view. The type must already be in the map. Heights split the display
	 * so B gets initialHeight and A gets the rest; for example, a 1920 px display with 512 px for
	 * 256 dp gives A 1408 and B 512.
	 */
	private void convertToSplitter(LayerPropertyType type, int initialHeight) {
		VerticalSplitter split = new VerticalSplitter(getContext());
		split.setA(new View(getContext()));
		split.setB(tools.get(type));
		tools.put(type, split);

		Size size = GeometryUtils.getDisplaySize(getContext());
		split.setHeights(size.getHeight() - initialHeight, initialHeight);
	}

	@Override
	public void onProjectContextChange() {
		final ProjectContext context = getProjectContext();

		// The perspective manager's property type wins; the working context's own property type is
		// the fallback. For example, with no perspective property type and the image context
		// active, the image context's type picks the view.
		LayerPropertyType type = getPerspectiveManager().getPropertyType();
		if (type == null) {
			type = getWorkingContext().getPropertyType();
		}

		final View toolsView = tools.get(type);

		// When the chosen type equals the working context's type, toolsVisible keeps whatever
		// value the button handlers left.
		if (type != getWorkingContext().getPropertyType()) {
			toolsVisible = true;
		}

		// With no perspective property type, the fallback view is attached but always hidden.
		if (getPerspectiveManager().getPropertyType() == null) {
			toolsVisible = false;
		}

		// Clearing first keeps a single popup child and detaches the previous tool view, which is
		// needed because the same view may be added again below.
		this.wrapperPopups.removeAllViews();
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The splitter gets an explicit height: the display height minus the layer toolbar's
		// measured height. For example, 1920 - 112 = 1808 px. Before the first layout the toolbar
		// height is 0, so the splitter takes the full display height.
		if (toolsView instanceof VerticalSplitter) {
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, GeometryUtils.getDisplaySize(getContext()).getHeight()
					- toolbarSelectionLayer.getHeight());
		}

		this.wrapperPopups.addView(toolsView, layoutParams);
		this.wrapperPopups.setVisibility(toolsVisible ? VISIBLE : GONE);

		// A null selection shows the no-selection toolbar instead.
		boolean isLayerSelected = (context.getSelection() != null);
		this.toolbarSelectionLayer.setVisibility(isLayerSelected ? View.VISIBLE : View.GONE);
		this.toolbarSelectionNone.setVisibility(isLayerSelected ? View.GONE : View.VISIBLE);

		// Both toolbars are refreshed, even the hidden one, so button states reflect the
		// toolsVisible value just set.
		this.toolbarSelectionLayer.refresh();
		this.toolbarSelectionNone.refresh();
	}

	private ProjectContext getProjectContext() {
		return ProjectContext.get(getContext());
	}

	private PerspectiveManager getPerspectiveManager() {
		return PerspectiveManager.get(getContext());
	}

	/**
	 * Button that switches the editor's working context. Its icon, thumbnail, highlight and gray
	 * state are recomputed from the current selection on every query.
	 */
	private class ToolTypeButton implements HorizontalToolbarBtnDescriptor, ListenerTap, ListenerHold {

		private int res;
		private int title;

		private WorkingContext workingContext;

		private ToolTypeButton(final int res, final int title, final WorkingContext workingContext) {
			this.res = res;
			this.title = title;
			this.workingContext = workingContext;
		}

		@Override
		public int getTitle() {
			return this.title;
		}

		@Override
		public int getResource() {
			// Stays 0 when there is no project context. It also stays 0 for the image button on an
			// ordinary layer, whose look then comes from the thumbnail in getDrawable.
			int resource = 0;

			ProjectContext projectContext = getProjectContext();
			if (projectContext != null) {
				Layer selection = projectContext.getSelection();
				if (selection == null) {
					resource = R.drawable.snb_gallery;
				} else if ((this.workingContext == WorkingContext.image) && (selection instanceof LayerGroup)) {
					resource = R.drawable.la_group;
				} else if ((this.workingContext == WorkingContext.image) && (selection instanceof LayerText)) {
					resource = R.drawable.mt_text;
				} else if (this.workingContext != WorkingContext.image) {
					resource = this.res;
				}

			}
			return resource;
		}

		@Override
		public Bitmap getDrawableBitmap() {
			return null;
		}

		/**
		 * Returns a thumbnail of the selected layer, sized like the ab_about drawable. It returns
		 * null for no selection, groups and text layers, which use the icons from getResource
		 * instead.
		 */
		@Override
		public Drawable getDrawable() {
			ProjectContext projectContext = getProjectContext();
			Layer layer = projectContext.getSelection();

			if (layer == null || layer instanceof LayerGroup || layer instanceof LayerText) {
				return null;
			} else {
				return new LayerThumbnailDrawable(layer,
						GeometryUtils.getDrawableSize(ContextToolbar.this.getContext(), R.drawable.ab_about));
			}
		}

		@Override
		public String getStringTitle() {
			return null;
		}

		/**
		 * Highlighted only while the popup is closed and this button's context is the active
		 * working context; isOpen covers the popup-open case.
		 */
		@Override
		public boolean isSelected() {
			ProjectContext projectContext = getProjectContext();
			return !toolsVisible && projectContext != null && getWorkingContext() == workingContext;
		}

		@Override
		public boolean isOpen() {
			return toolsVisible && getCurrentPropertyType() == workingContext.getPropertyType();
		}

		@Override
		public boolean isCrossed() {
			ProjectContext projectContext = getProjectContext();
			return projectContext == null ? false : LayerPropertyType.isPropertyCrossed(workingContext.getPropertyType(),
					getProjectContext().getSelection());
		}

		@Override
		public boolean isGray() {
			ProjectContext projectContext = getProjectContext();
			return projectContext != null && !LayerPropertyType.isPropertyEnabled(workingContext.getPropertyType(),
					getProjectContext().getSelection());
		}

		@Override
		public boolean isInvisible() {
			return false;
		}

		/**
		 * If the selection is a group, the tap becomes a merge prompt and onToolTypeButton does
		 * not run.
		 */
		@Override
		public void onBtnClick(final Context context) {
			mergeIfGroupOrCallback(new Runnable() {
				@Override
				public void run() {
					onToolTypeButton(workingContext);
				}
			});

		}

		@Override
		public boolean onHold() {
			WindowPopup.tooltip(ContextToolbar.this, getResources().getString(getTitle()));
			return true;
		}

		@Override
		public AnalyticsItem getAnalyticsItem() {
			// Picks the analytics label from the icon passed to the constructor; any other icon
			// reports the unlabeled ButtonLayerTable item.
			return (res == R.drawable.snb_gallery) ? AnalyticsItem.ButtonLayerTable.setLabel("layerPressed")
					: ((res == R.drawable.lt_mask_pixel) ? AnalyticsItem.ButtonLayerTable.setLabel("layerPixelMask")
							: ((res == R.drawable.la_group) ? AnalyticsItem.ButtonLayerTable.setLabel("layerGroup")
									: ((res == R.drawable.mt_text) ? AnalyticsItem.ButtonLayerTable.setLabel("layerText")
											: AnalyticsItem.ButtonLayerTable)));
		}
	}

	/**
	 * Tapping the context whose property type is already current toggles the popup; any other
	 * context leaves toolsVisible unchanged. In both cases the working context is then set on the
	 * perspective manager.
	 */
	private void onToolTypeButton(final WorkingContext workingContext) {
		ProjectContext projectContext = getProjectContext();
		if (workingContext.getPropertyType() == getCurrentPropertyType()) {
			toolsVisible = !toolsVisible;
		}

		PerspectiveManager.get(getContext()).setWorkingContext(workingContext);
	}

	/**
	 * Handles three cases. If the popup is open on this property, it closes the popup, restores
	 * the working context's property type and reselects the single layer. If a different property
	 * is current, it opens the popup on this one. If the popup is closed and this property is
	 * already current, nothing changes.
	 */
	private void onPropertyButton(final LayerPropertyType propertyType) {
		ProjectContext projectContext = getProjectContext();
		if (toolsVisible && getCurrentPropertyType() == propertyType) {
			// Context menu for selected layer and clicked on property already selected. Close context menu.
			toolsVisible = false;
			WorkingContext toolType = getWorkingContext();
			getPerspectiveManager().setPropertyType(toolType.getPropertyType());
			projectContext.getSelectionUtil().select(projectContext.getSelectionUtil().getSingleLayer());
		} else if (getCurrentPropertyType() != propertyType) {
			toolsVisible = true;
			getPerspectiveManager().setPropertyType(propertyType);
			// Switches the editor to the preview detectors, with AllowToolChecker.ALWAYS, while a
			// property popup is open.
			getPerspectiveManager().getEditor().startTool(getPerspectiveManager().getDetectorsSet().getPreview(), AllowToolChecker.ALWAYS, null);
			// Requests a context update so onProjectContextChange attaches and shows the new
			// popup.
			projectContext.triggerUpdate();
		}
	}

	/**
	 * Button that opens or closes the popup for one layer property. Only isOpen shows its state;
	 * isSelected is always false.
	 */
	private class PropertyButton implements HorizontalToolbarBtnDescriptor, ListenerTap, ListenerHold {

		private int res;
		private int title;
		private LayerPropertyType propertyType;

		private PropertyButton(final int res, final int title, final LayerPropertyType propertyType) {
			this.res = res;
			this.title = title;
			this.propertyType = propertyType;
		}

		@Override
		public int getResource() {
			int result;
			ProjectContext projectContext = ProjectContext.get(getContext());
			if (projectContext != null && projectContext.getSelection() != null) {
				// The blend button mirrors the selected layer's current blend mode icon, looked up
				// through SettingBlendMode.find. Without a selection it falls back to the
				// constructor icon.
				if (this.propertyType == LayerPropertyType.blend) {
					BlendMode blendMode = projectContext.getSelection().getBlendMode();
					SettingBlendMode settingBlendMode = SettingBlendMode.find(blendMode);
					result = settingBlendMode.getResource();
				} else {
					result = this.res;
				}
			} else {
				result = this.res;
			}

			return result;
		}

		@Override
		public int getTitle() {
			return this.title;
		}

		@Override
		public Bitmap getDrawableBitmap() {
			return null;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

		@Override
		public String getStringTitle() {
			return null;
		}

		@Override
		public boolean isSelected() {
			return false;
		}

		@Override
		public boolean isOpen() {
			return getCurrentPropertyType() == this.propertyType && toolsVisible;
		}

		@Override
		public boolean isCrossed() {
			ProjectContext projectContext = ProjectContext.get(getContext());
			return projectContext == null ? false : LayerPropertyType
					.isPropertyCrossed(this.propertyType, getProjectContext().getSelection());
		}

		@Override
		public boolean isGray() {
			ProjectContext projectContext = ProjectContext.get(getContext());
			return projectContext != null && !LayerPropertyType.isPropertyEnabled(this.propertyType,
					getProjectContext().getSelection());
		}

		@Override
		public boolean isInvisible() {
			return false;
		}

		@Override
		public void onBtnClick(final Context context) {
			mergeIfGroupOrCallback(new Runnable() {
				@Override
				public void run() {
					ContextToolbar.this.onPropertyButton(propertyType);
				}
			});

		}

		@Override
		public boolean onHold() {
			WindowPopup.tooltip(ContextToolbar.this, getResources().getString(getTitle()));
			return true;
		}

		@Override
		public AnalyticsItem getAnalyticsItem() {
			// Maps each property type to a label; a type with no case returns null.
			AnalyticsItem ret = null;
			switch (this.propertyType) {
			case pmask:
				ret = AnalyticsItem.ButtonLayerTable.setLabel("pmask");
				break;
			case data:
				ret = AnalyticsItem.ButtonLayerTable.setLabel("data");
				break;
			case vmask:
				ret = AnalyticsItem.ButtonLayerTable.setLabel("vmask");
				break;
			case opacity:
				ret = AnalyticsItem.ButtonLayerTable.setLabel("opacity");
				break;
			case blend:
				ret = AnalyticsItem.ButtonLayerTable.setLabel("blend");
				break;
			case fx:
				ret = AnalyticsItem.ButtonLayerTable.setLabel("fx");
				break;
			}
			return ret;
		}
	}

	private WorkingContext getWorkingContext() {
		return PerspectiveManager.get(getContext()).getWorkingContext();
	}

	/**
	 * Returns the popup view registered for key. For fx this is the splitter, not the bare
	 * adjustments view.
	 */
	public View get(LayerPropertyType key) {
		return tools.get(key);
	}

	/**
	 * Returns true when the back press was consumed by closing an open popup. It resets the
	 * property type to the working context's type, then rebuilds the views directly rather than
	 * waiting for a context update.
	 */
	public boolean handleBackButton() {
		if (this.toolsVisible) {
			this.toolsVisible = false;
			getPerspectiveManager().setPropertyType(getPerspectiveManager().getWorkingContext().getPropertyType());
			onProjectContextChange();
			return true;
		}
		return false;
	}

	/**
	 * Button that only ever shows the layers view; it never hides it, and it is never grayed or
	 * highlighted.
	 */
	private class ToggleLayersBtn implements HorizontalToolbarBtnDescriptor, ListenerTap, ListenerHold {
		private LayersViewToggler toggler;

		private ToggleLayersBtn(LayersViewToggler toggler) {
			this.toggler = toggler;
		}

		@Override
		public int getResource() {
			return R.drawable.lt_layer_menu;
		}

		@Override
		public int getTitle() {
			return R.string.layer_toolbar_btn_show_layers;
		}

		@Override
		public Bitmap getDrawableBitmap() {
			return null;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

		@Override
		public String getStringTitle() {
			return null;
		}

		@Override
		public boolean isSelected() {
			return false;
		}

		@Override
		public boolean isOpen() {
			return false;
		}

		@Override
		public boolean isCrossed() {
			return false;
		}

		@Override
		public boolean isGray() {
			return false;
		}

		@Override
		public boolean isInvisible() {
			return false;
		}

		@Override
		public AnalyticsItem getAnalyticsItem() {
			return AnalyticsItem.ButtonLayerTable.setLabel("toggle_layers_view");
		}

		@Override
		public void onBtnClick(final Context context) {
			toggler.setLayersViewVisible(true);
		}

		@Override
		public boolean onHold() {
			WindowPopup.tooltip(ContextToolbar.this, getResources().getString(getTitle()));
			return true;
		}
	}

	/**
	 * Closes the popup and requests a context update so the blend button shows the new mode.
	 */
	@Override
	public void onBlendSelected() {
		this.toolsVisible = false;
		ProjectContext.get(getContext()).triggerUpdate();
	}

	/**
	 * Button that toggles whether the selected layer's pixel mask is locked. It is grayed when
	 * there is no context, no selection or no mask.
	 */
	private class LockUnlockButton implements HorizontalToolbarBtnDescriptor, ListenerTap, ListenerHold {

		@Override
		public int getResource() {
			if (getProjectContext() == null) {
				return R.drawable.la_link;
			}
			Layer selection = getProjectContext().getSelection();
			// Shows the linked icon when there is no mask or the mask is locked, and the unlinked
			// icon only for an unlocked mask.
			if (selection == null || selection.getPixelMask() == null || selection.getPixelMask().isLocked()) {
				return R.drawable.la_link;
			} else {
				return R.drawable.la_unlink;
			}
		}

		@Override
		public int getTitle() {
			return R.string.layer_toolbar_btn_lock_pmask;
		}

		@Override
		public Bitmap getDrawableBitmap() {
			return null;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

		@Override
		public String getStringTitle() {
			return null;
		}

		@Override
		public boolean isSelected() {
			return false;
		}

		@Override
		public boolean isOpen() {
			return false;
		}

		@Override
		public boolean isCrossed() {
			return false;
		}

		@Override
		public boolean isGray() {
			return getProjectContext() == null || getProjectContext().getSelection() == null
					|| getProjectContext().getSelection().getPixelMask() == null;
		}

		@Override
		public boolean isInvisible() {
			return false;
		}

		@Override
		public void onBtnClick(Context context) {
			Layer selection = getProjectContext().getSelection();

			LayerPixelMask mask = selection.getPixelMask();
			if (mask != null) {
				// Flips the lock, marks both the mask and the layer modified, and records a
				// mask_lock_changed history entry so the change can be undone.
				mask.setLocked(!mask.isLocked());
				mask.markModified();
				selection.markModified();
				getProjectContext().pushHistory(ProjectHistoryType.mask_lock_changed);
			}
		}

		@Override
		public boolean onHold() {
			WindowPopup.tooltip(ContextToolbar.this, getResources().getString(getTitle()));
			return true;
		}

		@Override
		public AnalyticsItem getAnalyticsItem() {
			return AnalyticsItem.ButtonLayerTable.setLabel("linkUnlink");
		}
	}

	/**
	 * Runs callback at once unless the selection is a layer group. For a group it does not run the
	 * callback at all: an empty group only shows an error toast, and any other group asks for
	 * confirmation and, on ok, merges it.
	 */
	private void mergeIfGroupOrCallback(Runnable callback) {
		boolean group = ProjectContext.get(getContext()).getSelection() instanceof LayerGroup;
		if (group) {
			Layer sel[] = new Layer[] { ProjectContext.get(getContext()).getSelection() };
			LayerGroup g = (LayerGroup) sel[0];
			if (g.getLayers().size() == 0) {
				Toast.makeText(getContext(), getContext().getString(R.string.err_empty_group), Toast.LENGTH_SHORT).show();
				return;
			}

			ConfirmUtil util = new ConfirmUtil(getContext());
			util.confirm(R.string.dlg_merge_group_title, R.string.dlg_merge_group_message, new ConfirmUtil.ConfirmListener() {
				@Override
				public void onResult(ConfirmUtil.ConfirmDialogResult result) {
					if (result == ConfirmUtil.ConfirmDialogResult.ok) {
						// Reads the selection again when the dialog answers, then merges it in a
						// MergeGroupTask that shows a toast when done.
						new MergeGroupTask(getContext(), (LayerGroup) ProjectContext.get(getContext()).getSelection(), new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getContext(), getContext().getString(R.string.msg_group_merged), Toast.LENGTH_SHORT).show();
							}
						}).start();
					}
				}
			});
		} else {
			callback.run();
		}
	}

	/**
	 * Returns the perspective manager's property type, which may be null when no property popup is
	 * chosen.
	 */
	private LayerPropertyType getCurrentPropertyType() {
		return getPerspectiveManager().getPropertyType();
	}
}
