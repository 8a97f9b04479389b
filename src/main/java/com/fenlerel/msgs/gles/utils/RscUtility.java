package com.fenlerel.msgs.gles.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads raw text resources (shader sources) and drawable bitmaps for textures.
 */
public class RscUtility {

  /**
   * Reads the whole raw resource as UTF-8 text.
   */
  public static String loadString(Context context, int rsc) {
    InputStream in = context.getResources().openRawResource(rsc);
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Reads until -1, since one read may return fewer bytes than the resource holds.
      byte[] chunk = new byte[4096];
      int read;
      while ((read = in.read(chunk)) != -1) {
        out.write(chunk, 0, read);
      }
      return out.toString("UTF-8");
    } catch (IOException e) {
      // A read failure throws rather than returning partial text.
      throw new RuntimeException(e);
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        // nothing left to read
      }
    }
  }

  /**
   * Decodes the drawable at its own pixel size, without density scaling, so the texture keeps the
   * image's pixels.
   */
  public static Bitmap loadBitmap(Context context, int rsc) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inScaled = false;
    // decodeResource returns null when the resource cannot be decoded.
    return BitmapFactory.decodeResource(context.getResources(), rsc, options);
  }
}
