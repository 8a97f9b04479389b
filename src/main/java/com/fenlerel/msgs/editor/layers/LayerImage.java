/*
 * An image layer whose content is a cached CustomBitmap preview plus a list of LayerAction steps.
 * Bounds and emptiness come only from the preview, while calculateActionBounds measures the
 * actions separately.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.fenlerel.msgs.bitmap.CustomBitmap;
import com.fenlerel.msgs.editor.layers.actions.LayerAction;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.serialize.SerializablePath;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.classic.Layer;

import java.util.ArrayList;
import java.util.List;

public class LayerImage extends Layer {

	public static final MsgsLogger logger = new MsgsLogger(LayerImage.class);
	private CustomBitmap preview;

	private List<LayerAction> actions = new ArrayList<LayerAction>();

	public LayerImage(Matrix position, String name) {
		super(position, name);
	}

	public LayerImage(String name) {
		this(new Matrix(), name);
	}

	@Override
	public RectF getAbsoluteBounds() {
		// Bounds are in the bitmap's own pixel space, from (0,0) to its width and height. With no
		// preview they are an empty rect.
		return preview == null ? new RectF() : new RectF(0, 0, preview.getWidth(), preview.getHeight());
	}

	public RectF calculateActionBounds() {
		RectF result = new RectF();
		for (LayerAction action : actions) {
			result.union(GeometryUtils.getBounds(action));
		}
		return result;
	}

	@Override
	public Layer copyImageData(String newName) {
		LayerImage result = new LayerImage(this.getPosition(), newName);
		result.setOrigin(this.getOrigin());
		// Each action and the preview are copied one by one, and the origin is carried over, so
		// the copy shares no actions or bitmap with this layer.
		for (LayerAction action : this.actions) {
			result.addAction(action.createCopy());
		}
		result.setPreview(this.preview == null ? null : preview.copy());
		return result;
	}

	@Override
	public boolean isEmpty() {
		return preview == null;
	}

	public CustomBitmap getPreview() {
		return preview;
	}

	public void setPreview(CustomBitmap preview) {
		// The previous bitmap is recycled before it is replaced, so callers must not keep using a
		// bitmap once it has been replaced.
		if (this.preview != null) {
			this.preview.recycle();
			this.preview = null;
		}
		this.preview = preview;
	}

	public SerializablePath getAlphaBorders() {
		// Needs a preview. The border path is in bitmap coordinates and is transformed in place by
		// the layer position.
		SerializablePath result = preview.getAlphaBorders();
		result.transform(this.getPosition());
		return result;
	}

	public List<LayerAction> getActions() {
		return actions;
	}

	public void addAction(LayerAction action) {
		actions.add(action);
	}

}
