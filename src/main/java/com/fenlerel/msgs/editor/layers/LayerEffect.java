/*
 * Holds a layer's color effect: a base compat ColorMatrix, a list of adjustments keyed by type,
 * and the combined colorMatrix. recalculateMatrix copies the compat matrix and post-concatenates
 * brightness, contrast, saturation and hue in that fixed order. It drops any adjustment whose
 * value is zero. Changes to the compat matrix or to adjustments reach colorMatrix only after
 * recalculateMatrix runs. hasEffect compares the combined matrix with the identity.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.ColorMatrix;

import com.fenlerel.msgs.common.adjustments.Adjustment;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.ArrayList;
import java.util.Arrays;

public class LayerEffect {

	public static final MsgsLogger logger = MsgsLogger.get(LayerEffect.class);
	private ColorMatrix colorMatrix;
	/**
	 * Starts as the identity. The setter turns null into a fresh identity matrix, so
	 * recalculateMatrix always has a matrix to copy.
	 */
	private ColorMatrix compatColorMatrix = new ColorMatrix();
	private boolean isEnabled = true;
	private String name;
	private ArrayList<Adjustment> adjustments = new ArrayList<Adjustment>();
	/**
	 * A new ColorMatrix is the identity; it serves only as the reference in hasEffect.
	 */
	private final ColorMatrix IDENT_COLOR_MATRIX = new ColorMatrix();

	public LayerEffect(ColorMatrix colorMatrix, String name) {
		this.colorMatrix = colorMatrix;
		this.name = name;
	}

	public LayerEffect(ColorMatrix colorMatrix, String name, ArrayList<Adjustment> effects) {
		this.colorMatrix = colorMatrix;
		this.name = name;
		this.adjustments = effects;
	}

	/**
	 * Clones the matrix and copies the name and enabled flag. The adjustment list starts empty and
	 * the compat matrix starts as the identity; createCopy is the path that carries adjustments
	 * over.
	 */
	public LayerEffect(LayerEffect copyFrom) {
		this.colorMatrix = new ColorMatrix(copyFrom.getColorMatrix());
		this.name = copyFrom.getName();
		this.isEnabled = copyFrom.isEnabled();
	}

	public LayerEffect() {
		this(new ColorMatrix(), "");
	}

	public ColorMatrix getColorMatrix() {
		return colorMatrix;
	}

	public void setCompatColorMatrix(ColorMatrix m) {
		compatColorMatrix = m != null ? m : new ColorMatrix();
	}

	public ColorMatrix getCompatColorMatrix() {
		return compatColorMatrix;
	}

	private void setColorMatrix(ColorMatrix colorMatrix) {
		this.colorMatrix = colorMatrix;
	}

	/**
	 * Arrays are compared element by element, so any single non-identity entry counts as an
	 * effect. A null matrix means no effect.
	 */
	public boolean hasEffect() {
		return colorMatrix != null && !Arrays.equals(colorMatrix.getArray(), IDENT_COLOR_MATRIX.getArray());
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAdjustments(ArrayList<Adjustment> list) {
		this.adjustments = list;
	}

	public ArrayList<Adjustment> getAdjustments() {
		return this.adjustments;
	}

	/**
	 * set effect to Layers Effect list, replacing one of the same type
	 * 
	 * @param effect
	 */
	public void setAdjustment(Adjustment effect) {
		if (adjustments == null) {
			adjustments = new ArrayList<Adjustment>();
		}

		// The first entry of the same type is replaced in place and keeps its list position. If
		// there is none, the effect is appended.
		for (Adjustment layerEffect : adjustments) {
			if (layerEffect.type.equals(effect.type)) {
				int index = adjustments.indexOf(layerEffect);
				adjustments.set(index, effect);
				return;
			}
		}
		adjustments.add(effect);
	}

	/** get effect from Layers Effect list */
	public Adjustment getAdjustmentByType(Adjustment.Types value) {
		if (adjustments != null) {
			for (Adjustment effect : adjustments) {
				if (effect.type.equals(value)) {
					return effect;
				}
			}
		}

		return null;
	}

	/** removes effect by type from Layers Effects list */
	public void removeAdjustmentByType(Adjustment.Types type) {
		if (adjustments != null) {
			Adjustment saveAdjustment = null;
			for (Adjustment adjustment : adjustments) {
				if (adjustment.type.equals(type)) {
					saveAdjustment = adjustment;
					break;
				}
			}// for
			// The match is found in the loop and removed afterwards, so the list is not changed
			// during iteration. Only the first entry of that type is removed.
			if (saveAdjustment == null) {
				return;
			}
			int index = adjustments.indexOf(saveAdjustment);
			adjustments.remove(index);
		}
	}

	/** recalculating LayerEffect ColorMatrix */
	public void recalculateMatrix() {
		// The compat matrix is copied so that postConcat never changes the stored compat matrix.
		ColorMatrix cm = new ColorMatrix(compatColorMatrix);

		if (adjustments != null && adjustments.size() > 0) {
			// adjustment matrix
			ColorMatrix acm = new ColorMatrix();
			Adjustment adjustment;
			// brightness
			adjustment = this.getAdjustmentByType(Adjustment.Types.brightness);
			// Each non-zero adjustment fills a fresh identity matrix through setMatrix, and its
			// adjusted matrix is applied after what cm already holds. Matrix products don't
			// commute, so the order brightness, contrast, saturation, hue decides the result.
			if (adjustment != null) {
				if (adjustment.getValue() != 0) {
					// brightness matrix
					adjustment.setMatrix(acm);
					// postConcat after color matrix
					cm.postConcat(adjustment.getAdjustedMatrix());
				} else {
					// A zero value counts as no adjustment and is pruned from the list, so
					// recalculating can shrink the adjustments.
					this.removeAdjustmentByType(Adjustment.Types.brightness);
				}
			}// if
				// contrast
			adjustment = this.getAdjustmentByType(Adjustment.Types.contrast);
			if (adjustment != null) {
				if (adjustment.getValue() != 0) {
					acm = new ColorMatrix();
					// contrast matrix
					adjustment.setMatrix(acm);
					// postConcat after color matrix
					cm.postConcat(adjustment.getAdjustedMatrix());
				} else {
					this.removeAdjustmentByType(Adjustment.Types.contrast);
				}
			}// if
				// saturation
			adjustment = this.getAdjustmentByType(Adjustment.Types.saturation);
			if (adjustment != null) {
				if (adjustment.getValue() != 0) {
					acm = new ColorMatrix();
					adjustment.setMatrix(acm);
					cm.postConcat(adjustment.getAdjustedMatrix());
				} else {
					this.removeAdjustmentByType(Adjustment.Types.saturation);
				}
			}// if
				// hue
			adjustment = this.getAdjustmentByType(Adjustment.Types.hue);
			if (adjustment != null) {
				if (adjustment.getValue() != 0) {
					acm = new ColorMatrix();
					adjustment.setMatrix(acm);
					cm.postConcat(adjustment.getAdjustedMatrix());
				} else {
					this.removeAdjustmentByType(Adjustment.Types.hue);
				}

			}// if
		}// if
		this.setColorMatrix(cm);
	}

	public LayerEffect createCopy() {
		// Adjustments are deep-copied and null entries are skipped. recalculateMatrix on the copy
		// starts from the copy's own compat matrix, which is the identity default, and replaces
		// the matrix passed to the constructor.
		ArrayList<Adjustment> copyAdjustments = new ArrayList<Adjustment>();
		if (adjustments != null) {
			for (Adjustment adjustment : adjustments) {
				if (adjustment != null) {
					copyAdjustments.add(adjustment.createCopy());
				}// if
			}// for
		}// if
		LayerEffect effect = new LayerEffect(new ColorMatrix(getColorMatrix()), getName(), copyAdjustments);
		effect.setEnabled(isEnabled());
		effect.recalculateMatrix();

		return effect;
	}

	@Override
	public String toString() {
		StringBuilder bufferString = new StringBuilder();
		bufferString.append("LayerEffect ");
		bufferString.append("[colorMatrix=").append(colorMatrix).append(", ");
		bufferString.append("isEnabled=").append(isEnabled).append(", ");
		bufferString.append("name=").append(name).append(", ");
		bufferString.append("effects= ");
		if (adjustments != null) {
			bufferString.append("\n[");
			for (Adjustment adjustment : adjustments) {
				bufferString.append(adjustment.toString());
			}// for
			bufferString.append("]");
		} else {
			bufferString.append("null");
		}// if
		bufferString.append("]");
		return bufferString.toString();
	}

}// class
