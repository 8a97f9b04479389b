/*
 * A base editor tool that turns one touch gesture on the world into either a transform of an
 * existing object or the drawing of a prototype path, and hands the gesture itself to a Reshaper.
 * A new Reshaper is built on each down or long-down event. Subclasses supply what to reshape, the
 * transformation type and the prototype, and decide what happens when the gesture ends. The
 * builder field is non-null only from that down event until the matching up or cancel. While it is
 * set, screen feedback, draw preparation and dirty-rect invalidation all branch on its action
 * type.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.YetAnotherRectBuilder;
import com.fenlerel.msgs.common.serialize.SerializablePath;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.common.transform.TransformableAnchors;
import com.fenlerel.msgs.common.transform.magnets.TransformationType;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.handlers.Reshaper;
import com.fenlerel.msgs.editor.handlers.Reshaper.ActionType;

public abstract class ToolAbstractReshaper extends ToolAbstract {

	/**
	 * Anchor style used both to draw the transform handles and to size the dirty area around them,
	 * so the repainted area matches what is drawn.
	 */
	public static final TransformableAnchors.Style STYLE = TransformableAnchors.dashRect.setPrimaryColor(TransformableAnchors.colorBlue);
	/**
	 * Active gesture handler, null between gestures; onTouchOnWorld needs each gesture to start
	 * with a down or long-down so this is set before handle is called.
	 */
	private Reshaper builder;
	
	public ToolAbstractReshaper(Editor editor) {
		super(editor);
	}

	@Override
	protected void onTouchOnWorld(DetectorEvent worldEvent) {
		if (worldEvent.isDownOrLongDown()) {
			reshapePrepare(worldEvent);	
			invalidateEditor();
		}
		// Invalidating both before and after handle covers the shape's old area and its new one,
		// so a moved shape leaves no stale pixels behind.
		invalidateDirty();
		
		builder.handle(worldEvent);
		
		invalidateDirty();
		
		// The finish hooks run after the last event has been handled, so the up position is
		// applied before the subclass commits the result.
		if (worldEvent.isUpOrCancel()) {
			reshapeFinish();
		}
	}

	@Override
	public abstract void onTapOnScreen(PointF pointOnScreen);
	
	@Override
	public void prepareForDraw() {
		// Only a transform needs the subclass to prepare its object for drawing; a prototype is
		// drawn here as a plain path.
		if (builder!=null && builder.getActionType()==ActionType.transform) {
			reshapePrepTransformableForDraw();
		}
	}
	
	@Override
	public void feedbackOnScreen(Canvas canvas) {
		// Anchors are shown while idle, around whatever the subclass would pick next, or during a
		// transform; while prototyping, the dashed path is drawn instead.
		if (builder==null || builder.getActionType()!=ActionType.prototype) {
			Transformable transformable;
			if (builder==null)
				transformable = reshapeFindTransformable();
			else
				transformable = builder.getTransformable();
			if (transformable!=null)
				TransformableAnchors.draw(canvas, getZoom(), transformable, STYLE);
		}
		
		if (builder!=null && builder.getActionType()==ActionType.prototype) {
			// The prototyped path is built with the world-on-screen matrix so it is drawn in
			// screen space.
			SerializablePath path = new SerializablePath(builder.getPrototypedPath(), getWorldOnScreen());
			canvas.drawPath(path.getPath(), DrawUtils.dashedInvertPaint);
		}
	}

	public abstract Transformable reshapeFindTransformable();
	protected abstract TransformationType reshapeTransformationType();
	protected abstract SerializablePath reshapePrototype();

	/**
	 * By default nothing extra is added to the dirty area. An override returns bounds in world
	 * coordinates, because invalidateDirty maps them through world-on-screen.
	 */
	protected RectF reshapeTransformableShadowBounds() {
		return null;
	}
	
	public abstract void reshapePrepTransformableForDraw();

	public abstract void reshapePrepareTransform();

	public abstract void reshapeFinishTransform();

	protected abstract void reshapeFinishPrototype(SerializablePath prototypedPath);

	public ActionType getActionType() {
		return (builder != null) ? builder.getActionType() : null;
	}
	
	public SerializablePath getPrototypedPath() {
		return (builder == null) ? null : builder.getPrototypedPath();
	}

	private void reshapePrepare(DetectorEvent worldEvent) {
		final Transformable transformable = reshapeFindTransformable();
		final TransformationType type = reshapeTransformationType();
		SerializablePath prototype = reshapePrototype();
		
		// The action type of the returned handler decides which prepare and finish hooks run; only
		// a transform gets reshapePrepareTransform.
		builder = Reshaper.build(getWorldOnScreen(), worldEvent.getPointer(), 
				transformable, type, prototype, worldEvent.isLongDown());

		if (builder.getActionType()==ActionType.transform)
			reshapePrepareTransform();
	}
	
	/**
	 * Runs the finish hook for the current action, repaints the whole editor and then drops the
	 * builder, so feedback goes back to idle anchors.
	 */
	private void reshapeFinish() {
		if (builder.getActionType()==ActionType.transform)
			reshapeFinishTransform();
		else
		if (builder.getActionType()==ActionType.prototype)
			reshapeFinishPrototype(builder.getPrototypedPath());
		
		getEditor().invalidate();
		
		builder = null;
	}

	private void invalidateDirty() {
		// Transform dirty area: the shadow bounds are mapped to screen and then joined with the
		// anchors' on-screen area.
		if (builder.getActionType()==ActionType.transform) {
			final YetAnotherRectBuilder rectBuilder = new YetAnotherRectBuilder();
			rectBuilder.add(reshapeTransformableShadowBounds());
			rectBuilder.transform(getWorldOnScreen());
			rectBuilder.add(TransformableAnchors.invalidOnScreen(getZoom(), builder.getTransformable(), STYLE));
			getEditor().invalidate(rectBuilder.getAsRect());
		}
		else
		if (builder.getActionType()==ActionType.prototype) {
			// Prototype dirty area: the path bounds are expanded by dpToPx(5), mapped to screen
			// and rounded outward to whole pixels.
			getEditor().invalidate(GeometryUtils.toOutRect(MatrixUtils.transformToRectF(GeometryUtils.expand(builder.getPrototypedPath().getBounds(), GeometryUtils.dpToPx(5f)), getWorldOnScreen())));
		}
	}
	
}
