/*
 * A frame layout that shows one of two inflated registration layouts, portrait or landscape, and
 * swaps them when the device orientation changes. Both views are inflated once in load and kept,
 * so a swap reuses the same instances instead of inflating again. On an actual change of
 * orientation, the old child is removed, the other view is added and the mode flag is updated. The
 * optional listener is then told which view is now shown.
 */
package com.fenlerel.msgs.ui.registration.android.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlerel.msgs.R;

public class OrientationSwitcher extends FrameLayout {


	/****************************************************/
	/*                 --------------------             */
	/*                |   fields/members   |            */
	/*                 --------------------             */
	/****************************************************/

	private View _portrateView;
	private View _landscapeView;
	/**
	 * Records which of the two views is currently the child; it is compared with each new
	 * configuration to skip swaps that would change nothing.
	 */
	private boolean _inLandscapeMode;
	private OrientationSwitcherListener _listener;
	
	/****************************************************/
	/*        --------------------------------          */
	/*       |   constructor/open-close methods |       */
	/*        --------------------------------          */
	/****************************************************/
	
	public OrientationSwitcher(Context context) {
		// Views are loaded here as well, so a later orientation change always has a view to add.
		super(context);
		load(context, null);
	}

	public OrientationSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		load(context, attrs);
	}

	public OrientationSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		load(context, attrs);
	}
	
	/****************************************************/
	/*        --------------------                      */
	/*       |     public methods |                     */
	/*        --------------------                      */
	/****************************************************/

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	
		// Any orientation other than landscape, such as portrait or undefined, counts as portrait
		// here.
		boolean inLandscapeMode = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		
		// Repeated configuration changes with the same orientation, for example a keyboard change,
		// leave the current child and the listener untouched.
		if (inLandscapeMode!=_inLandscapeMode) {
			removeAllViews();
			View newView;
			
			if (inLandscapeMode) {
				newView = _landscapeView;
			} else {
				newView = _portrateView;
			}
			
			addView(newView);
			_inLandscapeMode = inLandscapeMode;
			
			// Called after the swap and the flag update, so the listener receives a view that is
			// already attached.
			if (_listener != null) {
				_listener.onViewChanged(newView, inLandscapeMode);
			}
		}
	}
	
	public void setOnOrientationChangedListener(OrientationSwitcherListener listener) {
		_listener = listener;
	}
	
	/****************************************************/
	/*        --------------------                      */
	/*       |    private methods |                     */
	/*        --------------------                      */
	/****************************************************/

	private void load(Context context, AttributeSet attrs) {
		LayoutInflater lif = LayoutInflater.from(context);
		// Inflated with attachToRoot false so that neither view is added until the chosen one is
		// passed to addView.
		_portrateView = lif.inflate(R.layout.registration_p, this, false);
		_landscapeView = lif.inflate(R.layout.registration_l, this, false);
		
		// The starting view follows the orientation in effect at construction, and later changes
		// are compared against it.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			addView(_landscapeView);
			_inLandscapeMode = true;
		} else {
			addView(_portrateView);
			_inLandscapeMode = false;
		}
	}

	/****************************************************/
	/*        --------------------------------          */
	/*       |   Interfaces and nested classes  |       */
	/*        --------------------------------          */
	/****************************************************/

	public interface OrientationSwitcherListener {
		/**
		 * Receives the newly shown view, for example so widgets inside it can be looked up again.
		 */
		public void onViewChanged(View view, boolean inLandscapeMode);
	}
}
