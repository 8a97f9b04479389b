/*
 * Renders a grid of camera previews, one cell per DESCRIPTORS entry, each passing the camera feed
 * through its chain of programs. Selecting a cell zooms it to cover the view and hands touches to
 * the supplied handler. init binds the camera as the primary texture and subscribes to live-view
 * orientation changes. After that, any change of rotation, surface size or orientation runs
 * updatePreviewPosition, which recomputes how the preview frame is rotated and cropped into one
 * cell. Cell rectangles come from getRectOnWorld, which splits the renderer into equal cells
 * separated by gaps.
 */
package com.fenlerel.msgs.capture.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.opengles.camera.CameraLoader;
import com.fenlerel.msgs.opengles.camera.sonyremote.SonyCameraEventObserver;
import com.fenlerel.msgs.opengles.renderer.Fit;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype;
import com.fenlerel.msgs.opengles.renderer.ProgramRendererGrid;
import com.fenlerel.msgs.opengles.renderer.PrototypesDescriptor;
import com.fenlerel.msgs.opengles.renderer.RendererView;
import com.fenlerel.msgs.opengles.renderer.TexResource;

@SuppressLint("ViewConstructor")
public class CameraView extends ProgramRendererGrid {
	private static final String TAG = CameraView.class.getSimpleName();

	public static final ProgramPrototype[] PROTOTYPES = new ProgramPrototype[]{new ProgramPrototype(), new ProgramPrototype.LuminosityBlend(), new ProgramPrototype.Sketch(), new ProgramPrototype.Posterize(),
			new ProgramPrototype.HighlightShadow(), new ProgramPrototype.Emboss(), new ProgramPrototype.EdgeDetection(), new ProgramPrototype.Pixelation(), new ProgramPrototype.Exposure()};

	/**
	 * Each entry pairs a label with a chain of program prototypes. Every entry after the first
	 * also names one parameter, such as "threshold", as the one to expose; cartoonize and
	 * posterize chain several programs.
	 */
	public static final PrototypesDescriptor[] DESCRIPTORS = {new PrototypesDescriptor(R.string.filter_plain, new ProgramPrototype()),
			new PrototypesDescriptor(R.string.filter_cartoonize, 0, "threshold", new ProgramPrototype.Median(), new ProgramPrototype.Outline()),
			new PrototypesDescriptor(R.string.filter_sketch, 0, "edgeStrength", new ProgramPrototype.Sketch()),
			new PrototypesDescriptor(R.string.filter_posterize, 0, "colorLevels", new ProgramPrototype.Median(), new ProgramPrototype.Posterize(), new ProgramPrototype.Saturation(2f)),
			new PrototypesDescriptor(R.string.filter_bumpy, 0, "lineSize", new ProgramPrototype.Emboss()),
			new PrototypesDescriptor(R.string.filter_pixy, 0, "pixel", new ProgramPrototype.Pixelation()),
			new PrototypesDescriptor(R.string.filter_sepia, 0, "intensity", new ProgramPrototype.Sepia()),
			new PrototypesDescriptor(R.string.filter_alien, 0, "hueAdjust", new ProgramPrototype.Hue()),
			new PrototypesDescriptor(R.string.filter_glee, 0, "saturation", new ProgramPrototype.Saturation()),
			new PrototypesDescriptor(R.string.filter_tiling, 0, "tileSize", new ProgramPrototype.Tiling())};

	/**
	 * Rows are set equal to the inherited column count, so the grid has as many rows as columns.
	 */
	private int numRows = numColumns;

	private CameraLoader cameraLoader;

	private RendererView.TouchHandler touchHandler;

	private int addedRotation = 0;

	public CameraView(Context context, RendererView.TouchHandler touchHandler, CameraLoader cameraLoader, int selectedFilterIndex) {
		super(context);

		this.cameraLoader = cameraLoader;

		for (PrototypesDescriptor descriptor : DESCRIPTORS) {
			addItem(descriptor.getPrototypeLabel(), descriptor.getPrimaryParam(), descriptor.getPrototypes());
		}

		getRenderer().setClearColor(Color.parseColor("#333333"));
		setNormalRenderMode(1);
		setRenderMode(1);
		this.touchHandler = touchHandler;

		initSelection(selectedFilterIndex);
	}

	@Override
	public void updateDetector() {
		// With a cell selected, touches go to the handler given at construction; with none
		// selected (-1), the grid's own detector handles them.
		if (getSelectedIndex() != -1) {
			setTouchHandler(touchHandler);
		} else {
			super.updateDetector();
		}
	}

	@Override
	protected Matrix calculateSelectionPos() {
		// Cell 0 serves as the aspect reference, since getRectOnWorld gives every cell the same
		// size.
		float dx, dw, maxWidth = getWidth(), maxHeight = getHeight(), dy, dh, rscWidth = getRectOnWorld(0).width(), rscHeight = getRectOnWorld(0).height();
		int floatErrTolerance = GeometryUtils.dpToPx(5);

		// Cover fit: the zoomed cell fills the view on one axis and overflows on the other, with 5
		// dp extra so no edge is left uncovered. For example, with a 1000x500 view and a 300x100
		// cell, 3 > 2, so dh = 500 + t and dw = 3·dh, centered with a negative dx.
		if (rscWidth / rscHeight > maxWidth / maxHeight) {
			dh = maxHeight + floatErrTolerance;
			dw = dh * rscWidth / rscHeight;
		} else {
			dw = maxWidth + floatErrTolerance;
			dh = dw * rscHeight / rscWidth;
		}

		dy = (getHeight() - dh) / 2;
		dx = (getWidth() - dw) / 2;

		RectF posOnScreen = new RectF(dx, dy, (getWidth() + dw) / 2, (getHeight() + dh) / 2);
		RectF rectOnWorld = getRectOnWorld(getSelectedIndex());
		// Maps the selected cell's world rectangle onto that centered screen rectangle.
		return MatrixUtils.poly2poly(rectOnWorld, posOnScreen);
	}

	@Override
	public RectF getRectOnWorld(int i) {
		// Cells are indexed row by row; with 3 columns, i = 5 gives row 1, column 2.
		int y = i / numColumns;
		int x = i % numColumns;

		return new RectF((gapX + getCubeWidth()) * x + gapX, (gapY + getCubeHeight()) * y + gapY, (gapX + getCubeWidth()) * x + gapX + getCubeWidth(), (gapY + getCubeHeight()) * y + gapY + getCubeHeight());
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		super.onSurfaceChanged(width, height);
		// Repositions only while the camera is held, since updatePreviewPosition reads its preview
		// size.
		if (!cameraLoader.isCameraReleased()) {
			updatePreviewPosition();
		}
	}

	public void setAddedRotation(int newAddedRotation) {
		// snap to the nearest multiple of 90 degrees
		int tempAddedRotation = ((newAddedRotation + 45) % 360) / 90 * 90;
		if (tempAddedRotation == 90 || tempAddedRotation == 270) {
			tempAddedRotation = (tempAddedRotation + 180) % 360;
		}

		// Recomputes the preview position only when the snapped value actually changes, not on
		// every call.
		if (addedRotation != tempAddedRotation) {
			addedRotation = tempAddedRotation;
			updatePreviewPosition();
			Log.d(TAG, "Added rot " + tempAddedRotation);
		}
	}

	public void init() {
		// Must run before the cells show the camera; the listener then keeps the position in step
		// with live-view rotation.
		getPrimaryRendererTex().setTexResource(TexResource.fromCamera(cameraLoader));

		cameraLoader.setOnOrientationChangedListener(new SonyCameraEventObserver.OnLiveviewChangedListener() {

			@Override
			public void onLiveviewOrientationChanged(int rotation) {
				updatePreviewPosition();
			}
		});

		updatePreviewPosition();
	}

	public int getCubeWidth() {
		// Integer division drops the remainder; for example, width 1000, 3 columns and gap 10 give
		// (1000 - 30 - 10) / 3 = 320.
		return (getRenderer().getWidth() - numColumns * gapX - gapX) / numColumns;
	}

	public int getCubeHeight() {
		return (getRenderer().getHeight() - numRows * gapY - gapY) / numRows;
	}

	private void updatePreviewPosition() {
		if (cameraLoader.getCameraInstance() != null) {
			// Locks the camera object so the released check and preview-size reads happen
			// together, relative to other code that locks the same object.
			synchronized (cameraLoader.getCameraInstance()) {
				// A zero-size surface would give zero cube sizes, so positioning waits until the
				// renderer has been sized.
				if (!cameraLoader.isCameraReleased() && getRenderer().getWidth() != 0 && getRenderer().getHeight() != 0) {
					int w = cameraLoader.getCameraInstance().getPreviewSize().width;
					int h = cameraLoader.getCameraInstance().getPreviewSize().height;

					// Adds the snapped extra rotation to the camera's own rotation, then crops the
					// w x h preview to fill one cell.
					float[] position = Fit.buildPosition(cameraLoader.getRotationDegrees() + addedRotation, cameraLoader.getFlipVertical(), cameraLoader.getFlipHorisontal(), getCubeWidth(), getCubeHeight(), w, h,
							Fit.crop);

					getPrimaryRendererTex().getTexPosition().setPosition(position);
				}
			}
		}
	}
}
