/*
 * Catalogs named paper and photo sizes as width and height in millimetres, each with a string
 * resource for its display name, and can pick the entry with the largest area. The Context passed
 * to getTitle resolves the name, while the dimensions are plain constants read through the
 * getters.
 */
package com.fenlerel.msgs.size;

import android.content.Context;

import com.fenlerel.msgs.common.R;

public enum Preset implements Resourceable
{
	A0(R.string.preset_a0, 841, 1189),
	A1(R.string.preset_a1, 594, 841),
	A2(R.string.preset_a2, 420, 594),
	A3(R.string.preset_a3, 297, 420),
	A4(R.string.preset_a4, 210, 297),
	A5(R.string.preset_a5, 148, 210),
	A6(R.string.preset_a6, 105, 148),
	A7(R.string.preset_a7, 74, 105),
	A8(R.string.preset_a8, 52, 74),
	A9(R.string.preset_a9, 37, 52),
	A10(R.string.preset_a10, 26, 37),
	
	B0_ISO(R.string.preset_b0_iso, 1000, 1414),
	B1_ISO(R.string.preset_b1_iso, 707, 1000),
	B2_ISO(R.string.preset_b2_iso, 500, 707),
	B3_ISO(R.string.preset_b3_iso, 353, 500),
	B4_ISO(R.string.preset_b4_iso, 250, 353),
	B5_ISO(R.string.preset_b5_iso, 176, 250),
	B6_ISO(R.string.preset_b6_iso, 125, 176),
	B7_ISO(R.string.preset_b7_iso, 88, 125),
	B8_ISO(R.string.preset_b8_iso, 62, 88),
	B9_ISO(R.string.preset_b9_iso, 44, 62),
	B10_ISO(R.string.preset_b10_iso, 31, 44),
	
	C0(R.string.preset_c0, 917, 1297),
	C1(R.string.preset_c1, 648, 917),
	C2(R.string.preset_c2, 458, 648),
	C3(R.string.preset_c3, 324, 458),
	C4(R.string.preset_c4, 229, 324),
	C5(R.string.preset_c5, 162, 229),
	C6(R.string.preset_c6, 114, 162),
	C7(R.string.preset_c7, 81, 114),
	C8(R.string.preset_c8, 57, 81),
	C9(R.string.preset_c9, 40, 57),
	C10(R.string.preset_c10, 28, 40),
	
	DL(R.string.preset_dl, 110, 220),
	
	BROADSHEET(R.string.preset_broadsheet, 600, 750),
	BERLINER(R.string.preset_berliner, 315, 470),
	TABLOID(R.string.preset_tabloid, 280, 430),
	/**
	 * From here on several entries hold fractional millimetre values, which is why the dimensions
	 * are stored as float.
	 */
	LETTER(R.string.preset_letter, 215.9f, 279.4f),
	HALFLETTER(R.string.preset_halfletter, 139.7f, 215.9f),
	LEGAL(R.string.preset_legal, 215.9f, 355.6f),
	JUNIOR_LEGAL(R.string.preset_junior_legal, 127.0f, 203.2f),
	LEDGER(R.string.preset_ledger, 279.4f, 431.8f),
	
	ARCH_A(R.string.preset_arch_a, 228.6f, 304.8f),
	ARCH_B(R.string.preset_arch_b, 304.8f, 457.2f),
	ARCH_C(R.string.preset_arch_c, 457.2f, 609.6f),
	ARCH_D(R.string.preset_arch_d, 609.6f, 914.4f),
	ARCH_E(R.string.preset_arch_e, 914.4f, 1219.2f),
	ARCH_E1(R.string.preset_arch_e1, 762, 1066.8f),
	
	PHOTO_3R(R.string.preset_photo_3r, 88.9f, 127.0f),
	PHOTO_4R(R.string.preset_photo_4r, 101.6f, 152.4f),
	PHOTO_4D(R.string.preset_photo_4d, 114.3f, 152.4f),
	PHOTO_5R(R.string.preset_photo_5r, 127.0f, 177.8f),
	PHOTO_6R(R.string.preset_photo_6r, 152.4f, 203.2f),
	PHOTO_8R(R.string.preset_photo_8r, 203.2f, 254.0f),
	PHOTO_S8R(R.string.preset_photo_s8r, 203.2f, 304.8f),
	PHOTO_10R(R.string.preset_photo_10r, 254.0f, 304.8f),
	PHOTO_S10R(R.string.preset_photo_s10r, 254.0f, 381f),
	PHOTO_11R(R.string.preset_photo_11r, 279.4f, 355.6f),
	PHOTO_S11R(R.string.preset_photo_s11r, 279.4f, 431.8f),
	PHOTO_12R(R.string.preset_photo_12r, 304.8f, 381f),
	PHOTO_S12R(R.string.preset_photo_s12r, 304.8f, 457.2f),
	
	/**
	 * Custom has no fixed size and carries -1 for both dimensions, so callers reading its width or
	 * height get -1. In getMaximum its area of 1 never beats a real preset.
	 */
	Custom(R.string.preset_custom, -1, -1);

	private int name;
	private float widthInMM;
	private float heightInMM;

	private Preset(int name, float widthInMM, float heightInMM)
	{
		this.name = name;
		this.widthInMM = widthInMM;
		this.heightInMM = heightInMM;
	}

	@Override
	public String getTitle(Context ctx)
	{
		return ctx.getString(name);
	}

	public float getWidthInMM() {
		return widthInMM;
	}

	public float getHeightInMM() {
		return heightInMM;
	}
	
	/**
	 * Scans every constant in declaration order, starting from A0, and keeps the one whose width
	 * times height is strictly larger than the best so far, so ties keep the earlier entry. With
	 * the values above, A0 gives 841 × 1189 = 999,949 mm², and B0_ISO then gives 1000 × 1414 =
	 * 1,414,000. No later entry exceeds that (C0 is 1,189,349 and ARCH_E about 1,114,836), so
	 * B0_ISO is returned.
	 */
	public static Preset getMaximum() {
		Preset[] items = Preset.values();
		Preset max = A0;
		for (Preset p: items) {
			if (p.widthInMM * p.heightInMM > max.widthInMM * max.heightInMM) {
				max = p;
			}
		}
		return max;
	}
}
