/*
 * A linear gradient color between two points, holding parallel arrays of colors and stop positions
 * that apply turns into a clamped LinearGradient shader. Instances come from the constructors,
 * which default to two stops at positions 0 and 1, or from decode, which overwrites all four
 * fields from JSON written by encode. Alpha percentages are not supported, and both alpha methods
 * throw.
 */
package com.fenlerel.msgs.common.serialize;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;

import com.fenlerel.msgs.common.io.JsonUtils;
import com.fenlerel.msgs.common.io.JsonWrapper;
import com.fenlerel.msgs.common.io.Names;

import java.util.Arrays;

public class SerializableColorGradient extends SerializableColor {
	private int[] colors;
	private float[] positions;
	private PointF a;
	private PointF b;

	/**
	 * Every field stays null, so decode has to run before apply, copy, equals or encode.
	 */
	public SerializableColorGradient() {
	}

	public SerializableColorGradient(PointF a, PointF b, int c0, int c1) {
		this(a.x, a.y, b.x, b.y, c0, c1);
	}

	public SerializableColorGradient(float ax, float ay, float bx, float by, int c0, int c1) {
		this(ax, ay, bx, by, new int[] {c0, c1}, new float[] {0f, 1f});
	}

	public static SerializableColorGradient vertical(int c0, int c1, int height) {
		return new SerializableColorGradient(0, 0, 0, height, c0, c1);
	}

	/**
	 * The arrays are kept by reference, not copied, so later changes made by the caller alter this
	 * gradient.
	 */
	public SerializableColorGradient(float ax, float ay, float bx, float by, int[] colors, float[] positions) {
		a = new PointF(ax, ay);
		b = new PointF(bx, by);
		this.colors = colors;
		this.positions = positions;
	}

	public void apply(Paint paint) {
		// CLAMP repeats the end colors beyond a and b, and LinearGradient expects colors and
		// positions of equal length.
		paint.setShader(new LinearGradient(a.x, a.y, b.x, b.y, colors, positions, Shader.TileMode.CLAMP));
	}

	@Override
	public SerializableColor copy() {
		// The arrays are copied so the copy can be changed without touching this one, and the
		// points are rebuilt from their coordinates.
		return new SerializableColorGradient(a.x, a.y, b.x, b.y, Arrays.copyOf(colors, colors.length), Arrays.copyOf(positions, positions.length));
	}



	public int[] getColors() {
		return colors;
	}
	public float[] getPositions() {
		return positions;
	}
	public PointF getA() {
		return a;
	}
	public PointF getB() {
		return b;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof SerializableColorGradient &&
			Arrays.equals(((SerializableColorGradient)o).getColors(), getColors()) &&
			Arrays.equals(((SerializableColorGradient)o).getPositions(), getPositions()) &&
			((SerializableColorGradient)o).getA().equals(getA()) &&
			((SerializableColorGradient)o).getB().equals(getB())
		);
	}
	@Override
	public void setAlphaPercent(int a) {
		throw new RuntimeException();
	}
	@Override
	public int getAlphaPercent() {
		throw new RuntimeException();
	}
	@Override
	public Object encode() throws Throwable {
		JsonWrapper json = new JsonWrapper();
		json.put(Names.colors, colors);
		// The positions key is the one decodeColorData looks for to recognise a gradient.
		json.put(Names.positions, positions);
		json.put(Names.a, JsonUtils.point2json(a));
		json.put(Names.b, JsonUtils.point2json(b));
		return json.getJsonObject();
	}
	@Override
	public void decode(Object o) throws Throwable {
		JsonWrapper json = new JsonWrapper(o);
		a = JsonUtils.json2point(json.optJSONObject(Names.a));
		b = JsonUtils.json2point(json.optJSONObject(Names.b));
		colors = JsonUtils.toIntArray(json.optJSONArray(Names.colors));
		positions = JsonUtils.toFloatArray(json.optJSONArray(Names.positions));
	}
}
