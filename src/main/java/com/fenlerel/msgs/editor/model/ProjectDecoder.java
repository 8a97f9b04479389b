/*
 * Rebuilds a Project from its JSON form. decode checks the canvas size, creates the Project and
 * then walks the layer tree from the root through json2Layer. json2Layer sets the properties
 * common to all layers and dispatches by type to the group, image, text and shape helpers, and
 * groups recurse back into it for their children. Actions, effects and pixel masks become objects
 * whose paints, regions, paths and resources are stored as ids and looked up in DataManager or
 * ResourceManager. An unknown id aborts decoding with an exception. The project field must be set
 * before any layer is decoded, because preview rebuilding reads it when loadPreviews is on.
 */
package com.fenlerel.msgs.editor.model;

import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.fenlerel.msgs.common.adjustments.Adjustment;
import com.fenlerel.msgs.editor.layers.BlendMode;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerEffect;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.layers.LayerShape;
import com.fenlerel.msgs.editor.layers.LayerText;
import com.fenlerel.msgs.editor.classic.Project;
import com.fenlerel.msgs.editor.layers.actions.LayerAction;
import com.fenlerel.msgs.editor.layers.actions.LayerBackground;
import com.fenlerel.msgs.editor.layers.actions.LayerShapeAction;
import com.fenlerel.msgs.editor.layers.actions.LayerStrokeAction;
import com.fenlerel.msgs.editor.layers.actions.LayerTextAction;
import com.fenlerel.msgs.editor.layers.mask.LayerPixelMask;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.editor.settings.FontsManager;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.io.EncodeDecodeUtils;
import com.fenlerel.msgs.json.JsonWrapper;
import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializablePath;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.serialize.SerializableResource;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDecoder {
    public static final MsgsLogger logger = MsgsLogger.get(ProjectDecoder.class);

    /**
     * Source of paints, regions and paths referenced by id from action JSON.
     */
    private DataManager dataManager;
    /**
     * Source of the background resources referenced by id from action JSON.
     */
    private ResourceManager resourceManager;
    private FontsManager fontsManager;
    /**
     * Set by decode before the layer tree is read; image and mask helpers hand it to
     * LayersRasterizer.
     */
    private Project project;
    /**
     * When false, image layers and masks are left without a preview after their actions are
     * cleared and reloaded.
     */
    private boolean loadPreviews;

    public ProjectDecoder(DataManager dataManager, ResourceManager resourceManager, FontsManager fontsManager, boolean loadPreviews) {
        this.fontsManager = fontsManager;
        this.dataManager = dataManager;
        this.resourceManager = resourceManager;
        this.loadPreviews = loadPreviews;
    }

    /**
     * A missing or zero width or height throws before anything else is read. For example, width
     * 800 with no height gives y = 0 and the project is rejected. The root entry must decode as a
     * group layer for the cast to succeed.
     */
    public Project decode(JSONObject jsonObject) throws Throwable {
        JsonWrapper projectJson = new JsonWrapper(jsonObject);
        int x = projectJson.optInt(JsonProjectNames.width, 0);
        int y = projectJson.optInt(JsonProjectNames.height, 0);
        // no size - no project
        if (x == 0 || y == 0) {
            throw new RuntimeException("project could not be recovered");
        } else {
            this.project = new Project(x, y);
        }
        JSONObject rootJson = projectJson.optJSONObject(JsonProjectNames.root);
        project.setRoot((LayerGroup) json2Layer(rootJson));
        return project;
    }

    /**
     * Returns null when the JSON object itself is null. Otherwise the four edges are read as
     * doubles and narrowed to float in left, top, right, bottom order.
     */
    private RectF json2rectf(JSONObject obj) throws JSONException {
        JsonWrapper jsonObject = new JsonWrapper(obj);
        return obj == null
                ? null
                : new RectF((float) jsonObject.getDouble(JsonProjectNames.left),
                (float) jsonObject.getDouble(JsonProjectNames.top),
                (float) jsonObject.getDouble(JsonProjectNames.right),
                (float) jsonObject.getDouble(JsonProjectNames.bottom));

    }

    /**
     * Children are decoded in array order and appended, so the saved stacking order is kept.
     * Nested groups recurse through json2Layer.
     */
    private void json2group(LayerGroup group, JSONObject json) throws Throwable {
        JsonWrapper jsonObject = new JsonWrapper(json);
        JSONArray children = jsonObject.optJSONArray(JsonProjectNames.layers);
        for (int i = 0; i < children.length(); i++) {
            JSONObject jsonLayer = children.getJSONObject(i);
            Layer l = json2Layer(jsonLayer);
            group.add(l);
        }
    }

    /**
     * Actions are loaded first, so the rebuilt preview reflects them.
     */
    private void json2image(LayerImage image, JSONObject json) throws JSONException {
        jsonToActions(image, json);
        if (loadPreviews) new LayersRasterizer(project).rebuildPreview(image);
    }

    /**
     * Shared by image layers and pixel masks. A missing actions array simply adds nothing. Actions
     * are appended in stored order. The preview is cleared at the end so no stale image survives
     * the reload.
     */
    private void jsonToActions(LayerImage image, JSONObject json) throws JSONException {
        JsonWrapper jsonObject = new JsonWrapper(json);
        JSONArray array = jsonObject.optJSONArray(JsonProjectNames.actions);
        if (array != null)
            for (int i = 0; i < array.length(); i++) {
                LayerAction action = json2Action(array.getJSONObject(i));
                image.addAction(action);
            }

        RectF clipRect = json2rectf(jsonObject.optJSONObject(JsonProjectNames.clipRect));
        GeometryUtils.toOutRect(clipRect);
        image.setPreview(null);
    }

    /**
     * The type string is matched against JsonActionName constant names, and an unmatched type
     * throws. Position is required for every type. The optional clipper is a region id, giving
     * null when absent. Required ids (resource, stroke path, paint) use the strict getters, while
     * optional ones (shape stroke and fill, region, background mode) may be absent and then decode
     * to null.
     */
    private LayerAction json2Action(JSONObject jsonAction) throws JSONException {
        LayerAction m;
        JsonWrapper jsonObject = new JsonWrapper(jsonAction);
        String type = jsonObject.getString(JsonProjectNames.type);
        String clipper = jsonObject.optString(JsonProjectNames.clipper, null);
        Matrix position = EncodeDecodeUtils.json2Matrix(jsonObject.getJSONArray(JsonProjectNames.position));
        if (type.equals(JsonActionName.background.name())) {
            LayerBackground backgroundAction = new LayerBackground();
            backgroundAction.setResource(decodeResource(jsonObject.getString(JsonProjectNames.resource)));
            // getT returns null for a missing or unrecognised mode name instead of failing.
            backgroundAction.setMode(getT(PorterDuff.Mode.class, jsonObject.optString(JsonProjectNames.mode, null)));
            backgroundAction.setClipper(decodeRegion(clipper));
            m = backgroundAction;
        } else if (type.equals(JsonActionName.shape.name())) {
            LayerShapeAction shapeAction = new LayerShapeAction();
            shapeAction.setStroke(decodePaint(jsonObject.optString(JsonProjectNames.stroke, null)));
            shapeAction.setFill(decodePaint(jsonObject.optString(JsonProjectNames.fill, null)));
            shapeAction.setRegion(decodeRegion(jsonObject.optString(JsonProjectNames.region, null)));
            shapeAction.setClipper(decodeRegion(clipper));
            m = shapeAction;
        } else if (type.equals(JsonActionName.stroke.name())) {
            LayerStrokeAction strokeAction = new LayerStrokeAction();
            strokeAction.setPaint(decodePaint(jsonObject.getString(JsonProjectNames.paint)));
            strokeAction.setStroke(decodePath(jsonObject.getString(JsonProjectNames.stroke)));
            strokeAction.setClipper(decodeRegion(clipper));
            m = strokeAction;
        } else if (type.equals(JsonActionName.text.name())) {
            LayerTextAction textAction = new LayerTextAction();
            textAction.setPaint(decodePaint(jsonObject.getString(JsonProjectNames.paint)));
            textAction.setText(jsonObject.getString(JsonProjectNames.text));
            textAction.setRectF(json2rectf(jsonObject.getJSONObject(JsonProjectNames.rectF)));
            textAction.setClipper(decodeRegion(clipper));
            // decodeFont falls back to the serif font for a null name, and also passes it as the
            // fallback when the name is not found.
            textAction.setFont(decodeFont(jsonObject.optString(JsonProjectNames.font)));
            m = textAction;
        } else {
            throw new RuntimeException("unknown actiontype");
        }

        m.setPosition(position);


        return m;
    }

    /**
     * The nested action must decode as a text action, otherwise the cast throws
     * ClassCastException.
     */
    private void json2text(LayerText text, JSONObject json) throws JSONException {
        JsonWrapper jsonObject = new JsonWrapper(json);
        JSONObject jsonAction = jsonObject.getJSONObject(JsonProjectNames.action);
        text.setAction((LayerTextAction) json2Action(jsonAction));
    }

    /**
     * The nested action must decode as a shape action for the cast to succeed.
     */
    private void json2shape(LayerShape text, JSONObject json) throws Throwable {
        JsonWrapper jsonObject = new JsonWrapper(json);
        JSONObject jsonAction = jsonObject.getJSONObject(JsonProjectNames.action);
        text.setAction((LayerShapeAction) json2Action(jsonAction));
    }

    /**
     * An unrecognised layer type returns null without reading any other field. Defaults worth
     * knowing: isBackground is false when missing, while opacityEnabled and blendEnabled are true
     * when missing. Common properties are set before the type-specific helper runs. The final else
     * covers shape, the only type left once layer is non-null.
     */
    private Layer json2Layer(JSONObject json) throws Throwable {
        Layer layer = null;
        JsonWrapper jsonObject = new JsonWrapper(json);
        String type = jsonObject.getString(JsonProjectNames.type);
        if (type.equals(JsonLayerName.group.name())) {
            layer = new LayerGroup(null);
        } else if (type.equals(JsonLayerName.image.name())) {
            layer = new LayerImage(null);
        } else if (type.equals(JsonLayerName.text.name())) {
            layer = new LayerText(null);
        } else if (type.equals(JsonLayerName.shape.name())) {
            layer = new LayerShape(null);
        }
        if (layer != null) {
            layer.setId(jsonObject.optString(JsonProjectNames.id, null));
            layer.setBackgroundLayer(jsonObject.optBoolean(JsonProjectNames.isBackground, false));
            layer.setName(jsonObject.optString(JsonProjectNames.name, null));
            layer.setVisible(jsonObject.optBoolean(JsonProjectNames.isVisible));
            JSONObject jsonEffect = jsonObject.optJSONObject(JsonProjectNames.effect);

            layer.setEffect(json2Effect(jsonEffect));
            layer.setAlpha(jsonObject.optInt(JsonProjectNames.alpha));
            layer.setPosition(EncodeDecodeUtils.json2Matrix(jsonObject.optJSONArray(JsonProjectNames.position)));
            layer.setOrigin(EncodeDecodeUtils.json2Matrix(jsonObject.optJSONArray(JsonProjectNames.origin)));
            layer.setBlendMode(getT(BlendMode.class, jsonObject.optString(JsonProjectNames.blendMode, null)));
            layer.setPixelMask(jsonToPixelMask(jsonObject.optJSONObject(JsonProjectNames.pixelMask)));
            layer.setOpacityEnabled(jsonObject.optBoolean(JsonProjectNames.opacityEnabled, true));
            layer.setBlendEnabled(jsonObject.optBoolean(JsonProjectNames.blendEnabled, true));


            if (layer instanceof LayerGroup) {
                json2group((LayerGroup) layer, jsonObject.getJsonObject());
            } else if (layer instanceof LayerImage) {
                json2image((LayerImage) layer, jsonObject.getJsonObject());
            } else if (layer instanceof LayerText) {
                json2text((LayerText) layer, jsonObject.getJsonObject());
            } else {
                json2shape((LayerShape) layer, jsonObject.getJsonObject());
            }
        }
        return layer;
    }

    /**
     * No effect object yields a null effect. Adjustments are added in stored order, and
     * recalculateMatrix runs only after all of them are in, so the effect's combined matrix
     * reflects the full list.
     */
    private LayerEffect json2Effect(JSONObject json) throws JSONException {
        LayerEffect e = null;
        if (json != null) {
            JsonWrapper jsonObject = new JsonWrapper(json);
            e = new LayerEffect();
            e.setCompatColorMatrix(EncodeDecodeUtils.json2colorMatrix(jsonObject.optJSONArray(JsonProjectNames.colorMatrix)));
            e.setName(jsonObject.optString(JsonProjectNames.name, null));
            e.setEnabled(jsonObject.optBoolean(JsonProjectNames.enabled));
            JSONArray jsonArray = jsonObject.optJSONArray(JsonProjectNames.effects);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject j = jsonArray.getJSONObject(i);
                    Adjustment a = json2Adjustment(j);
                    e.getAdjustments().add(a);
                }
            }
            e.recalculateMatrix();
        }
        return e;
    }

    /**
     * The type name goes through Adjustment.Types.valueOf, so an unknown name throws
     * IllegalArgumentException. A missing value defaults to 0.
     */
    private Adjustment json2Adjustment(JSONObject json) throws JSONException {
        Adjustment a = null;
        if (json != null) {
            JsonWrapper jsonObject = new JsonWrapper(json);
            ColorMatrix m = EncodeDecodeUtils.json2colorMatrix(jsonObject.optJSONArray(JsonProjectNames.colorMatrix));
            Adjustment.Types type = Adjustment.Types.valueOf(jsonObject.optString(JsonProjectNames.type));
            int value = jsonObject.optInt(JsonProjectNames.value, 0);
            a = Adjustment.createInstance(type, m, value);
        }

        return a;
    }

    /**
     * The mask starts with an identity matrix that the stored position then replaces. Its actions
     * are read from the same JSON object as its flags, and its preview is rebuilt only when
     * loadPreviews is set.
     */
    private LayerPixelMask jsonToPixelMask(JSONObject json) throws JSONException {
        LayerPixelMask lm = null;
        if (json != null) {
            JsonWrapper jsonObject = new JsonWrapper(json);
            lm = new LayerPixelMask(new Matrix());
            lm.setEnabled(jsonObject.optBoolean(JsonProjectNames.enabled));
            lm.setLocked(jsonObject.optBoolean(JsonProjectNames.locked));
            // bufferFill is stored as a string and parsed to an Integer, so "255" becomes 255. A
            // missing value stays null, and a non-numeric string throws NumberFormatException.
            lm.setBufferFill(jsonObject.optString(JsonProjectNames.bufferFill, null) != null
                    ? Integer.valueOf(jsonObject.optString(JsonProjectNames.bufferFill, null))
                    : null);
            lm.setPosition(EncodeDecodeUtils.json2Matrix(jsonObject.optJSONArray(JsonProjectNames.position)));
            jsonToActions(lm, json);
            if (loadPreviews) new LayersRasterizer(project).rebuildPreview(lm);
        }
        return lm;
    }

    /**
     * A null id means the field was absent and yields null. A non-null id that DataManager cannot
     * find throws, aborting the whole decode.
     */
    public SerializableRegion decodeRegion(String id) {
        SerializableRegion region = null;

        if (id != null) {
            region = dataManager.getRegion(id);

            if (region == null) {
                throw new RuntimeException("Region with id " + id + " does not exist");
            }
        }

        return region;
    }

    /**
     * Same contract as decodeRegion, but looked up in ResourceManager.
     */
    public SerializableResource decodeResource(String id) {
        SerializableResource resource = null;

        if (id != null) {
            resource = resourceManager.getResource(id);

            if (resource == null) {
                throw new RuntimeException("Resource with id " + id + " does not exist");
            }

        }

        return resource;
    }

    /**
     * Same contract as decodeRegion: null passes through, and an unknown id throws.
     */
    public SerializablePaint decodePaint(String id) {
        SerializablePaint paint = null;

        if (id != null) {
            paint = dataManager.getPaint(id);

            if (paint == null) {
                throw new RuntimeException("Paint with id " + id + " does not exist");
            }
        }

        return paint;
    }

    /**
     * Same contract as decodeRegion, for stroke paths.
     */
    public SerializablePath decodePath(String id) {
        SerializablePath path = null;

        if (id != null) {
            path = dataManager.getPath(id);
            if (path == null) {
                throw new RuntimeException("Path with id " + id + " does not exist");
            }

        }

        return path;
    }

    private SerializableFont decodeFont(String s) {
        return s == null
                ? SerializableFont.SERIF
                : fontsManager.find(s, SerializableFont.SERIF);
    }

    /**
     * Looks up an enum constant by exact, case-sensitive name through the reflective values()
     * method. For example, getT(PorterDuff.Mode.class, "SRC_OVER") returns
     * PorterDuff.Mode.SRC_OVER, while "src_over" returns null. A null name, no match, or a
     * reflection exception all return null, and the exception is only printed.
     */
    private <T extends Enum> T getT(Class<T> clazz, String s) {
        T m = null;
        if (s != null) {
            try {
                Method method = clazz.getDeclaredMethod("values");
                T[] es = (T[]) method.invoke(null);
                for (T e : es) {
                    if (e.name().equals(s)) {
                        return e;
                    }
                }
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return m;
    }
}
