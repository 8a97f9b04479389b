/*
 * Edits a TransformationType through two checkboxes in a drop-down popup, where the free box
 * overrides the lock-ratio box. Each box change maps the pair of boxes to locked, unlocked or
 * free, stores the result and passes it to the Listner, which must be set before any change.
 * setSettings stores a type and refreshes the boxes. Because setChecked fires the change listeners
 * when a state actually flips, setSettings can also report back to the Listner. An optional extra
 * view is stacked under the boxes and refreshed along with them.
 */
package com.fenlerel.msgs.common.ui.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.transform.magnets.TransformationType;

import java.util.Arrays;

public class OptionTransformSettings extends OptionDropView implements Refreshable {
    public interface Listner {
        public void onTypeChanged(TransformationType type);
    }

    /**
     * Holds the last type chosen by the user or passed to setSettings. refresh switches on it, so
     * it must be non-null before the first refresh.
     */
    private TransformationType settings;
    private CheckBox checkBoxFree;
    private CheckBox checkBoxRatio;
    private Listner listner;
    private View add;

    public void setListner(Listner listner) {
        this.listner = listner;
    }

    public OptionTransformSettings(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public OptionTransformSettings(Context context, AttributeSet attrs, View add) {
        super(context, attrs);

        this.add = add;

        // The row itself shows only a fixed transform-options image; the checkboxes live in the
        // popup.
        LayoutInflater.from(getContext()).inflate(R.layout.option_image, this);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.common_transform_opts);

        View ratio = init(R.string.transform_type_lock_ratio);
        checkBoxRatio = (CheckBox)ratio.findViewById(R.id.checkBoxView);

        View freeView = init(R.string.transform_type_free);
        checkBoxFree = (CheckBox)freeView.findViewById(R.id.checkBoxView);

        checkBoxRatio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking ratio clears free, so at most one box is on. If free was on, that
                // setChecked runs the free listener, which re-enables ratio and reports locked
                // before this listener reports locked too.
                if (isChecked)
                    checkBoxFree.setChecked(false);
                userSelectedType(isChecked ? TransformationType.locked : TransformationType.unlocked);
            }
        });

        checkBoxFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While free is on, ratio is disabled. Unchecking free falls back to locked or
                // unlocked according to the ratio box.
                checkBoxRatio.setEnabled(!isChecked);
                userSelectedType(isChecked ? TransformationType.free : checkBoxRatio.isChecked() ? TransformationType.locked : TransformationType.unlocked);
            }
        });

        View value = buildTransformationView(ratio, freeView);

        // With an extra view, the popup becomes a vertical stack: the box list, then a horizontal
        // separator, then the extra view, each at full width, on the option background color.
        if (add != null) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            linearLayout.addView(value, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LayoutInflater.from(getContext()).inflate(R.layout.option_separator_horisontal, linearLayout);

            linearLayout.addView(add, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setBackgroundColor(context.getResources().getColor(R.color.optionview));

            value = linearLayout;
        }

        // The popup width is 200 dp converted to pixels.
        setPopupView(value, GeometryUtils.dpToPx(200));
    }

    protected void userSelectedType(TransformationType transformationType) {
        settings = transformationType;
        listner.onTypeChanged(settings);
    }

    /**
     * Called from the constructor, so subclasses overriding it run before their own fields are set.
     */
    protected View buildTransformationView(View view, View view2) {
        // Lists the ratio row above the free row.
        return OptionPopupListView.buildList(getContext(), Arrays.asList(view, view2), null);
    }

    private View init(int text) {
        // Each row is a checkbox labelled with the given string resource. The constructor calls
        // init for ratio first, then for free.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.option_checkbox, null);
        CheckBox textView = (CheckBox)view.findViewById(R.id.checkBoxView);

        textView.setText(text);
        return view;
    }

    @Override
    public void refresh() {
        // Sets the boxes to match settings: locked checks ratio only, unlocked clears both, and
        // free checks free and disables ratio.
        switch (settings) {
            case locked:
                checkBoxRatio.setChecked(true);
                checkBoxFree.setChecked(false);
                checkBoxRatio.setEnabled(true);
                break;
            case unlocked:
                checkBoxRatio.setChecked(false);
                checkBoxFree.setChecked(false);
                checkBoxRatio.setEnabled(true);
                break;
            case free:
                checkBoxRatio.setChecked(false);
                checkBoxFree.setChecked(true);
                checkBoxRatio.setEnabled(false);
                break;
            default:
                break;
        }

        // The extra view is refreshed only when it implements Refreshable.
        if (add instanceof Refreshable) {
            ((Refreshable)add).refresh();
        }
    }

    public void setSettings(TransformationType settings) {
        this.settings = settings;
        refresh();
    }

    public static OptionTransformSettings find(View view, int id) {
        return (OptionTransformSettings)view.findViewById(id);
    }
}
