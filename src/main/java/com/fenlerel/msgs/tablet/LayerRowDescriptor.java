package com.fenlerel.msgs.tablet;

import android.view.View;

/**
 * Zakladna informacia o riadku. Kvoli todat tejto classe su fixne hodnoty tohto riadku.
 * Zatial len expanzia atak.
 */
public class LayerRowDescriptor
{
	/**
	 * The row's view; it is fixed for the life of the descriptor.
	 */
	private final View mView;
	private boolean mIsExpanded;


	/**
	 * Rows start collapsed.
	 */
	public LayerRowDescriptor(View view)
	{
		this(view, false);
	}


	public LayerRowDescriptor(View view, boolean isExpanded)
	{
		mView = view;
		mIsExpanded = isExpanded;
	}


	public View getView()
	{
		return mView;
	}


	public boolean isExpanded()
	{
		return mIsExpanded;
	}


	public void setIsExpanded(boolean isExpanded)
	{
		mIsExpanded = isExpanded;
	}
}
