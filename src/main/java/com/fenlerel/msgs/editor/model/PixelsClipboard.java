/*
 * Holds pixels copied from the project's working layer so they can later be pasted onto a layer;
 * each ProjectContext creates one instance. copy and cut take the pixels inside the current
 * selection, or the whole project when there is none, and keep them until release. delete and
 * paste leave the stored pixels unchanged, and nothing here records history.
 */
package com.fenlerel.msgs.editor.model;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.widget.Toast;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.serialize.SerializableRegion;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Pixels;

public class PixelsClipboard {//Pixels Clipboard single instance in the ProjectContext

    protected ProjectContext getProjectContext(){
        return context;
    }

    protected Layer getWorkingLayer(){
        return getProjectContext().getProject().getWorkingLayer();
    }

    protected SerializableRegion getClipper(){
        return getProjectContext() != null ? getProjectContext().getClipper() : null;
    }

	public boolean canCut(){
        return canCopy();
    }

    public Layer cut(){
        copy();
        return delete();
    }

    private Pixels pixels;
    private ProjectContext context;

    public PixelsClipboard(ProjectContext context) {
        this.context = context;
    }

    /**
     * Requires a selection to exist, even though copy itself would fall back to the project
     * bounds.
     */
    public boolean canCopy(){
        return getProjectContext() != null && getWorkingLayer() != null && getClipper() != null;
    }

    public void copy(){
        ProjectContext context = getProjectContext();
        Layer layer = getWorkingLayer();
        Region region = context.getRegionClipper();
        // An empty region, such as a selection lying wholly outside the canvas, keeps the previous
        // clipboard content and shows a toast instead.
        if(region != null && !region.isEmpty()) {
            pixels = layer.copy(region);
        }
        else{
            Toast.makeText(context.getContext(), R.string.err_no_visible_data_selected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A layer without pixel data is first converted to an image layer so that cut has pixels to
     * remove. Returns the working layer, or null when there is none.
     */
    public Layer delete(){//Does not change the PixelsClipboardContent
        Layer layer = getWorkingLayer();
        if (layer != null){
            if (layer.getData().getAsDataPixels() == null) {
                layer.convertToImageLayer();
            }
            layer.cut(getProjectContext().getRegionClipper());
        }
        return layer;
    }

    public boolean canPaste(){
        return getProjectContext() != null && pixels != null;
    }

    /**
     * Callers must check canPaste first, because pixels is dereferenced. The matrix is built from
     * the center of the copied pixels' world bounds and the center of the selection, or of the
     * project when nothing is selected. It is then combined with the pixels' world matrix. For
     * example, pixels copied around (50,50) and pasted while the selection is centered at
     * (200,100) land centered at (200,100).
     */
    public void paste(Layer on) {
        SerializableRegion clipper = context.getClipperOrProjectBounds();
        RectF bounds = GeometryUtils.getBounds(clipper.getBounds(context.getProject().getProjectBounds()));
        Rect rect = pixels.getWorldBounds();
        Matrix matrix = MatrixUtils.poly2poly(new float[]{
                rect.centerX(),
                rect.centerY(),
                bounds.centerX(),
                bounds.centerY()
        });
        Pixels pp = new Pixels(pixels.getBitmap(),
                MatrixUtils.concat(
                        pixels.getDataOnWorld(),
                        matrix
                )
        );
        on.paste(pp);
    }

    /**
     * After release, canPaste stays false until the next copy.
     */
    public void release() {
        if (pixels != null) {
            pixels.release();
        }
        pixels = null;
    }
}
