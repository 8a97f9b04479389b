/*
 * Decodes a project saved in the v1 JSON layout into the editor's Project model. decodeProject
 * reads the canvas size, loads a resource index and a shared data file of paints, paths and
 * regions keyed by id through the caller's DecodingContext, then walks the layer tree recursively:
 * groups nest items, and layers get their data, effect, opacity, blend and mask. Image layers and
 * masks are stored as lists of drawing actions, which are replayed onto a new bitmap that covers
 * only their bounds on the canvas. Shape and text layers copy their single action's properties
 * directly. Any failure is logged and makes the result null.
 */
package com.fenlerel.msgs.editor.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.io.IOHelper;
import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.serialize.SerializablePath;
import com.fenlerel.msgs.common.serialize.SerializableRegion;
import com.fenlerel.msgs.common.serialize.SerializableResource;
import com.fenlerel.msgs.common.transform.TransformUtils;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.editor.layers.BlendMode;
import com.fenlerel.msgs.editor.layers.Data;
import com.fenlerel.msgs.editor.layers.Effect;
import com.fenlerel.msgs.editor.layers.Group;
import com.fenlerel.msgs.editor.layers.Item;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Mask;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.layers.Project;
import com.fenlerel.msgs.editor.layers.Shape;
import com.fenlerel.msgs.editor.layers.Text;
import com.fenlerel.msgs.editor.layers.TextBounds;
import com.fenlerel.msgs.editor.rsc.ResourceType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectIOv1 {

    /**
     * Entry point for the v1 format; the caller gets null rather than an exception for every
     * failure, because everything runs inside the try and the catch takes any Throwable.
     */
    public static Project decodeProject(JSONObject jsonRoot, ProjectIO.DecodingContext context) throws Throwable {
        Project p = null;
        try {
            Helper root = new Helper(jsonRoot);
            // A missing width or height falls back to 0, and a zero in either one rejects the
            // whole project before any data files are read.
            int height = root.getInt(OldNames.height, 0);
            int width = root.getInt(OldNames.width, 0);
            if ((width == 0 || height == 0)) {
                throw new CouldNotResolveProjectError();
            }
            // Resources and the shared data table must be loaded before the tree is walked,
            // because actions resolve their paints, paths, regions and bitmaps by id through ctx
            // while they are decoded.
            ResourceManager resources = new ResourceManager(context.getFile("resources"));
            DataManager data = new DataManager(context.getFile("data"));
            V1DecodingContext ctx = new V1DecodingContext(context, resources, data, width, height);
            Item root_j = decodeItem(root.getHelper(OldNames.root), ctx);
            // The root entry must decode to a Group; a single layer at the root is rejected like
            // any other malformed file.
            if (root_j instanceof Group) {
                p = new Project(width, height);
                p.setRoot((Group) root_j);
            } else {
                throw new CouldNotResolveProjectError();
            }
        } catch (Throwable t) {
            Log.e(ProjectIOv1.class.getName(), t.toString(), t);
            p = null;
        }
        return p;
    }

    /**
     * Dispatches on the stored type: groups recurse through decodeGroup, and every other type
     * becomes a Layer. A missing or unknown type throws, which decodeProject turns into a null
     * project.
     */
    private static Item decodeItem(Helper item, V1DecodingContext context) throws Throwable {
        Item item_j = null;
        JsonLayerName type = item.getEnum(OldNames.type, JsonLayerName.class);
        if (type == null) {
            throw new CouldNotResolveProjectError();
        }
        if (type == JsonLayerName.group) {
            item_j = decodeGroup(item, context);
        } else {
            item_j = decodeLayer(type, item, context);
        }
        return item_j;
    }

    /**
     * Children are added in array order, and each child is decoded with the same context, so
     * nested groups recurse to any depth.
     */
    private static Item decodeGroup(Helper group, V1DecodingContext context) throws Throwable {
        Group group_j = new Group(group.getString(OldNames.name));
        group_j.setId(group.getString(OldNames.id));
        for (Helper l : group.getHelpersArray(OldNames.layers)) {
            Item item = decodeItem(l, context);
            group_j.add(item);
        }
        return group_j;
    }

    /**
     * Builds the layer data first, then copies the per-layer flags; the field-by-field setters
     * mean a missing key falls back to whatever default IOHelper returns for it.
     */
    private static Item decodeLayer(JsonLayerName type, Helper layer, V1DecodingContext context) throws Throwable {
        Item item_j = null;
        String name_j = layer.getString(OldNames.name);
        Data data = decodeData(type, layer, context);
        Layer layer_j = new Layer(name_j, data);
        layer_j.setId(layer.getString(OldNames.id));
        layer_j.setVisible(layer.getBoolean(OldNames.isVisible));
        layer_j.setBackground(layer.getBoolean(OldNames.isBackground));
        LayerEffect e = decodeEffect(layer.getHelper(OldNames.effect));
        // When the effect entry is absent the layer gets no effect but its enabled flag stays
        // true; the mask below is handled the same way.
        layer_j.setEffect(e == null ? null : e.effect);
        layer_j.setEffectEnabled(e == null ? true : e.effectEnabled);
        layer_j.setOpacity(layer.getInt(OldNames.alpha));
        layer_j.setOpacityEnabled(layer.getBoolean(OldNames.opacityEnabled));
        layer_j.setBlend(layer.getEnum(OldNames.blendMode, BlendMode.class));
        layer_j.setBlendEnabled(layer.getBoolean(OldNames.blendEnabled));
        LayerMask m = decodeMask(layer.getHelper(OldNames.pixelMask), context);
        layer_j.setMask(m == null ? null : m.mask);
        layer_j.setMaskEnabled(m == null ? true : m.maskEnabled);
        item_j = layer_j;
        return item_j;
    }

    /**
     * Only image, text and shape produce data here; group never reaches this switch because
     * decodeItem routes it to decodeGroup, so the result would otherwise stay null.
     */
    private static Data decodeData(JsonLayerName type, Helper layer, V1DecodingContext context) throws Throwable {
        Data data = null;
        switch (type) {
            case image:
                data = decodePixels(layer, context);
                break;
            case text:
                data = decodeText(layer, context);
                break;
            case shape:
                data = decodeShape(layer, context);
                break;
        }
        return data;
    }

    /**
     * Pixel layers have no stored bitmap; they are rebuilt by replaying their recorded actions
     * inside the layer's position matrix.
     */
    private static Pixels decodePixels(Helper pixelData, V1DecodingContext context) throws Throwable {
        List<LayerAction> actions = decodeActions(pixelData, context);
        Pixels p = actionsToPixels(actions, pixelData.getMatrix(OldNames.position), context);
        return p;
    }

    private static List<LayerAction> decodeActions(Helper o, V1DecodingContext context) throws Throwable {
        List<LayerAction> actions_j = new ArrayList<LayerAction>();
        List<Helper> actions = o.getHelpersArray(OldNames.actions);
        for (Helper action : actions) {
            actions_j.add(decodeAction(action, context));
        }
        return actions_j;
    }

    /**
     * Maps one action entry to its LayerAction subclass. Switching on a null enum throws
     * NullPointerException, so a missing type fails the decode just as brush and unknown types do.
     */
    private static LayerAction decodeAction(Helper action, V1DecodingContext context) throws Throwable {
        LayerAction a_j = null;
        JsonActionName type = action.getEnum(OldNames.type, JsonActionName.class);
        switch (type) {
            case shape:
                a_j = decodeShapeAction(action, context);
                break;
            case text:
                a_j = decodeTextAction(action, context);
                break;
            case stroke:
                a_j = decodeStrokeAction(action, context);
                break;
            case background:
                a_j = decodeBackgroundAction(action, context);
                break;
            case brush:
                throw new CouldNotResolveProjectError();
            default:
                throw new CouldNotResolveProjectError();
        }
        return a_j;
    }

    /**
     * Paint, stroke path and clipper are ids into the shared data table, so an unknown id leaves
     * the field null rather than failing here.
     */
    private static LayerAction decodeStrokeAction(Helper action, V1DecodingContext context) throws Throwable {
        LayerStrokeAction a_j = new LayerStrokeAction();
        a_j.setPaint(context.getSerializablePaint(action.getString(OldNames.paint)));
        a_j.setStroke(context.getSerializablePath(action.getString(OldNames.stroke)));
        a_j.setClipper(context.getSerializableRegion(action.getString(OldNames.clipper)));
        a_j.setPosition(action.getMatrix(OldNames.position));
        return a_j;
    }

    /**
     * The font name is resolved through the outer context as a fonts resource, while the paint and
     * clipper come from the project's own data table.
     */
    private static LayerTextAction decodeTextAction(Helper action, V1DecodingContext context) throws Throwable {
        LayerTextAction a_j = new LayerTextAction();
        a_j.setPaint(context.getSerializablePaint(action.getString(OldNames.paint)));
        a_j.setText(action.getString(OldNames.text));
        a_j.setRectF(action.getRectF(OldNames.rectF));
        a_j.setClipper(context.getSerializableRegion(action.getString(OldNames.clipper)));
        a_j.setFont(context.getResource(SerializableFont.class, ResourceType.fonts, action.getString(OldNames.font)));
        return a_j;
    }

    private static LayerShapeAction decodeShapeAction(Helper _action, V1DecodingContext context) throws Throwable {
        LayerShapeAction a_j = new LayerShapeAction();
        a_j.setPosition(_action.getMatrix(OldNames.position));
        a_j.setStroke(context.getSerializablePaint(_action.getString(OldNames.stroke)));
        a_j.setFill(context.getSerializablePaint(_action.getString(OldNames.fill)));
        a_j.setRegion(context.getSerializableRegion(_action.getString(OldNames.region)));
        a_j.setClipper(context.getSerializableRegion(_action.getString(OldNames.clipper)));
        return a_j;
    }

    /**
     * The resource id points into the ResourceManager index; the pixels themselves are only read
     * later, when the action is drawn.
     */
    private static LayerBackground decodeBackgroundAction(Helper action, V1DecodingContext context) throws Throwable {
        LayerBackground a_j = new LayerBackground();
        a_j.setResource(context.getRsc(action.getString(OldNames.resource)));
        a_j.setMode(action.getEnum(OldNames.mode, PorterDuff.Mode.class));
        a_j.setClipper(context.getSerializableRegion(action.getString(OldNames.clipper)));
        a_j.setPosition(action.getMatrix(OldNames.position));
        return a_j;
    }

    /**
     * A shape layer stores one nested action; the cast fails with ClassCastException if that
     * action is not a shape, and decodeProject then returns null.
     */
    private static Shape decodeShape(Helper layer, V1DecodingContext context) throws Throwable {
        LayerShapeAction action = (LayerShapeAction)decodeAction(layer.getHelper(OldNames.action), context);
        Shape shape_j = new Shape();
        shape_j.setFill(action.getFill());
        shape_j.setStroke(action.getStroke());
        shape_j.setRegion(action.getRegion());
        shape_j.setDataOnWorld(layer.getMatrix(OldNames.position));
        return shape_j;
    }

    /**
     * Text alignment is always LEFT for v1 files; the text size is taken from the action's paint
     * after the font typeface is applied.
     */
    private static Text decodeText(Helper layer, V1DecodingContext context) throws Throwable {
        LayerTextAction action = (LayerTextAction)decodeAction(layer.getHelper(OldNames.action), context);
        Text text_j = new Text();
        text_j.setAlign(Paint.Align.LEFT);
        text_j.setFill(action.getPaint());
        text_j.setFont(action.getFont());
        text_j.setText(action.getText());
        text_j.setPosition(layer.getMatrix(OldNames.position));
        text_j.setTextSize(action.getTextPaint().getTextSize());
        text_j.setTextBounds(convertTextBounds(action));
        return text_j;
    }

    /**
     * A rectangle with zero width or height gives no second point, so the text becomes a free
     * anchor at the rectangle's centre; otherwise it becomes a box between two of its corners.
     */
    private static TextBounds convertTextBounds(LayerTextAction action) throws Throwable {
        PointF a = action.getA();
        PointF b = action.getB();
        return b == null ? new TextBounds.TextAnchor(a) : new TextBounds.TextBox(a, b);
    }




    /**
     * Effects are chained: each entry wraps the Effect built so far, starting from an empty one.
     * The last array entry therefore ends up outermost, and an empty array still yields a plain
     * Effect.
     */
    private static LayerEffect decodeEffect(Helper effect_h) throws Throwable {
        LayerEffect e_j = null;
        if (effect_h != null) {
            Effect effect_j = new Effect();
            List<Helper> effects = effect_h.getHelpersArray(OldNames.effects);
            for (Helper effect : effects) {
                Effect.Type type = effect.getEnum(OldNames.type, Effect.Type.class);
                int value = effect.getInt(OldNames.value);
                effect_j = new Effect(effect_j, type, value);
            }
            boolean isEnabled = effect_h.getBoolean(OldNames.enabled);
            e_j = new LayerEffect(effect_j, isEnabled);
        }
        return e_j;
    }

    /**
     * A mask is a list of actions drawn over a buffer filled with bufferFill; a LayerMask is
     * returned even when the actions cover nothing, and its mask is then null.
     */
    private static LayerMask decodeMask(Helper mask_h, V1DecodingContext context) throws Throwable {
        LayerMask m_j = null;
        if (mask_h != null) {
            List<LayerAction> actions = decodeActions(mask_h, context);
            String _fillColor = mask_h.getString(OldNames.bufferFill);
            // The fill colour is stored as a decimal string of a packed ARGB int, so negative
            // numbers are valid. A missing one reads as black, like LayerPixelMask.setBufferFill.
            Integer fillColor = _fillColor == null ? Color.BLACK : Integer.parseInt(_fillColor);
            Mask mask_j = actionsToMask(fillColor, actions, mask_h.getMatrix(OldNames.position), context);
            boolean isEnabled = mask_h.getBoolean(OldNames.enabled);
            m_j = new LayerMask(mask_j, isEnabled);
        }
        return m_j;
    }

    /**
     * Rasterises the mask actions over their bounds in the world. A transparent fill keeps the
     * drawn alpha as a hiding mask; any other fill inverts it into a revealing mask.
     */
    private static Mask actionsToMask(Integer fillColor, List<LayerAction> actions, Matrix position, V1DecodingContext context) {
        Mask mask_j = null;
        Rect boundsOnWorld = boundsOnWorld(actions, position, context);
        if (boundsOnWorld != null) {
            Bitmap bitmap = actionsToBitmap(actions, position, fillColor, boundsOnWorld, context);
            Mask.Type type = Mask.Type.hiding;
            // a non-transparent fill means the alpha is inverted and the mask reveals
            if (fillColor != Color.TRANSPARENT) {
                // DST_OUT keeps the black destination only where the drawn bitmap is transparent:
                // source alpha 255 gives 0, 0 gives 255, and 64 gives about 191.
                Bitmap negativeBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                new Canvas(negativeBitmap).drawColor(Color.BLACK);
                new Canvas(negativeBitmap).drawBitmap(bitmap, 0, 0, paint);
                bitmap = negativeBitmap;
                type = Mask.Type.revealing;
            }
            // Matrix from the bitmap's own pixel rectangle to its rectangle in the world, so the
            // mask is placed where it was drawn; actionsToBitmap uses the same two arguments in
            // the opposite order.
            Matrix m = MatrixUtils.poly2poly(bitmap, boundsOnWorld);
            mask_j = new Mask(type, bitmap, m);
        }
        return mask_j;
    }

    /**
     * A layer whose actions draw nothing inside the canvas becomes an empty Pixels instead of a
     * zero-sized bitmap.
     */
    private static Pixels actionsToPixels(List<LayerAction> actions,
            Matrix position, V1DecodingContext context) throws Throwable {
        Pixels p_j = null;
        Rect boundsOnWorld = boundsOnWorld(actions, position, context);
        if (boundsOnWorld == null) {
            p_j = new Pixels();
        } else {
            Bitmap bitmap = actionsToBitmap(actions, position, Color.TRANSPARENT, boundsOnWorld, context);
            Matrix m = MatrixUtils.poly2poly(bitmap, boundsOnWorld);
            p_j = new Pixels(bitmap, m);
        }
        return p_j;
    }

    /**
     * The bitmap is exactly the size of boundsOnWorld and is erased with fillColor before anything
     * is drawn. The canvas matrix combines the layer position with the world-to-bitmap mapping, so
     * actions drawn in layer space land at the right pixels.
     */
    private static Bitmap actionsToBitmap(List<LayerAction> actions, Matrix position,
            int fillColor, Rect boundsOnWorld, V1DecodingContext context) {

        Bitmap bitmap = Bitmap.createBitmap(boundsOnWorld.width(), boundsOnWorld.height(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(fillColor);
        Canvas canvas = new Canvas(bitmap);
        Matrix worldOnCanvas = MatrixUtils.poly2poly(boundsOnWorld, bitmap);
        canvas.setMatrix(MatrixUtils.concat(position, worldOnCanvas));
        // Actions are replayed in stored order, so later ones draw over earlier ones.
        for (LayerAction action : actions) {
            action.draw(canvas, context);
        }
        return bitmap;
    }

    /**
     * Unions the transformed bounds of every action; RectF.union replaces an empty rectangle
     * instead of growing it, so starting from new RectF() does not pull the origin into the
     * result.
     */
    private static RectF actionsToRectF(List<LayerAction> actions) {
        RectF r = new RectF();
        for (LayerAction a : actions) {
            r.union(TransformUtils.getBounds(a));
        }
        return r;
    }


    /**
     * Returns the pixel rectangle the actions cover on the canvas, or null when they cover nothing
     * there. For a 100x80 project and transformed bounds (-10, 5, 50, 200), intersect trims them
     * in place to (0, 5, 50, 80) before the conversion to an integer Rect.
     */
    private static Rect boundsOnWorld(List<LayerAction> actions, Matrix layerOnWorld, V1DecodingContext context) {
        Rect bounds = null;
        RectF bounds_dataSpace = actionsToRectF(actions);
        if (!bounds_dataSpace.isEmpty()) {
            RectF bounds_f = MatrixUtils.transformToRectF(bounds_dataSpace, layerOnWorld);
            RectF intersect = context.getWorldRectF();
            if (bounds_f.intersect(intersect)) {
                bounds = GeometryUtils.toOutRect(bounds_f);
            }
        }
        return bounds;
    }

    /**
     * Wraps the caller's DecodingContext and adds lookups for the v1 data and resource tables plus
     * the project size; file, font resource and image requests are passed straight through to the
     * wrapped context.
     */
    public static class V1DecodingContext implements ProjectIO.DecodingContext {

        private ProjectIO.DecodingContext context;
        private ResourceManager resourceManager;
        private DataManager dataManager;
        private int width;
        private int height;

        public V1DecodingContext(ProjectIO.DecodingContext context, ResourceManager resourceManager,
                DataManager dataManager, int width, int height) {

            this.context = context;
            this.resourceManager = resourceManager;
            this.dataManager = dataManager;
            this.width = width;
            this.height = height;
        }

        /**
         * The world rectangle is the whole project canvas, with its origin at the top-left corner.
         */
        public RectF getWorldRectF() {
            return new RectF(0, 0, getWidth(), getHeight());
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public Rsc getRsc(String id) {
            return resourceManager.getResource(id);
        }

        public SerializablePath getSerializablePath(String id) {
            return dataManager.getPath(id);
        }

        public SerializablePaint getSerializablePaint(String id) {
            return dataManager.getPaint(id);
        }

        public SerializableRegion getSerializableRegion(String id) {
            return dataManager.getRegion(id);
        }

        @Override
        public File getFile(String fileName) {
            return context.getFile(fileName);
        }

        @Override
        public <T extends SerializableResource> T getResource(Class<T> cls, ResourceType type, String name) {
            return context.getResource(cls, type, name);
        }

        @Override
        public Bitmap getImage(String name) {
            return context.getImage(name);
        }

    }

    /**
     * Loads the shared data file once per decode and holds paints, paths and regions keyed by
     * their JSON keys. If a section is missing, getHelper returns null and the constructor fails,
     * which fails the whole decode.
     */
    private static class DataManager {
        public Map<String, SerializablePath> paths = new HashMap<String, SerializablePath>();
        public Map<String, SerializablePaint> paints = new HashMap<String, SerializablePaint>();
        public Map<String, SerializableRegion> regions = new HashMap<String, SerializableRegion>();

        public DataManager(File f) throws Throwable {
            Helper dataRoot = new Helper(f);
            decodePaints(dataRoot);
            decodePaths(dataRoot);
            decodeRegions(dataRoot);
        }

        private void decodePaints(Helper dataRoot) throws Throwable {
            Helper paints = dataRoot.getHelper(OldNames.paints);

            Set<String> keys = paints.getKeys();

            for (String id : keys) {
                SerializablePaint p = paints.getSerializablePaint(id);
                // The id stored on each object is its key in the file, so the map key and getId
                // always agree.
                p.setId(id);
                this.paints.put(p.getId(), p);
            }

        }

        private void decodePaths(Helper dataRoot) throws Throwable {
            Helper paths = dataRoot.getHelper(OldNames.paths);
            Set<String> keys = paths.getKeys();
            for (String id : keys) {
                SerializablePath path = paths.getSerializablePath(id);
                path.setId(id);
                this.paths.put(path.getId(), path);
            }
        }

        private void decodeRegions(Helper dataRoot) throws Throwable {
            Helper regions = dataRoot.getHelper(OldNames.regions);
            Set<String> keys = regions.getKeys();
            for (String id : keys) {
                SerializableRegion region = regions.getSerializableRegion(id);
                region.setId(id);
                this.regions.put(region.getId(), region);
            }
        }

        /**
         * Unknown ids return null rather than throwing; callers such as the action decoders store
         * that null unchanged.
         */
        public SerializablePath getPath(String id) {
            return paths.get(id);
        }

        public SerializablePaint getPaint(String id) {
            return paints.get(id);
        }

        public SerializableRegion getRegion(String id) {
            return regions.get(id);
        }
    }
    /**
     * Index of the bitmap resources listed in the resources file, holding only each id and its
     * pixel size; when ids repeat, the last entry wins.
     */
    public static class ResourceManager {
        private Map<String, Rsc> resources = new HashMap<String, Rsc>();

        public ResourceManager(File f) throws JSONException {
            JSONArray resources = FileUtils.loadJsonArray(f);

            for (int i = 0; i < resources.length(); i++) {
                Helper r = new Helper(resources.getJSONObject(i));

                Rsc rsc = new Rsc();

                rsc.setId(r.getString(OldNames.id));
                rsc.setWidth(r.getInt(OldNames.width));
                rsc.setHeight(r.getInt(OldNames.height));
                this.resources.put(rsc.getId(), rsc);
            }
        }

        /**
         * A null id short-circuits to null, so actions without a resource decode without error.
         */
        public Rsc getResource(String id) {
            return id == null ? null : resources.get(id);
        }
    }

    /**
     * One raw bitmap resource: a file named by its id that holds width * height pixels of 4 bytes
     * each, read with no header.
     */
    private static class Rsc {
        private String id;
        private int width;
        private int height;

        /**
         * Memory-maps the resource file and copies it into a new ARGB_8888 bitmap; every failure
         * is rethrown unchecked, so a draw that needs a missing resource aborts the decode.
         */
        public Bitmap load(V1DecodingContext context) {
            Bitmap b = null;
            RandomAccessFile raf = null;
            try {
                File f = context.getFile(id);
                FileUtils.assertParent(f);
                raf = new RandomAccessFile(f, "rws");
                FileChannel fc = raf.getChannel();
                if (this.width <= 0 || this.height <= 0) {
                    throw new IOException("Invalid resource dimensions: " + this.width + "x" + this.height);
                }
                // The size is computed in long arithmetic so large dimensions cannot overflow; for
                // example, 200x100 needs 80000 bytes, and the file must hold at least that many.
                long length = (long) this.width * (long) this.height * 4L;
                if (length > Integer.MAX_VALUE || length > fc.size()) {
                    throw new IOException("Resource data does not match dimensions: " + this.width + "x" + this.height);
                }
                MappedByteBuffer mappedByteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, length);
                mappedByteBuffer.position(0);
                b = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
                b.copyPixelsFromBuffer(mappedByteBuffer);
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
            // Closing happens only after a successful read, and errors while closing are ignored
            // because the bitmap already holds its own copy of the pixels.
            try {
                raf.close();
            } catch (Throwable t2) {
            }
            return b;
        }

        /**
         * @return the id
         */
        public String getId() {
            return id;
        }

        /**
         * @param id the id to set
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * @return the width
         */
        public int getWidth() {
            return width;
        }

        /**
         * @param width the width to set
         */
        public void setWidth(int width) {
            this.width = width;
        }

        /**
         * @return the height
         */
        public int getHeight() {
            return height;
        }

        /**
         * @param height the height to set
         */
        public void setHeight(int height) {
            this.height = height;
        }

        public RectF getBounds() {
            return new RectF(0, 0, getWidth(), getHeight());
        }

    }

    /**
     * Key names passed to the IOHelper lookups in this file; the constant names must match the
     * keys written in v1 files exactly.
     */
    private enum OldNames {
        height, root, type, name, id, layers, isBackground, isVisible, effect, alpha, blendMode, pixelMask, opacityEnabled,
        blendEnabled, actions, action, position, stroke, fill, region, clipper, size, color, pixmapName, opacity, opacityJitter,
        angleJitter, sizeJitter, angle, autoOrient, dynamics, dynamicMin, scatter, spacing, hueJitter, brush, randomSeed, widthEntries,
        paint, text, rectF, font, mode, resource, paints, paths, regions, effects, value, bufferFill, enabled, width;
    }

    /**
     * Re-wraps every nested object returned by IOHelper as a Helper, so child lookups keep the
     * Helper type and can be passed on to the decode methods.
     */
    private static class Helper extends IOHelper<OldNames> {
        private Helper(File file) {
            super(file);
        }

        private Helper(JSONObject jsonObject) {
            super(jsonObject);
        }

        @Override
        public Helper getHelper(OldNames name) {
            IOHelper<OldNames> helper = super.getHelper(name);
            return helper == null ? null : new Helper(helper.getJsonObject());
        }

        @Override
        public List<Helper> getHelpersArray(OldNames name) {
            List<? extends IOHelper<OldNames>> array = super.getHelpersArray(name);
            List<Helper> helpers = new ArrayList<Helper>();
            for (IOHelper<OldNames> helper : array) {
                helpers.add(new Helper(helper.getJsonObject()));
            }
            return helpers;
        }
    }

    /**
     * Pairs a decoded effect with its enabled flag so decodeEffect can return both to decodeLayer.
     */
    private static class LayerEffect {
        private Effect effect;
        private boolean effectEnabled;

        private LayerEffect(Effect effect, boolean effectEnabled) {
            this.effect = effect;
            this.effectEnabled = effectEnabled;
        }
    }

    /**
     * Pairs a rasterised mask, which may be null, with its enabled flag.
     */
    private static class LayerMask {
        private Mask mask;
        private boolean maskEnabled;

        private LayerMask(Mask mask, boolean maskEnabled) {
            this.mask = mask;
            this.maskEnabled = maskEnabled;
        }
    }

    /**
     * Base for replayed drawing actions: each has its own position matrix, applied on top of the
     * canvas matrix while drawing, and an optional clipping region.
     */
    private static abstract class LayerAction implements Transformable {

        private Matrix position;
        private SerializableRegion clipper;

        protected LayerAction(Matrix position, SerializableRegion clipper) {
            this.position = position;
            this.clipper = clipper;
        }

        public abstract void draw(Canvas canvas, V1DecodingContext context);

        public abstract RectF getAbsoluteBounds();

        public SerializableRegion getClipper() {
            return clipper;
        }

        public void setClipper(SerializableRegion clipper) {
            this.clipper = clipper;
        }

        public Matrix getPosition() {
            return position;
        }

        public void setPosition(Matrix position) {
            this.position = position;
        }

        /**
         * Bounds in the layer's space, found by mapping the action's local bounds through its
         * position; actionsToRectF unions these through TransformUtils.
         */
        public final Path getBounds() {
            return MatrixUtils.transform(getAbsoluteBounds(), getPosition());
        }

    }

    /**
     * A text action drawn as glyph outlines, either free-flowing from an anchor point or wrapped
     * inside a box, depending on whether rectF has an area.
     */
    private static class LayerTextAction extends LayerAction {

        private SerializableFont font;
        private String text;
        private SerializablePaint paint;
        private RectF rectF;
        private RectF calculatedBounds;

        public LayerTextAction() {
            super(new Matrix(), null);
        }

        /**
         * For a box, the bounds are the box itself. For an anchor, the text is laid out with
         * unlimited width and each line's bounds are unioned and moved to the anchor; this is
         * cached, and a copy is returned so callers cannot alter the cache.
         */
        @Override
        public RectF getAbsoluteBounds() {
            if (getB() != null) {
                RectF rect = GeometryUtils.rect(getA(), getB());
                return rect;
            } else {
                if (calculatedBounds == null) {
                    String layoutString = getText().isEmpty() ? "" : getText();
                    StaticLayout staticLayout = new StaticLayout(layoutString,
                            getTextPaint(),
                            Integer.MAX_VALUE,
                            Layout.Alignment.ALIGN_NORMAL,
                            1, 0, false);

                    RectF cumulative = new RectF();

                    for (int i = 0; i < staticLayout.getLineCount(); i++) {
                        Rect bounds = new Rect();
                        staticLayout.getLineBounds(i, bounds);
                        // The right edge comes from the rounded-up getLineRight, so the bounds
                        // cover the line's text up to its last glyph.
                        bounds.right = (int)Math.ceil(staticLayout.getLineRight(i));
                        cumulative.union(new RectF(bounds));
                    }
                    calculatedBounds = GeometryUtils.translate(cumulative, getA().x, getA().y);
                }
                return new RectF(calculatedBounds);
            }
        }

        /**
         * Clips to the absolute bounds so box text cannot draw outside its box; save and restore
         * keep the position and clip from leaking into the next action.
         */
        @Override
        public void draw(Canvas canvas, V1DecodingContext context) {
            RectF rectF = getRectF();
            if (rectF != null) {
                canvas.save();
                canvas.setMatrix(MatrixUtils.concat(getPosition(), canvas));
                Paint p = getPaint().getPaint();
                RectF bounds = getAbsoluteBounds();
                canvas.clipRect(bounds);
                Path path = buildTextPath();
                canvas.drawPath(path, p);
                canvas.restore();
            }
        }

        /**
         * @return the font
         */
        public SerializableFont getFont() {
            return font;
        }

        /**
         * @param font the font to set
         */
        public void setFont(SerializableFont font) {
            this.font = font;
        }

        /**
         * @return the text
         */
        public String getText() {
            return text;
        }

        /**
         * @param text the text to set
         */
        public void setText(String text) {
            this.text = text;
        }

        /**
         * @return the paint
         */
        public SerializablePaint getPaint() {
            return paint;
        }

        /**
         * @param paint the paint to set
         */
        public void setPaint(SerializablePaint paint) {
            this.paint = paint;
        }

        public RectF getRectF() {
            return rectF;
        }

        public void setRectF(RectF rectF) {
            this.rectF = rectF;
        }

        /**
         * The second point exists only when rectF has both width and height; for example (10, 20,
         * 10, 20) gives null, making the text an anchor.
         */
        private PointF getB() {
            return getRectF().width() == 0 || getRectF().height() == 0 ? null : GeometryUtils.getCorners(getRectF())[2];
        }

        /**
         * With no area the anchor is the rectangle's centre, so (10, 20, 10, 20) gives (10, 20);
         * otherwise it is the first corner from GeometryUtils.getCorners.
         */
        private PointF getA() {
            return getRectF().width() == 0 || getRectF().height() == 0 ? new PointF(getRectF()
                    .centerX(), getRectF().centerY()) : GeometryUtils.getCorners(getRectF())[0];
        }

        /**
         * A new TextPaint is built on every call, combining the stored paint with the font's
         * typeface; it needs both paint and font to be set.
         */
        private TextPaint getTextPaint() {
            TextPaint textPaint = new TextPaint(getPaint().getPaint());
            textPaint.setTypeface(font.getTypeface());
            return textPaint;
        }

        /**
         * Converts each laid-out line into a glyph path placed at the anchor or box origin. Box
         * text wraps at the box width rounded up, and lines stop once a line's bottom passes the
         * box bottom.
         */
        public Path buildTextPath() {
            int layoutWidth;
            float limitY;
            PointF a;

            if (getB() == null) {
                a = getA();
                layoutWidth = Integer.MAX_VALUE;
                limitY = Integer.MAX_VALUE;
            } else {
                RectF bounds = GeometryUtils.rect(getA(), getB());
                a = new PointF(bounds.left, bounds.top);
                layoutWidth = (int)Math.ceil(bounds.width());
                limitY = bounds.bottom;
            }

            StaticLayout staticLayout = new StaticLayout(getText(),
                    getTextPaint(),
                    layoutWidth,
                    Layout.Alignment.ALIGN_NORMAL,
                    1,
                    0,
                    false);

            Path cumulative = new Path();

            for (int i = 0; i < staticLayout.getLineCount(); i++) {
                Path linePath = new Path();
                int baseLine = staticLayout.getLineBaseline(i);
                int lineStart = staticLayout.getLineStart(i);
                int lineEnd = staticLayout.getLineEnd(i);
                int bottom = staticLayout.getLineBottom(i);
                // The first line is always kept even if it overflows; for a box from y 0 to 50
                // with line bottoms at 20, 40 and 60, only the first two lines are drawn.
                if (bottom + a.y > limitY && i != 0) {
                    break;
                }
                float x = staticLayout.getLineLeft(i);
                getTextPaint().getTextPath(getText(), lineStart, lineEnd, x + a.x, baseLine + a.y, linePath);
                cumulative.addPath(linePath);
            }

            return cumulative;
        }

    }

    /**
     * A freehand stroke: one stored path drawn with one stored paint.
     */
    private static class LayerStrokeAction extends LayerAction {

        private SerializablePaint paint;
        private SerializablePath stroke;

        public LayerStrokeAction() {
            super(new Matrix(), null);
        }

        /**
         * @return the paint
         */
        public SerializablePaint getPaint() {
            return paint;
        }

        /**
         * @param paint the paint to set
         */
        public void setPaint(SerializablePaint paint) {
            this.paint = paint;
        }

        /**
         * @return the stroke
         */
        public SerializablePath getStroke() {
            return stroke;
        }

        /**
         * @param stroke the stroke to set
         */
        public void setStroke(SerializablePath stroke) {
            this.stroke = stroke;
        }

        @Override
        public RectF getAbsoluteBounds() {
            SerializablePath path = getStroke();
            RectF bounds = path.getBounds();
            // The path bounds are grown by the full stroke width, which covers the half-width that
            // the stroke draws outside the path with room to spare.
            return GeometryUtils.expand(bounds, getPaint().getStrokeWidth());
        }

        @Override
        public void draw(Canvas canvas, V1DecodingContext context) {
            canvas.save();
            canvas.setMatrix(MatrixUtils.concat(getPosition(), canvas));
            canvas.drawPath(getStroke().getPath(), getPaint().getPaint());
            canvas.restore();
        }
    }

    /**
     * A shape region with an optional stroke paint and fill paint, either of which may be null.
     */
    private static class LayerShapeAction extends LayerAction {

        private SerializablePaint stroke;
        private SerializablePaint fill;
        private SerializableRegion region;

        public LayerShapeAction() {
            super(new Matrix(), null);
        }

        /**
         * Bounds are the region, trimmed by the clipper, grown by half the stroke width, and then
         * trimmed again, since the stroke must not extend past the clip. For example, region
         * 0..100 with stroke width 10 gives -5..105, and a 0..100 clipper brings it back to
         * 0..100.
         */
        @Override
        public RectF getAbsoluteBounds() {
            Path p = getRegion().getBounds();
            Path clipperBounds = getClipper() == null ? null : getClipper().getBounds();
            if (clipperBounds != null) {
                p = GeometryUtils.intersect(p, clipperBounds);
            }
            RectF bounds = GeometryUtils.getBounds(p);
            bounds = GeometryUtils.expand(bounds, stroke == null ? 0 : getStroke().getStrokeWidth() / 2);
            RectF clipBounds = clipperBounds == null ? null : GeometryUtils.getBounds(clipperBounds);
            if (clipBounds != null) {
                bounds.intersect(clipBounds);
            }
            return bounds;
        }

        @Override
        public void draw(Canvas canvas, V1DecodingContext context) {
            canvas.save();
            Matrix m = getPosition();
            canvas.setMatrix(MatrixUtils.concat(m, canvas));
            if (getClipper() != null) {
                canvas.clipPath(getClipper().getBounds());
            }
            SerializableRegion r = getRegion();
            Path p = r.getBounds();
            // The stroke is drawn before the fill on the same path, so the fill covers the inner
            // half of the stroke.
            if (getStroke() != null) {
                canvas.drawPath(p, getStroke().getPaint());
            }
            if (getFill() != null) {
                canvas.drawPath(p, getFill().getPaint());
            }
            canvas.restore();
        }

        /**
         * @return the region
         */
        public SerializableRegion getRegion() {
            return region;
        }

        /**
         * @param region the region to set
         */
        public void setRegion(SerializableRegion region) {
            this.region = region;
        }

        /**
         * @return the fill
         */
        public SerializablePaint getFill() {
            return fill;
        }

        /**
         * @param fill the fill to set
         */
        public void setFill(SerializablePaint fill) {
            this.fill = fill;
        }

        /**
         * @return the stroke
         */
        public SerializablePaint getStroke() {
            return stroke;
        }

        /**
         * @param stroke the stroke to set
         */
        public void setStroke(SerializablePaint stroke) {
            this.stroke = stroke;
        }
    }

    /**
     * A resource bitmap drawn at its position, optionally combined with the pixels below it
     * through a PorterDuff mode.
     */
    private static class LayerBackground extends LayerAction {

        private Rsc resource;
        private PorterDuff.Mode mode = null;

        public LayerBackground() {
            super(new Matrix(), null);
        }

        /**
         * @param mode the mode to set
         */
        public void setMode(PorterDuff.Mode mode) {
            this.mode = mode;
        }



        /**
         * @return the resource
         */
        public Rsc getResource() {
            return resource;
        }

        /**
         * @param resource the resource to set
         */
        public void setResource(Rsc resource) {
            this.resource = resource;
        }

        /**
         * The bounds are the resource's stored size; a background action with no resource fails
         * here while bounds are computed.
         */
        @Override
        public RectF getAbsoluteBounds() {
            Rsc res = getResource();
            return res.getBounds();
        }
        @Override
        public void draw(Canvas canvas, V1DecodingContext context) {
            canvas.save();
            canvas.setMatrix(MatrixUtils.concat(getPosition(), canvas));
            Paint paint = null;
            // With no stored mode the paint stays null and drawBitmap uses its default drawing.
            if (mode != null) {
                paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(mode));
            }
            // The resource is read from its file on each draw rather than kept in memory.
            canvas.drawBitmap(resource.load(context), 0, 0, paint);
            canvas.restore();
        }

    }

    /**
     * Thrown for structural problems in a v1 file; as an Error it passes any handlers for
     * Exception but is still caught by the Throwable handler in decodeProject.
     */
    public static class CouldNotResolveProjectError extends Error {

    }

    /**
     * Layer type names as written in v1 files; group is handled by decodeGroup, and the other
     * three select the data built in decodeData.
     */
    public enum JsonLayerName {
        image, text, shape, group;
    }

    /**
     * Action type names as written in v1 files; brush is recognised but rejected by decodeAction.
     */
    public enum JsonActionName {
        shape, stroke, text, background, brush
    }
}
