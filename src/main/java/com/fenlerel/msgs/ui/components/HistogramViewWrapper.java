/*
 * Stacks a HistogramView, an inline menu bar and a small button image in one FrameLayout, and
 * setState shows exactly one of them. Tapping the histogram opens the menu and posts a 3-second
 * task that sends MENU_TIMEOUT to the handler. The handler returns to the histogram only if the
 * menu is still showing. In the menu, a tap on the bar returns at once, minimize switches to the
 * button, and close asks PerspectiveManager to toggle the histogram. Tapping the button restores
 * the histogram.
 */
package com.fenlerel.msgs.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.views.HistogramView;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.ui.editor.PerspectiveManager;

public class HistogramViewWrapper extends FrameLayout {

	private static final int MENU_TIMEOUT = 1;
	private static final int CANCEL_TIMEOUT = 2;

	/**
	 * Static, so it is shared by every instance, and each constructor replaces it with one whose
	 * callback reads the newest wrapper's state.
	 */
	private static Handler handler;
	private View histogramView;
	private View menuView;
	private View buttonView;
	private State state;
	/**
	 * The most recent menu timeout, kept so that a tap on the menu bar can cancel it.
	 */
	private Runnable timeoutTask;

	
	public enum State {
		histogram, menu, btn
	}

	public HistogramViewWrapper(Context context) {
		super(context);
		state = State.histogram;
		histogramView = new HistogramView(getContext());
		menuView = new MenuView(getContext());
		buttonView = new ImageView(getContext());
		((ImageView) buttonView)
				.setImageResource(R.drawable.oi_histogram_button);
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message inputMessage) {
				switch (inputMessage.what) {
				case MENU_TIMEOUT:
					// The state check turns a late timeout into a no-op. For example, after
					// minimize the state is btn, so the timeout changes nothing.
					if (state == State.menu)
						setState(State.histogram);
					break;
				// This only removes MENU_TIMEOUT messages already queued on the handler; a delayed
				// timeoutTask still posted on the view is untouched.
				case CANCEL_TIMEOUT:
					handler.removeMessages(MENU_TIMEOUT);
					break;
				}
				// Returning true marks every message as handled, including unknown codes.
				return true;
			}
		});

		addView(histogramView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(menuView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(buttonView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		buttonView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setState(State.histogram);
			}
		});
		// These are the same params object just passed to addView, so setting gravity and margins
		// here takes effect at the next layout.
		LayoutParams lp = (LayoutParams) buttonView.getLayoutParams();
		lp.gravity = Gravity.RIGHT | Gravity.TOP;

		// button on top right
		lp.topMargin = GeometryUtils.dpToPx(16);
		lp.rightMargin = GeometryUtils.dpToPx(16);

		// Runs after all three children are added, so every one gets its visibility set.
		setState(State.histogram);
		setBackgroundResource(R.drawable.btm_black_border);
		// Children respect padding, so the bottom 1dp of the border background stays uncovered.
		setPadding(0, 0, 0, GeometryUtils.dpToPx(1));

		histogramView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setState(State.menu);
				timeoutTask = new Runnable() {
					@Override
					public void run() {
						Message completeMessage = handler.obtainMessage(MENU_TIMEOUT);
						completeMessage.sendToTarget();
					}
				};
				// The histogram is GONE while the menu shows, so it can't be tapped again to stack
				// more timeouts until the menu closes.
				postDelayed(timeoutTask, 3000);
			}
		});
	}

	public void setState(State state) {
		this.state = state;
		histogramView.setVisibility(state == State.histogram ? View.VISIBLE
				: View.GONE);
		menuView.setVisibility(state == State.menu ? View.VISIBLE : View.GONE);
		buttonView.setVisibility(state == State.btn ? View.VISIBLE : View.GONE);
		// Resource 0 clears the background, so in the btn state only the floating button is drawn.
		setBackgroundResource(state != State.btn ? R.drawable.btm_black_border
				: 0);
	}

	/**
	 * Horizontal row with weights 3, 1 and 1, so the label takes 3/5 of the width and each icon
	 * takes 1/5.
	 */
	private class MenuView extends LinearLayout {

		public MenuView(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(0, 153, 204));
			TextView menuText = new TextView(getContext());
			menuText.setText(R.string.action_histogram);
			menuText.setTextColor(Color.rgb(190, 228, 242));
			addView(menuText,
					new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
			LayoutParams lp = (LayoutParams) menuText.getLayoutParams();
			lp.gravity = Gravity.RIGHT | Gravity.TOP;

			lp.topMargin = GeometryUtils.dpToPx(8);
			lp.leftMargin = GeometryUtils.dpToPx(8);

			ImageView minimize = new ImageView(getContext());
			minimize.setImageResource(R.drawable.ab_minimize);

			ImageView close = new ImageView(getContext());
			close.setImageResource(R.drawable.ab_cancel);
			
			ImageView detach = new ImageView(getContext());
			detach.setImageResource(R.drawable.ab_overflow_menu);
			
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancels the pending timeout so it can't fire after the user has already
					// returned to the histogram.
					removeCallbacks(timeoutTask);
					setState(State.histogram);
				}
			});
			
			minimize.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setState(State.btn);
				}
			});
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close leaves the showing or hiding of the whole histogram to
					// PerspectiveManager instead of changing local state.
					PerspectiveManager.get(getContext()).toggleHistogram();
				}
			});

			addView(minimize, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			addView(close, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
