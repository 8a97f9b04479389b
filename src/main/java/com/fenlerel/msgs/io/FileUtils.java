/*
 * Static helpers for local files and Android assets: reading and writing text and JSON, creating
 * directories, copying and deleting trees, and measuring or sample-decoding bitmaps. Text writes
 * go through save, which first makes sure the parent directory exists through assertDirectory. The
 * JSON loaders build on read. Thumbnail decoding first reads only the image bounds with getSize,
 * then asks Size for a sample factor. Failures surface as IOException, Throwable or unchecked
 * RuntimeException, depending on the method.
 */
package com.fenlerel.msgs.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.webkit.MimeTypeMap;

import com.fenlerel.msgs.geometry.Size;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUtils {

	public static final MsgsLogger logger = MsgsLogger.get(FileUtils.class);

    /**
     * Every line, including the last, gets a trailing "\n", so a file holding "a\r\nb" with no
     * final break comes back as "a\nb\n". An empty file yields "".
     */
    public static String read(File file) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));

		StringBuilder sb = new StringBuilder();
		for (;;) {
			String line = in.readLine();
			if (line == null) {
				break;
			}
			sb.append(line).append("\n");
		}

		in.close();

		return sb.toString();
	}

	/**
	 * Returns null when the platform's MIME map knows no type for the URL's extension.
	 */
	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	public static void assertParent(File file) {
		File directory = file.getParentFile();
		assertDirectory(directory);
	}

	/**
	 * Makes up to three attempts, 10 ms apart, to find or create the directory. If mkdirs returns
	 * false because another thread created the path meanwhile, the next exists check succeeds. An
	 * interrupt, or three failed attempts, ends in RuntimeException.
	 */
	public static void assertDirectory(File path) {
		for (int i = 0; i < 3; i++) {
			if (path.exists()) {
				//all fine
				return;
			}

			if (path.mkdirs()) {
				return;
			}

			try {
				logger.debug("waiting for 10ms to create", path);
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}

		throw new RuntimeException("Cannot create " + path);
	}

	public static void save(File outputFile, String content) throws Throwable {
		File directory = outputFile.getParentFile();
		assertDirectory(directory);

		// FileWriter encodes with the platform default charset, and close flushes the 10 KB
		// buffer.
		Writer out = new BufferedWriter(new FileWriter(outputFile), 10 * 1024);
		out.write(content);
		out.close();
	}

	/**
	 * Suffixes accumulate rather than replace each other. With "a", "a_1" and "a_1_2" taken, the
	 * loop tries "a_1", then "a_1_2", and returns "a_1_2_3". The suffix goes after any extension.
	 */
	public static File suggestFileName(File dstDir, String baseName) {
		File file = new File(dstDir, baseName);
		int i = 1;
		while (file.exists()) {
			baseName += "_" + i;
			file = new File(dstDir, baseName);
			i++;
		}
		return file;
	}

	public static void copyDir(File srcDir, File dstDir, String... skippFileNames) throws IOException {
		Set<String> files = new HashSet<String>();
		if (skippFileNames != null) {
			files.addAll(Arrays.asList(skippFileNames));
		}
		copyDir(srcDir, dstDir, files);
	}

	/**
	 * A source that is not a directory makes listFiles return null, so only the destination
	 * directory gets created.
	 */
	public static void copyDir(File srcDir, File dstDir, Set<String> skippFileNames) throws IOException {
		if (!dstDir.exists() && !dstDir.mkdirs()) {
			throw new RuntimeException();
		}
		File[] files = srcDir.listFiles();
		if (files != null) {
			for (File src : files) {
				if (src.isFile()) {
					if (!skippFileNames.contains(src.getName())) {
						copyFile(src, new File(dstDir, src.getName()));
					}
				} else {
					// The recursive call passes no skip names, so the varargs overload builds an
					// empty set and every nested file is copied. Skipping applies only at the top
					// level.
					copyDir(src, new File(dstDir, src.getName()));
				}
			}
		}
	}

	/**
	 * Copies in 10 KB chunks and creates or overwrites the target. The target's parent directory
	 * must already exist.
	 */
	public static void copyFile(File sourceLocation, File targetLocation) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(sourceLocation));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(targetLocation));

		// Copy the bits from instream to outstream
		byte[] buf = new byte[10 * 1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * A failed delete is only logged, never thrown.
	 */
	public static void deleteFile(File file) {
		final boolean deleted = file.delete();
		logger.debug(file.getAbsolutePath(), " deleted: ", deleted);
	}

	/**
	 * Works depth-first: a subdirectory is emptied before its own delete, because File.delete
	 * fails on a directory that is not empty. The given path itself is kept.
	 */
	public static void deleteContents(File path) {
		File[] files = path.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteContents(file);
				}
				deleteFile(file);
			}
		}
	}

	public static JSONObject loadJsonObject(File configFile) throws Throwable {
		String metaData = FileUtils.read(configFile);
		JSONObject jo = new JSONObject(metaData);
		return jo;
	}

	/**
	 * Any read or parse failure is wrapped in an unchecked RuntimeException, whereas
	 * loadJsonObject declares Throwable instead.
	 */
	public static JSONArray loadJsonArray(File configFile) {
		try {
			String metaData = FileUtils.read(configFile);
			JSONArray jo = new JSONArray(metaData);
			return jo;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Does nothing when the path is not a directory, so a plain file is left in place.
	 */
	public static void deleteDir(File pathToDelete) {
		if (pathToDelete.isDirectory()) {
			deleteContents(pathToDelete);
			deleteFile(pathToDelete);
		}
	}

	/**
	 * With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
	 * allocated. A file that cannot be decoded leaves both at -1.
	 */
	public static Size getSize(File file) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), o);
		return new Size(o.outWidth, o.outHeight);
	}

	public static Size getSize(InputStream is) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, o);
		return new Size(o.outWidth, o.outHeight);
	}

	public static void save(File outputFile, JSONObject jsonObject) throws Throwable {
		save(outputFile, jsonObject.toString(4));
	}

	/**
	 * inSampleSize makes BitmapFactory keep every Nth pixel, so a 4000x3000 image with a factor of
	 * 4 decodes to about 1000x750.
	 */
	public static Bitmap decodeThumbnail(File file, int maxWidth, int maxHeight) {
		Size size = getSize(file);
		int scale = Size.getSamplerSizeInside(size, new Size(maxWidth, maxHeight));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return bitmap;
	}

	/**
	 * The bounds pass and the decode each read the asset from its start.
	 */
	public static Bitmap decodeThumbnail(Context context, String path, int maxWidth, int maxHeight) {
		try {
			InputStream inputStream = context.getAssets().open(path);
			Size size = FileUtils.getSize(inputStream);
			int scale = Size.getSamplerSizeInside(size, new Size(maxWidth, maxHeight));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			inputStream.close();
			Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets().open(path), null, options);
			return bitmap;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Estimates the bitmap's bytes as width*height*bmpdensity, using bmpdensity as a per-pixel
	 * byte count, and reserves a pad of the larger of 3 MB or 10% of maxMemory. Example: with
	 * maxMemory at 268435456 the pad is 26843545, and a 2000x1500 image at 4 needs 12000000. It
	 * fits only while the native heap allocation is below 229591911.
	 */
	public static boolean checkBitmapFitsInMemory(long bmpwidth, long bmpheight, int bmpdensity) {
		long reqsize = bmpwidth * bmpheight * bmpdensity;
		long allocNativeHeap = Debug.getNativeHeapAllocatedSize();
		long heapPad = (long) Math.max(3 * 1024 * 1024, (Runtime.getRuntime().maxMemory()) * 0.1);
		if (reqsize + allocNativeHeap + heapPad >= Runtime.getRuntime().maxMemory())
			return false;
		else
			return true;
	}
}
