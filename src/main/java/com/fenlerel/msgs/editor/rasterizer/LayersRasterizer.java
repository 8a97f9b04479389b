/*
 * Renders a project's layer tree into Android bitmaps and edits layers through that rendering. A
 * layer is drawn by dispatching on its type to its actions: text, shape, stroke or background
 * resource. Each action is placed through a chain of matrices from action to layer to world to
 * buffer. An enabled pixel mask is drawn into a second buffer and burned onto the data buffer, and
 * the result is composited onto the destination with the layer's paint. Merge, clip and export
 * render into a SerializableResource one part at a time, reusing scratch bitmaps sized to a part.
 * Previews are rebuilt by drawing all actions into a bitmap fitted to their bounds, then
 * re-expressing the actions relative to the new layer position.
 */
package com.fenlerel.msgs.editor.rasterizer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.bitmap.CustomBitmap;
import com.fenlerel.msgs.bitmap.CustomBitmapUtil;
import com.fenlerel.msgs.common.drawable.CanvasDrawable;
import com.fenlerel.msgs.common.drawable.CanvasDrawableBitmap;
import com.fenlerel.msgs.common.drawable.CanvasDrawableGroup;
import com.fenlerel.msgs.common.drawable.CanvasDrawablePath;
import com.fenlerel.msgs.common.drawable.CanvasDrawableResource;
import com.fenlerel.msgs.dlg.ProgressListener;
import com.fenlerel.msgs.editor.classic.Layer;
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
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.geometry.Size;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializablePartCallback;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.serialize.SerializableResource;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class LayersRasterizer {
	public static final MsgsLogger logger = MsgsLogger.get(LayersRasterizer.class);
	/**
	 * Read by the selected-layer helpers (applyOnSelectedMask, applyOnSelectedLayer, canMergeDown,
	 * mergeDown, buildPaste); null unless given at construction.
	 */
	private Layer selection = null;
	/**
	 * World-space region that buildPaste and buildCut read.
	 */
	private SerializableRegion clipper = null;
	/**
	 * Passed to every SerializableResource created here (merges and clipDataToResource).
	 */
	private File workingDirectory = null;
	private Project project = null;

	/**
	 * Leaves all four fields null, so only methods that never read the project, selection, clipper
	 * or working directory can be used, such as drawLayerThumbnail, drawLayerDataAndMask and
	 * drawExtra.
	 */
	public LayersRasterizer () {
	}

	
	public LayersRasterizer(Project project, Layer selection, SerializableRegion clipper, File workingDirectory) {
		this.project = project;
		this.selection = selection;
		this.clipper = clipper;
		this.workingDirectory = workingDirectory;
	}

	public LayersRasterizer(ProjectContext projectContext) {
		this(
			projectContext.getProject(),
			projectContext.getSelection(),
			projectContext.getClipper(),
			projectContext.getWorkingDirectory()
		);
	}

	/**
	 * Selection, clipper and working directory stay null; methods that read them then receive
	 * null.
	 */
	public LayersRasterizer(Project project) {
		this(project, null, null, null);
	}


	public Layer getSelection() {
		return selection;
	}

	public SerializableRegion getClipper() {
		return clipper;
	}

	public File getWorkingDirectory() {
		return workingDirectory;
	}

	public Project getProject() {
		return project;
	}


	/**
	 * Wraps a fresh Canvas, whose identity matrix means worldOnBuffer alone maps world coordinates
	 * to buffer pixels.
	 */
	private void drawLayerActionBack(final Layer parent, final LayerBackground action, Bitmap buffer, Matrix worldOnBuffer) {
		final Canvas canvas = new Canvas(buffer);
		drawLayerActionBack(parent, action, worldOnBuffer, canvas);
	}

	private void drawLayerActionBack(final Layer parent, final LayerBackground action, final Matrix worldOnBuffer,
			final Canvas canvas) {
		canvas.save();
		SerializableResource resource = action.getResource();
		// The resource hands over its pixels as separate bitmap parts, each with its own placement
		// inside the action, so every part needs its own full transform.
		SerializablePartCallback callback = new SerializablePartCallback() {
			@Override
			public void onPart(Bitmap part, Matrix partOnAction) {
				Matrix layerOnWorld = parent.getPosition();
				Matrix actionOnLayer = action.getPosition();
				// Matrices are listed in the order they apply, so a part pixel goes through the
				// action, layer and world spaces before landing in buffer pixels.
				Matrix partOnBuffer = MatrixUtils.concat(
					partOnAction, // part -> action
					actionOnLayer, // action -> layer
					layerOnWorld, // layer -> world
					worldOnBuffer // world -> buffer
				);
				canvas.drawBitmap(part, partOnBuffer, new Paint());
			}
		};
		resource.read(callback);
		canvas.restore();
	}

	private void drawLayerActionText(Layer parent, LayerTextAction action, Bitmap buffer, Matrix worldOnBuffer) {
		final Canvas canvas = new Canvas(buffer);
		drawLayerActionText(parent, action, worldOnBuffer, canvas);
	}


	private void drawLayerActionText(Layer parent, LayerTextAction action,
			Matrix worldOnBuffer, Canvas canvas) {
		canvas.save();
		RectF rect = action.getRectF();
		if (rect != null) {
			// The canvas's current matrix is appended last rather than replaced, so a canvas that
			// already carries a transform (as from CustomBitmap.buildCanvas) keeps it.
			canvas.setMatrix(MatrixUtils.concat(
				action.getPosition(), // action -> layer
				parent.getPosition(), // layer -> world
				worldOnBuffer, // world -> buffer
				canvas.getMatrix() // buffer -> canvas
				));
			Paint paint = action.getPaint().getPaint();
			RectF absoluteBounds = action.getAbsoluteBounds();
			// The clip is set after setMatrix, so the bounds are interpreted in the action's own
			// coordinates and cut off any text path outside them.
			canvas.clipRect(absoluteBounds);
			canvas.drawPath(action.buildTextPath(), paint);
			canvas.restore();
		}
	}

	private void drawLayerActionShape(Layer parent, LayerShapeAction action,
		Bitmap buffer, Matrix worldOnCanvas) {
		final Canvas canvas = new Canvas(buffer);
		drawLayerActionShape(parent, action, worldOnCanvas, canvas);
	}


	private void drawLayerActionShape(Layer parent, LayerShapeAction action,
			Matrix worldOnCanvas, Canvas canvas) {
		canvas.save();

		// Same composition as for text: action to layer to world to buffer, followed by whatever
		// matrix the canvas already had.
		canvas.setMatrix(MatrixUtils.concat(
			action.getPosition(), // action -> layer
			parent.getPosition(), // layer -> world
			worldOnCanvas, // world -> canvas buffer
			canvas.getMatrix() // buffer -> canvas
		));

		// The optional clipper is applied under the action transform, so its path is in action
		// coordinates, like the region.
		SerializableRegion clipper = action.getClipper();
		if (clipper != null) {
			canvas.clipPath(clipper.getBounds());
		}

		SerializableRegion rgn = action.getRegion();
		Path path = rgn.getBounds();
		// Stroke is painted before fill, so where the fill is opaque it hides the half of the
		// stroke that lies inside the path.
		if (action.getStroke() != null) {
			canvas.drawPath(path, action.getStroke().getPaint());
		}
		if (action.getFill() != null) {
			canvas.drawPath(path, action.getFill().getPaint());
		}
		canvas.restore();
	}

	private void drawLayerActionStroke(Layer parent, LayerStrokeAction action,
			Bitmap utilData, Matrix worldOnCanvas) {
		final Canvas canvas = new Canvas(utilData);
		drawLayerActionStroke(parent, action, worldOnCanvas, canvas);
	}

	private void drawLayerActionStroke(Layer parent, LayerStrokeAction action,
			Matrix worldOnCanvas, Canvas canvas) {
		canvas.save();
		canvas.setMatrix(MatrixUtils.concat(
			action.getPosition(), // action -> layer
			parent.getPosition(), // layer -> world
			worldOnCanvas, // world -> canvas buffer
			canvas.getMatrix() // canvas buffer -> canvas
		));
		// Only the stroke's path and the action's paint are used; both are drawn in action
		// coordinates.
		canvas.drawPath(action.getStroke().getPath(), action.getPaint().getPaint());
		canvas.restore();
	}


	private void drawLayerAction(final Layer parent, LayerAction action, final Bitmap utilData, Matrix worldOnCanvas) {
		Canvas canvas = new Canvas(utilData);
		drawLayerAction(parent, action, worldOnCanvas, canvas);
	}

	/**
	 * Central dispatch used by layer data, masks and preview rebuilding; an action of any other
	 * type draws nothing.
	 */
	private void drawLayerAction(final Layer parent, LayerAction action, Matrix worldOnCanvas,
			Canvas canvas) {
		if (action instanceof LayerTextAction) {
			drawLayerActionText(parent, (LayerTextAction) action, worldOnCanvas, canvas);
		} else if (action instanceof LayerShapeAction) {
			drawLayerActionShape(parent, (LayerShapeAction) action, worldOnCanvas, canvas);
		} else if (action instanceof LayerStrokeAction) {
			drawLayerActionStroke(parent, (LayerStrokeAction) action, worldOnCanvas, canvas);
		} else if (action instanceof LayerBackground) {
			drawLayerActionBack(parent, (LayerBackground) action, worldOnCanvas, canvas);
		}
	}


	private void drawLayerData(Layer layer, Bitmap utilData, final Matrix worldOnCanvas) {
		final Canvas canvas = new Canvas(utilData);
		drawLayerData(layer, worldOnCanvas, canvas, false);
	}

	/**
	 * With usePreview the cached preview bitmap of an image layer is drawn (fast, at preview
	 * resolution); without it every action is replayed. Shape and text layers always replay their
	 * single action and ignore usePreview. Layers of other types draw nothing.
	 */
	private void drawLayerData(Layer layer, final Matrix worldOnCanvas, Canvas canvas, boolean usePreview) {
		if (layer instanceof LayerImage) {
			if (usePreview) {
				CustomBitmap preview = ((LayerImage) layer).getPreview();
				if (preview != null) {
					// The preview sits at the layer position (rebuildPreview sets it that way), so
					// only layer-to-world and world-to-canvas are needed.
					preview.drawOn(canvas,
						MatrixUtils.concat(
							layer.getPosition(), // layer -> world
							worldOnCanvas // world -> canvas
							),
						CustomBitmapUtil.smooth()
					);
				}
			} else {
				for (LayerAction action : ((LayerImage) layer).getActions()) {
					drawLayerAction(layer, action, worldOnCanvas, canvas);
				}
			}
		} else if (layer instanceof LayerShape) {
			drawLayerAction(layer, ((LayerShape) layer).getAction(), worldOnCanvas, canvas);
		} else if (layer instanceof LayerText) {
			drawLayerAction(layer, ((LayerText) layer).getAction(), worldOnCanvas, canvas);
		}
	}

	/**
	 * The whole canvas is first set with SRC, replacing every pixel. A cut-inside mask starts
	 * fully opaque red and its content is then burned in. Otherwise it starts transparent, so only
	 * what the mask draws counts as covered.
	 */
	private void drawLayerMask(LayerPixelMask mask, final Matrix worldOnCanvas, final Canvas canvas, boolean usePreview) {
		boolean cutInside = mask.isCutInside();
		int maskBackground = cutInside ? 0xffff0000 : 0; // cutInside ? red : transparency
		canvas.drawPaint(SerializablePaint.fill(maskBackground, PorterDuff.Mode.SRC).getPaint());

		if (usePreview) {
			final Paint paint = new Paint();
			// For cut-inside masks the preview is combined with the red base through
			// CustomBitmapUtil.burnMaskOnLayerMode instead of being painted over it.
			if (cutInside) {
				paint.setXfermode(
					new PorterDuffXfermode(CustomBitmapUtil.burnMaskOnLayerMode)
				);
			}
			if (mask.getPreview() != null) {
				mask.getPreview().drawOn(
					canvas,
					MatrixUtils.concat(
						mask.getPosition(), // mask -> world
						worldOnCanvas // world -> canvas
					),
					CustomBitmapUtil.smooth(paint)
				);
			}
		} else {
			// Full-quality path: each mask action composes with the base using its own paint.
			for (LayerAction action : mask.getActions()) {
				drawLayerAction(mask, action, worldOnCanvas, canvas);
			}
		}
	}

	/**
	 * Passes an identity world-to-canvas matrix and preview mode, so the layer lands on the canvas
	 * in world coordinates; any scaling to thumbnail size has to come from the canvas matrix,
	 * which the action drawers append.
	 */
	public void drawLayerThumbnail(Layer layer, Canvas canvas) {
		Matrix worldOnCanvas = new Matrix();
		drawLayerData(layer, worldOnCanvas, canvas, true);
	}

	public void drawLayerDataAndMask(Layer layer, CustomBitmap utilData, CustomBitmap utilMask,
			DrawableAndClipper extraData, DrawableAndClipper extraMask,
			Matrix worldOnCanvas,
			boolean usePreview) {
		// Per the inline comments, the inverse of getCb2b maps canvas space to each bitmap's
		// pixels, so each buffer gets its own world-to-pixel matrix.
		drawLayerDataAndMask(
			layer,
			utilData.getPixelsBitmap(),
			MatrixUtils.concat(
				worldOnCanvas, // world -> canvas
				MatrixUtils.invert( // canvas -> data
					utilData.getCb2b())
				),
			utilMask.getPixelsBitmap(),
			MatrixUtils.concat(
				worldOnCanvas, // world -> canvas
				MatrixUtils.invert( // canvas -> mask
					utilMask.getCb2b()
				)
			),
			extraData,
			extraMask,
			usePreview
		);
	}

	private void drawLayerDataAndMask(
			Layer layer,
			Bitmap utilData, // buffer canvas to draw data; 
			final Matrix worldOnData,
			Bitmap utilMask, // buffer canvas to draw mask; 
			final Matrix worldOnMask,
			DrawableAndClipper extraData,
			DrawableAndClipper extraMask,
			boolean usePreview) {
		// Both buffers are reused for every layer and every resource part, so they are cleared
		// first; otherwise the previous layer's pixels would be composited again.
		utilData.eraseColor(0);
		if (utilMask != null) {
			utilMask.eraseColor(0);
		}

		Canvas canvasData = new Canvas(utilData);
		Canvas canvasMask = null;
		if (utilMask != null) {
			canvasMask = new Canvas(utilMask);
		}

		// Data is drawn, and the extra drawable added on top, before any mask is built, because
		// the mask is burned onto the finished data buffer.
		drawLayerData(layer, worldOnData, canvasData, usePreview);

		if (extraData != null) {
			drawExtra(canvasData, worldOnData, extraData);
		}

		// A null mask buffer means the caller found no layer with an enabled mask (see
		// checkForMasks in mergeToResource); data is then used unmasked, even if extraMask was
		// given.
		if (utilMask == null) {
			// no mask to be build; apply data only
			return;
		}

		boolean hasActiveMask = layer.getPixelMask() != null && layer.getPixelMask().isEnabled();
		if (!hasActiveMask && extraMask == null) {
			// no mask is needed; apply data only
			return;
		}

		// Without an active mask but with an extra mask, the mask starts fully opaque red
		// (everything kept), so the extra drawable alone decides what changes.
		if (hasActiveMask) {
			drawLayerMask(layer.getPixelMask(), worldOnMask, canvasMask, usePreview);
		} else {
			// by default restulted mask is opaque.
			canvasMask.drawPaint(SerializablePaint.fill(
					0xffff0000, // red
					PorterDuff.Mode.SRC
				).getPaint()
			);
		}

		if (extraMask != null) {
			drawExtra(canvasMask, worldOnMask, extraMask);
		}

		// The mask and data buffers may have different placements, so the mask-to-data matrix is
		// derived through world space rather than assumed to be identity.
		Matrix maskOnWorld = MatrixUtils.invert(worldOnMask);
		Matrix maskOnData = MatrixUtils.concat(
			maskOnWorld, // mask -> world
			worldOnData // world -> data
			);

		// Burns the finished mask onto the data buffer using the blend mode defined in
		// CustomBitmapUtil; the caller then composites the data buffer.
		canvasData.drawBitmap(utilMask, maskOnData, CustomBitmapUtil.mode(CustomBitmapUtil.burnMaskOnLayerMode));
	}

	public void drawExtra(CustomBitmap util, Matrix worldOnCanvas, DrawableAndClipper drawableAndClipper) {
		drawExtra(new Canvas(util.getPixelsBitmap()),
			MatrixUtils.concat(
				worldOnCanvas, // world -> canvas
				MatrixUtils.invert( // canvas -> bitmap
					util.getCb2b()
				)
			),
			drawableAndClipper);
	}

	/**
	 * Unlike the action drawers, setMatrix here replaces the canvas matrix entirely, so
	 * worldOnCanvas must already be the complete world-to-pixel transform.
	 */
	public void drawExtra(Canvas canvas, Matrix worldOnCanvas, DrawableAndClipper drawableAndClipper) {
		canvas.save();
		canvas.setMatrix(worldOnCanvas);
		drawableAndClipper.getWorldDrawable().draw(canvas, drawableAndClipper.getClipperPath());
		canvas.restore();
	}

	/**
	 * 
	 * @param layers
	 * @param dst resulted pixels
	 * @param worldOnDst
	 * @param utilData bitmap to draw layer data on
	 * @param worldOnData
	 * @param utilMask bitmap to draw mask on (may be null)
	 * @param worldOnMask
	 * @param clip in World's
	 * @param usePreview
	 * @param cleanDst
	 */
	private void drawLayers(List<? extends Layer> layers, Bitmap dst, final Matrix worldOnDst, Bitmap utilData, final Matrix worldOnData, Bitmap utilMask, final Matrix worldOnMask, Path clip, boolean usePreview, boolean cleanDst) {
		// dst is cleared only when cleanDst is set; resource parts pass false so they keep the
		// background colour the resource was filled with.
		Canvas canvasDst = new Canvas(dst);
		if (cleanDst) {
			dst.eraseColor(0);
		}
		if (clip != null) {
			// The caller's world-space clip is copied before being moved into dst pixels, so the
			// original path is left unchanged.
			Path path = new Path(clip);
			path.transform(worldOnDst);
			canvasDst.clipPath(path);
		}

		// Data-to-dst is derived through world space, so utilData may cover a different area or
		// scale than dst.
		Matrix dataOnWorld = MatrixUtils.invert(worldOnData);
		Matrix dataOnDst = MatrixUtils.concat(
			dataOnWorld, // data -> world
			worldOnDst // world -> dst
		);

		// Layers are composited in list order, each later one on top; layers not visible in the
		// project are skipped entirely and cost no drawing.
		for (Layer layer : layers) {
			if (layer.isVisibleInProject()) {
				drawLayerDataAndMask(layer, utilData, worldOnData, utilMask, worldOnMask,
						null, null, // no extra
						usePreview
				);
				// The layer paint is applied at composition time, after masking, so the layer's
				// alpha and blending act on the already masked pixels.
				canvasDst.drawBitmap(utilData, dataOnDst, layer.buildLayerPaint());
			}
		}
	}

	/**
	 * 
	 * @param layers
	 * @param dst
	 * @param utilData
	 * @param utilMask
	 * @param worldOnBitmaps
	 * @param clip in World's
	 * @param usePreview
	 * @param cleanDst
	 */
	private void drawLayers(List<? extends Layer> layers, Bitmap dst, Bitmap utilData, Bitmap utilMask, Matrix worldOnBitmaps, Path clip, boolean usePreview, boolean cleanDst) {
		// All three bitmaps share one placement; this fits the strip rendering in mergeToResource,
		// where the scratch buffers have the same width as each part.
		drawLayers(
			layers,
			dst,
			worldOnBitmaps,
			utilData,
			worldOnBitmaps,
			utilMask,
			worldOnBitmaps,
			clip,
			usePreview,
			cleanDst
		);
	}

	/**
	 * 
	 * @param layers
	 * @param dst
	 * @param utilData
	 * @param utilMask
	 * @param worldOnDst
	 * @param clip in World's
	 */
	public void drawLayers(List<? extends Layer> layers, CustomBitmap dst, CustomBitmap utilData, CustomBitmap utilMask, Matrix worldOnDst, Path clip) {
		// Always renders from previews and clears dst, so it suits quick on-screen composition
		// rather than full-quality output.
		drawLayers(layers, dst.getPixelsBitmap(),
			// world -> dst
			MatrixUtils.concat(
				worldOnDst,
				// dst -> world
				MatrixUtils.invert(dst.getCb2b())
			),
			utilData.getPixelsBitmap(),
			// world -> data
			MatrixUtils.concat(
				worldOnDst,
				// data -> world
				MatrixUtils.invert(utilData.getCb2b())
			),
			utilMask.getPixelsBitmap(),
			// world -> mask
			MatrixUtils.concat(
				worldOnDst,
				// mask -> world
				MatrixUtils.invert(utilMask.getCb2b())
			),
			clip,
			true,
			true
		);
	}

	// ================================== BEHAVIOUR =====================================================
	
	public LayerImage convertToImageLayer(Layer layer) {
		// Copies the layer's attributes onto a new image layer; effect and pixel mask are copied
		// with createCopy and createFullCopy rather than shared.
		LayerImage layerImage = new LayerImage(layer.getName());
		layerImage.setPosition(layer.getPosition());
		layerImage.setAlpha(layer.getAlpha());
		layerImage.setBlendEnabled(layer.isBlendEnabled());
		layerImage.setBlendMode(layer.getBlendMode());
		layerImage.setEffect(layer.getEffect() == null ? null : layer.getEffect().createCopy());
		layerImage.setName(layer.getName());
		layerImage.setOpacityEnabled(layer.isOpacityEnabled());
		layerImage.setPixelMask(layer.getPixelMask() != null ? (LayerPixelMask) layer.getPixelMask().createFullCopy() : null);
		layerImage.setVisible(layer.isVisible());

		// A text or shape layer contributes a copy of its single action; any other layer type
		// yields an image layer with no actions, for which rebuildPreview then does nothing.
		if (layer instanceof LayerText) {
			layerImage.addAction(((LayerText) layer).getAction().createCopy());
		} else if (layer instanceof LayerShape) {
			layerImage.addAction(((LayerShape) layer).getAction().createCopy());
		}

		// The preview is built before the swap, and rebuildPreview also moves the new layer's
		// position to the preview bounds.
		rebuildPreview(layerImage);
		layer.getParent().replace(layer, layerImage);
		return layerImage;
	}


	/**
	 * 
	 * @param target - the layers to be merged
	 * @param drawArea - merge area; it should contain all target's pixels;
	 * @param clip - the clipper to applied on merged area; null means nothing is clipped.
	 * @param listener - to notify progress
	 * @return merged resource
	 */
	public CanvasDrawableResource mergeToResource(final List<? extends Layer> target, Rect drawArea,
			SerializableRegion clip, final ProgressListener listener) {
		// A back colour of 0 makes the merged background fully transparent.
		return mergeToResource(target, drawArea, 0, clip, listener);
	}


	/**
	 * 
	 * @param target - the layers to be merged
	 * @param drawArea - merge area; it should contain all target's pixels;
	 * @param backColor - the color of the background
	 * @param clip - the clipper to applied on merged area; null means nothing is clipped.
	 * @param listener - to notify progress
	 * @return merged resource
	 */
	public CanvasDrawableResource mergeToResource(final List<? extends Layer> target, Rect drawArea,
			int backColor, SerializableRegion clip, final ProgressListener listener) {
		// The destination size equals the draw area, so one resource pixel covers one world unit.
		return mergeToResource(target, drawArea, drawArea.width(), drawArea.height(), backColor, clip, listener);
	}

	/**
	 * 
	 * @param target - the layers to be merged
	 * @param drawArea - merge area; it should contain all target's pixels;
	 * @param dstWidth
	 * @param dstHeight
	 * @param backColor - the color of the background
	 * @param clip - the clipper to applied on merged area; null means nothing is clipped.
	 * @param listener - to notify progress
	 * @return merged resource
	 */
	public CanvasDrawableResource mergeToResource(final List<? extends Layer> target, Rect drawArea,
			int dstWidth, int dstHeight, int backColor,
			SerializableRegion clip, final ProgressListener listener) {
		// The resource has the destination size, and resourceOnWorld maps its pixel rectangle onto
		// drawArea. For example, a 2000x1000 draw area rendered at 500x250 gives four world units
		// per resource pixel along each axis.
		final SerializableResource resource = new SerializableResource(getWorkingDirectory(), dstWidth, dstHeight, backColor);
		final Matrix resourceOnWorld = MatrixUtils.poly2poly(new Rect(0, 0, resource.getWidth(), resource.getHeight()), drawArea);

		// The scratch bitmaps are only as tall as one part (getBufferRows rows at full width) and
		// are reused for every part, which keeps memory bounded for large outputs.
		final Bitmap utilData = Bitmap.createBitmap(resource.getWidth(), resource.getBufferRows(), Bitmap.Config.ARGB_8888);
		// A mask buffer is allocated only when some target layer has an enabled pixel mask; with
		// null, drawLayerDataAndMask skips masks altogether.
		final Bitmap utilMask = checkForMasks(target) ?
			Bitmap.createBitmap(resource.getWidth(), resource.getBufferRows(), Bitmap.Config.ARGB_8888) : null;
		final Path worldClip = clip == null ? null : clip.getBounds();
		// Used for progress only: a 1000-row resource with 256 buffer rows gives ceil(3.9) = 4
		// parts, the last one partial.
		final int steps = (int) Math.ceil((float) resource.getHeight() / resource.getBufferRows());
		resource.edit(new SerializablePartCallback() {
			int currstep = 0;

			@Override
			public void onPart(Bitmap part, Matrix partOnResource) {
				// Progress is reported 1-based before the part is drawn, so the final call is
				// (steps, steps).
				if (listener != null) {
					listener.push(currstep + 1, steps);
				}
				currstep++;

				Matrix partOnWorld = MatrixUtils.concat(
					partOnResource, // part -> resource
					resourceOnWorld // resource -> world
				);
				// Each part gets its own world-to-part matrix, so the same layers are drawn
				// shifted to that part's rows.
				final Matrix worldOnPart = MatrixUtils.invert(partOnWorld);
				// Full-quality actions (no preview) and no clearing, so the part keeps the
				// resource's background colour beneath the layers.
				LayersRasterizer.this.drawLayers(target, part, utilData, utilMask, worldOnPart, worldClip, false, false);
			}
		});

		// The scratch bitmaps are freed once edit returns, so all part drawing has to happen
		// within the edit call.
		utilData.recycle();
		if (utilMask != null) {
			utilMask.recycle();
		}

		return new CanvasDrawableResource(resourceOnWorld, resource);
	}

	/**
	 * 
	 * @param target - layers to be merged
	 * @param drawArea - area on where target is to be merged;
	 * @param destroyAll - if true, the result replaces all layers of the project; otherwise it replaces the top level layers of target.
	 * @param listener - to notify for progress
	 * @return the merged layer
	 */
	public LayerImage mergeToLayer(final List<Layer> target, Rect drawArea, boolean destroyAll, ProgressListener listener) {
		LayerImage newLayer = null;
		// The target is widened to its top-level ancestors and then flattened, so every descendant
		// of those layers is merged, not only the listed ones.
		final Set<String> ids = getProject().collectLayerIds(target);
		final List<Layer> topLevel = getProject().findTopLevelLayers(ids);
		final List<Layer> flat = getProject().collectFlatLayers(topLevel);

		// target must be non-empty, since the new layer is named after its first element.
		CanvasDrawableResource merge = mergeToResource(flat, drawArea, 0, null, listener);
		// The merged resource becomes a single background action at identity inside the new layer,
		// and the layer itself is placed by the resource-to-world matrix.
		LayerBackground action = new LayerBackground(new Matrix(), null, merge.getResource());
		newLayer = new LayerImage(merge.getPosition(), target.get(0).getName());
		newLayer.addAction(action);

		rebuildPreview(newLayer);

		// destroyAll discards the entire tree, hidden layers included, leaving the merged layer as
		// the root's only child.
		if (destroyAll) {
			LayerGroup root = getProject().getRoot();
			root.getLayers().clear();
			root.add(newLayer);
		} else {
			// The last top-level layer is replaced by the merged layer, so the result takes its
			// slot; all the others are removed.
			for (int i = 0; i < topLevel.size(); i++) {
				Layer current = topLevel.get(i);
				if (i == topLevel.size() - 1) {
					current.getParent().replace(current, newLayer);
				} else {
					current.getParent().remove(current);
				}
			}
		}
		return newLayer;
	}

	public void rebuildPreview(LayerPixelMask mask) {
		// With no actions or empty bounds, the preview and position are left exactly as they were.
		if (mask.getActions().isEmpty()) {
			return;
		}
		RectF bounds = mask.calculateActionBounds();
		if (bounds == null || bounds.isEmpty()) {
			return;
		}

		Rect previewBounds = GeometryUtils.toOutRect(bounds);
		CustomBitmap newPreview = CustomBitmap.createBitmap("Preview of mask " + mask.getId(), previewBounds.width(), previewBounds.height(),
				Bitmap.Config.ARGB_8888);
		// A cut-inside preview starts as opaque black (alpha 0xff, colour 0) rather than
		// transparent.
		if (mask.isCutInside()) {
			newPreview.eraseColor(0xff << 24);
		}

		// The preview is offset in layer coordinates by the top-left of the action bounds; bounds
		// starting at (10, 20) give a translation of (10, 20).
		Matrix previewOnLayer = MatrixUtils.getTranslation(previewBounds.left, previewBounds.top);
		Matrix bitmapOnPreview = newPreview.getCb2b();
		Matrix bitmapOnWorld = MatrixUtils.concat(
			bitmapOnPreview, // bitmap -> preview 
			previewOnLayer, // preview -> layer
			mask.getPosition() // layer -> world
			);
		Canvas canvas = new Canvas(newPreview.getPixelsBitmap()); // the resulted canvas

		for (LayerAction action : mask.getActions()) {
			// worldOnCanvas = world -> mask
			// canvas.bitmap = preview
			Matrix worldOnCanvas = MatrixUtils.invert(bitmapOnWorld);
			// Actions are drawn while the mask still has its old position; bitmapOnWorld already
			// includes the preview offset, so the actions land inside the preview bitmap.
			drawLayerAction(mask, action, worldOnCanvas, canvas);
		}
		Matrix previewOnWorld = MatrixUtils.concat(
			previewOnLayer, // preview -> layer
			mask.getPosition() // layer -> world
		);
		// Actions are re-expressed against the new position so their world placement does not
		// change. Continuing the example, an action at identity under the old position becomes a
		// translation of (-10, -20) under previewOnWorld.
		relocateActions(mask, previewOnWorld, mask.getPosition());
		mask.markModified();
		// The position is set only after relocateActions, which needs the old position as its
		// starting point.
		mask.setPosition(previewOnWorld);
		mask.setPreview(newPreview);
	}

	public void rebuildPreview(LayerImage layerImage) {
		if (layerImage.getActions().isEmpty()) {
			return;
		}
		RectF bounds = layerImage.calculateActionBounds();
		// Same algorithm as the mask version, except the preview starts transparent and the origin
		// is also shifted.
		if (bounds.isEmpty()) {
			return;
		}

		Rect previewBounds = GeometryUtils.toOutRect(bounds);
		if (previewBounds.isEmpty()) {
			return;
		}
		CustomBitmap newPreview = CustomBitmap.createBitmap(
			"Preview of layer " + layerImage.getId(),
			previewBounds.width(),
			previewBounds.height(),
			Bitmap.Config.ARGB_8888
		);

		Matrix previewOnLayer = MatrixUtils.getTranslation(previewBounds.left, previewBounds.top);
		Matrix bitmapOnPreview = newPreview.getCb2b();
		Matrix bitmapOnWorld = MatrixUtils.concat(
			bitmapOnPreview, // bitmap -> preview 
			previewOnLayer, // preview -> layer
			layerImage.getPosition() // layer -> world
			);
		Canvas canvas = new Canvas(newPreview.getPixelsBitmap()); // the resulted canvas

		for (LayerAction action : layerImage.getActions()) {
			// worldOnCanvas = world -> layerImage
			// canvas.bitmap = preview
			Matrix worldOnCanvas = MatrixUtils.invert(bitmapOnWorld);
			drawLayerAction(layerImage, action, worldOnCanvas, canvas);
		}
		Matrix previewOnWorld = MatrixUtils.concat(
			previewOnLayer, // preview -> layer
			layerImage.getPosition() // layer -> world
		);
		relocateActions(layerImage, previewOnWorld, layerImage.getPosition());
		// The origin is moved by the same preview offset, keeping it aligned with the relocated
		// actions.
		layerImage.setOrigin(MatrixUtils.concat(previewOnLayer, layerImage.getOrigin()));
		layerImage.markModified();
		layerImage.setPosition(previewOnWorld);
		layerImage.setPreview(newPreview);
	}


	/**
	 * Applies the @param drawable (buit in world space) to selected mask.
	 * @param drawable
	 * @param clip
	 */
	public void applyOnSelectedMask(CanvasDrawable drawable, SerializableRegion clip) {
		applyOnMask(getSelection().getPixelMask(), drawable, clip);
	}

	/**
	 * Applies the @param drawable (buit in world space) to selected layer.
	 * @param drawable
	 * @param clip
	 */
	public void applyOnSelectedLayer(CanvasDrawable drawable, SerializableRegion clip) {
		// The selection must be a LayerImage, since it is cast without a check.
		applyOnLayer((LayerImage) getSelection(), drawable, clip);
	}

	public void applyOnMask(LayerPixelMask mask, CanvasDrawable drawable, SerializableRegion clip) {
		// The new bounds are in world coordinates and cover both the existing content and the
		// drawable, so the preview can grow.
		Rect newBounds = getNewBounds(mask, drawable, clip);
		Matrix oldPos = mask.getPosition();
		// The new position is a pure translation; any scale or rotation in the old position is
		// folded into the actions by relocateActions.
		Matrix newPos = MatrixUtils.getTranslation(newBounds.left, newBounds.top);

		CustomBitmap newPreview = CustomBitmap.createBitmap("Preview of mask " + mask.getId(), newBounds.width(), newBounds.height(),
				Bitmap.Config.ARGB_8888);
		// The canvas maps world coordinates into new preview pixels, which is why the mask is
		// drawn next with an identity world matrix.
		Canvas canvas = newPreview.buildCanvas(MatrixUtils.invert(newPos));
		// The old preview is copied into the larger bitmap while the mask still has its old
		// position; setting the position earlier would misplace it.
		drawLayerMask(mask, new Matrix(), canvas, true);
		// The drawable is painted in world space over the copied preview, so the preview shows the
		// result without replaying any actions.
		drawable.draw(canvas, clipPath(clip));
		relocateActions(mask, newPos, oldPos);
		// New actions are positioned relative to newPos, matching the relocated existing actions.
		List<? extends LayerAction> newActions = buildActions(newPos, drawable, clip);
		for (LayerAction action : newActions) {
			mask.addAction(action);
		}
		mask.setPreview(newPreview);
		mask.setPosition(newPos);
	}

	public void applyOnLayer(LayerImage layer, CanvasDrawable drawable, SerializableRegion clip) {
		Rect newBounds = getNewBounds(layer, drawable, clip);
		Matrix oldPos = layer.getPosition();
		Matrix newPos = MatrixUtils.getTranslation(newBounds.left, newBounds.top);

		CustomBitmap newPreview = CustomBitmap.createBitmap("Preview of layer " + layer.getId(), newBounds.width(), newBounds.height(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = newPreview.buildCanvas(MatrixUtils.invert(newPos));
		// Same steps as applyOnMask, applied to layer data, with the origin also reset to the new
		// position at the end.
		drawLayerData(layer, new Matrix(), canvas, true);
		drawable.draw(canvas, clipPath(clip));
		relocateActions(layer, newPos, oldPos);
		List<? extends LayerAction> newActions = buildActions(newPos, drawable, clip);
		for (LayerAction action : newActions) {
			layer.addAction(action);
		}
		layer.setPreview(newPreview);
		layer.setPosition(newPos);
		layer.setOrigin(newPos);
	}


	/**
	 * Maps each action from the old layer space through world into the new one, so nothing moves
	 * on screen. For example, with an old position of translate(5, 5) and a new one of identity,
	 * an identity action becomes translate(5, 5).
	 */
	private void relocateActions(LayerImage layer, final Matrix newPos, final Matrix oldPos) {
		List<LayerAction> actions = layer.getActions();
		for (LayerAction action : actions) {
			Matrix oldActionOnLayer = action.getPosition();
			// action -> layer -> world
			Matrix actionOnWorld = MatrixUtils.concat(oldActionOnLayer, oldPos);
			// action -> layer -> world -> new layer
			Matrix newActionOnLayer = MatrixUtils.concat(actionOnWorld, MatrixUtils.invert(newPos));
			action.setPosition(newActionOnLayer);
		}
	}


	/**
	 * 
	 * @param layerOnWorld - the layer to world transform
	 * @param drawable - drawable is built in world space
	 * @param clip - the clipper on drawable
	 * @return {@link LayerAction} list from the given drawable; it is used to build {@link LayerImage}'actionSet based on some {@link CanvasDrawable}.
	 */
	private List<? extends LayerAction> buildActions(Matrix layerOnWorld, CanvasDrawable drawable, SerializableRegion clip) {
		List<LayerAction> actions = null;
		if (drawable instanceof CanvasDrawablePath) {
			LayerShapeAction action = new LayerShapeAction();
			action.setClipper(clip);
			// Path drawables live in world space, so the action takes the world-to-layer matrix as
			// its position.
			action.setPosition(MatrixUtils.invert(layerOnWorld)); // action is built on world space
			action.setFill(((CanvasDrawablePath) drawable).getFill());
			action.setStroke(((CanvasDrawablePath) drawable).getStroke());
			action.setRegion(((CanvasDrawablePath) drawable).getRegion());
			// Arrays.asList gives a fixed-size list; only the group case builds a growable list,
			// because it needs addAll.
			actions = Arrays.asList(action);
		} else if (drawable instanceof CanvasDrawableResource) {
			LayerBackground action = new LayerBackground();
			// drawable's matrix = drawable -> world
			Matrix drawableOnWorld = ((CanvasDrawableResource) drawable).getPosition();
			// drawable -> world -> layer
			Matrix drawableOnLayer = MatrixUtils.concat(drawableOnWorld, MatrixUtils.invert(layerOnWorld));
			action.setPosition(drawableOnLayer);
			action.setResource(((CanvasDrawableResource) drawable).getResource());
			actions = Arrays.asList(action);
		} else if (drawable instanceof CanvasDrawableGroup) {
			actions = new ArrayList<LayerAction>();
			// Groups are flattened recursively, and each child receives the same clip.
			for (CanvasDrawable d : ((CanvasDrawableGroup) drawable).getDrawables()) {
				actions.addAll(
					buildActions(layerOnWorld, d, clip)
				);
			}
		}
		return actions;
	}


	private Path clipPath(SerializableRegion region) {
		return region == null ? null : region.getBounds();
	}

	private Rect getNewBounds(LayerImage layerImage, CanvasDrawable drawable, SerializableRegion clip) {
		// Starts from the drawable's bounds; intersect leaves them unchanged when they do not meet
		// the clip's outer bounds, because RectF.intersect alters nothing when there is no
		// overlap.
		RectF layer = new RectF(drawable.computeBounds(clip));
		if (clip != null) {
			RectF clipper = clip.getOuterBounds();
			layer.intersect(clipper);
		}
		Rect bounds;
		if (layerImage.isEmpty()) {
			bounds = GeometryUtils.toOutRect(layer);
		} else {
			RectF data = layerImage.calculateActionBounds();
			if (data.isEmpty()) {
				bounds = GeometryUtils.toOutRect(layer);
			} else {
				// Existing action bounds are in layer space and are moved into world space before
				// the union.
				data = MatrixUtils.translate(data, layerImage.getPosition());
				// If the drawable bounds are empty, RectF.union simply takes the data bounds.
				layer.union(data);
				bounds = GeometryUtils.toOutRect(layer);
			}
		}
		return bounds;
	}

	public LayerImage mergeGroup(final LayerGroup group, ProgressListener listener) {
		List<Layer> flat = group.getFlat();
		// The group's flat list is widened again by mergeToLayer to its top-level layers, and the
		// merged layer replaces them.
		return mergeToLayer(flat, buildWrapperRectInside(flat), false, listener);
	}

	/** Merging down assumes:
	 * - at least 2 layers are merged: the layer and its bottom
	 * - the layers are visible
	 */
	public boolean canMergeDown() {
		Layer selectedLayer = getSelection();
		if (selectedLayer != null) {
			Layer bottomLayer = selectedLayer.getBottomLayer();
			return bottomLayer != null
				&& selectedLayer.isVisibleInProject()
				&& bottomLayer.isVisibleInProject();
		}
		return false;
	}


	public LayerImage mergeDown(ProgressListener listener) {
		// The selection and its bottom layer are merged; the new layer is named after the
		// selection, the first entry in the list.
		List<Layer> layers = Arrays.asList(getSelection(), getSelection().getBottomLayer());
		return mergeToLayer(layers, buildWrapperRectInside(layers), false, listener);
	}

	public boolean canMergeVisible() {
		return collectVisibleLayers().size() > 1;
	}

	public LayerImage mergeVisible(ProgressListener listener) {
		List<Layer> layers = collectVisibleLayers();
		return mergeToLayer(layers, buildWrapperRectInside(layers), false, listener);
	}




	public boolean canFlatten() {
		return collectVisibleLayers().size() > 1;
	}

	public LayerImage flatten(ProgressListener listener) {
		// Renders only the project rectangle, so content outside it is cropped, and destroyAll
		// removes hidden layers as well.
		return mergeToLayer(collectVisibleLayers(), buildProjectRect(), true, listener);
	}


	
	/**
	 * Compresses at quality 100 and then recycles output, so the caller must not use the bitmap
	 * afterwards.
	 */
	public void exportFile(Bitmap.CompressFormat format, File file, Bitmap output) throws IOException {
		FileOutputStream stream = new FileOutputStream(file);
		output.compress(format, 100, stream);
		stream.close();
		output.recycle();
	}


	/**
	 * 
	 * @param format
	 * @param file
	 * @param fitIn
	 * @throws Throwable
	 */
	public void export(Bitmap.CompressFormat format, File file, Size fitIn, ProgressListener listener) throws Throwable {
		export(format, file, new Rect(0, 0, getProject().getWidth(), getProject().getHeight()), fitIn, listener);
	}

	public void export(Bitmap.CompressFormat format, File file, Rect worldRect, Size fitIn, final ProgressListener listener) throws Throwable {
		// Full-quality strip rendering of every layer: worldRect is drawn into a resource of
		// exactly fitIn size, with no aspect-ratio fitting, unlike quickExport.
		CanvasDrawableResource export = mergeToResource(
				getFlatLayers(), 
				worldRect,
				fitIn.getWidth(),
				fitIn.getHeight(),
				format == Bitmap.CompressFormat.JPEG ? 0xffffffff : 0, // if JPEG, use white; else Transparent
				null, // no clipping required
				listener
			);
		SerializableResource resource = export.getResource();
		Bitmap pixels = Bitmap.createBitmap(fitIn.getWidth(), fitIn.getHeight(), Bitmap.Config.ARGB_8888);
		// The resource buffer is copied from its start into an ARGB_8888 bitmap of the same size,
		// so its contents must be laid out as packed pixel rows of that size.
		MappedByteBuffer buffer = resource.getBuffer();
		buffer.position(0);
		pixels.copyPixelsFromBuffer(buffer);
		// The temporary resource is deleted once its pixels have been copied.
		resource.delete();

		exportFile(format, file, pixels);
	}

	/**
	 * 
	 * @param format
	 * @param file
	 * @param fitIn
	 * @throws IOException
	 */
	public void quickExport(Bitmap.CompressFormat format, File file, Size fitIn) throws IOException {
		// A single pass at output size that uses previews; it is faster than export, but image
		// layers are limited to preview resolution.
		Rect projectRect = buildProjectRect();
		
		// The project rect is fitted inside the output size while keeping its aspect ratio. Any
		// area outside resultBounds keeps the background: white for JPEG, otherwise transparent.
		RectF resultBounds = GeometryUtils.fitRect(
			new RectF(0, 0, fitIn.getWidth(), fitIn.getHeight()),
			projectRect.width(),
			projectRect.height()
		);

		// the resulted
		Bitmap pixels = Bitmap.createBitmap(fitIn.getWidth(), fitIn.getHeight(), Bitmap.Config.ARGB_8888);
		if (format == Bitmap.CompressFormat.JPEG) {
			pixels.eraseColor(0xffffffff); // if JPEG, use white; else Transparent
		}
		Bitmap utilData = Bitmap.createBitmap(fitIn.getWidth(), fitIn.getHeight(), Bitmap.Config.ARGB_8888);
		// A mask buffer is always allocated, because drawLayers gives no way to know ahead of time
		// whether masks are present.
		Bitmap utilMask = Bitmap.createBitmap(fitIn.getWidth(), fitIn.getHeight(), Bitmap.Config.ARGB_8888);
		
		// cleanDst is false so the white JPEG background set above is kept; all three bitmaps
		// share the world-to-output fit matrix.
		drawLayers(
			getFlatLayers(),
			pixels,
			utilData,
			utilMask,
			MatrixUtils.poly2poly(new RectF(projectRect), resultBounds),
			null, // no clipping required
			true,
			false
		);
		
		exportFile(format, file, pixels);
	}


	private List<Layer> getFlatLayers() {
		return getProject().getRoot().getFlat();
	}


	/**
	 * The world-space clip is copied and moved into dst pixels, so the caller's path stays
	 * untouched.
	 */
	public void drawLayerData(Layer layer, Bitmap dst, Matrix worldOnDst, Path worldClip, boolean usePreview) {
		Canvas canvas = new Canvas(dst);
		if (worldClip != null) {
			Path dstClip = new Path(worldClip);
			dstClip.transform(worldOnDst);
			canvas.clipPath(dstClip);
		}
		drawLayerData(layer, worldOnDst, canvas, usePreview);
	}


	public CanvasDrawableBitmap clipDataToDrawable(final Layer layer, SerializableRegion worldClip) {
		// The clip's outer bounds, turned into a whole-pixel rectangle, give the bitmap size; the
		// bitmap sits at that rectangle's top-left with one pixel per world unit.
		Rect worldBounds = GeometryUtils.toOutRect(worldClip.getOuterBounds());
		Matrix resourceOnWorld = MatrixUtils.getTranslation(worldBounds.left, worldBounds.top);
		final Path worldClipPath = worldClip.getBounds();

		CustomBitmap bitmap = CustomBitmap.createBitmap(
			"Clip data to drawable",
			worldBounds.width(), worldBounds.height(), Bitmap.Config.ARGB_8888
		);

		// dst -> world
		Matrix dstToWorld = MatrixUtils.concat(bitmap.getCb2b(), resourceOnWorld);
		// Uses the preview, so the copy is at preview quality; clipDataToResource replays the
		// actions instead.
		drawLayerData(
			layer,
			bitmap.getPixelsBitmap(),
			// world -> dst
			MatrixUtils.invert(dstToWorld),
			worldClipPath,
			true
		);
		return new CanvasDrawableBitmap(resourceOnWorld, bitmap);
	}

	public CanvasDrawableResource clipDataToResource(final Layer layer, SerializableRegion worldClip) {
		Rect worldBounds = GeometryUtils.toOutRect(worldClip.getOuterBounds());
		final Matrix resourceOnWorld = MatrixUtils.getTranslation(worldBounds.left, worldBounds.top);
		final Path worldClipPath = worldClip.getBounds();

		File workingDirectory = getWorkingDirectory();
		// Starts transparent so only pixels inside the clip path carry data.
		final SerializableResource resource = new SerializableResource(
			workingDirectory,
			worldBounds.width(),
			worldBounds.height(),
			0 // transparent
		);
		SerializablePartCallback callback = new SerializablePartCallback() {
			@Override
			public void onPart(Bitmap part, Matrix partOnResource) {
				Matrix partOnWorld = MatrixUtils.concat(
					partOnResource, // part -> resource
					resourceOnWorld // resource -> world
				);
				Matrix worldOnPart = MatrixUtils.invert(partOnWorld);
				// Each part is drawn from full-quality actions, clipped to the world path after it
				// has been moved into part pixels.
				LayersRasterizer.this.drawLayerData(layer, part, worldOnPart, worldClipPath, false);
			}
		};
		resource.edit(callback);

		return new CanvasDrawableResource(resourceOnWorld, resource);
	}


	public CanvasDrawableBitmap buildPaste() {
		return buildPaste(getSelection(), getClipper());
	}

	/**
	 * @param worldClip - the clipper used to paste the layer to
	 * @return the resulted {@link CanvasDrawableBitmap} to be used as paste
	 */
	public CanvasDrawableBitmap buildPaste(Layer layer, SerializableRegion worldClip) {
		return clipDataToDrawable(layer, worldClip);
	}

	public CanvasDrawablePath buildCut() {
		SerializableRegion clipper = getClipper();
		// The new region is built from the current clipper and handed to the cut drawable, rather
		// than the clipper field itself.
		return buidCut(new SerializableRegion(clipper));
	}

	/**
	 * @param worldClip - the region to be cut
	 * @return the resulted {@link CanvasDrawablePath} to be used as cut
	 */
	public CanvasDrawablePath buidCut(SerializableRegion worldClip) {
		// A fill of colour 0 with SRC replaces every covered pixel with transparency, so applying
		// this drawable erases the region.
		return new CanvasDrawablePath(worldClip, SerializablePaint.fill(0, PorterDuff.Mode.SRC));
	}


	private List<Layer> collectVisibleLayers() {
		return getProject().getRoot().getVisible(true);
	}

	private Rect buildProjectRect() {
		return new Rect(0, 0, getProject().getWidth(), getProject().getHeight());
	}


	public Rect buildWrapperRectInside(List<Layer> layers) {
		Rect wrapperRect = buildWrapperRect(layers);
		return GeometryUtils.substract(
			wrapperRect, // the source rect from where to substract
			buildProjectRect()  // the substractor
		);
	}

	public static Rect buildWrapperRect(List<Layer> layers) {
		// RectF.union ignores empty rectangles and adopts the first non-empty one, so the result
		// never gets stretched to include (0, 0); with no layers it stays empty.
		RectF union = new RectF();
		for (Layer layer : layers) {
			union.union(GeometryUtils.getBounds(layer));
		}
		return GeometryUtils.toOutRect(union);
	}


	private boolean checkForMasks(List<? extends Layer> layers) {
		for (Layer layer : layers) {
			// Only enabled masks count, which matches the test in drawLayerDataAndMask.
			if (layer.getPixelMask() != null && layer.getPixelMask().isEnabled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pairs a drawable built in world space with an optional clipping region, for the extra data
	 * and extra mask passes of drawLayerDataAndMask.
	 */
	public static class DrawableAndClipper {
		private CanvasDrawable worldDrawable;
		private SerializableRegion clipper;

		public DrawableAndClipper(CanvasDrawable worldDrawable,
				SerializableRegion clipper) {
			this.worldDrawable = worldDrawable;
			this.clipper = clipper;
		}

		public CanvasDrawable getWorldDrawable() {
			return worldDrawable;
		}

		public SerializableRegion getClipper() {
			return clipper;
		}

		/**
		 * A missing clipper gives a null path, which is then passed straight to draw.
		 */
		public Path getClipperPath() {
			return clipper == null ? null : clipper.getBounds();
		}
		
	}
}
