/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which is not served by any
 * registry. Written from the callers in this project, not from the library's sources.
 *
 * What it does: a ViewGroup that holds a "behind" view (the menu) on the left and the content
 * above it. Opening the menu slides the content to the right by the behind width, with a short
 * animation; the content edge can draw a shadow drawable and the menu can be dimmed while it is
 * partly covered (fade). With a touch mode other than TOUCHMODE_NONE and sliding enabled, the
 * content can be dragged open and closed; a tap on the uncovered content closes an open menu.
 * What it does not do: no XML attributes, no right-hand menu, no secondary menu, no behind
 * offset or scroll scale, no saved state.
 */
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Everything on screen follows one openFraction between 0 and 1. toggle, showContent and drag
 * release move it through animateTo, while a drag sets it directly through setOpenFraction;
 * applyFraction then turns it into the content's translationX (fraction times the behind width)
 * and the behind view's visibility. onInterceptTouchEvent records the down point and decides
 * whether to track the gesture, and onTouchEvent maps horizontal movement onto the fraction,
 * settling open past 0.5 and closed otherwise. drawChild and dispatchDraw read the same fraction
 * for the fade and the shadow.
 */
public class SlidingMenu extends ViewGroup {

    /** Touches on the content never drag the menu. */
    public static final int TOUCHMODE_NONE = 2;

    // Drag starts only near the left edge of the content.
    private static final int TOUCHMODE_MARGIN = 0;
    // Drag starts anywhere on the content.
    private static final int TOUCHMODE_FULLSCREEN = 1;

    private static final int ANIMATION_MILLIS = 250;
    private static final float FADE_MAX = 0.66f;
    private static final int MARGIN_DP = 48;

    private View behindView;
    private View contentView;

    private int behindWidth = -1;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean slidingEnabled = true;
    private boolean fadeEnabled = true;
    private Drawable shadowDrawable;
    private int shadowWidth;

    // 0 = menu hidden, 1 = menu fully shown.
    private float openFraction;
    private boolean menuShowing;
    private ValueAnimator animator;

    private final Paint fadePaint = new Paint();
    private final int touchSlop;

    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;
    private float downFraction;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        fadePaint.setColor(Color.BLACK);
        setWillNotDraw(false);
    }

    /** Sets the view shown behind the content (the menu). */
    public void setMenu(View view) {
        if (behindView != null) {
            removeView(behindView);
        }
        behindView = view;
        if (view != null) {
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        applyFraction();
    }

    /** Sets the content view that slides over the menu. */
    public void setContent(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        applyFraction();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showContent() {
        menuShowing = false;
        animateTo(0f);
    }

    private void showMenu() {
        menuShowing = true;
        animateTo(1f);
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
        if (!enabled) {
            tracking = false;
            dragging = false;
        }
    }

    public void setTouchModeAbove(int mode) {
        if (mode != TOUCHMODE_NONE && mode != TOUCHMODE_MARGIN && mode != TOUCHMODE_FULLSCREEN) {
            // An unknown mode throws IllegalArgumentException in this stub, whereas the library's
            // SlidingMenu throws IllegalStateException for it.
            throw new IllegalArgumentException("unknown touch mode: " + mode);
        }
        touchModeAbove = mode;
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        requestLayout();
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        // A resId of 0 clears the shadow in this stub, whereas the library hands every id to
        // getDrawable, which throws Resources.NotFoundException for 0.
        shadowDrawable = resId == 0 ? null : getContext().getResources().getDrawable(resId);
        invalidate();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
        invalidate();
    }

    private int behindWidthPx() {
        int width = getWidth();
        if (behindWidth >= 0) {
            return width > 0 ? Math.min(behindWidth, width) : behindWidth;
        }
        // Not set: three quarters of this view's width.
        return width * 3 / 4;
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (openFraction == target || !isShown()) {
            setOpenFraction(target);
            return;
        }
        ValueAnimator anim = ValueAnimator.ofFloat(openFraction, target);
        anim.setDuration((long) (ANIMATION_MILLIS * Math.abs(target - openFraction)));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenFraction((Float) animation.getAnimatedValue());
            }
        });
        final float end = target;
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == animation) {
                    animator = null;
                    setOpenFraction(end);
                }
            }
        });
        animator = anim;
        anim.start();
    }

    private void setOpenFraction(float fraction) {
        openFraction = Math.max(0f, Math.min(1f, fraction));
        applyFraction();
    }

    private void applyFraction() {
        if (contentView != null) {
            contentView.setTranslationX(openFraction * behindWidthPx());
        }
        if (behindView != null) {
            behindView.setVisibility(openFraction > 0f ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int behind = behindWidth >= 0 ? Math.min(behindWidth, width) : width * 3 / 4;
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (contentView != null) {
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
        }
        if (behindView != null) {
            behindView.measure(MeasureSpec.makeMeasureSpec(behind, MeasureSpec.EXACTLY), exactHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (behindView != null) {
            behindView.layout(0, 0, behindView.getMeasuredWidth(), height);
        }
        if (contentView != null) {
            contentView.layout(0, 0, width, height);
        }
        applyFraction();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == behindView && fadeEnabled && openFraction < 1f) {
            fadePaint.setAlpha((int) (255 * FADE_MAX * (1f - openFraction)));
            canvas.drawRect(0, 0, child.getWidth(), child.getHeight(), fadePaint);
        }
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowDrawable != null && shadowWidth > 0 && contentView != null && openFraction > 0f) {
            int edge = (int) (contentView.getLeft() + contentView.getTranslationX());
            shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    private float contentEdge() {
        return contentView == null ? 0f : contentView.getLeft() + contentView.getTranslationX();
    }

    private boolean canStartDrag(float x) {
        if (!slidingEnabled || touchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
        return x - contentEdge() < margin;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downFraction = openFraction;
                dragging = false;
                boolean onContent = downX >= contentEdge();
                if (menuShowing && onContent) {
                    // The uncovered content belongs to the menu while it is open.
                    tracking = true;
                    return true;
                }
                tracking = onContent && canStartDrag(downX);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking && startsDrag(ev)) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (slidingEnabled && touchModeAbove != TOUCHMODE_NONE
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging || startsDrag(ev)) {
                    int behind = behindWidthPx();
                    if (behind > 0) {
                        setOpenFraction(downFraction + (ev.getX() - downX) / behind);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (openFraction > 0.5f) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (menuShowing) {
                    showContent();
                }
                tracking = false;
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    animateTo(menuShowing ? 1f : 0f);
                }
                tracking = false;
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
