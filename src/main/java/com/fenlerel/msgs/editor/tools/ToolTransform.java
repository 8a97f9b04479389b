/*
 * An editor tool that moves, rotates, flips and freely transforms the working layer's pixels, its
 * mask, both together, or only the part inside the active clipper. resetTarget picks a
 * TransformableTarget subclass from the layer's state and the chosen TargetType. The target's
 * prepare installs a layer paint that shows the renderer's util bitmap, and its update redraws
 * that bitmap from the current position before each draw. Touch gestures go through a Transformer
 * built on each down; every finished gesture, flip or rotate pushes a Version snapshot of the
 * position into the tool's local history. Apply writes the result into the layer and pushes editor
 * history, revert restores the starting position, and deactivation asks the user to choose between
 * them while changes are pending.
 */
package com.fenlerel.msgs.editor.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.draw.CompositeShader;
import com.fenlerel.msgs.common.draw.ImageShader;
import com.fenlerel.msgs.common.draw.RectPaint;
import com.fenlerel.msgs.common.draw.ShaderPaint;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.YetAnotherRectBuilder;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.common.transform.TransformableAnchors;
import com.fenlerel.msgs.common.transform.TransformableGroup;
import com.fenlerel.msgs.common.transform.magnets.TransformationType;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.common.ui.confirm.ConfirmListener;
import com.fenlerel.msgs.common.ui.confirm.ConfirmType;
import com.fenlerel.msgs.common.ui.confirm.ConfirmedListener;
import com.fenlerel.msgs.common.ui.confirm.Confirmer;
import com.fenlerel.msgs.common.ui.dlg.TitleAndDrawable;
import com.fenlerel.msgs.common.ui.options.Refreshable;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.ToolDeactivatedListener;
import com.fenlerel.msgs.editor.editor.ToolLocalVersion;
import com.fenlerel.msgs.editor.handlers.Transformer;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Mask;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.model.HistoryType;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.settings.Action;
import com.fenlerel.msgs.editor.settings.SettingTransform;

import java.util.Arrays;

public class ToolTransform extends ToolAbstract {
	/**
	 * Chooses what the transform moves: the layer pixels, the mask, or both together. Every
	 * constant passes 0 as its drawable, so getDrawable returns null for all three.
	 */
	public enum TargetType implements TitleAndDrawable {
		data(R.string.tb_tr_target_layer, 0), mask(R.string.tb_tr_target_mask, 0), both(R.string.tb_tr_target_layer_and_mask, 0);

		private int title;
		private int drawable;
		
		TargetType(int title, int drawable) {
			this.title = title;
			this.drawable = drawable;
		}
		
		@Override
		public String getTitle(Context context) {
			return context.getString(title);
		}

		@Override
		public Drawable getDrawable(Context context) {
			return drawable == 0 ? null : context.getResources().getDrawable(drawable);
		}
	}

	/**
	 * Base for the four kinds of target. The expected sequence is construction, prepare, any
	 * number of update calls, then apply or revert, and release when the tool finishes.
	 */
	private abstract class TransformableTarget {
		private Transformable transformable;
		private Matrix initial;

		public void setTransformable(Transformable transformable) {
			this.transformable = transformable;
			// A copy of the starting matrix, so revert can go back to it even after later
			// setPosition calls.
			this.initial = new Matrix(transformable.getPosition());
		}

		public final Transformable transformable() {
			return transformable;
		}

		public abstract void prepare();

		public abstract void update();

		public abstract void release();

		/**
		 * True when apply would change the content even with no user edits; undoRedoActivated uses
		 * it to keep apply and revert enabled.
		 */
		public abstract boolean needsNormalize();

		public abstract void apply();

		/**
		 * Default dirty area: the absolute bounds mapped through the current position into world
		 * coordinates, used by invalidateDirty.
		 */
		public RectF getExpandedWorldBounds() {
			return MatrixUtils.transformToRectF(transformable.getAbsoluteBounds(), transformable.getPosition());
		}

		public void revert() {
			transformable().setPosition(initial);
		}
	}

	/**
	 * Hears when apply and revert become available or not.
	 */
	public interface Listener {
		void onStateChanged();
	}

	private SettingTransform transformType;
	private Listener listener;

	// STATUS
	private Transformer transformer;
	private TargetType targetType = TargetType.data;

	// CACHED
	private TransformableTarget target;

	public ToolTransform(Editor editor) {
		super(editor);
		// Commits pending changes without a dialog, but only when the user earlier chose the
		// remember option in the commit dialog, whose preference key is this class name, as set in
		// onToolDeactivated.
		setToolState(new ToolStateAbstract() {
			@Override
			public void unlockQuicklyIfPossible() {
				if (Confirmer.isPreferenceYes(getContext(), ToolTransform.class.getName())) {
					if (canUndo()) {
						apply();
						ToolTransform.this.resetTarget();
						ToolTransform.this.refreshUI();
					}
				}
			}
		});
		// Holds the TransformationType passed to every Transformer, starting unlocked, and carries
		// the target radio group as its extra view.
		this.transformType = new SettingTransform(this, resourceString(R.string.tb_tr_a), null, TransformationType.unlocked, new TargetRadioGroup(getContext()));
	}

	@Override
	public void inflateOptionsAndActions(OptionsContainer container) {
		container.addAction(actionApply);
		container.addAction(actionRevert);
		container.addSeparator();
		container.addAction(new Action(R.drawable.transform_rotate_cw, resourceString(R.string.tb_tr_rcw)) {
			@Override
			public void executeAction() throws Throwable {
				rotate(90);
			}
		});
		container.addAction(new Action(R.drawable.transform_rotate_ccw, resourceString(R.string.tb_tr_rccw)) {
			@Override
			public void executeAction() throws Throwable {
				rotate(-90);
			}
		});
		container.addSeparator();
		container.addAction(new Action(R.drawable.transform_flip_vertical, resourceString(R.string.tb_tr_fv)) {
			@Override
			public void executeAction() throws Throwable {
				flip(true);
			}
		});
		container.addAction(new Action(R.drawable.transform_flip_horisontal, resourceString(R.string.tb_tr_fh)) {
			@Override
			public void executeAction() throws Throwable {
				flip(false);
			}
		});
		container.addSeparator();
		container.addSetting(transformType);
		container.addSeparator();
		// isEnabled is always true so a tap with no usable layer can explain the problem in a
		// toast instead of doing nothing.
		container.addAction(new Action(R.drawable.common_delete, resourceString(R.string.common_delete)) {
			@Override
			public boolean isEnabled() {
				return true;
			}

			@Override
			public void executeAction() throws Throwable {
				Layer workingLayer = getWorkingLayer();
				if (workingLayer == null) {
					Toast.makeText(getContext(), R.string.delete_disabled_err_no_selected_layer, Toast.LENGTH_SHORT).show();
				} else if (!getEditor().getDeleteContentController().canDelete(Arrays.asList(getWorkingLayer().getId()))) {
					Toast.makeText(getContext(), R.string.delete_cannot_remove_last_layer, Toast.LENGTH_SHORT).show();
				} else {
					Confirmer.confirm(getContext(), getContext().getString(R.string.common_delete), getContext().getString(R.string.delete_confirm_layer), new ConfirmedListener() {
						@Override
						public void confirmed() {
							// Reverting first clears the clipper and the target's layer paint and
							// restores the starting position before the layer goes away.
							revert();

							getEditor().getDeleteContentController().delete(Arrays.asList(getWorkingLayer().getId()));
						}
					});
				}
			}
		});
	}

	/**
	 * Restores the starting matrix, drops the clipper and the special layer paint, then rebuilds a
	 * fresh target and restarts local history. Nothing is pushed to editor history.
	 */
	public void revert() {
		if (target != null) {
			target.revert();
			getProjectContext().setClipper(null);
			getRenderer().resetLayerPaint(getWorkingLayer());
			
			invalidateEditor();
			resetTarget();
			refreshUI();
		}
	}

	/**
	 * Writes the transform into the layer and pushes editor history, but keeps the old target.
	 * actionApply and the quick unlock follow it with resetTarget and refreshUI; the deactivation
	 * dialog follows it with finish.
	 */
	public void apply() {
		if (target != null) {
			target.apply();
			getProjectContext().setClipper(null);
			getRenderer().resetLayerPaint(getWorkingLayer());
			pushHistory(HistoryType.transform);
		}
	}

	/**
	 * target stays null when there is no working layer, it is hidden, or the chosen content is
	 * empty. buildTarget reads getClipper before the clipper is cleared here, so a clipper target
	 * captures its region in its constructor first.
	 */
	private void resetTarget() {
		target = buildTarget();
		if (target != null) {
			target.prepare();
		}
		getProjectContext().setClipper(null);
		// The new Version holds the starting position, so canUndo is false until the next edit.
		state().resetLocalHistory(new Version());
	}

	public void flip(boolean vertical) {
		if (target != null) {
			Transformable e = target.transformable();
			if (e != null) {
				// The center comes from the current world bounds, so the flip happens in place
				// around the visible content.
				RectF rect = MatrixUtils.transformToRectF(e.getAbsoluteBounds(), e.getPosition());
				PointF center = GeometryUtils.center(rect);
				// Six points one unit around the center describe the mirror: for vertical, the
				// points above and below the center trade places while the left and right points
				// stay put; for horizontal, left and right trade places.
				Matrix transform = vertical
						? MatrixUtils.poly2poly(new float[] { center.x, center.y - 1, center.x - 1, center.y, center.x + 1, center.y, center.x, center.y + 1,
								center.x - 1, center.y, center.x + 1, center.y })
						: MatrixUtils.poly2poly(new float[] { center.x - 1, center.y, center.x, center.y - 1, center.x, center.y + 1,
								center.x + 1, center.y, center.x, center.y - 1, center.x, center.y + 1 });
				e.setPosition(MatrixUtils.concat(e.getPosition(), transform));

				state().pushLocalHistory(new Version());
				refreshUI();
				target.update();
				invalidateEditor();
			}
		}
	}

	public void rotate(int deg) {
		if (target != null) {
			Transformable e = target.transformable();
			if (e != null) {
				// As in flip, the pivot is the center of the current world bounds, so the content
				// turns in place.
				RectF rect = MatrixUtils.transformToRectF(e.getAbsoluteBounds(), e.getPosition());
				PointF c = GeometryUtils.center(rect);
				Matrix transform = MatrixUtils.rotation(deg, c.x, c.y);
				e.setPosition(MatrixUtils.concat(e.getPosition(), transform));
				target.update();
				state().pushLocalHistory(new Version());
				refreshUI();
				invalidateEditor();
			}
		}
	}

	private Action actionApply = new Action(R.drawable.common_apply, resourceString(R.string.tb_tr_apply)) {
		@Override
		public boolean isEnabled() {
			// Enabled when local history holds edits or the untouched content still needs
			// normalizing.
			return undoRedoActivated();
		}

		@Override
		public void executeAction() throws Throwable {
			apply();
			resetTarget();
			refreshUI();
		}
	};

	private Action actionRevert = new Action(R.drawable.common_reset, resourceString(R.string.common_cancel)) {
		@Override
		public boolean isEnabled() {
			return undoRedoActivated();
		}

		@Override
		public void executeAction() throws Throwable {
			revert();
		}
	};

	@Override
	public void onToolActivated() {
		super.onToolActivated();
		resetTarget();
		refreshUI();
	}

	@Override
	public void onToolDeactivated(final ToolDeactivatedListener listener) {
		// With pending changes a three-way dialog decides. ok applies, no reverts, and cancel only
		// redraws without calling finish, so the listener is not told and the tool stays active.
		if (undoRedoActivated()) {
			Confirmer.Style style = new Confirmer.Style(R.string.common_ok, R.string.common_no, R.string.common_cancel);
			style.preference = ToolTransform.class.getName();
			style.hideAlways = R.string.tool_transform_commit_always;
			
			Confirmer.confirm(getContext(), R.string.tool_transform_commit_title, R.string.tool_transform_commit_msg, style, new ConfirmListener() {
				@Override
				public void onResult(ConfirmType result) {
					switch (result) {
					case ok:
						apply();
						finish(listener);
						break;
					case no:
						revert();
						finish(listener);
						break;
					case cancel:
						invalidateEditor();
						break;
					}
				}
			});
		} else {
			// With nothing pending, the paint installed by prepare is still removed before
			// finishing.
			if (getWorkingLayer() != null) {
				getRenderer().resetLayerPaint(getWorkingLayer());
			}
			finish(listener);
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public boolean isApplyAndCancelEnabled() {
		return undoRedoActivated();
	}

	/**
	 * Tells the listener too, since every change of the local history is followed by a refresh.
	 */
	@Override
	public void refreshUI() {
		super.refreshUI();
		if (listener != null) {
			listener.onStateChanged();
		}
	}

	public TransformationType getSettings() {
		return transformType.getTransformType();
	}

	public TargetType getTransformType() {
		return targetType;
	}

	public void setTransformType(TargetType type) {
		targetType = type;
		// The same working layer is handed back to the editor after the type changes.
		getEditor().setWorkingLayerSafe(getWorkingLayer());
	}

	private boolean undoRedoActivated() {
		// Shared test behind both actions and isApplyAndCancelEnabled.
		return state().canUndo() || (target != null && target.needsNormalize());
	}

	public static final TransformableAnchors.Style STYLE = TransformableAnchors.solidCircle.setPrimaryColor(TransformableAnchors.colorBlue);

	/**
	 * release lets the target restore the layer; a clipper target writes the util bitmap back as
	 * new pixels. The listener is then called and must not be null.
	 */
	public void finish(ToolDeactivatedListener listener) {
		if (target != null) {
			target.release();
		}
		target = null;
		getProjectContext().setClipper(null);
		state().resetLocalHistory(new Version());

		listener.onToolDeactivated();
	}

	@Override
	protected void onTouchOnWorld(DetectorEvent gesture) {
		// A Transformer is built only on a down or long down and only when a target exists.
		if (gesture.isDownOrLongDown()) {
			transformPrepare(gesture);
		}
		if (transformer != null) {
			// Invalidating before and after handling repaints both the old and the new position.
			invalidateDirty();
			transformer.handle(gesture);
			invalidateDirty();
			// Up or cancel ends the gesture, and transformFinish records the new position as a
			// Version.
			if (gesture.isUpOrCancel()) {
				transformFinish();
			}
		}
	}

	@Override
	public void prepareForDraw() {
		// Runs before drawing so the util bitmap matches the current position.
		if (target != null) {
			target.update();
		}
	}

	@Override
	public void feedbackOnScreen(Canvas canvas) {
		if (target != null) {
			TransformableAnchors.draw(canvas, getZoom(), target.transformable(), STYLE);
		}
	}

	@Override
	public void onTapOnScreen(PointF point) {
		// The screen point is mapped into world coordinates before looking up a layer; a null
		// result is passed on to setWorkingLayerSafe as well.
		PointF world = MatrixUtils.transform(point, getScreenOnWorld());
		Layer found = getProject().findLayer(null, world);
		getEditor().setWorkingLayerSafe(found);
	}

	/**
	 * Invalidates the union of the target's world bounds mapped to screen and the area of its
	 * anchor handles.
	 */
	private void invalidateDirty() {
		Layer layer = getWorkingLayer();
		if (target != null) {
			YetAnotherRectBuilder builder = new YetAnotherRectBuilder();
			builder.add(target.getExpandedWorldBounds());
			builder.transform(getWorldOnScreen());
			builder.add(TransformableAnchors.invalidOnScreen(getZoom(), target.transformable(), STYLE));
			getEditor().invalidate(builder.getAsRect());
		} else if (layer != null) {
			Transformable transformable = layer.getData().buildNewTransformable();
			YetAnotherRectBuilder builder = new YetAnotherRectBuilder();
			builder.add(layer.getData().getWorldBoundsExpanded());
			builder.transform(getWorldOnScreen());
			builder.add(TransformableAnchors.invalidOnScreen(getZoom(), transformable, STYLE));
			getEditor().invalidate(builder.getAsRect());
		}
	}

	private void transformPrepare(DetectorEvent gesture) {
		if (target != null) {
			transformer = Transformer.build(getWorldOnScreen(), gesture.getPointer(), target.transformable(), transformType.getTransformType(), true);
			prepareForDraw();
		}
	}

	/**
	 * The pushed Version captures the position after the gesture. transformer is cleared only when
	 * there is a working layer.
	 */
	private void transformFinish() {
		Layer layer = getWorkingLayer();
		if (layer != null) {
			state().pushLocalHistory(new Version());
			refreshUI();
			transformer = null;
		}
	}

	/**
	 * A clipper target wins over targetType whenever the layer has non-empty world bounds and a
	 * clipper exists. Otherwise the chosen content must be non-empty; for example both with an
	 * empty mask yields null, so the tool has nothing to move.
	 */
	private TransformableTarget buildTarget() {
		TransformableTarget target = null;
		Layer l = getWorkingLayer();
		if (l != null && l.isVisible()) {
			if (!l.getData().getWorldBounds().isEmpty() && getClipper() != null) {
				target = new TransformableTargetClipper();
			} else {
				boolean dataEmpty = l.getData().getAbsoluteBounds().isEmpty();
				// A mask counts as empty when it is missing, unused, or has empty bounds.
				boolean maskEmpty = l.getMask() == null || !l.useMask() || l.getMask().getAbsoluteBounds().isEmpty();
				switch (targetType) {
				case data:
					if (!dataEmpty) {
						target = new TransformableTargetData();
					}
					break;
				case mask:
					if (!maskEmpty) {
						target = new TransformableTargetMask();
					}
					break;
				case both:
					if (!maskEmpty && !dataEmpty) {
						target = new TransformableTargetBoth();
					}
					break;
				}
			}
		}
		return target;
	}

	/**
	 * With no working layer all three are disabled; mask and both also need the layer to use its
	 * mask. TargetRadioGroup.refresh uses this.
	 */
	public boolean isTargetTypeEnabled(TargetType type) {
		boolean result = false;
		Layer l = getWorkingLayer();
		if (l != null) {
			switch (type) {
			case data:
				result = true;
				break;
			case mask:
				result = l.useMask();
				break;
			case both:
				result = l.useMask();
				break;
			}
		}
		return result;
	}

	/**
	 * Moves only the pixels inside the clipper region. The path is the region's boundary, and the
	 * transformable spans the region's bounds with an identity position, so the anchors frame the
	 * selection.
	 */
	private class TransformableTargetClipper extends TransformableTarget {
		private Path path;

		private TransformableTargetClipper() {
			Region region = getClipperRegion();
			path = region.getBoundaryPath();
			Transformable e = new Transformable.Simple(new RectF(region.getBounds()), new Matrix());
			setTransformable(e);
		}

		@Override
		public void prepare() {
			Layer l = getWorkingLayer();
			// Shows the util bitmap over the project bounds, composited with the layer's mask when
			// the mask is in use.
			getRenderer().setLayerPaint(l, new RectPaint(getProject().getBounds(), new ShaderPaint(CompositeShader.create(new ImageShader(getRenderer().getUtil()),
					l.useMask() ? Pixels.toShader(getRenderer().getOrCreatePixels(l.getMask())) : null, Mask.modeOrDefault(l.getMask())))));
		}

		@Override
		public void update() {
			Canvas canvas = new Canvas(getRenderer().getUtil());
			// Clears util fully, because SRC mode replaces pixels instead of blending.
			canvas.drawColor(0, PorterDuff.Mode.SRC);
			canvas.save();
			// First pass: the layer is drawn at its old place with the selection cut out, leaving
			// a hole where the piece came from.
			canvas.clipPath(path, Region.Op.DIFFERENCE);
			getWorkingLayer().getData().draw(canvas);
			canvas.restore();

			canvas.save();
			// Second pass: the clip is set after the matrix, so the path moves with the piece and
			// only the selected part is drawn at its new place.
			canvas.setMatrix(MatrixUtils.concat(transformable().getPosition(), canvas));
			canvas.clipPath(path);
			getWorkingLayer().getData().draw(canvas);
			canvas.restore();
		}

		@Override
		public void release() {
			// The new pixels cover the old world bounds plus the moved selection, limited to the
			// project bounds, so the moved piece is kept within the project.
			YetAnotherRectBuilder builder = new YetAnotherRectBuilder();
			builder.add(getWorkingLayer().getData().getWorldBounds());
			builder.add(GeometryUtils.getBounds(transformable()));
			builder.clip(getProject().getBounds());
			Rect rect = builder.getAsRect();
			Pixels pixels = Pixels.fromRect(rect);
			// The util bitmap is copied at the world origin, and it becomes the layer's data.
			pixels.createWorldCanvas().drawBitmap(getRenderer().getUtil(), 0, 0, null);
			getWorkingLayer().setData(pixels);
			getRenderer().resetLayerPaint(getWorkingLayer());
		}

		@Override
		public boolean needsNormalize() {
			return false;
		}

		@Override
		public void apply() {
			// The layer cuts the path-shaped piece and pastes it through the current matrix, sized
			// to the project.
			getWorkingLayer().cutAndPaste(getProjectContext().getProject().getSize(), path, transformable().getPosition());
			getProjectContext().setClipper(null);
		}
	}

	/**
	 * Moves the layer's data directly; its transformable is built from the data, so position
	 * changes show in the layer at once.
	 */
	private class TransformableTargetData extends TransformableTarget {
		private TransformableTargetData() {
			setTransformable(getWorkingLayer().getData().buildNewTransformable());
		}

		@Override
		public void update() {
			getRenderer().getUtil().eraseColor(0);
			getWorkingLayer().getData().draw(new Canvas(getRenderer().getUtil()));
		}

		@Override
		public void release() {
			getRenderer().resetLayerPaint(getWorkingLayer());
		}

		@Override
		public boolean needsNormalize() {
			return getWorkingLayer().getData().needsNormalize(getProject().getProjectBounds());
		}

		@Override
		public void apply() {
			// normalize returns new data fitted to the project bounds, which replaces the layer's
			// data.
			getWorkingLayer().setData(getWorkingLayer().getData().normalize(getProject().getProjectBounds()));
		}

		@Override
		public RectF getExpandedWorldBounds() {
			return getWorkingLayer().getData().getWorldBoundsExpanded();
		}

		@Override
		public void prepare() {
			getRenderer().setLayerPaint(getWorkingLayer(), new RectPaint(getProject().getBounds(), new ShaderPaint(CompositeShader.create(new ImageShader(getRenderer().getUtil()),
					getWorkingLayer().useMask() ? Pixels.toShader(getRenderer().getOrCreatePixels(getWorkingLayer().getMask())) : null, Mask.modeOrDefault(getWorkingLayer().getMask())))));
		}
	}

	/**
	 * Moves only the mask; the layer's pixels stay fixed.
	 */
	private class TransformableTargetMask extends TransformableTarget {
		private TransformableTargetMask() {
			Transformable eMask = getWorkingLayer().getMask().buildNewTransformable();
			setTransformable(eMask);
		}

		@Override
		public void prepare() {
			Layer l = getWorkingLayer();
			// Roles are swapped compared with the data target: the layer's pixels serve as the
			// image and util, holding the moving mask, serves as the mask. The paint covers only
			// the data's world bounds.
			getRenderer().setLayerPaint(l, new RectPaint(l.getData().getWorldBounds(), new ShaderPaint(CompositeShader.create(Pixels.toShader(getRenderer().getOrCreatePixels(l.getData())),
					l.useMask() ? new ImageShader(getRenderer().getUtil()) : null, Mask.modeOrDefault(l.getMask())))));
		}

		@Override
		public void update() {
			if (getWorkingLayer() == null || getWorkingLayer().getMask() == null) {
				System.out.println("wtf?");
			}

			getRenderer().getUtil().eraseColor(0);
			getWorkingLayer().getMask().draw(new Canvas(getRenderer().getUtil()));
		}

		@Override
		public void release() {
			getRenderer().resetLayerPaint(getWorkingLayer());
		}

		@Override
		public boolean needsNormalize() {
			// Only the mask is checked, since only the mask moves.
			return getWorkingLayer().getMask().needsNormalize(getProject().getProjectBounds());
		}

		@Override
		public void apply() {
			getWorkingLayer().setMask(getWorkingLayer().getMask().normalize(getProject().getProjectBounds()));
		}
	}

	/**
	 * Moves data and mask together through one group, so both get the same position.
	 */
	private class TransformableTargetBoth extends TransformableTarget {
		private TransformableTargetBoth() {
			Layer l = getWorkingLayer();
			Transformable eData = l.getData().buildNewTransformable();
			Transformable eMask = l.getMask().buildNewTransformable();
			setTransformable(new TransformableGroup(eData, eMask));
		}

		@Override
		public void prepare() {
			Layer l = getWorkingLayer();
			// Shows util alone, with no mask shader, because update already composites the mask
			// into util.
			getRenderer().setLayerPaint(l, new RectPaint(getProject().getBounds(), new ShaderPaint(new ImageShader(getRenderer().getUtil()))));
		}

		@Override
		public void release() {
			getRenderer().resetLayerPaint(getWorkingLayer());
		}

		@Override
		public boolean needsNormalize() {
			Rect maxBounds = getProject().getProjectBounds();
			// Either part being out of the project bounds is enough to enable apply.
			return getWorkingLayer().getData().needsNormalize(maxBounds) || getWorkingLayer().getMask().needsNormalize(maxBounds);
		}

		@Override
		public void apply() {
			Rect maxBounds = getProject().getProjectBounds();
			getWorkingLayer().setData(getWorkingLayer().getData().normalize(maxBounds));
			getWorkingLayer().setMask(getWorkingLayer().getMask().normalize(maxBounds));
		}

		@Override
		public void update() {
			getRenderer().getUtil().eraseColor(0);
			Layer l = getWorkingLayer();
			Canvas canvas = new Canvas(getRenderer().getUtil());
			Mask mask = l.getMask();
			l.getData().draw(canvas);
			// The mask is applied over the whole util bitmap with its type's PorterDuff mode, and
			// only when it has a bitmap.
			if (mask.getBitmap() != null) {
				Paint paint = new Paint();
				paint.setShader(Pixels.toShader(mask));
				paint.setXfermode(new PorterDuffXfermode(mask.getType().getMode()));
				canvas.drawPaint(paint);
			}
		}
	}

	/**
	 * Local history entry: the target position at push time. load puts it back on the current
	 * target and redraws; release has nothing to free.
	 */
	private class Version implements ToolLocalVersion {
		private Matrix position;

		public Version() {
			// With no target, the identity matrix is stored, as happens in finish just after
			// target is cleared.
			this.position = target == null ? new Matrix() : target.transformable().getPosition();
		}

		@Override
		public void load() {
			target.transformable().setPosition(position);
			target.update();
			refreshUI();
			invalidateEditor();
		}

		@Override
		public void release() {
		}
	}
	
	/**
	 * Radio buttons for TargetType. A checked change sets targetType and hands the working layer
	 * back to the editor; refresh copies targetType and isTargetTypeEnabled back into the buttons.
	 */
	private class TargetRadioGroup extends FrameLayout implements Refreshable {
		private RadioGroup targetRadioGroup;
		private RadioButton targetLayer;
		private RadioButton targetMask;
		private RadioButton targetBoth;
		
		public TargetRadioGroup(Context context) {
			super(context);
			LayoutInflater.from(getContext()).inflate(R.layout.toolbar_transform_target, this);
			targetRadioGroup = (RadioGroup) findViewById(R.id.targetRadioGroup);
			targetLayer = (RadioButton) targetRadioGroup.findViewById(R.id.target_layer);
			targetMask = (RadioButton) targetRadioGroup.findViewById(R.id.target_mask);
			targetBoth = (RadioButton) targetRadioGroup.findViewById(R.id.target_both);			
			targetRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (targetLayer.isChecked()) {
						targetType = TargetType.data;
					}
					if (targetMask.isChecked()) {
						targetType = TargetType.mask;
					}
					if (targetBoth.isChecked()) {
						targetType = TargetType.both;
					}
					
					getEditor().setWorkingLayerSafe(getWorkingLayer());
				}
			});
			// Syncs the buttons with the current type as soon as they are created.
			refresh();
		}

		@Override
		public void refresh() {
			targetLayer.setChecked(targetType == TargetType.data);
			targetMask.setChecked(targetType == TargetType.mask);
			targetBoth.setChecked(targetType == TargetType.both);
			
			targetLayer.setEnabled(isTargetTypeEnabled(TargetType.data));
			targetMask.setEnabled(isTargetTypeEnabled(TargetType.mask));
			targetBoth.setEnabled(isTargetTypeEnabled(TargetType.both));
		}
	};
}
