package com.fenlerel.msgs.editor.classic;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.fenlerel.msgs.common.drawable.CanvasDrawablePath;
import com.fenlerel.msgs.dragdrop.InsertLocation;
import com.fenlerel.msgs.editor.layers.AlignAndDistribute;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.layers.LayerNamePreffix;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializableRegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Classic project: the artboard size and the classic layer tree under a root group.
 */
public class Project {

    private int width;
    private int height;
    /**
     * Every layer of the tree hangs under this group.
     */
    private LayerGroup root = new LayerGroup(LayerNamePreffix.Root.name());

    /**
     * Time the last layer was deleted; deleting changes the picture without touching the time
     * stamp of any remaining layer.
     */
    private long layerLastDeleted = 0;

    public Project(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A project whose root holds one background image layer filled with the given colour over the
     * whole artboard.
     */
    public Project(int width, int height, int backgroundColor) {
        this(width, height);
        // The background is painted through the rasterizer as a fill of the region 0,0 to
        // width,height.
        LayerImage background = new LayerImage(LayerNamePreffix.Background.name());
        new LayersRasterizer(this).applyOnLayer(background,
                new CanvasDrawablePath(new SerializableRegion(new RectF(0, 0, width, height)), SerializablePaint.fill(backgroundColor)),
                null);
        // The background flag locks this layer against transforms.
        background.setBackgroundLayer(true);
        root.add(background);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public LayerGroup getRoot() {
        return root;
    }

    public void setRoot(LayerGroup root) {
        this.root = root;
    }

    public void setLayerLastDeleted(long layerLastDeleted) {
        this.layerLastDeleted = layerLastDeleted;
    }

    /**
     * The latest of the last deletion and the time stamps of all layers and groups.
     */
    public long getLastModifiedTimestamp() {
        // Starting from the last deletion means deleting a layer still advances the result. Stamps
        // of 100 and 200 with a deletion at 300 give 300.
        long result = layerLastDeleted;
        // The argument true takes in the groups, so the group stamps count as well.
        for (Layer layer : root.getFlat(true)) {
            result = Math.max(result, layer.getLastModified());
        }
        return result;
    }

    /**
     * Groups are replaced by the non-group layers inside them; other layers are kept in place.
     */
    public List<Layer> collectFlatLayers(List<Layer> layers) {
        List<Layer> result = new ArrayList<Layer>();
        for (Layer layer : layers) {
            if (layer instanceof LayerGroup) {
                // Nested groups are flattened all the way down; an empty group adds nothing.
                result.addAll(((LayerGroup) layer).getFlat());
            } else {
                result.add(layer);
            }
        }
        return result;
    }

    public Set<String> collectLayerIds(List<Layer> layers) {
        // The set keeps the flat order and drops repeats, so a layer given both directly and
        // through its group counts once.
        Set<String> ids = new LinkedHashSet<String>();
        for (Layer layer : collectFlatLayers(layers)) {
            ids.add(layer.getId());
        }
        return ids;
    }

    /**
     * The layers named by ids that have no ancestor named by ids, in project order.
     */
    public List<Layer> findTopLevelLayers(Collection<String> ids) {
        List<Layer> result = new ArrayList<Layer>();
        for (Layer layer : root.getFlat(true)) {
            // The order of the result follows the tree, not ids, and ids not in the project never
            // appear.
            if (!ids.contains(layer.getId())) {
                continue;
            }
            boolean topLevel = true;
            // Every ancestor is checked, not only the parent, so a layer in a selected grandparent
            // group is left out as well.
            for (LayerGroup group = layer.getParent(); group != null; group = group.getParent()) {
                if (ids.contains(group.getId())) {
                    topLevel = false;
                    break;
                }
            }
            if (topLevel) {
                result.add(layer);
            }
        }
        return result;
    }

    /**
     * The given ids in project order (groups before their children); ids not in the project are
     * dropped.
     */
    public List<String> sortLayerIds(List<String> ids) {
        List<String> result = new ArrayList<String>();
        for (String id : root.getFlatIds(true)) {
            // A repeated id appears only once, because the tree is walked rather than the input
            // list.
            if (ids.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Every non-group layer, as magnet anchors for the transform tools.
     */
    public List<Transformable> getAllAnchors() {
        // A new list, so callers cannot change the group through it.
        return new ArrayList<Transformable>(root.getFlat());
    }

    /**
     * Moves the item toInsertLayerId next to or into the item referenceLayerId (null is the root).
     * after puts it at the reference's index, before one index above it, infirst appends it to the
     * reference group and inlast puts it first in that group.
     */
    public void insert(String toInsertLayerId, String referenceLayerId, InsertLocation location) {
        // Moving an item relative to itself leaves the tree unchanged.
        if (toInsertLayerId.equals(referenceLayerId)) {
            return;
        }
        Layer toInsertLayer = root.findById(toInsertLayerId);
        Layer referenceLayer = referenceLayerId == null ? root : root.findById(referenceLayerId);
        if (referenceLayer == null) {
            return;
        }
        LayerGroup reference = referenceLayer instanceof LayerGroup ? (LayerGroup) referenceLayer : null;
        // This check comes before the item is detached, so a refused request leaves the tree
        // unchanged.
        if (reference == null && (location == InsertLocation.infirst || location == InsertLocation.inlast)) {
            throw new IllegalArgumentException("cannot insert into a layer that is not a group");
        }

        // Detached first, so when both share a parent the reference index already reflects the
        // removal.
        toInsertLayer.getParent().remove(toInsertLayer);

        switch (location) {
            case infirst:
                reference.add(toInsertLayer);
                break;
            case inlast:
                reference.add(toInsertLayer, 0);
                break;
            case after:
                // The item takes the reference's index and pushes the reference up one. With the
                // reference at 2, the item goes to 2 and the reference to 3.
                referenceLayer.getParent().add(toInsertLayer, referenceLayer.getInParentIndex());
                break;
            case before:
                // One index above the reference, directly after it in the list.
                referenceLayer.getParent().add(toInsertLayer, referenceLayer.getInParentIndex() + 1);
                break;
            default:
                break;
        }
    }

    /**
     * Moves each layer so that the chosen edge or centre of its world bounds lands on the common
     * value of all of them (the smallest left or top, the largest right or bottom, the mean
     * centre).
     */
    public void align(List<Layer> layers, AlignAndDistribute align) {
        // All values are collected before anything moves, so every layer aligns to the same
        // target.
        List<Float> values = new ArrayList<Float>();
        for (Layer layer : layers) {
            values.add(align.collectValue(layer.getWorldBounds()));
        }
        Float value = align.bestValue(values);
        for (Layer layer : layers) {
            moveTo(layer, align, value);
        }
    }

    /**
     * Sorts the layers by the chosen edge or centre and spaces those values evenly between the
     * first and the last layer, which stay where they are.
     */
    public void distribute(List<Layer> layers, final AlignAndDistribute distribute) {
        List<Layer> sorted = new ArrayList<Layer>(layers);
        Collections.sort(sorted, new Comparator<Layer>() {
            @Override
            public int compare(Layer lhs, Layer rhs) {
                return Float.compare(distribute.collectValue(lhs.getWorldBounds()), distribute.collectValue(rhs.getWorldBounds()));
            }
        });
        // With fewer than three layers there is nothing between the two ends to space out.
        if (sorted.size() < 3) {
            return;
        }
        float first = distribute.collectValue(sorted.get(0).getWorldBounds());
        float last = distribute.collectValue(sorted.get(sorted.size() - 1).getWorldBounds());
        // Four layers at 0, 10, 50 and 90 give a step of 30, and the two middle layers move to 30
        // and 60.
        float step = (last - first) / (sorted.size() - 1);
        // The first and the last layer are not moved.
        for (int i = 1; i < sorted.size() - 1; i++) {
            moveTo(sorted.get(i), distribute, first + step * i);
        }
    }

    /**
     * Crops the artboard to newWidth x newHeight; worldOnNew maps the old world coordinates into
     * the new artboard and is put after the position (and the pixels' origin) of every non-group
     * layer and its mask (groups keep their placement, their bounds follow their layers).
     */
    public void crop(int newWidth, int newHeight, Matrix worldOnNew) {
        width = newWidth;
        height = newHeight;
        // Only non-group layers are moved; groups follow their children.
        for (Layer layer : root.getFlat()) {
            layer.setPosition(MatrixUtils.concat(layer.getPosition(), worldOnNew));
            // The origin moves with the position, so hasTransformation stays false for an
            // untouched layer and resetTransformation lands in the new coordinates.
            layer.setOrigin(MatrixUtils.concat(layer.getOrigin(), worldOnNew));
            if (layer.getPixelMask() != null) {
                // Here the mask always moves, locked or not, unlike in moveTo.
                layer.getPixelMask().setPosition(MatrixUtils.concat(layer.getPixelMask().getPosition(), worldOnNew));
            }
            // Position changes alone do not touch the time stamp, so it is set here to make the
            // crop count as a change of the project.
            layer.markModified();
        }
    }

    /**
     * Translates the layer (for a group: every layer inside it) so that the align value of its
     * world bounds becomes value; a locked pixel mask moves with its layer.
     */
    private void moveTo(Layer layer, AlignAndDistribute align, float value) {
        RectF bounds = layer.getWorldBounds();
        RectF moved = new RectF(bounds);
        align.apply(value, moved);
        // A move by the change of the left-top corner only. Left 10 aligned to 40 moves the layer
        // 30 to the right.
        Matrix motion = MatrixUtils.getTranslation(moved.left - bounds.left, moved.top - bounds.top);
        // A group is moved by moving each layer inside it.
        List<Layer> targets = layer instanceof LayerGroup ? ((LayerGroup) layer).getFlat() : Collections.singletonList(layer);
        for (Layer target : targets) {
            target.setPosition(MatrixUtils.concat(target.getPosition(), motion));
            // An unlocked mask stays where it is in the world while its layer moves.
            if (target.getPixelMask() != null && target.getPixelMask().isLocked()) {
                target.getPixelMask().setPosition(MatrixUtils.concat(target.getPixelMask().getPosition(), motion));
            }
        }
    }
}
