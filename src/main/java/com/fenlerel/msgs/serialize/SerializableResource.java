/*
 * Keeps an ARGB_8888 image as raw pixels in a file that is mapped read-write into memory, four
 * bytes per pixel in row order. Every constructor but the named one generates an id that embeds
 * the final dimensions, and uses that id as the file name. The pixels come from a bitmap, an image
 * file, a solid colour or another resource's file, or are left to be filled later. edit and read
 * pass the pixels to a callback one horizontal strip at a time, so the whole image never sits in
 * one Bitmap. close and delete release the RandomAccessFile that backs the mapping.
 */
package com.fenlerel.msgs.serialize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.geometry.Size;
import com.fenlerel.msgs.io.FileUtils;
import com.fenlerel.msgs.utils.IdGenerator;
import com.fenlerel.msgs.utils.Identity;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class SerializableResource implements Identity {
	public static final int MAX_HEIGHT = 2048;
	public static final int MAX_WIDTH = 2048;
	/**
	 * Upper bound in pixels for one strip. bufferRows = min(MAX_BUFFER_SIZE / width, height), so a
	 * width of 2048 gives strips of 488 rows.
	 */
	public static final int MAX_BUFFER_SIZE = 1000000;
	/**
	 * In "rws" mode the file is opened for reading and writing, and every update to its content or
	 * metadata is written to storage synchronously.
	 */
	public final static String RAFMODE = "rws";
	public final static MsgsLogger logger = MsgsLogger.get(SerializableResource.class);
	private final String id;
	private File file;
	private RandomAccessFile raf;
	private MappedByteBuffer buffer;
	private int width;
	private int height;
	/**
	 * Rows per strip handed to the callback; the last strip can be shorter.
	 */
	private int bufferRows;

	public MappedByteBuffer getBuffer() {
		return buffer;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Creates incomplete bitmap. Later buffer should be initialized ...
	 */
	public SerializableResource(File resourcesDir, String name, int width, int height) {
		// Uses the given name as both the id and the file name. Mapping width*height*4 bytes grows
		// the file if it is shorter, and the pixels are meant to be written later.
		try {
			file = new File(resourcesDir, name);
			FileUtils.assertParent(file);
			this.width = width;
			this.height = height;
			this.id = name;
			raf = new RandomAccessFile(file, RAFMODE);
			buffer = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
			buffer.position(0);
			bufferRows = Math.min(MAX_BUFFER_SIZE / width, height);
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	/**
	 * Creates lightweight resource
	 */
	public SerializableResource(File dir, File image) {
		try {
			// inSampleSize comes from Size.getSamplerSize against MAX_WIDTH x MAX_HEIGHT. The
			// stored width and height are those of the decoded, possibly subsampled bitmap, not
			// the file's own size.
			Size oldSize = FileUtils.getSize(image);
			int sampler = Size.getSamplerSize(oldSize, new Size(MAX_WIDTH, MAX_HEIGHT));
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = sampler;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), opt);
			width = bitmap.getWidth();
			height = bitmap.getHeight();

			// buildId reads width and height, so it has to run after they are set; the same order
			// holds in the other constructors.
			id = buildId();
			file = new File(dir, id);
			FileUtils.assertParent(file);
			raf = new RandomAccessFile(file, RAFMODE);
			buffer = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
			buffer.position(0);
			// copyPixelsToBuffer writes from the buffer's current position, hence the position(0)
			// just before it.
			bitmap.copyPixelsToBuffer(buffer);
			bitmap.recycle();
			bufferRows = Math.min(MAX_BUFFER_SIZE / width, height);
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	/**
	 * Sizing goes through the (dir, width, height) constructor, so the fill bitmap uses the
	 * possibly scaled this.width and this.height rather than the arguments.
	 */
	public SerializableResource(File dir, int width, int height, int color) {
		this(dir, width, height);
		Bitmap bmp = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		bmp.copyPixelsToBuffer(buffer);
		bmp.recycle();
	}

	public SerializableResource(File dir, int width, int height) {
		try {
			Size size = new Size(width, height);
			// scaleToMaxArea can shrink the requested size, and the stored dimensions are its
			// result.
			size = Size.scaleToMaxArea(size, new Size(MAX_WIDTH, MAX_HEIGHT));
			this.width = size.getWidth();
			this.height = size.getHeight();
			id = buildId();
			file = new File(dir, id);
			FileUtils.assertParent(file);
			raf = new RandomAccessFile(file, RAFMODE);
			buffer = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, this.width * this.height * 4);
			buffer.position(0);
			bufferRows = Math.min(MAX_BUFFER_SIZE / this.width, this.height);
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	public SerializableResource(File dir, Bitmap bitmap) {
		try {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			id = buildId();
			file = new File(dir, id);
			FileUtils.assertParent(file);
			raf = new RandomAccessFile(file, RAFMODE);
			buffer = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
			buffer.position(0);
			// The passed bitmap is recycled here, so the caller must not use it afterwards.
			bitmap.copyPixelsToBuffer(buffer);
			bitmap.recycle();
			bufferRows = Math.min(MAX_BUFFER_SIZE / width, height);
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	public SerializableResource(File dir, SerializableResource source) {
		try {
			width = source.getWidth();
			height = source.getHeight();
			id = buildId();
			file = new File(dir, id);
			// This constructor creates the parent directory itself, and a failure is wrapped like
			// any other error.
			if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
				throw new RuntimeException("Cannot create " + file.getParentFile());
			}
			raf = new RandomAccessFile(file, RAFMODE);
			FileChannel fc = raf.getChannel();
			buffer = fc.map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
			buffer.position(0);
			// The new file is mapped first, and the source file's bytes are then copied into it
			// with FileUtils.copyFile.
			FileUtils.copyFile(source.file, file);
			bufferRows = Math.min(MAX_BUFFER_SIZE / width, height);
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	private String buildId() {
		// For a generated id G and a 640x480 image, the result is "G[640]x[480]".
		return IdGenerator.generateID() + "[" + width + "]" + "x" + "[" + height + "]";
	}

	public RectF getAsRect() {
		return new RectF(0, 0, width, height);
	}

	public int getBufferRows() {
		return bufferRows;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void edit(SerializablePartCallback editCallback) {
		readWrite(true, editCallback);
	}

	public void read(SerializablePartCallback editCallback) {
		readWrite(false, editCallback);
	}

	// Walks the mapped pixels in strips of bufferRows rows, optionally writing each strip back.
	private void readWrite(boolean write, SerializablePartCallback editCallback) {
		try {
			Bitmap part = Bitmap.createBitmap(width, bufferRows, Bitmap.Config.ARGB_8888);
			// The strip starting at row y begins at byte width*y*4. With width 1000 and height
			// 2500, bufferRows is 1000, so strips start at rows 0, 1000 and 2000, and the last
			// one, 500 rows tall, makes part be recreated at that height.
			for (int y = 0; y < height; y += bufferRows) {
				Rect allRows = new Rect(0, y, width, Math.min(bufferRows + y, height));
				if (allRows.height() != part.getHeight()) {
					part.recycle();
					System.gc();
					part = Bitmap.createBitmap(width, allRows.height(), Bitmap.Config.ARGB_8888);
				}
				int s = (width * y) * 4;
				buffer.position(s);
				part.copyPixelsFromBuffer(buffer);
				// The matrix from MatrixUtils.poly2poly relates the strip's local rect, (0,0) to
				// (width, rows), to its place allRows in the full image.
				editCallback.onPart(part, MatrixUtils.poly2poly(new Rect(0, 0, allRows.width(), allRows.height()), allRows));
				if (write) {
					// Rewinds to the strip's start, because copyPixelsFromBuffer moved the
					// position past it.
					buffer.position(s);
					part.copyPixelsToBuffer(buffer);
				}
			}
			part.recycle();
			System.gc();
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	/**
	 * The file is closed before it is deleted, and the result of delete is not checked.
	 */
	public void delete() throws IOException {
		raf.close();
		file.delete();
	}

	public RectF getBounds() {
		return new RectF(0, 0, getWidth(), getHeight());
	}

	public void copyTo(File file) {
		try {
			FileUtils.copyFile(this.file, file);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Closes the raf file related to the resource. When migrate is set, the
	 * file is also rewritten through a temporary copy.
	 */
	public void close(boolean migrate) throws IOException {
		// A failure while closing is logged, not thrown, so the migrate step below still runs.
		if (raf != null)
			try {
				raf.close();
			} catch (Throwable t) {
				logger.error("Error closing raf file");
				logger.error(t);
			}

		// Migration copies the file to its name plus "_", deletes the original and renames the
		// copy back. Any failure is only logged.
		if (migrate && file != null && file.exists())
			try {
				File ds = new File(file.getParentFile(), file.getName() + "_");
				FileUtils.copyFile(file, ds);
				FileUtils.deleteFile(file);
				boolean ok = ds.renameTo(file);
				logger.debug("ds.renameTo(file)", ok);
			} catch (Throwable t) {
				logger.error("Error copying raf file");
				logger.error(t);
			}
	}

	public File getFile() {
		return file;
	}
}
