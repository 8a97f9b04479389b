package com.fenlerel.msgs.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.ui.editor.PerspectiveManager;

/**
 *
 * sets and handles Editor regarding to this slider
 * using Android default SeekBar methods
 * <b>Have to override {@link #onProgress} {@link #onStart} and {@link #onStop}</b>
 *
 */
public abstract class RealTimeRefreshSeekBar extends SeekBar implements 
SeekBar.OnSeekBarChangeListener{

	private Editor editor;

	/**
	 * Forwards seek events to the abstract hooks and redraws the Editor on every progress change.
	 */
	public RealTimeRefreshSeekBar(Context context) {
		super(context);
		init();
	}

	public RealTimeRefreshSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	private void init() {
		setOnSeekBarChangeListener(this);
	}

	/** 
	 * @param progress - the progress on the seek bar
	 */
	public abstract void onProgress(int progress);

	/** 
	 * @param progress - the progress on the seek bar
	 */
	public abstract void onStart(int progress);

	/** 
	 * @param progress - the progress on the seek bar
	 */
	public abstract void onStop(int progress);



	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		onProgress(progress);
		// With no Editor found, progress is still reported but nothing is redrawn.
		if (getEditor() != null)
			getEditor().invalidate();
	}

	
	/**
	 * The Editor is cached after the first successful lookup. It comes from PerspectiveManager, or
	 * from a search of the view tree when there is no manager. A null result is not cached, so the
	 * lookup is tried again next time.
	 */
	private synchronized Editor getEditor() {
		if (PerspectiveManager.get(getContext()) == null) {			
			View v = getRootView();			
			editor = (editor == null) ? findEditor(v) : editor;			
			return editor;
		} else {
			editor = (editor == null) ? PerspectiveManager.get(getContext())
					.getEditor() : editor;
			return editor;
		}
	}


	/**
	 * Depth-first search that returns the first Editor found, or null.
	 */
	private Editor findEditor(View view) {
		if (view == null || view instanceof Editor)
			return (Editor) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				Editor editor = findEditor(group.getChildAt(i));
				if (editor != null)
					return editor;
			}
		}
		return null;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		onStart(seekBar.getProgress());
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		onStop(seekBar.getProgress());
	}
}
