/*
 * An Editor variant that takes its visible bounds from the hosting MainActivity when it has one,
 * and otherwise keeps the base Editor behaviour.
 */
package com.fenlerel.msgs.tablet.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.tablet.MainActivity;

public class TabletEditor extends Editor
{
	private MainActivity mActivity;

	public TabletEditor(Context context)
	{
		super(context);
		init(context);
	}

	public TabletEditor(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public TabletEditor(Context context, RequestSwitchFullScreen requestSwitchFullScreen)
	{
		super(context, requestSwitchFullScreen);
		init(context);
	}

	private void init(Context context)
	{
		// Only a context that is itself the MainActivity is kept. Any other context leaves
		// mActivity null, so the base bounds are used.
		if (context instanceof MainActivity)
		{
			mActivity = (MainActivity) context;
		}
	}

	@Override
	public RectF getEditorVisibleBounds()
	{
		if (mActivity != null)
		{
			return mActivity.getCurrentVisibleBounds();
		}
		else
		{
			return super.getEditorVisibleBounds();
		}
	}

}
