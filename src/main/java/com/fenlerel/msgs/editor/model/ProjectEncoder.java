/*
 * Turns an editor project into a JSON tree. encode() writes the version, the canvas size and the
 * root layer. Each layer adds its common properties, its effect and its pixel mask, then
 * type-specific data chosen by its runtime class; groups recurse into their children. Rectangles,
 * matrices and enum values are written inline, while paints, paths, regions and resources are
 * passed to the DataManager or ResourceManager given at construction, and only the string each
 * returns is stored. Encoding therefore also calls into those two managers, which the caller keeps
 * and can read afterwards.
 */
package com.fenlerel.msgs.editor.model;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.adjustments.Adjustment;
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
import com.fenlerel.msgs.io.EncodeDecodeUtils;
import com.fenlerel.msgs.json.JsonWrapper;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializablePath;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.serialize.SerializableResource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectEncoder {
	private Project project;
	private DataManager dataManager;
	private ResourceManager resourceManager;

	/**
	 * Written under the version key of every non-null project's top-level object.
	 */
	static public final int PROJECT_VERSION = 1;

	public ProjectEncoder( Project project, DataManager dataManager,
			ResourceManager resourceManager ) {
		this.project = project;
		this.dataManager = dataManager;
		this.resourceManager = resourceManager;
	}

	public JSONObject encode() throws Throwable {
		JsonWrapper json = new JsonWrapper();
		// A null project yields an empty object rather than null, so callers always receive a
		// JSONObject.
		if ( project == null ) {
			return json.getJsonObject();
		}
		json.put( JsonProjectNames.version, PROJECT_VERSION );
		json.put( JsonProjectNames.width, project.getWidth() );
		json.put( JsonProjectNames.height, project.getHeight() );
		// The root's encoding carries the whole layer tree, because group layers encode each child
		// in turn.
		json.put( JsonProjectNames.root, encode( project.getRoot() ) );
		return json.getJsonObject();
	}

	/**
	 * A null effect gives null, which is then stored under the effect key of the owning layer.
	 */
	public JSONObject encode( LayerEffect fx ) throws Throwable {
		if ( fx == null ) {
			return null;
		}
		JsonWrapper json = new JsonWrapper();
			json.put( JsonProjectNames.name, fx.getName() );
			json.put( JsonProjectNames.enabled, fx.isEnabled() );
			json.put( JsonProjectNames.colorMatrix, EncodeDecodeUtils.encode( fx.getCompatColorMatrix() ) );
		final ArrayList< Adjustment > adjustments = fx.getAdjustments();
		// The effects array is added only when there is at least one adjustment; a null or empty
		// list leaves the key out entirely, so a reader must treat a missing key as "no
		// adjustments".
		if ( adjustments != null && adjustments.size() > 0 ) {
			JSONArray array = new JSONArray();
			json.put( JsonProjectNames.effects, array );
			for ( Adjustment adjustment : adjustments ) {
				// Adjustments keep their list order in the array.
				array.put( encode( adjustment ) );
			}
		}
		return json.getJsonObject();
	}

	public JSONObject encode( Adjustment adjustment ) throws Throwable {
		if ( adjustment == null ) {
			return null;
		}
		JsonWrapper json = new JsonWrapper();
			json.put( JsonProjectNames.colorMatrix, EncodeDecodeUtils.encode( adjustment.getMatrix() ) );
			json.put( JsonProjectNames.type, adjustment.getType() );
			json.put( JsonProjectNames.value, adjustment.getValue() );
		return json.getJsonObject();
	}

	public JSONObject encode( LayerPixelMask pixelMask ) throws Throwable {
		if ( pixelMask != null ) {
			JsonWrapper json = new JsonWrapper();
				json.put( JsonProjectNames.enabled, pixelMask.isEnabled() );
				json.put( JsonProjectNames.position, encode( pixelMask.getPosition() ) );
				json.put( JsonProjectNames.locked, pixelMask.isLocked() );
				// The buffer fill is kept as its String.valueOf text, and a null fill stays null
				// instead of becoming the text "null".
				json.put( JsonProjectNames.bufferFill, pixelMask.getBufferFill() == null ? null : String.valueOf( pixelMask.getBufferFill() ) );

			encode( json.getJsonObject(), pixelMask );

			return json.getJsonObject();
		}
		return null;
	}

	/**
	 * A null layer is not accepted: the first getter call throws before anything is written.
	 */
	public JSONObject encode( Layer layer ) throws Throwable {
		JsonWrapper json = new JsonWrapper();
			json.put( JsonProjectNames.id, layer.getId() );
			json.put( JsonProjectNames.name, layer.getName() );
			// The blend mode is stored by enum constant name through getName, with null when no
			// mode is set.
			json.put( JsonProjectNames.blendMode, getName( layer.getBlendMode() ) );
			json.put( JsonProjectNames.isVisible, layer.isVisible() );
			json.put( JsonProjectNames.position, encode( layer.getPosition() ) );
			json.put( JsonProjectNames.origin, encode( layer.getOrigin() ) );
			json.put( JsonProjectNames.isBackground, layer.isBackgroundLayer() );
			json.put( JsonProjectNames.effect, encode( layer.getEffect() ) );
			json.put( JsonProjectNames.alpha, layer.getAlpha() );
			json.put( JsonProjectNames.pixelMask, encode( layer.getPixelMask() ) );
			json.put( JsonProjectNames.opacityEnabled, layer.isOpacityEnabled() );
			json.put( JsonProjectNames.blendEnabled, layer.isBlendEnabled() );

		// The checks run in this order, so a layer matching more than one type is encoded by the
		// first branch only, and a layer matching none gets just the common fields and no type
		// entry.
		if ( layer instanceof LayerGroup ) encode( json.getJsonObject(), (LayerGroup) layer );
		else if ( layer instanceof LayerShape ) encode( json.getJsonObject(), (LayerShape) layer );
		else if ( layer instanceof LayerText ) encode( json.getJsonObject(), (LayerText) layer );
		else if ( layer instanceof LayerImage ) encode( json.getJsonObject(), (LayerImage) layer );

		return json.getJsonObject();
	}

	/**
	 * Every action stores its position and clipper; the type entry and the remaining fields come
	 * only from the first matching branch, so an action of any other class has no type key.
	 */
	private JSONObject encode( LayerAction action ) throws JSONException {
		JsonWrapper json = new JsonWrapper();
			json.put( JsonProjectNames.position, encode( action.getPosition() ) );
			json.put( JsonProjectNames.clipper, encode( action.getClipper() ) );

		if ( action instanceof LayerTextAction ) {
			LayerTextAction textAction = (LayerTextAction) action;
				json.put( JsonProjectNames.type, JsonActionName.text.name() );
				json.put( JsonProjectNames.paint, encode( textAction.getPaint() ) );
				json.put( JsonProjectNames.text, textAction.getText() );
				json.put( JsonProjectNames.rectF, encode( textAction.getRectF() ) );
				// The font is stored by id alone, so a text action needs a non-null font here or
				// this line throws.
				json.put( JsonProjectNames.font, textAction.getFont().getId() );
		}
		else if ( action instanceof LayerBackground ) {
			LayerBackground backgroundAction = (LayerBackground) action;
				json.put( JsonProjectNames.type, JsonActionName.background.name() );
				json.put( JsonProjectNames.resource, encode( backgroundAction.getResource() ) );
				json.put( JsonProjectNames.mode, backgroundAction.getMode() );
		}
		else if ( action instanceof LayerStrokeAction ) {
			LayerStrokeAction strokeAction = (LayerStrokeAction) action;
				json.put( JsonProjectNames.type, JsonActionName.stroke.name() );
				json.put( JsonProjectNames.paint, encode( strokeAction.getPaint() ) );
				json.put( JsonProjectNames.stroke, encode( strokeAction.getStroke() ) );
		}
		else if ( action instanceof LayerShapeAction ) {
			LayerShapeAction shapeAction = (LayerShapeAction) action;
				json.put( JsonProjectNames.type, JsonActionName.shape.name() );
				json.put( JsonProjectNames.stroke, encode( shapeAction.getStroke() ) );
				json.put( JsonProjectNames.fill, encode( shapeAction.getFill() ) );
				json.put( JsonProjectNames.region, encode( shapeAction.getRegion() ) );
		}

		return json.getJsonObject();
	}

	/**
	 * Integer rectangles are widened to floats before writing, e.g. Rect(1, 2, 3, 4) is stored as
	 * 1.0, 2.0, 3.0, 4.0; a null Rect returns null before the RectF overload is reached.
	 */
	private JSONObject encode( Rect rectF) throws JSONException {
		return rectF == null ? null : encode( new RectF( rectF ) );
	}

	private JSONObject encode( RectF rectF ) throws JSONException {
		JsonWrapper json = new JsonWrapper();
			json.put( JsonProjectNames.left, rectF.left );
			json.put( JsonProjectNames.top, rectF.top );
			json.put( JsonProjectNames.right, rectF.right );
			json.put( JsonProjectNames.bottom, rectF.bottom );
		return json.getJsonObject();
	}

	/**
	 * The image layer's actions are written in list order into one actions array, so getActions
	 * must return a non-null list.
	 */
	private void encode( JSONObject jsonObject, LayerImage layer ) throws Throwable {
		JsonWrapper json = new JsonWrapper( jsonObject );
			json.put( JsonProjectNames.type, JsonLayerName.image.name() );
		JSONArray jsonActions = new JSONArray();
			json.put( JsonProjectNames.actions, jsonActions );
		// Each action is encoded by the single-argument action overload, which may also add
		// entries to the two managers.
		for ( LayerAction action : layer.getActions() ) {
			jsonActions.put( encode( action ) );
		}
	}

	private void encode( JSONObject jsonObject, LayerText layer ) throws Throwable {
		JsonWrapper json = new JsonWrapper( jsonObject );
			json.put( JsonProjectNames.type, JsonLayerName.text.name() );
			// Text and shape layers store a single action object under the action key, not an
			// array.
			json.put( JsonProjectNames.action, encode( layer.getAction() ) );
	}

	private void encode( JSONObject jsonObject, LayerShape layer ) throws Throwable {
		JsonWrapper json = new JsonWrapper( jsonObject );
			json.put( JsonProjectNames.type, JsonLayerName.shape.name() );
			json.put( JsonProjectNames.action, encode( layer.getAction() ) );
	}

	private void encode( JSONObject jsonObject, LayerGroup layerGroup ) throws Throwable {
		JsonWrapper json = new JsonWrapper( jsonObject );
			json.put( JsonProjectNames.type, JsonLayerName.group.name() );
		JSONArray jsonArray = new JSONArray();
			json.put( JsonProjectNames.layers, jsonArray );
			// Each child goes back through encode(Layer), so nested groups produce nested layers
			// arrays whose depth follows the group nesting.
			for ( Layer layer : layerGroup.getLayers() ) {
				jsonArray.put( encode( layer ) );
			}
	}

	/**
	 * Writes the nine values that Matrix.getValues fills in row-major order, e.g. the identity
	 * matrix becomes [1,0,0,0,1,0,0,0,1]; it is static, so it needs no encoder instance.
	 */
	static public JSONArray encode( Matrix matrix ) throws JSONException {
		if ( matrix == null ) {
			return null;
		}
		float[] mat = new float[ 9 ];
		matrix.getValues( mat );
		JSONArray jarray = new JSONArray();
		for ( float f : mat ) {
			jarray.put( f );
		}
		return jarray;
	}

	/**
	 * Returns the constant's declared name, so a reader can map it back with Enum.valueOf; null
	 * maps to null.
	 */
	private <T extends Enum> String getName ( T enumInstance ) {
		return enumInstance == null ? null : enumInstance.name();
	}

	/**
	 * Unlike the inline encoders, this returns a String: the resource is handed to the
	 * ResourceManager and only the string it returns is kept in the JSON.
	 */
	private String encode( SerializableResource serializableResource ) {
		return resourceManager.addResource( serializableResource );
	}

	/**
	 * The region, paint and path overloads likewise hand their argument to the DataManager and
	 * return the string it gives back.
	 */
	private String encode( SerializableRegion serializableRegion ) {
		return dataManager.addRegion( serializableRegion );
	}

	private String encode( SerializablePaint serializablePaint ) {
		return dataManager.addPaint( serializablePaint );
	}

	private String encode( SerializablePath path ) {
		return dataManager.addPath( path );
	}
}
