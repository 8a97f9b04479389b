/*
 * Brush perspective for image layers, run as an action mode titled with the brush string and bound
 * to the image working context. Its toolbar groups transform and zoom, then brush size, alpha and
 * stroke transform, then colour controls. The auxiliary bar is a colour palette over the image
 * colour settings.
 */
package com.fenlerel.msgs.ui.editor.perspective;

import android.view.View;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.editor.settings.ColorsImage;
import com.fenlerel.msgs.ui.editor.tools.EditorToolbarBuilder;
import com.fenlerel.msgs.ui.editor.tools.ToolbarColors;

public class DrawOnLayerPerspective extends CommonPerspective {

	public DrawOnLayerPerspective(Editor editor) {
		super(editor, true, WorkingContext.image);

		setTitle(R.string.brush_tool_title);
	}

	@Override
	protected EditorToolbarBuilder.EditorToolbarWrapper buildToolbar() {
		EditorToolbarBuilder builder = new EditorToolbarBuilder(getEditor());

		// Button order follows the chained calls, and the separators split navigation, brush
		// settings and colours.
		return builder.buildTransformLayers()
				.buildZoom()
				.addSeparator()
				.buildDrawOnImage()
				.buildStrokeSize()
				.buildImageAlphaButton()
				.buildStrokeTransform()
				.addSeparator()

				// Colors
				.buildColorPickerButton()
				.buildColorBtnImage()
				.buildBWColorButtonImage()
				.buildSwapColorsButton()

				.getToolbar();
	}

	@Override
	public View buildAuxToolbar() {
		return new ToolbarColors(getContext(), new ColorsImage(
				getEditor().getSettings()), ToolbarColors.COLORS_IMAGE);
	}

}
