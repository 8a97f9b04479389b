/*
 * A text layer backed by one LayerTextAction, which supplies the bounds. As a
 * TransformableWithBounds it resizes by passing the new rect to the action, with a minimum size of
 * 1 by 1.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.fenlerel.msgs.editor.layers.actions.LayerTextAction;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.magnets.TransformableWithBounds;
import com.fenlerel.msgs.editor.classic.Layer;

public class LayerText extends Layer implements TransformableWithBounds {

	private LayerTextAction action;

	public LayerText(String name) {
		// The action starts as null here, so setAction must come before getAbsoluteBounds,
		// setBounds or copyImageData.
		this(new Matrix(), null, name);

	}

	public LayerText(Matrix position, LayerTextAction action, String name) {
		super(position, name);
		this.action = action;
	}

	@Override
	public RectF getAbsoluteBounds() {
		return GeometryUtils.getBounds(action.getBounds());
	}

	@Override
	public Layer copyImageData(String newName) {
		LayerText result = new LayerText(newName);
		result.setPosition(new Matrix(this.getPosition()));
		result.setAction((LayerTextAction) action.createCopy());
		return result;
	}

	public LayerTextAction getAction() {
		return action;
	}

	public void setAction(LayerTextAction action) {
		this.action = action;
	}

	@Override
	public void setBounds(RectF rectF) {
		action.setRectF(rectF);
	}

	@Override
	public float getMinWidth() {
		return 1;
	}

	@Override
	public float getMinHeight() {
		return 1;
	}

}
