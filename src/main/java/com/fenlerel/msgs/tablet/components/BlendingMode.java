/*
 * Links each blend button, by its view id, to a BlendMode, so code can go from a pressed button id
 * to its BlendMode or from a constant to its button.
 */
package com.fenlerel.msgs.tablet.components;

import com.fenlerel.msgs.editor.layers.BlendMode;
import com.fenlerel.msgs.tablet.R;

enum BlendingMode
{
	NORMAL(R.id.blendModeNormal, BlendMode.norm),
	LIGHT(R.id.blendModeLight, BlendMode.lighten),
	DARK(R.id.blendModeDark, BlendMode.darken),
	SATURATION(R.id.blendModeSaturation, BlendMode.screen);

	private final int mBtnId;
	private final BlendMode mBlendMode;


	private BlendingMode(int btnId, BlendMode blendMode)
	{
		mBtnId = btnId;
		mBlendMode = blendMode;
	}


	public int getBtnId()
	{
		return mBtnId;
	}


	public BlendMode getBlendMode()
	{
		return mBlendMode;
	}
}
