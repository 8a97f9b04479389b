/*
 * Drop-down button in the phone action bar. It shows the current tool's title, and its popup lists
 * the tools. Each popup entry opens a tool state, the adjustments or the effects table on
 * MainActivityLayout, then closes the popup. Opening and closing are reported as events through
 * the layout. setLayout must be called before use, because the listener and every entry
 * dereference the layout.
 */
package com.fenlerel.msgs.editor.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.ui.options.OptionDropView;

public class MainActivityActionbarPhoneSpinner extends OptionDropView implements OptionDropView.OpenStateListener {
    private MainActivityLayout layout;
    private TextView titleView;

    public MainActivityActionbarPhoneSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.option_text, this);
        titleView = (TextView) findViewById(R.id.textView);
        // The inflated option view loses its background and gets white text to suit the action
        // bar.
        titleView.setBackgroundDrawable(null);
        titleView.setTextColor(Color.WHITE);

        // The popup content is a ToolsPopupView, passed together with 150 dp converted to pixels.
        setPopupView(new ToolsPopupView(getContext()), GeometryUtils.dpToPx(150f));
        titleView.setText(R.string.tools_set_draw);
        // The spinner listens to its own open state so that it can report it in onOpenOrClose.
        setOpenStateListener(this);
    }

    public MainActivityLayout getLayout() {
        return layout;
    }

    public void setLayout(MainActivityLayout layout) {
        this.layout = layout;
    }

    @Override
	protected void onPopupDisplayed() {
		// nothing to do
	}

	@Override
    public void onOpenOrClose(boolean open) {
        // The event is tagged with this class's simple name and carries "open" or "close".
        layout.sendEvent(MainActivityActionbarPhoneSpinner.class.getSimpleName(), (open) ? "open" : "close");
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * Unlike the resource-id overload, this one asks for a new layout pass so that the view is
     * measured for the new string.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.requestLayout();
    }

    /**
     * An inner, non-static class, so its entries can reach the spinner's getLayout() and
     * hidePopupWindow().
     */
    private class ToolsPopupView extends FrameLayout {
        public ToolsPopupView(Context context) {
            super(context);

            LayoutInflater.from(getContext()).inflate(R.layout.activity_main_tools_spinner, this);
            init(R.id.select_brush, new Runnable() {
                @Override
                public void run() {
                    getLayout().openToolState(MainActivityLayout.StateToolbar.draw);
                    hidePopupWindow();
                }
            });

            init(R.id.select_text, new Runnable() {
                @Override
                public void run() {
                    getLayout().openToolState(MainActivityLayout.StateToolbar.text);
                    hidePopupWindow();
                }
            });

            init(R.id.select_shape, new Runnable() {
                @Override
                public void run() {
                    getLayout().openToolState(MainActivityLayout.StateToolbar.shape);
                    hidePopupWindow();
                }
            });

            init(R.id.select_crop, new Runnable() {
                @Override
                public void run() {
                    getLayout().openToolState(MainActivityLayout.StateToolbar.crop);
                    hidePopupWindow();
                }
            });

            init(R.id.select_transform, new Runnable() {
                @Override
                public void run() {
                    getLayout().openToolState(MainActivityLayout.StateToolbar.transform);
                    hidePopupWindow();
                }
            });

            init(R.id.select_clipper, new Runnable() {
                @Override
                public void run() {
                    // The clipper entry opens the select tool state.
                    getLayout().openToolState(MainActivityLayout.StateToolbar.select);
                    hidePopupWindow();
                }
            });

            init(R.id.select_adjustments, new Runnable() {
                @Override
                public void run() {
                    // Adjustments and effects are opened by their own layout methods rather than
                    // as tool states.
                    getLayout().openAdjustments();
                    hidePopupWindow();
                }
            });

            init(R.id.select_effects, new Runnable() {
                @Override
                public void run() {
                    getLayout().openFxTable();
                    hidePopupWindow();
                }
            });
        }

        /**
         * Wraps the runnable in a click listener on the view with that id; the id must exist in
         * the inflated popup layout.
         */
        private void init(int id, final Runnable runnable) {
            findViewById(id).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    runnable.run();
                }
            });
        }
    }
}
