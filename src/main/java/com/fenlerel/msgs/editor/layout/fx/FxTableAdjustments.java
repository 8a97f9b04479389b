/*
 * Builds the adjustments panel, with one tab and one slider view each for hue, saturation,
 * brightness and contrast, and links each slider to the editor's adjustment tool. Each slider
 * reads and writes its value through an AdjustmentAdapter, which copies the tool's current Effect
 * with one field changed. When the tool reports a change, all four sliders refresh. The
 * constructor wires the tabs and buttons. setLayout must come before onEditorCreated and before
 * any click, because the editor and the tool are reached through the layout.
 */
package com.fenlerel.msgs.editor.layout.fx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.tabs.TabsViewItem;
import com.fenlerel.msgs.common.ui.tabs.TabsViewWrapper;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Effect;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.layout.MainLayoutWidget;
import com.fenlerel.msgs.editor.tools.ToolAdjustment;
import com.fenlerel.msgs.utils.Analytics;

public class FxTableAdjustments extends FrameLayout implements TabsViewWrapper.OnTabClickedListener, ToolAdjustment.Listener, MainLayoutWidget.ShowHide {
    /**
     * Null until setLayout is called; the close and tab click handlers and getToolAdjustment all
     * dereference it.
     */
    private MainActivityLayout layout;

    public FxTableAdjustments(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.fx_table_adjustments, this);

        View close = findViewById(R.id.close);
        // The close button exists only in some layout variants, so it is wired only when found;
        // the reset button below is expected in every variant.
        if (close != null)
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layout.onAdjustmentsRequestsClose();
                }
            });

        findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        // The simple class name is used as the view tag so the panel can be looked up by tag.
        setTag(FxTableAdjustments.class.getSimpleName());

        TabsViewWrapper tabsViewWrapper = (TabsViewWrapper) findViewById(R.id.tabs);
        if (tabsViewWrapper != null) {
            // On phones the tab strip shows only a single title; on tablets it shows all of them.
            tabsViewWrapper.setSingleTitleMode(!ViewUtils.isTablet(getContext()));
            tabsViewWrapper.showItemById(R.id.tab_adjustments);
            tabsViewWrapper.setOnTabClickedListener(this);
        }

        initTab(R.id.tab_adjustment_brightness, R.id.brightness, Effect.Type.brightness);
        initTab(R.id.tab_adjustment_saturation, R.id.saturation, Effect.Type.saturation);
        // Hue is the only tab created as selected, so its slider is the one visible first.
        initTab(R.id.tab_adjustment_hue, R.id.hue, true, Effect.Type.hue);
        initTab(R.id.tab_adjustment_contrast, R.id.contrast, Effect.Type.contrast);

    }

    public void setLayout(MainActivityLayout layout) {
        this.layout = layout;
    }

    /**
     * Call this only after setLayout, because the adapters and the listener reach the tool through
     * layout.getEditor().
     */
    public void onEditorCreated() {
        init();
        getToolAdjustment().setListener(this);
    }

    /**
     * Resets the tool's values, then refreshes the four sliders so they show the restored values.
     */
    private void reset() {
        getToolAdjustment().reset();
        refresh();
    }

    private void init() {
        initAdjustment(R.id.hue, Effect.Type.hue, new FxDrawable.Hue());
        initAdjustment(R.id.saturation, Effect.Type.saturation, new FxDrawable.Saturation());
        initAdjustment(R.id.brightness, Effect.Type.brightness, new FxDrawable.Brightness());
        initAdjustment(R.id.contrast, Effect.Type.contrast, new FxDrawable.Contrast());
    }

    /**
     * Shortcut that creates the tab unselected.
     */
    private void initTab(final int tabId, final int contentId, Effect.Type type) {
        initTab(tabId, contentId, false, type);
    }

    private void initTab(final int tabId, final int contentId, boolean selected, final Effect.Type type) {
        View tab = findViewById(tabId);

        if (tab != null) {
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tabId, contentId);
                    // Each tab tap is also reported as an analytics event tagged with its effect
                    // type.
                    layout.sendEvent(Analytics.UserInterface.adjustment, type);
                }
            });

            if (selected)
                selectTab(tabId, contentId);
        }
    }

    /**
     * Marks only the tapped tab as selected and shows only the matching slider view, hiding the
     * other three with GONE so they take no space. The two arrays are in different orders; they
     * are matched by id, not by position.
     */
    private void selectTab(int tabId, int contentId) {
        int[] tabids = new int[] {
                R.id.tab_adjustment_brightness,
                R.id.tab_adjustment_contrast,
                R.id.tab_adjustment_hue,
                R.id.tab_adjustment_saturation
        };

        int[] contids = new int[] {
                R.id.hue,
                R.id.saturation,
                R.id.brightness,
                R.id.contrast
        };


        for (int id: tabids)
            findViewById(id).setSelected(id == tabId);

        for (int id: contids)
            findViewById(id).setVisibility(id == contentId? View.VISIBLE: View.GONE);

    }


    /**
     * Gives the slider view an adapter bound to one effect type and a drawable for its seek bar
     * track.
     */
    private void initAdjustment(int id, Effect.Type type, FxDrawable drawable) {
        FxTableAdjustment adjustment = findAdjustment(id);
        adjustment.setAdapter(new AdjustmentAdapter(type));
        adjustment.setSeekBarDrawable(drawable);
    }

    private FxTableAdjustment findAdjustment(int id) {
        return (FxTableAdjustment) findViewById(id);
    }

    private Editor getEditor() {
        return layout == null? null: layout.getEditor();
    }

    /**
     * Skipped until a layout is set, because refreshing makes the adapters read from the editor's
     * tool.
     */
    private void refreshValues() {
        if (layout != null) {
            findAdjustment(R.id.hue).refresh();
            findAdjustment(R.id.saturation).refresh();
            findAdjustment(R.id.brightness).refresh();
            findAdjustment(R.id.contrast).refresh();
        }
    }

    private void refresh() {
        refreshValues();
    }


    private class AdjustmentAdapter implements FxTableAdjustment.Adapter {
        private Effect.Type type;

        public AdjustmentAdapter(Effect.Type type) {
            this.type = type;
        }

        @Override
        public int getStep() {
            return type.getStep();
        }

        @Override
        public int getMin() {
            return type.getMin();
        }

        @Override
        public int getMax() {
            return type.getMax();
        }

        @Override
        public int getValue() {
            Effect effect = getToolAdjustment().getEffect();


            // With no effect on the tool yet, the slider shows the type's default value instead of
            // reading the effect.
            return effect == null ? type.getDefaultValue() : effect.getAdjustmentByType(type);
        }

        @Override
        public void setValue(int value) {
            Effect effect = getToolAdjustment().getEffect();

            // A blank Effect stands in when none exists, so the copy below always has a source;
            // the tool then receives a new Effect object and the old one is not changed.
            if (effect == null)
                effect = new Effect();

            effect = new Effect(effect, type, value);
            getToolAdjustment().setEffect(effect);
        }

        @Override
        public String valueAsString() {
            int value = getValue();
            // Hue is shown in degrees. Other types are shown as a percentage of their range,
            // rounded down by integer division; for example, with a range of -100..100, a value of
            // 0 gives (0+100)*100/200 = 50%.
            return type == Effect.Type.hue? value + "\u00B0" : ((value - type.getMin()) * 100 / (type.getMax() - type.getMin())) + "%";
        }

        @Override
        public void apply() {
            // Called when the user finishes an adjustment, so the current effect is recorded as a
            // new version.
            getToolAdjustment().pushVersion();
        }

        @Override
        public boolean isEnabled() {
            return getToolAdjustment().isEnabled();
        }
    }

    /**
     * Needs a layout with an editor; getEditor returns null before setLayout.
     */
    private ToolAdjustment getToolAdjustment() {
        return getEditor().getToolsController().getToolAdjustments();
    }

    @Override
    public void onTabClicked(TabsViewItem item) {
        // Tapping the filters tab switches the layout to the filters table.
        if (item.getId() == R.id.tab_filters)
            layout.openFxTable();
    }

    @Override
    public void onEffectChanged() {
        refreshValues();
    }

    @Override
    public void onCloseRequested() {
        layout.onAdjustmentsRequestsClose();
    }

    @Override
    public void hide() {
        // The slide animation is used only when the resource flag fx_animate_vertical is set; the
        // panel is hidden either way.
        if (getResources().getBoolean(R.bool.fx_animate_vertical))
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.hide_slide_down));

        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        if (getResources().getBoolean(R.bool.fx_animate_vertical))
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.show_slide_up));

        // Values are refreshed before the panel becomes visible, so it never shows values from a
        // previous session.
        refreshValues();

        setVisibility(View.VISIBLE);
        // if no visible layer...
        getEditor().assertWorkingLayerVisibleOrToast();
    }
}
