/*
 * Ties each selection-mode button, by its view id, to a SettingRegionOp. New maps to replace and
 * add to union, while difference, intersect and exclude map to difference, intersect and xor.
 */
package com.fenlerel.msgs.tablet.components;

import com.fenlerel.msgs.tablet.R;
import com.fenlerel.msgs.ui.editor.tools.SettingRegionOp;

enum SelectionMode
{
	NEW(R.id.btnSelectionNew, SettingRegionOp.replace),
	ADD(R.id.btnSelectionAdd, SettingRegionOp.union),
	DIFFERENCE(R.id.btnSelectionDiff, SettingRegionOp.difference),
	INTERSECT(R.id.btnSelectionIntersect, SettingRegionOp.intersect),
	EXCLUDE(R.id.btnSelectionExclude, SettingRegionOp.xor);

	private final int mBtnId;
	private final SettingRegionOp mRegionOp;

	private SelectionMode(int btnId, SettingRegionOp regionOp)
	{
		mBtnId = btnId;
		mRegionOp = regionOp;
	}


	public int getBtnId()
	{
		return mBtnId;
	}


	public SettingRegionOp getRegionOp()
	{
		return mRegionOp;
	}
}
