/*
 * Offers a two-entry list to switch between the stickers tool and the frames tool. Both tools come
 * from the editor's tools controller and are cast to OptionsSetTool. Rows are plain text views
 * sharing one icon. Both row text and title are chosen by testing whether the tool is a
 * ToolSticker.
 */
package com.fenlerel.msgs.editor.toolbars;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.options.OptionsSetTool;
import com.fenlerel.msgs.editor.tools.ToolSet;
import com.fenlerel.msgs.editor.tools.ToolSticker;

public class ToolSetSvg extends ToolSetWithList {

    public ToolSetSvg(Editor editor) {
        super(editor, GeometryUtils.dpToPx(200),
                new OptionsSetTool[] {
                        (OptionsSetTool) editor.getToolsController().getToolStickers(),
                        (OptionsSetTool) editor.getToolsController().getToolFrames()
                });
    }

    @Override
    protected String getOptionTitle(int pos) {
        // Any tool that is not a ToolSticker is labeled "Frames".
        return getToolItems()[pos].getTool() instanceof ToolSticker ? "Stickers" : "Frames";
    }

    @Override
    protected Drawable getItemDrawable(ToolSet.ToolItem toolItem) {
        // No separate list drawable, since the row view already carries its icon.
        return null;
    }

    @Override
    protected View buildListView(ToolSet.ToolItem toolItem) {
        // With a non-null root, inflate attaches the layout to that new FrameLayout and returns
        // the FrameLayout, so view is the wrapper, not the inflated text layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.option_text, new FrameLayout(getContext()));

        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tool_effects, 0, 0, 0);
        textView.setText(toolItem.getTool() instanceof ToolSticker ? "Stickers" : "Frames");


        return view;
    }
}
