package com.fenlerel.msgs.opengles.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** The camera preview's frame conversion (libgpuimage-library), as TexResource's camera source calls it. */
public class NV21ConversionTest {

    @Test
    public void anNv21FrameBecomesRgbaBytesAndArgbInts() {
        // A 4x2 NV21 frame: a red 2x2 block, then a blue one (BT.601 video range Y, then V and U).
        byte[] frame = {81, 81, 41, 41, 81, 81, 41, 41, (byte) 240, 90, 110, (byte) 240};
        int[] rgba = new int[8];
        // One int per pixel, so a 4x2 frame needs 8.
        GPUImageNativeLibrary.YUVtoRBGA(frame, 4, 2, rgba);
        // GL reads the ints' bytes in memory order as R, G, B, A.
        ByteBuffer bytes = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
        bytes.asIntBuffer().put(rgba);
        byte[] red = new byte[4], blue = new byte[4];
        // Byte offset 16 is pixel 4, the first pixel of the second row, inside the red block.
        bytes.position(4 * 4);
        bytes.get(red);
        // Byte offset 28 is pixel 7, the last pixel of the second row, inside the blue block.
        bytes.position(4 * 7);
        bytes.get(blue);
        assertArrayEquals(new byte[]{(byte) 255, 0, 0, (byte) 255}, red);
        assertArrayEquals(new byte[]{0, 0, (byte) 255, (byte) 255}, blue);

        int[] argb = new int[8];
        GPUImageNativeLibrary.YUVtoARBG(frame, 4, 2, argb);
        // In the ARGB form alpha sits in the top byte of the int, whatever the memory order.
        assertEquals(0xFFFF0000, argb[0]);
        assertEquals(0xFF0000FF, argb[3]);
    }
}
