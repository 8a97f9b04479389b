/*
 * One row of the tool selector list. It inflates a title and a BrushPreview, labels the row with
 * the tool's title resource, and sets up the preview to suit the kind of tool. The pro badge
 * starts hidden and is toggled later by the owning option.
 */
package com.fenlerel.msgs.editor.toolbars.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.layout.BrushPreview;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;

public class DrawToolView extends FrameLayout {

    private TextView titleView;
    private BrushPreview brushPreview;
    private DrawTool drawTool;
    private MainActivityLayout layout;

    public DrawToolView(Context context, AttributeSet attrs, DrawTool drawTool, MainActivityLayout layout) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_brush_selector, this);

        titleView = (TextView) findViewById(R.id.title);
        brushPreview = (BrushPreview) findViewById(R.id.preview);

        this.drawTool = drawTool;
        this.layout = layout;

        titleView.setText(drawTool.getTitle());

        // Brush tools preview a stroke built from their own defaults. The cast holds because only
        // DrawToolBrush returns true from isBrush.
        if (drawTool.isBrush()) {

            DrawTool.DrawToolBrush toolBrush = (DrawTool.DrawToolBrush) drawTool;
            brushPreview.setBrush(toolBrush.getDefaults().build());

        } else if (drawTool.equals(DrawTool.ERASE)) {

            // equals is not overridden in DrawTool, so this matches the shared static instance by
            // identity. Erase passes 0 as the first stroke argument where the other tools pass
            // 0xFF.
            brushPreview.setStroke(0, 20);

        } else if (drawTool.equals(DrawTool.MASK)) {

            // The mask preview is drawn in opaque red.
            brushPreview.setColor(0xFFFF0000);
            brushPreview.setStroke(0xFF, 20);

        } else {

            brushPreview.setStroke(0xFF, 20);
        }

        showPro(false);
    }

    public void hidePreview() {
        brushPreview.setVisibility(GONE);
    }

    public DrawTool getDrawTool() {
        return drawTool;
    }

    public void showPro(boolean show) {
        findViewById(R.id.pro).setVisibility(show ? VISIBLE : GONE);
    }
}
