/*
 * Keeps project resources keyed by id and writes their id, width and height as a JSON array,
 * rebuilding entries from such an array against a directory. It also copies, closes and deletes
 * the backing resources. Calling delete with another manager drops and deletes every local
 * resource that the other one lacks.
 */
package com.fenlerel.msgs.editor.model;

import com.fenlerel.msgs.json.JsonWrapper;
import com.fenlerel.msgs.serialize.SerializableResource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ResourceManager {
	/**
	 * Constant names serve as the JSON keys in encode and decode.
	 */
	private enum Names {
		width, height, id
	}

	/**
	 * A HashMap, so a repeated id replaces the earlier entry and the order in encode output is
	 * unspecified.
	 */
	private Map<String, SerializableResource> resources = new HashMap<String, SerializableResource>();

	public String addResource(SerializableResource resource) {
		// A null resource is ignored and returns null; a resource with an existing id overwrites
		// it.
		if (resource == null) {
			return null;
		}
		resources.put(resource.getId(), resource);
		return resource.getId();
	}

	public SerializableResource getResource(String id) {
		return id == null ? null : resources.get(id);
	}

	public void copyAll(File dstDirectory) {
		for (SerializableResource sr : resources.values()) {
			// Each copy is named by the resource id inside the destination directory.
			sr.copyTo(new File(dstDirectory, sr.getId()));
		}
	}

	public String encode() throws JSONException {
		final JSONArray ret = new JSONArray();
		for (SerializableResource sr : resources.values()) {
			final JsonWrapper rsc = new JsonWrapper();
			rsc.put(Names.id, sr.getId());
			rsc.put(Names.width, sr.getWidth());
			rsc.put(Names.height, sr.getHeight());
			ret.put(rsc.getJsonObject());
		}
		// The array is returned as JSON text indented by four spaces.
		return ret.toString(4);
	}

	public void decode(JSONArray array, File directory) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JsonWrapper obj = new JsonWrapper(array.getJSONObject(i));
			String id = obj.getString(Names.id);
			int width = obj.getInt(Names.width);
			int height = obj.getInt(Names.height);
			SerializableResource sr = new SerializableResource(directory, id, width, height);
			addResource(sr);
		}
	}

	public void delete(ResourceManager rm) throws IOException {
		List<String> asList = new ArrayList<String>();
		// Keys are copied to a separate list first because entries are removed from the map inside
		// the loop, which would otherwise break iteration.
		asList.addAll(resources.keySet());
		for (String id : asList) {
			SerializableResource rsc = rm.getResource(id);
			if (rsc == null) {
				final SerializableResource resource = resources.get(id);
				resource.delete();
				resources.remove(id);
			}
		}
	}

	public void close(boolean isEmulated) throws IOException {
		for (SerializableResource sr : resources.values()) {
			sr.close(isEmulated);
		}
	}

	public void removeAndDelete(SerializableResource todelete) {
		try {
			String id = todelete.getId();
			// The entry leaves the map before the file is deleted, so an IOException, rethrown
			// unchecked, still leaves it out of the map.
			resources.remove(id);
			todelete.delete();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void set(ResourceManager rm) {
		resources.clear();
		// The map now holds the same resource objects as rm, so later changes to those objects
		// show in both managers.
		resources.putAll(rm.resources);
	}
}
