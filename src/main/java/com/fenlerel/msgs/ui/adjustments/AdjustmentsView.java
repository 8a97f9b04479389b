/*
 * Lays out the adjustments panel: a top bar wrapped with a drag handle and separator, above an
 * AdjustmentsTable that fills the remaining height. The top bar shows either a default title or
 * the name and signed value of the adjustment being edited, which rows push in through
 * setHeaderInfo. Both the panel and its top bar listen to the project context, and the panel puts
 * the header back to its default whenever a different non-group layer becomes selected.
 */
package com.fenlerel.msgs.ui.adjustments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.adjustments.Adjustment;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.ui.actions.ActionBuilder;
import com.fenlerel.msgs.ui.context.ToolbarOptions;
import com.fenlerel.msgs.ui.toolbars.toolbar.VerticalSplitter;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbar;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarOptions;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarWithOverflow;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.utils.ViewUtils;

public class AdjustmentsView extends LinearLayout implements
        ProjectContextListener {
    public static final MsgsLogger logger =
            MsgsLogger.get(AdjustmentsView.class);

    private WrapperTop topWrapper;
    private ToolbarTop toolbarTop;

    private AdjustmentsTable adjustmentsTable;

    /**
     * Id of the last non-group layer seen by refresh, used to tell a new selection from a repeated
     * notification.
     */
    private String lastLayerID = "";


    /**
     * prepareUI must come first: refresh may call setHeaderInfoDefault, which needs toolbarTop to
     * exist.
     */
    public AdjustmentsView(Context context) {
        super(context);
        prepareUI();
        refresh();
        ProjectContext.addListner(getContext(), this);
    }


    @Override
    public void onProjectContextChange() {
        refresh();
    }

    private void prepareUI() {
        setOrientation(LinearLayout.VERTICAL);

        toolbarTop = new ToolbarTop();
        topWrapper = new WrapperTop(getContext());

        adjustmentsTable = new AdjustmentsTable(getContext(), this);

        addView(topWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 gives the table all the height left under the top bar.
        addView(adjustmentsTable, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        topWrapper.setContent(toolbarTop);
    }

    public void setHeaderInfo(String title, int value) {
        toolbarTop.setHeaderInfo(title, value);
    }

    public void setHeaderInfoDefault() {
        toolbarTop.setHeaderInfoDefault();
    }

    public void setSelectedAdjustment(Adjustment.Types type) {
        adjustmentsTable.setSelectedAdjustment(type);
    }

    /**
     * Always returns false, so the panel never consumes a back press.
     */
    public boolean handleBackButton() {
        return false;
    }

    /**
     * Header bar with a title label, a right-aligned value label, a visibility toggle button, and
     * an overflow menu holding cut, copy, paste and delete for the selection adjustment.
     */
    private class ToolbarTop extends HorizontalToolbarWithOverflow
            implements ProjectContextListener {

        private TextView title;
        private TextView value;

        public ToolbarTop() {
            super(AdjustmentsView.this.getContext(), 2, R.drawable.ab_overflow_menu,
                    new HorizontalToolbarOptions(AdjustmentsView.this.getContext()));

            ProjectContext.addListner(getContext(), this);

            title =
                    ViewUtils.textView(
                            getContext(),
                            18,
                            Color.argb(120, 255, 255, 255),
                            Gravity.CENTER_VERTICAL,
                            R.string.common_opacity);
            value =
                    ViewUtils.textView(
                            getContext(),
                            18,
                            Color.argb(120, 255, 255, 255),
                            (Gravity.CENTER_VERTICAL | Gravity.RIGHT),
                            R.string.common_opacity);

            // Replaces the placeholder text both labels were built with.
            setHeaderInfoDefault();

            addView(title, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

            addView(value, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            ActionBuilder ab = new ActionBuilder(getContext());

            addButton(ab.getSelectionAdjustment().buildToggleVisibility());

            getOptions().setPaddingToChildren(this);
            addButtonsToOverflow(0,
                    ab.getSelectionAdjustment().buildCut(),
                    ab.getSelectionAdjustment().buildCopy(),
                    ab.buildPaste(),
                    ab.getSelectionAdjustment().buildDelete());

            removeSpacers();
        }

        /**
         * Refreshes the toolbar only while a project context exists.
         */
        @Override
        public void onProjectContextChange() {
            ProjectContext pc = ProjectContext.get(getContext());
            if (pc != null) {
                refresh();
            }
        }

        /**
         * A positive value gets a leading plus sign: 25 shows as +25, -10 as -10 and 0 as 0.
         */
        public void setHeaderInfo(String s, int v) {
            title.setText(s);
            value.setText((v > 0 ? "+" : "") + v);
        }

        /**
         * Default header: the adjustments title with an empty value label.
         */
        public void setHeaderInfoDefault() {
            title.setText(R.string.tools_adjustments);
            value.setText("");
        }

    }

    /**
     * Row holding the drag handle, a separator and a frame for the content view, with the toolbar
     * background painted behind them.
     */
    private class WrapperTop extends LinearLayout {

        private VerticalSplitter.VerticalSplitterHandle handle;
        private FrameLayout container;

        public WrapperTop(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            // Without this the LinearLayout would skip onDraw and the background would not be
            // painted.
            setWillNotDraw(false);

            HorizontalToolbarOptions opts =
                    new HorizontalToolbarOptions(getContext());
            handle =
                    new VerticalSplitter.VerticalSplitterHandle(getContext(),
                            R.drawable.ab_holder);

            int ca = opts.getSeparatorColorFirst();
            int cb = opts.getSeparatorColorSecond();

            HorizontalToolbar.Splitter splitter = new HorizontalToolbar.Splitter(getContext(), ca, cb);
            container = new FrameLayout(getContext());

            addView(handle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(splitter, new LayoutParams(opts.getSeparatorWidth(),
                    opts.getSeparatorHeight()));
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            setWeightSum(2.0f);

            ViewUtils.align(this, Gravity.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Paints the toolbar background after the default drawing, sized to this view's
            // current width and height.
            ToolbarOptions.buildLayerViewTbTop(getContext()).drawToolbarView(
                    canvas,
                    getWidth(),
                    getHeight());
        }

        /**
         * Drops any previous content, so the frame holds one view at a time.
         */
        public void setContent(View view) {
            container.removeAllViews();
            container.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Resets the header only when a different non-group layer becomes selected; a missing project,
     * an empty selection or a group changes nothing, not even lastLayerID.
     */
    private void refresh() {
        ProjectContext pc = ProjectContext.get(getContext());
        if (pc != null) {
            Layer l = pc.getSelection();
            if (l != null && !(l instanceof LayerGroup)) {
                if (!l.getId().equals(lastLayerID)) {
                    setHeaderInfoDefault();
                }
                lastLayerID = l.getId();
            }
        }
    }

}
