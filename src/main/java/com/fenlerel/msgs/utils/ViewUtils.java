package com.fenlerel.msgs.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.msgs.ui.activities.MainActivity;
import com.fenlerel.msgs.ui.activities.MsgsActivity;

/**
 * View helpers of the classic version: alpha of views and images, small text and image views made
 * in code, enabling and aligning children, swapping views in their parent, and choosing the phone
 * or the tablet screen.
 */
public class ViewUtils {

	/**
	 * Alpha from 0 (clear) to 255 (opaque) for the image only, not the view's background.
	 */
	public static void setImageAlpha(ImageView imageView, int alpha) {
		imageView.setImageAlpha(alpha);
	}

	/**
	 * Alpha of the whole view in percent: 100 is opaque, 50 half see-through.
	 */
	public static void setViewAlpha(View view, int alphaPercent) {
		// Turns percent into the 0 to 1 float the view takes, so 50 gives 0.5. The f keeps the
		// division from truncating to 0.
		view.setAlpha(alphaPercent / 100f);
	}

	/**
	 * The view itself when it is an ImageView, otherwise the first ImageView found under it, depth
	 * first; null when there is none.
	 */
	public static ImageView findImageView(View view) {
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are searched in order and the first match wins, so an earlier subtree hides
			// later ImageViews.
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView found = findImageView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A text view with the size in sp, colour and gravity given; a string resource of 0 leaves it
	 * empty.
	 */
	public static TextView textView(Context context, int textSize, int color, int gravity, int stringRes) {
		TextView textView = textView(context, stringRes);
		textView.setTextSize(textSize);
		textView.setTextColor(color);
		textView.setGravity(gravity);
		return textView;
	}

	/**
	 * A string resource of 0 leaves the text view empty.
	 */
	public static TextView textView(Context context, int stringRes) {
		TextView textView = new TextView(context);
		if (stringRes != 0) {
			textView.setText(stringRes);
		}
		return textView;
	}

	public static TextView textView(Context context, String text) {
		TextView textView = new TextView(context);
		textView.setText(text);
		return textView;
	}

	public static ImageView imageView(Context context, int drawableRes) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(drawableRes);
		return imageView;
	}

	/**
	 * Gives every child already added to the layout the gravity within its cell, e.g. CENTER to
	 * centre a row of children of different heights.
	 */
	public static void align(LinearLayout layout, int gravity) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			// Children of a LinearLayout carry LinearLayout parameters, so the cast holds. Setting
			// them back makes the layout apply the new gravity.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
			params.gravity = gravity;
			child.setLayoutParams(params);
		}
	}

	/**
	 * Enables or disables the view and everything under it, so a button made of several views
	 * looks and acts disabled as a whole.
	 */
	public static void setEnabled(View view, boolean enabled) {
		// The parent is set before its children, and views added later are not touched.
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setEnabled(group.getChildAt(i), enabled);
			}
		}
	}

	/**
	 * Puts replacement where current is in its parent, at the same index and with the same layout
	 * parameters. The replacement must have no parent.
	 */
	public static void replace(View current, View replacement) {
		// current must sit in a ViewGroup; without a parent this fails.
		ViewGroup parent = (ViewGroup) current.getParent();
		int index = parent.indexOfChild(current);
		// The parameters are taken before removal, and the replacement gets that same object.
		ViewGroup.LayoutParams params = current.getLayoutParams();
		// Removing first and then adding at the same index puts the replacement exactly where
		// current was.
		parent.removeViewAt(index);
		parent.addView(replacement, index, params);
	}

	/**
	 * Makes child the only child of parent, with the width and height given (-1 fills the parent).
	 */
	public static void setOnlyChild(ViewGroup parent, View child, int width, int height) {
		parent.removeAllViews();
		// -1 is ViewGroup.LayoutParams.MATCH_PARENT and -2 is WRAP_CONTENT.
		parent.addView(child, new ViewGroup.LayoutParams(width, height));
	}

	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(View view, Drawable drawable) {
		// setBackground exists only from Jelly Bean (API 16). Older devices take the deprecated
		// call, which the annotation silences.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * The last child that is VISIBLE, or null when none is.
	 */
	public static View getLastVisibleChild(ViewGroup group) {
		// Walks from the end, so the first visible child found is the last one. INVISIBLE and GONE
		// children are skipped.
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Large and xlarge screens get the landscape tablet screen, smaller ones the portrait phone
	 * screen. When the activity is the other one, the right one is started with the same intent and
	 * true is returned, so the caller finishes.
	 */
	public static boolean checkAndSwitchOrientation(MsgsActivity activity) {
		// Both screens are named MainActivity, so the tablet one is fully qualified.
		Class<? extends MsgsActivity> screen = activity.isScreenLarge()
				? com.fenlerel.msgs.tablet.MainActivity.class : MainActivity.class;
		if (screen.isInstance(activity)) {
			return false;
		}
		// A copy of the intent keeps its action, data and extras, so the other screen opens the
		// same thing.
		Intent intent = new Intent(activity.getIntent());
		intent.setClass(activity, screen);
		activity.startActivity(intent);
		return true;
	}
}
