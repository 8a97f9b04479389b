/*
 * Maps speed v to a width factor: upper − v, 0 if below lower, else divided by upper; upper 10,
 * lower 2, v 4 gives 0.6.
 */
package com.fenlerel.msgs.editor.brushes;

public class VelocityToWidthConverter {
	float upper;
	float lower;

	public VelocityToWidthConverter(float upperVBound, float lowerVBound) {
		upper = upperVBound;
		lower = lowerVBound;
	}

	public float vToW(float v) {
		float res = upper - v;
		if (res < lower)
			return 0;
		else if (res > upper)
			return 1;
		else
			return res / upper;
	}
}
