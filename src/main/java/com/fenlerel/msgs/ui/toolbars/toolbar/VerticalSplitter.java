/*
 * A vertical layout with two panes: wrapper A on top and wrapper B below, with equal weights at
 * first. The first child view tagged HANDLE receives a HandleListener, so dragging it moves the
 * boundary between the panes. Each drag position is turned into a height for A, clamped so both
 * panes keep their hiding minimum, and is applied as layout weights. Because the handle is found
 * by tag, updateHandle must run after the handle's view is added; setB and the two-view
 * constructor call it.
 */
package com.fenlerel.msgs.ui.toolbars.toolbar;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlerel.msgs.sherlock.ComponentUtils;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarOptions;

public class VerticalSplitter extends LinearLayout {

	private FrameLayout wrapperA;
	private FrameLayout wrapperB;
	/**
	 * Smallest pixel height each pane keeps while dragging; both default to the action bar height.
	 */
	private int hidingMinimumA;
	private int hidingMinimumB;

	public static final String HANDLE = "handle";

	public class HandleListener implements OnTouchListener {

		private boolean isMoving;
		/**
		 * The offset from the finger to the handle's top at touch-down, so the handle does not
		 * jump: a finger at 500 on a handle whose top is 480 gives 20, and moving to 600 puts the
		 * boundary at 580.
		 */
		private int vector;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				float y = event.getRawY();
				View handle = findViewWithTag(HANDLE);
				RectF bounds = getBounds(handle);

				this.vector = (int) (y - bounds.top);
				this.isMoving = true;
				handled = true;
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Moves without a preceding down are left unconsumed.
				if (!isMoving) {
					handled = false;
				}
				else {
					float y = event.getRawY();
					updateRatio(y - vector);
					handled = true;
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Ends the drag and applies the final position.
				this.isMoving = false;
				float y = event.getRawY();
				updateRatio(y - vector);
				handled = true;
			}
			return handled;
		}

	}

	/**
	 * Carries the HANDLE tag, so placing it in A or B makes it draggable once updateHandle runs.
	 */
	public static class VerticalSplitterHandle extends ImageView {
		public VerticalSplitterHandle(Context context, int res) {
			super(context);
			HorizontalToolbarOptions opt = new HorizontalToolbarOptions(context);
			opt.setPadding(this);
			setImageResource(res);
			setTag(HANDLE);
		}
	}

	public VerticalSplitter(Context context, View a, View b) {
		this(context);
		setA(a);
		setB(b);
		updateHandle();
	}

	public void updateHandle() {
		View handle = findViewWithTag(HANDLE);
		// Each call installs a new listener, replacing any earlier one on that view.
		if (handle != null) handle.setOnTouchListener(new HandleListener());
	}

	public VerticalSplitter(Context context) {
		super(context);
		setOrientation(VERTICAL);
		wrapperA = new FrameLayout(getContext());
		wrapperB = new FrameLayout(getContext());
		// Height 0 with weight 1 for both wrappers gives equal halves until the first drag.
		addView(wrapperA, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(wrapperB, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		this.hidingMinimumA = ComponentUtils.getActionBarHeight(getContext());
		this.hidingMinimumB = ComponentUtils.getActionBarHeight(getContext());
		setWillNotDraw(false);
	}

	public void setHidingMinimumA(int hidingMinimum) {
		this.hidingMinimumA = hidingMinimum;
	}

	public void setHidingMinimumB(int hidingMinimum) {
		this.hidingMinimumB = hidingMinimum;
	}

	/**
	 * Sets the content A.
	 */
	public void setA(View view) {
		wrapperA.removeAllViews();
		wrapperA.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sets the content B.
	 */
	public void setB(View view) {
		wrapperB.removeAllViews();
		wrapperB.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		updateHandle();
	}

	/**
	 * y is the boundary's screen Y. For example, with top 100, height 800 and minima 56: y=130
	 * gives 30, raised to 56, so rb is 744; y=1000 gives 900, lowered to 744.
	 */
	private void updateRatio(float y) {
		RectF boundsA = getBounds(this);
		float diff = y - boundsA.top;
		int ra = (int) (diff);
		ra = Math.max(ra, this.hidingMinimumA);
		ra = Math.min(ra, this.getHeight() - hidingMinimumB);
		int rb = this.getHeight() - ra;
		setHeights(ra, rb);
	}

	/**
	 * Zero heights plus weights summing to ra+rb make each pane's share exactly its pixel value;
	 * requestLayout applies it.
	 */
	public void setHeights(int ra, int rb) {
		((LinearLayout.LayoutParams) wrapperA.getLayoutParams()).height = 0;
		((LinearLayout.LayoutParams) wrapperB.getLayoutParams()).height = 0;
		((LinearLayout.LayoutParams) wrapperA.getLayoutParams()).weight = ra;
		((LinearLayout.LayoutParams) wrapperB.getLayoutParams()).weight = rb;
		setWeightSum(ra + rb);

		requestLayout();
	}

	/**
	 * Screen coordinates, matching the raw touch Y used by HandleListener.
	 */
	public static RectF getBounds(View handle) {
		int[] screenPos = new int[2]; // holds the results of getLocationOnScreen()
		handle.getLocationOnScreen(screenPos);
		return new RectF(screenPos[0], screenPos[1], screenPos[0] + handle.getWidth(), screenPos[1] + handle.getHeight());
	}
}
