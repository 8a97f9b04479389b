/*
 * Stores a region as an ordered list of steps, each pairing a Region.Op with a SerializablePath,
 * so that it can be written to a JSON array and rebuilt later. Steps are added through add, which
 * forces the first one to REPLACE. getRegion replays the steps in list order onto an empty android
 * Region, clipping each path to a sub-area. When no sub-area is given, that area is the truncated
 * union of the item bounds. transform and invert change the stored paths in place. The static
 * encode maps null to an empty string, and the static decode maps null or empty text back to null.
 */
package com.fenlerel.msgs.serialize;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.json.JsonWrapper;
import com.fenlerel.msgs.json.Names;
import com.fenlerel.msgs.utils.IdGenerator;
import com.fenlerel.msgs.utils.Identity;
import com.fenlerel.msgs.utils.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SerializableRegion implements JsonSerializable, Identity {
	/**
	 * One step of the region: a path that is combined with the running result using op. It is
	 * encoded as a JSON object holding the op's name and the path's own encoding.
	 */
	public static class RegionItem implements JsonSerializable {
		private Region.Op op;
		private SerializablePath path;

		public RegionItem() {
		}

		public RegionItem(Region.Op op, SerializablePath path) {
			this.op = op;
			this.path = path;
		}

		public Region.Op getOp() {
			return op;
		}

		public SerializablePath getPath() {
			return path;
		}

		@Override
		public Object encode() throws Throwable {
			JsonWrapper jw = new JsonWrapper();
			jw.put(Names.op, op.name());
			jw.put(Names.path, path.encode());
			return jw.getJsonObject();
		}

		@Override
		public void decode(Object data) throws Throwable {
			JsonWrapper jw = new JsonWrapper(data);
			// valueOf throws IllegalArgumentException when the stored name is not a Region.Op
			// constant.
			op = Region.Op.valueOf(jw.getString(Names.op));
			path = new SerializablePath();
			path.decode(jw.getJSONArray(Names.path));
		}

	}

	private String id = IdGenerator.generateID();
	private List<RegionItem> regionItems = new ArrayList<RegionItem>();

	public SerializableRegion() {

	}

	public SerializableRegion(RectF sel) {
		add(Region.Op.REPLACE, new SerializablePath(sel));
	}

	public SerializableRegion(SerializablePath spath) {
		add(Region.Op.REPLACE, spath);
	}

	/**
	 * A null source gives an empty region. Otherwise each item is rebuilt with the same op and a
	 * new SerializablePath constructed from the source path.
	 */
	public SerializableRegion(SerializableRegion region) {
		if (region != null)
			for (RegionItem iregion : region.regionItems)
				regionItems.add(new RegionItem(iregion.op, new SerializablePath(iregion.path)));
	}

	public SerializableRegion(Rect area) {
		this(new RectF(area));
	}

	public void clear() {
		regionItems.clear();
	}

	public Region toRegion(Rect subArea) {
		return getRegion(subArea);
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Starts from an empty RectF. RectF.union skips empty rects and adopts the first non-empty
	 * one, so an empty list yields (0,0,0,0).
	 */
	public RectF getOuterBounds() {
		RectF rect = new RectF();
		for (RegionItem item : regionItems) {
			RectF itemRect = new RectF();
			item.path.getPath().computeBounds(itemRect, true);
			rect.union(itemRect);
		}
		return rect;
	}

	public boolean isRectangle() {
		return regionItems.size() == 1 && regionItems.get(0).getPath().isRectangle();
	}

	public SerializablePath.TransformedRect getIfTransformedRect() {
		if (regionItems.size() != 1)
			return null;
		return regionItems.get(0).getPath().getIfTransformedRect();
	}

	public void invert(Matrix matrix) {
		transform(MatrixUtils.invert(matrix));

	}

	public void transform(Matrix matrix) {
		for (RegionItem regionItem : regionItems)
			regionItem.getPath().transform(matrix);
	}

	public boolean isEmpty() {
		return regionItems.isEmpty();
	}

	/**
	 * getRegion starts from an empty Region, so the first step has to set the result outright; a
	 * first DIFFERENCE against nothing would stay empty.
	 */
	public void add(Region.Op op, SerializablePath path) {
		// the first item always replaces
		if (regionItems.isEmpty())
			op = Region.Op.REPLACE;
		regionItems.add(new RegionItem(op, path));
	}

	/**
	 * A single item returns a new Path from its stored path without rasterising. Several items are
	 * rebuilt as a Region over their combined bounds, and its outline is traced.
	 */
	public Path getBounds() {
		if (regionItems.size() == 1)
			return new Path(regionItems.get(0).getPath().getPath());
		return getRegion(null).getBoundaryPath();
	}

	public Path getBounds(Rect subArea) {
		return getRegion(subArea).getBoundaryPath();
	}

	/**
	 * Each path is rasterised with setPath clipped to subAreaRegion, then merged into ret with its
	 * op in list order. For example, [REPLACE A, DIFFERENCE B] gives A minus B.
	 */
	public Region getRegion(Rect subArea) {
		Region subAreaRegion;
		if (subArea == null) {
			// no clip given: use the union of all item bounds
			subArea = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
			for (RegionItem item : regionItems) {
				RectF bounds = item.path.getBounds();
				subArea.left = (int) Math.min(subArea.left, bounds.left);
				subArea.right = (int) Math.max(subArea.right, bounds.right);
				subArea.top = (int) Math.min(subArea.top, bounds.top);
				subArea.bottom = (int) Math.max(subArea.bottom, bounds.bottom);
			}
		}

		subAreaRegion = new Region(subArea);
		Region ret = new Region();
		for (RegionItem item : regionItems) {
			Path path = item.path.getPath();
			Region tmp = new Region(new Rect(subArea));
			tmp.setPath(path, subAreaRegion);
			ret.op(tmp, item.op);
		}
		return ret;
	}

	@Override
	public JSONArray encode() throws Throwable {
		JSONArray ret = new JSONArray();
		for (RegionItem region : regionItems)
			ret.put(region.encode());
		return ret;
	}

	@Override
	public void decode(Object arr) throws Throwable {
		// Appends to any existing items instead of replacing them. It bypasses add, so each stored
		// op is kept exactly as encoded, including the first.
		JSONArray ret = (JSONArray) arr;
		for (int i = 0; i < ret.length(); i++) {
			JSONObject jo = ret.getJSONObject(i);
			RegionItem item = new RegionItem();
			item.decode(jo);
			regionItems.add(item);
		}
	}

	public static SerializableRegion decode(String encodedValue) throws Throwable {
		SerializableRegion ret = null;
		if (encodedValue != null && encodedValue.length() != 0) {
			JSONArray arr = new JSONArray(encodedValue);
			ret = new SerializableRegion();
			ret.decode(arr);
		}
		return ret;
	}

	public static String encode(SerializableRegion region) throws Throwable {
		return region == null ? "" : region.encode().toString();
	}
}
