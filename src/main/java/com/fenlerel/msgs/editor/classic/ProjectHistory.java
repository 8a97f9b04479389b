package com.fenlerel.msgs.editor.classic;

import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.json.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Linear undo/redo history of a classic project. Each version keeps its ProjectHistoryType, the
 * encoded project (ProjectEncoder JSON, whose paints, paths, regions and resources stay in the
 * context's managers) and the encoded clipper. At most MAX versions are kept.
 */
public class ProjectHistory {

    /**
     * With MAX at 10, adding an eleventh version drops the oldest one. current then stays at index
     * 9.
     */
    public static final int MAX = 10;

    private enum Names {current, versions, name, project, clipper}

    /**
     * One stored state of the project.
     */
    static class Version {
        private final ProjectHistoryType name;
        private final JSONObject project;
        private final String clipper;

        Version(ProjectHistoryType name, JSONObject project, String clipper) {
            this.name = name;
            this.project = project;
            this.clipper = clipper;
        }

        ProjectHistoryType getName() {
            return name;
        }

        JSONObject getProject() {
            return project;
        }

        /** the clipper as SerializableRegion.encode wrote it, empty when there was none **/
        String getClipper() {
            return clipper;
        }
    }

    private List<Version> versions = new ArrayList<Version>();
    /**
     * -1 means no version yet. canUndo and canRedo are then both false.
     */
    private int current = -1;

    /**
     * Drops every redo step, adds the version as the current one and then drops the oldest
     * versions beyond MAX.
     */
    void addVersion(Version version) {
        // For example, with 10 versions and current at 3 after undos, versions 4 to 9 are removed
        // before the new one is added at index 4.
        while (current < versions.size() - 1) {
            versions.remove(versions.size() - 1);
        }
        versions.add(version);
        while (versions.size() > MAX) {
            versions.remove(0);
        }
        current = versions.size() - 1;
    }

    List<Version> getVersions() {
        return versions;
    }

    public boolean canUndo() {
        // Index 0 is the base state, so undo can never go below it.
        return current > 0;
    }

    public boolean canRedo() {
        return current < versions.size() - 1;
    }

    /**
     * Callers check canUndo first.
     */
    Version undo() {
        current--;
        return versions.get(current);
    }

    /**
     * Callers check canRedo first.
     */
    Version redo() {
        current++;
        return versions.get(current);
    }

    /**
     * The whole history as a JSON string: the current index and every version with its type,
     * project and clipper.
     */
    public String encode() throws Throwable {
        JSONArray array = new JSONArray();
        for (Version version : versions) {
            JsonWrapper json = new JsonWrapper();
            json.put(Names.name, version.getName().name());
            json.put(Names.project, version.getProject());
            json.put(Names.clipper, version.getClipper());
            array.put(json.getJsonObject());
        }
        JsonWrapper json = new JsonWrapper();
        json.put(Names.current, current);
        json.put(Names.versions, array);
        return json.getJsonObject().toString();
    }

    /**
     * Replaces the versions with those of a string written by encode.
     */
    void decode(String encoded) throws Throwable {
        JsonWrapper json = new JsonWrapper(new JSONObject(encoded));
        JSONArray array = json.optJSONArray(Names.versions);
        versions.clear();
        for (int i = 0; i < array.length(); i++) {
            JsonWrapper version = new JsonWrapper(array.getJSONObject(i));
            // An unknown type name makes valueOf throw, which fails the whole decode.
            versions.add(new Version(
                    ProjectHistoryType.valueOf(version.getString(Names.name)),
                    version.optJSONObject(Names.project),
                    version.optString(Names.clipper, null)));
        }
        // Without a stored index, the last version is taken as the current one.
        current = json.optInt(Names.current, versions.size() - 1);
    }
}
