package com.fenlerel.msgs.editor.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.fenlerel.msgs.common.draw.CompositeShader;
import com.fenlerel.msgs.common.draw.ImageShader;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.system.error.NonFatalException;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Data;
import com.fenlerel.msgs.editor.layers.Group;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Mask;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.layers.Project;
import com.fenlerel.msgs.editor.model.ProjectContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows how to draw the project layers and care about editing layers with {@link ImageShader}.<br>
 * <br>
 * Each visible layer is drawn by a {@link RendererTask}. While a layer is edited, its task draws the util bitmap instead,
 * after letting a {@link PrepareCallback} draw into it.
 */
public class LayersRenderer {
    public static final int CLEARCOLOR = Color.argb(0, 255, 255, 255);

    public static final MsgsLogger logger = MsgsLogger.get(LayersRenderer.class);

    private Editor editor;

    private Map<String, ImageShader> nonPixelShaders = new HashMap<String, ImageShader>();

    private Bitmap util;

    /**
     * Grows by union across invalidate calls and is reset to null by a full invalidate and after
     * each draw.
     */
    private Rect invalidOnWorld; // if you want the whole canvas (Editor) to change then this needs to be null

    private List<RendererTask> tasks = new ArrayList<RendererTask>();

    // -------------------------------- constructor

    public LayersRenderer(Editor editor) {
        this.editor = editor;
        util = Bitmap.createBitmap(getProjectBounds().width(), getProjectBounds().height(), Bitmap.Config.ARGB_8888);
        resetAllLayers(true);
    }

    // -------------------------------- upper layers shorcuts

    public Editor getEditor() {
        return editor;
    }

    public ProjectContext getProjectContext() {
        return getEditor().getProjectContext();
    }

    public Context getContext() {
        return getEditor().getContext();
    }

    public Project getProject() {
        return getProjectContext().getProject();
    }

    public Rect getProjectBounds() {
        return getProject().getProjectBounds();
    }

    public Group getRoot() {
        return getProject().getRoot();
    }

    public List<Layer> getFlatVisible() {
        return getRoot().getFlatVisible();
    }

    // ----------------------------- bitmap utils

    public Bitmap getUtil() {
        return util;
    }

    // ----------------------------- invalidate editor

    /**
     * Invalidate by using world rect.
     */
    public synchronized void invalidateEditorWorldRect(Rect rect) {
        if (rect == null) {
            invalidateEditor();
        } else {
            // on world
            if (invalidOnWorld == null) {
                // Copies the rect so that later unions never change the caller's rect.
                invalidOnWorld = new Rect(rect);
            } else {
                invalidOnWorld.union(rect);
            }

            // on screen
            Rect dirty = worldToScreen(rect);
            // Posts with the screen-space bounds from worldToScreen, which rounds outward so
            // partly covered pixels are also repainted.
            getEditor().postInvalidate(dirty.left, dirty.top, dirty.right, dirty.bottom);
        }
    }

    /**
     * Invalidate by using screen rect.
     */
    public synchronized void invalidateEditorScreenRect(Rect rect) {
        if (rect == null) {
            invalidateEditor();
        } else {
            // on world
            Rect worldRect = screenToWorld(rect);
            if (invalidOnWorld == null) {
                // Stores worldRect itself rather than a copy; screenToWorld returns a new rect, so
                // this does not share the caller's rect.
                invalidOnWorld = worldRect;
            } else {
                invalidOnWorld.union(worldRect);
            }

            // on screen
            getEditor().invalidate(rect);
        }
    }

    /**
     * Invalidate the whole editor.
     */
    public synchronized void invalidateEditor() {
        // on world
        invalidOnWorld = null;

        // on screen
        getEditor().postInvalidate();
    }

    // -------------------------------- draw

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.setMatrix(MatrixUtils.concat(getEditor().getZoom().getWorldOnScreen(), canvas));
        drawOnWorld(canvas);
        // Clearing the invalid world rect after the frame means the next edit canvas is clipped
        // only to areas invalidated since then; a null value means the whole util is open to
        // drawing.
        synchronized (this) {
            invalidOnWorld = null;
        }
        canvas.restore();
    }

    /**
     * Tasks draw in list order, bottom to top, because each new task is appended in the order
     * getFlatVisible returns the layers. Shared by screen draw, merge and thumbnail.
     */
    private synchronized void drawOnWorld(Canvas canvas) {
        canvas.clipRect(getProjectBounds());
        for (RendererTask task : tasks) {
            task.drawLayer(canvas);
        }
    }

    // --------------------------------------------------------- all layers

    /**
     * Rebuilds the tasks of all visible layers; optionally drops the cached shaders and recreates the util bitmap.
     */
    public synchronized void resetAllLayers(boolean shadersToo) {
        if (shadersToo) {
            rebuildShaders();
            resetUtil();
        }
        // Recreates every task from the current visible layers, so any editing task that was
        // installed is dropped here.
        tasks.clear();
        List<Layer> layers = getFlatVisible();
        for (Layer layer : layers) {
            tasks.add(createSimpleLayerTask(layer));
        }
    }

    /**
     * Recreates the util bitmap at the project size.
     */
    private void resetUtil() {
        // Recycles the old util before making a new one, because shaders and tasks built on it
        // would otherwise hold a bitmap of the old project size.
        if (util != null && !util.isRecycled()) {
            util.recycle();
            util = null;
        }
        util = Bitmap.createBitmap(getProject().getWidth(), getProject().getHeight(), Bitmap.Config.ARGB_8888);
    }

    // ------------------------------------------------------------------- shaders

    /**
     * Drops the cached shaders of the layer and rebuilds its task.
     */
    public synchronized void resetLayer(Layer layer) {
        removeShadersIfAny(layer);
        // Builds a new list instead of replacing entries while iterating over tasks, and keeps
        // every other task, including an editing task, as it is.
        List<RendererTask> list = new ArrayList<RendererTask>();
        for (RendererTask task : tasks) {
            if (layer.getId().equals(task.getLayerId())) {
                list.add(createSimpleLayerTask(layer));
            } else {
                list.add(task);
            }
        }
        tasks.clear();
        tasks.addAll(list);
    }

    private void rebuildShaders() {
        // Copies the keys first because removeShadersIfAny removes entries from the map while the
        // loop runs.
        List<String> strings = new ArrayList<String>();
        strings.addAll(nonPixelShaders.keySet());
        for (String id : strings) {
            removeShadersIfAny(id);
        }
    }

    private void removeShadersIfAny(Layer layer) {
        if (layer.getData() != null) {
            removeShadersIfAny(layer.getData().getId());
        }
        if (layer.getMask() != null) {
            removeShadersIfAny(layer.getMask().getId());
        }
    }

    public ImageShader getNonPixelShaderImage(String id) {
        return nonPixelShaders.get(id);
    }

    private void removeShadersIfAny(String dataOrMaskId) {
        // Recycles the cached bitmap so its memory is freed at once; the next buildNonPixelsShader
        // for that id renders a fresh one.
        Shader remove = nonPixelShaders.remove(dataOrMaskId);
        if (remove instanceof ImageShader) {
            Bitmap bitmap = ((ImageShader)  remove).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Tricky method. Will refresh the layer paint without touching its shader.
     * Just updated the basic properties (blend, opacity, effect);
     */
    public void refreshLayerPaint(Layer layer) {
        // Only the paint's color filter, xfermode and alpha change, so the layer keeps its shader,
        // including the util shader while it is being edited.
        RendererTask layerTask = findLayerTask(layer);
        if (layerTask != null) {
            layerTask.refreshPaint(layer);
        }
    }

    // --------------------------------------------------------------------- editing
    // --------------------------------------------------------------------- also prepares layers

    /**
     * Called before an editing task draws, with a canvas on the util bitmap and the data being edited (may be null).
     */
    public interface PrepareCallback {
        void onPrepareForDraw(Canvas canvas, Data data);
    }

    /**
     * Runnable that hands the util edit canvas to the callback before the task draws.
     */
    private Runnable buildBeforeDrawRunnable(final Data data, final PrepareCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                callback.onPrepareForDraw(buildUtilEditCanvas(), data);
            }
        };
    }

    /**
     * Will draw (while editing) data+mask+other settings to an image shader on the util.
     */
    public void editDataAndMask(Layer workingLayer, PrepareCallback callback) {
        Paint paint = buildBasicLayerPaint(workingLayer);
        // The task's shader is util itself, and the data is not pre-drawn; the callback must draw
        // data and mask into util before each frame.
        paint.setShader(new ImageShader(getUtil()));
        getUtil().eraseColor(CLEARCOLOR);
        Runnable runnable = buildBeforeDrawRunnable(null, callback);
        // The task's rect is the data's world bounds, so nothing outside those bounds is shown
        // while editing.
        RendererTask task = new RendererTask(workingLayer.getId(), paint, workingLayer.getData().getWorldBounds(), runnable);
        replaceLayerTask(workingLayer, task);
    }

    public void editDataOrMask(Layer workingLayer, boolean data, PrepareCallback callback) {
        if (data) {
            editData(workingLayer, callback);
        } else {
            editMask(workingLayer, callback);
        }
    }

    /**
     * Will draw the data to an image shader on the util.
     */
    public void editData(Layer workingLayer, PrepareCallback callback) {
        Paint paint = buildLayerPaintToEdit(workingLayer, getUtil(), null /* no mask edit */);
        getUtil().eraseColor(CLEARCOLOR);
        // Seeds util with the current data so the callback starts from the existing content, not
        // an empty bitmap.
        workingLayer.getData().draw(new Canvas(getUtil()));
        Runnable beforeDraw = buildBeforeDrawRunnable(workingLayer.getData(), callback);
        RendererTask task = new RendererTask(workingLayer.getId(), paint, getProjectBounds(), beforeDraw);
        replaceLayerTask(workingLayer, task);
    }

    /**
     * Will draw the mask to an image shader on the util.
     */
    public synchronized void editMask(Layer workingLayer, PrepareCallback callback) {
        // The task list is rebuilt here instead of through replaceLayerTask, so util is erased and
        // the mask is drawn in the same pass.
        tasks.clear();
        List<Layer> layers = getFlatVisible();
        for (Layer layer : layers) {
            // if maskable build task
            if (layer.getId().equals(workingLayer.getId())) {
                Paint paint = buildLayerPaintToEdit(workingLayer, null /* no data edit */, getUtil());
                Runnable beforeDraw = buildBeforeDrawRunnable(layer.getMask(), callback);
                RendererTask task = new RendererTask(workingLayer.getId(), paint, getProjectBounds(), beforeDraw);
                tasks.add(task);
                getUtil().eraseColor(CLEARCOLOR);
                // A layer without a mask starts editing from a fully transparent util.
                if (workingLayer.getMask() != null) {
                    workingLayer.getMask().draw(new Canvas(getUtil()));
                }
            }
            // else just build normal task
            else {
                tasks.add(createSimpleLayerTask(layer));
            }
        }
    }

    // --------------------------------------------------------------- add layer

    /**
     * Inserts an editing task that draws the util bitmap right above the given layer.
     */
    public synchronized void insertLayer(Layer after, PrepareCallback callback) {
        tasks.clear();
        List<Layer> layers = getFlatVisible();
        for (Layer layer : layers) {
            tasks.add(createSimpleLayerTask(layer));
            // The new task goes after the matching layer, so it is drawn above it. It has a null
            // layer id, so findLayerTask never returns it, and if after is not visible no task is
            // inserted.
            if (layer.getId().equals(after.getId())) {
                Paint paint = new Paint();
                paint.setShader(new ImageShader(getUtil()));
                Runnable beforeDraw = buildBeforeDrawRunnable(null, callback);
                RendererTask task = new RendererTask(null, paint, getProjectBounds(), beforeDraw);
                tasks.add(task);
            }
        }
    }

    // ------------------------------------------------------------------- tasks

    /**
     * Rebuilds the tasks, using the given task for the replaced layer.
     */
    private synchronized void replaceLayerTask(Layer replace, RendererTask task) {
        tasks.clear();
        List<Layer> layers = getFlatVisible();
        for (Layer layer : layers) {
            if (layer.getId().equals(replace.getId())) {
                tasks.add(task);
            } else {
                tasks.add(createSimpleLayerTask(layer));
            }
        }
    }

    private RendererTask findLayerTask(Layer layer) {
        for (RendererTask task : tasks) {
            if (layer.getId().equals(task.getLayerId())) {
                return task;
            }
        }
        return null;
    }

    private RendererTask createSimpleLayerTask(Layer layer) {
        Paint paint = buildLayerPaint(layer);
        return new RendererTask(layer.getId(), paint, layer.getData().getWorldBounds());
    }

    // ------------------------------------------------------------ renderer task

    /**
     * Draws one layer's rect with its paint, optionally running a prepare step first.
     */
    public class RendererTask {

        private String layerId;

        private Paint paint;

        private Rect rect;

        private Runnable beforeDraw;

        public RendererTask(String layerId, Paint paint, Rect rect) {
            this (layerId, paint, rect, null);
        }

        public RendererTask(String layerId, Paint paint, Rect rect, Runnable beforeDraw) {
            this.layerId = layerId;
            this.paint = paint;
            this.rect = rect;
            this.beforeDraw = beforeDraw;
        }

        public String getLayerId() {
            return layerId;
        }

        /**
         * A task with a beforeDraw redraws into util on every draw, so the callback runs once per
         * frame, not once per edit.
         */
        public void drawLayer(Canvas canvas) {
            if (beforeDraw != null) {
                // order here is important
                beforeDraw.run();
            }
            canvas.drawRect(rect, paint);
        }

        public void refreshPaint(Layer layer) {
            updatePaintBasicProperties(layer, paint);
        }

        public void release() {
            if (paint != null) {
                paint.reset();
            }
        }

    }

    // ---------------------------------------------------------------- paint building

    private Paint buildLayerPaintToEdit(Layer layer, Bitmap dataHelper, Bitmap maskHelper) {
        Paint paint = buildBasicLayerPaint(layer);
        // A null helper means that part is not being edited and is built from the layer as usual;
        // a non-null one makes util the live source.
        Shader data = dataHelper == null ? buildDataShader(layer.getData()) : new ImageShader(dataHelper);
        Shader mask = maskHelper == null ? layer.useMask() ? buildDataShader(layer.getMask()): null : new ImageShader(maskHelper);
        // With no mask the revealing mode is used, which the data combined with a null mask relies
        // on.
        Shader shader = CompositeShader.create(data, mask, layer.hasMask() ? layer.getMask().getType().getMode() : Mask.Type.revealing.getMode());
        paint.setShader(shader);
        return paint;
    }

    private Paint buildLayerPaint(Layer layer) {
        Paint paint = buildBasicLayerPaint(layer);
        Shader data = buildDataShader(layer.getData());
        if (layer.useMask()) {
            Shader mask = buildDataShader(layer.getMask());
            data = CompositeShader.create(data, mask, layer.getMask().getType().getMode());
        }
        paint.setShader(data);
        return paint;
    }

    private Paint buildBasicLayerPaint(Layer layer) {
        Paint paint = new Paint();
        updatePaintBasicProperties(layer, paint);
        return paint;
    }

    private void updatePaintBasicProperties(Layer layer, Paint paint) {
        paint.setColorFilter(layer.useEffect() ? new ColorMatrixColorFilter(layer.getEffect()) : null);
        paint.setXfermode(layer.useBlend() ? new PorterDuffXfermode(layer.getBlend().getMode()) : null);
        // Opacity is in percent. For example 50 gives 50 * 255 / 100 = 127 with integer division.
        paint.setAlpha(layer.useOpacity() ? layer.getOpacity() * 255 / 100 : 255);
    }

    // ---------------------------------------------------------------- complicated shader build (without any editing)

    private Shader buildDataShader(Data data) {
        return data.getAsDataPixels() != null ? buildPixelsShader(data.getAsDataPixels()) : buildNonPixelsShader(data);
    }

    /**
     * Non pixels shaders are cached by data id.
     */
    private Shader buildNonPixelsShader(Data data) {
        // An empty largest rect gives the shared transparent shader, which is never cached, so it
        // is never recycled.
        Rect rect = getProjectContext().getProject().getLargestRect(data);
        Shader s;
        if (rect.isEmpty()) {
            s = ImageShader.transparent;
        } else if (nonPixelShaders.containsKey(data.getId())) {
            s = nonPixelShaders.get(data.getId());
        } else {
            Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Maps the world rect onto the bitmap origin, so a rect at (100,50) of size 200x80
            // renders into a 200x80 bitmap. The inverse matrix puts it back in place when the
            // shader samples.
            Matrix worldOnBitmap = MatrixUtils.poly2poly(rect, new Rect(0, 0, rect.width(), rect.height()));
            canvas.setMatrix(worldOnBitmap);
            data.draw(canvas);
            ImageShader imageShader = new ImageShader(bitmap, MatrixUtils.invert(worldOnBitmap));
            nonPixelShaders.put(data.getId(), imageShader);
            s = imageShader;
        }
        return s;
    }

    private Shader buildPixelsShader(Pixels pixels) {
        return pixels == null ? ImageShader.transparent : pixels.getBitmap() == null ? ImageShader.transparent : new ImageShader(pixels.getBitmap(),
                pixels.getDataOnWorld());
    }

    // ---------------------------------------------------------------- build util edit canvas

    /**
     * This canvas will draw into the bitmap util, clipped to the invalid world rect if there is one.
     */
    private synchronized Canvas buildUtilEditCanvas() {
        // When invalidOnWorld is null (full invalidate), the edit canvas is left unclipped and the
        // callback may draw over the whole util bitmap.
        Canvas canvas = new Canvas(util);
        if (invalidOnWorld != null) {
            canvas.clipRect(invalidOnWorld);
        }
        return canvas;
    }

    // -------------------------------------------------------- rect helpers

    private Rect worldToScreen(Rect worldRect) {
        RectF screenF = MatrixUtils.transformToRectF(new RectF(worldRect), getEditor().getZoom().getWorldOnScreen());
        return GeometryUtils.toOutRect(screenF);
    }

    private Rect screenToWorld(Rect screenRect) {
        RectF worldF = MatrixUtils.transformToRectF(new RectF(screenRect), getEditor().getZoom().getScreenOnWorld());
        return GeometryUtils.toOutRect(worldF);
    }

    // -------------------------------------------------------------- merge

    /**
     * Merges all visible layers into the util bitmap.
     */
    public Bitmap merge() {
        // Merge output lives in util and is overwritten by the next edit or merge, so callers must
        // copy it if they keep it.
        getUtil().eraseColor(CLEARCOLOR);
        Canvas canvas = new Canvas(getUtil());
        drawOnWorld(canvas);
        return getUtil();
    }

    /**
     * Will merge the visible flat layers of the group and will delete the rest.
     */
    public Layer mergeVisibleDelRest(Group group) {
        List<Layer> layers = group.getFlatVisible();
        Layer merge = merge(layers);
        // Clears the group only after merging, because merge draws through the tasks of layers
        // that are still present.
        group.clear();
        group.add(merge);
        return merge;
    }

    /**
     * Will merge the visible flat layers of the group into one layer added to the group. The merged layers are removed, the rest are kept.
     */
    public Layer mergeVisibleKeepRest(Group group) {
        List<Layer> layers = group.getFlatVisible();
        Layer merge = merge(layers);
        for (Layer layer : layers) {
            layer.getParent().remove(layer);
        }
        group.add(merge);
        return merge;
    }

    /**
     * Will merge the layer with the layer below it, putting the result in place of the bottom layer.
     */
    public Layer mergeDown(Layer layer) {
        Layer bottomLayer = layer.getBottomLayer();
        if (bottomLayer == null) {
            throw new NonFatalException();
        }
        Layer merged = merge(bottomLayer, layer);
        // The index is read before removal, so the merged layer takes the bottom layer's slot.
        int inParentIndex = bottomLayer.getInParentIndex();
        Group parent = layer.getParent();
        parent.remove(layer);
        parent.remove(bottomLayer);
        parent.add(merged, inParentIndex);
        return merged;
    }

    /**
     * Will merge all the visible layers and fit them to the thumbnail size.
     */
    public Bitmap mergeThumbnail(Size size) {
        Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        // The fit matrix maps project bounds into the thumbnail, so drawOnWorld's clip to project
        // bounds is applied in world space.
        Matrix fit = GeometryUtils.findFit(getProjectContext().getProject().getProjectBounds(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(fit);
        drawOnWorld(canvas);
        return bitmap;
    }

    // ------------------------------------------------------------------------------------------------ merge

    private Layer merge(Layer... layers) {
        return merge(Arrays.asList(layers));
    }

    private Layer merge(List<Layer> layers) {
        Rect largestRect = getProjectContext().getProject().getLargestRect(layers);
        // If the layers have no extent, the merged pixels fall back to the full project bounds, so
        // an empty result never has a zero size.
        if (largestRect.isEmpty()) {
            largestRect = new Rect(getProjectBounds());
        }

        Pixels pixels = new Pixels(largestRect, CLEARCOLOR);
        Canvas canvas = new Canvas(pixels.getBitmap());
        canvas.setMatrix(pixels.getWorldOnData());

        for (Layer layer : layers) {
            // Only layers that have a current task are drawn, so a layer that is being edited is
            // merged with whatever util holds and its callback runs.
            if (layer.isVisible()) {
                RendererTask layerTask = findLayerTask(layer);
                if (layerTask != null) {
                    layerTask.drawLayer(canvas);
                }
            }
        }

        return new Layer(getProjectContext().getProject().createImageName(), pixels);
    }

    // --------------------------------------------------------------------- release

    public void releaseAll() {
        // rest
        util.recycle();
        util = null;

        // tasks
        for (RendererTask task : tasks) {
            task.release();
        }
        tasks.clear();

        // take care of the remaining shaders that should be recycled as well
        for (ImageShader shader : nonPixelShaders.values()) {
            // Cached shader bitmaps are released, but the map keeps its entries, so this renderer
            // must not be used after releaseAll.
            shader.release();
        }
    }

}
