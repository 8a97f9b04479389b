/*
 * Saves a captured JPEG in the background: the bytes go to a temp file, are decoded down to fit
 * texture and offscreen limits, redrawn through an offscreen StaticRenderer with the orientation
 * from PictureOrientationInfo, read back into a bitmap and written as JPEG to the export folder.
 * The result is optionally copied to the Uri path and recorded in FileManager, with its thumbnail
 * preloaded. onPostExecute hides the wait dialog and tells the listener whether downsampling
 * happened.
 */
package com.fenlerel.msgs.capture.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;

import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.ui.dlg.PleaseWaitDlg;
import com.fenlerel.msgs.utils.ImageBuffer;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.opengles.renderer.Fit;
import com.fenlerel.msgs.opengles.renderer.Renderer;
import com.fenlerel.msgs.opengles.renderer.RendererItem;
import com.fenlerel.msgs.opengles.renderer.RendererTex;
import com.fenlerel.msgs.opengles.renderer.StaticRenderer;
import com.fenlerel.msgs.opengles.renderer.TexPrototype;
import com.fenlerel.msgs.opengles.renderer.TexResource;
import com.fenlerel.msgs.opengles.renderer.TexturedRendererItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SavePictureTask extends AsyncTask<Void, Void, Void> {

	public static final MsgsLogger		logger	= MsgsLogger.get(SavePictureTask.class);

	/**
	 * Set by jpg2bmp whenever the sample size goes above 1, and read on the UI thread in
	 * onPostExecute.
	 */
	private boolean						pictureWasScaled = false;
	private int maxTextureSize;
	private Context						context;
	private Uri							path;
	byte[]								data;
	private PictureOrientationInfo		poi;
	TexResource							secondary;
	private RendererItem				rendererItemInterface;
	private FileManager					fileManager;
	private Listener					listener;

	public SavePictureTask(Context context, Uri path, byte[] data, PictureOrientationInfo poi, TexResource secondary, RendererItem rendererItemInterface, FileManager fileManager, int maxTextureSize, Listener listener) {
		this.maxTextureSize = maxTextureSize;
		this.context = context;
		this.path = path;
		this.data = data;
		this.poi = poi;
		this.secondary = secondary;
		this.rendererItemInterface = rendererItemInterface;
		this.fileManager = fileManager;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		// Runs on the UI thread after doInBackground returns.
		PleaseWaitDlg.hide();
		listener.onCameraPictureSaved(pictureWasScaled);
	}

	@Override
	protected Void doInBackground(Void... params) {
			logger.debug("onPictureTaken");
			File unprocessed = jpg2file(data);

			if (unprocessed != null) {
				// Drops this task's reference to the JPEG bytes before decoding, so the array can
				// be collected while the large bitmap is alive.
				data = null;
				Bitmap bmpPhoto = jpg2bmp(unprocessed);
				int width = bmpPhoto.getWidth();
				int height = bmpPhoto.getHeight();
				Bitmap.Config photoConfig = bmpPhoto.getConfig();

				// inverse camera rotation, inverse natural rotation, device rotation
				int angle = 360 - (poi.getCameraRotation() + poi.getDeviceRotation());
				// normalize to [0, 360)
				while (angle >= 360) {
					angle -= 360;
				}
				while (angle < 0) {
					angle += 360;
				}

				// E.g. camera rotation 90 and device rotation 0 give angle 270 and steps 3;
				// rotation 90 plus 270 gives 0 and steps 0.
				int steps = angle / 90;

				// Odd quarter turns swap the output width and height so the render target matches
				// the rotated picture; e.g. a 4000 by 3000 decode gives a 3000 by 4000 target.
				if (steps % 2 == 1) {
					// 1, 3
					// crossed
					width = bmpPhoto.getHeight();
					height = bmpPhoto.getWidth();
				} else {
					// 0, 2
					// not crossed
				}

				// Front camera images in the unswapped cases get an extra half turn, e.g. 180
				// becomes 360, which is passed on without normalising again.
				if (steps % 2 == 0 && poi.isCameraFacingFront()) {
					angle += 180;
				}

				StaticRenderer rendererInterface = new StaticRenderer(width, height);
				Renderer renderer = new Renderer();
				// Bounds and texture are set on the object returned by copy(), not on
				// rendererItemInterface itself.
				RendererItem rendererItem = rendererItemInterface.copy();
				renderer.addItem(rendererItem);
				rendererItem.setBounds(new RectF(0, 0, width, height));
				TexResource mainTex = TexResource.fromBitmap(bmpPhoto, true);
				// Texture positions depend on the final angle and the camera facing, so they are
				// built only after both adjustments above.
				float[] position = Fit.buildPosition(angle, false, !poi.isCameraFacingFront(), rendererItem.getBounds()
				        .width(), rendererItem.getBounds().height(), mainTex.width(), mainTex.height(), Fit.fit);
				((TexturedRendererItem) rendererItem).setTexture(TexPrototype.t0, new RendererTex(mainTex, position));
				rendererInterface.setRenderer(renderer);
				// Rendering goes into a file-backed buffer in the temp folder, sized to the output
				// and rewound so it is filled from the start.
				final ImageBuffer imgBuffer = imgBuffer(width, height);
				imgBuffer.getBuffer().position(0);
				rendererInterface.process(imgBuffer.getBuffer());

				// The decoded bitmap is reused only when its size still matches and it is not
				// recycled; otherwise a new one is made with the decoded config.
				if (steps % 2 == 1 || bmpPhoto.isRecycled()) {
					// we have new, crossed bitmap
					bmpPhoto = Bitmap.createBitmap(width, height, photoConfig);
				}

				// Must follow process, since the bitmap is filled from the rendered buffer.
				bfr2bmp(imgBuffer, bmpPhoto);
				File result = bmp2file(bmpPhoto);
				bmpPhoto.recycle();

				// A null path leaves the photo only in the export folder.
				if (path != null) {
					copyToOutputPath(result);
				}

				logger.debug("photo saved to ", result);

				// setShot persists this path and clears the cached thumbnail, which getThumbnail
				// below decodes again off the UI thread.
				fileManager.setShot(result);

				imgBuffer.delete();

				unprocessed.delete();

				// Start clean up
				renderer.release();

				fileManager.getThumbnail();

			}
		return null;
	}

	/**
	 * Immutable orientation data for one capture: camera rotation, device rotation, both in
	 * degrees, and whether the front camera took it.
	 */
	public static class PictureOrientationInfo {
		private int		cameraRotation;
		private int		deviceRotation;
		private boolean	cameraFacingFront;

		public PictureOrientationInfo(int cameraRotation, int deviceRotation, boolean cameraFacingFront) {
			super();
			this.cameraRotation = cameraRotation;
			this.deviceRotation = deviceRotation;
			this.cameraFacingFront = cameraFacingFront;
			logger.debug("PictureOrientationInfo", cameraRotation, deviceRotation, cameraFacingFront);
		}

		/**
		 * @return the cameraRotation
		 */
		public int getCameraRotation() {
			return cameraRotation;
		}

		/**
		 * @return the deviceRotation
		 */
		public int getDeviceRotation() {
			return deviceRotation;
		}

		/**
		 * @return the cameraFacingFront
		 */
		public boolean isCameraFacingFront() {
			return cameraFacingFront;
		}
	}

	/**
	 * Logs free and maximum heap memory before and after requesting garbage collection twice.
	 */
	public static void gcAndPrintStats(String eventType) {
		logger.debug(eventType, "before gc", "Runtime.getRuntime().freeMemory()",
		        Runtime.getRuntime().freeMemory(), "Runtime.getRuntime().maxMemory()",
		        Runtime.getRuntime().maxMemory());
		System.gc();
		System.gc();
		logger.debug(eventType, "after gc", "Runtime.getRuntime().freeMemory()",
		        Runtime.getRuntime().freeMemory(), "Runtime.getRuntime().maxMemory()",
		        Runtime.getRuntime().maxMemory());

	}

	private File bmp2file(Bitmap bmp, PictureOrientationInfo poi) {
		String fileName = "file_" + System.currentTimeMillis() + "_c" + poi.cameraRotation + "_d"
		        + poi.deviceRotation + "_ff" + poi.cameraFacingFront;
		return bmp2file(bmp, fileName);
	}

	private File bmp2file(Bitmap bmp) {
		return bmp2file(bmp, System.currentTimeMillis() + ".jpg");
	}

	private void copyToOutputPath(File result) {
		try {
			// A copy failure is logged and the photo stays in the export folder.
			FileUtils.copyFile(result, new File(path.getPath()));
		} catch (IOException e) {
			logger.error(e);
		}
	}

	private File bmp2file(Bitmap bmp, String fileName) {
		logger.debug("bmp2file ... ");
		try {
			File fileOut = new File(fileManager.getExportDir(), fileName);
			FileOutputStream fos = new FileOutputStream(fileOut);
			// JPEG at quality 90; any failure, including I/O, is rethrown as RuntimeException and
			// ends doInBackground.
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();

			return fileOut;
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	private void bfr2bmp(ImageBuffer bfr, Bitmap bmp) {
		logger.debug("bfr2bmp ... ");
		bfr.load(bmp);
	}

	private ImageBuffer bmp2bfr(Bitmap bmp) {
		logger.debug("bmp2bfr... ");
		final int w = bmp.getWidth();
		final int h = bmp.getHeight();
		ImageBuffer imgBuffer = imgBuffer(w, h);
		imgBuffer.store(bmp);
		return imgBuffer;
	}

	/**
	 * Each buffer is backed by a temp file named by the current time; doInBackground deletes it
	 * after use.
	 */
	private ImageBuffer imgBuffer(final int w, final int h) {
		logger.debug("imgBuffer ... ");
		return new ImageBuffer(new File(fileManager.getTempDir(), System.currentTimeMillis()
		        + ".imgbuffer"), w, h);
	}

	private Bitmap jpg2bmp(File f) {

		logger.debug("jpg2bmp ... ");
		Size maxOffscreen = StaticRenderer.queryMaxOffscreenBufferSize();
		int scale = 1;
		Size sz = FileUtils.getSize(f);
		// Raises the sample size until every dimension fits both the texture limit and the
		// offscreen buffer limit; e.g. 5000 px with a limit of 2048 needs a scale of 4.
		while (sz.width() / scale > maxTextureSize || sz.getHeight() / scale > maxTextureSize || sz.width() / scale > maxOffscreen.getWidth() || sz.height() / scale > maxOffscreen.getHeight()) {
			scale *= 2;
			pictureWasScaled = true;
		}

		// retry decoding with a larger sample size on failure
		int attempts = 0;
		// Up to three decodes; each caught Throwable, such as OutOfMemoryError, doubles the sample
		// size, e.g. 1 to 2 to 4, before the next try.
		while (attempts++ < 3) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = scale;
				// ARGB_8888 takes 4 bytes per pixel, so the sample size decides memory: 2000 by
				// 1500 is about 12 MB.
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
			} catch (Throwable error) {
				logger.error(error);
				pictureWasScaled = true;
				scale *= 2;
			}
		}
		throw new RuntimeException("memory is very low");
	}

	private File jpg2file(byte[] data) {
		try {
			logger.debug("jpg2file ... ");
			// The timestamped temp file keeps the raw capture on disk, so the byte array can be
			// released before decoding.
			File fileIn = new File(fileManager.getTempDir(), "unprocessed_" + System.currentTimeMillis() + "_captured.jpg");
			FileOutputStream fos = new FileOutputStream(fileIn);
			fos.write(data);
			fos.close();
			return fileIn;

		} catch (Throwable t) {
			throw new RuntimeException(t);
		}

	}

	/**
	 * Called on the UI thread once saving finishes, with true if the photo was downsampled while
	 * decoding.
	 */
	public interface Listener{
		public void onCameraPictureSaved(boolean pictureWasScaled);
	}

}
