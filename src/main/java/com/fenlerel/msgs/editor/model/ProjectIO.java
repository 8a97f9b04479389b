/*
 * Converts a layered image project to and from org.json objects. encodeProject walks the root
 * group depth-first, turning groups, layers, each layer's data (pixels, shape, text or svg), mask,
 * effect, text bounds and textures into nested JSON objects. Bitmaps are not written into the
 * JSON; they go to EncodingContext.addImage under an id. Fonts, svgs and textures go to
 * EncodingContext.setResource, and only their ids are written. decodeProject reverses the walk and
 * asks a DecodingContext for the bitmap or resource behind each stored id, handing version 1
 * documents to ProjectIOv1 instead.
 */
package com.fenlerel.msgs.editor.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.io.IOHelper;
import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.common.serialize.SerializableResource;
import com.fenlerel.msgs.common.serialize.SerializableSvg;
import com.fenlerel.msgs.common.serialize.SerializableTex;
import com.fenlerel.msgs.common.serialize.Texture;
import com.fenlerel.msgs.editor.layers.BlendMode;
import com.fenlerel.msgs.editor.layers.Data;
import com.fenlerel.msgs.editor.layers.DataSvg;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectIO {
	/**
	 * Supplies what decoding needs from outside the JSON. Bitmaps for pixel data and masks are
	 * looked up by the id stored in the document, and fonts, svgs and textures are looked up by
	 * class, resource type and id.
	 */
	public interface DecodingContext {
		public Bitmap getImage(String id);

		<T extends SerializableResource> T getResource(final Class<T> klass, final ResourceType type,
				final String resourceId);

		public File getFile(String name);
	}

	/**
	 * Receives what encoding leaves out of the JSON. Whatever it stores under an id is what a
	 * DecodingContext must return for that same id when the project is read back.
	 */
	public interface EncodingContext {
		public void addImage(String id, Bitmap pixels);

		<T extends SerializableResource> void setResource(ResourceType type, T resource);
	}

	/**
	 * Wraps a JSONObject with accessors keyed by Names. The two overrides below turn nested
	 * objects and arrays into further Helper instances, so the whole tree is read and written
	 * through one type.
	 */
	private static class Helper extends IOHelper<Names> {

		public Helper() {
			super();
		}

		private Helper(final File file) {
			super(file);
		}

		public Helper(final JSONObject jsonObject) {
			super(jsonObject);
		}

		@Override
		public Helper getHelper(final Names name) {
			// An absent key, or one that is not an object, gives null. decodeEffect, decodeMask,
			// decodeSvg, decodePixels and decodeTexture treat null as "none". decodeData and
			// decodeBounds call getEnum on their argument directly, so the data and textBounds
			// keys must be present.
			final JSONObject jsonObject = getJsonObject().optJSONObject(name.name());
			return jsonObject == null ? null : new Helper(jsonObject);
		}

		@Override
		public List<Helper> getHelpersArray(final Names name) {
			final List<Helper> helpers = new ArrayList<Helper>();
			// A missing items array gives an empty list, so a group without that key decodes as an
			// empty group. Elements are visited in index order, which keeps the stacking order of
			// items.
			final JSONArray jsonArray = getJsonObject().optJSONArray(name.name());
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					helpers.add(new Helper(jsonArray.optJSONObject(i)));
				}
			}
			return helpers;
		}

	}

	// Names
	private enum Names {
		/**
		 * The JSON key is the constant's name() text exactly, as used by getHelper and
		 * getHelpersArray. Renaming a constant changes the file format and breaks reading of files
		 * already saved.
		 */
		width, height, position, root, id, items,
		name, type, repeat,
		data, mask, maskEnabled,
		background, blend, blendEnabled,
		effect, effectEnabled, opacity, opacityEnabled,
		lastModified, visible, brightness, contrast, hue, saturation,
		dataBounds, pointA, pointB, align, font, paint, text, size, fill, stroke,
		region, dataOnWorld, anchor, textBounds, selected, version,
		workingLayer, shadow, gradientFill, gradientStroke, svgid, texFill, texStroke,
		dataType
	}

	/**
	 * Written into every encoded project. decodeProject only checks for the value 1, so 2 and any
	 * other number go through the current decoder.
	 */
	public static final int PROJECT_VERSION = 2;

	/**
	 * Reads only the top-level width and height. It builds no layers and needs no context, so it
	 * is a cheap way to get the canvas size from a file.
	 */
	public static Size decodeProjectSize(final File file) throws Throwable {
		final String text = FileUtils.read(file);
		final Helper helper = new Helper(new JSONObject(text));
		return new Size(helper.getInt(Names.width), helper.getInt(Names.height));
	}

	public static Project decodeProject(File file, DecodingContext ctx) throws Throwable {
		return decodeProject(FileUtils.read(file), ctx);
	}

	private static Project decodeProject(String projectText, DecodingContext ctx) throws Throwable {
		return decodeProject(new JSONObject(projectText), ctx);
	}

	/**
	 * Parses the file through the File constructor of Helper and returns true only when version is
	 * exactly 1.
	 */
	public static boolean isV1(File f) {
		final Helper helper = new Helper(f);
		int version = helper.getInt(Names.version);
		return version == 1;
	}

	public static Project decodeProject(final JSONObject json, final DecodingContext ctx) throws Throwable {
		final Helper helper = new Helper(json);
		final Project project;
		// Version 1 files have a different layout and are decoded entirely by ProjectIOv1. Every
		// other version uses the keys in Names.
		if (helper.getInt(Names.version) == 1) {
			project = ProjectIOv1.decodeProject(json, ctx);
		}
		else {
			project = new Project(helper.getInt(Names.width), helper.getInt(Names.height));
			// The working layer is kept only as an id string. Setting it before the root exists is
			// fine, because nothing here resolves the id to a layer.
			project.setWorkingLayerId(helper.getString(Names.workingLayer));
			project.setRoot(decodeGroup(helper.getHelper(Names.root), ctx));
		}
		return project;
	}

	public static JSONObject encodeProject(final Project project, final EncodingContext ctx) throws Throwable {
		final Helper helper = new Helper();
		helper.setInt(Names.width, project.getWidth());
		helper.setInt(Names.height, project.getHeight());
		// Writing PROJECT_VERSION makes decodeProject choose the current branch rather than
		// ProjectIOv1 when the file is read back.
		helper.setInt(Names.version, PROJECT_VERSION);
		helper.setString(Names.workingLayer, project.getWorkingLayerId());
		helper.setHelper(Names.root, encodeGroup(project.getRoot(), ctx));
		return helper.getJsonObject();
	}

	// Groups ...

	private static Group decodeGroup(final Helper helper, final DecodingContext ctx) throws Throwable {
		// The name goes to the constructor and the id is set afterwards. Child items are decoded
		// recursively and appended in array order.
		final Group group = new Group(helper.getString(Names.name));
		group.setId(helper.getString(Names.id));
		for (final Helper itemHelper : helper.getHelpersArray(Names.items)) {
			group.add(decodeItem(itemHelper, ctx));
		}
		return group;
	}

	private static Helper encodeGroup(final Group group, final EncodingContext ctx) throws Throwable {
		final Helper helper = new Helper();
		// The type key lets decodeItem tell groups from layers. The root group also carries it,
		// although decodeProject calls decodeGroup on the root directly.
		helper.setEnum(Names.type, Item.Type.group);
		helper.setString(Names.id, group.getId());
		helper.setString(Names.name, group.getName());
		final List<Helper> items = new ArrayList<Helper>();
		for (final Item item : group.getItems()) {
			items.add(encodeItem(item, ctx));
		}
		helper.setHelpersArray(Names.items, items);
		return helper;
	}

	private static Item decodeItem(final Helper helper, final DecodingContext ctx) throws Throwable {
		final Item item;
		// Dispatches on the stored item type. For example, type "layer" goes to decodeLayer. Any
		// type other than group or layer yields null.
		switch (helper.getEnum(Names.type, Item.Type.class)) {
			case group:
				item = decodeGroup(helper, ctx);
				break;
			case layer:
				item = decodeLayer(helper, ctx);
				break;
			default:
				item = null;
				break;
		}
		return item;
	}

	private static Helper encodeItem(final Item item, final EncodingContext ctx) throws Throwable {
		// Any item that is not a Group is cast to Layer, so every non-group item in the tree must
		// be a Layer.
		return (item instanceof Group ? encodeGroup((Group) item, ctx) : encodeLayer((Layer) item, ctx));
	}

	// Layers ...

	private static Item decodeLayer(final Helper helper, final DecodingContext ctx) throws Throwable {
		// Data is decoded first because the Layer constructor needs it. The name is passed to the
		// constructor and then set again through setName.
		final Data data = decodeData(helper.getHelper(Names.data), ctx);
		final Layer layer = new Layer(helper.getString(Names.name), data);
		layer.setId(helper.getString(Names.id));
		layer.setName(helper.getString(Names.name));
		layer.setMask(decodeMask(helper.getHelper(Names.mask), ctx));
		layer.setMaskEnabled(helper.getBoolean(Names.maskEnabled));
		layer.setBackground(helper.getBoolean(Names.background));
		layer.setBlend(helper.getEnum(Names.blend, BlendMode.class));
		layer.setBlendEnabled(helper.getBoolean(Names.blendEnabled));
		// These keys have defaults when absent: opacity is enabled and set to 100. The other flags
		// use the helper's plain getters.
		layer.setOpacityEnabled(helper.getBoolean(Names.opacityEnabled, true));
		layer.setOpacity(helper.getInt(Names.opacity, 100));
		// Returns null when the layer has no effect object.
		layer.setEffect(decodeEffect(helper.getHelper(Names.effect)));
		layer.setEffectEnabled(helper.getBoolean(Names.effectEnabled));
		layer.setLastModified(helper.getLong(Names.lastModified));
		layer.setVisible(helper.getBoolean(Names.visible));
		return layer;
	}

	private static Helper encodeLayer(final Layer layer, final EncodingContext ctx) throws Throwable {
		final Helper helper = new Helper();
		helper.setEnum(Names.type, Item.Type.layer);
		helper.setString(Names.id, layer.getId());
		helper.setString(Names.name, layer.getName());
		// Each layer's data and mask are encoded through helpers that may register bitmaps or
		// resources with ctx as a side effect.
		helper.setHelper(Names.data, encodeData(layer.getData(), ctx));
		helper.setHelper(Names.mask, encodeMask(layer.getMask(), ctx));
		helper.setBoolean(Names.maskEnabled, layer.isMaskEnabled());
		helper.setBoolean(Names.background, layer.isBackground());
		helper.setBoolean(Names.opacityEnabled, layer.isOpacityEnabled());
		helper.setInt(Names.opacity, layer.getOpacity());
		helper.setEnum(Names.blend, layer.getBlend());
		helper.setBoolean(Names.blendEnabled, layer.isBlendEnabled());
		helper.setHelper(Names.effect, encodeEffect(layer.getEffect()));
		helper.setBoolean(Names.effectEnabled, layer.isEffectEnabled());
		helper.setLong(Names.lastModified, layer.getLastModified());
		helper.setBoolean(Names.visible, layer.isVisible());
		return helper;
	}

	/**
	 * A null helper means the layer has no effect.
	 */
	private static Effect decodeEffect(final Helper helper) throws Throwable {
		final Effect effect;
		if (helper == null) {
			effect = null;
		}
		else {
			final int brightness = helper.getInt(Names.brightness);
			final int contrast = helper.getInt(Names.contrast);
			final int saturation = helper.getInt(Names.saturation);
			final int hue = helper.getInt(Names.hue);
			// The constructor takes hue, saturation, brightness, contrast. That is a different
			// order from the reads above and from encodeEffect's writes, so arguments must be
			// matched by name, not position.
			effect = new Effect(hue, saturation, brightness, contrast);
		}
		return effect;
	}

	private static Helper encodeEffect(final Effect effect) throws Throwable {
		final Helper helper;
		if (effect == null) {
			helper = null;
		}
		else {
			helper = new Helper();
			helper.setInt(Names.brightness, effect.getBrightness());
			helper.setInt(Names.hue, effect.getHue());
			helper.setInt(Names.saturation, effect.getSaturation());
			helper.setInt(Names.contrast, effect.getContrast());
		}
		return helper;
	}

	// Layer data ...

	private static Data decodeData(final Helper helper, final DecodingContext ctx) throws Throwable {
		final Data data;
		// Dispatches on the data type, for example "text" goes to decodeText. Any type not listed
		// gives null data.
		switch (helper.getEnum(Names.type, Data.Type.class)) {
			case pixels:
				data = decodePixels(helper, ctx);
				break;
			case shape:
				data = decodeShape(helper, ctx);
				break;
			case text:
				data = decodeText(helper, ctx);
				break;
			case svg:
				data = decodeSvg(helper, ctx);
				break;
			default:
				data = null;
				break;
		}
		return data;
	}

	private static Helper encodeData(final Data layer, final EncodingContext ctx) throws Throwable {
		// Checks the class in the order Pixels, Shape, Text, DataSvg. Null or any other Data
		// subclass encodes as null.
		return (layer instanceof Pixels ? encodePixels((Pixels) layer, ctx) : (layer instanceof Shape ? encodeShape(
				(Shape) layer, ctx) : (layer instanceof Text ? encodeText((Text) layer, ctx) : (layer instanceof DataSvg
				? encodeSvg((DataSvg) layer, ctx)
				: null))));
	}

	private static Mask decodeMask(final Helper helper, final DecodingContext ctx) throws Throwable {
		final Mask ret;
		if (helper == null) {
			ret = null;
		}
		else {
			final String srcId = helper.getString(Names.id);
			// The mask's bitmap is not in the JSON. It is fetched from ctx using the same id that
			// encodeMask passed to addImage.
			final Bitmap bitmap = ctx.getImage(srcId);
			final Mask.Type type = helper.getEnum(Names.type, Mask.Type.class);
			ret = new Mask(type, bitmap);
			ret.setId(helper.getString(Names.id));
			ret.setDataOnWorld(helper.getMatrix(Names.dataOnWorld));
			ret.setLastModified(helper.getLong(Names.lastModified));
		}
		return ret;
	}

	private static Helper encodeMask(final Mask mask, final EncodingContext ctx) throws Throwable {
		final Helper ret;
		if (mask == null) {
			ret = null;
		}
		else {
			// The bitmap is handed over only when present. The id is written regardless, so
			// decoding will still ask ctx for an image under that id.
			if (mask.getBitmap() != null) {
				ctx.addImage(mask.getId(), mask.getBitmap());
			}
			ret = new Helper();
			ret.setString(Names.id, mask.getId());
			ret.setEnum(Names.type, mask.getType());
			ret.setMatrix(Names.dataOnWorld, mask.getDataOnWorld());
			ret.setLong(Names.lastModified, mask.getLastModified());
		}
		return ret;
	}

	private static Pixels decodePixels(final Helper helper, final DecodingContext ctx) throws Throwable {
		final Pixels ret;
		if (helper == null) {
			ret = null;
		}
		else {
			final String srcId = helper.getString(Names.id);
			// As with masks, the pixel bitmap comes from ctx under the data's own id, paired with
			// the dataOnWorld matrix from the JSON.
			final Bitmap bitmap = ctx.getImage(srcId);
			final Matrix dataOnWorld = helper.getMatrix(Names.dataOnWorld);

			ret = new Pixels(bitmap, dataOnWorld);
			ret.setId(helper.getString(Names.id));
			ret.setLastModified(helper.getLong(Names.lastModified));
		}
		return ret;
	}

	private static Helper encodePixels(final Pixels pixels, final EncodingContext ctx) throws Throwable {
		final Helper ret;
		if (pixels == null) {
			ret = null;
		}
		else {
			if (pixels.getBitmap() != null) {
				// Registers the bitmap under the pixels id so decodePixels can fetch it by the id
				// written below.
				ctx.addImage(pixels.getId(), pixels.getBitmap());
			}
			ret = new Helper();
			ret.setString(Names.id, pixels.getId());
			ret.setEnum(Names.type, Data.Type.pixels);
			ret.setMatrix(Names.dataOnWorld, pixels.getDataOnWorld());
			ret.setLong(Names.lastModified, pixels.getLastModified());
		}
		return ret;
	}

	// Texts ...

	private static Text decodeText(final Helper helper, final DecodingContext ctx) throws Throwable {
		final Text data = new Text();
		data.setId(helper.getString(Names.id));
		data.setTextBounds(decodeBounds(helper.getHelper(Names.textBounds)));
		data.setDataOnWorld(helper.getMatrix(Names.dataOnWorld));
		data.setAlign(helper.getEnum(Names.align, Paint.Align.class));
		// The font is stored only as a resource id and is resolved through ctx. Fill and stroke
		// textures decode to null when their keys are missing.
		data.setFont(ctx.getResource(SerializableFont.class, ResourceType.fonts, helper.getString(Names.font)));

		data.setFill(helper.getSerializablePaint(Names.fill));
		data.setStroke(helper.getSerializablePaint(Names.stroke));
		data.setTextSize(helper.getFloat(Names.size));
		data.setText(helper.getString(Names.text));
		data.setLastModified(helper.getLong(Names.lastModified));
		data.setShadow(helper.getSerializableShadow(Names.shadow));
		data.setFillGradient(helper.getSerializableGradient(Names.gradientFill));
		data.setStrokeGradient(helper.getSerializableGradient(Names.gradientStroke));
		data.setFillTex(decodeTexture(helper.getHelper(Names.texFill), ctx));
		data.setStrokeTex(decodeTexture(helper.getHelper(Names.texStroke), ctx));
		return data;
	}

	private static Helper encodeText(final Text data, final EncodingContext ctx) throws Throwable {
		// The font is registered with ctx before the helper is built. Together with
		// getFont().getId() below, this requires every text layer to have a font.
		ctx.setResource(ResourceType.fonts, data.getFont());
		final Helper helper = new Helper();
		helper.setString(Names.id, data.getId());
		helper.setHelper(Names.textBounds, encodeBounds(data.getTextBounds()));
		helper.setEnum(Names.type, Data.Type.text);
		helper.setMatrix(Names.dataOnWorld, data.getDataOnWorld());
		helper.setEnum(Names.align, data.getAlign());
		helper.setString(Names.font, data.getFont().getId());
		helper.setSerializablePaint(Names.fill, data.getFill());
		helper.setSerializablePaint(Names.stroke, data.getStroke());
		helper.setString(Names.text, data.getText());
		helper.setFloat(Names.size, data.getTextSize());
		helper.setLong(Names.lastModified, data.getLastModified());
		helper.setSerializableShadow(Names.shadow, data.getShadow());
		helper.setSerializableGradient(Names.gradientFill, data.getFillGradient());
		helper.setSerializableGradient(Names.gradientStroke, data.getStrokeGradient());
		helper.setHelper(Names.texFill, encodeTexture(data.getFillTex(), ctx));
		helper.setHelper(Names.texStroke, encodeTexture(data.getStrokeTex(), ctx));
		return helper;
	}

	/**
	 * A null helper gives null data. Unlike the other decoders, this method declares no checked
	 * exception.
	 */
	private static DataSvg decodeSvg(final Helper helper, final DecodingContext ctx) {
		DataSvg ret;
		if (helper == null) {
			ret = null;
		}
		else {
			// The data type is read first because its getResourceType() decides which resource
			// category the svg id is looked up in.
			final DataSvg.DataType dataType = helper.getEnum(Names.dataType, DataSvg.DataType.class);
			ret = new DataSvg(dataType);
			ret.setId(helper.getString(Names.id));
			ret.setDataOnWorld(helper.getMatrix(Names.dataOnWorld));
			ret.setLastModified(helper.getLong(Names.lastModified));
			ret.setSvg(ctx.getResource(SerializableSvg.class, dataType.getResourceType(), helper.getString(Names.svgid)));
		}
		return ret;
	}

	private static Helper encodeSvg(final DataSvg data, final EncodingContext ctx) throws Throwable {
		Helper ret;
		if (data == null) {
			ret = null;
		}
		else {
			ret = new Helper();
			ret.setEnum(Names.type, Data.Type.svg);
			ret.setEnum(Names.dataType, data.getDataType());
			ret.setString(Names.id, data.getId());
			ret.setMatrix(Names.dataOnWorld, data.getDataOnWorld());
			ret.setLong(Names.lastModified, data.getLastModified());
			// Only the svg id is written, and the svg itself is registered under the data type's
			// resource category. The svg must therefore be non-null.
			ret.setString(Names.svgid, data.getSvg().getId());
			ctx.setResource(data.getDataType().getResourceType(), data.getSvg());
		}
		return ret;
	}

	private static TextBounds decodeBounds(final Helper helper) throws Throwable {
		final TextBounds bounds;
		// Text bounds come in two kinds: an anchor, which is a single point, and a box, which is
		// two corner points. Any other type value gives null bounds.
		switch (helper.getEnum(Names.type, TextBounds.Type.class)) {
			case anchor:
				bounds = decodeBoundsAnchor(helper);
				break;
			case box:
				bounds = decodeBoundsBox(helper);
				break;
			default:
				bounds = null;
				break;
		}
		return bounds;
	}

	private static Helper encodeBounds(final TextBounds bounds) throws Throwable {
		// Null or any other TextBounds subclass encodes as null.
		return (bounds instanceof TextBounds.TextAnchor ? encodeBoundsAnchor((TextBounds.TextAnchor) bounds)
				: (bounds instanceof TextBounds.TextBox ? encodeBoundsBox((TextBounds.TextBox) bounds) : null));
	}

	private static TextBounds.TextAnchor decodeBoundsAnchor(final Helper helper) throws Throwable {
		// Rebuilds an anchor from the single anchor point.
		return new TextBounds.TextAnchor(helper.getPointF(Names.anchor));
	}

	private static Helper encodeBoundsAnchor(final TextBounds.TextAnchor bounds) throws Throwable {
		final Helper helper = new Helper();
		helper.setEnum(Names.type, TextBounds.Type.anchor);
		helper.setPointF(Names.anchor, bounds.getAnchor());
		return helper;
	}

	private static TextBounds.TextBox decodeBoundsBox(final Helper helper) throws Throwable {
		// Rebuilds a box from its two corners, pointA and pointB, in the same order
		// encodeBoundsBox wrote them.
		return new TextBounds.TextBox(helper.getPointF(Names.pointA), helper.getPointF(Names.pointB));
	}

	private static Helper encodeBoundsBox(final TextBounds.TextBox bounds) throws Throwable {
		final Helper helper = new Helper();
		helper.setEnum(Names.type, TextBounds.Type.box);
		helper.setPointF(Names.pointA, bounds.getA());
		helper.setPointF(Names.pointB, bounds.getB());
		return helper;
	}

	// Vectors ...

	private static Shape decodeShape(final Helper helper, final DecodingContext ctx) throws Throwable {
		// Shape data has the same paint, shadow, gradient and texture fields as text, plus a
		// region. It has no font, text or bounds.
		final Shape data = new Shape();
		data.setId(helper.getString(Names.id));
		data.setDataOnWorld(helper.getMatrix(Names.dataOnWorld));
		data.setFill(helper.getSerializablePaint(Names.fill));
		data.setStroke(helper.getSerializablePaint(Names.stroke));
		data.setRegion(helper.getSerializableRegion(Names.region));
		data.setLastModified(helper.getLong(Names.lastModified));
		data.setShadow(helper.getSerializableShadow(Names.shadow));
		data.setFillGradient(helper.getSerializableGradient(Names.gradientFill));
		data.setStrokeGradient(helper.getSerializableGradient(Names.gradientStroke));
		data.setFillTex(decodeTexture(helper.getHelper(Names.texFill), ctx));
		data.setStrokeTex(decodeTexture(helper.getHelper(Names.texStroke), ctx));
		return data;
	}

	private static Helper encodeShape(final Shape shape, final EncodingContext ctx) throws Throwable {
		final Helper helper = new Helper();
		helper.setString(Names.id, shape.getId());
		// The type key is what decodeData dispatches on to route this object back to decodeShape.
		helper.setEnum(Names.type, Data.Type.shape);
		helper.setMatrix(Names.dataOnWorld, shape.getDataOnWorld());
		helper.setSerializablePaint(Names.fill, shape.getFill());
		helper.setSerializablePaint(Names.stroke, shape.getStroke());
		helper.setSerializableRegion(Names.region, shape.getRegion());
		helper.setLong(Names.lastModified, shape.getLastModified());
		helper.setSerializableShadow(Names.shadow, shape.getShadow());
		helper.setSerializableGradient(Names.gradientFill, shape.getFillGradient());
		helper.setSerializableGradient(Names.gradientStroke, shape.getStrokeGradient());
		// Textures are encoded through encodeTexture, which also registers the texture resource
		// with ctx.
		helper.setHelper(Names.texFill, encodeTexture(shape.getFillTex(), ctx));
		helper.setHelper(Names.texStroke, encodeTexture(shape.getStrokeTex(), ctx));
		return helper;
	}

	/**
	 * Encode a texture (when used): position, repeat type and the id of its resource,
	 * which is registered with the context.
	 * 
	 * @param texture
	 *            texture to encode
	 * @param ctx
	 *            context receiving the texture resource
	 * @return {@link Helper} with all the fields, or null for no texture
	 * @throws Throwable
	 */
	public static Helper encodeTexture(final Texture texture, final EncodingContext ctx) throws Throwable {
		Helper helper;
		if (texture == null) {
			helper = null;
		}
		else {
			helper = new Helper();
			helper.setMatrix(Names.position, texture.getPosition());
			helper.setEnum(Names.repeat, texture.getRepeatType());
			// Only the resource id is written, and the resource itself goes to ctx under
			// ResourceType.tex, so getTex() must be non-null.
			helper.setString(Names.id, texture.getTex().getId());
			ctx.setResource(ResourceType.tex, texture.getTex());
		}
		return helper;
	}

	/**
	 * Decode a texture: position, repeat type and the resource looked up by id.
	 * 
	 * @param helper
	 *            JSON object containing the encoded texture
	 * @param ctx
	 *            context providing the texture resource
	 * @return the decoded Texture, or null for no texture
	 * @throws Throwable
	 */
	public static Texture decodeTexture(final Helper helper, DecodingContext ctx) throws Throwable {
		Texture texture;
		if (helper == null) {
			texture = null;
		}
		else {
			final String id = helper.getString(Names.id);
			final Matrix position = helper.getMatrix(Names.position);
			final Texture.RepeatType repeat = helper.getEnum(Names.repeat, Texture.RepeatType.class);
			// The texture resource is resolved by id from ctx. Layers whose textures share an id
			// therefore get whatever ctx returns for that id, while position and repeat type stay
			// per texture.
			SerializableTex tex = ctx.getResource(SerializableTex.class, ResourceType.tex, id);
			texture = new Texture(tex, position, repeat);
		}
		return texture;
	}
}
