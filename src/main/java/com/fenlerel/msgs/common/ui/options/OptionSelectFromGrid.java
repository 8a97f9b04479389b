/*
 * Shows the selected entry of an index-based image set as the drawable of a text row, and lets the
 * user pick another entry from a grid of images in a drop-down popup. The row and the grid both
 * read the same Adapter field. setAdapter must run before refresh, and each call to it builds a
 * fresh popup grid.
 */
package com.fenlerel.msgs.common.ui.options;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;

public class OptionSelectFromGrid extends OptionDropView implements Refreshable {
    private int popupWidth;
    public OptionSelectFromGrid.Adapter adapter;
    private TextView titleView;

    /**
     * Callers supply the images by index and own the selected index. getSelectedIndex must return
     * an index that getDrawable accepts, because refresh passes it straight through.
     */
    public interface Adapter {
        public int getCount();

        public Drawable getDrawable(int index);

        public int getSelectedIndex();

        public void setSelectedIndex(int index);
    }

    public OptionSelectFromGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.option_text, this);

        titleView = (TextView)findViewById(R.id.textView);
        // Clears the inflated text view's background so that only the text and its compound
        // drawable show.
        titleView.setBackgroundDrawable(null);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setAdapter(Adapter adapter, int popupWidth) {
        this.adapter = adapter;
        this.popupWidth = popupWidth;

        FrameLayout popupView = new FrameLayout(getContext());

        LayoutInflater.from(getContext()).inflate(R.layout.option_grid, popupView);

        GridView grid = (GridView)popupView.findViewById(R.id.grid);

        // The Integer element type and resource id 0 go unused. Count and views come from the
        // outer Adapter, so the grid follows whatever that adapter reports each time it lays out.
        final ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<Integer>(getContext(), 0) {
            @Override
            public int getCount() {
                return OptionSelectFromGrid.this.adapter.getCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Reuses a recycled cell when the grid passes one and inflates a new framed image
                // cell otherwise. Either way the image and selected flag are set again, so a
                // recycled cell never keeps another position's state.
                FrameLayout view = (FrameLayout)convertView;

                if (view == null) {
                    view = new FrameLayout(getContext());
                    LayoutInflater.from(getContext()).inflate(R.layout.option_image, view);
                }

                ImageView image = (ImageView)view.findViewById(R.id.image);

                image.setImageDrawable(OptionSelectFromGrid.this.adapter.getDrawable(position));
                // Only the cell whose position equals the selected index is marked selected; for
                // example, with index 2 selected, cell 2 is on and every other cell is off.
                image.setSelected(OptionSelectFromGrid.this.adapter.getSelectedIndex() == position);

                return view;

            }
        };

        grid.setAdapter(arrayAdapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Order matters here. The new index is stored first, so refresh draws the new
                // image on the title row and the invalidated grid redraws the selected marks from
                // it before the popup closes.
                OptionSelectFromGrid.this.adapter.setSelectedIndex(position);
                OptionSelectFromGrid.this.refresh();
                arrayAdapter.notifyDataSetInvalidated();
                hidePopupWindow();
            }
        });

        popupView.setBackgroundColor(getContext().getResources().getColor(R.color.optionview));

        setPopupView(popupView, popupWidth);
    }

    @Override
    public void refresh() {
        // The text is blanked and the selected image is set as the left compound drawable at its
        // intrinsic size, so the row shows only the picture.
        titleView.setText("");
        titleView.setCompoundDrawablesWithIntrinsicBounds(adapter.getDrawable(adapter.getSelectedIndex()), null, null, null);
    }

    public static OptionSelectFromGrid find(View view, int id) {
        return (OptionSelectFromGrid)view.findViewById(id);
    }
}
