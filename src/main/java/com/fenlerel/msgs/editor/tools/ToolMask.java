/*
 * Mask brush that paints onto the mask target rather than the layer data. The options panel
 * exposes opacity, size and blur in that order. Each build() reads the current settings into a
 * Simple brush wrapped in a uniformly colored Textured shader.
 */
package com.fenlerel.msgs.editor.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.handlers.BrushHandler;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.settings.SettingValue;

public class ToolMask extends ToolAbstractDraw {
    private SettingValue opacity;
    private SettingValue size;
    private SettingValue blur;

    public ToolMask(Editor editor) {
        super(editor, R.string.tb_brush_name_mask, Target.mask);

        Context context = getContext();

        // Range 0 to 255, default 255; the value is used directly as the alpha in build().
        opacity = SettingValue.percent(context, this, R.string.tb_brush_erase_intensity, R.string.tb_brush_hint_opacity, 0.0F, 255.0F, 255.0F);
        // Brush size in pixels, from 1 to 400, with a default of 20.
        size = SettingValue.pixels(context, this, R.string.tb_brush_size, R.string.tb_brush_hint_size, 1, 400, 20.0F);
        blur = SettingValue.percent(context, this, R.string.tb_brush_blur, R.string.tb_brush_hint_blur, 0);
    }

    @Override
    public void inflateOptionsAndActions(OptionsContainer container) {
        container.addSetting(opacity);
        container.addSeparator();
        container.addSetting(size);
        container.addSeparator();
        container.addSetting(blur);
    }

    @Override
    protected BrushHandler build() {
        int c = Color.argb(opacity.getValueAsInt(), 255, 255, 255);
        // Both gradient ends share one color, so the shader paints flat white at the chosen alpha;
        // for example, opacity 128 gives argb(128, 255, 255, 255) everywhere.
        LinearGradient linearGradient = new LinearGradient(0, 0, 1, 0, c, c, Shader.TileMode.CLAMP);
        return new BrushHandler.Textured(linearGradient,
                new BrushHandler.Simple(size.getValue(), blur.getValueAsInt()));
    }
}
