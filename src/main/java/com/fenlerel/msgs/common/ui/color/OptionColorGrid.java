/*
 * Shows a grid of square drawable cells supplied by a DrawablesAdapter and reports taps as a
 * selected index. An inner ArrayAdapter holds no items of its own and reads the count and
 * drawables through to the current DrawablesAdapter, so refresh only needs to notify it. Selection
 * starts at -1 and resets to 0 whenever an adapter is set. Each tap stores the position first and
 * then notifies the listener.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;

public class OptionColorGrid extends GridView implements AdapterView.OnItemClickListener {
	private DrawablesAdapter adapter;
	private ArrayAdapter<Integer> gridAdapter;
	private int selectedIndex;
	private Listener listener;

	public OptionColorGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.selectedIndex = -1;
		this.gridAdapter = new SquareImageViewGridAdapter(getContext());
		setAdapter(this.gridAdapter);
		setOnItemClickListener(this);
	}

	/**
	 * Needs a listener set beforehand. The index is stored before the callback, so a listener that
	 * calls getSelectedIndex sees the new value.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setSelectedIndex(position);
		this.listener.onSelectedItemChanged(getSelectedIndex());
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * The reset to index 0 happens even when the new adapter has no items.
	 */
	public void setAdapter(DrawablesAdapter adapter) {
		this.adapter = adapter;
		setSelectedIndex(0);
		refresh();
	}

	public void refresh() {
		this.gridAdapter.notifyDataSetChanged();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public static OptionColorGrid find(View parent, int id) {
		return (OptionColorGrid)parent.findViewById(id);
	}
	
	private void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public interface Listener {
		public void onSelectedItemChanged(int selectedIndex);
	}

	public interface DrawablesAdapter {
		public int getCount();
		public Drawable getDrawable(int position);
	}

	private class SquareImageView extends ImageView {
		public SquareImageView(Context context) {
			super(context);
			setBackgroundResource(R.drawable.option_color_selector);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// height follows width to keep the cell square
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
	
	/**
	 * Built with no layout resource, so getView below creates each cell itself. getCount reports 0
	 * until an adapter is set.
	 */
	private class SquareImageViewGridAdapter extends ArrayAdapter<Integer> {
		public SquareImageViewGridAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public int getCount() {
			return OptionColorGrid.this.adapter == null ? 0 : OptionColorGrid.this.adapter.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as is; only its drawable and the 2dp padding are applied
			// again.
			SquareImageView view = (SquareImageView)convertView;
			if(view==null) {
				view = new SquareImageView(getContext());
			}
			final int padding = GeometryUtils.dpToPx(2);
			view.setImageDrawable(OptionColorGrid.this.adapter.getDrawable(position));
			view.setPadding(padding, padding, padding, padding);
			return view;
		}
	}
}
