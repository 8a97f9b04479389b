/*
 * Default perspective in pixel-mask mode, chosen by startMainPerspective for pixelmask; it is not
 * an action mode, and its toolbar starts mask draw, erase, selection and crop.
 */
package com.fenlerel.msgs.ui.editor.perspective;

import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.ui.editor.tools.EditorToolbarBuilder;

public class PixMaskMainPerspective extends CommonPerspective {

	public PixMaskMainPerspective(Editor editor) {
		super(editor, false, WorkingContext.pixelmask);
	}

	@Override
	protected EditorToolbarBuilder.EditorToolbarWrapper buildToolbar() {
		EditorToolbarBuilder builder = new EditorToolbarBuilder(getEditor());

		// Same layout as the image main toolbar minus text, using mask transform and mask colour
		// buttons.
		return builder.buildTransformPixelMask()
				.buildZoom()
				.addSeparator()
				.buildDrawOnPixelMask()
				.buildEraseOnPixelMask()
				.buildSelectionStarter()
				.buildCropTrigger()

				.addSeparator()

				.buildColorBtnPM()
				.buildBWColorButtonPM()
				.buildSwapColorsPM()
				
				.getToolbar();
	}

}
