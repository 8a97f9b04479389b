package com.fenlerel.msgs.opengles.camera;

/**
 * JNI Wrapper class to enable use of native functions from within application
 */
public class GPUImageNativeLibrary {

  static {
    // The native library is loaded once, when this class is first used. A missing library throws
    // UnsatisfiedLinkError at that point.
    System.loadLibrary("gpuimage-library");
  }

  /**
   * The output array must be able to hold width*height pixels, one int each.
   */
  public static native void YUVtoARBG(byte[] data, int width, int height, int[] output);
  public static native void YUVtoRBGA(byte[] data, int width, int height, int[] output);

}
