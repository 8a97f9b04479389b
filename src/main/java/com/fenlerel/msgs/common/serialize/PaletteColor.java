/*
 * Wraps one int color as a resource whose id is its unpadded lowercase hex, e.g. 255 gives "ff".
 */
package com.fenlerel.msgs.common.serialize;

public class PaletteColor implements SerializableResource{
	private int color;
	public PaletteColor(int color){this.color = color;}
	@Override
	public String getId() {
		return Integer.toHexString(color);
	}

	@Override
	public void dismiss() {}

	public int getColor() {
		return color;
	}
}
