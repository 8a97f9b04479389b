/*
 * Maps each tablet tool to its toolbar button id and the ids of the panels that belong to it;
 * several panels, such as the selection operation actions panel, are shared by five tools.
 */
package com.fenlerel.msgs.tablet.components;

import com.fenlerel.msgs.tablet.R;

enum ToolType {
	MOVE_OBJECT(R.id.btnMoveObject, R.id.actionsPanel, R.id.moveObjectOptions, R.id.moveObjectActions, R.id.selectionOperationsOtherTools, R.id.selectionOperationActionsPanel, R.id.colorsPanel),
	MOVE_PAGE(R.id.btnMovePage, R.id.movePageOptions),
	BRUSH(R.id.btnBrush, R.id.brushOptions, R.id.swatchesPanel, R.id.selectionOperationsOtherTools, R.id.selectionOperationActionsPanel, R.id.colorsPanel),
	TEXT(R.id.btnText, R.id.selectionOperationsOtherTools, R.id.selectionOperationActionsPanel, R.id.colorsPanel, R.id.textToolOps),
	SELECTION(R.id.btnSelect, R.id.actionsPanel, R.id.selectionOptions, R.id.selectionActions, R.id.selectionSubToolsHolder, R.id.selectionOperationsPanel, R.id.selectionOperationActionsPanel, R.id.colorsPanel),
	CROP(R.id.btnCrop, R.id.cropSubToolsHolder, R.id.cropRatioPanel, R.id.actionsPanel, R.id.cropOptions, R.id.cropActions),
	ERASE(R.id.btnErase, R.id.eraseOptions, R.id.selectionOperationsOtherTools, R.id.selectionOperationActionsPanel);

	private final int mBtnId;
	private final int[] mPanelIds;

	/**
	 * The first id is the button and the varargs rest are panels, so MOVE_PAGE has exactly one
	 * panel.
	 */
	ToolType(int id, int ... panelIds)
	{
		mBtnId = id;
		mPanelIds = panelIds;
	}

	public int getBtnId() {
		return mBtnId;
	}

	/**
	 * Returns the stored array itself, so callers must not change its contents or every later use
	 * of that constant sees the change.
	 */
	public int[] getPanelIds() {
		return mPanelIds;
	}
}
