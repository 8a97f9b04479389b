/*
 * Callback through which a Bitmap is handed over together with a Matrix.
 */
package com.fenlerel.msgs.serialize;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public interface SerializablePartCallback {
    void onPart(Bitmap part, Matrix m);
}
