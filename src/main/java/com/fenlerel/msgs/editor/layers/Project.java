/*
 * Holds an editable image document: a canvas size, a tree of items under a root Group, and the id
 * of the working layer. Layers are read from the tree in flat order, and the hit tests treat later
 * entries as higher in z-order, so they search that order from its end. Crop, resize and
 * fitToCenter change the canvas size or compose matrices into each layer's Data. The working layer
 * is kept only as an id and is looked up in the tree on each read. The nested Names enum makes
 * default names unique across every item in the tree.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.system.error.NonFatalException;
import com.fenlerel.msgs.dragdrop.InsertLocation;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Project {
    public static final MsgsLogger logger = MsgsLogger.get(Project.class);

    private int width;
    private int height;
    private Group root;

    /**
     * Stored as an id, not a reference, so it can outlive its layer; getWorkingLayer then returns
     * null until refreshWorkingLayer clears it.
     */
    private String workingLayerId;

    public static Project create(int width, int height, boolean addEmptyLayer) {
        Project project = new Project(width, height);
        if (addEmptyLayer) {
            // The optional first layer is a full-canvas white pixel layer, which also becomes the
            // working layer.
            project.addEmptyLayer(Color.WHITE);
        }
        return project;
    }

    public Size getSize() {
        return new Size(width, height);
    }

    public Project(int width, int height) {
        this.width = width;
        this.height = height;
        root = new Group(Names.Root.name());
    }

    public Layer addEmptyLayer(final int color) {
        Layer layer = new Layer(Names.Background.name(), new Pixels(width, height, color));
        // The id is set before the layer joins the root, so getWorkingLayer can find it only after
        // the add below.
        setWorkingLayerId(layer.getId());
        root.add(layer);
        return layer;
    }

    public Rect getProjectBounds() {
        return new Rect(0, 0, width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Group getRoot() {
        return root;
    }

    public void setRoot(Group root) {
        this.root = root;
    }

    public String getWorkingLayerId() {
        return workingLayerId;
    }

    public void setWorkingLayerId(String workingLayerId) {
        this.workingLayerId = workingLayerId;
    }

    public void setWorkingLayer(Layer layer) {
        setWorkingLayerId(layer == null ? null : layer.getId());
    }

    public Layer getWorkingLayer() {
        return workingLayerId == null ? null : getRoot().findLayerById(workingLayerId);
    }

    /**
     * Moves an existing item into or next to a reference item, and a null reference id means the
     * root group. Moving an item relative to itself, or to an id not found in the tree, returns
     * without changing anything.
     */
    public void insert(String toInsertLayerId, String referenceLayerId, InsertLocation location) {
        if (toInsertLayerId.equals(referenceLayerId)) {
            return;
        }
        Item toInsertLayer = root.findItemById(toInsertLayerId);
        Item referenceLayer = referenceLayerId == null ? root : root.findItemById(referenceLayerId);
        if (referenceLayer == null) {
            return;
        }
        // This check runs before the item is detached, so a rejected move into a non-group leaves
        // the tree as it was.
        if (!(referenceLayer instanceof Group)
                && (location == InsertLocation.infirst || location == InsertLocation.inlast)) {
            throw new NonFatalException("?");
        }

        Group toInsertLayerOldParent = toInsertLayer.getParent();
        // Removal comes first so that getInParentIndex below reads the list without the moved
        // item. When both share a parent, every index after the moved item drops by one.
        toInsertLayerOldParent.remove(toInsertLayer);

        Group reference = referenceLayer instanceof Group ? (Group)referenceLayer : null;

        if (referenceLayer != null) {
            switch (location) {
                // Appending puts the item at the end of the group's list, which the hit tests
                // treat as topmost.
                case infirst:
                    // A non-group reference is rejected before the item leaves its old parent,
                    // so this throw is not reached.
                    if (reference == null) {
                        throw new NonFatalException("?");
                    }
                    reference.add(toInsertLayer);
                    break;

                case inlast:
                    if (reference == null) {
                        throw new NonFatalException("?");
                    }
                    // Index 0 is the start of the group's list, the lowest z-order position.
                    reference.add(toInsertLayer, 0);
                    break;

                case after:
                    // Inserting at the reference's own index pushes the reference up by one, so
                    // the moved item ends just below it in z-order.
                    referenceLayer.getParent().add(toInsertLayer, referenceLayer.getInParentIndex());
                    break;

                case before:
                    Group referenceLayerParent = referenceLayer.getParent();
                    // Index plus one puts the moved item just above the reference in z-order.
                    referenceLayerParent.add(toInsertLayer, referenceLayer.getInParentIndex() + 1);
                    break;

                default:
                    break;
            }
        }
    }

    public void crop(int newWidth, int newHeight, Matrix translate) {
        // The new size is stored first so the getProjectBounds passed to each layer already has
        // the new dimensions. Every layer receives the same matrix.
        width = newWidth;
        height = newHeight;
        List<Layer> layers = root.getFlatLayers();
        for (Layer layer : layers) {
            layer.crop(getProjectBounds(), translate);
        }
    }

    public void resize(int newWidth, int newHeight) {
        // Built from the old size before crop overwrites width and height. For 100x50 to 200x100
        // it maps the old canvas rect onto the new one, a 2x scale.
        Matrix resizeMatrix = MatrixUtils.poly2poly(
                new Rect(0, 0, width, height),
                new Rect(0, 0, newWidth, newHeight));
        crop(newWidth, newHeight, resizeMatrix);
    }

    public Rect getLargestRect(Data data) {
        Rect rect = new Rect(data.getWorldBounds());
        // When there is no overlap, Rect.intersect returns false and leaves the rect unchanged, so
        // this returns an empty Rect instead of bounds outside the canvas.
        if (!rect.intersect(getProjectBounds())) {
            return new Rect();
        }
        return rect;
    }

    public Rect getLargestRect(List<Layer> layers) {
        // Starts empty. Rect.union ignores an empty argument and copies a non-empty argument into
        // an empty receiver, so hidden layers add nothing to the box.
        Rect rect = new Rect();
        for (Layer layer : layers) {
            if (layer.isVisible()) {
                rect.union(layer.getData().getWorldBounds());
            }
        }
        rect.intersect(getProjectBounds());
        return rect;
    }

    public Rect getLargestRect(Data data, Rect collectHere) {
        // A null data means only collectHere is clipped to the canvas.
        Rect rect = data != null ? data.getWorldBounds() : new Rect();
        rect.union(collectHere);
        if (!rect.intersect(getProjectBounds())) {
            return new Rect();
        }
        return rect;
    }

    /** Returns topmost layer (sorted by z-order). */
    public Layer findLayerSameKind(Class<? extends Data> dataClass, PointF point) {
        // The class must match exactly, so subclasses are skipped, and the hit is tested against
        // the layer's axis-aligned world box.
        List<Layer> flatLayers = getRoot().getFlatLayers();
        Collections.reverse(flatLayers);
        for (Layer layer : flatLayers) {
            if (layer.getData().getClass().equals(dataClass)
                    && new RectF(layer.getData().getWorldBounds()).contains(point.x, point.y)) {
                return layer;
            }
        }
        return null;
    }

    /** Returns topmost layer (sorted by z-order). */
    public Layer findVisibleLayer(PointF point) {
        List<Layer> flatLayers = getRoot().getFlatLayers();
        Collections.reverse(flatLayers);
        for (Layer layer : flatLayers) {
            if (layer.isVisible()
                    && new RectF(layer.getData().getWorldBounds()).contains(point.x, point.y)) {
                return layer;
            }
        }
        return null;
    }

    public enum Names {
        Group,
        Shape,
        Text,
        Layer,

        Root,
        Background,
        Mask
        ;

        public static String createName(Project project, Names preffix) {
            String suggestion = preffix.name();
            return createName(project, suggestion);
        }

        /**
         * Collects every item name in the tree and tries the bare suggestion, then adds " 1", " 2"
         * and so on. With "Shape" and "Shape 1" taken, it returns "Shape 2".
         */
        public static String createName(Project project, String suggestion) {
            List<Item> flatItems = project.getRoot().getFlatItems();
            Set<String> names = new HashSet<>();
            for (Item item : flatItems) {
                names.add(item.getName());
            }
            int nameSufix = 0;
            while (true) {
                String candidate = suggestion + (nameSufix == 0 ? "" : " " + nameSufix);
                if (!names.contains(candidate)) {
                    return candidate;
                }
                else {
                    nameSufix++;
                }
            }
        }
    }

    public String createGroupName() {
        return Names.createName(this, Names.Group);
    }

    public String createShapeName() {
        return Names.createName(this, Names.Shape);
    }

    /**
     * Image layers use the Layer prefix.
     */
    public String createImageName() {
        return Names.createName(this, Names.Layer);
    }

    public String createTextName() {
        return Names.createName(this, Names.Text);
    }

    public void fitToCenter(Layer insertedLayer) {
        Data data = insertedLayer.getData();
        Rect bounds = data.getWorldBounds();
        // A layer that fits is only moved. On a 1000x800 canvas a 200x100 box gets the target
        // (400, 350, 600, 450). Integer division keeps odd sizes, for example 201 wide gives
        // 399..600.
        if (bounds.width() <= getWidth() && bounds.height() <= getHeight()) {
            Rect targetBounds = new Rect(
                    (getWidth() - bounds.width()) / 2, (getHeight() - bounds.height()) / 2,
                    (getWidth() + bounds.width()) / 2, (getHeight() + bounds.height()) / 2);
            Matrix matrix = MatrixUtils.poly2poly(bounds, targetBounds);
            data.setDataOnWorld(MatrixUtils.concat(data.getDataOnWorld(), matrix));
        }
        else {
            // A larger layer is mapped by GeometryUtils.findFit against the canvas rect, composed
            // onto its current placement.
            Matrix fitMatrix = GeometryUtils.findFit(bounds, getProjectBounds());
            data.setDataOnWorld(MatrixUtils.concat(data.getDataOnWorld(), fitMatrix));
        }
    }

    public void refreshWorkingLayer() {
        // Clears an id whose layer is no longer in the tree.
        if (getWorkingLayer() == null) {
            setWorkingLayerId(null);
        }
    }

    public Layer findLayer(String itemId) {
        return getRoot().findLayerById(itemId);
    }

    /**
     * Accepts subclasses of dataClass, and a null dataClass matches any visible layer. The point
     * is mapped into the layer's data coordinates, so rotated or scaled layers are tested against
     * their own box and not the world box.
     */
    public Layer findLayer(Class<? extends Data> dataClass, PointF point) {
        List<Layer> layers = getRoot().getFlatVisible();
        // walk from the topmost layer down
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (dataClass == null || dataClass.isAssignableFrom(layer.getData().getClass())) {
                PointF localPoint = MatrixUtils.transform(point, layer.getData().getWorldOnData());
                if (layer.getData().getAbsoluteBounds().contains(localPoint.x, localPoint.y)) {
                    return layer;
                }
            }
        }
        return null;
    }

    public void releaseAll() {
        root.releaseAll();
    }

    public Rect getBounds() {
        return getSize().getRect();
    }

    @Override
    public String toString() {
        return root == null ? null : root.toString();
    }
}
