/*
 * Heals a circular spot around the pointer with the native healer, overwriting the bitmap's pixels
 * in place. The pointer base class passes the bitmap and world point to processAsync, which adds
 * the radius, noise strength and hardness settings. While a pointer is on screen, a red outline of
 * the brush circle is drawn and only the rectangle around it is invalidated.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.YetAnotherRectBuilder;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.settings.SettingValue;
import com.fenlerel.msgs.healer.HealerManager;
import com.fenlerel.msgs.healer.HealerProgressListener;
import com.fenlerel.msgs.healer.PointHealParameters;

public class ToolHeal extends ToolAbstractPointer {

    /**
     * Hardness and noise strength both range from 0 to 1, with defaults of 0.7 and 0.05.
     */
    private SettingValue hardness = SettingValue.percent(getContext(), this,
            R.string.tb_brush_heal_hardness, R.string.tb_brush_heal_hardness, 0, 1, 0.7f);
    private SettingValue noiseStrength = SettingValue.percent(getContext(), this,
            R.string.tb_brush_heal_strength, R.string.tb_brush_heal_strength, 0, 1, 0.05f);
    /**
     * Radius is in pixels, between 5 and 400, with a default of 5 dp converted to pixels.
     */
    private SettingValue radius = SettingValue.pixels(getContext(), this,
            R.string.tb_brush_heal_radius, R.string.tb_brush_heal_radius, 5, 400, GeometryUtils.dpToPx(5));

    public ToolHeal(Editor editor) {
        super(editor, true, R.string.tool_name_heal_tool);
    }

    @Override
    public void inflateOptionsAndActions(OptionsContainer container) {
        container.addSetting(hardness);
        container.addSeparator();
        container.addSetting(noiseStrength);
        container.addSeparator();
        container.addSetting(radius);
    }

    @Override
    protected void onTouchOnWorld(DetectorEvent event) {
        super.onTouchOnWorld(event);
    }

    @Override
    protected void invalidateDirty() {
        // The dirty area is the circle's bounds in world space, grown by 2 dp and then mapped to
        // screen, so the 1 dp outline stroke lies inside the repainted rectangle.
        if (getPointerOnScreen() != null) {
            Path path = GeometryUtils.circle(getPointerOnWorld(), radius.getValue());
            getEditor().invalidate(new YetAnotherRectBuilder()
                    .add(path).expand(GeometryUtils.dpToPx(2)).getAsRect(getWorldOnScreen()));
        }
    }

    @Override
    public void feedbackOnScreen(final Canvas canvas) {
        if (getPointerOnScreen() != null) {
            // The circle is built in world space and then transformed to screen, so its drawn size
            // follows the zoom level.
            Path path = GeometryUtils.circle(getPointerOnWorld(), radius.getValue());
            path.transform(getWorldOnScreen());
            canvas.drawPath(path, SerializablePaint.stroke(Color.RED, GeometryUtils.dpToPx(1)).getPaint());
        }
    }

    @Override
    protected void processAsync(Bitmap bmp, PointF world) {
        PointHealParameters params = new PointHealParameters((int) world.x, (int) world.y);
        params.setRadius(radius.getValue());
        params.setNoiseStrength(noiseStrength.getValue());
        params.setHardness(hardness.getValue());
        HealerProgressListener listener = new HealerProgressListener() {
            @Override
            public void onProgressChanged(float progress) {
            }
        };
        // The same bitmap is both input and output, so the heal overwrites bmp directly; progress
        // updates are ignored.
        HealerManager.runHealerPointHeal(bmp, bmp, params, listener);
    }

    @Override
    protected void postProcess() {
    }
}
