/*
 * Contract for anything that draws its own visual feedback onto a Canvas.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Canvas;

public interface Feedback {
    void draw(Canvas canvas);
}
