/*
 * Records Android path drawing steps as an ordered list of instruction objects, so a shape can be
 * rebuilt, copied and stored as JSON. Each public builder method wraps its arguments in an
 * Instruction and passes it to add, which first makes sure the cached Path holds every earlier
 * step, then applies the new step to it and appends it to the list. getPath rebuilds the cache by
 * replaying the list in order only when no Path exists yet. encode writes one type and value pair
 * per instruction, and decode turns those pairs back into instructions through reflection over
 * CLASSES, appending them to the list.
 */
package com.fenlerel.msgs.serialize;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.json.JsonWrapper;
import com.fenlerel.msgs.json.Names;
import com.fenlerel.msgs.utils.IdGenerator;
import com.fenlerel.msgs.utils.Identity;
import com.fenlerel.msgs.utils.JsonSerializable;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Use SerializablePath to store an android PAth and it's instructions for drawing it. Use getPath to retrieve the Path
 * that is drawn using the instructions register previously.
 */
public class SerializablePath implements JsonSerializable, Identity {

    public static final MsgsLogger logger = MsgsLogger.get(SerializablePath.class);

    /**
     * Lookup table for decode: each stored type string is tested against these simple class names
     * in this order, and the first class whose name ends with it is created through its
     * no-argument constructor.
     */
    public static final Class[] CLASSES = {Region.class, RoundRect.class, LineTo.class, MoveTo.class, AddRect.class,
            AddCircle.class, Close.class, SetFillType.class, AddPath.class, Transform.class, QuadTo.class, AddText.class,
            AddTextWithBounds.class};

    /**
     * Path built lazily from the instructions; it stays null until getPath or add first runs, and
     * after that the same object is handed out and updated in place.
     */
    private Path path;
    /**
     * Ordered drawing steps; replay order matters because a Transform only moves geometry added
     * before it.
     */
    private List<Instruction> instructions;
    /**
     * Starts as a fresh value from IdGenerator and can be replaced through setId.
     */
    private String id;

    public SerializablePath() {
        path = null;
        instructions = new ArrayList<Instruction>();
        id = IdGenerator.generateID();
    }

    /**
     * Adds a new circle of radius r to the serializable path
     * @param cx x axis coordiante of the circle center
     * @param cy y axis coordiante of the circle center
     * @param r the circle radius
     */
    public SerializablePath(int cx, int cy, int r) {
        this();
        addCircle(cx, cy, r, Path.Direction.CW);
    }

    /**
     * Starts the path with the crop rectangle, wound clockwise.
     */
    public SerializablePath(RectF crop) {
        this();
        addRect(crop, Path.Direction.CW);
    }

    /**
     * Copies the serializable instructions into the current one
     * @param serializablePath The other path used to copy instructions from
     */
    public SerializablePath(SerializablePath serializablePath) {
        // Each instruction is duplicated through its own copy(), so how deep the copy goes depends
        // on the step: AddPath and AddTextWithBounds copies still point at the same nested path or
        // paint as the source.
        this();

        for (Instruction instruction : serializablePath.instructions) {
            add(instruction.copy());
        }
    }

    /**
     * Joins the points into one open polyline: the first point becomes a MoveTo, and every later
     * point becomes a LineTo because the list is no longer empty. For example, three points give
     * MoveTo, LineTo, LineTo with no Close, and no points give an empty path.
     */
    public SerializablePath(PointF... points) {
        this();

        for (PointF point : points) {
            if (isEmpty()) {
                moveTo(point);
            } else {
                lineTo(point);
            }
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Skips Transform steps and returns true only when none of the other steps is anything but a
     * single AddRect. For example, [Transform, AddRect, Transform] gives true and [AddRect,
     * AddRect] gives false. An empty list, or one holding only Transforms, also gives true because
     * the loop never reaches a false return.
     */
    public boolean isRectangle() {
        boolean addRectFound = false;

        for (Instruction instruction : instructions) {
            if (instruction instanceof Transform) {
                continue;
            }

            if (instruction instanceof AddRect && !addRectFound) {
                addRectFound = true;
            } else {
                return false;
            }
        }

        return true;
    }

    public SerializablePath(float left, float top, float right, float bottom) {
        this(new RectF(left, top, right, bottom));
    }

    /**
     * When the cache is missing, a new Path is created and every instruction is replayed into it
     * in list order. Once built, the same object is returned on later calls, so changes a caller
     * makes to it are also seen by add and getBounds.
     */
    public Path getPath() {
        if (path == null) {
            path = new Path();

            if (instructions.size() == 0) {
                return path;
            }

            for (Instruction instruction : instructions) {
                instruction.go(path);
            }
        }

        return path;
    }

    /**
     * Returns a new RectF on each call, filled by Path.computeBounds from the cached path; an
     * empty path gives an all-zero rectangle.
     */
    public RectF getBounds() {
        RectF bounds = new RectF();
        getPath().computeBounds(bounds, true);
        return bounds;
    }

    public void addText(String text, float x, float y, SerializablePaint paint) {
        add(new AddText(text, x, y, paint));
    }

    /**
     * Unlike the four-argument version, the text is wrapped into lines no wider than width, and x,
     * y move the whole laid-out block.
     */
    public void addText(String text, float x, float y, SerializablePaint paint, int width) {
        add(new AddTextWithBounds(text, x, y, paint, width));
    }

    public void addRegion(SerializableRegion region, RectF clip) {
        add(new Region(region, clip));
    }

    /**
     * Path.transform only changes the points already in the path, so this matrix affects geometry
     * added before this call and not anything added after it.
     */
    public void transform(Matrix matrix) {
        add(new Transform(matrix));
    }

    /**
     * Records a Transform holding the matrix returned by MatrixUtils.invert, so the inverse is
     * what gets replayed and encoded.
     */
    public void invert(Matrix matrix) {
        add(new Transform(MatrixUtils.invert(matrix)));
    }

    public void moveTo(float x, float y) {
        add(new MoveTo(x, y));
    }

    public void moveTo(PointF point) {
        moveTo(point.x, point.y);
    }

    public void lineTo(float x, float y) {
        add(new LineTo(x, y));
    }

    public void lineTo(PointF point) {
        lineTo(point.x, point.y);
    }

    public void close() {
        add(new Close());
    }

    public void setFillType(Path.FillType fillType) {
        add(new SetFillType(fillType));
    }

    /**
     * The nested path is kept by reference, and its own cached Path is read each time this step is
     * replayed.
     */
    public void addPath(SerializablePath path) {
        add(new AddPath(path));
    }

    public void addCircle(float cx, float cy, float radius, Path.Direction direction) {
        add(new AddCircle(cx, cy, radius, direction));
    }

    public void addRect(float left, float top, float right, float bottom) {
        addRect(left, top, right, bottom, Path.Direction.CW);
    }

    public void addRect(float left, float top, float right, float bottom, Path.Direction dir) {
        addRect(new RectF(left, top, right, bottom), dir);
    }

    public void addRect(RectF rectF) {
        addRect(rectF, Path.Direction.CW);
    }

    public void addRect(RectF rectF, Path.Direction dir) {
        add(new AddRect(rectF, dir));
    }

    public void addRoundRect(RectF rectF, float rx, float ry, Path.Direction dir) {
        add(new RoundRect(rectF, rx, ry, dir));
    }

    /**
     * Calling getPath first makes sure the cache already holds every earlier instruction, so
     * applying only the new one keeps the Path and the list in step. The step is applied before it
     * is recorded, so if go throws, the list is left unchanged.
     */
    private void add(Instruction instruction) {
        Path path = getPath();
        instruction.go(path);
        instructions.add(instruction);
    }

    public void quadTo(float x1, float y1, float x2, float y2) {
        add(new QuadTo(x1, y1, x2, y2));
    }

    /**
     * Produces an array with one object per instruction, in list order: the type key holds the
     * simple class name (for example "MoveTo") and the value key holds whatever that instruction's
     * encode returns.
     */
    @Override
    public Object encode() throws Throwable {
        JSONArray jsonArray = new JSONArray();

        for (Instruction instruction : instructions) {
            JsonWrapper jsonObject = new JsonWrapper();
            jsonObject.put(Names.type, instruction.getClass().getSimpleName());
            jsonObject.put(Names.value, instruction.encode());
            jsonArray.put(jsonObject.getJsonObject());
        }

        return jsonArray;
    }

    @Override
    public void decode(Object object) throws Throwable {
        JSONArray jsonArray = (JSONArray) object;

        for (int i = 0; i < jsonArray.length(); i++) {
            JsonWrapper jsonObject = new JsonWrapper(jsonArray.getJSONObject(i));
            String className = jsonObject.getString(Names.type);

            for (Class clazz : CLASSES) {
                // A type that matches no entry in CLASSES is skipped without an error, and break
                // stops at the first match so only one instruction is created per entry.
                if (clazz.getSimpleName().endsWith(className)) {
                    // Reflection needs a public no-argument constructor on each listed class,
                    // which is why every instruction type declares one (Close uses the default
                    // one).
                    Instruction instruction = (Instruction) clazz.newInstance();
                    instruction.decode(jsonObject.get(Names.value));
                    instructions.add(instruction);
                    break;
                }
            }
        }
    }

    public boolean isEmpty() {
        return instructions.isEmpty();
    }


    /**
     * One recorded drawing step: go applies it to a Path, and copy returns a new instruction that
     * replays the same way.
     */
    public static interface Instruction extends JsonSerializable {
        void go(Path path);

        Instruction copy();
    }

    /**
     * Draws another SerializablePath into this one; its encoded value is the nested path's full
     * instruction array, so nesting can repeat to any depth.
     */
    public static class AddPath implements Instruction {
        private SerializablePath path;

        public AddPath() {
        }

        public AddPath(SerializablePath path) {
            this.path = path;
        }

        @Override
        public void go(Path path) {
            path.addPath(this.path.getPath());
        }

        @Override
        public Instruction copy() {
            // The new instruction points at the same nested SerializablePath, so later additions
            // to that path show up in both copies.
            return new AddPath(path);
        }

        public SerializablePath getPath() {
            return path;
        }

        @Override
        public Object encode() throws Throwable {
            return path.encode();
        }

        @Override
        public void decode(Object object) throws Throwable {
            // Builds a fresh nested path so the decoded steps do not land in an existing one.
            path = new SerializablePath();
            path.decode(object);
        }
    }

    /**
     * Stores the fill type as its enum name; decode uses valueOf, which throws
     * IllegalArgumentException for a name that is not a Path.FillType constant.
     */
    public static class SetFillType implements Instruction {
        private Path.FillType fillType;

        public SetFillType(Path.FillType fillType) {
            this.fillType = fillType;
        }

        public SetFillType() {
        }

        @Override
        public void go(Path path) {
            path.setFillType(fillType);
        }

        @Override
        public Instruction copy() {
            return new SetFillType(fillType);
        }

        public Path.FillType getFillType() {
            return fillType;
        }

        @Override
        public Object encode() throws Throwable {
            return fillType.name();
        }

        @Override
        public void decode(Object object) throws Throwable {
            fillType = Path.FillType.valueOf(object.toString());
        }
    }

    /**
     * Carries no data: it encodes as an empty JSON object and decode ignores its input.
     */
    public static class Close implements Instruction {
        @Override
        public void go(Path path) {
            path.close();
        }

        @Override
        public Instruction copy() {
            return new Close();
        }

        @Override
        public Object encode() throws Throwable {
            return new JsonWrapper().getJsonObject();
        }

        @Override
        public void decode(Object object) throws Throwable {
            // no op
        }
    }

    /**
     * Circle centre and radius stored as floats; decode reads them back as doubles and narrows
     * them to float.
     */
    public static class AddCircle implements Instruction {
        private float x;
        private float y;
        private float r;
        Path.Direction direction;

        public AddCircle() {
        }

        public AddCircle(PointF center, float radius, Path.Direction direction) {
            this(center.x, center.y, radius, direction);
        }

        public AddCircle(float x, float y, float r, Path.Direction direction) {
            this.x = x;
            this.y = y;
            this.r = r;
            this.direction = direction;
        }

        @Override
        public void go(Path path) {
            path.addCircle(x, y, r, direction);
        }

        @Override
        public Instruction copy() {
            return new AddCircle(x, y, r, direction);
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getR() {
            return r;
        }

        public Path.Direction getDirection() {
            return direction;
        }

        @Override
        public Object encode() throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper();
            jsonObject.put(Names.x, x);
            jsonObject.put(Names.y, y);
            jsonObject.put(Names.r, r);
            jsonObject.put(Names.direction, direction.name());
            return jsonObject.getJsonObject();
        }

        @Override
        public void decode(Object object) throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper(object);
            x = (float) jsonObject.getDouble(Names.x);
            y = (float) jsonObject.getDouble(Names.y);
            r = (float) jsonObject.getDouble(Names.r);
            // Direction is written as its enum name, and valueOf throws if the stored string is
            // not a Path.Direction constant.
            direction = Path.Direction.valueOf(jsonObject.getString(Names.direction));
        }
    }

    public static class AddRect implements Instruction {
        private RectF rect;
        private Path.Direction direction;

        public AddRect() {
        }

        /**
         * The four edges are copied into a new RectF, so later changes to the caller's rectangle
         * do not change this step.
         */
        public AddRect(RectF rectF, Path.Direction direction) {
            this(rectF.left, rectF.top, rectF.right, rectF.bottom, direction);
        }

        public AddRect(float left, float top, float right, float bottom, Path.Direction direction) {
            this.rect = new RectF(left, top, right, bottom);
            this.direction = direction;
        }

        @Override
        public void go(Path path) {
            // The rectangle is drawn into a separate Path and then merged with addPath, instead of
            // being added straight to the target.
            Path tmp = new Path();
            tmp.addRect(rect, direction);
            path.addPath(tmp);
        }

        @Override
        public Instruction copy() {
            return new AddRect(new RectF(rect), direction);
        }

        @Override
        public Object encode() throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper();
            jsonObject.put(Names.rect, JsonWrapper.encodeRect(rect));
            jsonObject.put(Names.direction, direction.name());
            return jsonObject.getJsonObject();
        }

        @Override
        public void decode(Object object) throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper(object);
            rect = JsonWrapper.decodeRectF(jsonObject.getJSONObject(Names.rect));
            direction = Path.Direction.valueOf(jsonObject.getString(Names.direction));
        }
    }

    public static class MoveTo implements Instruction {
        private float x;
        private float y;

        public MoveTo() {
        }

        public MoveTo(PointF point) {
            this.x = point.x;
            this.y = point.y;
        }

        public MoveTo(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void go(Path path) {
            path.moveTo(x, y);
        }

        @Override
        public Instruction copy() {
            return new MoveTo(x, y);
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        @Override
        public Object encode() throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper();
            jsonObject.put(Names.x, x);
            jsonObject.put(Names.y, y);
            return jsonObject.getJsonObject();
        }

        @Override
        public void decode(Object object) throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper(object);
            x = (float) jsonObject.getDouble(Names.x);
            y = (float) jsonObject.getDouble(Names.y);
        }
    }

    public static class LineTo implements Instruction {
        private float x;
        private float y;

        public LineTo() {
        }

        public LineTo(PointF point) {
            this.x = point.x;
            this.y = point.y;
        }

        public LineTo(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void go(Path path) {
            path.lineTo(x, y);
        }

        @Override
        public Instruction copy() {
            return new LineTo(x, y);
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        @Override
        public Object encode() throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper();
            jsonObject.put(Names.x, x);
            jsonObject.put(Names.y, y);
            return jsonObject.getJsonObject();
        }

        @Override
        public void decode(Object object) throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper(object);
            x = (float) jsonObject.getDouble(Names.x);
            y = (float) jsonObject.getDouble(Names.y);
        }
    }

    /**
     * Unlike AddRect, the constructor keeps the caller's RectF itself, so changing it afterwards
     * changes what later replays draw; copy() does make a new RectF.
     */
    public static class RoundRect implements Instruction {
        private RectF rect;
        private float rx;
        private float ry;
        private Path.Direction direction;

        public RoundRect() {
        }

        public RoundRect(RectF rect, float rx, float ry, Path.Direction direction) {
            this.rect = rect;
            this.rx = rx;
            this.ry = ry;
            this.direction = direction;
        }

        @Override
        public void go(Path path) {
            // rx and ry are the corner radii along x and y, passed straight to Path.addRoundRect.
            path.addRoundRect(rect, rx, ry, direction);
        }

        @Override
        public Instruction copy() {
            return new RoundRect(new RectF(rect), rx, ry, direction);
        }

        @Override
        public Object encode() throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper();
            jsonObject.put(Names.rect, JsonWrapper.encodeRect(rect));
            jsonObject.put(Names.rx, rx);
            jsonObject.put(Names.ry, ry);
            jsonObject.put(Names.direction, direction.name());
            return jsonObject.getJsonObject();
        }

        @Override
        public void decode(Object object) throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper(object);
            rect = JsonWrapper.decodeRectF(jsonObject.getJSONObject(Names.rect));
            rx = (float) jsonObject.getDouble(Names.rx);
            ry = (float) jsonObject.getDouble(Names.ry);
            direction = Path.Direction.valueOf(jsonObject.getString(Names.direction));
        }
    }

    /**
     * Adds the outline that SerializableRegion.getBounds returns, either for the whole region or
     * for the clip rectangle when one is set.
     */
    public static class Region implements Instruction {
        private SerializableRegion region;
        private RectF clip;

        public Region() {
        }

        public Region(SerializableRegion region) {
            this.region = region;
        }

        public Region(SerializableRegion region, RectF clip) {
            this.region = region;
            this.clip = clip;
        }

        @Override
        public void go(Path path) {
            if (clip == null) {
                path.addPath(region.getBounds());
            } else {
                path.addPath(region.getBounds(getRect()));
            }
        }

        private Rect getRect() {
            // Each edge is cast to int, which truncates toward zero; for example a clip of (10.7,
            // 2.2, 99.9, -0.5) becomes (10, 2, 99, 0).
            return new Rect((int) clip.left, (int) clip.top, (int) clip.right, (int) clip.bottom);
        }

        @Override
        public Instruction copy() {
            // Both the region and the clip are duplicated, so the copy shares no mutable objects
            // with this instruction.
            RectF rectF = null;

            if (clip != null) {
                rectF = new RectF(clip);
            }

            SerializableRegion serializableRegion = new SerializableRegion(region);
            return new Region(serializableRegion, rectF);
        }

        @Override
        public Object encode() throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper();

            // The clip key is written only when a clip exists; decode checks for it and otherwise
            // leaves clip null, which selects the unclipped branch in go.
            if (clip != null) {
                jsonObject.put(Names.clip, JsonWrapper.encodeRect(clip));
            }

            jsonObject.put(Names.region, region.encode());
            return jsonObject.getJsonObject();
        }

        @Override
        public void decode(Object object) throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper(object);

            if (jsonObject.has(Names.clip)) {
                clip = JsonWrapper.decodeRectF(jsonObject.getJSONObject(Names.clip));
            }

            region = new SerializableRegion();
            region.decode(jsonObject.getJSONObject(Names.region));
        }
    }

    /**
     * Quadratic curve from the current point: following Path.quadTo, (x, y) is the control point
     * and (a, b) is the end point.
     */
    public static class QuadTo implements Instruction {
        private float x;
        private float y;
        private float a;
        private float b;

        public QuadTo() {
        }

        public QuadTo(float x, float y, float a, float b) {
            this.x = x;
            this.y = y;
            this.a = a;
            this.b = b;
        }

        @Override
        public void go(Path path) {
            path.quadTo(x, y, a, b);
        }

        @Override
        public Instruction copy() {
            return new QuadTo(x, y, a, b);
        }

        @Override
        public Object encode() throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper();
            jsonObject.put(Names.x, x);
            jsonObject.put(Names.y, y);
            jsonObject.put(Names.a, a);
            jsonObject.put(Names.b, b);
            return jsonObject.getJsonObject();
        }

        @Override
        public void decode(Object object) throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper(object);
            x = (float) jsonObject.getDouble(Names.x);
            y = (float) jsonObject.getDouble(Names.y);
            a = (float) jsonObject.getDouble(Names.a);
            b = (float) jsonObject.getDouble(Names.b);
        }
    }

    public static class AddText implements Instruction {
        private String text;
        private float x;
        private float y;
        private SerializablePaint paint;

        public AddText() {
        }

        public AddText(String text, float x, float y, SerializablePaint paint) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.paint = paint;
        }

        /**
         * getTextPath outlines the whole string with its first baseline at (x, y) using this
         * step's paint, and the result is merged through a temporary Path.
         */
        @Override
        public void go(Path path) {
            Path temp = new Path();
            paint.getPaint().getTextPath(text, 0, text.length(), x, y, temp);
            path.addPath(temp);
        }

        @Override
        public Instruction copy() {
            // The paint is copied, so changing the original paint does not change how the copy
            // draws.
            return new AddText(text, x, y, paint.copy());
        }

        @Override
        public Object encode() throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper();
            // The text is stored under the value key, the same key SerializablePath.encode uses
            // for the instruction wrapper, one nesting level further in.
            jsonObject.put(Names.value, text);
            jsonObject.put(Names.x, x);
            jsonObject.put(Names.y, y);
            jsonObject.put(Names.paint, paint.encode());
            return jsonObject.getJsonObject();
        }

        @Override
        public void decode(Object object) throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper(object);
            x = (float) jsonObject.getDouble(Names.x);
            y = (float) jsonObject.getDouble(Names.y);
            text = jsonObject.getString(Names.value);
            paint = new SerializablePaint();
            paint.decode(jsonObject.get(Names.paint));
        }
    }

    public static class AddTextWithBounds implements Instruction {
        private String text;
        private float x;
        private float y;
        private SerializablePaint paint;
        private int width;

        public AddTextWithBounds() {
        }

        public AddTextWithBounds(String text, float x, float y, SerializablePaint paint, int width) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.paint = paint;
            this.width = width;
        }

        /**
         * StaticLayout wraps the text to width pixels with normal alignment and no extra line
         * spacing. Each line is outlined at its own left edge and baseline, measured from a layout
         * origin of (0, 0), so the first baseline sits about one ascent below 0. The combined
         * outline is then shifted by the matrix from MatrixUtils.getTranslation(x, y). This means
         * y places the top of the text block here, not the baseline as in AddText.
         */
        @Override
        public void go(Path path) {
            Paint rawPaint = paint.getPaint();
            TextPaint textPaint = new TextPaint(rawPaint);

            StaticLayout staticLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

            int lines = staticLayout.getLineCount();

            Path finalPath = new Path();

            for (int i = 0; i < lines; i++) {
                int startLine = staticLayout.getLineStart(i);
                int endLine = staticLayout.getLineEnd(i);
                int baseLine = staticLayout.getLineBaseline(i);
                float startX = staticLayout.getLineLeft(i);

                Path temp = new Path();
                textPaint.getTextPath(text, startLine, endLine, startX, baseLine, temp);
                finalPath.addPath(temp);
            }

            finalPath.transform(MatrixUtils.getTranslation(x, y));
            path.addPath(finalPath);
        }

        @Override
        public Instruction copy() {
            // Unlike AddText.copy, the paint object is shared with the original rather than
            // copied.
            return new AddTextWithBounds(text, x, y, paint, width);
        }

        @Override
        public Object encode() throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper();
            jsonObject.put(Names.value, text);
            jsonObject.put(Names.x, x);
            jsonObject.put(Names.y, y);
            jsonObject.put(Names.paint, paint.encode());
            jsonObject.put(Names.width, width);

            return jsonObject.getJsonObject();
        }

        @Override
        public void decode(Object object) throws Throwable {
            JsonWrapper jsonObject = new JsonWrapper(object);
            x = (float) jsonObject.getDouble(Names.x);
            y = (float) jsonObject.getDouble(Names.y);
            text = jsonObject.getString(Names.value);
            // Width is read back as an int, the same type StaticLayout is given in go.
            width = jsonObject.getInt(Names.width);
            paint = new SerializablePaint();
            paint.decode(jsonObject.get(Names.paint));
        }
    }

    /**
     * Applies a matrix to everything already in the path. The constructor keeps the caller's
     * matrix itself, while copy makes an independent Matrix.
     */
    public static class Transform implements Instruction {
        private Matrix matrix;

        public Transform() {
        }

        public Transform(Matrix matrix) {
            this.matrix = matrix;
        }

        @Override
        public void go(Path path) {
            path.transform(matrix);
        }

        @Override
        public Instruction copy() {
            return new Transform(new Matrix(matrix));
        }

        @Override
        public Object encode() throws Throwable {
            return JsonWrapper.encodeMatrix(matrix);
        }

        @Override
        public void decode(Object object) throws Throwable {
            matrix = JsonWrapper.decodeMatrix(object);
        }
    }

    /**
     * Result of getIfTransformedRect: the untransformed rectangle and the single matrix that all
     * later steps combine into.
     */
    public static class TransformedRect {
        private RectF rectF;
        private Matrix transformation;

        public RectF getRectF() {
            return rectF;
        }

        public void setRectF(RectF rectF) {
            this.rectF = rectF;
        }

        public Matrix getTransformation() {
            return transformation;
        }

        public void setTransformation(Matrix transformation) {
            this.transformation = transformation;
        }
    }

    /**
     * Returns a result only when the first instruction is an AddRect and every later one is a
     * Transform; any other order, or an empty list, gives null. This differs from isRectangle,
     * which also accepts Transforms placed before the rectangle.
     */
    public TransformedRect getIfTransformedRect() {
        if (!instructions.isEmpty()) {
            Instruction firstInstruction = instructions.get(0);

            if (firstInstruction instanceof AddRect) {
                for (int i = 1; i < instructions.size(); i++) {
                    if (!(instructions.get(i) instanceof Transform)) {
                        return null;
                    }
                }

                TransformedRect transformedRect = new TransformedRect();
                AddRect addRect = (AddRect) firstInstruction;
                // The AddRect's own RectF is handed out, not a copy, so changing it also changes
                // the recorded instruction.
                transformedRect.setRectF(addRect.rect);
                Matrix transformation = new Matrix();

                for (int i = 1; i < instructions.size(); i++) {
                    Transform transform = (Transform) instructions.get(i);
                    // postConcat composes the matrices in replay order, so the first transform is
                    // applied first. For [AddRect, T1, T2] the result equals T2 x T1, which moves
                    // the rectangle by T1 and then by T2. With no Transforms at all, the identity
                    // matrix is returned.
                    transformation.postConcat(transform.matrix);
                }

                transformedRect.setTransformation(transformation);
                return transformedRect;
            }
        }

        return null;
    }
}
