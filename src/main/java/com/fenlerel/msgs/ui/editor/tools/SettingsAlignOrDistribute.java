/*
 * Each align or distribute action in the layer tools pairs an AlignAndDistribute direction with a
 * drawable icon id and a string title id. The twelve constants are six alignments and six
 * distributions over the same six directions.
 */
package com.fenlerel.msgs.ui.editor.tools;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.layers.AlignAndDistribute;

public enum SettingsAlignOrDistribute {
	alignHorLeft(AlignAndDistribute.h_left, R.drawable.adl_h_align_left, R.string.align_left),
	alignHorCenter(AlignAndDistribute.h_center, R.drawable.adl_h_align_center, R.string.align_hor_center),
	alignHorRight(AlignAndDistribute.h_right, R.drawable.adl_h_align_right, R.string.align_right),
	alignVerTop(AlignAndDistribute.v_top, R.drawable.adl_v_align_top, R.string.align_top),
	alignVerCenter(AlignAndDistribute.v_center, R.drawable.adl_v_align_center, R.string.align_ver_center),
	alignVerBottom(AlignAndDistribute.v_bottom, R.drawable.adl_v_align_bottom, R.string.align_bottom),
	/**
	 * Distribute constants reuse the align constants' AlignAndDistribute values, so distribHorLeft
	 * and alignHorLeft both return h_left from getAad; code that must tell aligning from
	 * distributing has to check the constant itself, not just getAad.
	 */
	distribHorLeft(AlignAndDistribute.h_left, R.drawable.adl_h_distribute_left, R.string.distribute_left),
	distribHorCenter(AlignAndDistribute.h_center, R.drawable.adl_h_distribute_center, R.string.distribute_hor_center),
	distribHorRight(AlignAndDistribute.h_right, R.drawable.adl_h_distribute_right, R.string.distribute_right),
	distribVerTop(AlignAndDistribute.v_top, R.drawable.adl_v_distribute_top, R.string.distribute_top),
	distribVerCenter(AlignAndDistribute.v_center, R.drawable.adl_v_distribute_center, R.string.distribute_ver_center),
	distribVerBottom(AlignAndDistribute.v_bottom, R.drawable.adl_v_distribute_bottom, R.string.distribute_bottom);

	private int res;
    private int title;
    private AlignAndDistribute aad;

	/**
	 * Arguments run direction, icon, title; swapping the two int ids would still compile but show
	 * the wrong icon and text.
	 */
	private SettingsAlignOrDistribute(AlignAndDistribute aad, int res, int title) {
		this.aad = aad;
		this.res = res;
        this.title = title;
	}

    public AlignAndDistribute getAad() {
        return aad;
    }

    public int getRes() {
		return res;
	}

    public int getTitle() {
        return title;
    }
}
