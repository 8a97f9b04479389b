/*
 * A tool with no drawing behaviour. It only forwards each tap on the screen to the listener given
 * at construction, which must not be null.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.PointF;

import com.fenlerel.msgs.editor.editor.Editor;

public class ToolEmpty extends ToolAbstract {
    private Listener listener;

    public ToolEmpty(Editor editor, Listener listener){
        super(editor);
        this.listener = listener;
    }

    @Override
    public void onTapOnScreen(PointF pointF) {
        listener.onTap();
    }

    public interface Listener{
        public void onTap();
    }
}
