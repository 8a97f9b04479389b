/*
 * A single filter cell that inflates its layout and shows a title, a preview image and an optional
 * pro badge.
 */
package com.fenlerel.msgs.editor.layout.fx;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerel.msgs.R;

public class FxTableFilterItem extends FrameLayout {

    private TextView textView;
    private ImageView imageView;

    public FxTableFilterItem(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.fx_table_filter_item, this);
        textView = (TextView) findViewById(R.id.title);
        imageView = (ImageView) findViewById(R.id.preview);
    }

    public void setDescriptor(String label, int imageRes) {
        textView.setText(label);
        imageView.setImageResource(imageRes);
    }

    /**
     * The badge is set to GONE, not only made invisible, so a hidden badge takes no space.
     */
    public void showProLabel(boolean showPro) {
        findViewById(R.id.pro).setVisibility(showPro? VISIBLE: GONE);
    }
}
