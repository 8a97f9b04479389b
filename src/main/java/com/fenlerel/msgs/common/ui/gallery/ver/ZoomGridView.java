/*
 * Shows a vertically scrolling grid of justified image rows, with pinch zoom between row-height
 * stages and long-press drag. Each PositionsStage lays items out lazily for one row height. While
 * a pinch is in progress, stageIndex becomes fractional and getItemAt blends the two neighbouring
 * stages' rectangles. InnerView sizes the content from these layouts and draws only the visible
 * indices. Each index is bound to a pooled Target, and TargetsLoader fills its drawable
 * asynchronously. Reaching the bottom asks the adapter for more, and its callbacks update total
 * and trigger relayout on the UI thread.
 */
package com.fenlerel.msgs.common.ui.gallery.ver;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ZoomGridView extends ScrollView implements GalleryAdapter.LoadMoreListener {
    /**
     * Extra height added below the last row while more items may arrive, so the user can scroll
     * past the end and askForMore fires.
     */
    public static final int MORE = GeometryUtils.dpToPx(48);

    private Paint paint;

    private Zoomer zoomer = new Zoomer();
    private GalleryAdapter adapter;
    /**
     * Item count reported by the adapter; loadRow fetches sizes only for indices below it, while
     * items holds the sizes fetched so far.
     */
    private int total;

    private float gap = GeometryUtils.dpToPx(4);
    /**
     * A whole number selects one stage exactly; a fraction, such as 1.4 during a pinch, lies
     * between stages 1 and 2.
     */
    private float stageIndex = 0;

    private Targets targets = new Targets();
    private TargetsLoader loader = new TargetsLoader();
    private List<Size> items = new ArrayList<Size>();
    private View innerView;

    private List<PositionsStage> stages = new ArrayList<PositionsStage>();
    private boolean hasMoreItems = true;
    /**
     * Total at the time of the last loadMore call, so one total is requested only once.
     */
    private int lastAskedRequest = -1;

    private DraggerView draggerView;
    private PointF startDragPointer;
    private int focusItem;
    /**
     * Posted for 500 ms on touch down; it runs only if the finger has not moved more than 10dp or
     * lifted before then.
     */
    private Runnable startDragRunnable = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };
    private boolean isDragging = false;
    private boolean isWaitingDragging = false;

    public ZoomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);

        innerView = new InnerView(getContext());

        RelativeLayout inner = new RelativeLayout(getContext());
        inner.addView(innerView);
        draggerView = new DraggerView(getContext());
        draggerView.setVisibility(View.INVISIBLE);
        inner.addView(draggerView);
        addView(inner);

        paint = new Paint();
    }
    /**
     * Each height adds a stage in the given order, and stage 0 is the one at stageIndex 0. With
     * total reset to 0, the first askForMore calls loadMore(0, this).
     */
    public void setZoomAdapter(GalleryAdapter galleryAdapter,float...heights) {
        total = 0;
        this.adapter = galleryAdapter;
        for (float h : heights) {
            stages.add(new PositionsStage(h));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        PointF pointF = new PointF(ev.getX(),ev.getY());
        if (ev.getAction()==MotionEvent.ACTION_DOWN) {
            startDragPointer = new PointF(pointF.x,pointF.y);
            postDelayed(startDragRunnable, 500);
            isWaitingDragging = true;
            isDragging = false;
            // Adding scrollY turns the touch into content coordinates, which is what the stage
            // layouts use.
            int index = getItemIndexAtPoint(new PointF(startDragPointer.x,startDragPointer.y+getScrollY()));
            // An index equal to the loaded count means no item lies under or after the finger, so
            // no drag is armed.
            if (index < getLoadedItemsCount()) {
                RectF rectF = getItemAt(index);
                draggerView.setDrawable(adapter.getDrawable(index));
                draggerView.setLayoutParams(new RelativeLayout.LayoutParams((int) rectF.width(), (int) rectF.height()));
                draggerView.requestLayout();
            } else {
                removeCallbacks(startDragRunnable);
                isWaitingDragging = false;
            }
        }

        if (ev.getAction()==MotionEvent.ACTION_UP||ev.getAction()==MotionEvent.ACTION_CANCEL) {
            removeCallbacks(startDragRunnable);
            isWaitingDragging = false;
        }

        // Moving more than 10dp before the timeout turns the gesture into a scroll and cancels the
        // pending drag.
        if (isWaitingDragging) {
            if (GeometryUtils.distance(pointF,startDragPointer)>GeometryUtils.dpToPx(10)) {
                removeCallbacks(startDragRunnable);
                isWaitingDragging = false;
                isDragging = false;
            }
        }

        boolean ret;
        // While dragging, super still sees the event to keep its scroll state, but the event is
        // not stolen. Two-finger events are never intercepted, so the zoomer on InnerView receives
        // them.
        if (isDragging) {
             super.onInterceptTouchEvent(ev);
             ret = false;
        } else {
            ret = super.onInterceptTouchEvent(ev) && !(ev.getPointerCount() == 2);
        }
        return ret;
    }

    private class Zoomer {
        public boolean started;
        private float initialDistance;
        private float initialStage;
        private float offsetY;
        /**
         * A finger distance change of one fifth of the display height moves one whole stage; on a
         * 2000px display that is 400px.
         */
        private int deltaOffset = GeometryUtils.getDisplaySize(getContext()).getHeight() / 5;
        public boolean handle(MotionEvent ev) {
            try {
                if (ev.getPointerCount()==2) {
                    PointF p0 = new PointF(ev.getX(0),ev.getY(0));
                    PointF p1 = new PointF(ev.getX(1),ev.getY(1));
                    // The first two-finger event records the start distance and stage, picks the
                    // item under the midpoint, and keeps the midpoint's offset from that item's
                    // centre.
                    if (!started) {
                        start(p0,p1);
                    } else {
                        move(p0,p1);
                    }
                } else {
                    if (started) {
                        over();
                    }
                }
                return true;
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }
        public void start(PointF p0, PointF p1) {
            started = true;
            initialDistance = GeometryUtils.distance(p0, p1);
            initialStage = stageIndex;

            focusItem = getItemIndexAtPoint(GeometryUtils.middle(p0, p1));
            offsetY = GeometryUtils.middle(p0,p1).y-getItemAt(focusItem).centerY();

            invalidate();
        }
        public void move(PointF p0, PointF p1) {
            float newDistance = GeometryUtils.distance(p0, p1);
            float delta = (newDistance - initialDistance);
            // Example: initialStage 1, fingers spread by 200px, deltaOffset 400 gives 1.5.
            float newStateIndex = initialStage+delta/deltaOffset;
            newStateIndex = Math.max(0,newStateIndex);
            // Values within about 0.05 of a whole number snap to it, so 1.03 becomes 1 and 1.97
            // becomes 2, making stages easy to land on.
            if (newStateIndex-Math.floor(newStateIndex)<0.051f) newStateIndex = (float) Math.floor(newStateIndex);
            if (Math.ceil(newStateIndex)-newStateIndex<0.05f) newStateIndex = (float)Math.ceil(newStateIndex);
            // The result is kept between 0 and the last stage index.
            newStateIndex = Math.min(newStateIndex,stages.size()-1);
            stageIndex = newStateIndex;

            scrollToFocusItem(GeometryUtils.middle(p0,p1),offsetY);
            innerView.requestLayout();
            innerView.invalidate();
        }
        /**
         * The focus rectangle is read before rounding, and the scroll is computed after it. The
         * offset sent to scrollToFocusItem then equals the focus centre's shift, which keeps the
         * item in place on screen when the zoom settles on a whole stage.
         */
        public void over() {
            RectF focusItemRect = getItemAt(focusItem);
            started = false;
            stageIndex = Math.round(stageIndex);
            innerView.requestLayout();
            invalidate();
            scrollToFocusItem(new PointF(focusItemRect.centerX(),focusItemRect.centerY()+offsetY),offsetY);
        }
    }
    private class DraggerView extends View {
        private Drawable drawable;
        public DraggerView(Context context) {
            super(context);
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (drawable!=null) {
                drawable.setBounds(new Rect(0,0,getWidth(),getHeight()));
                drawable.draw(canvas);
            }
        }
    }

    /**
     * The drag shadow comes from draggerView, which was given the pressed item's drawable and size
     * on touch down.
     */
    private void startDrag() {
        Log.e("gallery", "triggered start drag");
        isDragging = true;
        isWaitingDragging = false;
        draggerView.startDrag(ClipData.newPlainText("",""),new View.DragShadowBuilder(draggerView),null,0);
    }

    private class InnerView extends View {
        public InnerView(Context context) {
            super(context);
            setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch on the content goes to the zoomer and is consumed, since handle
                    // returns true.
                    return zoomer.handle(event);
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawGallery(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A null size means the scroll view has no width yet, so default measuring is used.
            Size size = measureInnerView(widthMeasureSpec, heightMeasureSpec);
            if (size==null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                setMeasuredDimension(size.getWidth(),size.getHeight());
            }
        }
    }
    /**
     * Only indices from the first to the last visible one are drawn. Each draw pass asks the
     * loader for that index, which returns at once for cached or already pending items.
     */
    private void drawGallery(Canvas canvas) {
        if (getLoadedItemsCount()==0) return;
        int from = getFirstVisibleIndex();
        int to = Math.min(getLastVisibleIndex(),total-1);
        for (int i = from; i<=to; i++) {
            RectF pos = getItemAt(i);
            Target target = targets.getTarget(i);
            // A recycled Target keeps its identity, so GalleryLoader sees a new id for the same
            // key and cancels the old task.
            loader.load(target.getIndex(),target);

            Matrix matrix = new Matrix();
            canvas.save();
            canvas.concat(matrix);

            // The rectangle is filled with the default paint under the drawable, and the drawable
            // is clipped to the item's bounds.
            canvas.drawRect(pos, paint);

            canvas.clipRect(pos);
            RectF out = pos;
            target.getDrawable().setBounds(GeometryUtils.toOutRect(out));
            target.getDrawable().draw(canvas);
            canvas.restore();
        }
        // When the last drawn item ends above the view's height, content may be short, so more
        // items are requested.
        if (getItemAt(to).bottom<getHeight()) {
            askForMore();
        }
    }

    /**
     * With a fractional stageIndex, rectangles come from the floor and ceil stages. For example,
     * 1.25 blends stage 1 and stage 2 with delta = 1 - 0.25 = 0.75.
     */
    private RectF getItemAt(int index) {
        RectF pos;
        float checkStage = (float)Math.floor(stageIndex);
        if (stageIndex==checkStage) {
            pos = stages.get((int) stageIndex).getPosition(index);
        } else {
            RectF posMin = getStageMin().getPosition(index);
            RectF posMax = getStageMax().getPosition(index);
            float delta = 1-(stageIndex-checkStage);
            pos = GeometryUtils.mix(posMin,posMax,delta);
        }
        return pos;
    }

    private int getFirstVisibleIndex() {
        PointF ltOnScreen = new PointF(0,getScrollY());
        return getItemIndexAtPoint(ltOnScreen);
    }
    private int getLastVisibleIndex() {
        PointF rbOnScreen = new PointF(getWidth(),getScrollY() + getHeight());
        return getItemIndexAtPoint(rbOnScreen);
    }
    /**
     * Binary search over loaded items, which lie in reading order. It returns the item that
     * contains the point, or else the index where the point falls between items. With ten items, a
     * point in the gap after item 3 gives 4, a point past them all gives 10, and no items gives 0.
     */
    private int getItemIndexAtPoint(PointF pointF) {
        int low = 0;
        int high = getLoadedItemsCount() - 1;
        int idx = getLoadedItemsCount();
        int comp = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            RectF comparePos = getItemAt(mid);
            comp = -compare(comparePos,pointF);
            if (comp > 0) {
                low = mid + 1;
            }
            else {
                if (comp == 0) {
                    return mid;
                }
                else {
                    high = mid - 1;
                }
            }
            idx = mid;
        }
        // Traced: if the search ended with the point after mid, this maps to mid + 1; if before,
        // to mid, and to 0 when mid is 0.
        idx = -idx - (comp < 0 ? 1 : 2);
        System.out.println(idx);
        if (idx == -1)
            idx = 0;
        else if (idx<0)
            idx = -idx-1;
        return idx;
    }

    /**
     * Returns 1 when the point comes before the rectangle: above it, or level with it but to its
     * left. Any other point outside it gives -1.
     */
    private int compare(RectF pos, PointF pointF) {
        if (pos.contains(pointF.x, pointF.y))
            return 0;
        else {
            if (pointF.y<pos.top) return 1;
            if (pointF.y>pos.bottom) return -1;
            if (pointF.x<pos.left) return 1;
            return -1;
        }
    }

    private PositionsStage getStageMax() {
        return stages.get((int)Math.ceil(stageIndex));
    }
    private PositionsStage getStageMin() {
        return stages.get((int)Math.floor(stageIndex));
    }
    /**
     * Fills the size list in order from the adapter up to the given index, so items never has
     * gaps.
     */
    public Size getItem(int location) {
        System.out.println("!");
        while (location>=items.size()) {
            items.add(adapter.getItem(items.size()));
        }
        return items.get(location);
    }
    public int getScrollViewWidth() {
        return getWidth();
    }
    public int getScrollViewHeight() {
        return getHeight();
    }
    public int getLoadedItemsCount() {
        return items.size();
    }

    private class TargetsLoader extends GalleryLoader<Integer,Drawable,Target>{
        public TargetsLoader() {
            super(new ColorDrawable(0));
        }

        /**
         * Only drawables that arrive later trigger invalidate. The dummy and cached values are set
         * during drawGallery, just before the target is drawn.
         */
        @Override
        protected void setData(Target itemPlaceholder, Drawable drawable,boolean save) {
            itemPlaceholder.setDrawable(drawable);
            if (save) invalidate();
        }

        @Override
        protected synchronized Drawable load(Integer index) {
            return adapter.getDrawable(index);
        }
    }

    /**
     * Keeps at most 30 Targets keyed by item index, ordered from least to most recently requested.
     * When the pool is full, the oldest one is given the new index.
     */
    private class Targets {
        private LinkedList<Target> targetsList = new LinkedList<Target>();
        private Map<Integer,Target> targetsMap = new HashMap<Integer, Target>();
        private int getMaxTargets() {
            return 30;
        }
        public synchronized Target getTarget(int index) {
            Target target = targetsMap.get(index);
            if (target==null) {
                //если массив не полный, просто добавляем
                if (targetsList.size()<getMaxTargets()) {
                    target = new Target();
                    target.setIndex(index);
                    targetsList.addLast(target);
                    targetsMap.put(index, target);
                //перекидываем и перезаписываем самую старую цель в хвост
                } else {
                    target = targetsList.removeFirst();
                    targetsMap.remove(target.index);
                    target.setIndex(index);
                    targetsList.addLast(target);
                    targetsMap.put(index, target);
                }
            } else {
                // A reused target moves to the tail, so it becomes the last to be recycled.
                targetsList.remove(target);
                targetsList.addLast(target);
            }
            return target;
        }
    }
    private class Target {
        private int index ;
        private Drawable drawable;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }


    /**
     * When height is constrained, that height is used. When it is unconstrained, the height is the
     * bottom of the laid-out items, which are extended until one ends two screens below the scroll
     * position or all total items are placed.
     */
    private Size measureInnerView(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getScrollViewWidth();
        if (w==0) return null;

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode!= MeasureSpec.UNSPECIFIED) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            if (total!=0) {
                 RectF pos = getItemAt(Math.max(getLoadedItemsCount() - 1, 0));
                 // lay out items until two screens below the current scroll position are filled
                 while(getLoadedItemsCount()<total) {
                     pos = getItemAt(Math.max(getLoadedItemsCount(), 0));
                     if (pos.bottom> getScrollViewHeight()*2+getScrollY()) {
                         break;
                     }
                 }
                float bottom = pos.bottom;
                // The MORE space is added only once every known item is placed and the adapter has
                // not reported the end.
                if (hasMoreItems&&getLoadedItemsCount()==total) {
                    bottom += MORE;
                }
                return new Size(width,bottom);
            }
        }
        return new Size(width,height);
    }


    /**
     * Builds justified rows for one target row height and keeps each item's rectangle by index;
     * rows are computed only when a higher index is requested.
     */
    private class PositionsStage {
        private float minHeight;
        private List<RectF> positions = new ArrayList<RectF>();

        private PositionsStage(float minHeight) {
            this.minHeight = minHeight;
        }
        public RectF getPosition(int i) {
            while (i>=positions.size()) {
                loadRow();
            }
            return positions.get(i);
        }
        /**
         * Items are taken at minHeight until the next one would overflow the width, but at least
         * one is always taken. The row is then rescaled to fill the width exactly.
         */
        private void loadRow() {
            float dy;
            if (positions.isEmpty()) {
                dy = 0;
            } else {
                dy = positions.get(positions.size()-1).bottom + gap;
            }
            int startIndex = positions.size();
            int endIndex = startIndex;
            float minWidth = 0;
            for (int k = 0; startIndex + k < total; k++) {
                Size size = getItem(startIndex + k);
                float w = size.getWidthForHeight(minHeight);
                // Example: width 1000, gap 4, minHeight 200, each item 300 wide at that height.
                // The sums 304, 608 and 912 fit, but 1216 does not, so the row holds three items.
                if ((minWidth + w + gap*(k+1) > getWidth())&&(k > 0)) {
                    break;
                }
                minWidth+=w;
                endIndex = startIndex + k;
            }

            Size size = new Size(minWidth,minHeight);
            // For that row, the available width is 1000 - 4 * (2 + 2) = 984: one gap before each
            // item and one after the last.
            float height = size.getHeightForWidth(getWidth()-gap*(endIndex-startIndex+2));
            float dx = gap;

            for (int i = startIndex; i <= endIndex; i++) {
                Size itemSize = getItem(i);
                float w = itemSize.getWidthForHeight(height);
                RectF rect = new RectF(dx,dy,dx+w,dy+height);
                positions.add(rect);
                dx+=gap+w;
            }
        }
    }
    /**
     * Moves the scroll by how far the midpoint is from the focus item's centre plus offsetY. For
     * example, a midpoint at 500, a centre at 460 and an offset of 10 lower scrollY by 30.
     */
    private void scrollToFocusItem(PointF middle, float offsetY) {
        RectF focusPos = getItemAt(focusItem);
        int moveY = getScrollY();
        float ofsetCount = middle.y-(focusPos.centerY()) - offsetY;
        int result = (int) (moveY - ofsetCount);
        setScrollY(result);
    }
    /**
     * Works only once the viewport reaches the content's end. Relayout can place more
     * already-known items; only when all are placed is the adapter asked, starting at total.
     */
    private void askForMore() {
        if (getScrollY()+getHeight()>=innerView.getHeight()) {
            innerView.requestLayout();
            if (getLoadedItemsCount()==total) {
                if (hasMoreItems&&lastAskedRequest!=total) {
                    adapter.loadMore(total,this);
                    lastAskedRequest = total;
                }
            }
        }
    }
    @Override
    public void onMoreItems(final int newTotal) {
        // post applies the new total on the view's UI thread, where layout and drawing read it.
        post(new Runnable() {
            @Override
            public void run() {
                total = newTotal;
                innerView.requestLayout();
                invalidate();
            }
        });
    }

    @Override
    public void onNoMore() {
        post(new Runnable() {
            @Override
            public void run() {
                hasMoreItems = false;
                innerView.requestLayout();
            }
        });
    }

    /**
     * Both rectangles are in content coordinates; intersect changes only the local visibleRect.
     */
    public boolean isVisible(RectF rectF) {
        RectF visibleRect = new RectF(0,getScrollY(),getWidth(),getScrollY()+getHeight());
        return visibleRect.intersect(rectF);
    }

    /**
     * A size change can leave the bottom visible, so it checks whether to load more.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        askForMore();
    }

    /**
     * Each scroll rechecks whether the bottom has been reached.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        askForMore();
    }
}
