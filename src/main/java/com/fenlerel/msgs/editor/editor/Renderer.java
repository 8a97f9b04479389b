/*
 * Draws a project's visible layers onto a Canvas and merges layers into new pixel layers. Each
 * layer becomes a RectPaint: its data, combined with its mask through a CompositeShader when the
 * mask is used, becomes a shader positioned by the data's world matrix and drawn over the data's
 * world bounds. paintMap caches these paints per layer id and pixelsCache caches Pixels per data
 * id. Paints are built lazily in draw and merge and are reused until resetLayerPaint, refreshAll
 * or rebuild drops them, while refreshAdjustments re-applies effect, blend and opacity to a stored
 * paint.
 */
package com.fenlerel.msgs.editor.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.fenlerel.msgs.common.draw.CompositeShader;
import com.fenlerel.msgs.common.draw.ImageShader;
import com.fenlerel.msgs.common.draw.RectPaint;
import com.fenlerel.msgs.common.draw.ShaderPaint;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.system.error.NonFatalException;
import com.fenlerel.msgs.editor.layers.Data;
import com.fenlerel.msgs.editor.layers.Group;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.layers.Project;
import com.fenlerel.msgs.editor.model.ProjectContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Renderer {

    /**
     * Fully transparent white; it clears util and fills new merge targets.
     */
    public static final int CLEARCOLOR = Color.argb(0, 255, 255, 255);
    /**
     * A 1×1 shader stands in when a Pixels has no bitmap, so every layer still gets a shader.
     */
    public static final Shader EMPTY = new ImageShader(1, 1);
    /**
     * A project-sized bitmap reallocated by rebuild and returned by merge(); each merge() call
     * overwrites the same bitmap.
     */
    private Bitmap util;
    private Map<String, RectPaint> paintMap = new HashMap<String, RectPaint>();
    private Map<String, Pixels> pixelsCache = new HashMap<String, Pixels>();
    private Editor editor;

    public Renderer(Editor editor) {
        this.editor = editor;
        // Calls rebuild so that util exists before the first merge().
        rebuild();
    }

    public Bitmap getUtil() {
        return util;
    }

    public Editor getEditor() {
        return editor;
    }

    public ProjectContext getProjectContext() {
        return getEditor().getProjectContext();
    }

    public Project getProject() {
        return getProjectContext().getProject();
    }

    /**
     * Clips to the project bounds and paints the visible layers in list order, so later layers
     * cover earlier ones; a missing paint is built and stored on first use.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(getProject().getBounds());
        for (Layer layer : getProject().getRoot().getFlatVisible()) {
            RectPaint rectPaint = paintMap.get(layer.getId());
            if (rectPaint == null) {
                rectPaint = rectPaintFromLayer(layer);
                setLayerPaint(layer, rectPaint);
            }
            rectPaint.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Drops the cached pixels of the layer's data and of its mask, then rebuilds the paint, so
     * content changes become visible.
     */
    public void resetLayerPaint(Layer layer) {
        pixelsCache.remove(layer.getData().getId());
        if (layer.getMask() != null)
            pixelsCache.remove(layer.getMask().getId());
        setLayerPaint(layer, rectPaintFromLayer(layer));
    }

    public void setLayerPaint(Layer layer, Rect dst, Paint paint) {
        RectPaint rectPaint = new RectPaint(dst, paint);
        setLayerPaint(layer, rectPaint);
    }

    /**
     * Every stored paint goes through refreshAdjustments, so it picks up the layer's current
     * effect, blend and opacity.
     */
    public void setLayerPaint(Layer layer, RectPaint paint) {
        paintMap.put(layer.getId(), paint);
        refreshAdjustments(layer);
    }

    public void refreshAdjustments(Layer layer) {
        if (layer == null)
            return;
        RectPaint rectPaint = paintMap.get(layer.getId());
        if (rectPaint == null)
            return;
        rectPaint.getPaint().setColorFilter(layer.useEffect() ? new ColorMatrixColorFilter(layer.getEffect()) : null);
        rectPaint.getPaint().setXfermode(layer.useBlend() ? new PorterDuffXfermode(layer.getBlend().getMode()) : null);
        // Opacity is a percentage scaled to alpha with integer math: 50 gives 50*255/100 = 127,
        // and 100 gives 255.
        rectPaint.getPaint().setAlpha(layer.useOpacity() ? layer.getOpacity() * 255 / 100 : 255);
    }

    /**
     * The mask shader is built only when useMask() is true, and its composite mode comes from the
     * mask's type.
     */
    private RectPaint rectPaintFromLayer(Layer layer) {
        Shader content = dataAsShader(layer.getData());
        Shader mask = !layer.useMask() ? null : dataAsShader(layer.getMask());
        Shader res = content;
        if (mask != null)
            res = new CompositeShader(content, mask, layer.getMask().getType().getMode());
        return new RectPaint(layer.getData().getWorldBounds(), new ShaderPaint(res));
    }

    private Shader dataAsShader(Data data) {
        if (data == null)
            return null;
        Pixels pixels = dataAsPixels(data);
        Shader shader = pixels.getBitmap() == null ? EMPTY : new ImageShader(pixels.getBitmap());
        shader.setLocalMatrix(pixels.getDataOnWorld());
        return shader;
    }

    /**
     * There are three cases: a cached entry; data already holding Pixels, which is cached as-is;
     * or any other data, which is rasterized into new Pixels sized from the project and data
     * bounds, drawn through the world-to-data matrix.
     */
    private Pixels dataAsPixels(Data data) {
        Pixels pixels;
        if (pixelsCache.containsKey(data.getId())) {
            pixels = pixelsCache.get(data.getId());
        } else if (data.getAsDataPixels() != null) {
            pixels = data.getAsDataPixels();
            pixelsCache.put(data.getId(), pixels);
        } else {
            pixels = Pixels.fromBounds(getProject().getBounds(), data.getWorldBounds(), null);
            pixelsCache.put(data.getId(), pixels);
            if (pixels.getBitmap() != null) {
                Canvas canvas = new Canvas(pixels.getBitmap());
                canvas.setMatrix(pixels.getWorldOnData());
                data.draw(canvas);
            }
        }
        return pixels;
    }

    /**
     * Returns the shared cached instance, building it on a miss; a null data gives null.
     */
    public Pixels getOrCreatePixels(Data data) {
        if (data == null)
            return null;
        Pixels pixels = pixelsCache.get(data.getId());
        if (pixels == null) {
            pixels = dataAsPixels(data);
        }
        return pixels;
    }

    private Pixels getFromCache(Data data) {
        return data==null?null:pixelsCache.get(data.getId());
    }

    /**
     * Reallocates util at the current project size, then recycles only the bitmaps this class
     * rasterized itself (data without its own Pixels) among the visible layers before it clears
     * the cache.
     */
    public void rebuild() {
        if (util != null) {
            util.recycle();
            util = null;
        }
        util = Bitmap.createBitmap(getProject().getWidth(), getProject().getHeight(), Bitmap.Config.ARGB_8888);
        paintMap.clear();
        List<Layer> layers = getProject().getRoot().getFlatVisible();
        for (Layer layer : layers) {
            if (layer.getData().getAsDataPixels() == null) {
                Pixels pixels = getFromCache(layer.getData());
                if (pixels != null && pixels.getBitmap() != null)
                    pixels.getBitmap().recycle();
            }
        }
        pixelsCache.clear();
    }

    /**
     * Forgets every paint and cached pixels without recycling any bitmap.
     */
    public void refreshAll() {
        paintMap.clear();
        pixelsCache.clear();
    }

    /**
     * Draws over dst's existing content without clearing it or transforming the canvas.
     */
    public void merge(Bitmap dst) {
        Canvas util = new Canvas(dst);
        draw(util);
    }

    /**
     * Erases util to CLEARCOLOR first and returns util itself, not a copy.
     */
    public Bitmap merge() {
        getUtil().eraseColor(CLEARCOLOR);
        Canvas util = new Canvas(getUtil());
        draw(util);
        return getUtil();
    }

    /**
     * Merges only the visible layers, then clears the whole group, hidden layers included, leaving
     * just the merged layer.
     */
    public Layer mergeVisibleDelRest(Group group) {
        List<Layer> layers = group.getFlatVisible();
        Layer merged = merge(layers);
        group.clear();
        group.add(merged);
        return merged;
    }

    /**
     * Each visible layer is removed from its own parent, which may be a nested group; hidden
     * layers stay, and the merged layer is appended to the group.
     */
    public Layer mergeVisibleKeepRest(Group group) {
        List<Layer> layers = group.getFlatVisible();
        Layer merged = merge(layers);
        for (Layer ll : layers) {
            ll.getParent().remove(ll);
        }
        group.add(merged);
        return merged;
    }

    /**
     * With no layer below, this throws NonFatalException. shadowed is passed first so l paints on
     * top, and its index is read before the removals so the merged layer takes that slot.
     */
    public Layer mergeDown(Layer l) {
        Layer shadowed = l.getBottomLayer();
        if (shadowed == null)
            throw new NonFatalException();
        Layer merged = merge(shadowed, l);
        int shdIndex = shadowed.getInParentIndex();
        Group parent = l.getParent();
        parent.remove(l);
        parent.remove(shadowed);
        parent.add(merged, shdIndex);
        return merged;
    }

    /**
     * findFit maps the project bounds into a boundSize bitmap, so the whole project is drawn
     * scaled into the thumbnail.
     */
    public Bitmap mergeThumbnail(Size boundSize) {
        Bitmap bitmap = Bitmap.createBitmap(boundSize.getWidth(), boundSize.getHeight(), Bitmap.Config.ARGB_8888);
        Matrix proj2View = GeometryUtils.findFit(getProjectContext().getProject().getProjectBounds(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(proj2View);
        draw(canvas);
        return bitmap;
    }

    private Layer merge(Layer... layers) {
        return merge(Arrays.asList(layers));
    }

    /**
     * Targets the largest rect of the layers, or the project bounds when that rect is empty.
     * Invisible layers are skipped, and the world-to-data matrix places world coordinates inside
     * the merged bitmap.
     */
    private Layer merge(List<Layer> layers) {
        Rect dst = getProjectContext().getProject().getLargestRect(layers);
        if (dst.isEmpty())
            dst = new Rect(getProject().getBounds());
        Pixels merged = new Pixels(dst, CLEARCOLOR);
        Canvas canvas = new Canvas(merged.getBitmap());
        canvas.setMatrix(merged.getWorldOnData());
        for (Layer src : layers) {
            if (src.isVisible()) {
                RectPaint rectPaint = paintMap.get(src.getId());
                if (rectPaint == null) {
                    rectPaint = rectPaintFromLayer(src);
                    setLayerPaint(src, rectPaint);
                }
                rectPaint.draw(canvas);
            }
        }
        return new Layer(getProjectContext().getProject().createImageName(), merged);
    }

    /**
     * Clears paints and frees util; pixelsCache is left as it is.
     */
    public void releaseAll() {
        paintMap.clear();
        if (util != null) {
            util.recycle();
            util = null;
        }
    }
}
