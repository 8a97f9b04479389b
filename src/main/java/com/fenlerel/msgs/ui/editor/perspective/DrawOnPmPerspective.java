/*
 * Brush perspective for the pixel mask, run as an action mode bound to the pixelmask working
 * context, so it can only be started in that mode.
 */
package com.fenlerel.msgs.ui.editor.perspective;

import android.view.View;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.editor.settings.ColorsMask;
import com.fenlerel.msgs.ui.editor.tools.EditorToolbarBuilder;
import com.fenlerel.msgs.ui.editor.tools.ToolbarColors;

public class DrawOnPmPerspective extends CommonPerspective {

	public DrawOnPmPerspective(Editor editor) {
		super(editor, true, WorkingContext.pixelmask);

		setTitle(R.string.brush_tool_title);
	}

	@Override
	protected EditorToolbarBuilder.EditorToolbarWrapper buildToolbar() {
		EditorToolbarBuilder builder = new EditorToolbarBuilder(getEditor());

		// Mirrors the image brush toolbar using mask variants, without an alpha button or colour
		// picker.
		return builder.buildTransformPixelMask()
				.buildZoom()
				.addSeparator()
				.buildDrawOnPixelMask()
				.buildStrokeSize()
				.buildStrokeTransform()
				.addSeparator()
				.buildColorBtnPM().buildBWColorButtonPM().buildSwapColorsPM()

				.getToolbar();
	}

	@Override
	public View buildAuxToolbar() {
		// The palette reads and writes the mask colour settings instead of the image ones.
		return new ToolbarColors(getContext(), new ColorsMask(getEditor()
				.getSettings()), ToolbarColors.COLORS_MASK);
	}
}
