/*
 * A layer drawn by a single LayerShapeAction built from a clipper, a region and fill and stroke
 * paints. Bounds come from that action, and a copy clones both the action and the position.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.fenlerel.msgs.editor.layers.actions.LayerShapeAction;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.editor.classic.Layer;

public class LayerShape extends Layer {

	private LayerShapeAction action;

	public LayerShape(String name) {
		this(name,new Matrix(), null, null, null, null);

	}

	public LayerShape(String name, Matrix pos, SerializableRegion clipper, SerializableRegion region, SerializablePaint fillStyle, SerializablePaint strokeStyle) {
		super(pos, name);
		// The action gets its own identity matrix, so the layer's placement is held only in the
		// Layer position.
		action = new LayerShapeAction(new Matrix(), clipper, region, fillStyle, strokeStyle);
	}

	@Override
	public RectF getAbsoluteBounds() {
		return GeometryUtils.getBounds(action.getBounds());
	}

	@Override
	public Layer copyImageData(String newName) {
		LayerShape result = new LayerShape(newName);
		result.setPosition(new Matrix(this.getPosition()));
		result.setAction((LayerShapeAction) action.createCopy());
		return result;
	}

	public LayerShapeAction getAction() {
		return action;
	}

	public void setAction(LayerShapeAction action) {
		this.action = action;
	}

}
