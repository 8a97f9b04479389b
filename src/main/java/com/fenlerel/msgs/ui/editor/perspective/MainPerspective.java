/*
 * Default perspective in image mode; it is not an action mode, and its toolbar launches draw,
 * erase, selection, text and crop beside transform, zoom and colour buttons.
 */
package com.fenlerel.msgs.ui.editor.perspective;

import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.ui.editor.tools.EditorToolbarBuilder;

public class MainPerspective extends CommonPerspective {

	public MainPerspective(Editor editor) {
		super(editor, false, WorkingContext.image);
	}

	@Override
	protected EditorToolbarBuilder.EditorToolbarWrapper buildToolbar() {
		EditorToolbarBuilder builder = new EditorToolbarBuilder(getEditor());

		// The builder is filled first and read with getToolbar afterwards, giving the same result
		// as chaining.
		builder.buildTransformLayers()
				.buildZoom()
				.addSeparator()
				.buildDrawOnImage()
				.buildEraseOnImage()
				.buildSelectionStarter()
				.buildText()
				.buildCropTrigger()

				.addSeparator()

				.buildColorBtnImage()
				.buildBWColorButtonImage()
				.buildSwapColorsButton();

		return builder.getToolbar();
	}
}
