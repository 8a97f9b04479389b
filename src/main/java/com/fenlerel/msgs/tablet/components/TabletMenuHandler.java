/*
 * Supplies the tablet action bar's contents to the shared menu handler: a short visible row (full
 * screen, undo, redo and, when needed, unlock) and a longer overflow list of clipboard, selection,
 * transform and view actions split by separators. The private action classes forward their work to
 * the main activity given through setActivity, so that call must come before any of them runs.
 */
package com.fenlerel.msgs.tablet.components;

import android.content.Context;
import android.view.View;

import com.fenlerel.msgs.editor.actions.ProjectActionBuilder;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.tablet.MainActivity;
import com.fenlerel.msgs.tablet.R;
import com.fenlerel.msgs.ui.actions.ActionBuilder;
import com.fenlerel.msgs.ui.actions.LayersAction;
import com.fenlerel.msgs.ui.components.FilterLayerView;
import com.fenlerel.msgs.ui.main.MenuHandler;
import com.fenlerel.msgs.ui.registration.TargetConfig;
import com.fenlerel.msgs.ui.registration.registration.TrialManager;
import com.fenlerel.msgs.utils.AnalyticsItem;

public class TabletMenuHandler extends MenuHandler {
	/**
	 * Activity that the inner actions and the paste callback call into; it stays null until
	 * setActivity is called.
	 */
	private MainActivity mActivity;

	public TabletMenuHandler(Context context, View rname) {
		super(context, rname);
	}

	@Override
	protected LayersAction[] getVisibleActions(ActionBuilder builder) {
		LayersAction actions[];

		// The fourth slot holds the unlock action only when registration is enabled and not yet
		// purchased, otherwise null. Because && binds tighter than || and both bind tighter than
		// ?:, hasRegistration true with no purchase gives false || false, so buildUnlock is
		// chosen, while hasRegistration false yields null whatever the purchase state.
		actions = new LayersAction[] { new LayerActionFullScreen(), builder.buildUndo(getEditor()),
				builder.buildRedo(getEditor()), TargetConfig.hasRegistration && TrialManager.isPurchased(builder.getContext())
						|| !TargetConfig.hasRegistration ? null : builder.buildUnlock() };

		return actions;
	}

	@Override
	protected LayersAction[] buildOverflowActions(ActionBuilder builder) {
		// Separators use -1 for both icon and title, and the last entry is a typed null kept as
		// the crash action's slot.
		LayersAction actions[] = new LayersAction[] { builder.buildClipperOrLayerCut(),
				builder.buildClipperOrLayerCopy(),
				builder.buildPasteWithCallback(ProjectActionBuilder.PasteType.pixels, new Runnable() {
					public void run() {
						// Presses the move-object button through the activity's click handler once
						// pixels are pasted, so the pasted content can be positioned straight
						// away.
						mActivity.onClick(mActivity.findViewById(R.id.btnMoveObject));
					}
				}), new LayersActionSeparator(-1, -1), builder.buildSelectArtwork(), builder.buildSelectArtworkInverse(),
				builder.buildSelectArtworkDeselect(), new LayersActionSeparator(-1, -1), builder.buildResetTransform(),
				new LayersActionSeparator(-1, -1), new LayersActionToggleHistogram(), new LayersActionSeparator(-1, -1),
				new LayerActionShowFilters(), new LayersActionSeparator(-1, -1), new LayerActionSwitchToolbars(),
				new LayersActionSeparator(-1, -1),
				// slot reserved for the crash action
				(LayersActionCrash) null };
		return actions;
	}

	private class LayersActionToggleHistogram extends LayersAction {
		LayersActionToggleHistogram() {
			super(R.drawable.ab_histogram, R.string.action_histogram, AnalyticsItem.ButtonPressed
					.setLabel("histogram"));
		}

		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public void execute() {
			mActivity.toggleHistogram();
		}
	}

	private class LayerActionShowFilters extends LayersAction {
		protected LayerActionShowFilters() {
			super(R.drawable.mt_filter, R.string.action_filter, AnalyticsItem.ButtonOverflowMenu
					.setLabel("filters"));
		}

		@Override
		public boolean isEnabled() {
			ProjectContext projectContext = ProjectContext.get(TabletMenuHandler.this.getContext());
			// A missing project context gives a null layer, and the instanceof test then rejects
			// it too, so filters are offered only for a non-empty image layer.
			Layer layer = projectContext == null ? null : projectContext.getSelection();

			return projectContext != null && layer != null && layer instanceof LayerImage && !layer.isEmpty();
		}

		@Override
		public void execute() {
			FilterLayerView.showAsDialog(TabletMenuHandler.this.getContext(), mActivity.getEditor());
		}
	}

	private class LayerActionFullScreen extends LayersAction {
		protected LayerActionFullScreen() {
			super(R.drawable.ab_full_screen, R.string.menu_option_fullscreen, AnalyticsItem.ButtonPressed
					.setLabel("fullScreen"));
		}

		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public void execute() {
			mActivity.switchFullScreen();
		}
	}

	private class LayerActionSwitchToolbars extends LayersAction {
		protected LayerActionSwitchToolbars() {
			super(R.drawable.ab_toggle_toolbar_column, R.string.switch_toolbars, AnalyticsItem.ButtonPressed
					.setLabel("switchToolbars"));
		}

		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public void execute() {
			mActivity.switchToolbars();
		}
	}

	/**
	 * Must be called before any action built here executes, since each dereferences mActivity.
	 */
	public void setActivity(MainActivity activity) {
		mActivity = activity;
	}
}
