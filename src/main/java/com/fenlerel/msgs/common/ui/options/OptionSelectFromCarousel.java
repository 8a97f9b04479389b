/*
 * A drop-down option whose closed state shows the selected item's icon and whose popup is a
 * horizontal row of square icons, one per adapter item. Tapping an icon marks it selected in the
 * adapter, closes the popup and redraws the closed icon.
 */
package com.fenlerel.msgs.common.ui.options;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlerel.msgs.common.R;

public class OptionSelectFromCarousel extends OptionDropView implements Refreshable {
	
	private ImageView imageView;
	private OptionSelectItemAdapter adapter;

	
	public OptionSelectFromCarousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.option_image, this);
		imageView = (ImageView) findViewById(R.id.image);
	}

	/**
	 * Builds a fresh popup on each call and passes WRAP_CONTENT as its width.
	 */
	public void setAdapter(OptionSelectItemAdapter adapter) {
		this.adapter = adapter;

		LinearLayout linearLayout = new LinearLayout(getContext());
		int btnSize = (int) getResources().getDimension(R.dimen.button_size);
		for (int i = 0; i < adapter.getCount(); i++) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			ImageView image = (ImageView)inflater.inflate(R.layout.option_image, null);
			image.setImageDrawable(adapter.getDrawable(i));
			final int idx = i;
			final String title = adapter.getTitle(i);
			// Long press shows the item's title as a toast; items without a title have no
			// long-press action.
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

			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setSelectedItem(idx);
				}
			});
			linearLayout.addView(image, new FrameLayout.LayoutParams(btnSize, btnSize));
		}

		linearLayout.setBackgroundColor(getResources().getColor(R.color.optionview));
		setPopupView(linearLayout, LayoutParams.WRAP_CONTENT);
		refresh();
	}
	
	private void setSelectedItem(int idx) {
		adapter.setItemSelected(idx);
		// Hiding goes through the dismiss path, which clears this view's selected state.
		hidePopupWindow();
		refresh();
	}

	/**
	 * Shows the first item the adapter reports as selected, or no image if none is: with items 0
	 * to 3 and item 2 selected, icon 2 is shown.
	 */
	@Override
	public void refresh() {
		Drawable drawable = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.isItemSelected(i)) {
				drawable = adapter.getDrawable(i);
				break;
			}
		}
		imageView.setImageDrawable(drawable);
	}
	
	public static OptionSelectFromCarousel find(View parent, int id) {
		return (OptionSelectFromCarousel) parent.findViewById(id);
	}
}
