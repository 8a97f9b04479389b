/*
 * Holds one sub-path of a Shape, together with flags that tell Shape.draw to skip its fill or its
 * stroke. Both flags start false, so a part is filled and stroked unless NOFILL or NOSTROKE set
 * them.
 */
package com.fenlerel.msgs.common.shapes;

import android.graphics.RectF;

import com.fenlerel.msgs.common.serialize.SerializablePath;

public class ShapePart {
	private SerializablePath	path;
	private boolean	noFill;
	private boolean	noStroke;

	public ShapePart() {
		path = new SerializablePath();
	}

	public RectF getBounds() {
		return path.getBounds();
	}

	public SerializablePath getPath() {
		return path;
	}

	public boolean	isNoFill() {
		return noFill;
	}

	public void	setNoFill(boolean flag) {
		noFill = flag;
	}

	public boolean	isNoStroke() {
		return noStroke;
	}

	public void	setNoStroke(boolean flag) {
		noStroke = flag;
	}
}
