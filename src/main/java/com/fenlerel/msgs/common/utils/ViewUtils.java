package com.fenlerel.msgs.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.draw.DrawUtils;

/**
 * Small view helpers of the editor version: long-press hints, texts looked up by id, visibility and
 * enabled state of groups of views, error dialogs and the tablet check.
 */
public class ViewUtils {

    /**
     * A view counts as disabled-looking at this alpha.
     */
    private static final float DISABLED_ALPHA = 0.5f;

    /**
     * Gives the view with the given id under root a long-press hint with the string resource. Some
     * layouts leave such a view out, so a missing view gets no hint.
     */
    public static void setHint(View root, int id, int stringRes) {
        View view = root.findViewById(id);
        if (view != null) {
            setHint(view, stringRes);
        }
    }

    public static void setHint(View view, int stringRes) {
        setHint(view, view.getContext().getString(stringRes));
    }

    /**
     * A long press shows the hint as a short toast; the press is consumed, so no click follows.
     */
    public static void setHint(final View view, final String hint) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(v.getContext(), hint, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    /**
     * The view with the given id under root must be a TextView.
     */
    public static void setText(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static TextView textView(Context context, int stringRes) {
        TextView textView = new TextView(context);
        textView.setText(stringRes);
        return textView;
    }

    /**
     * Shows VISIBLE when visible is true, otherwise GONE, for every view given.
     */
    public static void setVisible(boolean visible, View... views) {
        for (View view : views) {
            // GONE rather than INVISIBLE, so hidden views take no space in the layout.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A disabled view is also drawn at half alpha so it reads as unavailable.
     */
    public static void setEnabledAndAlpha(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Enabling sets alpha back to 1 whatever alpha the view had before.
        view.setAlpha(enabled ? 1.0f : DISABLED_ALPHA);
    }

    /**
     * setBackground exists from Jelly Bean on, and older versions need the deprecated call, hence
     * the suppression.
     */
    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Large and xlarge screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        // screenLayout packs several fields into one int. The mask keeps only the size bits, so
        // the comparison with the size constants holds.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Phones are held in portrait; tablets follow the sensor.
     */
    public static void setOrientation(Activity activity) {
        // Under SENSOR the device sensor decides the orientation.
        activity.setRequestedOrientation(isTablet(activity) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Screen width minus both margins, capped at maxWidth.
     */
    public static int computeWidth(Context context, int maxWidth, int horizontalMargin) {
        return DrawUtils.computeWidth(context, maxWidth, horizontalMargin);
    }

    public static void showError(Context context, int messageRes) {
        showError(context, context.getString(messageRes));
    }

    /**
     * The message is the throwable's localized message, or its description when it has none.
     */
    public static void showError(Context context, Throwable t) {
        showError(context, t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.toString());
    }

    private static void showError(Context context, String message) {
        // The ok button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, null)
                .show();
    }
}
