/*
 * A single ARGB color that apply sets with setColor, with helpers that read and write its alpha as
 * a percentage. It is stored in JSON under the key that decodeColorData uses to recognise a solid
 * color.
 */
package com.fenlerel.msgs.common.serialize;

import android.graphics.Color;
import android.graphics.Paint;

import com.fenlerel.msgs.common.io.JsonWrapper;
import com.fenlerel.msgs.common.io.Names;

public class SerializableColorSolid extends SerializableColor {
	private int color;

	public SerializableColorSolid() {
	}
	public SerializableColorSolid(int color) {
		this.color = color;
	}
	/**
	 * Opacity runs from 0 to 100 and replaces the alpha of color, scaled with integer division, so
	 * 50 gives 127.
	 */
	public SerializableColorSolid(int opacity, int color) {
		this(Color.argb((opacity*255)/100, Color.red(color), Color.green(color), Color.blue(color)));
	}

	public void apply(Paint paint) {
		paint.setColor(color);
	}

	@Override
	public SerializableColor copy() {
		return new SerializableColorSolid(color);
	}


	public int getColor() {
		return color;
	}
	@Override
	public boolean equals(Object o) {
		return (o instanceof SerializableColorSolid && ((SerializableColorSolid)o).getColor() == color);
	}
	@Override
	public void setAlphaPercent(int a) {
		color = Color.argb((a*255)/100, Color.red(color), Color.green(color), Color.blue(color));
	}
	public int getSolidRGB() {
		return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
	}
	@Override
	public int getAlphaPercent() {
		// The result is truncated, so percentages do not round-trip: alpha 127 gives 12700/255 =
		// 49.
		return (int) ((float)100*Color.alpha(color))/255;
	}
	@Override
	public Object encode() throws Throwable {
		JsonWrapper json = new JsonWrapper();
		json.put(Names.color, color);

		return json.getJsonObject();
	}
	@Override
	public void decode(Object o) throws Throwable {
		JsonWrapper json = new JsonWrapper(o);
		// A missing key yields 0, which is fully transparent black.
		color = json.optInt(Names.color, 0);
	}
	public String toString() {
		return Color.alpha(color) + ", " + Color.red(color) + ", " + Color.green(color) + ", " + Color.blue(color);
	}
	public static int randomColor(int a) {
		// 256*random() lies in [0,256), so each channel falls between 0 and 255.
		return Color.argb(a, (int)(256*Math.random()), (int)(256*Math.random()), (int)(256*Math.random()));
	}

	public static int getSolidColor(SerializableColor c) {
		// Null and gradients both give 0.
		return (c != null && c instanceof SerializableColorSolid ? ((SerializableColorSolid)c).getColor() : 0);
	}
}
