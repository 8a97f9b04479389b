/*
 * One stroke sample: width and opacity multipliers at a distance (progress) along the path,
 * interpolated between neighbours.
 */
package com.fenlerel.msgs.editor.brushes;

import java.io.Serializable;

public class WidthEntry implements Serializable {
	public float width;
	public float progress;
	public float opacity;

	public WidthEntry(float w, float p, float o) {
		width = w;
		progress = p;
		opacity = o;
	}
}
