/*
 * An icon-only drop-down list that shows the icon of the currently selected item. It replaces the
 * base list view's own content with an image. init adapts an array of TitleAndDrawable values plus
 * a selection Adapter into the OptionListAdapter the base class expects, so item views, icons and
 * selection all come from those two objects.
 */
package com.fenlerel.msgs.common.ui.options;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.ui.dlg.TitleAndDrawable;

public class OptionListFromEnum extends OptionSelectFromList implements Refreshable {

	/**
	 * Positions index straight into the array; selection reads and writes go to the caller's
	 * Adapter.
	 */
	private class ListAdapter<T extends TitleAndDrawable> implements OptionListAdapter {
		private T[] ts;
		private Adapter<T> adapter;

		private ListAdapter(T[] ts, Adapter<T> adapter) {
			this.ts = ts;
			this.adapter = adapter;
		}

		public T getItem(int pos) {
			return ts[pos];
		}

		@Override
		public int getCount() {
			return ts.length;
		}

		@Override
		public View buildView(int pos) {
			View inflate = LayoutInflater.from(getContext()).inflate(R.layout.option_text, null);
			TextView textView = (TextView)inflate.findViewById(R.id.textView);
			
			textView.setText(getItem(pos).getTitle(getContext()));
			textView.setCompoundDrawablesRelativeWithIntrinsicBounds(getDrawable(pos), null, null, null);
			// The TextView itself is returned, with the item's title and its icon at the start.
			return textView;
		}

		@Override
		public String getTitle(int pos) {
			// Titles are put on the item views in buildView instead.
			return null;
		}

		@Override
		public Drawable getDrawable(int pos) {
			return getItem(pos).getDrawable(getContext()); 
		}

		@Override
		public int getSelectedItem() {
			return adapter.getSelectedItem();
		}

		@Override
		public void setSelectedItem(int pos) {
			adapter.selectedItemChanged(pos);
		}

		@Override
		public boolean isEnabled(int i) {
			return true;
		}
		
	}



	private ImageView imageView;


	public static interface Adapter<T> {
		int getSelectedItem();

		void selectedItemChanged(int selectedItem);
	}


	public OptionListFromEnum(Context context, AttributeSet attrs) {
		super(context, attrs);

		removeAllViews(); // NOTE: do not add text
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.option_image, this);
		imageView = (ImageView) findViewById(R.id.image);
		imageView.setBackgroundDrawable(null);
	}



	/**
	 * Looks up the selected index in the base class's adapter and shows that item's icon; init
	 * must have run first.
	 */
	@Override
	public void refresh() {
		imageView.setImageDrawable(adapter.getDrawable(adapter.getSelectedItem()));
	}

	public void init(TitleAndDrawable values[], int popupWidth, Adapter<TitleAndDrawable> adapter) {
		setAdapter(new ListAdapter<TitleAndDrawable>(values, adapter), popupWidth);
	}

	/**
	 * Only notifies the caller's Adapter; the shown icon changes on the next refresh.
	 */
	public void setSelectedItem(int idx) {
		getAdapter().setSelectedItem(idx);
	}

	public static OptionListFromEnum find(View parent, int id) {
		return (OptionListFromEnum) parent.findViewById(id);
	}

}
