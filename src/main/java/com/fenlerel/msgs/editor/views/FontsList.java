/*
 * Shows one tappable row per font that FontsManager supplies, with each row's text set in that
 * font's typeface. A tap hands the row's font to the bridge, and updateSelection highlights the
 * row whose font equals the bridge's current selection. Rows are built in the constructor, before
 * any bridge exists, so highlighting first happens in setBridge and again each time the owner
 * calls updateSelection.
 */
package com.fenlerel.msgs.editor.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.settings.FontsManager;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializableFont;

import java.util.ArrayList;
import java.util.List;

public class FontsList extends LinearLayout implements View.OnClickListener {
    private FontsListBridge bridge;
    /**
     * Kept so updateSelection can recolor every row.
     */
    private List<TextView> fontItemTextViews = new ArrayList<TextView>();

    @Override
    public void onClick(View view) {
        // The tag is the font stored on the row in initialize.
        SerializableFont font = (SerializableFont) view.getTag();
        bridge.setSelection(font);
    }

    public void initialize() {
        FontsManager fontsManager = FontsManager.get(getContext());
        List<SerializableFont> fonts = fontsManager.getFonts();

        for (SerializableFont font : fonts) {
            TextView textView = new TextView(getContext());
            textView.setText(font.getTitle());
            textView.setTypeface(font.getTypeface());
            int pad = GeometryUtils.dpToPx(8.0F);
            textView.setPadding(pad, pad, pad, pad);
            LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(textView, layoutParams);

            // The tag carries the font back to onClick and is what updateSelection compares.
            textView.setTag(font);
            textView.setOnClickListener(this);
            fontItemTextViews.add(textView);

        }

        updateSelection();
    }

    public FontsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        initialize();
    }

    public FontsList(Context context) {
        this(context, null);
    }

    public void setBridge(FontsListBridge bridge) {
        this.bridge = bridge;
        updateSelection();
    }

    private ProjectContext getProjectContext() {
        return ProjectContext.get(getContext());
    }

    public void updateSelection() {
        if (bridge != null) {
            for (TextView item : fontItemTextViews) {
                Object tag = item.getTag();
                // Matched by equals, so if the bridge's selection equals none of the listed fonts,
                // every row stays transparent.
                boolean selected = tag.equals(bridge.getSelection());
                if (selected) {
                    // Alpha 80 of 255 keeps the highlight translucent over the list background.
                    item.setBackgroundColor(Color.argb(80, 255, 255, 255));
                } else {
                    item.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    public interface FontsListBridge {
        public SerializableFont getSelection();

        public void setSelection(SerializableFont font);
    }
}
