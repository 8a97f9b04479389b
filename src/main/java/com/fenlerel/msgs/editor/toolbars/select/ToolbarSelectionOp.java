/*
 * Supplies a radio-button option view that adds no behaviour of its own and passes its constructor
 * arguments to OptionRadioButtons.
 */
package com.fenlerel.msgs.editor.toolbars.select;

import android.content.Context;
import android.util.AttributeSet;

import com.fenlerel.msgs.common.ui.options.OptionRadioButtons;

public class ToolbarSelectionOp extends OptionRadioButtons {
	public ToolbarSelectionOp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
