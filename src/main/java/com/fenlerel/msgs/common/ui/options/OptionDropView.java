/*
 * A fixed-height clickable view that toggles a drop-down popup anchored under itself. Subclasses
 * supply the content through setPopupView. The inner OptionsPopupWindow sizes the popup to its
 * content and reports display and dismissal back, so the view is marked selected exactly while the
 * popup is open. The OpenStateListener hears only opens and closes caused by clicks on this view.
 */
package com.fenlerel.msgs.common.ui.options;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.fenlerel.msgs.common.R;

public class OptionDropView extends FrameLayout implements View.OnClickListener {

    public interface OpenStateListener {
        void onOpenOrClose(boolean isOpen);
    }


    /**
     * Wraps a PopupWindow together with its anchor, content and fixed width, and acts as its
     * dismiss listener.
     */
    private class OptionsPopupWindow implements PopupWindow.OnDismissListener {
        private PopupWindow popupWindow;
        private View anchor;
        private View content;
        private int width;

        public OptionsPopupWindow(View anchor, View content, int width) {
            this.content = content;
            this.width = width;
            popupWindow = new PopupWindow(content, width, LayoutParams.WRAP_CONTENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setOnDismissListener(this);

            // show reads padding from this background, so it must stay set.
            Drawable background = anchor.getContext().getResources().getDrawable(R.drawable.shadow_no_pading);
            popupWindow.setBackgroundDrawable(background);
            this.anchor = anchor;
        }

        public PopupWindow getPopupWindow() {
            return popupWindow;
        }

        @Override
        public void onDismiss() {
            OptionDropView.this.onPopupDismissed();
        }

        public void show() {
            content.computeScroll();
            // Width is forced to the given value; passing 0 as the height spec leaves height
            // unspecified, so the content reports its natural height.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);

            Rect padding = new Rect();
            popupWindow.getBackground().getPadding(padding);

            // Example: content 200 px plus padding 8 top and 8 bottom gives 216, cut to the space
            // available under the anchor if that is smaller.
            int h = content.getMeasuredHeight();
            h += padding.top + padding.bottom;

            int maxHeight = popupWindow.getMaxAvailableHeight(anchor);
            popupWindow.setHeight(h <= maxHeight ? h : maxHeight);

            popupWindow.showAsDropDown(anchor, 0, 0);
            OptionDropView.this.onPopupDisplayed();
        }

        public void hide() {
            if (popupWindow.isShowing())
                popupWindow.dismiss();
        }
    }

    /**
     * Null until setPopupView is called; clicks and show or hide calls need it set first.
     */
    private OptionsPopupWindow popupWindow;
    private OpenStateListener openStateListener;

    public OptionDropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setBackgroundResource(R.drawable.background_item_toolbar_dropdown);
    }

    public void setOpenStateListener(OpenStateListener openStateListener) {
        this.openStateListener = openStateListener;
    }



    /**
     * Open state is read from the real PopupWindow, so a popup dismissed elsewhere counts as
     * closed on the next click.
     */
    @Override
    public void onClick(View v) {
        if (popupWindow.getPopupWindow().isShowing()) {
            hidePopupWindow();
            if (openStateListener != null)
                openStateListener.onOpenOrClose(false);
        } else {
            showPopupWindow();
            if (openStateListener != null)
                openStateListener.onOpenOrClose(true);
        }
    }

    public void setPopupView(View view, int width) {
        popupWindow = new OptionsPopupWindow(this, view, width);
    }

    protected OptionsPopupWindow getPopupWindow() {
        return popupWindow;
    }


    public void showPopupWindow() {
        popupWindow.show();
    }

    public void hidePopupWindow() {
        popupWindow.hide();
    }

    protected void onPopupDisplayed() {
        setSelected(true);
    }

    protected void onPopupDismissed() {
        setSelected(false);
    }


    public static OptionDropView find(View parent, int id) {
        return (OptionDropView) parent.findViewById(id);
    }

    /**
     * Height is always button_size, whatever the parent offers; width follows the parent's spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec((int) getResources().getDimension(R.dimen.button_size), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec2);
    }

}
