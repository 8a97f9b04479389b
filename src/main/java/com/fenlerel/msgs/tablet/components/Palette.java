/*
 * Defines a fixed set of named color palettes and the order in which a user steps through them.
 * Each constant stores a string resource id for its title, a rotate flag, a mask flag, and an
 * array of ColorDescriptor entries. Each entry is built from a packed 32-bit color value, and the
 * nested class splits that value into separate alpha, red, green and blue channels when it is
 * constructed. getNextPalette and getPrevPalette walk the constants by ordinal with wraparound and
 * skip any constant whose rotate flag is false, so declaration order is the cycling order. Entries
 * whose four channels are all zero report isRealColor false, and MASK carries no entries and is
 * the only constant with the mask flag set.
 */
package com.fenlerel.msgs.tablet.components;

import com.fenlerel.msgs.tablet.R;

/**
 * Built-in color palettes. Each entry is an ARGB value; zero entries are empty slots.
 */
enum Palette {

    /**
     * GRAY passes false for the rotate flag, so getNextPalette and getPrevPalette step over it; it
     * is reachable only by naming the constant directly. Its five entries are int hex literals
     * widened to long. 0xFFFFFFFF is the int -1, which sign-extends to -1L, and the long
     * constructor still reads 255 for every channel because it only looks at the low 32 bits.
     */
    GRAY(R.string.palette_gray_title, false, false,
            new ColorDescriptor(0xFFFFFFFF),
            new ColorDescriptor(0xFFBFBFBF),
            new ColorDescriptor(0xFF808080),
            new ColorDescriptor(0xFF404040),
            new ColorDescriptor(0xFF000000)),
    /**
     * STANDARD is the first constant with the rotate flag set, so getNextPalette lands here after
     * wrapping past MASK and GRAY, and getPrevPalette(STANDARD) returns STONE_AND_BRICK. The first
     * six entries are hex literals and the rest are decimal longs. Both forms go through the same
     * long constructor, so -1L and 0xFFFFFFFF produce identical channels. The two trailing 0L
     * entries become descriptors whose isRealColor is false.
     */
    STANDARD(R.string.palette_standard_title, true, false,
            new ColorDescriptor(0xFFFF0000), new ColorDescriptor(0xFFFFFF00),
            new ColorDescriptor(0xFF00FF00), new ColorDescriptor(0xFF00FFFF),
            new ColorDescriptor(0xFF0000FF), new ColorDescriptor(0xFFFF00FF),
            new ColorDescriptor(-4118739L), new ColorDescriptor(-1237980L),
            new ColorDescriptor(-959964L), new ColorDescriptor(-552162L), new ColorDescriptor(-282565L),
            new ColorDescriptor(-201183L), new ColorDescriptor(-2498527L), new ColorDescriptor(-7551425L),
            new ColorDescriptor(-12995254L), new ColorDescriptor(-16739771L), new ColorDescriptor(-16750537L),
            new ColorDescriptor(-14502541L), new ColorDescriptor(-16733795L), new ColorDescriptor(-14046238L),
            new ColorDescriptor(-16748100L), new ColorDescriptor(-13749870L), new ColorDescriptor(-15002524L),
            new ColorDescriptor(-10080879L), new ColorDescriptor(-7133297L), new ColorDescriptor(-6422435L),
            new ColorDescriptor(-2878374L), new ColorDescriptor(-1237383L), new ColorDescriptor(-3689831L),
            new ColorDescriptor(-6715787L), new ColorDescriptor(-9215145L), new ColorDescriptor(-11319487L),
            new ColorDescriptor(-3761043L), new ColorDescriptor(-5866414L), new ColorDescriptor(-7577031L),
            new ColorDescriptor(-9090012L), new ColorDescriptor(-10471405L), new ColorDescriptor(-12443381L),
            new ColorDescriptor(0L), new ColorDescriptor(0L)),
    /**
     * Values repeat here, and 0L entries are interleaved between them. Nothing removes duplicates,
     * so each repeated value becomes its own descriptor at its own index. Code that indexes into
     * this array finds non-real descriptors at exactly the positions of the 0L arguments, so
     * inserting or removing an argument shifts every later index.
     */
    BRIGHT(R.string.palette_bright_title, true, false, new ColorDescriptor(-959966L), new ColorDescriptor(-3584L),
            new ColorDescriptor(-5057995L), new ColorDescriptor(-5551460L), new ColorDescriptor(-1240732L),
            new ColorDescriptor(-14837L), new ColorDescriptor(-1310580L), new ColorDescriptor(-10474095L),
            new ColorDescriptor(-1237980L), new ColorDescriptor(0L), new ColorDescriptor(-959966L),
            new ColorDescriptor(-14837L), new ColorDescriptor(-1310580L), new ColorDescriptor(-5057995L),
            new ColorDescriptor(0L), new ColorDescriptor(-16733523L), new ColorDescriptor(-12995254L),
            new ColorDescriptor(-10474095L), new ColorDescriptor(-7982452L), new ColorDescriptor(0L),
            new ColorDescriptor(-14837L), new ColorDescriptor(-16732433L), new ColorDescriptor(-1310580L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-14306485L),
            new ColorDescriptor(-16733523L), new ColorDescriptor(-7982452L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-959966L), new ColorDescriptor(-417765L),
            new ColorDescriptor(-5057995L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-1240732L), new ColorDescriptor(-5057995L), new ColorDescriptor(-3584L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-16743478L),
            new ColorDescriptor(-1310580L), new ColorDescriptor(-5551460L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-14837L), new ColorDescriptor(-1237980L),
            new ColorDescriptor(-15627907L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-16733523L), new ColorDescriptor(-13749870L), new ColorDescriptor(-10474095L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-3584L),
            new ColorDescriptor(-16732433L), new ColorDescriptor(-5057995L), new ColorDescriptor(0L),
            new ColorDescriptor(0L)),

    /**
     * -1L appears several times in this list. Shifting it right by 24, 16, 8 or 0 and masking with
     * 0xFF gives 0xFF each time, so those descriptors have all four channels at 255. Each
     * occurrence is a separate ColorDescriptor object, even though its channels equal those of the
     * others.
     */
    COOL(R.string.palette_cool_title, true, false, new ColorDescriptor(-3484198L), new ColorDescriptor(-13749870L),
            new ColorDescriptor(-9871224L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-2828077L), new ColorDescriptor(-8750663L), new ColorDescriptor(-8287855L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-13759732L),
            new ColorDescriptor(-14409646L), new ColorDescriptor(-13749870L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-1L), new ColorDescriptor(-3484198L),
            new ColorDescriptor(-10131352L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-10131352L), new ColorDescriptor(-4342352L), new ColorDescriptor(-9528623L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-16750949L),
            new ColorDescriptor(-13749870L), new ColorDescriptor(-16749970L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-6700826L), new ColorDescriptor(-9529656L),
            new ColorDescriptor(-3221532L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-10106672L), new ColorDescriptor(-8156219L), new ColorDescriptor(-4547639L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-2367268L),
            new ColorDescriptor(-9333596L), new ColorDescriptor(-4932414L), new ColorDescriptor(-12160894L),
            new ColorDescriptor(0L), new ColorDescriptor(-10131352L), new ColorDescriptor(-3288133L),
            new ColorDescriptor(-16750938L), new ColorDescriptor(-14284274L), new ColorDescriptor(0L),
            new ColorDescriptor(-10118446L), new ColorDescriptor(-3484198L), new ColorDescriptor(-9267049L),
            new ColorDescriptor(-1L), new ColorDescriptor(-13749870L), new ColorDescriptor(-2367268L),
            new ColorDescriptor(-4342352L), new ColorDescriptor(-8287855L), new ColorDescriptor(-16754276L),
            new ColorDescriptor(-16759678L), new ColorDescriptor(-8750663L), new ColorDescriptor(-6907957L),
            new ColorDescriptor(-3026198L), new ColorDescriptor(-10398305L), new ColorDescriptor(0L),
            new ColorDescriptor(-4594181L), new ColorDescriptor(-9122587L), new ColorDescriptor(-16733741L),
            new ColorDescriptor(-16742996L), new ColorDescriptor(0L), new ColorDescriptor(-10118446L),
            new ColorDescriptor(-3484198L), new ColorDescriptor(-9267049L), new ColorDescriptor(-1L),
            new ColorDescriptor(-13749870L)),

    /**
     * DARK's argument list ends on a non-zero value, so its last descriptor is real. The array
     * length, not a trailing empty slot, marks where a palette's entries stop. Code that scans for
     * a zero entry to find the end would run past the end of this palette.
     */
    DARK(R.string.palette_dark_title, true, false, new ColorDescriptor(-16767155L), new ColorDescriptor(-14475488L),
            new ColorDescriptor(-11711153L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-9415642L), new ColorDescriptor(-12638976L), new ColorDescriptor(-7917056L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-9559035L),
            new ColorDescriptor(-12962263L), new ColorDescriptor(-16108222L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-14475488L), new ColorDescriptor(-16759528L),
            new ColorDescriptor(-11599872L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-13411228L), new ColorDescriptor(-10332609L), new ColorDescriptor(-10728874L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-10658999L),
            new ColorDescriptor(-12160894L), new ColorDescriptor(-8490405L), new ColorDescriptor(-11711153L),
            new ColorDescriptor(0L), new ColorDescriptor(-6348268L), new ColorDescriptor(-8499424L),
            new ColorDescriptor(-16108222L), new ColorDescriptor(-11858590L), new ColorDescriptor(0L),
            new ColorDescriptor(-7052272L), new ColorDescriptor(-10212080L), new ColorDescriptor(-12305152L),
            new ColorDescriptor(-14080988L), new ColorDescriptor(0L), new ColorDescriptor(-8585216L),
            new ColorDescriptor(-15134128L), new ColorDescriptor(-16759528L), new ColorDescriptor(-7974646L),
            new ColorDescriptor(0L), new ColorDescriptor(-8363730L), new ColorDescriptor(-7257302L),
            new ColorDescriptor(-12303340L), new ColorDescriptor(-11505022L), new ColorDescriptor(0L),
            new ColorDescriptor(-14475488L), new ColorDescriptor(-11058935L), new ColorDescriptor(-11848168L),
            new ColorDescriptor(-12966133L), new ColorDescriptor(0L), new ColorDescriptor(-11840995L),
            new ColorDescriptor(-6930670L), new ColorDescriptor(-16750238L), new ColorDescriptor(-10212080L),
            new ColorDescriptor(-10863872L), new ColorDescriptor(-11250657L), new ColorDescriptor(-12893110L),
            new ColorDescriptor(-9559035L), new ColorDescriptor(-10728874L), new ColorDescriptor(-11848168L)),

    /**
     * DESATURATED's place between DARK and LIGHT fixes where it appears in the cycle. Both
     * neighbours have the rotate flag set, so getNextPalette(DARK) and getPrevPalette(LIGHT) each
     * return DESATURATED without recursing.
     */
    DESATURATED(R.string.palette_desaturated_title, true, false, new ColorDescriptor(-6266270L),
            new ColorDescriptor(-9922954L), new ColorDescriptor(-4027494L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-11310726L), new ColorDescriptor(-2567874L),
            new ColorDescriptor(-3962259L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-3297424L), new ColorDescriptor(-4995185L), new ColorDescriptor(-6719331L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-7368572L),
            new ColorDescriptor(-9399643L), new ColorDescriptor(-7498311L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-3684150L), new ColorDescriptor(-5526096L),
            new ColorDescriptor(-8684417L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-5127991L), new ColorDescriptor(-8347987L), new ColorDescriptor(-12160894L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-1580328L),
            new ColorDescriptor(-4802901L), new ColorDescriptor(-8355195L), new ColorDescriptor(-4037288L),
            new ColorDescriptor(0L), new ColorDescriptor(-5990261L), new ColorDescriptor(-9860944L),
            new ColorDescriptor(-8748185L), new ColorDescriptor(-3634834L), new ColorDescriptor(0L),
            new ColorDescriptor(-7818626L), new ColorDescriptor(-7364151L), new ColorDescriptor(-9720375L),
            new ColorDescriptor(-2507653L), new ColorDescriptor(0L), new ColorDescriptor(-2507653L),
            new ColorDescriptor(-5466760L), new ColorDescriptor(-5198962L), new ColorDescriptor(-8946569L),
            new ColorDescriptor(0L), new ColorDescriptor(-988458L), new ColorDescriptor(-2306661L),
            new ColorDescriptor(-3560344L), new ColorDescriptor(-6986137L), new ColorDescriptor(0L),
            new ColorDescriptor(-6048650L), new ColorDescriptor(-11711134L), new ColorDescriptor(-7315847L),
            new ColorDescriptor(-8605527L), new ColorDescriptor(-5664160L), new ColorDescriptor(-10526126L),
            new ColorDescriptor(-12304587L), new ColorDescriptor(-9350308L), new ColorDescriptor(-3704751L),
            new ColorDescriptor(-9008279L), new ColorDescriptor(-5728392L), new ColorDescriptor(-8874588L),
            new ColorDescriptor(-8611205L), new ColorDescriptor(-2713948L), new ColorDescriptor(-7831897L),
            new ColorDescriptor(-4670028L), new ColorDescriptor(-3748409L), new ColorDescriptor(-6972785L),
            new ColorDescriptor(-8208449L), new ColorDescriptor(-9528460L), new ColorDescriptor(-6711159L),
            new ColorDescriptor(-8490899L), new ColorDescriptor(-7637850L), new ColorDescriptor(-5907232L),
            new ColorDescriptor(-1645641L)),

    /**
     * Small negative values such as -537L have every bit above the lowest few set after sign
     * extension. Bits 24 to 31 are therefore all ones, and the constructor reads 255 for alpha.
     * The same holds for any value from -16777216 up to -1: -16777216L has low 32 bits 0xFF000000,
     * giving alpha 255 and zero for red, green and blue.
     */
    LIGHT(R.string.palette_light_title, true, false, new ColorDescriptor(-3024429L), new ColorDescriptor(-1119008L),
            new ColorDescriptor(-1L), new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-72499L),
            new ColorDescriptor(-2079L), new ColorDescriptor(-72229L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-2166553L), new ColorDescriptor(-3609867L), new ColorDescriptor(-2566420L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-1069L),
            new ColorDescriptor(-1905215L), new ColorDescriptor(-5424L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-3422011L), new ColorDescriptor(-1383982L),
            new ColorDescriptor(-2828077L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-5424L), new ColorDescriptor(-1773625L), new ColorDescriptor(-71716L),
            new ColorDescriptor(-69130L), new ColorDescriptor(0L), new ColorDescriptor(-2367268L),
            new ColorDescriptor(-1774893L), new ColorDescriptor(-1053984L), new ColorDescriptor(-537L),
            new ColorDescriptor(0L), new ColorDescriptor(-3609867L), new ColorDescriptor(-4472121L),
            new ColorDescriptor(-5316376L), new ColorDescriptor(-3877147L), new ColorDescriptor(0L),
            new ColorDescriptor(-136719L), new ColorDescriptor(-1582357L), new ColorDescriptor(-5424L),
            new ColorDescriptor(-1344L), new ColorDescriptor(0L), new ColorDescriptor(-5424L),
            new ColorDescriptor(-3609867L), new ColorDescriptor(-4277026L), new ColorDescriptor(-1905215L),
            new ColorDescriptor(0L), new ColorDescriptor(-2368821L), new ColorDescriptor(-4863018L),
            new ColorDescriptor(-3159618L), new ColorDescriptor(-3289136L), new ColorDescriptor(0L),
            new ColorDescriptor(-2626074L), new ColorDescriptor(-2100227L), new ColorDescriptor(-397602L),
            new ColorDescriptor(-397602L), new ColorDescriptor(-1381921L), new ColorDescriptor(-1119008L),
            new ColorDescriptor(-1L), new ColorDescriptor(-2631989L), new ColorDescriptor(-2170148L),
            new ColorDescriptor(-1052688L), new ColorDescriptor(-1116704L), new ColorDescriptor(-1L),
            new ColorDescriptor(-136719L), new ColorDescriptor(-5424L), new ColorDescriptor(-2566420L),
            new ColorDescriptor(-3684150L), new ColorDescriptor(-2501690L), new ColorDescriptor(-2108971L),
            new ColorDescriptor(-5127991L), new ColorDescriptor(-3089973L), new ColorDescriptor(-203794L),
            new ColorDescriptor(-1344L), new ColorDescriptor(-4792638L), new ColorDescriptor(-5424L),
            new ColorDescriptor(-3609867L)),

    /**
     * EARTHTONE uses the same three-argument header as the other rotating palettes: title
     * resource, rotate true, mask false. The color list follows as varargs. Adding entries needs
     * no other change, because the constructor keeps whatever array Java builds from the trailing
     * arguments.
     */
    EARTHTONE(R.string.palette_earthtone_title, true, false, new ColorDescriptor(-9559035L),
            new ColorDescriptor(-10863872L), new ColorDescriptor(-8038124L), new ColorDescriptor(-9211580L),
            new ColorDescriptor(0L), new ColorDescriptor(-9612777L), new ColorDescriptor(-6516905L),
            new ColorDescriptor(-3689104L), new ColorDescriptor(-9211580L), new ColorDescriptor(0L),
            new ColorDescriptor(-9559035L), new ColorDescriptor(-5089992L), new ColorDescriptor(-11505022L),
            new ColorDescriptor(-9350308L), new ColorDescriptor(0L), new ColorDescriptor(-3560344L),
            new ColorDescriptor(-8484519L), new ColorDescriptor(-10728874L), new ColorDescriptor(-8492175L),
            new ColorDescriptor(0L), new ColorDescriptor(-13411228L), new ColorDescriptor(-16108222L),
            new ColorDescriptor(-11505022L), new ColorDescriptor(-8874588L), new ColorDescriptor(0L),
            new ColorDescriptor(-6348268L), new ColorDescriptor(-5089992L), new ColorDescriptor(-11058935L),
            new ColorDescriptor(-3560344L), new ColorDescriptor(0L), new ColorDescriptor(-5200240L),
            new ColorDescriptor(-2435131L), new ColorDescriptor(-9013399L), new ColorDescriptor(-3748409L),
            new ColorDescriptor(0L), new ColorDescriptor(-5606315L), new ColorDescriptor(-80004L),
            new ColorDescriptor(-5210615L), new ColorDescriptor(-8161502L), new ColorDescriptor(0L)),

    /**
     * BEVERAGES ends with two 0L entries, so the last two descriptors in its array have
     * isRealColor false. They still count toward the array length that getDescriptors exposes.
     */
    BEVERAGES(R.string.palette_beverages_title, true, false, new ColorDescriptor(-725537L),
            new ColorDescriptor(-6388138L), new ColorDescriptor(-11256553L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-2825307L), new ColorDescriptor(-4795052L),
            new ColorDescriptor(-8545475L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-809L), new ColorDescriptor(-5025L), new ColorDescriptor(-3425L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-526117L),
            new ColorDescriptor(-4708049L), new ColorDescriptor(-10583261L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-5824990L), new ColorDescriptor(-8708836L),
            new ColorDescriptor(-11595495L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-213982L), new ColorDescriptor(-608940L), new ColorDescriptor(-1141215L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-526117L),
            new ColorDescriptor(-329518L), new ColorDescriptor(-791351L), new ColorDescriptor(0L),
            new ColorDescriptor(0L)),
    /**
     * FRUIT includes -16777216L, which the long constructor splits into alpha 255 and red, green
     * and blue all 0. That descriptor has a non-zero alpha, so isRealColor returns true for it,
     * unlike the 0L entries in the same list.
     */
    FRUIT(R.string.palette_fruit_title, true, false, new ColorDescriptor(-5034951L), new ColorDescriptor(-3264443L),
            new ColorDescriptor(-2794667L), new ColorDescriptor(-686993L), new ColorDescriptor(0L),
            new ColorDescriptor(-2441893L), new ColorDescriptor(-272269L), new ColorDescriptor(-1195171L),
            new ColorDescriptor(-4963L), new ColorDescriptor(0L), new ColorDescriptor(-16757121L),
            new ColorDescriptor(-16752748L), new ColorDescriptor(-14194530L), new ColorDescriptor(-12158803L),
            new ColorDescriptor(-10780755L), new ColorDescriptor(-8960L), new ColorDescriptor(-6897348L),
            new ColorDescriptor(-1082318L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-15348L), new ColorDescriptor(-1082318L), new ColorDescriptor(-958629L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-6717600L),
            new ColorDescriptor(-7667657L), new ColorDescriptor(-3932069L), new ColorDescriptor(-1L),
            new ColorDescriptor(0L), new ColorDescriptor(-10000540L), new ColorDescriptor(-9412740L),
            new ColorDescriptor(-8945016L), new ColorDescriptor(-11828118L), new ColorDescriptor(-8213874L),
            new ColorDescriptor(-2036553L), new ColorDescriptor(-213372L), new ColorDescriptor(-4160L),
            new ColorDescriptor(-201576L), new ColorDescriptor(-957842L), new ColorDescriptor(-9670L),
            new ColorDescriptor(-3262L), new ColorDescriptor(-4712L), new ColorDescriptor(-4722L),
            new ColorDescriptor(-811L), new ColorDescriptor(-3584L), new ColorDescriptor(-7485889L),
            new ColorDescriptor(-2151L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-4007598L), new ColorDescriptor(-6173373L), new ColorDescriptor(-7423690L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-959966L),
            new ColorDescriptor(-551906L), new ColorDescriptor(-13563L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-7485889L), new ColorDescriptor(-13563L),
            new ColorDescriptor(-551906L), new ColorDescriptor(-16777216L), new ColorDescriptor(0L),
            new ColorDescriptor(-822189L), new ColorDescriptor(-753555L), new ColorDescriptor(-550550L),
            new ColorDescriptor(-213106L), new ColorDescriptor(0L), new ColorDescriptor(-148667L),
            new ColorDescriptor(-2377892L), new ColorDescriptor(-280974L), new ColorDescriptor(-12689L),
            new ColorDescriptor(-4072317L), new ColorDescriptor(-8249744L), new ColorDescriptor(-7856018L),
            new ColorDescriptor(-5554845L), new ColorDescriptor(-5930078L), new ColorDescriptor(-8359012L),
            new ColorDescriptor(-959966L), new ColorDescriptor(-1237980L), new ColorDescriptor(-752525L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-753550L),
            new ColorDescriptor(-16777216L), new ColorDescriptor(-16734639L), new ColorDescriptor(-7616687L),
            new ColorDescriptor(0L)),
    /**
     * SWEETS sits between FRUIT and KIDS in declaration order, so moving this constant changes
     * what getNextPalette(FRUIT) and getPrevPalette(KIDS) return. The cycle order comes from
     * ordinals alone.
     */
    SWEETS(R.string.palette_sweets_title, true, false, new ColorDescriptor(-5578767L), new ColorDescriptor(-281217L),
            new ColorDescriptor(-680526L), new ColorDescriptor(-201576L), new ColorDescriptor(-8336731L),
            new ColorDescriptor(-16732433L), new ColorDescriptor(-1566133L), new ColorDescriptor(-3584L),
            new ColorDescriptor(-12995254L), new ColorDescriptor(0L), new ColorDescriptor(-14837L),
            new ColorDescriptor(-11119965L), new ColorDescriptor(-16732433L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-1237980L), new ColorDescriptor(-551906L),
            new ColorDescriptor(-3584L), new ColorDescriptor(-746815L), new ColorDescriptor(0L),
            new ColorDescriptor(-3584L), new ColorDescriptor(-12995254L), new ColorDescriptor(-7982452L),
            new ColorDescriptor(-1237980L), new ColorDescriptor(0L), new ColorDescriptor(-4334444L),
            new ColorDescriptor(-6584898L), new ColorDescriptor(-547414L), new ColorDescriptor(-3695L),
            new ColorDescriptor(-416131L), new ColorDescriptor(-4483245L), new ColorDescriptor(-2064568L),
            new ColorDescriptor(-2054031L), new ColorDescriptor(0L), new ColorDescriptor(0L)),
    /**
     * KIDS repeats several values, for example -1237980L and -3584L. Each repeat yields an
     * independent descriptor, and equality between descriptors is not defined in the nested class,
     * so two entries with the same channels are still distinct objects.
     */
    KIDS(R.string.palette_kids_title, true, false, new ColorDescriptor(-1344L), new ColorDescriptor(-1905215L),
            new ColorDescriptor(-3609867L), new ColorDescriptor(-203794L), new ColorDescriptor(0L),
            new ColorDescriptor(-1344L), new ColorDescriptor(-5316376L), new ColorDescriptor(-2566420L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-143183L),
            new ColorDescriptor(-3809388L), new ColorDescriptor(-408622L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-1L), new ColorDescriptor(-16734639L),
            new ColorDescriptor(-9425779L), new ColorDescriptor(-1310580L), new ColorDescriptor(0L),
            new ColorDescriptor(-5675094L), new ColorDescriptor(-9584539L), new ColorDescriptor(-5025L),
            new ColorDescriptor(-276029L), new ColorDescriptor(-755653L), new ColorDescriptor(-3584L),
            new ColorDescriptor(-16734639L), new ColorDescriptor(-13749870L), new ColorDescriptor(-10474095L),
            new ColorDescriptor(-1237980L), new ColorDescriptor(-14837L), new ColorDescriptor(-16743478L),
            new ColorDescriptor(-1237980L), new ColorDescriptor(-16734639L), new ColorDescriptor(-551906L),
            new ColorDescriptor(-16739006L), new ColorDescriptor(-4122836L), new ColorDescriptor(-1122388L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-1237980L),
            new ColorDescriptor(-14964909L), new ColorDescriptor(-16748107L), new ColorDescriptor(-6912L),
            new ColorDescriptor(0L), new ColorDescriptor(-16732433L), new ColorDescriptor(-5551460L),
            new ColorDescriptor(-5057995L), new ColorDescriptor(-3584L), new ColorDescriptor(-1240732L),
            new ColorDescriptor(-1305458L), new ColorDescriptor(-7982452L), new ColorDescriptor(-946004L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-417765L),
            new ColorDescriptor(-3584L), new ColorDescriptor(-5057995L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-16733789L), new ColorDescriptor(-755653L),
            new ColorDescriptor(-10474095L), new ColorDescriptor(0L), new ColorDescriptor(0L)),
    /**
     * METAL's list ends on a non-zero value, like DARK's. Its last descriptor is therefore real,
     * and the array length alone bounds the entries.
     */
    METAL(R.string.palette_metal_title, true, false, new ColorDescriptor(-1342L), new ColorDescriptor(-276186L),
            new ColorDescriptor(-5989L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-3960274L), new ColorDescriptor(-3300535L), new ColorDescriptor(-1915275L),
            new ColorDescriptor(-275404L), new ColorDescriptor(-728932L), new ColorDescriptor(-5065030L),
            new ColorDescriptor(-7563875L), new ColorDescriptor(-2828077L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-4145470L), new ColorDescriptor(-6777704L),
            new ColorDescriptor(-5198672L), new ColorDescriptor(-2895405L), new ColorDescriptor(-1447446L),
            new ColorDescriptor(-2039584L), new ColorDescriptor(-8551031L), new ColorDescriptor(-4933189L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-2959916L),
            new ColorDescriptor(-5000012L), new ColorDescriptor(-10589335L), new ColorDescriptor(-8024435L),
            new ColorDescriptor(-12036524L), new ColorDescriptor(-859970L), new ColorDescriptor(-3830470L),
            new ColorDescriptor(-1191799L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-6381404L), new ColorDescriptor(-5065801L), new ColorDescriptor(-2960940L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-9687010L),
            new ColorDescriptor(-6199501L), new ColorDescriptor(-4624853L), new ColorDescriptor(-1455972L),
            new ColorDescriptor(-4356536L)),
    /**
     * FLOWERS contains -1814704L twice in a row and -8038124L twice in a row. Both pairs are kept
     * as separate descriptors, so the array holds two equal-channel entries at adjacent indices in
     * each case.
     */
    FLOWERS(R.string.palette_flowers_title, true, false, new ColorDescriptor(-12227763L),
            new ColorDescriptor(-1252976L), new ColorDescriptor(-656652L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-1409421L), new ColorDescriptor(-1814704L),
            new ColorDescriptor(-1814704L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-2615L), new ColorDescriptor(-3689L), new ColorDescriptor(-5025L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-680784L),
            new ColorDescriptor(-887136L), new ColorDescriptor(-2401145L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-6904364L), new ColorDescriptor(-5519127L),
            new ColorDescriptor(-8218162L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-272677L), new ColorDescriptor(-1067072L), new ColorDescriptor(-939345L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-5675094L),
            new ColorDescriptor(-8960L), new ColorDescriptor(-8381057L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-4360270L), new ColorDescriptor(-3255394L),
            new ColorDescriptor(-5485924L), new ColorDescriptor(-1899636L), new ColorDescriptor(0L),
            new ColorDescriptor(-5210615L), new ColorDescriptor(-8038124L), new ColorDescriptor(-8038124L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-14475488L),
            new ColorDescriptor(-8960L), new ColorDescriptor(-754400L), new ColorDescriptor(-1028573L),
            new ColorDescriptor(0L)),
    /**
     * LANDSCAPE is constructed like the other rotating palettes. Its non-zero entries are long
     * literals read through the low-32-bit split in ColorDescriptor, and its 0L entries give
     * descriptors that report isRealColor false.
     */
    LANDSCAPE(R.string.palette_landscape_title, true, false, new ColorDescriptor(-11045813L),
            new ColorDescriptor(-8350089L), new ColorDescriptor(-2240076L), new ColorDescriptor(-6520490L),
            new ColorDescriptor(-4415625L), new ColorDescriptor(-3876818L), new ColorDescriptor(-6308818L),
            new ColorDescriptor(-8215236L), new ColorDescriptor(-16738743L), new ColorDescriptor(-16748478L),
            new ColorDescriptor(-11045757L), new ColorDescriptor(-7429202L), new ColorDescriptor(-2037267L),
            new ColorDescriptor(-5526096L), new ColorDescriptor(-3684150L), new ColorDescriptor(-6705292L),
            new ColorDescriptor(-9989571L), new ColorDescriptor(-14401010L), new ColorDescriptor(-12557531L),
            new ColorDescriptor(0L), new ColorDescriptor(-1217962L), new ColorDescriptor(-400462L),
            new ColorDescriptor(-8873615L), new ColorDescriptor(-7955761L), new ColorDescriptor(-341805L),
            new ColorDescriptor(-5210615L), new ColorDescriptor(-12557531L), new ColorDescriptor(-9989571L),
            new ColorDescriptor(-9826967L), new ColorDescriptor(0L), new ColorDescriptor(-7051934L),
            new ColorDescriptor(-2246989L), new ColorDescriptor(-9812670L), new ColorDescriptor(-7638661L),
            new ColorDescriptor(-3303020L), new ColorDescriptor(-595753L), new ColorDescriptor(-16729130L),
            new ColorDescriptor(-7153689L), new ColorDescriptor(-14514L), new ColorDescriptor(-5521032L),
            new ColorDescriptor(-16747205L), new ColorDescriptor(-6117218L), new ColorDescriptor(-9122587L),
            new ColorDescriptor(-9527691L), new ColorDescriptor(0L), new ColorDescriptor(-7756706L),
            new ColorDescriptor(-5597650L), new ColorDescriptor(-9989571L), new ColorDescriptor(-8215104L),
            new ColorDescriptor(0L), new ColorDescriptor(-8239305L), new ColorDescriptor(-4894158L),
            new ColorDescriptor(-1213391L), new ColorDescriptor(-1008842L), new ColorDescriptor(-738502L),
            new ColorDescriptor(-1078458L), new ColorDescriptor(-604283L), new ColorDescriptor(-468076L),
            new ColorDescriptor(-7776127L), new ColorDescriptor(-3757643L)),
    /**
     * SEASONS contains -1L, which yields 255 in every channel, as well as runs of 0L that yield
     * all-zero descriptors. Only the latter return false from isRealColor.
     */
    SEASONS(R.string.palette_seasons_title, true, false, new ColorDescriptor(-2999756L), new ColorDescriptor(-3417302L),
            new ColorDescriptor(-402847L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-4552002L), new ColorDescriptor(-5057995L), new ColorDescriptor(-1074521L),
            new ColorDescriptor(-5025L), new ColorDescriptor(0L), new ColorDescriptor(-16739006L),
            new ColorDescriptor(-12011703L), new ColorDescriptor(-7879069L), new ColorDescriptor(-4793964L),
            new ColorDescriptor(0L), new ColorDescriptor(-12995254L), new ColorDescriptor(-16734639L),
            new ColorDescriptor(-3689L), new ColorDescriptor(-684415L), new ColorDescriptor(-6713147L),
            new ColorDescriptor(-1310580L), new ColorDescriptor(-6912L), new ColorDescriptor(-15232918L),
            new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-417765L),
            new ColorDescriptor(-10326862L), new ColorDescriptor(-1240732L), new ColorDescriptor(-12995254L),
            new ColorDescriptor(0L), new ColorDescriptor(-8803985L), new ColorDescriptor(-16744126L),
            new ColorDescriptor(-16752590L), new ColorDescriptor(-16757981L), new ColorDescriptor(0L),
            new ColorDescriptor(-7936L), new ColorDescriptor(-1237980L), new ColorDescriptor(-417765L),
            new ColorDescriptor(-9989571L), new ColorDescriptor(-12557531L), new ColorDescriptor(-1668581L),
            new ColorDescriptor(-8960L), new ColorDescriptor(-3197917L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-11058935L), new ColorDescriptor(-11058935L),
            new ColorDescriptor(-5210615L), new ColorDescriptor(0L), new ColorDescriptor(0L),
            new ColorDescriptor(-6348268L), new ColorDescriptor(-5597650L), new ColorDescriptor(-9211580L),
            new ColorDescriptor(-2195162L), new ColorDescriptor(0L), new ColorDescriptor(-5210615L),
            new ColorDescriptor(-7650524L), new ColorDescriptor(-10212080L), new ColorDescriptor(-2054128L),
            new ColorDescriptor(-5089992L), new ColorDescriptor(-10518471L), new ColorDescriptor(-6398682L),
            new ColorDescriptor(-3488799L), new ColorDescriptor(0L), new ColorDescriptor(0L), new ColorDescriptor(-1L),
            new ColorDescriptor(-8874588L), new ColorDescriptor(-13411228L), new ColorDescriptor(0L),
            new ColorDescriptor(0L), new ColorDescriptor(-5388615L), new ColorDescriptor(-8874588L),
            new ColorDescriptor(-9932990L), new ColorDescriptor(-8492175L), new ColorDescriptor(0L),
            new ColorDescriptor(-14401010L), new ColorDescriptor(-14133960L), new ColorDescriptor(-10912408L),
            new ColorDescriptor(-8608376L), new ColorDescriptor(-3943222L)),
    /**
     * STONE_AND_BRICK is the last constant with the rotate flag set.
     * getNextPalette(STONE_AND_BRICK) skips MASK and GRAY and wraps to STANDARD, and
     * getPrevPalette(STANDARD) skips the same two constants in reverse and returns
     * STONE_AND_BRICK.
     */
    STONE_AND_BRICK(R.string.palette_stone_and_brick, true, false, new ColorDescriptor(-2705022L),
            new ColorDescriptor(-4086412L), new ColorDescriptor(-7769778L), new ColorDescriptor(-8754874L),
            new ColorDescriptor(0L), new ColorDescriptor(-8355195L), new ColorDescriptor(-5859712L),
            new ColorDescriptor(-6518417L), new ColorDescriptor(-3817545L), new ColorDescriptor(0L),
            new ColorDescriptor(-4806247L), new ColorDescriptor(-3884118L), new ColorDescriptor(-3027267L),
            new ColorDescriptor(-1842475L), new ColorDescriptor(0L), new ColorDescriptor(-12296837L),
            new ColorDescriptor(-10456691L), new ColorDescriptor(-8812125L), new ColorDescriptor(-5655615L),
            new ColorDescriptor(0L), new ColorDescriptor(-9101052L), new ColorDescriptor(-7918574L),
            new ColorDescriptor(-6538467L), new ColorDescriptor(-4498881L), new ColorDescriptor(0L),
            new ColorDescriptor(-10482944L), new ColorDescriptor(-5947102L), new ColorDescriptor(-3511729L),
            new ColorDescriptor(-1866386L), new ColorDescriptor(0L), new ColorDescriptor(-10538457L),
            new ColorDescriptor(-8172484L), new ColorDescriptor(-7053738L), new ColorDescriptor(-5735829L),
            new ColorDescriptor(0L), new ColorDescriptor(-9220306L), new ColorDescriptor(-6722733L),
            new ColorDescriptor(-4024961L), new ColorDescriptor(-2244950L), new ColorDescriptor(0L),
            new ColorDescriptor(-10987173L), new ColorDescriptor(-8552831L), new ColorDescriptor(-5789268L),
            new ColorDescriptor(-4276030L), new ColorDescriptor(0L), new ColorDescriptor(-2835052L),
            new ColorDescriptor(-1977438L), new ColorDescriptor(-530246L), new ColorDescriptor(-396841L),
            new ColorDescriptor(0L), new ColorDescriptor(-7902908L), new ColorDescriptor(-5995424L),
            new ColorDescriptor(-4086395L), new ColorDescriptor(-3557991L), new ColorDescriptor(0L),
            new ColorDescriptor(-5526096L), new ColorDescriptor(-5526096L), new ColorDescriptor(-3684150L),
            new ColorDescriptor(-2565670L), new ColorDescriptor(0L)),

    /**
     * MASK passes no colors, so Java hands the varargs parameter an empty array of length zero
     * rather than null, and getDescriptors returns that empty array. Its rotate flag is false, so
     * navigation never stops here, and it is the only constant whose mask flag is true.
     */
    MASK(R.string.palette_mask_title, false, true);

    /**
     * Holds an R.string id; it is returned by getNameId and never resolved to text inside this
     * enum.
     */
    private final int mNameId;
    /**
     * Read directly by getNextPalette and getPrevPalette to decide whether a neighbouring constant
     * is skipped during cycling.
     */
    private final boolean mIsRotate;
    /**
     * Holds the array built from the constructor's trailing arguments; it is empty for MASK and
     * never null for any constant declared here.
     */
    private final ColorDescriptor[] mDescriptors;
    /**
     * Has no effect on cycling; it is only reported through isForMask.
     */
    private final boolean mIsForMask;

    /**
     * The two boolean parameters sit next to each other, so swapping the rotate and mask arguments
     * in a constant still compiles but changes which palettes the navigation methods visit. Java
     * builds a fresh array for each constant's explicit varargs list, so no two constants share
     * one descriptor array.
     */
    Palette(int nameId, boolean shouldRotate, boolean isForMask, ColorDescriptor... descrioptors) {
        mNameId = nameId;
        mIsRotate = shouldRotate;
        mDescriptors = descrioptors;
        mIsForMask = isForMask;
    }

    /**
     * Returns the stored array itself, not a copy. A caller that writes into it changes that
     * palette for every later caller, because enum constants live for the life of the class.
     */
    public ColorDescriptor[] getDescriptors() {
        return mDescriptors;
    }

    /**
     * Returns the string resource id given as the constant's first argument, for example
     * R.string.palette_gray_title for GRAY.
     */
    public int getNameId() {
        return mNameId;
    }

    /**
     * Returns false only for GRAY and MASK among the declared constants; every other constant
     * passes true.
     */
    public boolean shouldRotate() {
        return mIsRotate;
    }

    /**
     * Returns true only for MASK; every other constant passes false for this flag.
     */
    public boolean isForMask() {
        return mIsForMask;
    }

    /**
     * Moves one ordinal forward and recurses until it reaches a constant whose rotate flag is
     * true. Recursion ends because several constants have that flag set. Example: starting at
     * STONE_AND_BRICK, the next ordinal is MASK, which does not rotate; from MASK it wraps to
     * GRAY, which does not rotate either; from GRAY it reaches STANDARD, which is returned after
     * two recursive calls. The argument itself does not need the rotate flag, so
     * getNextPalette(GRAY) also returns STANDARD.
     */
    public static Palette getNextPalette(Palette current) {
        int currentOrdinal = current.ordinal();
        Palette p;
        // values() returns a new array on each call, so the bound check and the lookup below each
        // allocate one. The last ordinal is values().length - 1, and only that ordinal takes the
        // wrap branch.
        if (currentOrdinal < values().length - 1) {
            p = values()[currentOrdinal + 1];
        } else {
            // Wrapping to ordinal 0 gives GRAY, which always triggers one more recursive step
            // because GRAY does not rotate.
            p = values()[0];
        }
        // Skipping is done by recursion rather than a loop, so the call depth equals the number of
        // consecutive non-rotating constants passed over. With the current declarations that depth
        // is at most two.
        if (!p.mIsRotate) {
            p = getNextPalette(p);
        }
        return p;
    }

    /**
     * Mirrors getNextPalette in the opposite direction. Example: from STANDARD the previous
     * ordinal is GRAY, which does not rotate; from GRAY it wraps to MASK, which does not rotate;
     * from MASK it reaches STONE_AND_BRICK, which is returned. Calling getNextPalette and then
     * getPrevPalette from a rotating palette returns to where it started, because both methods
     * skip the same set of constants.
     */
    public static Palette getPrevPalette(Palette current) {
        int currentOrdinal = current.ordinal();
        Palette p;
        // Only ordinal 0 falls through to the wrap branch, so every other constant simply steps
        // back by one before the rotate check.
        if (currentOrdinal > 0) {
            p = values()[currentOrdinal - 1];
        } else {
            // Wrapping from GRAY lands on MASK, the last declared constant, which then forces a
            // further recursive step because its rotate flag is false.
            p = values()[values().length - 1];
        }
        // The recursion passes the skipped constant, not the original argument, so each step moves
        // one ordinal further back from where the previous step stopped.
        if (!p.mIsRotate) {
            p = getPrevPalette(p);
        }
        return p;
    }

    /**
     * Holds one color as four separate channel ints instead of a packed value. Callers read
     * channels individually, and isRealColor tells real entries apart from the zero entries used
     * to pad the palette lists.
     */
    static class ColorDescriptor {
        /**
         * When the long constructor is used, each of the four channels holds a value from 0 to
         * 255, because every channel is masked with 0xFF.
         */
        private final int mAlpha;
        private final int mRed;
        private final int mGreen;
        private final int mBlue;

        /**
         * Reads the packed value as AARRGGBB in its low 32 bits; any higher bits are discarded by
         * the shifts and masks. Example: 0xFFFF0000 is the int -65536, widened to -65536L.
         * Shifting right by 24 and masking gives 255 for alpha, by 16 gives 255 for red, by 8
         * gives 0 for green, and no shift gives 0 for blue.
         */
        ColorDescriptor(long _colorHex) {
            // The long is shifted and masked before the cast to int, so sign extension in the long
            // cannot leak into a channel. -1L yields 255 for all four channels, not -1.
            this((int) ((_colorHex >> 24) & 0xFF),
                    (int) ((_colorHex >> 16) & 0xFF),
                    (int) ((_colorHex >> 8) & 0xFF),
                    (int) (_colorHex & 0xFF));
        }

        /**
         * Stores the four values exactly as passed. Only the long constructor guarantees that each
         * channel lies from 0 to 255, because this constructor applies no masking.
         */
        ColorDescriptor(int _alpha, int _red, int _green, int _blue) {
            mAlpha = _alpha;
            mRed = _red;
            mGreen = _green;
            mBlue = _blue;
        }

        /**
         * The four getters return the stored channels unchanged, so a descriptor built from the
         * long constructor always reports values from 0 to 255.
         */
        public int getGreen() {
            return mGreen;
        }

        public int getRed() {
            return mRed;
        }

        public int getBlue() {
            return mBlue;
        }

        public int getAlpha() {
            return mAlpha;
        }

        /**
         * Returns false only when all four channels are zero, which is the case for the 0L
         * entries. A descriptor with alpha 0 but a non-zero red, green or blue still counts as
         * real, and so does one like -16777216L, which has alpha 255 and zero for red, green and
         * blue.
         */
        public boolean isRealColor() {
            return getAlpha() != 0 || getRed() != 0 || getGreen() != 0 || getBlue() != 0;
        }
    }
}
