/*
 * Stores a region as an ordered list of paths, each paired with a Region.Op, so it can be written
 * to JSON and rebuilt. Items are appended with add and turned into an android Region by getRegion,
 * which rasterizes each path inside a clip and folds the paths together in list order. The
 * getBounds overloads trace their outlines from that Region.
 */
package com.fenlerel.msgs.common.serialize;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Region.Op;

import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.io.JsonWrapper;
import com.fenlerel.msgs.common.io.Names;
import com.fenlerel.msgs.utils.IdGenerator;
import com.fenlerel.msgs.utils.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SerializableRegion implements JsonSerializable {

    /**
     * Generated for each instance, copies included; encode does not write it.
     */
    private String id = IdGenerator.generateID();
    private List<RegionItem> regionItems = new ArrayList<RegionItem>();

    public SerializableRegion() {
    }

    public SerializableRegion(RectF src) {
        add(Op.REPLACE, new SerializablePath(src));
    }

    public SerializableRegion(SerializablePath src) {
        add(Op.REPLACE, src);
    }

    /**
     * A null source gives an empty region; otherwise each item is rebuilt around a new
     * SerializablePath made from the source path.
     */
    public SerializableRegion(SerializableRegion src) {
        if (src == null)
            return;

        for (RegionItem item : src.regionItems) {
            regionItems.add(new RegionItem(item.op, new SerializablePath(item.path)));
        }
    }

    public SerializableRegion(Rect src) {
        this(new RectF(src));
    }


    public SerializableRegion(SerializableRegion src, Matrix matrix) {
        this(src);
        transform(matrix);
    }

    public static class RegionItem implements JsonSerializable {
        private Op op;
        private SerializablePath path;

        public RegionItem() {
        }

        public RegionItem(Op op, SerializablePath path) {
            this.op = op;
            this.path = path;
        }

        public Op getOp() {
            return op;
        }

        public SerializablePath getPath() {
            return path;
        }

        @Override
        public Object encode() throws Throwable {
            JsonWrapper jsonWrapper = new JsonWrapper();
            jsonWrapper.put(Names.op, op.name());
            jsonWrapper.put(Names.path, path.encode());
            return jsonWrapper.getJsonObject();
        }

        @Override
        public void decode(Object json) throws Throwable {
            JsonWrapper jsonWrapper = new JsonWrapper(json);
            // Op.valueOf throws for a name that is not a Region.Op constant, and the path must be
            // stored as a JSON array because it is read with getJSONArray.
            op = Op.valueOf(jsonWrapper.getString(Names.op));
            path = new SerializablePath();
            path.decode(jsonWrapper.getJSONArray(Names.path));
        }
    }

    public void clear() {
        regionItems.clear();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    /**
     * RectF.union ignores empty bounds and takes the first non-empty one as it is, so with no
     * items this returns (0,0,0,0).
     */
    public RectF getOuterBounds() {
        RectF result = new RectF();
        for (RegionItem regionItem : regionItems) {
            RectF bounds = new RectF();
            regionItem.path.getPath().computeBounds(bounds, true);
            result.union(bounds);
        }
        return result;
    }

    public void invert(Matrix matrix) {
        transform(MatrixUtils.invert(matrix));
    }

    public void transform(Matrix matrix) {
        for (RegionItem regionItem : regionItems) {
            regionItem.getPath().transform(matrix);
        }
    }

    public boolean isEmpty() {
        return regionItems.isEmpty();
    }

    /**
     * The first item is forced to REPLACE, so it sets the starting area whatever op the caller
     * passes; later items keep their op.
     */
    public void add(Op op, SerializablePath path) {
        if (regionItems.isEmpty())
            op = Op.REPLACE;
        regionItems.add(new RegionItem(op, path));
    }

    /**
     * A single path is copied unchanged and keeps its curves; otherwise the outline is traced from
     * the integer-aligned Region built with an automatic clip.
     */
    public Path getBounds() {
        if (regionItems.size() == 1)
            return new Path(regionItems.get(0).getPath().getPath());
        else
            return getRegion(null).getBoundaryPath();

    }

    public Path getBounds(Rect clip) {
        return getRegion(clip).getBoundaryPath();
    }

    /**
     * A null clip becomes the box around all item bounds, with its edges cast to int, which
     * truncates: bounds (1.5, 2.2, 10.7, 8.9) give (1, 2, 10, 8). With no items the box stays
     * inverted and the region is empty.
     */
    public Region getRegion(Rect clip) {
        if (clip == null) {
            clip = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            for (RegionItem regionItem : regionItems) {
                RectF bounds = regionItem.path.getBounds();
                clip.left = (int) Math.min(clip.left, bounds.left);
                clip.right = (int) Math.max(clip.right, bounds.right);
                clip.top = (int) Math.min(clip.top, bounds.top);
                clip.bottom = (int) Math.max(clip.bottom, bounds.bottom);
            }
        }
        Region clipregion = new Region(clip);
        Region totalregion = new Region();
        // totalregion starts empty, so a first REPLACE item sets it, and each later op merges that
        // item's clipped path into the result in list order.
        for (RegionItem item : regionItems) {
            Path path = item.path.getPath();
            Region region = new Region(new Rect(clip));
            // setPath replaces the starting rectangle with the part of the path inside clipregion.
            region.setPath(path, clipregion);
            totalregion.op(region, item.op);
        }
        return totalregion;
    }

    /**
     * A null or empty string gives null, the reverse of encode writing null as an empty string.
     */
    public static SerializableRegion decode(String encoded) throws Throwable {
        if (encoded != null && encoded.length() != 0) {
            JSONArray array = new JSONArray(encoded);
            SerializableRegion value = new SerializableRegion();
            value.decode(array);
            return value;
        } else
            return null;
    }

    public static String encode(SerializableRegion region) throws Throwable {
        return region == null ? "" : region.encode().toString();
    }

    @Override
    public JSONArray encode() throws Throwable {
        JSONArray array = new JSONArray();
        for (RegionItem regionItem : regionItems) {
            array.put(regionItem.encode());
        }
        return array;
    }

    @Override
    public void decode(Object json) throws Throwable {
        JSONArray array = (JSONArray) json;
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            RegionItem regionItem = new RegionItem();
            regionItem.decode(jsonObject);
            regionItems.add(regionItem);
        }
    }
}
