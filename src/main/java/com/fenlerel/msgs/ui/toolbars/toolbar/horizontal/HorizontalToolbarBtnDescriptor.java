/*
 * Supplies a toolbar button's content: icon sources (drawable, bitmap or resource), a title as an
 * int or a String, and display flags. Simple is a fixed implementation that carries only a
 * resource and a title id. Its flags return false apart from the selected field. As a ListenerTap,
 * on a tap it logs its analytics item and then runs an optional Runnable.
 */
package com.fenlerel.msgs.ui.toolbars.toolbar.horizontal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.ui.toolbars.toolbar.gestures.ListenerTap;
import com.fenlerel.msgs.utils.AnalyticsItem;
import com.fenlerel.msgs.utils.AnalyticsUtils;

/**
 * Interface for passing descriptor functions and data to the toolbar button.
 *
 */
public interface HorizontalToolbarBtnDescriptor {

	public abstract boolean isGray();

	public abstract boolean isInvisible();

	public abstract Drawable getDrawable();

	public abstract Bitmap getDrawableBitmap();

	public abstract int getResource();

	public abstract int getTitle();

	/**
	 * The String counterpart to the int title returned by getTitle.
	 */
	public abstract String getStringTitle();

	public abstract boolean isOpen();

	public abstract boolean isSelected();

	public abstract boolean isCrossed();

	/**
	 * A separate nested interface that exposes a tag string.
	 */
	public static interface DebugInterface {
		public abstract String getTag();
	}

	AnalyticsItem getAnalyticsItem();

	/**
	 * A standard button class, implements only getter data,
	 * but does not implement disabling of the button.
	 */
	public static class Simple implements HorizontalToolbarBtnDescriptor, ListenerTap {
		private int resource;
		private int title;
		private boolean selected;
		private AnalyticsItem item;
		private Runnable runnable;

		public Simple(int resource, int title, AnalyticsItem item, Runnable runnable) {
			this.resource = resource;
			this.title = title;
			this.runnable = runnable;
			this.item = item;
		}

		/**
		 * Without a runnable, a tap only logs the analytics event.
		 */
		public Simple(int resource, int title, AnalyticsItem item) {
			this(resource, title, item, null);
		}

		@Override
		public int getResource() {
			return resource;
		}

		@Override
		public int getTitle() {
			return title;
		}

		@Override
		public Bitmap getDrawableBitmap() {
			// Bitmap, drawable and string title all return null here; only the resource and the
			// title id carry content.
			return null;
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

		@Override
		public String getStringTitle() {
			return null;
		}

		@Override
		public boolean isSelected() {
			return selected;
		}

		@Override
		public boolean isOpen() {
			return false;
		}

		@Override
		public boolean isCrossed() {
			return false;
		}

		@Override
		public boolean isGray() {
			return false;
		}

		@Override
		public boolean isInvisible() {
			return false;
		}

		@Override
		public AnalyticsItem getAnalyticsItem() {
			return item;
		}

		@Override
		public void onBtnClick(Context context) {
			// The analytics event is sent before the runnable runs, and a null runnable is
			// skipped.
			AnalyticsUtils.event(context, getAnalyticsItem());
			if (runnable != null) {
				runnable.run();
			}
		}
	}

}
