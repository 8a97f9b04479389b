/*
 * Keeps three cached rasterizations of the project's flattened layer list: layers below the single
 * selected layer, layers above it, and all layers. Each Helper redraws its cache only when the sum
 * of the project's last-modified time and the selection's last-update time changes. The previewers
 * compose these caches around a live rendering of the selected layer or layers, so only the layer
 * being edited is rasterized each frame. Scratch bitmaps utilA and utilB are shared by the cache
 * refreshes and by every previewer, so drawing must stay on one thread at a time.
 */
package com.fenlerel.msgs.editor.rasterizer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.bitmap.CustomBitmap;
import com.fenlerel.msgs.bitmap.CustomBitmapUtil;
import com.fenlerel.msgs.common.drawable.CanvasDrawable;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.geometry.Size;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.ArrayList;
import java.util.List;

public class DrawHelper {
    public static final MsgsLogger logger = MsgsLogger.get(DrawHelper.class);

    /**
     * Source of the project, its flattened layers, the selection and the modification times that
     * drive cache refreshes.
     */
    private ProjectContext projectContext;
    private Helper top, bottom, full;
    /**
     * bmpBottom and bmpFull are the same bitmap object, so refreshing one cache overwrites the
     * other's pixels.
     */
    private CustomBitmap bmpTop, bmpBottom, bmpFull;
    /**
     * Scratch targets handed to LayersRasterizer; their contents are overwritten by every refresh
     * and preview.
     */
    private CustomBitmap utilA, utilB;

    public DrawHelper(ProjectContext projectContext) {
        this.projectContext = projectContext;

        // Every bitmap is sized to the project at construction time and is not resized here if the
        // project size changes later.
        bmpFull = bmpBottom = CustomBitmap.createBitmap("Helper btm and full", projectContext.getProject().getWidth(), projectContext.getProject().getHeight(), Bitmap.Config.ARGB_8888);
        bmpTop = CustomBitmap.createBitmap("Helper top", projectContext.getProject().getWidth(), projectContext.getProject().getHeight(), Bitmap.Config.ARGB_8888);
        utilA = CustomBitmap.createBitmap("Helper utilA", projectContext.getProject().getWidth(), projectContext.getProject().getHeight(), Bitmap.Config.ARGB_8888);
        utilB = CustomBitmap.createBitmap("Helper utilB", projectContext.getProject().getWidth(), projectContext.getProject().getHeight(), Bitmap.Config.ARGB_8888, 8);

        top = new HelperTop();
        bottom = new HelperBottom();
        full = new HelperFull();
    }

    /**
     * Reports the project size captured when the cache bitmaps were created.
     */
    public int getWidth() {
        return bmpBottom.getWidth();
    }

    public int getHeight() {
        return bmpBottom.getHeight();
    }

    public void drawTop(Canvas canvas) {
        top.draw(canvas);
    }

    public void drawBottom(Canvas canvas) {
        bottom.draw(canvas);
    }

    public void drawFull(Canvas canvas) {
        full.draw(canvas);
    }

    /**
     * Reuses the top cache bitmap to hold a full render, so the top cache is marked stale and
     * re-rendered on its next draw.
     */
    public CustomBitmap drawFullOnTop() {
        full.draw(bmpTop.buildCanvas());
        top.markInvalid();

        return bmpTop;
    }

    public Layer getProjectLayer(int idx) {
        return projectContext.getProject().getRoot().getFlat().get(idx);
    }

    /**
     * Linear search of the flattened list for the single selected layer's id; returns -1 when
     * there is no single selection or its id is not found.
     */
    public int getSelectedIndex() {
        String focusId = projectContext.getSelectionUtil().getSingleLayer();
        if (focusId != null) {
            List<Layer> allLayers = projectContext.getProject().getRoot().getFlat();
            for (int i = 0, n = allLayers.size(); i < n; i++) {
                Layer layer = allLayers.get(i);
                if (layer.getId().equals(focusId)) {
                    return i;
                }
            }
        }

        return -1;
    }

    public int getLayersSize() {
        return projectContext.getProject().getRoot().getFlat().size();
    }


    public enum DrawStrategy {drawNothing, drawCache}

    /**
     * Base for one cached layer range [getBegin(), getEnd()], both inclusive indices into the
     * flattened layer list.
     */
    public abstract class Helper {
        private String name;
        private CustomBitmap bitmap;
        /**
         * Zero means "never rendered", so the first draw refreshes unless the computed sum is
         * itself zero.
         */
        private long fingerprint = 0;
        private DrawStrategy strategy = DrawStrategy.drawNothing;

        protected Helper(String name, CustomBitmap bitmap) {
            this.name = name;
            this.bitmap = bitmap;
        }

        abstract public int getBegin();

        abstract public int getEnd();

        abstract public boolean exists();

        public void draw(Canvas canvas) {
            // Summing both times means any project edit or selection change yields a new value and
            // triggers a re-render.
            long newFingerprint = projectContext.getLastModified() + projectContext.getSelectionUtil().getLastUpdated();

            if (newFingerprint != fingerprint) {
                fingerprint = newFingerprint;
                refresh();
            }

            switch (strategy) {
                case drawNothing:
                    break;
                case drawCache:
                    bitmap.drawOn(canvas, new Matrix(), CustomBitmapUtil.smooth());
                    break;
            }
        }

        protected void refresh() {
            if (!exists()) {
                strategy = DrawStrategy.drawNothing;
            } else {
                List<Layer> layers = new ArrayList<Layer>();
                // The range is inclusive of getEnd(), for example the bottom range with layer 2 of
                // 5 selected gathers indices 0 and 1.
                for (int i = getBegin(); i <= getEnd(); i++) {
                    Layer layer = DrawHelper.this.getProjectLayer(i);
                    layers.add(layer);
                }

                // Cleared first because drawLayers composites onto whatever the bitmap already
                // holds.
                bitmap.eraseColor(Color.TRANSPARENT);
                (new LayersRasterizer(projectContext)).drawLayers(layers, bitmap, utilA, utilB, new Matrix(), null);
                strategy = DrawStrategy.drawCache;
            }
        }

        /**
         * Forces the next draw to re-render, used when another cache has overwritten this one's
         * bitmap.
         */
        public void markInvalid() {
            fingerprint = 0;
        }
    }

    public class HelperBottom extends Helper {
        public HelperBottom() {
            super("DrawHelper: HelperBottom", bmpBottom);
        }

        @Override
        public int getBegin() {
            return 0;
        }

        @Override
        public int getEnd() {
            // With 5 layers and layer 2 selected this gives 1; with no single selection it covers
            // all layers, 0 to 4.
            int focusIndex = getSelectedIndex();
            if (focusIndex == -1) {
                return getLayersSize() - 1;
            } else {
                return focusIndex - 1;
            }
        }

        @Override
        public boolean exists() {
            int selectedIndex = getSelectedIndex();
            // Selecting layer 0 leaves nothing beneath it, so this is false only in that case.
            return selectedIndex == -1 || selectedIndex >= 1;
        }

        @Override
        protected void refresh() {
            super.refresh();
            // Bottom and full share one bitmap, so the full cache must re-render before it is
            // drawn again.
            full.fingerprint = 0;
        }
    }

    public class HelperTop extends Helper {
        public HelperTop() {
            super("DrawHelper:HelperTop", bmpTop);
        }

        @Override
        public int getBegin() {
            // With no selection this gives 0, but exists() then reports the top range as empty.
            return getSelectedIndex() + 1;
        }

        @Override
        public int getEnd() {
            return getLayersSize() - 1;
        }

        @Override
        public boolean exists() {
            // Empty when there is at most one layer, no single selection, or the selection is the last layer.
            return getLayersSize() > 1 && getSelectedIndex() != -1 && getSelectedIndex() < getLayersSize() - 1;
        }
    }

    public class HelperFull extends Helper {
        public HelperFull() {
            super("DrawHelper: HelperFull", bmpFull);
        }

        @Override
        public int getBegin() {
            return 0;
        }

        /**
         * With 5 layers the range is 0 to 4, whatever the selection.
         */
        @Override
        public int getEnd() {
            return getLayersSize() - 1;
        }

        @Override
        public boolean exists() {
            return getLayersSize() != 0;
        }

        @Override
        protected void refresh() {
            super.refresh();
            // Mirror of the bottom helper: this render replaced the shared bitmap's bottom-range
            // contents.
            bottom.fingerprint = 0;
        }
    }

    public void destroy() {
        // bmpFull is not listed because it is the same object as bmpBottom.
        CustomBitmap[] customBitmaps = {bmpBottom, bmpTop, utilA, utilB};
        for (CustomBitmap bitmap : customBitmaps)
            bitmap.recycle();
    }

    /**
     * Draws the full cached project, then the optional extra drawable on top of it.
     */
    public Previewer buildProjectPreviewer(final CanvasDrawable extra) {
        return new Previewer() {
            @Override
            public void preview(Canvas canvas, CanvasDrawable d, Rect invalid) {
                drawFull(canvas);
                if (extra != null) {
                    extra.draw(canvas);
                }
            }
        };
    }

    /**
     * Renders each visible selected layer live between the bottom and top caches, so the selection
     * reflects edits not yet in any cache.
     */
    public Previewer buildActivePreviewer() {
        return new Previewer() {

            @Override
            public void preview(Canvas canvas, CanvasDrawable drawable, Rect invalid) {
                drawBottom(canvas);

                List<Layer> selected = projectContext.getSelectionUtil().getSelectedLayers();
                LayersRasterizer rasterizer = new LayersRasterizer(projectContext);
                for (Layer layer : selected) {
                    if (layer.isVisibleInProject()) {
                        // Layer data and mask are rasterized into utilA using utilB as scratch,
                        // then composited with the layer's own paint so its blend settings are
                        // applied.
                        rasterizer.drawLayerDataAndMask(layer, utilA, utilB, null, null, new Matrix(), true);
                        utilA.drawOn(canvas, new Matrix(), layer.buildLayerPaint());
                    }
                }

                drawTop(canvas);
            }
        };
    }

    public Previewer buildDrawablePreviewer(boolean isForDataDrawable, boolean useClipper) {
        return buildDrawablePreviewer(isForDataDrawable, useClipper, false);
    }

    /**
     * Previews an in-progress drawable on the selected layer: isForDataDrawable chooses whether it
     * applies to the layer's data or its mask, and useClipper limits it to the current clip
     * region.
     */
    public Previewer buildDrawablePreviewer(final boolean isForDataDrawable, final boolean useClipper, final boolean useDataForMaskLayer) {

        return new Previewer() {

            @Override
            public void preview(Canvas canvas, CanvasDrawable drawable, Rect invalid) {
                drawBottom(canvas);

                Layer layer = projectContext.getSelection();
                if (layer != null && layer.isVisible()) {

                    // A null drawable still renders the layer, just without any stroke overlay.
                    LayersRasterizer.DrawableAndClipper dac = drawable == null ? null :
                            new LayersRasterizer.DrawableAndClipper(drawable, useClipper ? projectContext.getClipper() : null);

                    LayersRasterizer rasterizer = new LayersRasterizer(projectContext);
                    // Data drawables go into the layer itself only for image layers, unless
                    // useDataForMaskLayer forces that route for other layers too.
                    boolean isActiveLayerImage = (layer instanceof LayerImage) || useDataForMaskLayer;
                    // The drawable lands in exactly one of the two passes: the data pass for
                    // image-data drawing, the mask pass when isForDataDrawable is false.
                    rasterizer.drawLayerDataAndMask(
                            layer,
                            utilA, utilB,
                            isForDataDrawable && isActiveLayerImage ? dac : null,
                            isForDataDrawable ? null : dac,
                            new Matrix(),
                            true
                    );
                    utilA.drawOn(canvas, new Matrix(), layer.buildLayerPaint());

                    // A data drawable on a non-image layer was kept out of the layer render, so it
                    // is drawn alone on a cleared utilA and laid over the result.
                    if (!isActiveLayerImage && dac != null && isForDataDrawable) {
                        utilA.eraseColor(Color.TRANSPARENT);
                        rasterizer.drawExtra(utilA, new Matrix(), dac);
                        utilA.drawOn(canvas, new Matrix(), CustomBitmapUtil.smooth());
                    }
                }

                drawTop(canvas);
            }

            @Override
            public void onStart() {
                // do nothing
            }

            @Override
            public void onFinish() {
                // do nothing
            }
        };
    }

    /**
     * Renders the whole project scaled down so its area fits maxSize, optionally clipped to a
     * region given in project coordinates.
     */
    public Bitmap buildProjectPreview(int maxSize, SerializableRegion clipper) {
        Size size = new Size(projectContext.getProject().getWidth(), projectContext.getProject().getHeight());
        size = Size.scaleToMaxArea(size, maxSize);
        Bitmap bmp = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);

        // Maps the project rectangle onto the preview rectangle, keeping both origins at 0,0.
        Matrix matrix = MatrixUtils.poly2poly(new RectF(0, 0, projectContext.getProject().getWidth(), projectContext.getProject().getHeight()), new RectF(0, 0, size.getWidth(), size.getHeight()));

        Canvas canvas = new Canvas(bmp);
        if (clipper != null) {
            // Copied so transforming it into preview coordinates leaves the caller's region
            // unchanged.
            SerializableRegion sr = new SerializableRegion(clipper);
            sr.transform(matrix);
            // The clip is applied before setMatrix, so it must already be in preview pixels; only
            // the region's bounds are used.
            canvas.clipPath(sr.getBounds());
        }

        canvas.setMatrix(matrix);
        drawFull(canvas);

        return bmp;
    }
}
