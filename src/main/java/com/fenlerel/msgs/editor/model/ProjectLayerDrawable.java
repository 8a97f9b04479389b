/*
 * Draws one editor layer as a Drawable that is sized to the project and scaled to fit whatever
 * bounds it is given. The base class's draw fits the project rectangle into the drawable bounds,
 * clips to the project and hands the prepared canvas to a subclass's drawOnWorld. DataDrawable
 * paints the layer's data, and MaskDrawable paints the layer's mask as a black-and-white image
 * whose base color and bitmap paint depend on the mask type. Both subclasses read the layer and
 * project through the fields set in the shared constructor.
 */
package com.fenlerel.msgs.editor.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Mask;

public abstract class ProjectLayerDrawable extends Drawable {
    private ProjectContext projectContext;
    protected Layer layer;

    /**
     * Under Android's ColorMatrix rules, each color row outputs the negated channel plus alpha
     * plus an offset of 1, and the alpha row passes alpha through. For an opaque pixel (A=255),
     * R=0 gives 256, clamped to 255, and R=255 gives 1, so dark and light swap.
     */
    public static final ColorFilter invert = new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                    -1, 0, 0, 1, 1,
                    0, -1, 0, 1, 1,
                    0, 0, -1, 1, 1,
                    0, 0, 0, 1, 0
            }
    ));

    public static final Paint paintMaskReveal = DrawUtils.colorFilter(invert);
    public static final Paint paintMaskHide = DrawUtils.colorFilter(null);

    public ProjectLayerDrawable(Layer layer, ProjectContext projectContext){
        this.layer = layer;
        this.projectContext = projectContext;
    }


    /**
     * Reporting the project size lets hosts that use intrinsic size lay the drawable out at
     * project resolution.
     */
    @Override
    public int getIntrinsicWidth() {
        return projectContext.getProject().getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return projectContext.getProject().getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // The fit maps project coordinates onto this drawable's bounds, so a 1000x500 project
        // shown in 200x100 bounds draws at one fifth scale.
        Rect bounds = projectContext.getProject().getProjectBounds();
        Matrix projectFit = GeometryUtils.findFit(bounds, getBounds());


        // The save and restore pair keeps the fit matrix and the clip from leaking into whatever
        // the caller draws next on the same canvas.
        canvas.save();
        // The fit is combined with the canvas's existing transform instead of replacing it, so any
        // transform the host already applied is kept.
        canvas.setMatrix(MatrixUtils.concat(projectFit, canvas));
        canvas.clipRect(bounds);
        drawOnWorld(canvas);
        canvas.restore();
    }

    /**
     * Receives a canvas already transformed to project coordinates and clipped to the project's
     * bounds, which the fit maps onto the drawable's bounds.
     */
    protected abstract void drawOnWorld(Canvas canvas);

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    /**
     * TRANSLUCENT tells the framework that the drawable may leave pixels partly or fully
     * transparent.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }


    public static class DataDrawable extends ProjectLayerDrawable {
        public DataDrawable(Layer layer, ProjectContext projectContext) {
            super(layer, projectContext);
        }

        @Override
        protected void drawOnWorld(Canvas canvas) {
            layer.getData().draw(canvas);
        }
    }



    public static class MaskDrawable extends ProjectLayerDrawable {
        public MaskDrawable(Layer layer, ProjectContext projectContext) {
            super(layer, projectContext);
        }

        @Override
        protected void drawOnWorld(Canvas canvas) {
            // The mask's bitmap may be null, and in that case only the solid base color is drawn.
            Mask mask = layer.getMask();
            Bitmap mb = mask.getBitmap();

            // A revealing mask starts fully white and draws its bitmap with the blend mode of its
            // type. Any other type starts fully black and draws its bitmap through the invert
            // filter.
            if (mask.getType() == Mask.Type.revealing){
                canvas.drawColor(0xFFFFFFFF);
                if (mb != null) {
                    canvas.drawBitmap(mb, mask.getDataOnWorld(), DrawUtils.mode(mask.getType().getMode()));
                }
            }else {
                canvas.drawColor(0xFF000000);
                if (mb != null) {
                    canvas.drawBitmap(mb, mask.getDataOnWorld(), DrawUtils.colorFilter( invert));
                }
            }
        }
    }




}
