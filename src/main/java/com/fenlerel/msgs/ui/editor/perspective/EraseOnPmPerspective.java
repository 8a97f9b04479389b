/*
 * Eraser perspective for the pixel mask, run as an action mode in the pixelmask working context,
 * with no auxiliary toolbar.
 */
package com.fenlerel.msgs.ui.editor.perspective;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.ui.editor.tools.EditorToolbarBuilder;

public class EraseOnPmPerspective extends CommonPerspective {
	public EraseOnPmPerspective(Editor editor) {
		super(editor, true, WorkingContext.pixelmask);

		setTitle(R.string.erase_tool_title);
	}

	@Override
	protected EditorToolbarBuilder.EditorToolbarWrapper buildToolbar() {
		EditorToolbarBuilder builder = new EditorToolbarBuilder(getEditor());

		// Mask variant of the layer eraser toolbar, without an alpha button.
		return builder.buildTransformPixelMask()
				.buildZoom()
				.addSeparator()
				.buildEraseOnPixelMask()
				.buildStrokeSize()
				.buildStrokeTransform()
				.addSeparator()
				.getToolbar();
	}
}
