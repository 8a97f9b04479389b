/*
 * Shows the device's image buckets as a grid and opens a bucket's gallery when one is tapped. The
 * fragment creates a BucketGrid, registers itself as its item listener, and starts and stops the
 * grid's scroll on resume and pause. BucketGrid fills each cell in two steps. The title comes
 * straight from the BucketItem, while up to four thumbnails and the image count come from
 * loadSecondaryData, which queries the media store through ContentUtil.
 */
package com.fenlerel.msgs.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerel.msgs.HomeActivity;
import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.io.load.Scroll;
import com.fenlerel.msgs.common.io.load.ScrollGrid;
import com.fenlerel.msgs.common.ui.gallery.GalleryGridItem;
import com.fenlerel.msgs.common.ui.gallery.GalleryItemThumbnail;

import java.util.List;

public class BucketsFragment extends Fragment implements ScrollGrid.Listener<BucketItem> {

    private BucketGrid grid;

    public BucketsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new grid is built on each view creation, and the listener has to be set on it so that
        // taps reach onItem.
        this.grid = new BucketGrid(getActivity());
        this.grid.setListener(this);

        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.setActionBarTitle(getString(R.string.home_grid_title_gallery), true);
        return grid;
    }

    @Override
    public void onItem(BucketItem bucketItem) {
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.showGallery(bucketItem);
    }

    @Override
    public void onItemLong(BucketItem genericItem) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with stopScroll in onPause, so the grid's scroll runs only while the fragment is
        // resumed.
        grid.startScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        grid.stopScroll();
    }

    public class BucketGrid extends ScrollGrid<BucketItem, BucketSecondaryData, GalleryGridItem> {

        public BucketGrid(Context context) {
            this(context, null);
        }

        public BucketGrid(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected BucketSecondaryData loadSecondaryData(BucketItem item) {
            // Each call runs two separate media store queries, one reading thumbnails for at most
            // four images and one counting all images in the bucket.
            ContentUtil galleryUtil = new ContentUtil(getContext());
            List<GalleryItemThumbnail> bitmaps = galleryUtil.loadBucketThumbnails(item, 4);
            int itemsInBucket = galleryUtil.getItemsInBucket(item);
            return new BucketSecondaryData(bitmaps, itemsInBucket);
        }

        @Override
        protected void setPrimaryData(GalleryGridItem convertView, BucketItem item) {
            convertView.getTitle().setText(item.getName());
        }

        @Override
        protected void setSecondaryData(GalleryGridItem view, BucketSecondaryData delayedData) {
            // Null secondary data leaves the cell's thumbnail and subtitle as they were.
            if (delayedData != null) {
                view.getThumbnail().setBitmaps(delayedData.getBitmaps());
                int numItems = delayedData.getNumItems();
                String text;
                // Only a count of exactly one uses the singular string; 0 gives "0 " plus the
                // plural string, and 7 gives "7 " plus the plural string.
                if (numItems == 1) {
                    text = "1 " + getContext().getString(R.string.image_sngl);
                } else {
                    text = numItems + " " + getContext().getString(R.string.images_plr);
                }
                view.getSubtitle().setText(text);
            }
        }

        @Override
        protected Scroll<BucketItem> buildScroll() {
            // Each scroll built here lists one row per bucket, with the most recently taken
            // image's bucket first.
            return new ContentUtil(getContext()).getBucketsScroll();
        }

        @Override
        protected GalleryGridItem inflateItemView() {
            return new GalleryGridItem(getContext());
        }
    }

    /**
     * Holds what loadSecondaryData produced for one bucket: the thumbnails and the total image
     * count.
     */
    public class BucketSecondaryData {
        private List<GalleryItemThumbnail> bitmaps;
        private int numItems;

        public BucketSecondaryData(List<GalleryItemThumbnail> bitmaps, int numItems) {
            this.bitmaps = bitmaps;
            this.numItems = numItems;
        }

        public List<GalleryItemThumbnail> getBitmaps() {
            return bitmaps;
        }

        public int getNumItems() {
            return numItems;
        }
    }
}
