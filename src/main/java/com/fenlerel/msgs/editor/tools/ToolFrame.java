/*
 * Places a decorative SVG frame over the project, chosen from a grid of frame resources that is
 * refreshed when the resource manager reports changes. Picking a frame builds frame-typed SVG data
 * and scales it from its own bounds onto the project bounds. The result either replaces the frame
 * layer found at activation or is added as a new layer at the root. Each pick is pushed as a
 * shape_create history step.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.serialize.SerializableSvg;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.DataSvg;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.model.HistoryType;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.rsc.ResourcesManagerByType;
import com.fenlerel.msgs.editor.settings.SettingSelect;

public class ToolFrame extends ToolAbstract {

    /**
     * Layer holding the frame. It is set at activation only if the working layer is a frame, then
     * pointed at each newly created layer so later picks replace it rather than stack.
     */
    private Layer frameLayer;
    private SettingSelect<SerializableSvg> frames = new SettingSelect<SerializableSvg>(this, null, null,
            SettingSelect.UXType.grid, 0, getResourcesManager().getFramesManaber().getAllResources());

    public ToolFrame(Editor editor) {
        super(editor);
        getResourcesManager().getFramesManaber().addListener(new ResourcesManagerByType.Listener() {
            @Override
            public void onResourcesUpdated() {
                frames.refreshItems(getResourcesManager().getFramesManaber().getAllResources());
            }
        });
    }

    @Override
    public void inflateOptionsAndActions(OptionsContainer options) {
        options.addSetting(frames);
    }

    @Override
    public void onToolActivated() {
        super.onToolActivated();
        Layer layer = getWorkingLayer();
        if (DataSvg.isFrame(layer)) {
            frameLayer = layer;
        } else {
            frameLayer = null;
        }
    }

    @Override
    public void onSettingChanged() {
        SerializableSvg svg = frames.getSelected();
        final DataSvg dataSvg = new DataSvg(svg, DataSvg.DataType.frame);
        RectF dataRectF = dataSvg.getAbsoluteBounds();
        // Maps the SVG's absolute bounds onto the project rectangle, stretching the frame across
        // the whole image.
        Matrix matrix = MatrixUtils.poly2poly(dataRectF, new RectF(getProject().getBounds()));
        dataSvg.setDataOnWorld(matrix);
        // Each pick makes a new Layer with a fresh image name instead of editing the old layer's
        // data.
        Layer newLayer = new Layer(getProject().createImageName(), dataSvg);
        if (frameLayer != null) {
            frameLayer.getParent().replace(frameLayer, newLayer);
            frameLayer = newLayer;
        } else {
            getProject().getRoot().add(newLayer);
            frameLayer = newLayer;
        }
        getEditor().pushHistory(HistoryType.shape_create);
        invalidateEditor();
    }
}
