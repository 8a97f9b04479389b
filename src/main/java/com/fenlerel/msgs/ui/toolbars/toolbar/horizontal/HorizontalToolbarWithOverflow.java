/*
 * A horizontal toolbar that caps the number of visible slots and moves the extra descriptors into
 * an overflow menu button. The constructor sets the limit and the overflow icon before calling
 * addButtons, because addButtons and addButtonsToOverflow read both. When there are more
 * descriptors than the limit, the first limit-1 become buttons and the last slot holds the
 * OverflowButton. Each overflow item forwards its tap to its descriptor.
 */
package com.fenlerel.msgs.ui.toolbars.toolbar.horizontal;

import android.content.Context;

import com.fenlerel.msgs.ui.toolbars.overflow.OverflowButton;
import com.fenlerel.msgs.ui.toolbars.overflow.OverflowItem;
import com.fenlerel.msgs.ui.toolbars.toolbar.gestures.ListenerTap;

public class HorizontalToolbarWithOverflow extends HorizontalToolbar {
	public static final int DEFAULT_MAX_ITEMS = 6;
	
	private int maxHorizontalItems = DEFAULT_MAX_ITEMS;
	private int overflowResource;
	
	public HorizontalToolbarWithOverflow(Context context, int maxItems, int overflowResource, HorizontalToolbarOptions options, HorizontalToolbarBtnDescriptor... buttons) {
		super(context, options);
		setMaxHorizontalItems(maxItems);
		this.overflowResource = overflowResource;
		addButtons(buttons);
	}
	
	public HorizontalToolbarWithOverflow(Context context, int overflowResource, HorizontalToolbarOptions options, HorizontalToolbarBtnDescriptor... buttons) {
		this(context, DEFAULT_MAX_ITEMS, overflowResource, options, buttons);
	}

	public int getMaxHorizontalItems() {
		return maxHorizontalItems;
	}
	
	public void setMaxHorizontalItems(int maxHorizontalItems) {
		this.maxHorizontalItems = maxHorizontalItems;
	}
	
	public void addButtons(HorizontalToolbarBtnDescriptor... buttons) {
		// A null array adds nothing.
		if (buttons == null)
			return;
		// With a limit of 6 and 8 descriptors, to is 5: five buttons plus an overflow button
		// holding 3 items fill the 6 slots. With exactly 6 descriptors, all are shown and no
		// overflow button is created.
		int to = buttons.length > maxHorizontalItems ? maxHorizontalItems - 1 : buttons.length;
		for (int i=0; i<to; ++i)
			addButton(buttons[i]);
		
		if (to < buttons.length) {
			addButtonsToOverflow(to, buttons);
		}
	}
	
	protected void addButtonsToOverflow(int from, HorizontalToolbarBtnDescriptor... buttons) {
		OverflowButton overflow = new OverflowButton(getContext(), overflowResource);
		addCustomButton(overflow);
		
		for (int i=from, to=buttons.length; i<to; ++i) {
			final HorizontalToolbarBtnDescriptor descriptor = buttons[i];
			// Each item captures its descriptor. The title is fixed when the item is created,
			// while getRes and enabled read the descriptor's current resource and gray state each
			// time they are called. run acts only for ListenerTap descriptors.
			OverflowItem item = new OverflowItem(descriptor.getResource(), descriptor.getTitle()) {
				@Override
				public int getRes() { return descriptor.getResource(); }
				@Override
				public void run() {
					if (descriptor instanceof ListenerTap)
						((ListenerTap)descriptor).onBtnClick(HorizontalToolbarWithOverflow.this.getContext());
				}
				@Override
				public boolean enabled() { return !descriptor.isGray(); }
			};
			overflow.add(item);
		}
	}

}
