/*
 * Reads images and buckets from the external MediaStore image table and wraps each query in a
 * CursorScroll, which opens the cursor in init, maps a row to an item in getItem and closes the
 * cursor in destroy. The image queries select the same seven columns and map rows with
 * loadGalleryItem, while the bucket query groups rows per bucket. Helper methods open a scroll,
 * read its count or its first items, and close it again. loadGalleryThumbnail fetches a
 * downsampled thumbnail for one image.
 */
package com.fenlerel.msgs.home;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;

import com.fenlerel.msgs.common.io.load.Scroll;
import com.fenlerel.msgs.common.io.load.Scrolls;
import com.fenlerel.msgs.common.ui.gallery.GalleryItemThumbnail;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContentUtil {

    public static final MsgsLogger logger = MsgsLogger.get(ContentUtil.class);

    private Context context;

    public ContentUtil(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Queries every external image with no filter and no sort order, so rows come in whatever
     * order the provider returns.
     */
    public Scroll<GalleryItem> getImages() {
        return new CursorScroll<GalleryItem>(getContext()) {

            @Override
            protected Cursor build() {
                Cursor cursor = getContext().getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { BaseColumns._ID,
                                MediaStore.MediaColumns.DATA,
                                MediaStore.MediaColumns.DISPLAY_NAME,
                                ImageColumns.DATE_MODIFIED,
                                ImageColumns.WIDTH,
                                ImageColumns.HEIGHT,
                                ImageColumns.ORIENTATION
                        },
                        null, null, null);
                return cursor;
            }

            @Override
            protected GalleryItem loadItem() {
                return loadGalleryItem(this);
            }
        };
    }

    public Scroll<GalleryItem> getImages(final int bucket) {
        return new CursorScroll<GalleryItem>(getContext()) {

            @Override
            protected Cursor build() {
                // The bucket id is bound as a selection argument string, so bucket 42 is matched
                // as "42".
                Cursor cursor = getContext().getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { BaseColumns._ID,
                                MediaStore.MediaColumns.DATA,
                                MediaStore.MediaColumns.DISPLAY_NAME,
                                ImageColumns.DATE_MODIFIED,
                                ImageColumns.WIDTH,
                                ImageColumns.HEIGHT,
                                ImageColumns.ORIENTATION
                        },
                        ImageColumns.BUCKET_ID + " = ?", new String[] { "" + bucket }, null);
                return cursor;
            }

            @Override
            protected GalleryItem loadItem() {
                return loadGalleryItem(this);
            }
        };
    }

    /**
     * Runs the same query as getImages() with no bucket filter; GalleryFragment uses it when its
     * bucket id is 0.
     */
    public Scroll<GalleryItem> getGalleryItemScroll() {
        return new CursorScroll<GalleryItem>(getContext()) {

            @Override
            protected Cursor build() {
                String[] projection =
                        {  BaseColumns._ID,
                                MediaStore.MediaColumns.DATA,
                                MediaStore.MediaColumns.DISPLAY_NAME,
                                ImageColumns.DATE_MODIFIED,
                                ImageColumns.WIDTH,
                                ImageColumns.HEIGHT,
                                ImageColumns.ORIENTATION
                        };
                return getContext().getContentResolver()
                        .query(Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            }

            @Override
            protected GalleryItem loadItem() {
                return loadGalleryItem(this);
            }
        };
    }

    /**
     * Opens a full bucket query only to read its row count and then closes the cursor, so every
     * call runs the query again.
     */
    public int getBucketsCount() {
        Scroll<BucketItem> scroll = getBucketsScroll();
        scroll.init();
        int size = scroll.getSize();
        scroll.destroy();
        return size;
    }

    public Scroll<BucketItem> getBucketsScroll() {
        return new CursorScroll<BucketItem>(getContext()) {

            @Override
            protected Cursor build() {
                // Column positions matter here. The GROUP BY in the selection refers to projection
                // positions 1 and 2, the bucket id and the display name, and the sort key
                // MAX(datetaken) puts the bucket holding the most recently taken image first.
                String[] projection =
                        { ImageColumns.BUCKET_ID,
                                ImageColumns.BUCKET_DISPLAY_NAME,
                                ImageColumns.DATE_TAKEN };

                // the selection closes the WHERE clause to group the rows by bucket
                Cursor cursor =
                        getContext().getContentResolver()
                                .query(Images.Media.EXTERNAL_CONTENT_URI, projection,
                                        "1) GROUP BY 1,(2",
                                        null, "MAX(datetaken) DESC");
                return cursor;
            }

            @Override
            protected BucketItem loadItem() {
                BucketItem bucketItem = new BucketItem();

                // Reads from the current row, which getItem positioned before calling loadItem.
                int bucketId = getInt(ImageColumns.BUCKET_ID);
                bucketItem.setId(bucketId);

                String name = getString(ImageColumns.BUCKET_DISPLAY_NAME);
                bucketItem.setName(name);

                // DATE_TAKEN is stored in milliseconds, so it goes through getMillisDate rather
                // than getDate, which would scale it by 1000.
                bucketItem.setLastModified(getMillisDate(this, ImageColumns.DATE_TAKEN));
                return bucketItem;
            }
        };
    }

    /**
     * A missing column gives index -1 and yields the epoch date. Otherwise the stored long is used
     * as milliseconds directly, so 1500000000000 stays 1500000000000.
     */
    private Date getMillisDate(CursorScroll<?> scroll, String clmnName) {
        int columnIndex = scroll.getColumnIndex(clmnName);
        return new Date(columnIndex == -1 ? 0L : scroll.cursor.getLong(columnIndex));
    }

    /**
     * Maps the cursor's current row into a GalleryItem, so any scroll using it must select the
     * columns read here; for integer columns, a missing one falls back to 0 through getInt.
     */
    private GalleryItem loadGalleryItem(CursorScroll<GalleryItem> scroll) {
        GalleryItem item = new GalleryItem();
        item.setId(scroll.getInt(BaseColumns._ID));
        item.setDataUri(scroll.getString(MediaStore.MediaColumns.DATA));
        item.setDateModified(scroll.getDate(ImageColumns.DATE_MODIFIED));
        item.setWidth(scroll.getInt(ImageColumns.WIDTH));
        item.setHeight(scroll.getInt(ImageColumns.HEIGHT));
        item.setDisplayName(scroll.getString(MediaStore.MediaColumns.DISPLAY_NAME));
        item.setOrientation(scroll.getInt(ImageColumns.ORIENTATION));
        return item;
    }

    /**
     * Counts the bucket's images by running its full image query and closing the cursor right
     * after.
     */
    public int getItemsInBucket(BucketItem bucketItem) {
        Scroll<GalleryItem> scroll = getImages(bucketItem.getId());
        scroll.init();
        int size = scroll.getSize();
        scroll.destroy();
        return size;
    }

    /**
     * Collects thumbnails in the order the bucket's image query returns them.
     */
    public List<GalleryItemThumbnail> loadBucketThumbnails(final BucketItem bucketItem, final int max) {
        Scroll<GalleryItem> scroll = new ContentUtil(getContext()).getImages(bucketItem.getId());
        final List<GalleryItemThumbnail> bucketBitmaps = new ArrayList<GalleryItemThumbnail>();

        Scrolls.list(scroll, new Scrolls.ListListener<GalleryItem>() {

            @Override
            public boolean onHit(GalleryItem item) {
                item.getId();

                GalleryItemThumbnail bitmap = loadGalleryThumbnail(bucketItem, item);
                bucketBitmaps.add(bitmap);

                // Answers false once max thumbnails are held, so with max 4 the fourth hit returns
                // false.
                return bucketBitmaps.size() < max;
            }
        });
        return bucketBitmaps;
    }

    public List<GalleryItemThumbnail> getPreviews(int max) {
        return getImages(max, getGalleryItemScroll());
    }

    /**
     * Walks positions from 0 and stops once max thumbnails are held. Because the check runs after
     * each add, a non-empty scroll yields at least one thumbnail even when max is 0.
     */
    private List<GalleryItemThumbnail> getImages(int max, Scroll<GalleryItem> scroll) {
        scroll.init();
        List<GalleryItemThumbnail> bitmaps = new ArrayList<GalleryItemThumbnail>();
        for (int i = 0; i < scroll.getSize(); i++) {
            bitmaps.add(loadGalleryThumbnail(null, scroll.getItem(i)));
            if (bitmaps.size() >= max) {
                break;
            }
        }
        // Closes the cursor that init opened before the list is returned.
        scroll.destroy();
        return bitmaps;
    }

    public GalleryItemThumbnail loadGalleryThumbnail(BucketItem bucketItem, GalleryItem item) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes every second pixel in each dimension, so the mini thumbnail comes back at about
        // half its width and height, a quarter of the pixels.
        options.inSampleSize = 2;
        Bitmap bitmap =
                MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(),
                        item.getId(), MediaStore.Images.Thumbnails.MINI_KIND, options);
        return new GalleryItemThumbnail(bitmap, getOrientation(item, bucketItem));
    }

    /**
     * Returns the orientation stored with the gallery item.
     * 
     * @param galleryItem
     * @param bucketItem
     * @return
     */
    public int getOrientation(GalleryItem galleryItem, BucketItem bucketItem) {
        // Returns the orientation stored on the gallery item; the bucket argument plays no part in
        // the result.
        return galleryItem.getOrientation();
    }

    /**
     * Cursor-backed Scroll in which subclasses supply the query in build and the row mapping in
     * loadItem. init must run before getItem, getSize or the column getters are meaningful.
     * destroy closes the cursor, and a later init builds a new one.
     */
    public abstract class CursorScroll<T> implements Scroll<T> {

        private Cursor cursor;
        private int size;
        private Context context;

        /**
         * These values match the android.database.Cursor FIELD_TYPE constants of the same names.
         */
        protected static final int FIELD_TYPE_NULL = 0;
        protected static final int FIELD_TYPE_INTEGER = 1;
        protected static final int FIELD_TYPE_FLOAT = 2;
        protected static final int FIELD_TYPE_STRING = 3;
        protected static final int FIELD_TYPE_BLOB = 4;

        protected CursorScroll(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        @Override
        public int getSize() {
            return size;
        }

        @Override
        public void init() {
            // Each init runs the query anew, and the size is taken from that cursor's row count.
            cursor = build();
            cursor.moveToFirst();
            size = cursor.getCount();
        }

        abstract protected Cursor build();

        @Override
        public final T getItem(int position) {
            // The move has to come first, because loadItem and the column getters all read
            // whichever row the cursor currently points at.
            cursor.moveToPosition(position);
            return loadItem();
        }

        abstract protected T loadItem();

        public String getString(String clmnName) {
            return cursor.getString(getColumnIndex(clmnName));
        }

        public int getInt(String clmnName) {
            int columnIndex = getColumnIndex(clmnName);
            // A column absent from the projection gives index -1, which is read here as 0 instead
            // of being passed to the cursor.
            if (columnIndex == -1) {
                return 0;
            }
            return cursor.getInt(columnIndex);
        }

        public float getFloat(String clmnName) {
            return cursor.getFloat(getColumnIndex(clmnName));
        }

        public Date getDate(String clmnName) {
            int seconds = getInt(clmnName);
            // The long literal makes the product long, so a value of 1500000000 seconds becomes
            // 1500000000000 ms without int overflow; a missing column yields the epoch.
            long millis = seconds * 1000l;
            Date date = new Date();
            date.setTime(millis);
            return date;
        }

        public int getColumnIndex(String clmnName) {
            return cursor.getColumnIndex(clmnName);
        }

        @Override
        public void destroy() {
            cursor.close();
        }
    }
}
