/*
 * Switches a histogram panel between three views stacked in one frame: the histogram, a menu bar
 * and a small button. setState shows only the view that matches the state, drops the border in the
 * button state and reports the state to the listener. Tapping the histogram opens the menu and
 * schedules a return after 3000 ms, which applies only if the menu is still showing. Tapping the
 * menu returns at once, and minimize switches to the button.
 */
package com.fenlerel.msgs.tablet.view;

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

import com.fenlerel.msgs.editor.views.HistogramView;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.tablet.MainActivity;
import com.fenlerel.msgs.tablet.R;

public class TabletHistogramViewWrapper extends FrameLayout
{
	private State					state			= State.histogram;

	private final View				histogramView	= new HistogramView(getContext());
	private final View				menuView		= new MenuView(getContext());
	private final View				buttonView		= new ImageView(getContext());

	/**
	 * The handler is static, so all wrappers share one, and each new wrapper's constructor
	 * replaces it with a callback bound to that wrapper.
	 */
	private static Handler			handler;

	private static final int		MENU_TIMEOUT	= 1;

	private static final int		CANCEL_TIMEOUT	= 2;

	private Runnable				timeoutTask;

	private HistogramWrapperListener	histoWrapperListener;

	public interface HistogramWrapperListener
	{
		void onHistoStateChanged(State state);
	}

	public enum State
	{
		histogram, menu, btn
	}

	public TabletHistogramViewWrapper(Context context)
	{
		super(context);

		((ImageView) buttonView).setImageResource(R.drawable.oi_histogram_button);

		handler = new Handler(new Handler.Callback()
		{
			
			@Override
			public boolean handleMessage(Message inputMessage)
			{
				switch (inputMessage.what)
				{
					case MENU_TIMEOUT:
					{
						// The timeout is ignored once the state has moved on, so a tap that
						// already left or minimized the menu is not undone.
						if (state == State.menu)
						{
							setState(State.histogram);
						}
					}
						break;
					case CANCEL_TIMEOUT:
					{
						// Drops any MENU_TIMEOUT messages still queued on the handler.
						handler.removeMessages(MENU_TIMEOUT);
					}
						break;
					default:
						break;
				}
				return true;
			}
		});
		
		addView(histogramView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(menuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(buttonView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		buttonView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setState(State.histogram);
			}
		});

		// The params object handed to addView is changed in place, which pins the button 16 dp
		// from the top right corner.
		FrameLayout.LayoutParams params = (LayoutParams) buttonView.getLayoutParams();

		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.topMargin = GeometryUtils.dpToPx(16f);
		params.rightMargin = GeometryUtils.dpToPx(16f);

		setState(State.histogram);

		setBackgroundResource(R.drawable.btm_black_border);
		
		// This is set after the background because applying a background can replace the view's
		// padding with the drawable's; setting it here keeps a 1 dp bottom inset.
		setPadding(0, 0, 0, GeometryUtils.dpToPx(1f));

		histogramView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				TabletHistogramViewWrapper.this.setState(State.menu);

				// The delay is posted through this view's queue and then forwarded as a
				// MENU_TIMEOUT message, so the state check runs in the handler callback.
				timeoutTask = new Runnable()
				{
					@Override
					public void run()
					{
						Message completeMessage = handler.obtainMessage(MENU_TIMEOUT);
						completeMessage.sendToTarget();						
					}
				};

				postDelayed(timeoutTask, 3000);
			}
		});
	}

	public void setState(State state)
	{
		this.state = state;
		histogramView.setVisibility(state == State.histogram ? View.VISIBLE : View.GONE);
		menuView.setVisibility(state == State.menu ? View.VISIBLE : View.GONE);
		buttonView.setVisibility(state == State.btn ? View.VISIBLE : View.GONE);

		// Resource 0 clears the background in the button state.
		setBackgroundResource(state != State.btn ? R.drawable.btm_black_border : 0);
		if (histoWrapperListener != null)
			histoWrapperListener.onHistoStateChanged(state);
	}

	private class MenuView extends LinearLayout
	{
		public MenuView(Context context)
		{
			super(context);
			setBackgroundColor(Color.rgb(0, 153, 204));

			TextView label = new TextView(getContext());
			label.setText(R.string.action_histogram);
			label.setTextColor(Color.rgb(190, 228, 242));
			// Weight 3 against the two buttons' weight of 1 each gives the label three fifths of
			// the width.
			addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3f));

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) label.getLayoutParams();
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			params.topMargin = GeometryUtils.dpToPx(8f);
			params.leftMargin = GeometryUtils.dpToPx(8f);

			ImageView btnMinimize = new ImageView(getContext());
			btnMinimize.setImageResource(R.drawable.ab_minimize);

			ImageView btnClose = new ImageView(getContext());
			btnClose.setImageResource(R.drawable.ab_cancel);

			ImageView btnUnknown = new ImageView(getContext());
			btnUnknown.setImageResource(R.drawable.ab_overflow_menu);

			setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Stops the pending timeout before returning to the histogram.
					removeCallbacks(timeoutTask);
					setState(State.histogram);
				}
			});

			btnMinimize.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setState(State.btn);
				}
			});

			btnClose.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Does nothing unless the context is MainActivity itself.
					if(getContext() instanceof MainActivity)
						((MainActivity)getContext()).toggleHistogram();
				}
			});

			addView(btnMinimize, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			addView(btnClose, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
	}

	public void setHistoWrapperListener(HistogramWrapperListener l)
	{
		this.histoWrapperListener = l;
	}
}
