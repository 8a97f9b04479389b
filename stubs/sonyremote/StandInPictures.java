/*
 * STAND-IN, not part of the app: the images of the simulated Sony camera (SonyCameraStandIn). It
 * makes real JPEGs with javax.imageio, independent of Android: the pictures actTakePicture takes
 * (1280x960, or 1280x720 for a 16:9 still size) and the 640x480 liveview frames, each a colour
 * pattern that shows the picture number or frame sequence and the zoom, and packs liveview frames
 * into the packets of Sony's liveview stream (8-byte common header, 128-byte payload header, JPEG,
 * padding).
 */
package sonyremote;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * JPEGs and liveview packets of the stand-in.
 */
public final class StandInPictures {
    private static final int PAYLOAD_HEADER_SIZE = 128;
    private static final int PADDING = 4;

    private StandInPictures() {
    }

    /**
     * The picture of the given number; zoom (0..100) narrows the pattern like a zoomed lens.
     */
    public static byte[] picture(int number, int zoom, boolean wide) {
        return jpeg(pattern(1280, wide ? 720 : 960, number, zoom));
    }

    public static byte[] liveviewFrame(int sequence, int zoom) {
        return jpeg(pattern(640, 480, sequence, zoom));
    }

    /**
     * One packet of the liveview stream with the frame as its payload.
     */
    public static byte[] liveviewPacket(int sequence, byte[] jpeg) {
        byte[] packet = new byte[8 + PAYLOAD_HEADER_SIZE + jpeg.length + PADDING];
        int timestamp = (int) (System.currentTimeMillis() & 0xffffffffL);
        // Common header: start byte, payload type 1 (liveview image), sequence number, time stamp.
        packet[0] = (byte) 0xFF;
        packet[1] = 0x01;
        packet[2] = (byte) (sequence >> 8);
        packet[3] = (byte) sequence;
        packet[4] = (byte) (timestamp >> 24);
        packet[5] = (byte) (timestamp >> 16);
        packet[6] = (byte) (timestamp >> 8);
        packet[7] = (byte) timestamp;
        // Payload header: start code, JPEG size (3 bytes), padding size; the rest stays 0.
        packet[8] = 0x24;
        packet[9] = 0x35;
        packet[10] = 0x68;
        packet[11] = 0x79;
        packet[12] = (byte) (jpeg.length >> 16);
        packet[13] = (byte) (jpeg.length >> 8);
        packet[14] = (byte) jpeg.length;
        packet[15] = PADDING;
        System.arraycopy(jpeg, 0, packet, 8 + PAYLOAD_HEADER_SIZE, jpeg.length);
        return packet;
    }

    /**
     * Colour gradient with a band of squares: as many lit squares as the number (mod 16), and
     * coarser stripes the higher the zoom.
     */
    private static BufferedImage pattern(int width, int height, int number, int zoom) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int stripe = Math.max(8, width / 16 * (100 + 3 * zoom) / 100);
        int cell = width / 16;
        int lit = number % 16 + 1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 255 * x / width;
                int g = 255 * y / height;
                int b = (x / stripe + y / stripe) % 2 == 0 ? 200 : 60;
                if (y >= height - cell && x / cell < lit && x % cell != 0) {
                    r = g = b = 255;
                }
                image.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        return image;
    }

    private static byte[] jpeg(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(image, "jpg", out)) {
                throw new IllegalStateException("No JPEG writer");
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
