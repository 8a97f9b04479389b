/*
 * Contract for an editor tool covering feedback drawing, touch, tap and drag input, activation and
 * zoom events. ZoomWrapper calls its touch, tap, feedback and zoom-over methods, and state()
 * exposes its lock and undo state.
 */
package com.fenlerel.msgs.editor.editor;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.editor.options.OptionsSet;

public interface Tool extends OptionsSet {
    void prepareForDraw();

    void feedbackOnScreen(Canvas canvas);

    void onTouch(DetectorEvent e);

    void onTap(PointF pointer);

    void onDragEnter(PointF pointF);

    void onDragHover(PointF point);

    void onDragExited(PointF e);

    void onDragDrop(PointF pointF);

    ToolState state();

    boolean shouldStartNow(PointF down);

    void onEditorSizeChanged();

    void onToolActivated();

    void onToolDeactivated(ToolDeactivatedListener onToolDeactivatedListener);

    void onZoomOver();
}
