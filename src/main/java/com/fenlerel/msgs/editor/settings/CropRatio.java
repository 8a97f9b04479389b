/*
 * Enumerates crop aspect ratios, each with a string resource for its label and an integer width
 * and height. RATIOS offers only the square and landscape choices. getReverse swaps width and
 * height to reach the matching counterpart, so all nine ratios are reachable from those five.
 */
package com.fenlerel.msgs.editor.settings;

import com.fenlerel.android.editor.R;

public enum CropRatio {
    RATIO_1_1(R.string.crop_ratio_1_1, 1, 1),
    RATIO_5_4(R.string.crop_ratio_5_4, 5, 4),
    RATIO_4_5(R.string.crop_ratio_4_5, 4, 5),
    RATIO_7_5(R.string.crop_ratio_7_5, 7, 5),
    RATIO_5_7(R.string.crop_ratio_5_7, 5, 7),
    RATIO_3_2(R.string.crop_ratio_3_2, 3, 2),
    RATIO_2_3(R.string.crop_ratio_2_3, 2, 3),
    RATIO_16_9(R.string.crop_ratio_16_9, 16, 9),
    RATIO_9_16(R.string.crop_ratio_9_16, 9, 16);

    /**
     * Every entry here has a width at least as large as its height; for example, RATIO_16_9
     * reverses to RATIO_9_16.
     */
    public static final CropRatio[] RATIOS = {RATIO_1_1, RATIO_5_4, RATIO_7_5, RATIO_3_2, RATIO_16_9};

    private int nameRsc;
    private int width;
    private int height;

    CropRatio(int mNameId, int mWidth, int mHeight) {
        this.nameRsc = mNameId;
        this.width = mWidth;
        this.height = mHeight;
    }

    public int getNameId() {
        return nameRsc;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public CropRatio getReverse() {
        CropRatio result = null;

        // Every constant has a case, so result is never left null; 1:1 maps to itself and, for
        // example, 5:7 becomes 7:5. A new constant needs its own case here, otherwise this method
        // returns null for it.
        switch (this) {
            case RATIO_1_1:
                result = RATIO_1_1;
                break;
            case RATIO_2_3:
                result = RATIO_3_2;
                break;
            case RATIO_3_2:
                result = RATIO_2_3;
                break;
            case RATIO_16_9:
                result = RATIO_9_16;
                break;
            case RATIO_4_5:
                result = RATIO_5_4;
                break;
            case RATIO_5_4:
                result = RATIO_4_5;
                break;
            case RATIO_5_7:
                result = RATIO_7_5;
                break;
            case RATIO_7_5:
                result = RATIO_5_7;
                break;
            case RATIO_9_16:
                result = RATIO_16_9;
                break;
        }

        return result;
    }
}
