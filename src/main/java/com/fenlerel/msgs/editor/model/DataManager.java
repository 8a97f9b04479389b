/*
 * Keeps three id-keyed stores, of paths, paints and regions, and converts them to and from one
 * JSON object. That object has a member per store, and each member maps ids to the items' own
 * encodings. Encoding walks each store's keys. Decoding walks each JSON member: it builds a fresh
 * item, decodes it, sets its id to the member name and adds it, so ids survive a round trip.
 * Decoding adds to what is already stored; clear has to run first to replace the contents.
 */
package com.fenlerel.msgs.editor.model;

import com.fenlerel.msgs.json.JsonWrapper;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializablePath;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.utils.Identity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DataManager {

	private enum JsonNames {
		regions, paints, paths
	}
	
	/**
	 * Maps each item's id to the item. Adding an item whose id is already present replaces the
	 * earlier one, and a null item is ignored and returns null.
	 */
	public class DataMapping<T extends Identity> {
		
		private Map<String, T> map = new HashMap<String, T>();
		
		/**
		 * Adds the same item references held by the other mapping, so both mappings end up sharing
		 * those objects.
		 */
		public void addAll(DataMapping<T> data){
			for (T i : data.map.values())
				add(i);
		}
		
		public String add(T data){
			if (data == null)
				return null;
			map.put(data.getId(),data);
			return data.getId();
		}
		
		public T get(String id){
			return id == null ? null : map.get(id); 
		}

		public Set<String> keySet() {
			return map.keySet();			
		}

		public void clear() {
			map.clear();
		}		
	}	
	
	public DataMapping<SerializablePath> paths = new DataMapping<SerializablePath>();
	
	public String addPath(SerializablePath path){
		return paths.add(path);
	}
	
	public SerializablePath getPath(String id){
		return paths.get(id);
	}
	
	
	public DataMapping<SerializablePaint> paints = new DataMapping<SerializablePaint>();
	
	public String addPaint(SerializablePaint paint){
		return paints.add(paint);
	}
	
	public SerializablePaint getPaint(String id){
		return paints.get(id);
	}
	
	
	public DataMapping<SerializableRegion> regions = new DataMapping<SerializableRegion>();
	
	public String addRegion(SerializableRegion region){
		return regions.add(region);
	}
	
	public SerializableRegion getRegion(String id){
		return regions.get(id);
	}

	public void clear() {
		paths.clear();
		paints.clear();
		regions.clear();		
	}

	/**
	 * Clears each store and then fills it from the other manager, so both hold the same item
	 * objects afterwards. Passing this manager itself empties it, because its stores are cleared
	 * before they are read.
	 */
	public void set(DataManager data) {
		paths.clear();
		paints.clear();
		regions.clear();
		
		paths.addAll(data.paths);
		paints.addAll(data.paints);
		regions.addAll(data.regions);		
	}
	
	/**
	 * The inner encoder reads this manager's stores directly, so a fresh instance per call is
	 * enough.
	 */
	public JSONObject encode() throws Throwable{
		return new DataEncoderDecoder().encode();		
	}
	
	public void decode(JSONObject json) throws Throwable{
		new DataEncoderDecoder().decode(json);	
	}
	
	private interface DecodeCallback {

		public void onHit(Object element, String name) throws Throwable;
		
	}	

	public class DataEncoderDecoder {
		
		public JSONObject encode() throws Throwable{
			JsonWrapper json = new JsonWrapper();
			json.put(JsonNames.paths, encodePaths());
			json.put(JsonNames.regions, encodeRegions());
			json.put(JsonNames.paints, encodePaints());			
			return json.getJsonObject();
		}

		private Object encodePaints() throws Throwable {
			JSONObject jsonPaints = new JSONObject();
			for (String id : paints.keySet())
				jsonPaints.put(id, paints.get(id).encode());
			return jsonPaints;
		}

		private Object encodeRegions() throws Throwable {
			JSONObject jsonRegions = new JSONObject();
			for (String id : regions.keySet())
				jsonRegions.put(id, regions.get(id).encode());
			return jsonRegions;
		}

		private Object encodePaths() throws Throwable {
			JSONObject jsonPaths = new JSONObject();
			for (String id : paths.keySet())
				jsonPaths.put(id, paths.get(id).encode());
			return jsonPaths;
		}

		public void decode(JSONObject json) throws Throwable{
			JsonWrapper payload = new JsonWrapper(json);			
			
			// setId runs after decode, so the JSON member name, not anything inside the encoded
			// item, becomes the id.
			decode(payload.optJSONObject(JsonNames.paints), new DecodeCallback() {
				@Override
				public void onHit(Object element, String name) throws Throwable{
					SerializablePaint paint = new SerializablePaint();
					paint.decode(element);
					paint.setId(name);
					paints.add(paint);
				}
			});
			
			decode(payload.optJSONObject(JsonNames.paths), new DecodeCallback() {
				@Override
				public void onHit(Object element, String name) throws Throwable{
					SerializablePath path = new SerializablePath();
					path.decode(element);
					path.setId(name);
					paths.add(path);
				}
			});
			
			decode(payload.optJSONObject(JsonNames.regions), new DecodeCallback() {
				@Override
				public void onHit(Object element, String name) throws Throwable{
					SerializableRegion region = new SerializableRegion();
					region.decode(element);
					region.setId(name);
					regions.add(region);
				}
			});
		}
		
		/**
		 * Passes each member of the object to the callback as value and key. If a callback throws,
		 * decoding stops, and items added before it remain in the stores.
		 */
		private void decode(JSONObject element, DecodeCallback callback) throws Throwable{
			Iterator<String> keys = element.keys();
			while (keys.hasNext()) {
				String name = keys.next();
				Object value = element.get(name);
				callback.onHit(value, name);
			}
		}
	}
	
	
}
