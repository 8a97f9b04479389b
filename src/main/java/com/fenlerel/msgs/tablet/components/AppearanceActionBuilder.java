/*
 * Builds layer-panel actions that follow the current appearance mode. Each build method asks the
 * shared ActionBuilder for the same operation from five selection sources (data, mask, opacity,
 * adjustment, blend) and wraps the five results in one AppearanceLayersAction. The five
 * sub-actions are created once, at build time. Which of them runs is decided later, each time the
 * wrapper is queried or executed, from the Appearance passed in here.
 */
package com.fenlerel.msgs.tablet.components;

import com.fenlerel.msgs.ui.actions.ActionBuilder;
import com.fenlerel.msgs.ui.actions.LayersAction;

class AppearanceActionBuilder
{
	/**
	 * Shared with every wrapper built here, so a later mode change on this Appearance redirects
	 * all of them.
	 */
	private Appearance mAppearance;
	private ActionBuilder mActionBuilder;


	public AppearanceActionBuilder(Appearance appearance, ActionBuilder actionBuilder)
	{
		mAppearance = appearance;
		mActionBuilder = actionBuilder;
	}


	/**
	 * Copy, cut and delete follow the same pattern and use the wrapper constructor whose log flag
	 * defaults to false.
	 */
	public LayersAction buildAppearanceCopy()
	{
		LayersAction layerAction = mActionBuilder.getSelectionData().buildCopy();
		LayersAction maskAction = mActionBuilder.getSelectionMask().buildCopy();
		LayersAction opacityAction = mActionBuilder.getSelectionOpacity().buildCopy();
		LayersAction adjustmentAction = mActionBuilder.getSelectionAdjustment().buildCopy();
		LayersAction blendAction = mActionBuilder.getSelectionBlend().buildCopy();

		LayersAction resultingAction = new AppearanceLayersAction(mAppearance, layerAction, maskAction, opacityAction, adjustmentAction, blendAction);
		return resultingAction;
	}


	public LayersAction buildAppearanceCut()
	{
		LayersAction layerAction = mActionBuilder.getSelectionData().buildCut();
		LayersAction maskAction = mActionBuilder.getSelectionMask().buildCut();
		LayersAction opacityAction = mActionBuilder.getSelectionOpacity().buildCut();
		LayersAction adjustmentAction = mActionBuilder.getSelectionAdjustment().buildCut();
		LayersAction blendAction = mActionBuilder.getSelectionBlend().buildCut();

		LayersAction resultingAction = new AppearanceLayersAction(mAppearance, layerAction, maskAction, opacityAction, adjustmentAction, blendAction);
		return resultingAction;
	}


	public LayersAction buildAppearanceDelete()
	{
		LayersAction layerAction = mActionBuilder.getSelectionData().buildDelete();
		LayersAction maskAction = mActionBuilder.getSelectionMask().buildDelete();
		LayersAction opacityAction = mActionBuilder.getSelectionOpacity().buildDelete();
		LayersAction adjustmentAction = mActionBuilder.getSelectionAdjustment().buildDelete();
		LayersAction blendAction = mActionBuilder.getSelectionBlend().buildDelete();

		LayersAction resultingAction = new AppearanceLayersAction(mAppearance, layerAction, maskAction, opacityAction, adjustmentAction, blendAction);
		return resultingAction;
	}


	/**
	 * Only this method passes true as the last constructor argument, setting the wrapper's log
	 * flag. The five sub-actions are otherwise gathered exactly as in the other methods.
	 */
	public LayersAction buildAppearanceToggleVisibility()
	{
		LayersAction layerAction = mActionBuilder.getSelectionData().buildToggleVisibility();
		LayersAction maskAction = mActionBuilder.getSelectionMask().buildToggleVisibility();
		LayersAction opacityAction = mActionBuilder.getSelectionOpacity().buildToggleVisibility();
		LayersAction adjustmentAction = mActionBuilder.getSelectionAdjustment().buildToggleVisibility();
		LayersAction blendAction = mActionBuilder.getSelectionBlend().buildToggleVisibility();

		LayersAction resultingAction = new AppearanceLayersAction(mAppearance, layerAction, maskAction, opacityAction, adjustmentAction, blendAction, true);
		return resultingAction;
	}
}
