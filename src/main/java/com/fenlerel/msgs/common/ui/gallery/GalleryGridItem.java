/*
 * Builds a padded vertical cell: a thumbnail square sized to the cell's width, then a title and a
 * grey subtitle, each kept to one ellipsized line; callers fill all three through the getters.
 * ThumbnailView keeps only the entries from setBitmaps that have a live bitmap. In onDraw it picks
 * a layout by count: none gives one placeholder, one fills the square, and two or more go into a
 * 2x2 mosaic. drawThumbnail reuses one matrix to turn each picture upright, scale it to cover its
 * cell, centre it and clip it to that cell.
 */
package com.fenlerel.msgs.common.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.msgs.common.geometry.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of a gallery grid: a square thumbnail area over a one-line title and a one-line
 * subtitle. The thumbnail area shows one picture filling the square, or up to four pictures as a
 * 2x2 mosaic.
 */
public class GalleryGridItem extends LinearLayout {

    private ThumbnailView thumbnail;
    private TextView title;
    private TextView subtitle;

    public GalleryGridItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The same 4dp is reused below as the gap between the thumbnail and the title.
        int padding = GeometryUtils.dpToPx(4);
        setPadding(padding, padding, padding, padding);

        thumbnail = new ThumbnailView(context);
        // WRAP_CONTENT height works because ThumbnailView measures its height equal to its width.
        addView(thumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        title = new TextView(context);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setPadding(0, padding, 0, 0);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        subtitle = new TextView(context);
        subtitle.setSingleLine(true);
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subtitle.setTextColor(Color.GRAY);
        addView(subtitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ThumbnailView getThumbnail() {
        return thumbnail;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getSubtitle() {
        return subtitle;
    }

    /**
     * Square view drawing the thumbnails it was given, each rotated upright and centre-cropped to
     * its cell; an empty cell is drawn as a grey placeholder.
     */
    public static class ThumbnailView extends View {
        private static final int PLACEHOLDER_COLOR = 0x40808080;
        private static final int MAX_MOSAIC = 4;

        /**
         * Holds only entries whose bitmap was present and not recycled when setBitmaps ran.
         */
        private final List<GalleryItemThumbnail> bitmaps = new ArrayList<GalleryItemThumbnail>();
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        private final Paint placeholderPaint = new Paint();
        private final Matrix matrix = new Matrix();
        /**
         * Width of the gutter between mosaic cells, used both across and down.
         */
        private final float gap = GeometryUtils.dpToPx(1);

        public ThumbnailView(Context context) {
            super(context);
            placeholderPaint.setColor(PLACEHOLDER_COLOR);
        }

        /**
         * Null or an empty list clears the view; null entries and entries without a usable bitmap
         * are skipped.
         */
        public void setBitmaps(List<GalleryItemThumbnail> thumbnails) {
            bitmaps.clear();
            if (thumbnails != null) {
                for (GalleryItemThumbnail thumbnail : thumbnails) {
                    if (thumbnail != null && thumbnail.getBitmap() != null && !thumbnail.getBitmap().isRecycled()) {
                        bitmaps.add(thumbnail);
                    }
                }
            }
            // Changing the list does not change the size, so a redraw is enough and no new layout
            // is requested.
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, width);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float width = getWidth();
            float height = getHeight();
            // Both zero and one entries use the whole square, with no gutter.
            if (bitmaps.size() <= 1) {
                RectF cell = new RectF(0, 0, width, height);
                if (bitmaps.isEmpty()) {
                    canvas.drawRect(cell, placeholderPaint);
                } else {
                    drawThumbnail(canvas, bitmaps.get(0), cell);
                }
                return;
            }
            // Example: a 201px square with a 1px gap gives 100px cells, so the second column
            // starts at 101px.
            float cellWidth = (width - gap) / 2;
            float cellHeight = (height - gap) / 2;
            for (int i = 0; i < MAX_MOSAIC; i++) {
                // Cells go left to right and then top to bottom: i=3 gives column 3%2=1 and row
                // 3/2=1, the bottom-right cell.
                float left = (i % 2) * (cellWidth + gap);
                float top = (i / 2) * (cellHeight + gap);
                RectF cell = new RectF(left, top, left + cellWidth, top + cellHeight);
                // With two or three entries the remaining cells show placeholders; entries after
                // the fourth are never drawn.
                if (i < bitmaps.size()) {
                    drawThumbnail(canvas, bitmaps.get(i), cell);
                } else {
                    canvas.drawRect(cell, placeholderPaint);
                }
            }
        }

        private void drawThumbnail(Canvas canvas, GalleryItemThumbnail thumbnail, RectF cell) {
            Bitmap bitmap = thumbnail.getBitmap();
            // A bitmap can be recycled after setBitmaps accepted it, so it is checked again at
            // draw time.
            if (bitmap.isRecycled()) {
                canvas.drawRect(cell, placeholderPaint);
                return;
            }
            // Folds any degree value into 0 to 359: -90 gives ((-90 % 360) + 360) % 360 = 270.
            int orientation = ((thumbnail.getOrientation() % 360) + 360) % 360;
            boolean quarterTurn = orientation == 90 || orientation == 270;
            float shownWidth = quarterTurn ? bitmap.getHeight() : bitmap.getWidth();
            float shownHeight = quarterTurn ? bitmap.getWidth() : bitmap.getHeight();
            // scale so the upright picture covers the whole cell, then centre it
            float scale = Math.max(cell.width() / shownWidth, cell.height() / shownHeight);

            // The post calls apply in order: centre the bitmap on the origin, rotate and scale
            // about that centre, then move it to the cell centre. Example: a 400x300 bitmap at 90
            // degrees shows as 300x400, and in a 100px cell scale = max(100/300, 100/400) ≈ 0.333,
            // giving 100x133 with the overflow cut off top and bottom.
            matrix.reset();
            matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postRotate(orientation);
            matrix.postScale(scale, scale);
            matrix.postTranslate(cell.centerX(), cell.centerY());

            // save and restore keep this clip from spreading to the next cell drawn.
            canvas.save();
            canvas.clipRect(cell);
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            canvas.restore();
        }
    }
}
