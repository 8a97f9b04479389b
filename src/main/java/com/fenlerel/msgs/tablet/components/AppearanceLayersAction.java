/*
 * Wraps five alternative layer actions and forwards getResource, isEnabled and execute to
 * whichever one matches the appearance mode at the moment of the call. The mode is read again on
 * each call, so a mode change between an isEnabled check and execute makes execute run a different
 * action than the one checked.
 */
package com.fenlerel.msgs.tablet.components;

import com.fenlerel.msgs.ui.actions.LayersAction;
import com.fenlerel.msgs.utils.AnalyticsItem;
import com.fenlerel.msgs.utils.MsgsLogger;

class AppearanceLayersAction extends LayersAction
{
	public static final MsgsLogger logger = MsgsLogger.get(AppearanceLayersAction.class);

	private LayersAction layersAction;
	private LayersAction maskAction;
	private LayersAction opacityAction;
	private LayersAction adjustmentAction;
	private LayersAction blendAction;
	private boolean log;

	private final Appearance appearance;


	public AppearanceLayersAction(Appearance appearance, LayersAction _layersAction, LayersAction _maskAction, LayersAction _opacityAction, LayersAction _adjustmentAction, LayersAction _blendAction)
	{
		this(appearance, _layersAction, _maskAction, _opacityAction, _adjustmentAction, _blendAction, false);
	}


	public AppearanceLayersAction(Appearance appearance, LayersAction _layersAction, LayersAction _maskAction, LayersAction _opacityAction, LayersAction _adjustmentAction, LayersAction _blendAction,
			boolean log)
	{
		// Delegates to the private constructor, which passes -1 for resource and title to the
		// superclass. The real resource comes from the selected sub-action through the getResource
		// override.
		this(appearance, -1, -1);
		this.log = log;
		layersAction = _layersAction;
		maskAction = _maskAction;
		opacityAction = _opacityAction;
		adjustmentAction = _adjustmentAction;
		blendAction = _blendAction;
	}


	private AppearanceLayersAction(Appearance appearance, int resource, int title)
	{
		super(resource, title, AnalyticsItem.DEFAULT.setLabel("tabletLayerAction"));
		this.appearance = appearance;
	}


	@Override
	public int getResource()
	{
		LayersAction current = null;
		switch(appearance.getAppearanceMode()) {
		case LAYER: current = layersAction;
		break;
		case MASK: current = maskAction;
		break;
		case OPACITY: current = opacityAction;
		break;
		case ADJUSTMENT: current = adjustmentAction;
		break;
		case BLEND: current = blendAction;
		break;
		}
		// A mode not handled by the switch, or a null sub-action for the matched mode, yields -1.
		return current != null ? current.getResource() : -1;
	}


	@Override
	public boolean isEnabled()
	{
		LayersAction current = null;
		switch(appearance.getAppearanceMode()) {
		case LAYER: current = layersAction;
		break;
		case MASK: current = maskAction;
		break;
		case OPACITY: current = opacityAction;
		break;
		case ADJUSTMENT: current = adjustmentAction;
		break;
		case BLEND: current = blendAction;
		break;
		}
		// Uses the same selection as getResource; with no matching sub-action the wrapper reports
		// itself disabled.
		return current != null && current.isEnabled();
	}


	@Override
	public void execute()
	{
		LayersAction current = null;
		switch(appearance.getAppearanceMode()) {
		case LAYER: current = layersAction;
		break;
		case MASK: current = maskAction;
		break;
		case OPACITY: current = opacityAction;
		break;
		case ADJUSTMENT: current = adjustmentAction;
		break;
		case BLEND: current = blendAction;
		break;
		}
		// With nothing selected execute does nothing, and it does not check isEnabled before
		// delegating.
		if (current != null) {
			current.execute();
		}
	}
}
