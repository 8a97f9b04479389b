/*
 * Animates a view's height by writing interpolated values into its layout params and requesting
 * layout each frame.
 */
package com.fenlerel.msgs.tablet.components;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animacia pre zmenu vysky daneho viewu.
 */
public class ChangeHeightAnimation extends Animation
{
	private final View mAnimatedView;
	private final ViewGroup.LayoutParams mViewLayoutParams;
	private final int mHeightEnd;
	private final int mHeightStart;

	private boolean mWasEndedAlready = false;

	public ChangeHeightAnimation(View view, int duration, int heightFrom, int heightTo)
	{
		setDuration(duration);
		mAnimatedView = view;
		// The params object is captured once and edited in place, so the view must already have
		// layout params when this is constructed.
		mViewLayoutParams = view.getLayoutParams();
		mHeightStart = heightFrom;
		mHeightEnd = heightTo;
	}


	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1f) {
			// Linear step with truncation: going from 100 to 300, a time of 0.5 gives 100 +
			// (int)(200 × 0.5) = 200.
			int newHeight = mHeightStart + (int) ((mHeightEnd - mHeightStart) * interpolatedTime);
			mViewLayoutParams.height = newHeight;
			mAnimatedView.requestLayout();
		} else if (!mWasEndedAlready) {
			mViewLayoutParams.height = mHeightEnd;
			mAnimatedView.requestLayout();
			mWasEndedAlready = true;
		}
	}


	@Override
	public boolean willChangeBounds()
	{
		return true;
	}
}
