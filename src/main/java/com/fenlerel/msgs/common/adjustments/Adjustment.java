package com.fenlerel.msgs.common.adjustments;

import android.graphics.ColorMatrix;

import com.fenlerel.msgs.editor.layers.Effect;

/**
 * One colour adjustment of a classic layer effect: a type, a value in the type's range and a base
 * matrix it is applied on. The ranges and the matrix math are those of the editor version's
 * Effect, which reads the same type names and values from classic projects.
 */
public class Adjustment {

	/**
	 * The adjustments a layer effect can hold; each names the Effect.Type of the same name, which
	 * gives its range.
	 */
	public static enum Types {
		hue, saturation, brightness, contrast;

		private Effect.Type getRange() {
			return Effect.Type.valueOf(name());
		}

		public int getMin() {
			return getRange().getMin();
		}

		public int getMax() {
			return getRange().getMax();
		}

		/**
		 * The value that changes nothing, 0 for every type.
		 */
		public int getDefaultValue() {
			return getRange().getDefaultValue();
		}
	}

	public final Types type;
	private int value;
	private ColorMatrix matrix;

	private Adjustment(Types type, ColorMatrix matrix, int value) {
		this.type = type;
		this.matrix = matrix;
		this.value = value;
	}

	public static Adjustment createInstance(Types type, ColorMatrix matrix, int value) {
		return new Adjustment(type, matrix, value);
	}

	public Types getType() {
		return type;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The base matrix the adjustment is applied on.
	 */
	public ColorMatrix getMatrix() {
		return matrix;
	}

	public void setMatrix(ColorMatrix matrix) {
		this.matrix = matrix;
	}

	/**
	 * A new matrix: the base matrix followed by this adjustment. A project read without a base
	 * matrix starts from the identity.
	 */
	public ColorMatrix getAdjustedMatrix() {
		ColorMatrix adjusted = matrix == null ? new ColorMatrix() : new ColorMatrix(matrix);
		switch (type) {
		case hue:
			Effect.adjustHue(adjusted, value);
			break;
		case saturation:
			Effect.adjustSaturation(adjusted, value);
			break;
		case brightness:
			Effect.adjustBrightness(adjusted, value);
			break;
		case contrast:
			Effect.adjustContrast(adjusted, value);
			break;
		}
		return adjusted;
	}

	public Adjustment createCopy() {
		return new Adjustment(type, matrix == null ? null : new ColorMatrix(matrix), value);
	}

	@Override
	public String toString() {
		return "Adjustment [type=" + type + ", value=" + value + "]";
	}
}
