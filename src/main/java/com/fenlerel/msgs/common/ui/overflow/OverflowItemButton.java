/*
 * A clickable text row with an optional image for the overflow popup. Subclasses, or the create
 * factories, decide whether it is enabled and what it runs. A click always dismisses the popup
 * first and runs the action only if enabled() returns true at that moment.
 */
package com.fenlerel.msgs.common.ui.overflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.system.error.NonFatalException;

public abstract class OverflowItemButton implements OverflowItem {
	
	/**
	 * Image resource id. It stays 0 in the text-only constructors, and 0 leaves the image view as
	 * the layout defines it.
	 */
	private int res;
	private String title;

	public OverflowItemButton() {}
	
	public OverflowItemButton(Context context, int title) {
		this(context.getString(title));
	}
	
	public OverflowItemButton(String title) {
		this.title = title;
	}
	
	protected OverflowItemButton(Context context, int res, int title) {
		this(res, context.getString(title));
	}
	
	protected OverflowItemButton(int res, String title) {
		this.res = res;
		this.title = title;
	}
	
	public abstract boolean enabled();
	public abstract void run();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public View getView(Context context, ViewGroup viewGroup, final OverflowPopup popup) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The popup passes a null parent, so this returns the inflated row itself, not attached to
		// any group.
		View view = inflater.inflate(R.layout.overflow_item_button, viewGroup);
		TextView text = (TextView)view.findViewById(R.id.text);
		text.setText(title);
		
		if (res != 0) {
			((ImageView)view.findViewById(R.id.image)).setImageResource(res);
		}
		
		// Only the text is greyed out. The row stays clickable, and the click handler checks
		// enabled() again.
		view.findViewById(R.id.text).setEnabled(enabled());
		
		view.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View view) {
				popup.dismiss();
				
				if (enabled()) {
					run();				
				}
		 	}
		});
		
		return view;
	}
	
	/**
	 * Any Throwable from the executor, checked or not, is rethrown wrapped in NonFatalException.
	 * Unlike the title-only factory, this one does not skip a null executor.
	 */
	public static OverflowItemButton create(Context context, int imageResource, int title, boolean enabled, final OverflowItemExecutor executor) {
		return new OverflowItemButton(context, imageResource, title) {
			
			@Override
			public void run() {
				try {
					executor.execute();
				} catch (Throwable e) {
					throw new NonFatalException(e);
				}
			}
			
			@Override
			public boolean enabled() {
				return enabled;
			}
		};		
	}	

	public static OverflowItemButton create(Context context, int title, boolean enabled, final OverflowItemExecutor executor) {
		return create(context.getString(title), enabled, executor);
	}	

	/**
	 * With a null executor, the button only dismisses the popup. Any Throwable from the executor
	 * is rethrown wrapped in a RuntimeException.
	 */
	public static OverflowItemButton create(String title, boolean enabled, final OverflowItemExecutor executor) {
		return new OverflowItemButton(title) {
			
			@Override
			public void run() {
				try {
					if (executor != null) {
						executor.execute();
					}
				} catch (Throwable e) {
					throw new RuntimeException(e);
				}
			}
			
			@Override
			public boolean enabled() {
				return enabled;
			}
		};		
	}	
	
}
