/*
 * Drives a fill-color panel: the constructor hides the numeric sliders and the reset button so
 * only the color seekbars remain. Slider changes are pushed to the editor's fill tool, and
 * fill-tool color changes flow back into the sliders. setLayout must run before any editor access,
 * and onEditorCreated registers this panel as the fill tool's listener.
 */
package com.fenlerel.msgs.editor.layout.fx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.tools.ToolFill;

public class ControlColor extends ControlSliders implements ToolFill.Listener {

    private MainActivityLayout layout;

    public ControlColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleFilter.setText(R.string.action_fill);
        showSeekbars(false);
        findViewById(R.id.reset).setVisibility(View.GONE);
    }

    @Override
    protected void onReset() {

    }

    private ToolFill getToolFill() {
        return getEditor().getToolsController().getToolFill();
    }

    public void setLayout(MainActivityLayout layout) {
        this.layout = layout;
    }

    public Editor getEditor() {
        return layout.getEditor();
    }

    public void onEditorCreated() {
        getToolFill().setListener(this);
    }

    @Override
    protected void onClose() {
        // Closing does not cancel the fill tool; it only asks the layout to close the panel.
        onCloseRequested();
    }

    @Override
    protected void onApply() {
        getToolFill().apply();
        layout.onFillRequestsClose();
    }

    @Override
    protected void updateValue(boolean push) {
        // push is false for debounced mid-drag updates and true when the drag ends.
        getToolFill().setColor(getColorProgress(), push);
    }

    @Override
    protected void onShow() {
        // The sliders are loaded from the tool's current color each time the panel is shown.
        setColorProgress(getToolFill().getColor());
    }

    @Override
    public void onCloseRequested() {
        layout.onFillRequestsClose();
    }

    @Override
    public void onFillColorChanged(int color) {
        setColorProgress(color);
    }
}
