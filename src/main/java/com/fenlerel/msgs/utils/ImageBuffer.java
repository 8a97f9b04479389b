/*
 * Backs a bitmap's pixels with a file. The constructor maps width times height times 4 bytes.
 * store copies a bitmap into the mapping and stamps lastModified. load copies the mapping back
 * into a bitmap. delete closes the file and removes it.
 */
package com.fenlerel.msgs.utils;

import android.graphics.Bitmap;

import com.fenlerel.msgs.io.FileUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Memory-mapped file holding the raw pixel data of a bitmap.
 */
public class ImageBuffer {
    public static final MsgsLogger logger = MsgsLogger.get(ImageBuffer.class);

    private MappedByteBuffer buffer;
    private RandomAccessFile raf;
    private int width, height;
    private File file;
    private long lastModified;

    /**
     * Any failure, including preparing the parent directory or mapping the file, is rethrown as a
     * RuntimeException.
     */
    public ImageBuffer(File file, int w, int h) {
        try {
            // 4 for ARGB 1 byte each
            this.width = w;
            this.height = h;
            this.file = file;
            FileUtils.assertParent(file);
            raf = new RandomAccessFile(file, "rws");
            // The mapping covers w * h * 4 bytes from offset 0; a 10 by 10 image maps 400 bytes.
            this.buffer = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, w * h * 4);
            ((Buffer) buffer).position(0);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public MappedByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void load(Bitmap bitmap) {
        ((Buffer) buffer).position(0);
        bitmap.copyPixelsFromBuffer(buffer);
    }

    public void store(Bitmap bitmap) {
        ((Buffer) buffer).position(0);
        bitmap.copyPixelsToBuffer(buffer);
        // Only store updates the stamp; load leaves it unchanged.
        lastModified = System.currentTimeMillis();
    }

    public boolean exists() {
        return file.exists();
    }

    public File getFile() {
        return file;
    }

    public boolean delete() {
        boolean result = false;
        try {
            // The file is closed before deletion; any failure is logged and reported as false.
            raf.close();
            result = file.delete();
        } catch (Throwable t) {
            logger.error(t);
        }
        return result;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
