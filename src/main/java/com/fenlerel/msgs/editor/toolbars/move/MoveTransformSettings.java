/*
 * Provides the move toolbar's transform settings popup. It stacks the inherited ratio and free
 * options above a radio group that chooses whether the transform acts on layer data, its mask or
 * both. The editor must be supplied through setEditor before the popup is used, since every tool
 * lookup goes through it. When the popup opens, the radio group is synced to the tool's current
 * target, and each button is enabled only if the tool allows that target. A user pick writes the
 * new target to the tool and closes the popup.
 */
package com.fenlerel.msgs.editor.toolbars.move;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.ui.options.OptionPopupListView;
import com.fenlerel.msgs.common.ui.options.OptionTransformSettings;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.tools.ToolTransform;
import com.fenlerel.msgs.editor.tools.ToolTransform.TargetType;

import java.util.Arrays;

public class MoveTransformSettings extends OptionTransformSettings implements RadioGroup.OnCheckedChangeListener {


    public MoveTransformSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Created in buildTransformationView and read in onPopupDisplayed, so the transformation view
     * must be built before the popup is shown.
     */
    private RadioGroup targetRadioGroup;
    private Editor editor;

    public void setEditor(Editor editor) {
        this.editor = editor;
    }

    @Override
    public void setPopupView(View view, int w) {
        // The width passed in is ignored and replaced by a fixed 220 dp, so callers cannot size
        // this popup.
        super.setPopupView(view, GeometryUtils.dpToPx(220));
    }

    @Override
    protected View buildTransformationView(View wrapperRatio, View wrapperFree) {
        // The inherited ratio and free option wrappers go into one list. The list's own background
        // is cleared so the container's option colour shows through.
        View v = OptionPopupListView.buildList(getContext(), Arrays.asList(wrapperRatio, wrapperFree), null);
        v.setBackgroundColor(Color.TRANSPARENT);

        targetRadioGroup = (RadioGroup) LayoutInflater.from(getContext()).inflate(R.layout.toolbar_transform_target, null);
        // Because the listener is attached here, the programmatic check calls in onPopupDisplayed
        // also reach onCheckedChanged.
        targetRadioGroup.setOnCheckedChangeListener(this);

        LinearLayout l = new LinearLayout(getContext());
        l.setOrientation(LinearLayout.VERTICAL);

        // The vertical container puts the option list on top and the target radio group below it,
        // both at full width.
        l.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        l.addView(targetRadioGroup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        l.setBackgroundColor(getContext().getResources().getColor(R.color.optionview));

        return l;
    }

    @Override
    protected void onPopupDisplayed() {
        super.onPopupDisplayed();
        RadioButton target_layer = (RadioButton) targetRadioGroup.findViewById(R.id.target_layer);
        RadioButton target_mask = (RadioButton) targetRadioGroup.findViewById(R.id.target_mask);
        RadioButton target_both = (RadioButton) targetRadioGroup.findViewById(R.id.target_both);

        TargetType current = getTransformType();
        // Maps the tool's target to its button: data to target_layer, mask to target_mask, both to
        // target_both. For any other value -1 is passed, which clears the group.
        targetRadioGroup.check(current == TargetType.data ? R.id.target_layer
                : current == TargetType.mask ? R.id.target_mask
                : current == TargetType.both ? R.id.target_both : -1);

        // Enabled state is re-read from the tool each time the popup opens, not fixed when the
        // view is built.
        target_layer.setEnabled(getToolTransform().isTargetTypeEnabled(TargetType.data));
        target_mask.setEnabled(getToolTransform().isTargetTypeEnabled(TargetType.mask));
        target_both.setEnabled(getToolTransform().isTargetTypeEnabled(TargetType.both));
    }

    public static MoveTransformSettings find(View activityView, int id) {
        return (MoveTransformSettings) activityView.findViewById(id);
    }

    public TargetType getTransformType() {
        return getToolTransform().getTransformType();
    }

    public ToolTransform getToolTransform() {
        // Dereferences the editor directly, so it throws NullPointerException if setEditor has not
        // been called yet.
        return editor.getToolsController().getToolTransform();
    }

    /**
     * Maps a button id to its target. Any other id, including -1 from a cleared group, yields
     * null.
     */
    public TargetType find(int checkedId) {
        switch (checkedId) {
            case R.id.target_layer:
                return TargetType.data;
            case R.id.target_mask:
                return TargetType.mask;
            case R.id.target_both:
                return TargetType.both;
        }

        return null;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        TargetType type = find(checkedId);
        // The comparison keeps the programmatic check in onPopupDisplayed, which selects the
        // tool's current type, from setting that type again and closing the popup the moment it
        // opens.
        if (getToolTransform().getTransformType() != type) {
            getToolTransform().setTransformType(type);
            hidePopupWindow();
        }
    }
}
