/*
 * Shows views in their own windows through the system WindowManager rather than inside the
 * activity's layout. A WindowPopup instance wraps a view in a dimmed, centred frame that show adds
 * as a full-screen window and hide removes. The static displayAt creates a full-screen, lightly
 * dimmed RelativeLayout window, positions the view in it and closes it on a background click or
 * the back key. displayOver builds the layout rules from another view's on-screen rectangle, and
 * the static hide removes whichever window currently holds the view.
 */
package com.fenlerel.msgs.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenlerel.msgs.utils.MsgsLogger;

/**
 * This class is a simple wrapper for Android's WindowManager, used to show popups in a separate window.
 */
public class WindowPopup extends FrameLayout {
	
	/**
	 * These match the values of ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT.
	 */
	public static final int MATCH_PARENT = -1;
	public static final int WRAP_CONTENT = -2;
	
	public static final MsgsLogger logger = MsgsLogger.get(WindowPopup.class);
	
	private FrameLayout wrapperLayout;
	
	public WindowPopup(Context context, View view) {
		super(context);
		
		// Padding in raw pixels, so the dimmed frame keeps a 20 px gap from the window edges.
		setPadding(20, 20, 20, 20);
		
		wrapperLayout = new FrameLayout(context);
		wrapperLayout.setBackgroundColor(Color.argb(200, 0, 0, 0));
		LayoutParams layoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER);
		addView(wrapperLayout, layoutParams);
		
		// A null view leaves the dimmed frame empty, as the private constructor does.
		if (view != null) {
			wrapperLayout.addView(view, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
		}
	}
	/**
	 * Show the window.
	 */
	public void show() {
		WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();

		mWindowParams.gravity = Gravity.TOP;
		mWindowParams.x = 0;
		mWindowParams.y = 0;

		mWindowParams.width  = MATCH_PARENT;
		mWindowParams.height = MATCH_PARENT;

		mWindowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
			WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | 
			WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.windowAnimations = 0;
		
		WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Adding the same instance twice without hide in between makes WindowManager throw.
		mWindowManager.addView(this, mWindowParams);
	}
	/**
	 * Remove this window.
	 */
	public void hide() {
		WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.removeView(this);
	}
	
	private WindowPopup(Context context) {
		this(context, null);
	}
	
	/**
	 * Show a view with its layout in a separate window.
	 * @param view the view that needs to be displayed on top
	 */
	public static View displayAt(View view, RelativeLayout.LayoutParams params) {
		WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams ();
		
		mWindowParams.gravity = Gravity.CENTER;
		mWindowParams.x = 0;
		mWindowParams.y = 0;
		
		mWindowParams.width = MATCH_PARENT;
		mWindowParams.height = MATCH_PARENT;
		
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.windowAnimations = 0;
		
		final Context context = view.getContext();
		
		// Handles back on key release only, removing this window through hide; every other key
		// goes to the normal dispatch.
		final RelativeLayout layout = new RelativeLayout(context) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				boolean consumed;
				if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					hide(view);
					consumed = true;
				} else {
					consumed = super.dispatchKeyEvent(event);
				}
				return consumed;
			}

		};
		layout.setBackgroundColor(Color.argb(40, 0, 0, 0));
		// Clickable so taps on the dim area reach the click listener below instead of passing
		// through.
		layout.setClickable(true);
		
		final WindowManager mWindowManager = getWindowManager(context);
		
		layout.addView(view, params);

		// Clicking the dimmed background closes the popup
		mWindowManager.addView(layout, mWindowParams);
		// Back key removes the window and detaches the view; this listener returns true for every
		// key it receives.
		layout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if(keyCode == KeyEvent.KEYCODE_BACK) {
					logger.debug("removing layout and view");
					mWindowManager.removeView(layout);
					layout.removeView(view);
				}
				return true;
			}
			
		});
			
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logger.debug("removing layout and view");
				mWindowManager.removeView(layout);
				// The view is detached after the window is removed, so it can be passed to
				// displayAt again.
				layout.removeView(view);
			}

		});
		// Returns the host layout so callers can later remove that window themselves.
		return layout;
	}

	public static WindowManager getWindowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
		
	/**
	 * Show a view with its layout, placed over the bounds of another view.
	 * @param view the view that needs to be displayed on top
	 */
	public static View displayOver(View view, View over ) {
		// Example: over at screen (30, 400) sized 300x60 gives margins 30 and 400 and a 300x60
		// box; the host window fills the screen, so these screen coordinates serve as positions
		// inside it.
		Rect bounds = getScreenBounds(over);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.leftMargin = bounds.left;
		params.topMargin = bounds.top;
		
		// Replaces the MATCH_PARENT/WRAP_CONTENT sizes given to the constructor with over's exact
		// size.
		params.width  = over.getWidth();
		params.height = over.getHeight();
		return displayAt(view,params);		
	}

	/**
	 * Example: a 100x50 view at screen (10, 20) yields left 10, top 20, right 110, bottom 70.
	 */
	public static Rect getScreenBounds(View view) {
		Rect bounds = new Rect();
		int[] location = new int[2];
		view.getLocationOnScreen(location); // Get view position
		bounds.left   = location[0];
		bounds.top    = location[1];
		bounds.right  = location[0] + view.getWidth();
		bounds.bottom = location[1] + view.getHeight();
		return bounds;
	}

	/**
	 * Hide a view inside a layout created previously.
	 */
	public static void hide(View view) {
		final WindowManager mWindowManager = getWindowManager(view.getContext());
		
		logger.debug("removing layout and view");
		if (view.getParent() != null)	{
			// The parent window is removed from WindowManager before the view is detached from it,
			// while getParent still returns the layout.
			mWindowManager.removeView((View)view.getParent());
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
	
	/**
	 * Shows the given text as a short toast.
	 */
	public static void tooltip(View view, String content) {
		
		int[] coordinates = new int[2];
		
		Rect rectangle = new Rect();
		view.getLocationOnScreen(coordinates);		
		view.getWindowVisibleDisplayFrame(rectangle);
		
		Toast cheatSheet = Toast.makeText(view.getContext(), content, Toast.LENGTH_SHORT);
		cheatSheet.show();
	}

	/**
	 * Callback that hands the given view back through onOk.
	 */
	public interface Listener<T extends View> {
		public void onOk(T param);
	}

}
