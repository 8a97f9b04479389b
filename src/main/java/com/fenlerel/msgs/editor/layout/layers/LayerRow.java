/*
 * Table row for a single layer. It shows the layer's name, opacity and blend label, a data
 * thumbnail and a mask thumbnail, both drawn over a background that outlines the project
 * rectangle. Taps on the row, the info area or the thumbnail toggle selection, and a long press on
 * the thumbnail starts a drag. Tapping the mask asks the edit controller to flip mask use. Labels
 * and drawables are fetched from the editor by item id on each refresh, so the row keeps no layer
 * data apart from its views.
 */
package com.fenlerel.msgs.editor.layout.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.serialize.SerializablePath;
import com.fenlerel.msgs.common.ui.utils.DisabledDrawable;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.actions.ActionBlend;
import com.fenlerel.msgs.editor.layers.Base;
import com.fenlerel.msgs.editor.layers.BlendMode;
import com.fenlerel.msgs.editor.layout.menus.ContextMenuRowLayer;

public class LayerRow extends LayersTableRow {

    private ImageView imageData;
    private ImageView imageMask;
    private ImageView imageMaskEnabled;

    public LayerRow(Context context, LayersTable layersTable, String id) {
        super(context, R.layout.layers_table_row, layersTable, id);
        // The image views are cached because refreshThumbnails runs on every refreshItems call as
        // well as from the constructor.
        imageData = (ImageView)findViewById(R.id.thumbnail);
        imageMask = (ImageView)findViewById(R.id.mask);
        imageMaskEnabled = (ImageView)findViewById(R.id.mask_enabled);

        imageMask.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toggleMaskEnabled();
            }
        });

        // Each thumbnail gets its own background instance, drawn behind the image so that
        // transparent areas show the project outline.
        ViewUtils.setBackgroundDrawable(imageData, new ThumbnailBackgroundDrawable());
        ViewUtils.setBackgroundDrawable(imageMask, new ThumbnailBackgroundDrawable());

        imageData.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                startDrag();
                return true;
            }
        });

        imageData.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectOrToggle();
            }
        });

        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectOrToggle();
            }
        });

        View info = findViewById(R.id.info);
        // The info view is optional in the inflated layout, so it is only wired when present.
        if (info != null) {
            info.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    selectOrToggle();
                }
            });
        }

        // refreshThumbnails is called directly as well, so the thumbnails are set even if
        // refreshItems skips its item branch.
        refreshItems();
        refreshThumbnails();
        ((ContextMenuRowLayer)findViewById(R.id.overflow)).setLayerRow(this);
    }

    public boolean isTitleVisible() {
        return findViewById(R.id.title).getVisibility() == View.VISIBLE;
    }

    @Override
    public Base.Layer getItem() {
        return (Base.Layer)super.getItem();
    }

    @Override
    public void refreshItems() {
        Base.Layer layer = getItem();
        if (layer != null) {
            ViewUtils.setText(this, R.id.title, layer.getName());
            // For example, an opacity of 80 is shown as the opacity label followed by " : 80%".
            ViewUtils.setText(this, R.id.opacity, getResources().getString(R.string.color_value_opacity) + " : " + String.valueOf(layer.getOpacity()) + "%");

            BlendMode blendMode = layer.getBlend();
            // A null blend mode is labelled as normal; any other mode takes its title resource
            // from the matching BlendModeItem.
            String blend = getContext().getString(blendMode == null ? R.string.blend_normal : ActionBlend.BlendModeItem.find(blendMode).getTitle());
            ViewUtils.setText(this, R.id.blend, getResources().getString(R.string.common_blend) + " : " + blend);

            refreshThumbnails();
        }
    }

    @Override
    public void refreshThumbnails() {
        imageData.setImageDrawable(this.getEditor().getDataDrawable(this.getItemId()));
        imageMask.setImageDrawable(this.getEditor().getMaskDrawable(this.getItemId()));
        // INVISIBLE rather than GONE keeps the mask slot's space, so rows with and without a mask
        // keep the same layout.
        imageMask.setVisibility(getItem().hasMask() ? View.VISIBLE : View.INVISIBLE);
        imageMaskEnabled.setVisibility(getItem().hasMask() ? View.VISIBLE : View.INVISIBLE);
        // When the mask is in use, a transparent drawable leaves it unobstructed; otherwise
        // DisabledDrawable is shown over it.
        imageMaskEnabled.setImageDrawable(getItem().useMask() ? new ColorDrawable(Color.TRANSPARENT) : new DisabledDrawable());
    }

    private void toggleMaskEnabled() {
        // Does nothing without a mask; otherwise it sends the inverse of the current useMask flag
        // to the controller.
        if (getItem().hasMask())
            this.getEditor().getEditController().changeMaskEnabled(this.getItemId(), !this.getItem().useMask());
    }

    @Override
    public void refreshSelected() {
        // The base class colours the row background; here the thumbnail's parent container also
        // receives the selected state, so its state-dependent drawables can react.
        super.refreshSelected();
        boolean selected = this.getLayersTable().getLayersTableView().isSelected(this.getItemId());
        ((View)imageData.getParent()).setSelected(selected);
    }

    /**
     * Thumbnail background: fills the bounds with the thumbnail background colour, then fits the
     * project rectangle into the bounds and strokes it with the background grid paint.
     */
    public class ThumbnailBackgroundDrawable extends Drawable {
        /**
         * Alpha and colour filter requests are ignored; the drawable always reports itself as
         * translucent.
         */
        @Override
        public void setAlpha(int alpha) {}
        @Override
        public void setColorFilter(ColorFilter cf) {}
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
        @Override
        public void draw(Canvas canvas) {
            int backgroundColor = LayerRow.this.getContext().getResources().getColor(R.color.thumbnail_background);
            canvas.drawRect(this.getBounds(), SerializablePaint.fill(backgroundColor).getPaint());

            Rect projectRect = LayerRow.this.getEditor().getProjectSize().getRect();
            // Expanding by 0 leaves the bounds as they are; findFit gives the matrix that maps the
            // project rectangle into them, and that matrix is then applied to the outline path.
            Matrix fit = GeometryUtils.findFit(projectRect, GeometryUtils.expand(this.getBounds(), 0.0f));
            SerializablePath path = new SerializablePath(new RectF(projectRect));
            path.transform(fit);
            canvas.drawPath(path.getPath(), DrawUtils.getBackgroundGridPaint(5));
        }


    }

}
