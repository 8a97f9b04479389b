package com.fenlerel.msgs.opengles.camera.sonyremote.utils;

import android.graphics.BitmapFactory;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the liveview stream of a Sony camera (the URL startLiveview returns) and cuts it into its
 * JPEG frames. Each packet is an 8-byte common header (0xFF, payload type, sequence number,
 * time stamp), a 128-byte payload header (start code 24 35 68 79, 3-byte data size, 1-byte
 * padding size, ...), the data and the padding. Type 1 packets carry the frames; other packets
 * (frame information) are skipped.
 */
public class SimpleLiveviewSlicer {
    private static final int CONNECTION_TIMEOUT = 2000; // msec
    /**
     * 8 bytes: start byte, payload type, sequence number and time stamp.
     */
    private static final int COMMON_HEADER_SIZE = 1 + 1 + 2 + 4;
    /**
     * 128 bytes: start code, data size, padding size, then fields this class skips.
     */
    private static final int PAYLOAD_HEADER_SIZE = 4 + 3 + 1 + 4 + 1 + 115;
    private static final byte PAYLOAD_TYPE_IMAGE = 0x01;

    /**
     * One liveview frame; width and height are 0 when the JPEG header could not be read.
     */
    public static final class Payload {
        public final byte[] jpegData;
        public final int width;
        public final int height;

        private Payload(byte[] jpegData) {
            this.jpegData = jpegData;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, bounds);
            // outWidth and outHeight are -1 when the bounds could not be decoded; they are stored
            // as 0.
            this.width = Math.max(bounds.outWidth, 0);
            this.height = Math.max(bounds.outHeight, 0);
        }
    }

    private HttpURLConnection connection;
    private InputStream inputStream;

    /**
     * Connects to the stream; an answer other than 200 leaves the slicer without input, and
     * nextPayload then returns null.
     */
    public void open(String liveviewUrl) throws IOException {
        // The slicer must be closed before it is opened again.
        if (inputStream != null || connection != null) {
            throw new IllegalStateException("Slicer is already open.");
        }
        connection = (HttpURLConnection) new URL(liveviewUrl).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(CONNECTION_TIMEOUT);
        // Only the connection has a timeout; reads wait as long as the camera sends nothing.
        connection.connect();
        // On another status the connection stays set, so close is still needed before the next
        // open.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            inputStream = connection.getInputStream();
        }
    }

    /**
     * Never throws, so it can run in a finally block.
     */
    public void close() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            // Closing anyway.
        }
        // Cleared so that nextPayload returns null after close and open may be called again.
        inputStream = null;
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * Blocks until the next frame has arrived; null when the slicer has no input.
     *
     * @throws IOException when the stream ends or breaks the format
     */
    public Payload nextPayload() throws IOException {
        if (inputStream == null) {
            return null;
        }
        // Packets that are not images are read in full and dropped, so the stream stays aligned
        // with the next common header.
        while (true) {
            byte[] commonHeader = readBytes(inputStream, COMMON_HEADER_SIZE);
            if (commonHeader[0] != (byte) 0xFF) {
                throw new IOException("Unexpected data format. (Start byte)");
            }
            byte[] payloadHeader = readBytes(inputStream, PAYLOAD_HEADER_SIZE);
            if (payloadHeader[0] != (byte) 0x24 || payloadHeader[1] != (byte) 0x35 || payloadHeader[2] != (byte) 0x68
                    || payloadHeader[3] != (byte) 0x79) {
                throw new IOException("Unexpected data format. (Start code)");
            }
            // For example, size bytes 00 5A 3C give 23100 data bytes; the largest size is
            // 16777215.
            int dataSize = bytesToInt(payloadHeader, 4, 3);
            int paddingSize = bytesToInt(payloadHeader, 7, 1);
            byte[] data = readBytes(inputStream, dataSize);
            // The padding is read and dropped so that the next read starts at a common header.
            readBytes(inputStream, paddingSize);
            if (commonHeader[1] == PAYLOAD_TYPE_IMAGE) {
                return new Payload(data);
            }
        }
    }

    /**
     * Big-endian unsigned value of count bytes.
     */
    private static int bytesToInt(byte[] bytes, int start, int count) {
        int value = 0;
        for (int i = start; i < start + count; i++) {
            // The mask stops bytes of 0x80 and above from being sign-extended. For example, 01 00
            // 80 gives 65664.
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        // A length of 0 gives an empty array without reading.
        byte[] bytes = new byte[length];
        int read = 0;
        while (read < length) {
            // read may return fewer bytes than asked, so reads repeat until the array is full or
            // the stream ends.
            int n = in.read(bytes, read, length - read);
            if (n == -1) {
                throw new EOFException("Liveview stream ended.");
            }
            read += n;
        }
        return bytes;
    }
}
