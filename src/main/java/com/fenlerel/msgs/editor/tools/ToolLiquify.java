/*
 * Applies a liquify warp to the working layer's pixels while a finger drags across the world. A
 * down event snapshots the layer into the renderer's util bitmap and into a separate copy,
 * dataCopy, which serves as the warp source. During the stroke, the LiquifyHandler records src to
 * dst vectors. prepareForDraw replays any vectors not yet applied, using nextVector as the cursor,
 * by drawing a textured triangle fan from dataCopy into util. On up or cancel, util is written
 * into new layer Pixels sized to cover the whole stroke area, and the handler is dropped.
 */
package com.fenlerel.msgs.editor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.draw.ShaderPaint;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.YetAnotherRectBuilder;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.common.ui.dlg.Titled;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.ToolDisabledException;
import com.fenlerel.msgs.editor.handlers.LiquifyHandler;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.settings.SettingValue;

public class ToolLiquify extends ToolAbstract implements Titled {
    private SettingValue radius;
    private SettingValue pressure;

    /**
     * Null outside a stroke, so prepareForDraw does nothing between strokes.
     */
    private LiquifyHandler handler;
    private float[] prototype;
    private Bitmap dataCopy;
    private YetAnotherRectBuilder newArea;
    /**
     * Index of the first handler vector not yet applied to util; vectors before it are already
     * baked into dataCopy.
     */
    private int nextVector;

    public ToolLiquify(Editor editor) {
        super(editor);

        Context context = getContext();
        // Brush diameter in pixels, from 1 to 256 with a default of 100; the handler receives half
        // of it as its radius.
        radius = SettingValue.pixels(context, this, R.string.tb_brush_size, R.string.tb_brush_hint_size, 1, 256, 100.0F);
        pressure = SettingValue.percent(context, this, R.string.tb_brush_pressure, R.string.tb_brush_pressure, 100);

        setToolState(new ToolStateAbstract() {
            @Override
            public void assertEnabled() throws ToolDisabledException {
                // Liquify is allowed only when draw tools are enabled for the layer data target.
                ToolLiquify.this.getEditor().getToolsController().assertDrawToolsEnabled(ToolAbstractDraw.Target.data);
            }
        });
    }

    public int getSize() {
        return radius.getValueAsInt();
    }

    public void setSize(int size) {
        radius.setValue(size);
    }

    public int getPressure() {
        return pressure.getValueAsInt();
    }

    public void setPressure(int pressure) {
        this.pressure.setValue(pressure);
    }

    @Override
    public void inflateOptionsAndActions(OptionsContainer container) {
        container.addSetting(radius);
        container.addSeparator();
        container.addSetting(pressure);
    }

    //ToolAbstract methods
    @Override
    protected void onTouchOnWorld(DetectorEvent worldEvent) {
        // The stroke state must exist before handle runs, so the first event of a stroke has to be
        // a down.
        if (worldEvent.isDownOrLongDown())
            liquifyPrepare();

        // Invalidating both before and after handle repaints the region of the pending vectors the
        // handler held before the event and the region it holds after it.
        invalidateDirty();
        handler.handle(worldEvent);
        invalidateDirty();

        if (worldEvent.isUpOrCancel())
            liquifyFinish();
    }

    @Override
    public void prepareForDraw() {
        if (handler != null) {
            while (nextVector < handler.getVectorsCount()) {
                PointF src = handler.getSrc(nextVector);
                PointF dst = handler.getDst(nextVector);

                stepAndCopy(src, dst);
                nextVector++;
            }

            // The tail from the last necklace point to the current finger position is drawn
            // without copying into dataCopy, so it is only a preview that is redone on each draw.
            step(handler.getLastNecklacePoint(), handler.getLastEventPoint());
        }
    }

    /**
     * Pads each pending vector endpoint and the last event point by the radius. newArea
     * accumulates these for the whole stroke, while builder covers only this call and is used for
     * the screen invalidate.
     */
    private void invalidateDirty() {
        YetAnotherRectBuilder builder = new YetAnotherRectBuilder();

        for (int i = nextVector; i < handler.getVectorsCount(); i++) {
            newArea.add(handler.getSrc(i), radius.getValue());
            newArea.add(handler.getDst(i), radius.getValue());

            builder.add(handler.getSrc(i), radius.getValue());
            builder.add(handler.getDst(i), radius.getValue());
        }

        if (handler.getLastEventPoint() != null) {
            newArea.add(handler.getLastEventPoint(), radius.getValue());
            builder.add(handler.getLastEventPoint(), radius.getValue());
        }

        getEditor().invalidate(builder.getAsRect(getWorldOnScreen()));
    }

    private void liquifyPrepare() {
        handler = new LiquifyHandler(radius.getValue() / 2);
        nextVector = 0;

        // The renderer draws the working layer through a ShaderPaint over util for the rest of the
        // stroke.
        getRenderer().setLayerPaint(getWorkingLayer(), getProject().getBounds(), new ShaderPaint(getRenderer().getUtil()));

        // util is cleared to transparent before the layer data is drawn in, so no pixels from an
        // earlier use remain.
        getRenderer().getUtil().eraseColor(0);
        getWorkingLayer().getData().draw(new Canvas(getRenderer().getUtil()));

        // keep an untouched copy of the layer pixels as the warp source
        dataCopy = Bitmap.createBitmap(getRenderer().getUtil().getWidth(), getRenderer().getUtil().getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(dataCopy).drawBitmap(getRenderer().getUtil(), 0, 0, null);

        // Circle outline of the brush radius around the origin, stored as x,y pairs; prototypeCopy
        // moves it to each stroke point.
        prototype = GeometryUtils.getCircle(radius.getValue(), 20);
        newArea = new YetAnotherRectBuilder();
    }

    private void liquifyFinish() {
        //force drawing a new data
        Pixels pixels = Pixels.fromBounds(getProject().getBounds(),
                getWorkingLayer().getData().getWorldBounds(),
                newArea.getAsRect());

        pixels.createWorldCanvas().drawBitmap(getRenderer().getUtil(), 0, 0, null);
        getWorkingLayer().setData(pixels);

        // Restores normal layer painting now that the warped result lives in the layer data again.
        getRenderer().resetLayerPaint(getWorkingLayer());

        dataCopy.recycle();
        handler = null;
    }

    /**
     * Warps util, then copies the affected rectangle back into dataCopy with SRC mode, so the next
     * vector warps already-warped pixels and successive steps compound.
     */
    private void stepAndCopy(PointF src, PointF dst) {
        step(src, dst);

        YetAnotherRectBuilder builder = new YetAnotherRectBuilder();

        builder.add(src, radius.getValue());
        builder.add(dst, radius.getValue());

        Canvas canvas = new Canvas(dataCopy);
        canvas.clipRect(builder.getAsRectF());
        canvas.drawBitmap(getRenderer().getUtil(), 0, 0, DrawUtils.mode(PorterDuff.Mode.SRC));
    }

    private void step(PointF src, PointF dst) {
        float[] ptsSrc = prototypeCopy(src);
        // Both arrays start as the circle around src. Only the first vertex of the destination is
        // then moved to the mixed point, and TRIANGLE_FAN uses that vertex as the hub shared by
        // every triangle.
        float[] ptsDst = prototypeCopy(src);

        // The mixed point lies between src and the midpoint of src and dst, weighted by the
        // pressure setting.
        PointF mix = GeometryUtils.mix(src, GeometryUtils.middle(src, dst), (int) pressure.getValue());
        ptsDst[0] = mix.x;
        ptsDst[1] = mix.y;

        ShaderPaint shaderPaint = new ShaderPaint(dataCopy);
        shaderPaint.setAntiAlias(true);
        shaderPaint.setFilterBitmap(true);
        // SRC replaces util pixels under the fan instead of blending, so the warped texture
        // overwrites the unwarped pixels.
        shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        // Vertex positions come from ptsDst, and texture coordinates come from ptsSrc sampled in
        // dataCopy, so pixels around src are stretched toward the moved hub.
        new Canvas(getRenderer().getUtil()).drawVertices(
                Canvas.VertexMode.TRIANGLE_FAN,
                ptsSrc.length,
                ptsDst,
                0,
                ptsSrc,
                0,
                null,
                0,
                null,
                0,
                0,
                shaderPaint);
    }

    /**
     * Returns a fresh translated copy, leaving prototype untouched; for example, a point (r, 0)
     * with c = (50, 60) becomes (50 + r, 60).
     */
    private float[] prototypeCopy(PointF c) {
        float[] result = new float[prototype.length];
        System.arraycopy(prototype, 0, result, 0, prototype.length);

        for (int i = 0; i < result.length / 2; i++) {
            result[i * 2] += c.x;
            result[i * 2 + 1] += c.y;
        }

        return result;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.tb_brush_name_liquify);
    }
}
