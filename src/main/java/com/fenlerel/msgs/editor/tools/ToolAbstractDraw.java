/*
 * Base for tools that draw into the working layer's data or mask, in one of two modes. In brush
 * mode, drawSessionPrepare builds a BrushHandler at gesture start and installs a preview paint for
 * the layer. The rectangles each event touches are then accumulated, and prepareForDraw lets the
 * handler render them. At gesture end, drawSessionRelease has the DrawTarget write the result into
 * the layer. In painter mode, paint() copies the target into the renderer's util bitmap, shows
 * that bitmap in the layer's place and drives the handleOnWorld hooks. Both modes end a gesture by
 * posting a history push that fires 500 ms later. A new gesture cancels the pending push, and
 * deactivation or state().flush() pushes it at once.
 */
package com.fenlerel.msgs.editor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;

import com.fenlerel.msgs.common.draw.CompositeShader;
import com.fenlerel.msgs.common.draw.ImageShader;
import com.fenlerel.msgs.common.draw.RectPaint;
import com.fenlerel.msgs.common.draw.ShaderPaint;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.YetAnotherRectBuilder;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.common.ui.dlg.Titled;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.ToolDeactivatedListener;
import com.fenlerel.msgs.editor.editor.ToolDisabledException;
import com.fenlerel.msgs.editor.handlers.BrushHandler;
import com.fenlerel.msgs.editor.layers.Data;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Mask;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.model.HistoryType;

public abstract class ToolAbstractDraw extends ToolAbstract implements Titled {
	
	/**
	 * Chosen once in the constructor from Target, and reused for every session of this tool.
	 */
	private final DrawTarget drawTarget;
	/**
	 * String resource read by getTitle; the painter constructors pass 0.
	 */
	private final int title;
	/**
	 * These three fields are non-null only between drawSessionPrepare and drawSessionRelease;
	 * prepareForDraw skips the brush path outside a session.
	 */
	private BrushHandler brushHandler;
	/**
	 * Grows over the whole session and gives the bounds that apply writes back.
	 */
	private YetAnotherRectBuilder builderTotal;
	/**
	 * Reset after each prepareForDraw, so it holds only the area touched since the last frame.
	 */
	private YetAnotherRectBuilder builderDirty;
	private DelayedHistoryHandler historyHandler;
	/**
	 * Painter tools draw the stroke themselves into the renderer's util bitmap through the
	 * handleOnWorld hooks and onPrepareForDraw, instead of through a BrushHandler.
	 */
	private boolean painter;
	/**
	 * True from the down event to the up event of a painter gesture, so onPrepareForDraw only runs
	 * while a gesture is in progress.
	 */
	private boolean painting;
	
	public enum Target {data, mask}
	
	/**
	 * A painter tool drawing on the layer's data.
	 */
	protected ToolAbstractDraw(Editor editor) {
		this(editor, false);
	}
	
	/**
	 * A painter tool drawing on the layer's mask when editMask is set, else on its data.
	 */
	protected ToolAbstractDraw(Editor editor, boolean editMask) {
		this(editor, 0, editMask ? Target.mask : Target.data);
		// Set after the delegated constructor returns, so it is the one flag that separates
		// painter tools from brush tools.
		this.painter = true;
	}
	
	protected ToolAbstractDraw(Editor editor, int title) {
		this(editor, title,Target.data);
	}
	
	protected ToolAbstractDraw(Editor editor, int title, final Target target) {
		super(editor);
		this.title = title;
		this.drawTarget = target== Target.data?
				new DrawTargetData() : new DrawTargetMask();
		historyHandler = new DelayedHistoryHandler(HistoryType.draw);
		// Enablement is decided by the tools controller for this tool's target. flush pushes any
		// pending draw history at once instead of waiting for the timer.
		setToolState(new ToolStateAbstract() {
			@Override
			public void assertEnabled() throws ToolDisabledException {
				getEditor().getToolsController().assertDrawToolsEnabled(target);
			}

			@Override
			public void flush() {
				getHistoryHandler().flushDelayedHistory();
			}
		});
	}
	
	@Override
	public final void onToolActivated() {
		// Final so the subclass hook always runs first and the base activation still runs
		// afterwards.
		onDrawToolActivated();
		super.onToolActivated();
	}
	
	protected void onDrawToolActivated() {
	}
	
	@Override
	final public void onToolDeactivated(ToolDeactivatedListener listener) {
		// The pending stroke is pushed to history before the subclass hook and the listener, so a
		// tool switch never loses the last edit.
		getHistoryHandler().flushDelayedHistory();
		onDrawToolDeactivated();
		super.onToolDeactivated(listener);
	}
	
	protected void onDrawToolDeactivated() {
	}
	
	@Override
	protected void onTouchOnWorld(DetectorEvent worldEvent) {
		if (painter) {
			paint(worldEvent);
			return;
		}
		if (worldEvent.isDownOrLongDown()) {
			// Cancels a push left over from the previous stroke; drawSessionRelease posts it
			// again, which restarts the 500 ms wait.
			suspendDelayedHistory();
			drawSessionPrepare();
		}
		Rect rect = brushHandler.handle(worldEvent);
		builderDirty.add(rect);
		builderTotal.add(rect);
		// Only the screen rectangle of the area changed since the last frame is redrawn.
		getEditor().invalidate(builderDirty.getAsRect(getWorldOnScreen()));
		if (worldEvent.isUpOrCancel()) {
			// Renders the last dirty area through the handler before drawSessionRelease reads the
			// result and clears the fields.
			prepareForDraw();
			drawSessionRelease();
		}
	}
	
	@Override
	public void prepareForDraw() {
		if (painting) {
			Layer layer = getWorkingLayer();
			onPrepareForDraw(new Canvas(getRenderer().getUtil()), drawTarget instanceof DrawTargetData ? layer.getData() : layer.getMask());
		}
		if (brushHandler != null) {
			// Lets the handler draw only the area touched since the last frame, clipped to the
			// project clipper, then starts a fresh dirty set for the next frame.
			Rect dirty = builderDirty.getAsRect();
			brushHandler.draw(dirty, getClipperRegion());
			builderDirty = new YetAnotherRectBuilder();
		}
	}
	
	@Override
	public void onTapOnScreen(PointF pointF) {
		if (painter) {
			handleTapOnWorld(MatrixUtils.transform(pointF, getScreenOnWorld()));
			return;
		}
		// A brush tap runs a whole session at once: prepare, one stamp whose bounds go into
		// builderTotal, release, then the delayed history push.
		suspendDelayedHistory();
		drawSessionPrepare();
		PointF pointerOnWorld = MatrixUtils.transform(pointF, getScreenOnWorld());
		Rect bounds = brushHandler.tap(pointerOnWorld);
		builderTotal.add(bounds);
		drawSessionRelease();
		postDelayedHistory();
	}
	
	/**
	 * Brush tools build the handler of each draw session here; painter tools never get here.
	 */
	protected BrushHandler build() {
		// Only drawSessionPrepare calls this, and it is reached only when painter is false.
		throw new UnsupportedOperationException(getClass().getName() + " draws through its hooks");
	}
	
	/**
	 * One gesture of a painter tool: the util bitmap starts as a copy of the data or mask being
	 * edited and is shown in the layer's place until the gesture ends, when the tool reads the
	 * result back from it.
	 */
	private void paint(DetectorEvent worldEvent) {
		Layer layer = getWorkingLayer();
		if (worldEvent.isDownOrLongDown()) {
			suspendDelayedHistory();
			Bitmap util = getRenderer().getUtil();
			// Cleared first, so nothing from an earlier use of util shows through the copy.
			util.eraseColor(0);
			if (drawTarget instanceof DrawTargetData) {
				layer.getData().draw(new Canvas(util));
				// For the data target, util stands in for the layer's data and is combined with
				// the cached mask pixels when the layer uses a mask, in the mask's mode.
				getRenderer().setLayerPaint(layer, new RectPaint(getProject().getBounds(), new ShaderPaint(
						CompositeShader.create(
								new ImageShader(util),
								layer.useMask() ? Pixels.toShader(getRenderer().getOrCreatePixels(layer.getMask())) : null,
								Mask.modeOrDefault(layer.getMask())))));
			} else {
				// If there is no mask, util stays transparent and the gesture starts from an empty
				// mask.
				if (layer.getMask() != null) {
					layer.getMask().draw(new Canvas(util));
				}
				// For the mask target, the cached data pixels are shown through util acting as the
				// mask.
				getRenderer().setLayerPaint(layer, new RectPaint(getProject().getBounds(), new ShaderPaint(
						CompositeShader.create(
								Pixels.toShader(getRenderer().getOrCreatePixels(layer.getData())),
								new ImageShader(util),
								Mask.modeOrDefault(layer.getMask())))));
			}
			painting = true;
			handleOnWorldStart(worldEvent);
		} else if (worldEvent.isUpOrCancel()) {
			// The last part of the stroke is drawn into util before the tool reads it back.
			prepareForDraw();
			// Cleared only after prepareForDraw, so that final call still reaches
			// onPrepareForDraw.
			painting = false;
			handleOnWorldUp(worldEvent);
			// Restores the renderer's normal paint for the layer once handleOnWorldUp has read
			// util back.
			getRenderer().resetLayerPaint(layer);
			getEditor().invalidate();
			postDelayedHistory();
		} else {
			handleOnWorldMove(worldEvent);
		}
	}
	
	protected void handleOnWorldStart(DetectorEvent worldEvent) {
	}
	
	protected void handleOnWorldMove(DetectorEvent worldEvent) {
	}
	
	protected void handleOnWorldUp(DetectorEvent worldEvent) {
	}
	
	/**
	 * Draws the painter's work into the util bitmap before each frame; original is the data or
	 * mask being edited.
	 */
	public void onPrepareForDraw(Canvas utilCanvas, Data original) {
	}
	
	public void handleTapOnWorld(PointF pointOnWorld) {
	}
	
	public void assertToolEnabled() throws ToolDisabledException {
		state().assertEnabled();
	}
	
	protected void invalidateWorldRect(Rect rect) {
		// Converts a world rectangle to screen space before invalidating, because the editor
		// invalidates in screen coordinates.
		getEditor().invalidate(new YetAnotherRectBuilder().add(rect).transform(getWorldOnScreen()).getAsRect());
	}
	
	protected void invalidateWorldRect(RectF rect) {
		getEditor().invalidate(new YetAnotherRectBuilder().add(rect).transform(getWorldOnScreen()).getAsRect());
	}
	
	@Override
	public String getTitle(Context context) {
		return context.getString(title);
	}
	
	/**
	 * Opens a brush session: a fresh handler and fresh builders, then a cleared util bitmap. The
	 * target copies its current pixels into util and returns the preview paint that replaces the
	 * layer's paint until release.
	 */
	private void drawSessionPrepare() {
		brushHandler = build();
		builderDirty = new YetAnotherRectBuilder();
		builderTotal = new YetAnotherRectBuilder();
		getRenderer().getUtil().eraseColor(0);
		Layer layer = getWorkingLayer();
		RectPaint drawPaint = drawTarget.prepare(new DrawTargetParams(
				getRenderer().getOrCreatePixels(layer.getData()),
				layer.useMask() ? getRenderer().getOrCreatePixels(layer.getMask()) : null,
				Mask.typeOrDefault(layer.getMask()),
				getProject().getBounds(),
				getRenderer().getUtil(),
				brushHandler));
		getRenderer().setLayerPaint(layer, drawPaint);
	}
	
	private void drawSessionRelease() {
		Layer layer = getWorkingLayer();
		// Writes the result over builderTotal's bounds with parameters rebuilt from the layer. It
		// then drops the preview paint, releases the handler and nulls the session fields.
		drawTarget.apply(layer, builderTotal.getAsRect(), new DrawTargetParams(
				getRenderer().getOrCreatePixels(layer.getData()),
				layer.useMask() ? getRenderer().getOrCreatePixels(layer.getMask()) : null,
				Mask.typeOrDefault(layer.getMask()),
				getProject().getBounds(),
				getRenderer().getUtil(),
				brushHandler));
		getRenderer().resetLayerPaint(layer);
		brushHandler.release();
		builderTotal = null;
		builderDirty = null;
		brushHandler = null;
		getEditor().invalidate();
		postDelayedHistory();
	}
	
	public DelayedHistoryHandler getHistoryHandler() {
		return historyHandler;
	}
	
	public void postDelayedHistory() {
		// Each call restarts the 500 ms wait, so quick successive strokes produce a single history
		// push.
		getHistoryHandler().postHistoryDelayed();
	}
	
	public void suspendDelayedHistory() {
		getHistoryHandler().suspendDelayedHistory();
	}
	
	private static interface DrawTarget {
		RectPaint prepare(DrawTargetParams rendererUtil);
		void apply(Layer layer, Rect bounds, DrawTargetParams params);
	}
	
	/**
	 * prepare stores the overlay shader that apply later draws with; the single per-tool instance
	 * relies on each apply following its own prepare.
	 */
	private static class DrawTargetData implements DrawTarget {
		private Shader shader;
		/*
		Shader order:
		Original Pixels (old data)
		Brush Preview (Brush Handler overlay)
		Mask (if any) - mask picks out that part of data clear data above, that part of Pixels below.
		 */
		@Override
		public RectPaint prepare(DrawTargetParams params) {
			// util receives the old data. The preview is util combined with the handler overlay in
			// the handler's mode, and that result is combined with the mask in the mask type's
			// mode.
			params.getCachedData().draw(new Canvas(params.getUtil()));
			this.shader = params.getHandler().prepareOverlay(params.getProjectBounds().width(), params.getProjectBounds().height());
			return new RectPaint(params.getProjectBounds(), new ShaderPaint(
							CompositeShader.create(
									CompositeShader.create(
											new ImageShader(params.getUtil()),
											shader,
											params.getHandler().getMode()),
									Pixels.toShader(params.getCachedMask()),
									params.getMaskType().getMode())));
		}
		
		@Override
		public void apply(Layer layer, Rect bounds, DrawTargetParams params) {
			// New pixels are allocated from the project bounds, the old data bounds and the stroke
			// bounds. The old data is drawn in, and the overlay is drawn on top in the handler's
			// mode.
			Pixels newData = Pixels.fromBounds(params.getProjectBounds(), params.getCachedData().getWorldBounds(), bounds);
			params.getCachedData().draw(newData.createWorldCanvas());
			newData.createWorldCanvas().drawPaint(new ShaderPaint(shader, params.getHandler().getMode()));
			layer.setData(newData);
		}
	}
	
	private static class DrawTargetMask implements DrawTarget {
		/*
		Shader order:
		Original Pixels (data)
		Brush Preview (Brush Handler overlay) NOTE: transparent over mask will be same data as on screen
		Mask (paint to toolcontext util) - user sees wysiwig.
		 */
		private Shader shader;
		@Override
		public RectPaint prepare(DrawTargetParams params) {
			Pixels.draw(params.getCachedMask(), new Canvas(params.getUtil()));
			this.shader = params.getHandler().prepareOverlay(params.getProjectBounds().width(), params.getProjectBounds().height());
			return new RectPaint(params.getCachedData().getWorldBounds(), new ShaderPaint(
									CompositeShader.create(
											Pixels.toShader(params.getCachedData()),
											CompositeShader.create(
													new ImageShader(params.getUtil()),
													shader,
													params.getHandler().getMode()),
											params.getMaskType().getMode())));
		}
		
		@Override
		public void apply(Layer layer, Rect bounds, DrawTargetParams params) {
			// A missing mask passes null bounds, so the new mask's area comes from the project and
			// stroke bounds alone.
			Pixels newMask = Pixels.fromBounds(params.getProjectBounds(), bounds, params.getCachedMask()==null? null : params.getCachedMask().getWorldBounds());
			Pixels.draw(params.getCachedMask(), newMask.createWorldCanvas());
			newMask.createWorldCanvas().drawPaint(new ShaderPaint(shader, params.getHandler().getMode()));
			// The layer gets a new Mask that keeps the earlier mask type around the edited pixels.
			layer.setMask(new Mask(params.getMaskType(), newMask));
		}
	}
	
	/**
	 * Values gathered for one prepare or apply call; they are rebuilt each time from the current
	 * layer and renderer.
	 */
	private static class DrawTargetParams {
		private Bitmap util;
		private BrushHandler handler;
		private Pixels cachedData;
		private Pixels cachedMask;
		private Mask.Type maskType;
		private Rect projectBounds;
		
		private DrawTargetParams(Pixels cachedData, Pixels cachedMask, Mask.Type maskType, Rect projectBounds, Bitmap util, BrushHandler handler) {
			this.cachedData = cachedData;
			this.cachedMask = cachedMask;
			this.maskType = maskType;
			this.projectBounds = projectBounds;
			this.util = util;
			this.handler = handler;
		}
		
		public Pixels getCachedData() {
			return cachedData;
		}
		
		public Pixels getCachedMask() {
			return cachedMask;
		}
		
		public Mask.Type getMaskType() {
			return maskType;
		}
		
		public Rect getProjectBounds() {
			return projectBounds;
		}
		
		public Bitmap getUtil() {
			return util;
		}
		
		public BrushHandler getHandler() {
			return handler;
		}
	}
	
	/**
	 * Merges the pushes from several gestures into one. Each post sets pending and restarts a 500
	 * ms timer, and flush runs the push at once if one is owed. For example, strokes ending at 0
	 * ms and 300 ms give a single push at about 800 ms. suspend cancels the timer but leaves
	 * pending set, so a later flush still pushes.
	 */
	private class DelayedHistoryHandler implements Runnable {
		private boolean pending;
		private HistoryType type;
		private Handler handler;
		
		public DelayedHistoryHandler(HistoryType type) {
			this.type = type;
			// The no-argument Handler uses the looper of the thread that constructs the tool.
			handler = new Handler();
		}
		
		public HistoryType getType() {
			return type;
		}
		
		public void setType(HistoryType type) {
			this.type = type;
		}
		
		public synchronized void suspendDelayedHistory() {
			handler.removeCallbacks(this);
		}
		
		public synchronized void postHistoryDelayed() {
			pending = true;
			handler.removeCallbacks(this);
			handler.postDelayed(this, 500);
		}
		
		public synchronized void flushDelayedHistory() {
			handler.removeCallbacks(this);
			if (pending) {
				run();
			}
		}
		
		@Override
		synchronized public void run() {
			// pending is cleared before the push, so a flush that follows the timed run does not
			// push twice.
			pending = false;
			pushHistory(type);
		}
	}
}
