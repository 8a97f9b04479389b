package com.fenlerel.msgs.size;

import java.text.DecimalFormat;

public class SizeCalculator {
	/**
	 * Pixels and millimetres are shown as whole numbers, inches with three decimals.
	 */
	public static final DecimalFormat formatPx = new DecimalFormat("#");
	public static final DecimalFormat formatMM = new DecimalFormat("#");
	public static final DecimalFormat formatIn = new DecimalFormat("#.000");
	
	/**
	 * Pomocny formatovac zadaneho cisla base formate pre zadane jednotky
	 */
	public static String format(float mark, Metrix units) {
		String res;
		switch (units) {
		case px:
			res = formatPx.format(mark);
			break;
		case mm:
			res = formatMM.format(mark);
			break;
		// Inches also catch any unit not listed above.
		default:
			res = formatIn.format(mark);
			break;
		}
		return res;
	}
	public static int sizeInPixels(Preset preset) {
		// Always uses 150 dpi whatever the project resolution. A4 gives 1240 × 1753 pixels, about
		// 2.17 million.
		int width = (int)mmToPx(preset.getWidthInMM(), Resolution.dpi150.getDpi());
		int height = (int)mmToPx(preset.getHeightInMM(), Resolution.dpi150.getDpi());
		
		// The width and height are each truncated before multiplying.
		return width * height;
	}

	/**
	 * Vrati hodnotu danu stringom a jednotkou v style stanovym milimetrom ak je zadana resolution aplikuje
	 * sa to tam tiez
	 */
	public static Float valueInMM(String value, Metrix units, int resolution) {
		Float res;
		// parsovanie lebo ak sa da prazdna hodnota tak nemozno parsovat - chceme mat hodnotu
		// v default stave - mm ale tam neni tu co parsovat a chyba nastane
		if (value == null || value.length() == 0) {
			res = null;
		} else {
			Float mark = Float.valueOf(value);
			res = metrixToMM(mark, units, resolution);
		}
		return res;
	}
	
	
	/**
	 * Converts millimetres to the given unit. The resolution is used only for pixels.
	 */
	public static float mmToMetrix(float mm, Metrix units, int resolution) {
		float res = mm;
		switch(units) {
		case mm:
			break; // nic sa nemeni - zadava sa v style mm
		case px:
			res = mmToPx(mm, resolution);
			break;
		case in:
			res = mmToIn(mm);
			break;
		}
		return res;
	}
	
	/**
	 * Inverse of mmToMetrix; 300 px at 150 dpi gives 2 in, which is 50.8 mm.
	 */
	public static float metrixToMM(float mark, Metrix units, int resolution) {
		float res = mark;
		switch(units) {
		case mm:
			break; // nic sa nemeni - zadava sa v style mm
		case px:
			res = pxToMM(mark, resolution);
			break;
		case in:
			res = inToMM(mark);
			break;
		}
		return res;
	}
	public static float inToMM(float value) {
		return value * 25.4f; 
	}
	public static float mmToIn(float value) {
		return value / 25.4f; 
	}
	
	public static float pxToMM(float pixels, int resolution) {
		return inToMM(pxToIn(pixels, resolution));
	}
	public static float pxToIn(float pixels, int resolution) {
		// A resolution of zero gives infinity or NaN, not an exception, because this is float
		// division.
		return pixels / (float) resolution;
	}
	
	/**
	 * 25.4 mm at 300 dpi gives 1 in × 300 = 300 px.
	 */
	public static float mmToPx(float length, int resolution) {
		return inToPx(mmToIn(length), resolution);
	}
	public static float inToPx(float length, int resolution) {
		return length * (float) resolution;
	}
}
