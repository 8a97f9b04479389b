/*
 * Offers a titled list of choices in an AlertDialog and runs the listener of the one picked,
 * optionally remembering the pick. Callers chain the add methods, then call show. If a stored
 * choice exists, show runs its listener without any dialog. Otherwise a click dismisses the
 * dialog, stores the option's index when a preference key is set and the checkbox is ticked, then
 * runs the listener. Stored indexes live in a private SharedPreferences file named after this
 * class, keyed by the preference string.
 */
package com.fenlerel.msgs.common.ui.select;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    /**
     * A remembered choice is stored as a position in this list, so the same options must be added
     * in the same order each time; a stored index past the end makes options.get throw.
     */
    private List<SelectorOption> options = new ArrayList<SelectorOption>();
    private String title;
    private Context context;
    /**
     * Key for the saved index; null turns remembering off and hides the checkbox row.
     */
    private String preference;
    private int hideAlways = R.string.common_always_do_the_same;
    /**
     * Assigned in show only when a preference key is set; savePreference tests the key first, so
     * it never reads this while null.
     */
    private CheckBox checkBox;
    private AlertDialog dialog;

    public Selector(Context context, String title) {
        this.title = title;
        this.context = context;
    }

    public void setHideAlways(int hideAlways) {
        this.hideAlways = hideAlways;
    }

    public void setPreference(String preference) {
        this.preference = preference;
    }

    public Context getContext() {
        return context;
    }

    public Selector add(int drawable, int title, OnSelectedListener listener) {
        return add(drawable, getContext().getText(title).toString(), listener);
    }

    public Selector add(int drawable, String title, OnSelectedListener listener) {
        options.add(new SelectorOption(drawable, title, listener));
        return this;
    }

    /**
     * Drawable 0 means no icon, and show then sets no compound drawable.
     */
    public Selector add(int title, OnSelectedListener listener) {
        return add(0, title, listener);
    }

    public Selector add(String title, OnSelectedListener listener) {
        return add(0, title, listener);
    }

    public void show() {

		/* check the preference */
        SelectorOption preference = findPreference();

        if (preference != null) {
            preference.getListener().onSelected();
        } else {
			/* create the view */
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View view = layoutInflater.inflate(R.layout.layout_select, null);
            LinearLayout container = (LinearLayout) view.findViewById(R.id.select_container);
            container.setOrientation(LinearLayout.VERTICAL);

            for (int i = 0; i < options.size(); i++) {
                SelectorOption option = options.get(i);

                // Separators go only between rows: starting from an empty container, three options
                // give row, separator, row, separator, row.
                if (container.getChildCount() != 0) {
                    LayoutInflater.from(getContext()).inflate(R.layout.option_separator_horisontal, container);
                }

                FrameLayout textLayout = new FrameLayout(getContext());
                LayoutInflater.from(getContext()).inflate(R.layout.option_text, textLayout);
                TextView textView = (TextView) textLayout.findViewById(R.id.textView);
                textView.setText(option.getTitle());

                if (option.getDrawable() != 0) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(option.getDrawable(), 0, 0, 0);
                }

                // The index, not the option, is what gets saved for this row.
                final int index = i;
                final SelectorOption finalOption = option;
                textView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // dialog is assigned below before it is shown, so it is set by the time
                        // any row can be clicked.
                        dialog.dismiss();
                        savePreference(index);
                        finalOption.getListener().onSelected();
                    }
                });
                int itemheight = (int) getContext().getResources().getDimension(R.dimen.button_size);
                container.addView(textLayout, new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemheight));
            }

            if (this.preference != null) {
                checkBox = (CheckBox) view.findViewById(R.id.hideAlways);
                checkBox.setText(hideAlways);
            } else {
                view.findViewById(R.id.hide).setVisibility(View.GONE);
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle(title);
            alert.setView(view);
            dialog = alert.create();
            dialog.show();
        }
    }

    private SelectorOption findPreference() {
        SelectorOption option = null;
        if (preference != null) {
            SharedPreferences prefs = getContext().getSharedPreferences(Selector.class.getName(), Context.MODE_PRIVATE);
            if (prefs.contains(preference)) {
                // -1 is both the getInt default and the no-choice marker, so such an entry falls
                // through to showing the dialog.
                int index = prefs.getInt(preference, -1);
                if (index != -1) {
                    option = options.get(index);
                }
            }
        }
        return option;
    }

    private void savePreference(int index) {

        if (preference != null && checkBox.isChecked()) {
            SharedPreferences prefs = getContext().getSharedPreferences(Selector.class.getName(), Context.MODE_PRIVATE);
            // commit writes synchronously, so the choice is stored before the listener runs.
            prefs.edit().putInt(preference, index).commit();
        }
    }

    /**
     * Wipes remembered choices under every key, so every selector shows its dialog again.
     */
    public static void revokeConfirmations(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Selector.class.getName(), Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
    }

}
