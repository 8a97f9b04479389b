/*
 * Flood-fills from a tapped point with a chosen color; the pointer base class calls processAsync
 * with the bitmap and the world point. The native healer writes a fill mask into a separate
 * bitmap, using the tolerance and intensity settings. That mask is tinted with the color, faded by
 * the fade setting and drawn over the source bitmap. The color, fade, intensity and tolerance
 * settings appear in the options panel in that order, with separators between them.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Shader;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.settings.SettingColor;
import com.fenlerel.msgs.editor.settings.SettingValue;
import com.fenlerel.msgs.healer.FloodFillParameters;
import com.fenlerel.msgs.healer.HealerManager;
import com.fenlerel.msgs.healer.HealerProgressListener;

public class ToolFloodFill extends ToolAbstractPointer {

    /**
     * Fade runs from 0 to 255 with a default of 255. It is later divided by 255 to scale the
     * fill's alpha, so 255 keeps full opacity and 128 gives about half.
     */
    private SettingValue fade = SettingValue.percent(getContext(), this, R.string.tb_brush_fade, R.string.tb_brush_fade, 0, 255, 255);
    private SettingValue intensity = SettingValue.percent(getContext(), this, R.string.tb_brush_ff_intensity, 0, 0, 1, 0.5f);
    // 3*255^2 = ((255,255,255) - (0,0,0))^2
    // domyślnie 3*10^2
    private SettingValue tolerance = SettingValue.percent(getContext(), this, R.string.tb_brush_ff_tolerance, 0, 0, (float) (3 * Math.pow(255, 2)), (float) (3 * Math.pow(10, 2)));
    private SettingColor color = new SettingColor(getContext(), this, R.string.tb_brush_color, R.string.tb_brush_hint_color, false, false, Color.RED);

    public ToolFloodFill(Editor editor) {
        super(editor, true, R.string.tool_name_flood_fill);
    }

    @Override
    protected void invalidateDirty() {
        // Redraws the whole editor, since a flood fill can change pixels far from the pointer.
        getEditor().invalidate();
    }

    @Override
    public void inflateOptionsAndActions(OptionsContainer containter) {
        containter.addSetting(color);
        containter.addSeparator();
        containter.addSetting(fade);
        containter.addSeparator();
        containter.addSetting(intensity);
        containter.addSeparator();
        containter.addSetting(tolerance);
    }

    @Override
    protected void processAsync(Bitmap bmp, PointF world) {
        // Coordinates are truncated to whole pixels, and the world point is used directly as a
        // pixel position in bmp.
        FloodFillParameters params = new FloodFillParameters((int) world.x, (int) world.y);
        // The mask is drawn in opaque black because only its alpha is used: the composite below
        // puts the setting color wherever the mask has alpha.
        params.setColor(0xFF000000);
        params.setTolerance(tolerance.getValue());
        params.setIntensity(intensity.getValue());
        // out starts fully transparent, so pixels the fill does not reach leave bmp unchanged when
        // it is drawn.
        Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        out.eraseColor(0x00000000);
        HealerManager.runHealerFloodFill(bmp, out, params, new HealerProgressListener() {
            @Override
            public void onProgressChanged(float progress) {
            }
        });
        Paint paint = new Paint();
        // With the mask as destination, the color shader as source and SRC_IN, the color appears
        // where the mask has alpha. REPEAT tiling has no effect because out matches bmp's size.
        paint.setShader(new ComposeShader(
                new BitmapShader(out, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT),
                color.createSimpleShader(),
                PorterDuff.Mode.SRC_IN));
        // The matrix leaves RGB unchanged and multiplies alpha by fade/255. For example, fade 51
        // keeps 0.2 of the mask's alpha.
        paint.setColorFilter(new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, fade.getValue() / 255f, 0
        }));
        // drawPaint covers the whole bitmap, and default blending lays the tinted fill over the
        // existing pixels.
        new Canvas(bmp).drawPaint(paint);
    }

    @Override
    protected void postProcess() {
    }
}
