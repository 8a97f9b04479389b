package com.fenlerel.msgs.ui.toolbars.overflow;

/**
 * One entry of an OverflowButton's popup menu: an icon, a title and the work it runs when picked.
 */
public abstract class OverflowItem {

	private int res;
	private int title;

	public OverflowItem(int res, int title) {
		this.res = res;
		this.title = title;
	}

	/**
	 * The icon resource is read back through getRes, under the field's own name.
	 */
	public int getRes() {
		return res;
	}

	/**
	 * String resource of the entry's text.
	 */
	public int getTitle() {
		return title;
	}

	/**
	 * A disabled entry is shown but cannot be picked.
	 */
	public boolean enabled() {
		// Every entry is enabled unless a subclass overrides this.
		return true;
	}

	/**
	 * Subclasses put the entry's work here; it runs when the entry is picked.
	 */
	public abstract void run();
}
