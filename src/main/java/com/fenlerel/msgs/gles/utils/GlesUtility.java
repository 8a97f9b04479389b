package com.fenlerel.msgs.gles.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Thin helpers over GLES20 for programs, textures, framebuffers and drawing; every call needs a
 * current GL context on the calling thread.
 */
public class GlesUtility {
  private static final String TAG = GlesUtility.class.getSimpleName();

  /**
   * Logs every pending GL error, tagged with the operation that preceded it.
   */
  public static void checkGlError(String op) {
    int error;
    // glGetError returns one flag per call. The loop drains them all, so a later check reports no
    // stale error.
    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
      Log.e(TAG, op + ": glError " + error);
    }
  }

  /**
   * Compiles both shaders and links them; a compile or link failure throws with the GL log.
   */
  public static int loadProgram(String vertex, String fragment) {
    int vertexId = loadShader(GLES20.GL_VERTEX_SHADER, vertex);
    int fragmentId = loadShader(GLES20.GL_FRAGMENT_SHADER, fragment);

    int pid = GLES20.glCreateProgram();
    GLES20.glAttachShader(pid, vertexId);
    GLES20.glAttachShader(pid, fragmentId);
    GLES20.glLinkProgram(pid);

    int[] linked = new int[1];
    GLES20.glGetProgramiv(pid, GLES20.GL_LINK_STATUS, linked, 0);
    if (linked[0] == 0) {
      // The log is read before the program is deleted, since the log goes with it.
      String log = GLES20.glGetProgramInfoLog(pid);
      GLES20.glDeleteProgram(pid);
      throw new RuntimeException("Program link failed: " + log);
    }
    // The linked program keeps its own copy, so the shader objects can go.
    GLES20.glDeleteShader(vertexId);
    GLES20.glDeleteShader(fragmentId);
    return pid;
  }

  private static int loadShader(int type, String source) {
    int shader = GLES20.glCreateShader(type);
    GLES20.glShaderSource(shader, source);
    GLES20.glCompileShader(shader);

    int[] compiled = new int[1];
    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
    if (compiled[0] == 0) {
      // Same order as for the program: read the log first, then delete.
      String log = GLES20.glGetShaderInfoLog(shader);
      GLES20.glDeleteShader(shader);
      throw new RuntimeException("Shader compile failed: " + log);
    }
    return shader;
  }

  public static void useProgram(int pid) {
    GLES20.glUseProgram(pid);
  }

  public static void setViewport(int width, int height) {
    GLES20.glViewport(0, 0, width, height);
  }

  /**
   * Clears the color buffer of the bound framebuffer to the given ARGB color.
   */
  public static void clearColor(int color) {
    // Each 0..255 channel of the ARGB int becomes 0..1, so 0x80000000 clears to black with alpha
    // 128/255 ≈ 0.50.
    GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
  }

  /**
   * Copies the floats into a direct buffer in native order, positioned at 0, as glVertexAttribPointer
   * needs.
   */
  public static Buffer createBuffer(float[] values) {
    // Four bytes per float. The buffer is direct and in native order because GL reads the memory
    // as it is.
    FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    buffer.put(values);
    // put leaves the position after the last float, and GL starts reading at the position, so it
    // is rewound.
    buffer.position(0);
    return buffer;
  }

  /**
   * Feeds the buffer to the attribute as pairs of floats, one pair per vertex.
   */
  public static void pushPosition(int attribute, Buffer buffer) {
    // Stride 0 means tightly packed pairs. GL reads this client buffer at draw time, so it must
    // stay alive and unchanged until drawTriangleStrip.
    GLES20.glVertexAttribPointer(attribute, 2, GLES20.GL_FLOAT, false, 0, buffer);
    GLES20.glEnableVertexAttribArray(attribute);
  }

  /**
   * Draws the four vertices pushed last as two triangles.
   */
  public static void drawTriangleStrip() {
    // The strip takes vertices in Z order, e.g. bottom left, bottom right, top left, top right.
    // Corners given round the rectangle leave part of it uncovered.
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
  }

  /**
   * Creates a texture name with no storage yet.
   */
  public static int genTex() {
    int[] textures = new int[1];
    GLES20.glGenTextures(1, textures, 0);
    return textures[0];
  }

  /**
   * Creates a texture with empty RGBA storage of the given size, e.g. as a framebuffer target.
   */
  public static int genTex(int width, int height) {
    int texId = genTex();
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
    // Null data allocates width x height x 4 bytes with undefined contents.
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    configTex(texId, GLES20.GL_CLAMP_TO_EDGE);
    return texId;
  }

  /**
   * Uploads the bitmap as the texture's storage.
   */
  public static void initTex(int texId, Bitmap bitmap) {
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
    // The texture's format comes from the bitmap.
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    configTex(texId, GLES20.GL_CLAMP_TO_EDGE);
  }

  /**
   * Replaces the texture's pixels with the bitmap's, which must have the size given at initTex.
   */
  public static void updateTex(int texId, Bitmap bitmap) {
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
    // The bitmap is written at offset (0,0) over the existing storage, which it must fit within.
    GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
  }

  /**
   * Sets linear filtering and the given wrap mode (GL_CLAMP_TO_EDGE, GL_REPEAT or
   * GL_MIRRORED_REPEAT) on both axes; GLES 2.0 repeats only textures with power-of-two sizes.
   */
  public static void configTex(int texId, int wrap) {
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
    // The default minifying filter uses mipmaps, which these textures lack. Without LINEAR the
    // texture would be incomplete and sample as black.
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
  }

  public static void deleteTexture(int texId) {
    GLES20.glDeleteTextures(1, new int[]{texId}, 0);
  }

  public static int genFrame() {
    int[] frames = new int[1];
    GLES20.glGenFramebuffers(1, frames, 0);
    return frames[0];
  }

  /**
   * Attaches the texture as the framebuffer's color target, then binds the default framebuffer
   * again.
   */
  public static void bindTexAndFrame(int texId, int frameId) {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameId);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texId, 0);
    // After this the default framebuffer is bound, so call bindFrameBuffer(frameId) before drawing
    // into the texture.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
  }

  /**
   * 0 binds the default (window or pbuffer) framebuffer.
   */
  public static void bindFrameBuffer(int frameId) {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameId);
  }

  public static void deleteFrame(int frameId) {
    GLES20.glDeleteFramebuffers(1, new int[]{frameId}, 0);
  }
}
