/*
 * A toolbar button view that shows a descriptor's icon under a selection overlay and routes touch
 * gestures to the listener interfaces that descriptor implements. The constructor builds the view
 * tree and installs a MultiGestureDetector with this view as its listener, but it sets no image,
 * so refresh() must be called to load the icon and state. refresh() reads the descriptor again on
 * each call and touches only the views whose cached alpha, resource or colour changed. The gesture
 * callbacks dispatch through instanceof checks, and the isDetecting methods report which gestures
 * the descriptor can handle.
 */
package com.fenlerel.msgs.ui.toolbars.toolbar.horizontal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenlerel.msgs.common.clicks.MultiGestureDetector;
import com.fenlerel.msgs.common.clicks.MultiGestureListener;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.ui.context.ToolbarOptions;
import com.fenlerel.msgs.ui.toolbars.toolbar.gestures.ListenerDoubleTap;
import com.fenlerel.msgs.ui.toolbars.toolbar.gestures.ListenerDoubleTapAndDrag;
import com.fenlerel.msgs.ui.toolbars.toolbar.gestures.ListenerHold;
import com.fenlerel.msgs.ui.toolbars.toolbar.gestures.ListenerTap;
import com.fenlerel.msgs.utils.ViewUtils;

public class HorizontalToolbarButton extends FrameLayout implements MultiGestureListener {
	private ImageView selectionView;
	private ImageView imageView;
	private FrameLayout innerWrapper;
	private HorizontalToolbarOptions options;
	private HorizontalToolbarBtnDescriptor descriptor;
	/**
	 * Cached values from the last refresh(). They start at 0, so a first refresh with alpha 0xFF
	 * is applied, while a selection or crossed resource of 0 counts as unchanged and is skipped.
	 */
	private int imageViewAlpha;
	private int selectionViewResource;
	private int innerViewResource;
	private int backgroundColor;
	
	
	public HorizontalToolbarButton(Context context, HorizontalToolbarBtnDescriptor descriptor) {
		// Delegates using the options that ToolbarOptions.buildLayerToolbarOptions builds for this
		// context.
		this(context, ToolbarOptions.buildLayerToolbarOptions(context), descriptor);
	}
	
	public HorizontalToolbarButton(Context context, HorizontalToolbarOptions options, HorizontalToolbarBtnDescriptor descriptor) {
		super(context);
		this.options = options;
		this.descriptor = descriptor;
		// Padding from the options surrounds the inner wrapper, so the button's outer size is
		// ICON_SIZE plus twice the X and Y padding.
		options.setPadding(this);
		
		innerWrapper = new FrameLayout(getContext());
		selectionView = new ImageView(getContext());
		imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// The wrapper is ICON_SIZE tall and wraps its content's width. The image is added before
		// the selection view, so the selection overlay draws on top of the icon.
		addView(innerWrapper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, GeometryUtils.ICON_SIZE, Gravity.CENTER));
		innerWrapper.addView(imageView, new FrameLayout.LayoutParams(GeometryUtils.ICON_SIZE, GeometryUtils.ICON_SIZE, Gravity.CENTER));
		innerWrapper.addView(selectionView, new FrameLayout.LayoutParams(GeometryUtils.ICON_SIZE, GeometryUtils.ICON_SIZE, Gravity.CENTER));
		
		// Touch events go to the detector, which calls back into onSingleTap, onLongTap and the
		// other gesture methods below.
		setOnTouchListener(new MultiGestureDetector(getContext(), this));
		// Clears the ViewGroup default that skips this view's own draw pass.
		setWillNotDraw(false);
	}
	
	public HorizontalToolbarBtnDescriptor getDescriptor() {
		return descriptor;
	}

	public HorizontalToolbarOptions getOptions() {
		return options;
	}

	public void refresh() {
		// The image source is chosen in order of precedence: a non-zero resource id first, then a
		// bitmap, then a drawable. Padding is reset to zero first so that padding left by an
		// earlier drawable-based refresh does not shrink a resource or bitmap icon.
		int imageResource = descriptor.getResource();
		imageView.setPadding(0, 0, 0, 0);
		if (imageResource != 0)
			imageView.setImageResource(imageResource);
		else {
			Bitmap bitmap = descriptor.getDrawableBitmap();
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else {
				Drawable drawable = descriptor.getDrawable();
				// Only drawable icons get the options' button padding inside the image view.
				getOptions().setPadding(imageView);
				imageView.setImageDrawable(drawable);
			}
		}
		
		// Each descriptor flag maps to an option value. A value of 0 passed to
		// setBackgroundResource removes that background, which clears the selection or crossed
		// mark. Visibility is applied on every call, and GONE also removes the button from layout.
		int imageViewAlpha = descriptor.isGray()?options.getBtnAlphaGray():options.getBtnAlphaNorm();
		int selectionViewResource = descriptor.isSelected()?options.getBtnSelectedResource():0;
		int innerViewResource = descriptor.isCrossed()?options.getCrossedResource():0;
		int backgroundColor = descriptor.isOpen()?options.getBtnBackgroundOpened():options.getBtnBackgroundNorm();
		setVisibility(descriptor.isInvisible()?GONE:VISIBLE);
		
		// Each change is compared with the cache so that unchanged state causes no redundant
		// setter call or invalidation.
		if(this.imageViewAlpha != imageViewAlpha) {
			this.imageViewAlpha = imageViewAlpha;
			ViewUtils.setImageAlpha(imageView, imageViewAlpha);
		}
		if(selectionViewResource != this.selectionViewResource) {
			this.selectionViewResource = selectionViewResource;
			selectionView.setBackgroundResource(selectionViewResource);
		}
		if(this.innerViewResource != innerViewResource) {
			this.innerViewResource = innerViewResource;
			innerWrapper.setBackgroundResource(innerViewResource);
		}
		if(this.backgroundColor != backgroundColor) {
			this.backgroundColor = backgroundColor;
			setBackgroundColor(backgroundColor);
		}
	}
	
	private void showTooltip() {
		// Prefers the string resource title and falls back to the plain string title. It shows
		// nothing when the title id is 0 and the string is null.
		int title = descriptor.getTitle();
		if (title != 0) {
			Toast.makeText(getContext(), title, Toast.LENGTH_SHORT).show();
		} else {
			String stringTitle = descriptor.getStringTitle();
			if (stringTitle != null) {
				Toast.makeText(getContext(), stringTitle, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onSingleTap() {
		if (descriptor instanceof ListenerTap)
			((ListenerTap)descriptor).onBtnClick(getContext());
	}
	
	@Override
	public void onLongTap() {
		// A ListenerHold descriptor that returns true from onHold consumes the long press. If it
		// returns false, or the descriptor is not a ListenerHold, the tooltip is shown.
		if (!(descriptor instanceof ListenerHold) || !((ListenerHold)descriptor).onHold())
			showTooltip();
	}
	
	@Override
	public void onDoubleTap() {
		if (descriptor instanceof ListenerDoubleTap)
			((ListenerDoubleTap)descriptor).onDblTap();
	}
	
	@Override
	public void onDoubleTapAndDrag() {
		if (descriptor instanceof ListenerDoubleTapAndDrag)
			((ListenerDoubleTapAndDrag)descriptor).onDblTapAndDrag();
	}

	@Override
	public boolean isDetectingDoubleTap() {
		// Double-tap detection is requested only when the descriptor can handle a double tap or a
		// double tap and drag.
		return (descriptor instanceof ListenerDoubleTap || descriptor instanceof ListenerDoubleTapAndDrag);
	}

	@Override
	public boolean isDetectingLongTap() {
		return descriptor instanceof ListenerHold;
	}
}
