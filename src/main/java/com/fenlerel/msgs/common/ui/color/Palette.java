/*
 * Fixed color palettes offered through OptionColorProvider, each enum constant pairing a string
 * resource id for its name with a list of color ints. Each constant's constructor runs once when
 * the enum is initialised. It turns the hex literals through ColorDescriptor into opaque colors
 * and appends them in declaration order, so the order written here is the order getColors returns.
 * The lists are built once and then shared by every caller for the life of the process.
 */
package com.fenlerel.msgs.common.ui.color;

import android.graphics.Color;

import com.fenlerel.msgs.common.R;

import java.util.ArrayList;
import java.util.List;

public enum Palette implements OptionColorProvider {
	/**
	 * Holds 29 entries. The constant name is spelled as it stands, and renaming it changes name()
	 * and makes valueOf fail for the old spelling.
	 */
	Standart(R.string.palette_standart,
			new ColorDescriptor(0xffffffff),
			new ColorDescriptor(0xff000000),
			new ColorDescriptor(0xfffffe04),
			new ColorDescriptor(0xffffca02),
			new ColorDescriptor(0xfffd5003),
			new ColorDescriptor(0xfff80c01),
			new ColorDescriptor(0xffc0000d),
			new ColorDescriptor(0xff9d0116),
			new ColorDescriptor(0xff780e25),
			new ColorDescriptor(0xfffd81b7),
			new ColorDescriptor(0xffcc0d6d),
			new ColorDescriptor(0xff57156c),
			new ColorDescriptor(0xffa0c7e8),
			new ColorDescriptor(0xff007dd7),
			new ColorDescriptor(0xff013797),
			new ColorDescriptor(0xff001b68),
			new ColorDescriptor(0xff008892),
			new ColorDescriptor(0xff01ae54),
			new ColorDescriptor(0xff008d55),
			new ColorDescriptor(0xff024f3f),
			new ColorDescriptor(0xfff8e1af),
			new ColorDescriptor(0xff834a15),
			new ColorDescriptor(0xff4521af),
			new ColorDescriptor(0xffa69369),
			new ColorDescriptor(0xff90705b),
			new ColorDescriptor(0xffc1cbcd),
			new ColorDescriptor(0xffa0aeb9),
			new ColorDescriptor(0xff8a9899),
			new ColorDescriptor(0xff555a5e)
	),
	/**
	 * Holds 57 entries. The blank lines between groups have no effect on the list, and a value
	 * listed twice appears twice because the constructor adds every descriptor.
	 */
	Extended(R.string.palette_extended,

			new ColorDescriptor(0xffffffff), // White, Background 1
			new ColorDescriptor(0xfff9f9f9),
			new ColorDescriptor(0xffb2babd),
			new ColorDescriptor(0xffa9afab),
			new ColorDescriptor(0xff93a0a8),
			new ColorDescriptor(0xff667379),
			new ColorDescriptor(0xff212c32),
			new ColorDescriptor(0xff000000), // Black, Text 1
			new ColorDescriptor(0xffbc6108),
			new ColorDescriptor(0xff563023),
			new ColorDescriptor(0xff4b2f24),
			new ColorDescriptor(0xffab925c),

			new ColorDescriptor(0xffbf9766),
			new ColorDescriptor(0xffead9bf),
			new ColorDescriptor(0xfffde81b),
			new ColorDescriptor(0xfffed718),
			new ColorDescriptor(0xfffdd302),
			new ColorDescriptor(0xfff9bb0e),
			new ColorDescriptor(0xfff77400),
			new ColorDescriptor(0xfff54e07),
			new ColorDescriptor(0xffc70a20),
			new ColorDescriptor(0xffe30a1f),
			new ColorDescriptor(0xffd1071f),

			new ColorDescriptor(0xffd1071f),
			new ColorDescriptor(0xff9d051e),
			new ColorDescriptor(0xff760b29),
			new ColorDescriptor(0xff711321),
			new ColorDescriptor(0xfff183b2),
			new ColorDescriptor(0xffe55988),
			new ColorDescriptor(0xffdd1b5a),
			new ColorDescriptor(0xffcb0a5d),

			new ColorDescriptor(0xff9f1a69),
			new ColorDescriptor(0xff74206b),
			new ColorDescriptor(0xffe092c2),

			new ColorDescriptor(0xff8561a9),
			new ColorDescriptor(0xff4d2f85),
			new ColorDescriptor(0xff17203f),
			new ColorDescriptor(0xff17213a),
			new ColorDescriptor(0xff153460),
			new ColorDescriptor(0xff142189),
			new ColorDescriptor(0xff1726c7),
			new ColorDescriptor(0xff043f8f),
			new ColorDescriptor(0xff034d8e),
			new ColorDescriptor(0xff0078c1),

			new ColorDescriptor(0xff008bd8),
			new ColorDescriptor(0xff22afe5),
			new ColorDescriptor(0xff007d93),
			new ColorDescriptor(0xff006376),
			new ColorDescriptor(0xff016259),
			new ColorDescriptor(0xff4fd2c2),
			new ColorDescriptor(0xff67c53d),
			new ColorDescriptor(0xff199c1a),
			new ColorDescriptor(0xff787117),
			new ColorDescriptor(0xff037a5c),

			new ColorDescriptor(0xff015347),
			new ColorDescriptor(0xff045a29),
			new ColorDescriptor(0xff0a3927)),

	/**
	 * Holds 30 entries, which getColors returns in this order at indexes 0 to 29.
	 */
	Flat(R.string.palette_flat,
			new ColorDescriptor(0xff1abc9c),
			new ColorDescriptor(0xff16a085),
			new ColorDescriptor(0xff2ecc71),
			new ColorDescriptor(0xff27ae60),
			new ColorDescriptor(0xff3498db),
			new ColorDescriptor(0xff2980b9),
			new ColorDescriptor(0xff9b59b6),
			new ColorDescriptor(0xff8e44ad),
			new ColorDescriptor(0xfff1c40f),
			new ColorDescriptor(0xfff39c12),
			new ColorDescriptor(0xffe67e22),
			new ColorDescriptor(0xffd35400),
			new ColorDescriptor(0xffe74c3c),
			new ColorDescriptor(0xffc0392b),
			new ColorDescriptor(0xffecf0f1),
			new ColorDescriptor(0xffbdc3c7),
			new ColorDescriptor(0xff95a5a6),
			new ColorDescriptor(0xff7f8c8d),
			new ColorDescriptor(0xffc6d5cd),
			new ColorDescriptor(0xff5a6a62),
			new ColorDescriptor(0xffa3d39c),
			new ColorDescriptor(0xff92b06a),
			new ColorDescriptor(0xffe2d893),
			new ColorDescriptor(0xffa79e65),
			new ColorDescriptor(0xffbfaf80),
			new ColorDescriptor(0xff8c6954),
			new ColorDescriptor(0xff34495e),
			new ColorDescriptor(0xff2c3e50),
			new ColorDescriptor(0xff424242),
			new ColorDescriptor(0xff333333)
	),
	/**
	 * Holds 58 entries. Some values are repeated, and each repeat takes its own index in the list.
	 */
	Nature(R.string.palette_nature,
			new ColorDescriptor(0xffd9c7bb),
			new ColorDescriptor(0xffdcc3a4),
			new ColorDescriptor(0xffc69f81),
			new ColorDescriptor(0xffbd997b),
			new ColorDescriptor(0xffc69c7c),
			new ColorDescriptor(0xffc79f7e),
			new ColorDescriptor(0xffd8b49f),
			new ColorDescriptor(0xffb67f57),
			new ColorDescriptor(0xffb57a4d),
			new ColorDescriptor(0xffc95e2f),
			new ColorDescriptor(0xfffdd6c1),
			new ColorDescriptor(0xff5d0817),
			new ColorDescriptor(0xff8e191d),
			new ColorDescriptor(0xffde424b),
			new ColorDescriptor(0xff963959),
			new ColorDescriptor(0xfff79f92),
			new ColorDescriptor(0xfff3732a),
			new ColorDescriptor(0xff59282e),
			new ColorDescriptor(0xff592028),
			new ColorDescriptor(0xff601e26),
			new ColorDescriptor(0xff732c32),
			new ColorDescriptor(0xff876232),
			new ColorDescriptor(0xff876232),
			new ColorDescriptor(0xff8b3a48),
			new ColorDescriptor(0xffaf3944),
			new ColorDescriptor(0xff8c4d64),
			new ColorDescriptor(0xffc2857a),
			new ColorDescriptor(0xff577377),
			new ColorDescriptor(0xff394b4a),
			new ColorDescriptor(0xff445759),
			new ColorDescriptor(0xff3d4a4c),
			new ColorDescriptor(0xff292d28),
			new ColorDescriptor(0xff368225),
			new ColorDescriptor(0xff393c26),
			new ColorDescriptor(0xff1f332b),
			new ColorDescriptor(0xff284739),
			new ColorDescriptor(0xff1f2d21),
			new ColorDescriptor(0xff364520),
			new ColorDescriptor(0xff424e22),
			new ColorDescriptor(0xff7a8e49),
			new ColorDescriptor(0xff929f5d),
			new ColorDescriptor(0xff949249),
			new ColorDescriptor(0xff313b20),
			new ColorDescriptor(0xff353b1d),
			new ColorDescriptor(0xff39401f),
			new ColorDescriptor(0xff474725),
			new ColorDescriptor(0xff474725),
			new ColorDescriptor(0xff778249),
			new ColorDescriptor(0xff787642),
			new ColorDescriptor(0xff785c3d),
			new ColorDescriptor(0xff7c6632),
			new ColorDescriptor(0xff6b5a2d),
			new ColorDescriptor(0xfff6be28),
			new ColorDescriptor(0xffd44c1d),
			new ColorDescriptor(0xff8b507a),
			new ColorDescriptor(0xffefa3a2),
			new ColorDescriptor(0xff78c7ce),
			new ColorDescriptor(0xff00b4d4)
	),
	/**
	 * Holds 60 entries. Upper- and lower-case hex digits give the same int in Java, and the blank
	 * lines do not split the list.
	 */
	Shades(R.string.palette_shades,
			new ColorDescriptor(0xffffffff),
			new ColorDescriptor(0xffF2F2F2),
			new ColorDescriptor(0xffD8D8D8),
			new ColorDescriptor(0xffBFBFBF),
			new ColorDescriptor(0xffA5A5A5),
			new ColorDescriptor(0xff7F7F7F),
			new ColorDescriptor(0xff000000),
			new ColorDescriptor(0xff646464),
			new ColorDescriptor(0xff595959),
			new ColorDescriptor(0xff3f3f3f),
			new ColorDescriptor(0xff262626),
			new ColorDescriptor(0xff0C0C0C),
			new ColorDescriptor(0xffEEECE1),
			new ColorDescriptor(0xffDDD9C3),
			new ColorDescriptor(0xffC4BD97),
			new ColorDescriptor(0xff938953),
			new ColorDescriptor(0xff494429),
			new ColorDescriptor(0xff1D1B10),
			new ColorDescriptor(0xff1F497D),

			new ColorDescriptor(0xffc6d9f0),
			new ColorDescriptor(0xff8db3e2),
			new ColorDescriptor(0xff548DD4),
			new ColorDescriptor(0xff17365D),
			new ColorDescriptor(0xff0F243E),

			new ColorDescriptor(0xff4F81BD),
			new ColorDescriptor(0xffDBE5F1),
			new ColorDescriptor(0xffB8CCE4),
			new ColorDescriptor(0xff95B3D7),
			new ColorDescriptor(0xff366092),
			new ColorDescriptor(0xff244061),
			new ColorDescriptor(0xffC0504D),

			new ColorDescriptor(0xffF2DCDB),
			new ColorDescriptor(0xffE5B9B7),
			new ColorDescriptor(0xffD99694),
			new ColorDescriptor(0xff953734),
			new ColorDescriptor(0xff632423),
			new ColorDescriptor(0xff9BBB59),

			new ColorDescriptor(0xffEBF1DD),
			new ColorDescriptor(0xffD7E3BC),
			new ColorDescriptor(0xffC3D69B),
			new ColorDescriptor(0xff76923C),
			new ColorDescriptor(0xff4F6128),
			new ColorDescriptor(0xff8064A2),
			new ColorDescriptor(0xffE5E0EC),
			new ColorDescriptor(0xffCCC1D9),
			new ColorDescriptor(0xffB2A2C7),
			new ColorDescriptor(0xff5F497A),

			new ColorDescriptor(0xff3F3151),
			new ColorDescriptor(0xff4BACC6),
			new ColorDescriptor(0xffDBEEF3),
			new ColorDescriptor(0xffB7DDE8),
			new ColorDescriptor(0xff92CDDC),
			new ColorDescriptor(0xff31859B),

			new ColorDescriptor(0xff205867),
			new ColorDescriptor(0xffF79646),
			new ColorDescriptor(0xffFDEADA),
			new ColorDescriptor(0xffFBD5B5),
			new ColorDescriptor(0xffFAC08F),
			new ColorDescriptor(0xffE36C09),
			new ColorDescriptor(0xff974806)
	);

	/**
	 * Only the constructor fills this list. There is one list per enum constant, and the same
	 * instance is handed to every caller, so callers must not modify it or the change shows to all
	 * later users of that palette.
	 */
	private List<Integer> colors = new ArrayList<Integer>();
	/**
	 * A resource id from R.string, not the text itself.
	 */
	private final int mNameId;


	/**
	 * Enum constructors run once per constant during class initialisation, and an empty argument
	 * list would leave that palette with no colors.
	 */
	Palette(int nameId, ColorDescriptor... colorDescriptors) {
		mNameId = nameId;
		for (ColorDescriptor colorDescriptor : colorDescriptors) {
			// getRGB has already discarded the literal's alpha byte, so every stored value is
			// fully opaque.
			colors.add(colorDescriptor.getRGB());
		}
	}

	/**
	 * Returns the live list, not a copy, so the ownership rule on the field applies.
	 */
	@Override
	public List<Integer> getColors() {
		return colors;
	}

	/**
	 * The id is fixed per constant when the enum is created.
	 */
	@Override
	public int getNameId() {
		return this.mNameId;
	}

	/**
	 * Wraps one literal for the palette constructor. Its constructor is package-private, so only
	 * code in this package can create descriptors.
	 */
	public static class ColorDescriptor {
		/**
		 * Always has alpha 0xff after construction.
		 */
		private int color;

		// Only the RGB bits are kept; the resulting color is always opaque
		ColorDescriptor(int c) {
			// Shifts and 0xff masks extract red, green and blue, and the masking also removes sign
			// extension for literals with the top bit set. For example, 0x80123456 gives red 0x12,
			// green 0x34 and blue 0x56, and stores 0xff123456.
			color = Color.rgb((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff);
		}

		public int getColor() {
			return color;
		}

		/**
		 * Returns the same value as getColor, alpha included.
		 */
		public int getRGB() {
			return color;
		}
	}
}
