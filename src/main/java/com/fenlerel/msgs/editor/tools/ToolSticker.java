/*
 * Places new sticker layers and reshapes existing ones. The grid setting holds the available
 * stickers and reloads its items whenever the stickers resource manager reports an update. Tapping
 * makes the sticker layer under the finger the working layer. Dragging a prototype previews the
 * selected sticker's outlines fitted into the dragged box, and finishing it adds a new layer with
 * that fit. Reshaping an existing sticker renders its data into the renderer's util bitmap and
 * shows that bitmap, masked, through a temporary layer paint that is reset once history is pushed.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgs.common.draw.CompositeShader;
import com.fenlerel.msgs.common.draw.ImageShader;
import com.fenlerel.msgs.common.draw.RectPaint;
import com.fenlerel.msgs.common.draw.ShaderPaint;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.serialize.SerializablePath;
import com.fenlerel.msgs.common.serialize.SerializableSvg;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.common.transform.magnets.TransformationType;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.handlers.Reshaper;
import com.fenlerel.msgs.editor.layers.DataSvg;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Mask;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.model.HistoryType;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.rsc.ResourcesManagerByType;
import com.fenlerel.msgs.editor.settings.SettingSelect;

public class ToolSticker extends ToolAbstractReshaper {
    /**
     * Sticker choices shown as a grid, filled from the stickers manager now and refreshed by the
     * listener registered in the constructor.
     */
    private SettingSelect<SerializableSvg> select = new SettingSelect<SerializableSvg>(this, "svg", "svg", SettingSelect.UXType.grid, 0, getResourcesManager().getStickersManager().getAllResources());

    public ToolSticker(Editor editor) {
        super(editor);
        getResourcesManager().getStickersManager().addListener(new ResourcesManagerByType.Listener() {
            @Override
            public void onResourcesUpdated() {
                select.refreshItems(getResourcesManager().getStickersManager().getAllResources());
            }
        });
    }

    @Override
    public void onTapOnScreen(PointF point) {
        // The tap is mapped from screen into world coordinates before the project is searched, and
        // only DataSvg layers are matched.
        Layer layer = getProject().findLayer(DataSvg.class, MatrixUtils.transform(point, getScreenOnWorld()));

        getEditor().setWorkingLayerSafe(layer);
        invalidateEditor();
    }

    @Override
    public void inflateOptionsAndActions(OptionsContainer container) {
        container.addSetting(select);
    }

    @Override
    public void feedbackOnScreen(Canvas canvas) {
        if (getActionType() == Reshaper.ActionType.prototype) {
            SerializablePath prototypedSelection = getPrototypedPath();
            if (prototypedSelection != null) {
                canvas.save();
                // The world-to-screen matrix is concatenated first, so anything drawn in world
                // coordinates appears in the right place on screen.
                canvas.setMatrix(MatrixUtils.concat(getScreenOnWorld(), canvas));
                // The second concatenation maps the sticker's absolute bounds onto the prototyped
                // path's bounds, so outlines drawn in the sticker's own coordinates land inside
                // the dragged box.
                canvas.setMatrix(MatrixUtils.concat(MatrixUtils.poly2poly(select.getSelected().getAbsoluteBounds(), prototypedSelection.getBounds()), canvas));
                select.getSelected().drawOutlines(canvas);
                // Restoring undoes both matrix changes before the superclass draws its own
                // feedback.
                canvas.restore();
            }
        }

        super.feedbackOnScreen(canvas);
    }

    @Override
    public Transformable reshapeFindTransformable() {
        // A transformable is built only for a visible working layer whose data is SVG; otherwise
        // null is returned.
        return getWorkingLayer() != null && getWorkingLayer().isVisible() && getWorkingLayer().getData().getAsDataSvg() != null ? getWorkingLayer().getData().buildNewTransformable() : null;
    }

    @Override
    public void reshapePrepareTransform() {
        Layer layer = getWorkingLayer();
        getRenderer().getUtil().eraseColor(Color.TRANSPARENT);
        // The layer's normal rendering is replaced by the util bitmap shader, clipped to the
        // project bounds and combined with the mask pixels when the layer uses its mask, with the
        // mask's mode or its default.
        getRenderer().setLayerPaint(layer, new RectPaint(getProject().getBounds(), new ShaderPaint(CompositeShader.create(new ImageShader(getRenderer().getUtil()), layer.useMask() ? Pixels.toShader(getRenderer().getOrCreatePixels(layer.getMask())) : null, Mask.modeOrDefault(layer.getMask())))));
    }

    @Override
    public void reshapeFinishTransform() {
        pushHistory(HistoryType.shape_edit);
        // The temporary paint set in reshapePrepareTransform is removed, so the layer renders
        // normally again.
        getRenderer().resetLayerPaint(getWorkingLayer());
    }

    @Override
    public void reshapePrepTransformableForDraw() {
        getRenderer().getUtil().eraseColor(Color.TRANSPARENT);
        // The util bitmap is cleared first so nothing from an earlier frame stays under the
        // redrawn layer data.
        getWorkingLayer().getData().draw(new Canvas(getRenderer().getUtil()));
    }

    @Override
    protected void reshapeFinishPrototype(SerializablePath prototypedPath) {
        RectF bounds = prototypedPath.getBounds();
        SerializableSvg selected = select.getSelected();
        DataSvg dataSvg = new DataSvg(selected, DataSvg.DataType.sticker);
        // The sticker's own bounds are mapped onto the dragged rectangle, so the sticker is
        // stretched to fill the box the user drew.
        dataSvg.setDataOnWorld(MatrixUtils.poly2poly(selected.getAbsoluteBounds(), bounds));

        // The new layer gets a generated image name, is appended to the root and becomes the
        // working layer before history records it.
        Layer layer = new Layer(getProject().createImageName(), dataSvg);
        getProject().getRoot().add(layer);
        getEditor().setWorkingLayer(layer);
        getEditor().invalidate();
        pushHistory(HistoryType.shape_edit);
    }

    @Override
    protected TransformationType reshapeTransformationType() {
        return TransformationType.unlocked;
    }

    @Override
    protected SerializablePath reshapePrototype() {
        // The prototype starts as the unit square from 0,0 to 1,1.
        return new SerializablePath(new RectF(0, 0, 1, 1));
    }
}
