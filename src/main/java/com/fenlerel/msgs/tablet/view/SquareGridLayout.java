/*
 * Lays children out in a square area, mSize cells per row, each cell a share of the square's side,
 * with rows either that tall or a fixed row height. onMeasure picks the side and stores it in
 * mSquareDimensions, which onLayout reads to center the grid, so each layout pass relies on the
 * measure before it. The column count, measured height and centering come from visible children
 * only.
 */
package com.fenlerel.msgs.tablet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.tablet.R;

public class SquareGridLayout extends ViewGroup
{
	private static final int ONE_DP_TO_PX = GeometryUtils.dpToPx(1f);

	public SquareGridLayout(Context context)
	{
		super(context);
	}

	/**
	 * Styleable indexes are read in order: 0 is the column count (default 1, values below 1 make
	 * setSize throw), 1 a row height kept only when non-negative, and 2 the separator flag. The
	 * field initializers have already run, so setSize compares against 1.
	 */
	public SquareGridLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SquareGridLayout);

		setSize(a.getInt(0, 1));

		float rowHeight = a.getDimension(1, -1);

		if (rowHeight >= 0)
			mRowHeight = rowHeight;

		shouldUseSeparators = a.getBoolean(2, true);

		a.recycle();

	}

	private int mSize = 1;

	/**
	 * A negative value means unset, and each row is then as tall as a column is wide.
	 */
	private float mRowHeight = -1f;
	
	private boolean shouldUseSeparators = true;

	/**
	 * Sets how many squares will the grid have in each row
	 */
	public void setSize(int size)
	{
		if (size < 1)
			throw new IllegalArgumentException("size must be positive");

		if (mSize != size)
		{
			mSize = size;
			requestLayout();
		}
	}

	/**
	 * Side length of the square area that holds the grid
	 */
	private int mSquareDimensions;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int mw = MeasureSpec.getMode(widthMeasureSpec);
		int mh = MeasureSpec.getMode(heightMeasureSpec);
		int sw = MeasureSpec.getSize(widthMeasureSpec);
		int sh = MeasureSpec.getSize(heightMeasureSpec);

		int pw = getPaddingLeft() + getPaddingRight();
		int ph = getPaddingTop() + getPaddingBottom();

		int sp;
		// Mode 0 is UNSPECIFIED. The side comes from the bounded axis minus its padding, or the
		// smaller padded extent when both are bounded. For example, 500 wide with 20 padding and
		// 300 tall with none gives 300.
		if (mw == 0 && mh == 0)
		{
			throw new IllegalArgumentException("Layout must be constrained on at least one axis");
		}
		else if (mw == 0)
		{
			sp = sh - ph;
		}
		else if (mh == 0)
		{
			sp = sw - pw;
		}
		else
		{
			//both have parent layouts which define our constraints
			if ((sw - pw) < (sh - ph))
			{
				sp = sw - pw;
			}
			else
			{
				sp = sh - ph;
			}
		}

		// children are measured with a non-negative side, the view itself with the raw one
		int spPositive = Math.max(sp, 0);

		int size = getRealSize();
		int rowsCount = getRowsCount();

		for (int y = 0; y < rowsCount; y++)
		{
			for (int x = 0; x < size; x++)
			{
				View child = getChildAt(y * size + x);

				if (child != null)
				{
					// Adding the index before dividing spreads the remainder over the later cells.
					// For example, side 100 with 3 columns gives widths 33, 33 and 34, which add
					// up to the side.
					int h = shouldUseRowHeight()? (int) mRowHeight : (spPositive + y) / size; 
					measureChildWithMargins(
					        child,
					        MeasureSpec.makeMeasureSpec((spPositive + x) / size, MeasureSpec.EXACTLY),
					        0,
					        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY), 0);
				}
			}
		}

		int realNumberOfRows = getRealRowsCount();
		int measuredW = (mw == MeasureSpec.EXACTLY)? sw : sp + pw;
		// Only rows that hold visible children count, so 7 visible children with mSize 3 give 3
		// rows.
		int measuredH = (mh == MeasureSpec.EXACTLY)? sh : realNumberOfRows * (shouldUseRowHeight()? (int) mRowHeight : sp / size) + ph;
		setMeasuredDimension(measuredW, measuredH);

		mSquareDimensions = sp;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(LayoutParams p)
	{
		return new MarginLayoutParams(p);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int rowsCount = getRowsCount();
		int realRowsCount = getRealRowsCount();
		int squareSize = mSquareDimensions;

		int pl = getPaddingLeft();
		int pt = getPaddingTop();
		int pr = getPaddingRight();
		int pb = getPaddingBottom();

		// This centers the square in the padded width. For example, width 500, 10 padding on each
		// side and side 300 give 10 + (480 - 300) / 2 = 100. offsetY centers the visible rows the
		// same way.
		int offsetX = pl + (r - pr - l - pl - squareSize) / 2;
		int offsetY = pt + (b - pb - t - pt - (shouldUseRowHeight()? (int) mRowHeight : squareSize / getRealSize()) * realRowsCount) / 2;
 
		int size = getRealSize();

		int childCounter = 0;
		for (int y = 0; y < rowsCount; y++)
		{
			for (int x = 0; x < size; x++)
			{
				View child = getChildAt(childCounter);
				// GONE children use no cell, so the visible ones fill cells in order. Running out
				// of children ends the layout.
				while (child != null && child.getVisibility()==View.GONE)
					child = getChildAt(++childCounter);
				if (child == null)
					return;

				MarginLayoutParams lps = (MarginLayoutParams) child.getLayoutParams();
				
				// With separators on, each edge that touches a neighbouring cell is inset by one
				// dp. That leaves a two-dp gap between cells and no inset at the outer edges.
				int leftDelta = (x % size) > 0 && shouldUseSeparators() ? ONE_DP_TO_PX : 0;
				int rightDelta = (x % size) != size -1 && shouldUseSeparators() ? ONE_DP_TO_PX : 0;
				int topMargin = y > 0 && shouldUseSeparators() ? ONE_DP_TO_PX : 0;
				int bottomMargin = y != realRowsCount -1 && shouldUseSeparators() ? ONE_DP_TO_PX : 0;

				child.layout(offsetX + squareSize * x / size + lps.leftMargin + leftDelta,
						(int) ((shouldUseRowHeight() ? mRowHeight :  squareSize / size) * y + offsetY + lps.topMargin + topMargin),
						offsetX + (x + 1) * squareSize / size - lps.rightMargin - rightDelta,
						(int) ((shouldUseRowHeight() ? mRowHeight : squareSize / size) * (y + 1) + offsetY - lps.bottomMargin - bottomMargin));
				childCounter++;
			}
		}
	}

	private int getRowsCount()
	{
		int childCount = getChildCount();
		int rowsReq = childCount / mSize;
		if (childCount % mSize > 0)
			rowsReq++;
		return rowsReq;
	}
	
	private int getRealRowsCount()
	{
		int visibleChildren = 0;
		for (int i=0; i<getChildCount(); ++i)
			if (getChildAt(i).getVisibility()!=View.GONE)
				++visibleChildren;
		return (int) Math.ceil(visibleChildren * 1.0 / mSize);
	}
	
	/**
	 * The column count is the visible child count when that is below mSize, otherwise mSize. So 2
	 * visible children with mSize 3 each take half the side, and zero visible children never cause
	 * a division by zero.
	 */
	private int getRealSize()
	{
		int visibleChildren = 0;
		for (int i=0; i<getChildCount(); ++i)
			if (getChildAt(i).getVisibility()!=View.GONE)
				++visibleChildren;
		if (visibleChildren <=0 || visibleChildren >= mSize)
			visibleChildren = mSize;
		return visibleChildren;
	}

	private boolean shouldUseRowHeight()
	{
		return mRowHeight >= 0;
	}
	
	private boolean shouldUseSeparators()
	{
		return shouldUseSeparators;
	}
}
