/*
 * Picks the export and temp folders, creating them or throwing NoWritableDirectoryFoundException,
 * and restores the last saved photo's path from default SharedPreferences. setShot records a new
 * photo and persists its path under the class name key. getThumbnail decodes a preview sized to
 * the frame icon on demand and caches it until the next setShot recycles it.
 */
package com.fenlerel.msgs.capture.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.system.device.NoWritableDirectoryFoundException;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;

public class FileManager {

	public static final MsgsLogger	logger	= MsgsLogger.get(FileManager.class);

	private Context					context;
	private File					exportDir;
	private File					tempDir;

	private File					shot;
	private Bitmap					thumbnail;

	/**
	 * <p>
	 * takes photo history from SharedPreferences
	 */
	public FileManager(Context context, boolean isSonyCamera) {
		this.context = context;

		File picturesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Both folders live under the public Pictures directory; the isSonyCamera flag below moves
		// only the export folder, into DCIM.
		exportDir = new File(picturesFolder, "/PhotoSuite");
		tempDir = new File(picturesFolder, "/misc");

		// try Sony DCIM folder

		if (isSonyCamera) {
			exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
			        "/XPERIA/FenleRel PhotoSuite");
		}

		// A folder that is missing and cannot be created aborts construction, so a constructed
		// manager has both folders.
		if (!exportDir.exists() && !exportDir.mkdirs()) {
			throw new NoWritableDirectoryFoundException();
		}

		if (!tempDir.exists() && !tempDir.mkdirs()) {
			throw new NoWritableDirectoryFoundException();
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		String fShot = preferences.getString(FileManager.class.getName(), null);
		// A stored path whose file no longer exists is ignored, leaving shot null.
		if (fShot != null) {
			File fFile = new File(fShot);
			if (fFile.exists()) {
				this.shot = fFile;
				// lazy load on request
				clearThumbnail();
			}
		}

	};

	public File getShot() {
		return shot;
	}

	public Bitmap getThumbnail() {
		// The frame drawable's size sets the decode bound, less 2 dp converted to pixels; e.g. a
		// 100 by 80 frame with 4 px padding asks for at most 96 by 76.
		BitmapDrawable rsource = (BitmapDrawable) getContext().getResources().getDrawable(
		        R.drawable.cam_photo_stack_photo_frame_icn);
		Bitmap frame = rsource.getBitmap();
		// Decodes only when nothing is cached and a shot is known; while shot is null this returns
		// null.
		if (thumbnail == null && shot != null) {
			int padding = GeometryUtils.dpToPx(2.0f);
			thumbnail = FileUtils.decodeThumbnail(shot, frame.getWidth() - padding, frame.getHeight() - padding);
		}
		return thumbnail;
	}

	public Context getContext() {
		return context;
	}

	public void setShot(File shot) {
		this.shot = shot;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// commit writes synchronously, so the path is on disk before the thumbnail is cleared and
		// reloaded.
		preferences.edit().putString(FileManager.class.getName(), shot.getAbsolutePath()).commit();
		clearThumbnail();
	}

	private void clearThumbnail() {
		if (thumbnail != null) {
			thumbnail.recycle();
		}
		thumbnail = null;
	}

	public File getExportDir() {
		return exportDir;
	}

	public File getTempDir() {
		return tempDir;
	}

}
