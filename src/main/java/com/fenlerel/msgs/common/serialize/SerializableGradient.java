/*
 * Describes a colour gradient as two sorted lists of stops, one for colour and one for opacity,
 * plus an angle and a shape type, and turns it into an Android Shader or Paint for a given
 * rectangle. buildShader(RectF) builds a shader in unit space for each stop list, combines colour
 * with opacity through a CompositeShader in DST_IN mode when opacity is present, then maps the
 * unit shape onto the bounds with a matrix chosen by type. encode and decode write and read the
 * same four fields as JSON, and GradientDrawable paints the gradient over a background grid.
 * Constructors copy the stop lists they are given, whereas setColors and setOpacity keep the
 * passed object.
 */
package com.fenlerel.msgs.common.serialize;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.draw.CompositeShader;
import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.io.JsonWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerializableGradient implements SerializableResource {
	private Positions colors;
	private Positions opacity;
	private float angleInDegrees;
	private Type type = Type.linear;
	/**
	 * Each instance gets a random UUID; the copying constructors and createCopy do not carry the
	 * source's id over, so a copy gets a new one.
	 */
	private String id = UUID.randomUUID().toString();
	
	public enum Type {
		linear(R.string.gradient_type_linear),
		radial(R.string.gradient_type_radial),
		sweep(R.string.gradient_type_sweep);
		
		int stringId;
		Type(int stringId) { this.stringId = stringId; }
		public int getStringId() { return stringId; }
	}
	
	public String getId() { return id; }
	public void dismiss() {}
	
	public void setId(String id) { this.id = id; }
	
	public Paint asSimplePaint(RectF bounds) {
		Paint paint = new Paint();
		paint.setShader(buildShader(bounds));
		return paint;
	}
	
	/**
	 * One gradient stop: pos is the place along the gradient and value an ARGB colour int;
	 * instances order by pos alone.
	 */
	public static class PositionItem implements Comparable<PositionItem> {
		private float pos;
		private int value;

		public PositionItem() {}
		
		public PositionItem(float pos, int value) {
			this.pos = pos;
			this.value = value;
		}
		
		public PositionItem(PositionItem copy) {
			this.pos = copy.pos;
			this.value = copy.value;
		}

		public float getPos() {
			return pos;
		}

		public void setPos(float pos) {
			this.pos = pos;
		}

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}
		
		public static JSONObject encode(PositionItem item) throws JSONException {
			if (item == null) return null;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pos", item.pos);
			jsonObject.put("value", item.value);
			return jsonObject;
		}
		
		/**
		 * getDouble and getInt throw JSONException when "pos" or "value" is absent, so a stop
		 * lacking either key fails the whole decode.
		 */
		public static PositionItem decode(JSONObject jsonObject) throws JSONException {
			if (jsonObject == null) return null;
			PositionItem item = new PositionItem();
			item.pos = (float) jsonObject.getDouble("pos");
			item.value = jsonObject.getInt("value");
			return item;
		}

		public void replaceValues(int r, int g, int b) {
			// Keeps the stop's alpha and swaps its RGB, e.g. 0x80FF0000 with (0, 0, 255) becomes
			// 0x800000FF.
			value = Color.argb(Color.alpha(value), r, g, b);
		}

		@Override
		public int compareTo(PositionItem another) {
			// Equal positions compare as 0, and since Collections.sort is stable, stops at the
			// same pos keep their insertion order.
			return pos < another.pos ? -1 : (pos == another.pos ? 0 : 1);
		}
	}

	/**
	 * Ordered list of stops; addItem re-sorts by position, so getPositions and getValues return
	 * parallel arrays in ascending position order for the gradient shaders.
	 */
	public static class Positions {
		private List<PositionItem> items = new ArrayList<PositionItem>();

		public Positions() {
		}
		
		/**
		 * Creates a gradient with two points
		 */
		public Positions(float pos0, int value0, float pos1, int value1) {
			addItem(new PositionItem(pos0, value0));
			addItem(new PositionItem(pos1, value1));
		}
		
		public Positions(Positions copy) {
			for (PositionItem i: copy.items) {
				addItem(new PositionItem(i));
			}
		}

		/**
		 * Creates a gradient with equal distance to the <br>
		 * values given <br>
		 * i.e. 0 -> values[0], ..., 1 -> values[values.length - 1]
		 */
		public Positions(int... values) {
			// Spreads the values evenly from 0 to 1, e.g. three values land at 0, 0.5 and 1.
			for (int i = 0; i < values.length; i++) {
				addItem(new PositionItem(1f * i / (values.length - 1), values[i]));
			}
		}

		public List<PositionItem> getItems() {
			// Returns the live list; after changing an item's pos through it, call order() to
			// restore sorting.
			return items;
		}

		public float[] getPositions() {
			float[] positions = new float[items.size()];
			for (int i = 0; i < items.size(); i++) {
				positions[i] = items.get(i).pos;
			}
			return positions;
		}

		public int[] getValues() {
			int[] values = new int[items.size()];
			for (int i = 0; i < items.size(); i++) {
				values[i] = items.get(i).value;
			}
			return values;
		}

		public boolean addItem(PositionItem object) {
			items.add(object);
			// Sorting on every add keeps the list ordered whatever order stops arrive in.
			Collections.sort(items);
			return true;
		}

		public int size() {
			return items.size();
		}

		public PositionItem getItem(int location) {
			return items.get(location);
		}

		public void replaceValues(int r, int g, int b) {
			for (PositionItem item: items) item.replaceValues(r, g, b);
		}

		/**
		 * Writes one {"pos", "value"} object per stop, in the list's sorted order.
		 */
		public static JSONArray encode(Positions p) throws JSONException {
			if (p == null) return null;
			JSONArray jsonArray = new JSONArray();
			for (PositionItem item: p.items) {
				jsonArray.put(PositionItem.encode(item));
			}
			return jsonArray;
		}

		/**
		 * Each decoded stop goes through addItem, so the result is sorted even if the JSON array
		 * is not.
		 */
		public static Positions decode(JSONArray jsonArray) throws JSONException {
			if (jsonArray == null) return null;
			Positions p = new Positions();
			for (int i = 0; i < jsonArray.length(); i++) {
				p.addItem(PositionItem.decode(jsonArray.getJSONObject(i)));
			}
			return p;
		}

		public void remove(PositionItem item) {
			items.remove(item);
		}

		/**
		 * Returns the stop nearest to pos within distance (inclusive), or null if none; on a tie
		 * the earlier, lower-positioned stop wins. With stops at 0.2 and 0.5, find(0.4, 0.15)
		 * skips 0.2 (off by 0.2) and returns 0.5 (off by 0.1); find(0.4, 0.05) returns null.
		 */
		public PositionItem find(float pos, float distance) {
			float bestDist = 0;
			PositionItem best = null;
			for (PositionItem item : items) {
				float itemDist = Math.abs(pos - item.pos);
				if (itemDist <= distance) {
					if (itemDist < bestDist || best == null) {
						bestDist = itemDist;
						best = item;
					}
				}
			}
			return best;
		}

		/**
		 * Needed after setPos on an existing item, since addItem is the only other place the list
		 * is sorted.
		 */
		public void order() {
			Collections.sort(items);
		}
	}

	/**
	 * Keys used when writing and reading this gradient through JsonWrapper.
	 */
	public static enum Names {
		opacity, type, x, y, angle, colors
	}

	/**
	 * Both lists are copied so later edits to the caller's Positions do not reach this gradient; a
	 * null opacity stays null, and buildShader then skips the opacity layer.
	 */
	public SerializableGradient(Positions colors, Positions opacity, float angleInDegrees, Type type) {
		this.colors = colors == null ? null : new Positions(colors);
		this.opacity = opacity == null ? null : new Positions(opacity);
		this.angleInDegrees = angleInDegrees;
		this.type = type;
	}

	public SerializableGradient() {
		// Default: white to black, with an opacity list whose two stops are both fully opaque.
		this(new Positions(Color.WHITE, Color.BLACK), new Positions(Color.WHITE, Color.WHITE), 0, Type.linear);
	}

	public SerializableGradient(int... colors) {
		this(new Positions(colors), new Positions(Color.WHITE, Color.WHITE), 0, Type.linear);
	}

	public SerializableGradient(SerializableGradient sg, Type type, float angle) {
		this(sg.getColors(), sg.getOpacity(), angle, type);
	}

	public SerializableGradient(SerializableGradient sg, Type type) {
		this(sg.getColors(), sg.getOpacity(), sg.getAngleInDegrees(), type);
	}

	public SerializableGradient(SerializableGradient sg) {
		this(sg.getColors(), sg.getOpacity(), sg.getAngleInDegrees(), sg.getType());
	}

	public SerializableGradient(Positions colors, Positions opacity) {
		this(colors, opacity, 0, Type.linear);
	}

	public Positions getColors() {
		return colors;
	}

	public SerializableGradient setColors(Positions colors) {
		this.colors = colors;
		return this;
	}

	public Positions getOpacity() {
		return opacity;
	}

	public SerializableGradient setOpacity(Positions opacity) {
		this.opacity = opacity;
		return this;
	}

	/**
	 * Shapes are built in unit space: linear runs from x = -1 to 1, radial has radius 1 at the
	 * origin, sweep turns around the origin; buildMatrix maps that space onto the target bounds.
	 */
	protected Shader buildShader(Positions positions) {
		Shader shader = null;
		switch (type) {
		case linear:
			shader = new LinearGradient(-1, 0, 1, 0, positions.getValues(), positions.getPositions(), Shader.TileMode.CLAMP);
			break;
		case radial:
			shader = new RadialGradient(0, 0, 1, positions.getValues(), positions.getPositions(), Shader.TileMode.CLAMP);
			break;
		case sweep:
			shader = new SweepGradient(0, 0, positions.getValues(), positions.getPositions());
			break;
		}
		return shader;
	}
	
	/**
	 * The matrix is chosen by type. Radial ignores the angle and uses half the shorter side as
	 * radius, so bounds 200 wide and 100 high map the unit circle onto a circle of radius 50 at
	 * the bounds' centre. Sweep rotates by the angle, concatenated with a MatrixUtils mapping
	 * built from the origin and the bounds' centre.
	 */
	protected Matrix buildMatrix(RectF bounds) {
		Matrix matrix = null;
		switch (type) {
		case linear:
			matrix = GeometryUtils.getNewDirectionMatrix(bounds, angleInDegrees);
			break;
		case radial:
			float R = Math.min(bounds.width(), bounds.height()) / 2;
			matrix = MatrixUtils.poly2poly(
					new RectF(-1, -1, 1, 1),
					new RectF(bounds.centerX() - R, bounds.centerY() - R,
							bounds.centerX() + R, bounds.centerY() + R));
			break;
		case sweep:
			matrix = MatrixUtils.concat(
					MatrixUtils.rotation(angleInDegrees),
					MatrixUtils.poly2poly(new float[]{
							0, 0, bounds.centerX(), bounds.centerY()
					}));
			break;
		}
		return matrix;
	}

	/**
	 * Entry point used by asSimplePaint and GradientDrawable. The local matrix is set on whichever
	 * shader is returned, composite or plain, so both layers share one mapping.
	 */
	public Shader buildShader(RectF bounds) {
		Shader shader = buildShader(colors);
		if (opacity != null) {
			Shader shader1 = buildShader(opacity);
			shader = new CompositeShader(shader, shader1, PorterDuff.Mode.DST_IN);
		}
		shader.setLocalMatrix(buildMatrix(bounds));
		return shader;
	}

	public SerializableGradient createCopy() {
		return new SerializableGradient(getColors(), getOpacity(), getAngleInDegrees(), getType());
	}
	
	/**
	 * Works on a copy, so this gradient is unchanged; each colour stop keeps its own alpha but
	 * takes the shadow's RGB, the shadow colour's alpha is ignored, and the opacity stops are left
	 * as they are.
	 */
	public SerializableGradient createShadowCopy(int shadowColor) {
		SerializableGradient copy = createCopy();
		copy.getColors().replaceValues(Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor));
		return copy;
	}

	public float getAngleInDegrees() {
		return angleInDegrees;
	}

	public void setAngleInDegrees(float angle) {
		this.angleInDegrees = angle;
	}

	public static SerializableGradient random() {
		// Two random colours, placed at positions 0 and 1 of a linear gradient.
		return new SerializableGradient(new int[] { DrawUtils.randomColor(255), DrawUtils.randomColor(255) });
	}

	/**
	 * The type is stored by its enum name so decode can map it back to a Type.
	 */
	public static JSONObject encode(SerializableGradient gradient) throws Throwable {
		if (gradient == null) return null;

		JsonWrapper jsonObject = new JsonWrapper();
		jsonObject.put(Names.colors, Positions.encode(gradient.getColors()));
		jsonObject.put(Names.opacity, Positions.encode(gradient.getOpacity()));
		jsonObject.put(Names.type, gradient.getType().name());
	    jsonObject.put(Names.angle, gradient.getAngleInDegrees());
		return jsonObject.getJsonObject();
	}

	/**
	 * A missing type falls back to linear. The default constructor's stops are overwritten by
	 * whatever the JSON arrays decode to.
	 */
	public static SerializableGradient decode(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) return null;
		JsonWrapper json = new JsonWrapper(jsonObject);
		Type type = json.optEnumerated(Names.type, Type.class, Type.linear);
		SerializableGradient gradient = new SerializableGradient();
		gradient.setColors(Positions.decode(json.optJSONArray(Names.colors)));
		gradient.setOpacity(Positions.decode(json.optJSONArray(Names.opacity)));
		gradient.setType(type);
		gradient.setAngleInDegrees((float)json.optDouble(Names.angle));
		return gradient;
	}

	/**
	 * Turns alphas in 0..1 into black colours with that alpha, e.g. 0.5 gives alpha (int) 127.5 =
	 * 127.
	 */
	public static int[] alpha2color(float... alphas) {
		int [] ret = new int[alphas.length];
		for(int i = 0; i < ret.length; i++) {
			ret[i] = Color.argb((int)(255*(alphas[i])), 0, 0, 0);
		}
		return ret;
	}

	/**
	 * Draws the gradient to fill its bounds; setAlpha and setColorFilter do nothing, and
	 * getOpacity returns 0, which is PixelFormat.UNKNOWN.
	 */
	public static class GradientDrawable extends Drawable {
		private SerializableGradient gradient;

		public GradientDrawable(SerializableGradient gradient) {
			this.gradient = gradient;
		}

		@Override
		public void setAlpha(int alpha) {}

		@Override
		public void setColorFilter(ColorFilter cf) {}

		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public void draw(Canvas canvas) {
			// Takes a default SerializablePaint (fill, round cap and join, antialiased) without a
			// colour, since the shader supplies the colour.
			SerializablePaint paint = new SerializablePaint();
			Paint paintNoColorSet = paint.getPaintNoColorSet();
			RectF bounds = new RectF(getBounds());
			Rect paddings = new Rect();
			// Shrinks the drawing area by the drawable's padding; the base Drawable reports zero
			// padding.
			getPadding(paddings);
			bounds.top += paddings.top;
			bounds.left += paddings.left;
			bounds.right -= paddings.right;
			bounds.bottom -= paddings.bottom;
			paintNoColorSet.setShader(gradient.buildShader(bounds));
			// The grid goes down first so transparent parts of the gradient show it through.
			canvas.drawRect(bounds, DrawUtils.getBackgroundGridPaint(GeometryUtils.dpToPx(2)));
			canvas.drawRect(bounds, paintNoColorSet);
		}
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

}
