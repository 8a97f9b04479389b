/*
 * Hosts one Toolbar per options set, created the first time it is asked for and then cached, so
 * returning to a tool set reuses the same view. Only the current toolbar is visible, with slide
 * animations when it changes. MainActivityLayout calls openToolbar(OptionsSet) from applyUi and
 * uses show and hide through showHide.
 */
package com.fenlerel.msgs.editor.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.options.OptionsSet;
import com.fenlerel.msgs.editor.toolbars.Toolbar;

import java.util.HashMap;
import java.util.Map;

public class MainLayoutToolbars extends FrameLayout implements MainLayoutWidget.ShowHide {

    /**
     * Keyed by options set, so a lookup depends on how OptionsSet defines equality.
     */
    private Map<OptionsSet, Toolbar> toolbars = new HashMap<OptionsSet, Toolbar>();

    private Animation animateShow;
    private Animation animateHide;

    private MainActivityLayout layout;

    private Toolbar toolbarCurrent;

    public MainLayoutToolbars(Context context, MainActivityLayout layout) {
        super(context);
        this.layout = layout;
        animateShow = AnimationUtils.loadAnimation(getContext(), R.anim.show_slide_down);
        animateHide = AnimationUtils.loadAnimation(getContext(), R.anim.hide_slide_down);
        setBackgroundColor(getResources().getColor(R.color.lighter));
    }

    public Editor getEditor() {
        return layout.getEditor();
    }

    /**
     * Does nothing when the toolbar is already current. Otherwise it hides and deactivates the old
     * one, then shows and activates the new one, which must not be null.
     */
    public void openToolbar(Toolbar toolbarNew) {
        if (toolbarCurrent == null || !toolbarCurrent.equals(toolbarNew)) {
            if (toolbarCurrent != null) {
                toolbarCurrent.startAnimation(animateHide);
                toolbarCurrent.setVisibility(View.GONE);
                toolbarCurrent.onToolbarDeactivated();
            }
            this.toolbarCurrent = toolbarNew;
            toolbarCurrent.startAnimation(animateShow);
            toolbarCurrent.setVisibility(View.VISIBLE);
            toolbarCurrent.onToolbarActivated();
        }
    }

    @Override
    public void show() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.show_slide_down));
        setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the host's space in the layout while it is hidden.
     */
    @Override
    public void hide() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.hide_slide_up));
        setVisibility(INVISIBLE);

    }

    /**
     * A toolbar is created the first time its options set is asked for, with full width and a
     * height of one button size, and the map returns it on later calls.
     */
    public void openToolbar(OptionsSet tool) {
        Toolbar toolbar = toolbars.get(tool);

        if (toolbar == null) {
            toolbar = new Toolbar(getContext(), layout, tool, true);
            addView(toolbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getContext().getResources().getDimension(R.dimen.button_size)));
            toolbars.put(tool, toolbar);
        }
        openToolbar(toolbar);
    }
}
