/*
 * Shows the images of one bucket as a grid and starts a new edit with the tapped image's data
 * path. The fragment builds a GalleryGrid from the bucket given to its constructor, routes taps to
 * HomeActivity.createNew and ties the grid's scroll to resume and pause. GalleryGrid titles each
 * cell with the file name and the image dimensions and loads its single thumbnail through
 * ContentUtil.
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
import com.fenlerel.msgs.common.io.load.Scroll;
import com.fenlerel.msgs.common.io.load.ScrollGrid;
import com.fenlerel.msgs.common.ui.gallery.GalleryGridItem;
import com.fenlerel.msgs.common.ui.gallery.GalleryItemThumbnail;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.Arrays;

public class GalleryFragment extends Fragment {

    public static final MsgsLogger logger = MsgsLogger.get(GalleryFragment.class);

    private GalleryGrid galleryGrid;

    private BucketItem bucketItem;

    public GalleryFragment() {
    }

    public GalleryFragment(BucketItem bucketItem) {
        this.bucketItem = bucketItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment made through the no-argument constructor has no bucket and shows no view.
        // galleryGrid then stays null, which is why onResume and onPause check it.
        if (bucketItem == null) {
            return null;
        }
        galleryGrid = new GalleryGrid(getActivity(), bucketItem.getId());
        galleryGrid.setListener(new ScrollGrid.Listener<GalleryItem>() {
            @Override
            public void onItem(GalleryItem item) {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                // Hands the tapped image's stored data path to the activity to create a new item.
                homeActivity.createNew(item.getDataUri());
            }

            @Override
            public void onItemLong(GalleryItem genericItem) {
            }
        });
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.setActionBarTitle(bucketItem.getName(), true);
        return galleryGrid;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (galleryGrid != null) {
            galleryGrid.startScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (galleryGrid != null) {
            galleryGrid.stopScroll();
        }
    }

    public class GalleryGrid extends ScrollGrid<GalleryItem, GalleryItemThumbnail, GalleryGridItem> {
        /**
         * The default of 0 selects all images; any other value filters the query by that bucket
         * id.
         */
        private int bucket;

        public GalleryGrid(Context context) {
            this(context, null);
        }

        public GalleryGrid(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public GalleryGrid(Context context, int bucket) {
            // Chains to the two-argument constructor first and only then stores the bucket.
            this(context);
            this.bucket = bucket;
        }

        @Override
        protected GalleryItemThumbnail loadSecondaryData(GalleryItem galleryItem) {
            // Passes the fragment's bucket item on, though the thumbnail's orientation is read
            // from the gallery item itself.
            return new ContentUtil(getContext()).loadGalleryThumbnail(bucketItem, galleryItem);
        }

        @Override
        protected void setPrimaryData(GalleryGridItem convertView, GalleryItem item) {
            convertView.getTitle().setText(item.getDisplayName());
            // The subtitle shows the stored dimensions, so a width of 1920 and a height of 1080
            // give "1920x1080".
            convertView.getSubtitle().setText(item.getWidth() + "x" + item.getHeight());
        }

        @Override
        protected void setSecondaryData(GalleryGridItem view, GalleryItemThumbnail delayedData) {
            // The thumbnail view takes a list, so the single thumbnail is wrapped in a one-element
            // list.
            view.getThumbnail().setBitmaps(Arrays.asList(delayedData));
        }

        @Override
        protected Scroll<GalleryItem> buildScroll() {
            ContentUtil galleryUtil = new ContentUtil(getContext());
            if (bucket == 0) {
                return galleryUtil.getGalleryItemScroll();
            }
            return galleryUtil.getImages(bucket);
        }

        @Override
        protected GalleryGridItem inflateItemView() {
            return new GalleryGridItem(getContext());
        }
    }
}
