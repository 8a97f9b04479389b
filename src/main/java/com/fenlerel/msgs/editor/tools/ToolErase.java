/*
 * Erases pixels by painting a brush in DST_OUT mode, which removes destination alpha in proportion
 * to the brush's alpha. Strength sets that alpha, while size and blur shape the stroke. build()
 * combines the three settings into a textured brush handler.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.handlers.BrushHandler;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.settings.SettingValue;

public class ToolErase extends ToolAbstractDraw {

    private SettingValue strength = SettingValue.percent(getContext(),this, R.string.tb_brush_erase_intensity, R.string.tb_brush_hint_opacity, 0, 255, 255);
    private SettingValue size = SettingValue.pixels(getContext(),this, R.string.tb_brush_size, R.string.tb_brush_hint_size, 1, 400, 20);
    private SettingValue blur = SettingValue.percent(getContext(),this, R.string.tb_brush_blur, R.string.tb_brush_hint_blur, 0);

    public ToolErase(Editor editor) {
        super(editor, R.string.tb_brush_name_erase);
    }

    @Override
    public void inflateOptionsAndActions(OptionsContainer container) {
        container.addSetting(strength);
        container.addSeparator();
        container.addSetting(size);
        container.addSeparator();
        container.addSetting(blur);
    }

    @Override
    protected BrushHandler build() {
        // Only the alpha matters under DST_OUT, so the colour is plain white. A strength of 255
        // erases fully, and 128 removes about half the opacity.
        int argb = Color.argb(strength.getValueAsInt(), 255, 255, 255);
        // Both gradient stops use the same colour, so the texture is one flat alpha across the
        // stroke.
        LinearGradient gradient = new LinearGradient(0, 0, 1, 0, argb, argb, Shader.TileMode.CLAMP);
        BrushHandler.Textured handler = new BrushHandler.Textured(gradient, new BrushHandler.Simple(size.getValue(), blur.getValueAsInt()));
        handler.setMode(PorterDuff.Mode.DST_OUT);
        return handler;
    }
}
