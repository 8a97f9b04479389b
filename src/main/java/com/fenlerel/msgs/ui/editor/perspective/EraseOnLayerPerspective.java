/*
 * Eraser perspective for image layers, run as an action mode in the image working context, with no
 * auxiliary toolbar because buildAuxToolbar is not overridden.
 */
package com.fenlerel.msgs.ui.editor.perspective;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.ui.editor.tools.EditorToolbarBuilder;

public class EraseOnLayerPerspective extends CommonPerspective {
	public EraseOnLayerPerspective(Editor editor) {
		super(editor, true, WorkingContext.image);

		setTitle(R.string.erase_tool_title);
	}

	@Override
	protected EditorToolbarBuilder.EditorToolbarWrapper buildToolbar() {
		EditorToolbarBuilder builder = new EditorToolbarBuilder(getEditor());

		// Same layout as the brush toolbar, but with erase and erase-alpha buttons and no colour
		// group.
		return builder.buildTransformLayers()
				.buildZoom()
				.addSeparator()
				.buildEraseOnImage()
				.buildStrokeSize()
				.buildImageEraseAlphaButton()
				.buildStrokeTransform()
				.addSeparator()

				.getToolbar();
	}

}
