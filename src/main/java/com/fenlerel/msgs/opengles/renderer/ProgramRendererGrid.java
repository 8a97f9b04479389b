/*
 * Lays out a list of textured renderer items as a grid of cells with numColumns columns on a GL
 * view, lets the user scroll it vertically, and on a tap animates the world-to-surface matrix so
 * that one cell fills the view. getRectOnWorld derives every cell rectangle from the view width
 * and the primary texture's aspect ratio, and onSurfaceChanged pushes those bounds to the items.
 * selectedIndex is the shared state: updateDetector installs a ScrollHandler when it is -1 and a
 * TapHandler otherwise, and startAnimation uses it to decide which cells stay visible.
 * gridPosition keeps the last scroll matrix so restoreGrid can animate back to it. An optional
 * TitlesView overlay draws captions in screen space using the same matrix.
 */
package com.fenlerel.msgs.opengles.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.ArrayList;
import java.util.List;

public class ProgramRendererGrid extends RendererView implements Renderer.OnSurfaceChangedListener {
	public static final MsgsLogger logger = MsgsLogger.get(ProgramRendererGrid.class);

	/**
	 * With restoreState, releasing a touch on the zoomed cell returns to the grid. With
	 * showOriginal, touch-down shows the original image layer and releasing switches back to the
	 * cell.
	 */
	public static enum TapAction {
		restoreState,
		showOriginal,
	}

	protected int numColumns = 3;
	protected int gapX = GeometryUtils.dpToPx(5);
	protected int gapY = GeometryUtils.dpToPx(5);
	private Matrix gridPosition = new Matrix();
	private int selectedIndex = -1;
	private List<TexturedRendererItem> gridLayers = new ArrayList<TexturedRendererItem>();
	private List<String> layerNames = new ArrayList<String>();
	private RendererLayer originalImageLayer;
	private TapAction tapAction = TapAction.showOriginal;
	private OnPositionsInitializedListener onPositionsInitializedListener;
	private GridStateListener gridStateListener;
	private Fit preferredTexFit = null;
	private TitlesView titlesView;
	private int bottomSpacing = 0;

	/**
	 * Active only while a cell is selected: touch-down reveals the original image layer in place of
	 * the selection.
	 */
	protected class TapHandler extends RendererView.SimpleHandler {
		/**
		 * Only runs while a cell is selected, because updateDetector installs this handler only
		 * when selectedIndex is not -1, so getSelectedItem is non-null here. Returning true
		 * accepts the gesture.
		 */
		@Override public boolean start(PointF a) {
			if (getTapAction() != TapAction.restoreState) {
				originalImageLayer.setVisible(true);
				getSelectedItem().setVisible(false);
				requestRender();
			}
			return true;
		}

		@Override public void over(PointF a) {
			super.over(a);
			if (getTapAction() == TapAction.showOriginal) {
				originalImageLayer.setVisible(false);
				getSelectedItem().setVisible(true);
				requestRender();
			} else
				restoreGrid();
		}
	}

	/**
	 * Dragging scrolls the grid vertically. A release whose gesture never moved farther than 32dp
	 * counts as a tap on the cell under the finger.
	 */
	private class ScrollHandler extends RendererView.SimpleHandler {
		private boolean far;
		private Matrix original;

		@Override public boolean start(PointF a) {
			super.start(a);
			// Captures the starting matrix, and every handle call rebuilds the position from it
			// rather than adding up deltas.
			original = getRenderer().getWorldOnSurface();
			far = false;
			return true;
		}

		@Override public void over(PointF b) {
			super.over(b);
			if (!far) {
				// Uses the release point. A tap in a gap or outside the grid returns here,
				// skipping the titles invalidate and the render request.
				int rectIndex = getRectIndex(b);
				if (rectIndex == -1)
					return;
				onProgramTap(rectIndex);
			}
			if (titlesView != null) {
				titlesView.invalidate();
			}
			requestRender();
		}

		@Override public void handle(PointF a, PointF b) {
			Matrix newPos = MatrixUtils.concat(original, MatrixUtils.poly2poly(a, b));

			PointF topleft = MatrixUtils.transform(new PointF(0, 0), newPos);
			// Keeps the grid's top edge between 0 and minus the part of the content that does not
			// fit. For example, a world height of 2000, bottomSpacing 100 and a view height of
			// 1200 allow y from -900 to 0.
			float toplefty = Math.max(Math.min(topleft.y, 0f), -(getWorldHeight() + getBottomSpacing() - getHeight()));

			// Appends a translation that moves the transformed origin to (0, toplefty), which also
			// resets x to 0, so only vertical scrolling survives.
			newPos = MatrixUtils.concat(newPos, MatrixUtils.poly2poly(topleft, new PointF(0, toplefty)));

			getRenderer().setWorldOnSurface(newPos);
			// Remembered so restoreGrid can animate back to this scroll offset.
			gridPosition = newPos;

			// Sticky for the rest of the gesture: once the finger has moved more than 32dp,
			// releasing no longer selects.
			far = far || GeometryUtils.distance(a, b) > GeometryUtils.dpToPx(32);

			if (titlesView != null) {
				titlesView.invalidate();
			}
		}
	}

	public ProgramRendererGrid(Context context) {
		super(context);
		// The original image layer is added before the grid layers, so it is drawn beneath them
		// and stays hidden until a tap reveals it in place of the selected cell.
		originalImageLayer = new RendererLayer(new ProgramPrototype());
		// The primary field is already non-null here, because Java runs field initializers before
		// the constructor body even though they are declared below.
		originalImageLayer.setTexture(TexPrototype.t0, primary);
		getRenderer().addItem(originalImageLayer);
		originalImageLayer.setVisible(false);
		getRenderer().setOnSurfaceChangedListener(this);
		// selectedIndex is still -1, so this installs the ScrollHandler.
		updateDetector();
	}

	public void setPreferredTexFit(Fit preferredTexFit) {
		this.preferredTexFit = preferredTexFit;
	}
	private RendererTex primary = new RendererTex();
	private RendererTex secondary = new RendererTex();

	/**
	 * The int is resolved to a caption with getContext().getString.
	 */
	public void addItem(int name, String primary, ProgramPrototype... prototype) {
		addItem(getContext().getString(name), primary, prototype);
	}
	public void addItem(int name, ProgramPrototype... prototype) {
		addItem(getContext().getString(name), prototype);
	}
	public void addItem(String name, ProgramPrototype... prototype) {
		addItem(name, null, prototype);
	}

	/**
	 * One prototype yields a RendererLayer. Any other count yields a RendererGroup, and only a
	 * group receives the primary numeric parameter name.
	 */
	public void addItem(String name, String primary, ProgramPrototype... prototype) {
		TexturedRendererItem item;
		if (prototype.length == 1)
			item = new RendererLayer(prototype[0]);
		else
			item = new RendererGroup(prototype);

		if (primary != null && item instanceof RendererGroup) {
			((RendererGroup) item).setPrimaryNumericParam(primary);
		}
		addItem(item, name);
	}

	/**
	 * All cells share the same primary and secondary texture objects. layerNames stays
	 * index-aligned with gridLayers, and that alignment is what TitlesView relies on.
	 */
	public void addItem(TexturedRendererItem item, String name) {
		item.setTexture(TexPrototype.t0, primary);
		item.setTexture(TexPrototype.t1, secondary);
		gridLayers.add(item);
		getRenderer().addItem(item);
		layerNames.add(name);
	}

	/**
	 * Called by Renderer.onSurfaceChanged before the items react to the new size, so each item
	 * already has its bounds. Every cell has the same size, so the first cell's size is used as
	 * the target for the texture fit.
	 */
	@Override public void onSurfaceChanged(int surfaceW, int surfaceH) {
		int idx = 0;
		float cubeWidth = -1;
		float cubeHeight = -1;
		for (TexturedRendererItem layer : gridLayers) {
			RectF bounds = getRectOnWorld(idx++);
			layer.setBounds(bounds);

			if (cubeWidth == -1 || cubeHeight == -1) {
				cubeWidth = bounds.width();
				cubeHeight = bounds.height();
			}
		}

		if (preferredTexFit != null) {
			RendererTex tex = getPrimaryRendererTex();
			TexResource resource = tex.getTexResource();
			tex.getTexPosition().setPosition(Fit.buildPosition(0, false, false, cubeWidth, cubeHeight, resource.width(), resource.height(), preferredTexFit));
		}

		// Positions depend on the view width, so a selected cell is zoomed again without
		// animation. The listener is notified only once the view has a size.
		if (!(getWidth() == 0 || getHeight() == 0)) {
			if (selectedIndex != -1)
				initSelection(selectedIndex);
			requestRender();
			if (onPositionsInitializedListener != null) {
				onPositionsInitializedListener.onPositionsInitialized();
			}
		}
	}

	public OnPositionsInitializedListener getOnPositionsInitializedListener() {
		return onPositionsInitializedListener;
	}
	public void setOnPositionsInitializedListener(OnPositionsInitializedListener onPositionsInitializedListener) {
		this.onPositionsInitializedListener = onPositionsInitializedListener;
	}

	public GridStateListener getGridStateListener() {
		return gridStateListener;
	}
	public void setGridStateListener(GridStateListener gridStateListener) {
		this.gridStateListener = gridStateListener;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * The titles overlay is hidden with post so the visibility change runs on the view's UI
	 * thread. When the zoom animation finishes, the original image layer is aligned with the
	 * chosen cell, the TapHandler is installed, and the grid-state and selection listeners are
	 * called in that order.
	 */
	public void setSelectedIndex(final int selectedIndex) {
		if (getGridStateListener() != null)
			getGridStateListener().onDestroyGridStart();

		if (titlesView != null) {
			titlesView.post(new Runnable() {
				@Override public void run() {
					titlesView.setVisibility(GONE);
				}
			});
		}
		this.selectedIndex = selectedIndex;
		startAnimation(calculateSelectionPos(), false, new Runnable() {
			@Override public void run() {
				originalImageLayer.setBounds(getSelectedItem().getBounds());
				originalImageLayer.getCube().setPosOnWorld(getSelectedItem().getPosOnWorld());
				updateDetector();

				if (getGridStateListener() != null)
					getGridStateListener().onDestroyGridEnd();
				if (getOnSelectionListener() != null)
					getOnSelectionListener().onRendererProgramSelected(selectedIndex);
			}
		});
	}

	public void updateDetector() {
		if (selectedIndex == -1)
			setTouchHandler(new ScrollHandler());
		else
			setTouchHandler(new TapHandler());
	}

	/**
	 * selectedIndex is reset first, so that the end of the animation makes every cell visible and
	 * updateDetector installs the ScrollHandler. Passing showAll as true shows all cells while the
	 * view zooms out.
	 */
	public void restoreGrid() {
		selectedIndex = -1;

		if (gridStateListener != null)
			gridStateListener.onRestoreGridStart();

		startAnimation(gridPosition, true, new Runnable() {
			@Override public void run() {
				updateDetector();
				if (gridStateListener != null)
					gridStateListener.onRestoreGridEnd();
				if (titlesView != null)
					titlesView.post(new Runnable() {
						@Override public void run() {
							titlesView.setVisibility(VISIBLE);
						}
					});
			}
		});
	}

	/**
	 * Jumps straight to the zoomed state for idx without animation and without notifying
	 * listeners.
	 */
	public void initSelection(int idx) {
		selectedIndex = idx;
		originalImageLayer.setBounds(getSelectedItem().getBounds());
		originalImageLayer.getCube().setPosOnWorld(getSelectedItem().getPosOnWorld());
		updateDetector();
		getRenderer().setWorldOnSurface(calculateSelectionPos());
	}

	/**
	 * Interpolates the world matrix from its current value to posDst over 300ms, driven by the
	 * renderer's per-frame draw listener while rendering is continuous. Touch handling is off
	 * until callback installs a handler again.
	 */
	public void startAnimation(final Matrix posDst, final boolean showAll, final Runnable callback) {
		final Matrix posSrc = new Matrix(getRenderer().getWorldOnSurface());
		final long timeStart = System.currentTimeMillis();
		final long timeEnd = System.currentTimeMillis() + 300;
		setTouchHandler(null);

		if (showAll) {
			for (TexturedRendererItem item : gridLayers)
				item.setVisible(true);
		}

		getRenderer().setOnDrawListener(new Renderer.OnDrawListener() {
			@Override public void onDraw() {
				// The ratio comes from wall-clock time, so the duration does not depend on frame
				// rate; 150ms in gives r = 0.5. Clamping to 1 makes the last frame land exactly on
				// posDst.
				float r = (float)(System.currentTimeMillis() - timeStart) / (timeEnd - timeStart);
				r = Math.min(r, 1);
				Matrix mix = MatrixUtils.mix(posSrc, posDst, r);
				getRenderer().setWorldOnSurface(mix);
				if (r == 1) {
					getRenderer().setOnDrawListener(null);
					for (int i = 0; i < gridLayers.size(); i++) {
						TexturedRendererItem gridLayer = gridLayers.get(i);
						// Ends with only the selected cell visible, or every cell when none is
						// selected.
						gridLayer.setVisible(selectedIndex == -1 || selectedIndex == i );
					}
					setRenderMode(getNormalRenderMode());
					requestRender();
					callback.run();
				}
			}
		});
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * Calculates the matrix that maps the currently selected layer to bounds centered on the view.
	 */
	protected Matrix calculateSelectionPos() {

		// The zoomed cell keeps its aspect ratio and is fitted and centred in the view. For
		// example, a 300x400 cell in a 1080x1920 view has 0.75 > 0.5625, so it fits to width as
		// 1080x1440 at top 240. Cell 0 is used for the size because all cells share it.
		float maxWidth = getWidth();
		float maxHeight = getHeight();
		float rscWidth = getRectOnWorld(0).width();
		float rscHeight = getRectOnWorld(0).height();

		float dstWidth, dstHeight;
		if (rscWidth / rscHeight > maxWidth / maxHeight) {
			// fit to width
			dstWidth = maxWidth;
			dstHeight = dstWidth * rscHeight / rscWidth;
		} else {
			// fit to height
			dstHeight = maxHeight;
			dstWidth = rscWidth * dstHeight / rscHeight;
		}
		RectF posOnScreen = new RectF(
				(getWidth() - dstWidth) / 2,
				(getHeight() - dstHeight) / 2,
				(getWidth() + dstWidth) / 2,
				(getHeight() + dstHeight) / 2
		);

		RectF rectOnWorld = getRectOnWorld(selectedIndex);

		return MatrixUtils.poly2poly(rectOnWorld, posOnScreen);
	}

	public RendererTex getPrimaryRendererTex() {
		return primary;
	}

	public RendererTex getSecondaryRendererTex() {
		return secondary;
	}

	/**
	 * The width term uses integer arithmetic. With width 1080, gaps 10 and 3 columns, 1070 / 3 =
	 * 356, minus 10 gives 346. The height follows the texture aspect ratio, clamped to between 1
	 * and 2 widths, so a 1000x800 texture gives 276.8, which is raised to 346. Index 4 then has
	 * col 1 and row 1, with its left and top at 366.
	 */
	public RectF getRectOnWorld(int index) {
		float rectWidth = (getWidth() - gapX) / numColumns - gapX;
		float rectHeight = primary.getTexResource().height() * rectWidth / primary.getTexResource().width();
		rectHeight = Math.max(rectHeight, rectWidth); // make no smaller than width
		rectHeight = Math.min(rectHeight, rectWidth * 2); // and no higher than width x 2
		int col = index % numColumns;
		int row = index / numColumns;
		return new RectF(
				(gapX + rectWidth) * col + gapX, (gapY + rectHeight) * row + gapY,
				(gapX + rectWidth) * col + gapX + rectWidth, (gapY + rectHeight) * row + gapY + rectHeight
		);
	}

	private int getRectIndex(PointF a) {
		Matrix worldOnSurface = getRenderer().getWorldOnSurface();
		// Maps the touch point into world space with the inverse matrix. The first cell containing
		// it wins, and -1 means a gap or empty space.
		PointF aOnWorld = MatrixUtils.invert(a, worldOnSurface);
		for (int i = 0; i < gridLayers.size(); i++) {
			RectF rectOnWorld = getRectOnWorld(i);
			if (rectOnWorld.contains(aOnWorld.x, aOnWorld.y))
				return i;
		}
		return -1;
	}

	public float getWorldHeight() {
		RectF rectOnWorld = getRectOnWorld(0);
		// Ceiling division, so 7 cells in 3 columns make 3 rows.
		int numRows = (gridLayers.size() + numColumns - 1) / numColumns;
		return (rectOnWorld.height() + gapY) * numRows + gapY;
	}

	public void onProgramTap(int idx) {
		setSelectedIndex(idx);
	}

	public TexturedRendererItem getSelectedItem() {
		return selectedIndex == -1 ? null : gridLayers.get(selectedIndex);
	}

	public static interface OnPositionsInitializedListener {
		void onPositionsInitialized();
	}

	public static interface GridStateListener {
		void onDestroyGridStart();
		void onDestroyGridEnd();
		void onRestoreGridStart();
		void onRestoreGridEnd();
	}

	/**
	 * Called only when a selection animation has finished.
	 */
	private OnSelectionListener onSelectionListener;
	public static interface OnSelectionListener {
		void onRendererProgramSelected(int index);
	}
	public OnSelectionListener getOnSelectionListener() {
		return onSelectionListener;
	}
	public void setOnSelectionListener(OnSelectionListener onProgramSelectedListener) {
		this.onSelectionListener = onProgramSelectedListener;
	}

	public TapAction getTapAction() {
		return tapAction;
	}

	public void setTapAction(TapAction tapAction) {
		this.tapAction = tapAction;
	}

	public int getBottomSpacing() {
		return bottomSpacing;
	}
	public void setBottomSpacing(int bottomSpacing) {
		this.bottomSpacing = bottomSpacing;
	}

	/**
	 * Creates the overlay once and returns the same instance on later calls.
	 */
	public TitlesView buildTitleView() {
		if (this.titlesView == null)
			this.titlesView = new TitlesView(getContext());
		return titlesView;
	}

	/**
	 * Draws each cell's world rectangle after transforming it by the current world matrix, with a
	 * 20dp caption strip along the cell's bottom and a 1dp border. It has to be invalidated
	 * whenever that matrix changes, as ScrollHandler does.
	 */
	public class TitlesView extends View {
		private int textColor = Color.WHITE;
		private int backColor = Color.argb(120, 0, 0, 0);
		private int borderColor = Color.parseColor("#72736E");

		public TitlesView(Context context) {
			super(context);
		}

		@Override protected void onDraw(Canvas canvas) {
			Matrix matrix = new Matrix(getRenderer().getWorldOnSurface());
			for (int i = 0; i < gridLayers.size(); i++) {
				RectF rectOnWorld = getRectOnWorld(i);
				rectOnWorld = MatrixUtils.transformToRectF(rectOnWorld, matrix);
				RectF rectTitle = new RectF(rectOnWorld);
				rectTitle.top = rectTitle.bottom - GeometryUtils.dpToPx(20);
				canvas.drawRect(rectTitle, SerializablePaint.fill(backColor).getPaint());
				DrawUtils.text(GeometryUtils.dpToPx(12), textColor, layerNames.get(i), rectTitle, canvas);
				canvas.drawRect(rectOnWorld, SerializablePaint.stroke(borderColor, GeometryUtils.dpToPx(1)).getPaint());
			}
		}
	}
}
