/*
 * Records path-building calls as a list of Instruction objects, so that an Android Path can be
 * rebuilt on demand and the shape can be written to and read from JSON. Each public drawing method
 * wraps its arguments in an Instruction, applies it to a lazily created Path and appends it to the
 * list. getPath replays the whole list when no Path exists yet, starting from an EVEN_ODD fill
 * type. encode writes the list as a JSON array of type/value pairs, and decode maps each type name
 * back to a class through the CLASSES table.
 */
package com.fenlerel.msgs.common.serialize;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Path.FillType;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.io.JsonWrapper;
import com.fenlerel.msgs.common.io.Names;
import com.fenlerel.msgs.utils.IdGenerator;
import com.fenlerel.msgs.utils.JsonSerializable;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@SuppressWarnings("unused")
public class SerializablePath implements JsonSerializable {
	public static final MsgsLogger logger = MsgsLogger.get(SerializablePath.class);
	/**
	 * Cached result of replaying the instructions; stays null until getPath first builds it, after
	 * which add keeps it current by applying each new instruction directly.
	 */
	private Path path = null;
	/**
	 * The instruction list is what encode writes and what getPath replays, so anything drawn into
	 * the Path without going through add would be lost on the next rebuild or round trip.
	 */
	private List<Instruction> instructions = new ArrayList<Instruction>();
	/**
	 * The id is not part of the encoded JSON, so a decoded path keeps whatever id its constructor
	 * generated unless setId is called.
	 */
	private String id;

	public SerializablePath() {
		// Every constructor chains here, so each instance, copies included, starts with a newly
		// generated id.
		id = IdGenerator.generateID();
	}

	public SerializablePath(int x, int y, int r) {
		this();
		addCircle(x, y, r, Direction.CW);
	}

	public SerializablePath(RectF displayCropRect) {
		this();
		addRect(displayCropRect, Direction.CW);
	}

	/**
	 * Each instruction is copied before being added, so later edits to the source path's
	 * instruction objects do not reach this one; the copy gets its own id and its own Path built
	 * as the copies are applied.
	 */
	public SerializablePath(SerializablePath serializablePath) {
		this();
		for (Instruction instruction : serializablePath.instructions) {
			add(instruction.copy());
		}
	}

	/**
	 * The first point becomes a MoveTo and each later one a LineTo, e.g. (0,0),(10,0),(10,10)
	 * gives MoveTo, LineTo, LineTo; the outline is left open, and no points leaves the path empty.
	 */
	public SerializablePath(PointF ... points) {
		this();
		for (PointF point : points) {
			if (isEmpty()) {
				moveTo(point);
			} else {
				lineTo(point);
			}
		}
	}

	/**
	 * The rectangle is recorded first and the Transform after it, so the matrix moves the
	 * rectangle; geometry added later is not transformed.
	 */
	public SerializablePath(RectF src, Matrix matrix) {
		this(src);
		transform(matrix);
	}

	public SerializablePath(SerializablePath sliceCropPath, Matrix clientToRealMatrix) {
		this(sliceCropPath);
		transform(clientToRealMatrix);
	}

	public SerializablePath(float left, float top, float right, float bottom) {
		this(new RectF(left, top, right, bottom));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Built only when the cache is null; after decode on a freshly constructed instance, this is
	 * where the decoded instructions first reach a Path.
	 */
	public Path getPath() {
		if (path == null) {
			path = new Path();
			// EVEN_ODD is set before replay, so a recorded SetFillType instruction, applied later
			// in the loop, overrides it.
			path.setFillType(FillType.EVEN_ODD);
			if (instructions.size() == 0)
				return path;
			for (Instruction instruction : instructions) {
				instruction.go(path);
			}
		}
		return path;
	}

	public RectF getBounds() {
		RectF result = new RectF();
		// With exact set to true, computeBounds measures the actual curve extents rather than only
		// the control points.
		getPath().computeBounds(result, true);
		return result;
	}

	/**
	 * Path.transform acts on everything already in the Path, so on replay the matrix affects only
	 * instructions recorded before this one.
	 */
	public void transform(Matrix matrix) {
		add(new Transform(matrix));
	}

	public void invert(Matrix matrix) {
		// Records a Transform holding the matrix returned by MatrixUtils.invert, not the argument
		// itself.
		add(new Transform(MatrixUtils.invert(matrix)));
	}

	public void moveTo(float x, float y) {
		add(new MoveTo(x, y));
	}

	public void moveTo(PointF position) {
		moveTo(position.x, position.y);
	}

	public void lineTo(float x, float y) {
		add(new LineTo(x, y));
	}

	public void lineTo(PointF position) {
		lineTo(position.x, position.y);
	}

	public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		add(new CubicTo(x1, y1, x2, y2, x3, y3));
	}

	public void rMoveTo(float x, float y) {
		add(new RMoveTo(x, y));
	}

	public void rLineTo(float x, float y) {
		add(new RLineTo(x, y));
	}

	public void rCubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		add(new RCubicTo(x1, y1, x2, y2, x3, y3));
	}

	public void arcTo(RectF oval, float startAngle, float sweepAngle, boolean forceMoveTo) {
		add(new ArcTo(oval, startAngle, sweepAngle, forceMoveTo));
	}

	public void arcTo(RectF oval, float startAngle, float sweepAngle) {
		arcTo(oval, startAngle, sweepAngle, false);
	}

	public void close() {
		add(new Close());
	}

	public void setFillType(FillType fillType) {
		add(new SetFillType(fillType));
	}

	public void addPath(SerializablePath path) {
		add(new AddPath(path));
	}

	public void addCircle(float centerX, float centerY, float radius, Direction dir) {
		add(new AddCircle(centerX, centerY, radius, dir));
	}

	public void addRect(RectF crop, Direction direction) {
		add(new AddRect(crop, direction));
	}

	public void addRoundRect(RectF rect, float rx, float ry, Direction dir) {
		add(new RoundRect(rect, rx, ry, dir));
	}

	private void add(Instruction instruction) {
		// getPath must run before the new instruction is appended: if the Path is still null it
		// replays the existing list, and appending first would make the new instruction be applied
		// twice.
		Path path = getPath();
		instruction.go(path);
		instructions.add(instruction);
	}

	public void quadTo(float x1, float y1, float x2, float y2) {
		add(new QuadTo(x1, y1, x2, y2));
	}
	
	/**
	 * An instruction's go appends its step to the given Path; copy must return an independent
	 * instance, and encode and decode must round-trip the fields so replay after decoding draws
	 * the same thing.
	 */
	public interface Instruction extends JsonSerializable {
		public void go(Path path);

		public Instruction copy();
	}
	
	public static class MoveTo implements Instruction {
		private float x, y;
		
		public MoveTo() {			
		}

		public MoveTo(PointF point) {
			x = point.x;
			y = point.y;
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
			JsonWrapper wrapper = new JsonWrapper();
			wrapper.put(Names.x, x);
			wrapper.put(Names.y, y);
			return wrapper.getJsonObject();
		}

		/**
		 * Coordinates come back as doubles and are narrowed to float, matching the float fields
		 * that encode wrote.
		 */
		@Override
		public void decode(Object value) throws Throwable {
			JsonWrapper wrapper = new JsonWrapper(value);
			x = (float) wrapper.getDouble(Names.x);
			y = (float) wrapper.getDouble(Names.y);
		}
	}

	public static class LineTo implements Instruction {
		private float x, y;
		
		public LineTo() {
		}
		
		public LineTo(PointF point) {
			x = point.x;
			y = point.y;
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
			JsonWrapper wrapper = new JsonWrapper();
			wrapper.put(Names.x, x);
			wrapper.put(Names.y, y);
			return wrapper.getJsonObject();
		}

		@Override
		public void decode(Object value) throws Throwable {
			JsonWrapper wrapper = new JsonWrapper(value);
			x = (float) wrapper.getDouble(Names.x);
			y = (float) wrapper.getDouble(Names.y);
		}
	}

	/**
	 * The direction field is package-private rather than private, unlike the coordinates.
	 */
	public static class AddCircle implements Instruction {
		private float x, y, r;
		Direction direction;
		
		public AddCircle() {
		}

		public AddCircle(PointF center, float radius, Direction dir) {
			this(center.x, center.y, radius, dir);
		}

		public AddCircle(float centerX, float centerY, float radius, Direction dir) {
			x = centerX;
			y = centerY;
			r = radius;
			direction = dir;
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

		public Direction getDirection() {
			return direction;
		}

		@Override
		public Object encode() throws Throwable {
			JsonWrapper wrapper = new JsonWrapper();
			wrapper.put(Names.x, x);
			wrapper.put(Names.y, y);
			wrapper.put(Names.r, r);
			// Direction is stored by enum name, and decode uses valueOf, which throws
			// IllegalArgumentException for a name that is not a Direction constant.
			wrapper.put(Names.direction, direction.name());
			return wrapper.getJsonObject();
		}

		@Override
		public void decode(Object value) throws Throwable {
			JsonWrapper wrapper = new JsonWrapper(value);
			x = (float) wrapper.getDouble(Names.x);
			y = (float) wrapper.getDouble(Names.y);
			r = (float) wrapper.getDouble(Names.r);
			direction = Direction.valueOf(wrapper.getString(Names.direction));
		}
	}

	public static class AddRect implements Instruction {
		private RectF rect;
		private Direction direction;
		
		public AddRect() {
		}

		/**
		 * The rectangle's coordinates are copied into a new RectF, so changing the caller's
		 * rectangle afterwards does not change this instruction.
		 */
		public AddRect(RectF rect, Direction direction) {
			this(rect.left, rect.top, rect.right, rect.bottom, direction);
		}

		public AddRect(float left, float top, float right, float bottom, Direction direction) {
			rect = new RectF(left, top, right, bottom);
			this.direction = direction;
		}

		@Override
		public void go(Path path) {
			// The rectangle is drawn into a temporary Path that is then appended with addPath.
			Path p = new Path();
			p.addRect(rect, direction);
			path.addPath(p);
		}

		@Override
		public Instruction copy() {
			return new AddRect(new RectF(rect), direction);
		}

		@Override
		public Object encode() throws Throwable {
			JsonWrapper wrapper = new JsonWrapper();
			wrapper.put(Names.rect, JsonWrapper.encodeRect(rect));
			wrapper.put(Names.direction, direction.name());			
			return wrapper.getJsonObject();
		}

		@Override
		public void decode(Object value) throws Throwable {
			JsonWrapper wrapper = new JsonWrapper(value);
			rect = JsonWrapper.decodeRectF(wrapper.getJSONObject(Names.rect));
			direction = Direction.valueOf(wrapper.getString(Names.direction));
		}
	}
	
	public static class QuadTo implements Instruction {
		/**
		 * Following Path.quadTo, x and y are the control point and a and b the end point.
		 */
		private float x, y, a, b;
		
		public QuadTo() {			
		}

		public QuadTo(float x1, float y1, float x2, float y2) {
			x = x1;
			y = y1;
			a = x2;
			b = y2;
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
			JsonWrapper wrapper = new JsonWrapper();
			wrapper.put(Names.x, x);
			wrapper.put(Names.y, y);
			wrapper.put(Names.a, a);
			wrapper.put(Names.b, b);
			return wrapper.getJsonObject();
		}

		@Override
		public void decode(Object value) throws Throwable {
			JsonWrapper wrapper = new JsonWrapper(value);
			x = (float) wrapper.getDouble(Names.x);
			y = (float) wrapper.getDouble(Names.y);
			a = (float) wrapper.getDouble(Names.a);
			b = (float) wrapper.getDouble(Names.b);
		}
	}

	public static class SetFillType implements Instruction {
		private FillType fillType;

		public SetFillType(FillType fillType) {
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

		public FillType getFillType() {
			return fillType;
		}

		@Override
		public Object encode() throws Throwable {
			// Unlike the other instructions, the value is a bare enum name string rather than a
			// JSON object; decode reads it back through toString and valueOf.
			return fillType.name();
		}

		@Override
		public void decode(Object value) throws Throwable {
			fillType = FillType.valueOf(value.toString());
		}
	}
	
	public static class AddPath implements Instruction {
		private SerializablePath path;
		
		public AddPath() {
		}

		/**
		 * Stores a copy made with the copy constructor, so later additions to the source path do
		 * not change this instruction; copy makes another such copy.
		 */
		public AddPath(SerializablePath path) {
			this.path = new SerializablePath(path);
		}

		@Override
		public void go(Path path) {
			path.addPath(this.path.getPath());
		}

		@Override
		public Instruction copy() {
			return new AddPath(path);
		}

		public SerializablePath getPath() {
			return path;
		}

		@Override
		public Object encode() throws Throwable {
			// The nested path is encoded as its own instruction array, so type/value entries can
			// nest to any depth.
			return path.encode();
		}

		@Override
		public void decode(Object value) throws Throwable {
			path = new SerializablePath();
			path.decode(value);
		}
	}
	
	public static class ArcTo implements Instruction {
		RectF oval;
		float startAngle, sweepAngle;
		boolean forceMoveTo;
		
		public ArcTo() {
		}

		public ArcTo(RectF oval, float startAngle, float sweepAngle, boolean forceMoveTo) {
			this.oval = oval;
			this.startAngle = startAngle;
			this.sweepAngle = sweepAngle;
			this.forceMoveTo = forceMoveTo;
		}

		@Override
		public void go(Path path) {
			path.arcTo(oval, startAngle, sweepAngle, forceMoveTo);
		}

		@Override
		public Instruction copy() {
			// The copy is given the same oval RectF object, not a new one, so both instructions
			// refer to one rectangle.
			return new ArcTo(oval, startAngle, sweepAngle, forceMoveTo);
		}

		@Override
		public Object encode() throws Throwable {
			JsonWrapper wrapper = new JsonWrapper();	
			wrapper.put(Names.oval, JsonWrapper.encodeRect(oval));
			wrapper.put(Names.startAngle, startAngle);
			wrapper.put(Names.sweepAngle, sweepAngle);
			wrapper.put(Names.forceMoveTo, forceMoveTo);
			return wrapper.getJsonObject();
		}

		@Override
		public void decode(Object value) throws Throwable {
			JsonWrapper wrapper = new JsonWrapper(value);
			oval = JsonWrapper.decodeRectF(wrapper.getJSONObject(Names.oval));
			startAngle = (float) wrapper.getDouble(Names.startAngle);
			sweepAngle = (float) wrapper.getDouble(Names.sweepAngle);
			forceMoveTo = wrapper.getBoolean(Names.forceMoveTo);
		}
	}

	public static class CubicTo implements Instruction {
		/**
		 * Following Path.cubicTo, (x1,y1) and (x2,y2) are the control points and (x3,y3) the end
		 * point, all absolute.
		 */
		float x1, y1, x2, y2, x3, y3;
		
		public CubicTo() {
		}

		public CubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
			this.x3 = x3;
			this.y3 = y3;
		}

		@Override
		public void go(Path path) {
			path.cubicTo(x1, y1, x2, y2, x3, y3);
		}

		@Override
		public Instruction copy() {
			return new CubicTo(x1, y1, x2, y2, x3, y3);
		}

		@Override
		public Object encode() throws Throwable {
			JsonWrapper wrapper = new JsonWrapper();	
			wrapper.put(Names.x1, x1);
			wrapper.put(Names.y1, y1);
			wrapper.put(Names.x2, x2);
			wrapper.put(Names.y2, y2);
			wrapper.put(Names.x3, x3);
			wrapper.put(Names.y3, y3);
			return wrapper.getJsonObject();
		}

		@Override
		public void decode(Object value) throws Throwable {
			JsonWrapper wrapper = new JsonWrapper(value);
			x1 = (float) wrapper.getDouble(Names.x1);
			y1 = (float) wrapper.getDouble(Names.y1);
			x2 = (float) wrapper.getDouble(Names.x2);
			y2 = (float) wrapper.getDouble(Names.y2);
			x3 = (float) wrapper.getDouble(Names.x3);
			y3 = (float) wrapper.getDouble(Names.y3);
		}
	}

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
			// Close has no fields, so it encodes as an empty JSON object and decode ignores its
			// value.
			return new JsonWrapper().getJsonObject();
		}

		@Override
		public void decode(Object value) throws Throwable {
		}
	}

	public static class RoundRect implements Instruction {
		private RectF rect;
		private float rx, ry;
		private Direction direction;

		public RoundRect() {
		}

		public RoundRect(RectF rect, float rx, float ry, Direction dir) {
			// The caller's RectF is kept by reference here, while copy gives the new instruction
			// its own RectF.
			this.rect = rect;
			this.rx = rx;
			this.ry = ry;
			direction = dir;
		}

		@Override
		public void go(Path path) {
			path.addRoundRect(rect, rx, ry, direction);
		}

		@Override
		public Instruction copy() {
			return new RoundRect(new RectF(rect), rx, ry, direction);
		}

		@Override
		public Object encode() throws Throwable {
			JsonWrapper wrapper = new JsonWrapper();
			wrapper.put(Names.rect, JsonWrapper.encodeRect(rect));
			wrapper.put(Names.rx, rx);
			wrapper.put(Names.ry, ry);
			wrapper.put(Names.direction, direction.name());
			return wrapper.getJsonObject();			
		}

		@Override
		public void decode(Object value) throws Throwable {
			JsonWrapper wrapper = new JsonWrapper(value);
			rect = JsonWrapper.decodeRectF(wrapper.getJSONObject(Names.rect));
			rx = (float) wrapper.getDouble(Names.rx);
			ry = (float) wrapper.getDouble(Names.ry);
			direction = Direction.valueOf(wrapper.getString(Names.direction));
		}
	}

	/**
	 * No drawing method of the outer class creates this instruction; it enters a path through
	 * decode via CLASSES or through external code that builds one directly.
	 */
	public static class Region implements Instruction {
		private RectF clip;
		private SerializableRegion region;
		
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
			// Without a clip the region's whole bounds path is appended; with one, the float clip
			// is first converted to an integer Rect.
			if (clip == null)
				path.addPath(region.getBounds());
			else 
				path.addPath(region.getBounds(getRect()));
		}

		private Rect getRect() {
			// Casting truncates toward zero, e.g. clip (1.7, 2.2, 10.9, 5.5) becomes Rect(1, 2,
			// 10, 5), and -1.5 becomes -1.
			return new Rect((int)clip.left, (int)clip.top, (int)clip.right, (int)clip.bottom);
		}

		@Override
		public Instruction copy() {
			// The clip is optional, so it is copied only when present; the region is copied
			// through its copy constructor.
			RectF clipCopy = clip == null ? null : new RectF(clip);
			SerializableRegion regionCopy = new SerializableRegion(region);
			return new Region(regionCopy, clipCopy);
		}

		@Override
		public Object encode() throws Throwable {
			JsonWrapper wrapper = new JsonWrapper();
			// The clip key is written only when a clip exists, and decode checks for that key,
			// leaving clip null when it is absent.
			if (clip != null)
				wrapper.put(Names.clip, JsonWrapper.encodeRect(clip));
			wrapper.put(Names.region, region.encode());
			return wrapper.getJsonObject();
		}

		@Override
		public void decode(Object value) throws Throwable {
			JsonWrapper wrapper = new JsonWrapper(value);
			if (wrapper.has(Names.clip)) 
				clip = JsonWrapper.decodeRectF(wrapper.getJSONObject(Names.clip));
			region = new SerializableRegion();
			region.decode(wrapper.getJSONObject(Names.region));
		}
	}
	
	public static class Transform implements Instruction {
		private Matrix matrix;
		
		public Transform() {
		}

		/**
		 * The caller's Matrix is kept by reference, so changing it afterwards changes what a later
		 * replay or encode uses; copy makes a new Matrix.
		 */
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
		public void decode(Object value) throws Throwable {
			matrix = JsonWrapper.decodeMatrix(value);
		}
	}	
	
	public static class RMoveTo implements Instruction {
		/**
		 * Offsets are relative to the current last point of the Path, so the result depends on the
		 * instructions replayed before this one.
		 */
		private float dx, dy;
		
		public RMoveTo() {
		}
		
		public RMoveTo(float dx, float dy) {
			this.dx = dx;
			this.dy = dy;
		}

		@Override
		public void go(Path path) {
			path.rMoveTo(dx, dy);
		}

		@Override
		public Instruction copy() {
			return new RMoveTo(dx, dy);
		}

		@Override
		public Object encode() throws Throwable {
			JsonWrapper wrapper = new JsonWrapper();
			wrapper.put(Names.dx, dx);
			wrapper.put(Names.dy, dy);
			return wrapper.getJsonObject();
		}

		@Override
		public void decode(Object value) throws Throwable {
			JsonWrapper wrapper = new JsonWrapper(value);
			dx = (float) wrapper.getDouble(Names.dx);
			dy = (float) wrapper.getDouble(Names.dy);
		}
	}
	
	public static class RLineTo implements Instruction {
		private float dx, dy;
		
		public RLineTo() {
		}
		
		public RLineTo(float dx, float dy) {
			this.dx = dx;
			this.dy = dy;
		}

		@Override
		public void go(Path path) {
			path.rLineTo(dx, dy);
		}

		@Override
		public Instruction copy() {
			return new RLineTo(dx, dy);
		}

		@Override
		public Object encode() throws Throwable {
			JsonWrapper wrapper = new JsonWrapper();
			wrapper.put(Names.dx, dx);
			wrapper.put(Names.dy, dy);
			return wrapper.getJsonObject();
		}

		@Override
		public void decode(Object value) throws Throwable {
			JsonWrapper wrapper = new JsonWrapper(value);
			dx = (float) wrapper.getDouble(Names.dx);
			dy = (float) wrapper.getDouble(Names.dy);
		}
	}	

	public static class RCubicTo implements Instruction {
		/**
		 * As with CubicTo, but all three points are offsets from the last point of the Path.
		 */
		float x1, y1, x2, y2, x3, y3;
		
		public RCubicTo() {
		}

		public RCubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
			this.x3 = x3;
			this.y3 = y3;
		}

		@Override
		public void go(Path path) {
			path.rCubicTo(x1, y1, x2, y2, x3, y3);
		}

		@Override
		public Instruction copy() {
			return new RCubicTo(x1, y1, x2, y2, x3, y3);
		}

		@Override
		public Object encode() throws Throwable {
			JsonWrapper wrapper = new JsonWrapper();	
			wrapper.put(Names.x1, x1);
			wrapper.put(Names.y1, y1);
			wrapper.put(Names.x2, x2);
			wrapper.put(Names.y2, y2);
			wrapper.put(Names.x3, x3);
			wrapper.put(Names.y3, y3);
			return wrapper.getJsonObject();
		}

		@Override
		public void decode(Object value) throws Throwable {
			JsonWrapper wrapper = new JsonWrapper(value);
			x1 = (float) wrapper.getDouble(Names.x1);
			y1 = (float) wrapper.getDouble(Names.y1);
			x2 = (float) wrapper.getDouble(Names.x2);
			y2 = (float) wrapper.getDouble(Names.y2);
			x3 = (float) wrapper.getDouble(Names.x3);
			y3 = (float) wrapper.getDouble(Names.y3);
		}
	}	

	/**
	 * Decode tests these classes in order with endsWith, so LineTo, MoveTo and CubicTo must stay
	 * ahead of RLineTo, RMoveTo and RCubicTo; otherwise "LineTo" would match RLineTo first. Every
	 * class listed has a public no-argument constructor, which newInstance requires.
	 */
	@SuppressWarnings("rawtypes")
	public static final Class[] CLASSES = new Class[] {
		Region.class, 
		RoundRect.class, 
		LineTo.class, 
		MoveTo.class, 
		AddRect.class, 
		AddCircle.class, 
		Close.class, 
		SetFillType.class, 
		AddPath.class, 
		Transform.class, 
		QuadTo.class, 
		ArcTo.class, 
		CubicTo.class, 
		RCubicTo.class, 
		RLineTo.class, 
		RMoveTo.class
	};
	
	@Override
	public Object encode() throws Throwable {
		// Each entry is an object whose type is the instruction's simple class name and whose
		// value is that instruction's own encoding, in recorded order.
		JSONArray result = new JSONArray();
		for (Instruction instruction : instructions) {
			JsonWrapper wrapper = new JsonWrapper();		
			wrapper.put(Names.type, instruction.getClass().getSimpleName());		
			wrapper.put(Names.value, instruction.encode());			
			result.put(wrapper.getJsonObject());
		}
		return result;
	}

	@Override
	public void decode(Object value) throws Throwable {
		// Decoded instructions are appended to the existing list, which is not cleared first, and
		// the cached Path is not touched, so decode is meant for a freshly constructed instance.
		JSONArray array = (JSONArray) value;
		for (int i = 0; i < array.length(); i++) {
			JsonWrapper wrapper = new JsonWrapper(array.getJSONObject(i));
			String type = wrapper.getString(Names.type);
			// instructions are stored under their simple class name
			for (@SuppressWarnings("rawtypes") Class clazz : CLASSES) {
				// A type that matches no class is skipped without an error; for known names the
				// break keeps only the first match in CLASSES order.
				if (clazz.getSimpleName().endsWith(type)) {
					// newInstance creates the instruction through its no-argument constructor, and
					// decode then fills every field from the stored value.
					Instruction instruction = (Instruction) clazz.newInstance();
					instruction.decode(wrapper.get(Names.value));
					instructions.add(instruction);
					break;
				}
			}
		}
	}

	/**
	 * Counts recorded instructions, so a path holding only a Transform or SetFillType is not empty
	 * even though it draws nothing.
	 */
	public boolean isEmpty() {
		return instructions.isEmpty();
	}
}
