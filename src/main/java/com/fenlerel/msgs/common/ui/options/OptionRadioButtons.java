/*
 * An inline row of square icon buttons, one per adapter item. A tap marks that item selected in
 * the adapter, and the row then redraws each button's selected state from the adapter. Titles,
 * when present, appear as a toast on long press.
 */
package com.fenlerel.msgs.common.ui.options;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlerel.msgs.common.R;

public class OptionRadioButtons extends LinearLayout implements Refreshable {

	private OptionSelectItemAdapter adapter;

	public OptionRadioButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Buttons are appended to any existing children, and updateSelection maps child index to
	 * adapter position, so this should be called once on an empty row.
	 */
	public void setAdapter(OptionSelectItemAdapter adapter) {
		this.adapter = adapter;
		int btnSize = (int) getResources().getDimension(R.dimen.button_size);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int idx = i;
			View item = createSimpleItem(adapter.getDrawable(i), adapter.getTitle(i));
			LayoutParams params = new LayoutParams(btnSize, btnSize);
			addView(item, params);

			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(idx);
				}
			});
		}

		updateSelection();
	}

	protected void onItemClick(int idx) {
		// The adapter decides which items count as selected, so several may be shown selected if
		// it says so.
		adapter.setItemSelected(idx);
		updateSelection();
	}

	private void updateSelection() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setSelected(adapter.isItemSelected(i));
		}
	}

	@Override
	public void refresh() {
		updateSelection();
	}

	private View createSimpleItem(Drawable drawable, final String title) {
		
        LayoutInflater inflater = LayoutInflater.from(getContext());
		ImageView image = (ImageView)inflater.inflate(R.layout.option_image, null);
		image.setImageDrawable(drawable);
		// Without a title the button has no long-press action.
		if (title != null)
		{
			image.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					Toast.makeText(getContext(), title, Toast.LENGTH_SHORT).show();
					return true;
				}
			});
		}
		return image;
	}

	public static OptionRadioButtons find(View parent, int id) {
		return (OptionRadioButtons) parent.findViewById(id);
	}
	
	/**
	 * Height fixed at button_size, matching the square buttons.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec((int)getResources().getDimension(R.dimen.button_size), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec2);
	}

}
