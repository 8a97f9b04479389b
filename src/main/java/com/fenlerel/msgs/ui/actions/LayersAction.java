/*
 * Describes one user action that can be shown as a horizontal toolbar button, as an action-bar
 * menu item or as a labelled TextView. Subclasses supply isEnabled and execute. The base class
 * stores the icon resource, title resource, show mode and analytics item, and gives fixed defaults
 * for the toolbar state queries. addToMenu and addToView render the same icon and title, and menu
 * clicks and toolbar taps both end in execute. Only onBtnClick checks isEnabled again before
 * running it.
 */
package com.fenlerel.msgs.ui.actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlerel.msgs.ui.toolbars.toolbar.gestures.ListenerTap;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarBtnDescriptor;
import com.fenlerel.msgs.utils.AnalyticsItem;

public abstract class LayersAction implements HorizontalToolbarBtnDescriptor,ListenerTap{

	/**
	 * Maps to ActionBarSherlock show-as-action flags. With overflow, the item sits in the bar only
	 * when there is room, and shows its text there.
	 */
	public static enum Show {
		always(MenuItem.SHOW_AS_ACTION_ALWAYS),
		overflow(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
		private int value;
		
		Show(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	}
	
	private int resource;
	private int title;
	private Show show;
	private AnalyticsItem item;
	
	protected LayersAction(int resource, int title, AnalyticsItem item){
		// Actions built without a show mode default to overflow.
		this(Show.overflow,resource,title, item);
	}
	
	protected LayersAction(Show show,int resource, int title, AnalyticsItem item){
		this.resource = resource;
		this.title = title;
		this.show = show;
		this.item = item;
	}
	
	@Override
	public int getTitle()
	{
		return title;
	}

	@Override
	public AnalyticsItem getAnalyticsItem()
	{
		return item;
	}

	@Override
	public Bitmap getDrawableBitmap()
	{
		return null;
	}
	
	@Override
	public Drawable getDrawable()
	{
		return null;
	}

	@Override
	public String getStringTitle()
	{
		return null;
	}

	@Override
	public boolean isSelected()
	{
		return false;
	}

	@Override
	public boolean isOpen()
	{
		return false;
	}

	@Override
	public boolean isCrossed()
	{
		return false;
	}

	@Override
	public boolean isGray()
	{
		// Gray state follows isEnabled, so a subclass changes it only through isEnabled.
		return !isEnabled();
	}

	@Override
	public boolean isInvisible()
	{
		return false;
	}

	@Override
	public int getResource()
	{
		return resource;
	}

	/**
	 * Adds this menu item to a "Menu" object
	 */
	public void addToMenu(Menu menu) {
		addToMenu(menu,MenuItem.SHOW_AS_ACTION_WITH_TEXT  );
	}

	/**
	 * Adds this menu item to a "Menu" object, with a given show as action value
	 */
	public void addToMenu(Menu menu, int showAsAction) {
		MenuItem item = menu.add( title );
		item.setIcon(getResource());  
		
		//disabled items get a faded icon
		boolean enabled = isEnabled();
		if(!enabled){
			// Alpha is set in both branches, so an enabled item always gets full opacity 255
			// instead of keeping the faded 120 out of 255.
			item.getIcon().setAlpha(120);
		}else{
			item.getIcon().setAlpha(255);
		}
		item.setEnabled(enabled);
		  
		item.setShowAsAction(showAsAction);
		
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				execute();
				// Returning true marks the click as consumed.
				return true;
			}
		});	
	}
	
	public abstract boolean isEnabled();
	
	public void addToView(TextView tv){
		tv.setEnabled(isEnabled());
		tv.setText(title);
		// The icon goes to the left of the text at its intrinsic size.
		tv.setCompoundDrawablesWithIntrinsicBounds(tv.getContext().getResources().getDrawable(getResource()), null,null, null);
	}

	public abstract void execute();

	@Override
	public void onBtnClick(Context context) {
		// Toolbar taps are ignored while the action is disabled.
		if(isEnabled()){
			execute();
		}
	}
	
	
}
