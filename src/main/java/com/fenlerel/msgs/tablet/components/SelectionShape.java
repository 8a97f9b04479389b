/*
 * Ties selection toolbar buttons, by view id, to a ShapeType. Only RECT, ROUND_RECT and ELLIPSE
 * carry one; MOVE, LOCK and SELECT use the one-argument constructor, so getShape returns null for
 * them and callers must check.
 */
package com.fenlerel.msgs.tablet.components;

import com.fenlerel.msgs.editor.settings.ShapeType;
import com.fenlerel.msgs.tablet.R;

enum SelectionShape
{
	RECT(R.id.selectRect, ShapeType.rectangle),
	ROUND_RECT(R.id.selectRoundRect, ShapeType.rounded_rectangle),
	ELLIPSE(R.id.selectEllipse, ShapeType.oval),
	MOVE(R.id.selectionMove),
	LOCK(R.id.selectLock),
	SELECT(R.id.selectionShape);

	private final int mBtnId;
	private final ShapeType mShape;

	private SelectionShape(int btnId)
	{
		mBtnId = btnId;
		mShape = null;
	}


	private SelectionShape(int btnId, ShapeType shape)
	{
		mBtnId = btnId;
		mShape = shape;
	}


	public ShapeType getShape()
	{
		return mShape;
	}


	public int getBtnId()
	{
		return mBtnId;
	}
}
