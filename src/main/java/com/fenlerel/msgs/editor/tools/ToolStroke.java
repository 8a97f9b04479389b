/*
 * Simple brush tool whose color, size and blur settings shape the brushes it builds. Each call to
 * build reads the settings' current values, so a change affects only handlers built after it.
 */
package com.fenlerel.msgs.editor.tools;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.handlers.BrushHandler;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.settings.SettingColor;
import com.fenlerel.msgs.editor.settings.SettingValue;

public class ToolStroke extends ToolAbstractDraw {
    /**
     * The default color is opaque black, written as ARGB 0xff000000.
     */
    private SettingColor color = new SettingColor(getContext(), this, R.string.tb_brush_color, R.string.tb_brush_hint_color, false, false, 0xff000000);
    /**
     * Brush size is in pixels, limited to 1 through 400, and starts at 20.
     */
    private SettingValue size = SettingValue.pixels(getContext(), this, R.string.tb_brush_size, R.string.tb_brush_hint_size, 1, 400, 20);
    /**
     * Blur is a percentage that starts at 20.
     */
    private SettingValue blur = SettingValue.percent(getContext(), this, R.string.tb_brush_blur, R.string.tb_brush_hint_blur, 20);

    public ToolStroke(Editor editor) {
        super(editor, R.string.tb_brush_name_simple);
    }

    @Override
    public void inflateOptionsAndActions(OptionsContainer container) {
        container.addSetting(color);
        container.addSeparator();
        container.addSetting(size);
        container.addSeparator();
        container.addSetting(blur);
    }

    @Override
    protected BrushHandler build() {
        // The color shader textures a simple brush made from the current size and the blur as an
        // integer.
        return new BrushHandler.Textured(color.createSimpleShader(), new BrushHandler.Simple(size.getValue(), blur.getValueAsInt()));
    }
}
