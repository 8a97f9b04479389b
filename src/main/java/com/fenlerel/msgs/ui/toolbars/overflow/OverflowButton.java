/*
 * An ImageView button that, when clicked, shows its OverflowItems as a popup menu anchored to
 * itself. Items are collected through add and addAll. Each click rebuilds the menu from the
 * current list, so items added later appear on the next click. It also keeps attach-state
 * listeners and forwards window attach and detach events to them, as View_HasStateListenerSupport
 * requires.
 */
package com.fenlerel.msgs.ui.toolbars.overflow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.internal.view.View_HasStateListenerSupport;
import com.actionbarsherlock.internal.view.View_OnAttachStateChangeListener;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuPopupHelper;
import com.actionbarsherlock.internal.view.menu.SubMenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OverflowButton extends ImageView implements
		View_HasStateListenerSupport,
		View.OnClickListener {

	/**
	 * Items for the popup, in the order they were added; duplicates are kept.
	 */
	private List<OverflowItem> actions = new ArrayList<>();
	/**
	 * Notified on every attach and detach; a listener added twice is notified twice, and remove
	 * drops one occurrence.
	 */
	private List<View_OnAttachStateChangeListener> listeners = new ArrayList<>();

	/**
	 * res is the icon's drawable resource; the padding comes from a fresh
	 * HorizontalToolbarOptions, so it matches the toolbar buttons.
	 */
	public OverflowButton(Context context, int res) {
		super(context);
		HorizontalToolbarOptions options = new HorizontalToolbarOptions(
				getContext());
		setPadding(options.getBtnXPadding(), options.getBtnYPadding(),
				options.getBtnXPadding(), options.getBtnYPadding());
		setImageResource(res);
		setClickable(true);
		setOnClickListener(this);
	}

	public boolean addAll(Collection<? extends OverflowItem> collection) {
		return actions.addAll(collection);
	}

	public boolean add(OverflowItem object) {
		return actions.add(object);
	}

	@Override
	public void addOnAttachStateChangeListener(
			View_OnAttachStateChangeListener listener) {
		listeners.add(listener);

	}

	@Override
	public void removeOnAttachStateChangeListener(
			View_OnAttachStateChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected void onAttachedToWindow() {
		for (View_OnAttachStateChangeListener listener : this.listeners) {
			listener.onViewAttachedToWindow(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		for (View_OnAttachStateChangeListener listener : this.listeners) {
			listener.onViewDetachedFromWindow(this);
		}
	}

	@Override
	public void onClick(View v) {
		MenuBuilder menu = new MenuBuilder(getContext());
		// Items go into a submenu with an empty title because the popup is opened through
		// onSubMenuSelected, which lists that submenu's items.
		SubMenu submenu = menu.addSubMenu("");
		for (final OverflowItem action : actions) {
			MenuItem menuItem = submenu.add(action.getTitle());
			menuItem.setIcon(action.getRes()).setEnabled(action.enabled())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			// Each listener captures its own action, runs it, and returns true so the click counts
			// as consumed.
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					action.run();
					return true;
				}

			});
		}
		MenuPopupHelper helper = new MenuPopupHelper(getContext(), menu, this,
				true);
		// The cast relies on MenuBuilder.addSubMenu returning a SubMenuBuilder.
		helper.onSubMenuSelected((SubMenuBuilder) submenu);

	}
}
