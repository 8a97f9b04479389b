package com.fenlerel.msgs.tablet.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenlerel.msgs.ui.components.VerySpecialSeekBar;

/**
 * Forwards seek bar start, progress and stop events to an optional listener; with no listener set,
 * events are dropped.
 */
public class TabletAdjustmentSeekBar extends VerySpecialSeekBar
{

	private AdjustmentSeekBarListener parent;
	
	public TabletAdjustmentSeekBar(Context context, AdjustmentSeekBarListener parent)
	{
		super(context);
		this.parent = parent;
	}

	public void setParent(AdjustmentSeekBarListener parent)
	{
		this.parent = parent;
	}

	public TabletAdjustmentSeekBar(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	public interface AdjustmentSeekBarListener
	{
		/**
		 * Update changes
		 * 
		 * @param finalUpdate
		 *            - true if moving the seekbar has stopped and this is the final update
		 */
		public void update(boolean finalUpdate);

		/**
		 * notify the fragment that we will start modifying the data
		 */
		public void notifyParent();
	}

	/**
	 * Sent before any update so the listener can prepare for changes.
	 */
	@Override
	public void onStart(int value)
	{
		if (parent != null)
		{
			parent.notifyParent();
		}
	}

	@Override
	public void onProgress(int value)
	{
		if (parent != null)
		{
			parent.update(false);
		}
	}

	/**
	 * The only call that passes true, marking the last update of a drag.
	 */
	@Override
	public void onStop(int value)
	{
		if (parent != null)
		{
			parent.update(true);
		}
	}

}
