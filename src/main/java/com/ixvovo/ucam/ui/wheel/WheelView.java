/*
 * Shows a vertical wheel of adapter items with the current one centred and outlined. The rows
 * around the current item live in a private LinearLayout that rebuildItems builds, that is
 * measured and laid out by hand, and that is drawn shifted by scrollingOffset. Finger moves and
 * Scroller animation both go through doScroll, which turns the pixel offset into a new current
 * item and notifies the change listeners. finishScrolling then settles the offset to zero and
 * brackets the scroll with started and finished callbacks. Adapter changes, adapter swaps and
 * setCyclic drop the rows so the next measure rebuilds them.
 */
package com.ixvovo.ucam.ui.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel of items from a WheelViewAdapter. The current item sits in the middle; dragging
 * scrolls the wheel and, on release, it settles on the nearest item and reports it to the
 * scrolling listeners. Cyclic wheels wrap around from the last item to the first.
 */
public class WheelView extends View {
    private static final int DEF_VISIBLE_ITEMS = 3;
    private static final int SCROLL_DURATION = 300;
    /**
     * Tag identity marking blank filler rows, compared with == in onMeasure.
     */
    private static final Object EMPTY_ROW = new Object();
    /**
     * Milliseconds between animation steps.
     */
    private static final int FRAME_DELAY = 16;

    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean isCyclic = false;
    private WheelViewAdapter viewAdapter;

    private LinearLayout itemsLayout;
    /**
     * Adapter index of the first row in itemsLayout; it may be negative or past the end, since
     * rows reach beyond the current item.
     */
    private int firstItem;
    /**
     * Cached once a measured row height is known; 0 means not yet known.
     */
    private int itemHeight = 0;

    /**
     * Pixels the wheel is shifted from resting on currentItem; doScroll keeps it within one item
     * height either way.
     */
    private int scrollingOffset;
    /**
     * Pairs onScrollingStarted with a single onScrollingFinished per scroll.
     */
    private boolean isScrollingPerformed;
    private float lastTouchY;
    private float downY;
    private final Scroller scroller;
    /**
     * Scroller Y at the previous animation step; reset to 0 each time a scroll starts at 0.
     */
    private int lastScrollY;

    private final Paint centerPaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

    /**
     * Any adapter notification drops the rows so they are rebuilt on the next measure.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel();
        }

        @Override
        public void onInvalidated() {
            invalidateWheel();
        }
    };

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // The delta is previous minus current, so a positive scroll distance moves toward
            // later items.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = lastScrollY - y;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // When the animation ends, finishScrolling may start a settling pass that reuses this
            // runnable.
            if (more && !scroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        centerPaint.setColor(Color.rgb(9, 127, 152));
        centerPaint.setStyle(Paint.Style.STROKE);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // The old adapter is unregistered so its changes no longer rebuild this wheel.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidateWheel();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Makes index the current item. Animated, the wheel scrolls there and then reports the end of
     * the scroll; otherwise it jumps. Out-of-range indexes wrap on a cyclic wheel and are ignored
     * on another one.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // e.g. index -1 with 10 items gives 9.
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        if (animated && getItemHeight() > 0) {
            int itemsToScroll = index - currentItem;
            if (isCyclic) {
                // The shorter way round.
                int other = itemsToScroll > 0 ? itemsToScroll - count : itemsToScroll + count;
                // e.g. 10 items, from 1 to 9: 8 steps forward or 2 back, so -2 is used.
                if (Math.abs(other) < Math.abs(itemsToScroll)) {
                    itemsToScroll = other;
                }
            }
            // The current offset is added so the scroll ends exactly on the row. For example,
            // current 2, index 4, height 50 and offset 10 give 110 pixels, and doScroll ends at
            // offset -100, which is item 4 at offset 0.
            startScrolling(itemsToScroll * getItemHeight() + scrollingOffset);
        } else {
            // Without animation the offset is dropped and the rows are rebuilt on the next
            // measure.
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidateWheel();
        }
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void startScrolling(int distance) {
        // Cancels any running animation so only one scrollStep chain is posted.
        removeCallbacks(scrollStep);
        scroller.forceFinished(true);
        lastScrollY = 0;
        notifyScrollingStarted();
        scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        postDelayed(scrollStep, FRAME_DELAY);
    }

    private void notifyScrollingStarted() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrollingOffset != 0) {
            // Settle on the nearest item.
            int height = getItemHeight();
            // With height 50, offset 30 moves 20 more and lands one item earlier at offset 0,
            // while offset 10 moves back to 0 on the same item.
            int delta = Math.abs(scrollingOffset) > height / 2
                    ? (scrollingOffset > 0 ? scrollingOffset - height : scrollingOffset + height)
                    : scrollingOffset;
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, delta, SCROLL_DURATION / 2);
            postDelayed(scrollStep, FRAME_DELAY);
            // The settling pass calls this method again when it ends, with the offset then 0.
            return;
        }
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /** Moves the items by delta pixels (positive: down, toward the earlier items). */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int height = getItemHeight();
        int count = itemsCount();
        if (height == 0 || count == 0) {
            scrollingOffset = 0;
            return;
        }
        // Counts whole items passed; integer division rounds toward zero, so current 5, height 40
        // and offset 90 give 2 items, item 3 and offset 10.
        int items = scrollingOffset / height;
        int pos = currentItem - items;
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // A wheel that is not cyclic stops at the ends: current 1, offset 90 and height 40
            // give item 0, and since no row lies above it, offset 0.
            items = currentItem;
            pos = 0;
        } else if (pos >= count) {
            items = currentItem - count + 1;
            pos = count - 1;
        }
        int offset = scrollingOffset - items * height;
        if (!isCyclic && ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0))) {
            offset = 0;
        }
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            notifyChangingListeners(old, pos);
            // The rows are centred on currentItem, so they are rebuilt whenever it changes.
            rebuildItems();
        }
        scrollingOffset = offset;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            // Returns true even when disabled or empty, so the touches are consumed either way.
            return true;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new touch stops any animation and holds the wheel where it is.
            removeCallbacks(scrollStep);
            scroller.forceFinished(true);
            lastTouchY = downY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Positive when the finger moves down, which moves toward earlier items; lastTouchY
            // only advances on a whole-pixel move, so smaller moves add up.
            int distance = (int) (event.getY() - lastTouchY);
            if (distance != 0) {
                notifyScrollingStarted();
                doScroll(distance);
                lastTouchY = event.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A release with no scroll and a move under half an item is a click, with the row
            // counted from the centre. For example, view 120, item 40 and y 100 give +1, so the
            // current item + 1 goes to the listeners.
            if (!isScrollingPerformed && Math.abs(event.getY() - downY) < getItemHeight() / 2) {
                int items = Math.round((event.getY() - getHeight() / 2f) / Math.max(1, getItemHeight()));
                for (OnWheelClickedListener listener : clickingListeners) {
                    listener.onItemClicked(this, currentItem + items);
                }
            } else {
                // Otherwise the wheel settles on the nearest item.
                finishScrolling();
            }
            break;
        }
        return true;
    }

    private void invalidateWheel() {
        // Dropping the layout makes rebuildItems create a fresh one; itemHeight stays cached.
        itemsLayout = null;
        requestLayout();
        invalidate();
    }

    private int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }
        // Before a measured height is known, the current row's laid-out height is used, then the
        // view height per visible item, e.g. 120 over 3 gives 40.
        View current = itemsLayout == null ? null : itemsLayout.getChildAt(currentItem - firstItem);
        if (current != null && current.getHeight() > 0) {
            itemHeight = current.getHeight();
            return itemHeight;
        }
        return getHeight() / visibleItems;
    }

    /** Builds the rows shown around the current item: one spare above and below. */
    private void rebuildItems() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        itemsLayout.removeAllViews();
        // With 3 visible items half is 2, so rows run from current-2 to current+2: five rows, one
        // spare beyond each edge for scrolling.
        int half = visibleItems / 2 + 1;
        firstItem = currentItem - half;
        for (int i = firstItem; i <= currentItem + half; i++) {
            itemsLayout.addView(getItemView(i));
        }
        if (getWidth() > 0) {
            layoutItems(getWidth());
        }
    }

    private View getItemView(int index) {
        int count = itemsCount();
        View view = null;
        if (count > 0 && (isCyclic || (index >= 0 && index < count))) {
            view = viewAdapter.getItem(((index % count) + count) % count, null, itemsLayout);
        } else if (viewAdapter != null) {
            view = viewAdapter.getEmptyItem(null, itemsLayout);
        }
        // Reached when the adapter gives no empty item; the row's height is set in onMeasure once
        // the item height is known.
        if (view == null) {
            // A blank row before the first or after the last item of a wheel that is not cyclic.
            view = new View(getContext());
            view.setTag(EMPTY_ROW);
            view.setMinimumHeight(itemHeight);
        }
        return view;
    }

    private void layoutItems(int width) {
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        rebuildItems();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Unconstrained measure finds the rows' natural width, used when the width spec is not
        // EXACTLY.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (widthMode != MeasureSpec.EXACTLY) {
            int wanted = Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
            // AT_MOST caps the wanted width at the given size.
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
        }
        layoutItems(width);
        View current = itemsLayout.getChildAt(currentItem - firstItem);
        if (current != null && current.getMeasuredHeight() > 0) {
            itemHeight = current.getMeasuredHeight();
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                View child = itemsLayout.getChildAt(i);
                if (child.getTag() == EMPTY_ROW) {
                    // Blank rows take the current row's height so the spacing stays even, then the
                    // rows are laid out again.
                    child.setMinimumHeight(itemHeight);
                }
            }
            layoutItems(width);
        }
        // Height defaults to the visible rows, e.g. 3 items of 40 pixels give 120, unless the spec
        // fixes or caps it.
        int height = itemHeight * visibleItems;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsCount() == 0) {
            return;
        }
        // Rows may have been dropped by invalidateWheel with no new measure yet.
        if (itemsLayout == null || itemsLayout.getChildCount() == 0) {
            rebuildItems();
            layoutItems(getWidth());
        }
        int height = getItemHeight();
        canvas.save();
        // The current item's row is centred; the offset follows the finger.
        int top = (currentItem - firstItem) * height + (height - getHeight()) / 2;
        // e.g. row 2 of the layout, item 40 and view 120: top is 80 - 40 = 40, so the current row
        // is drawn from 40 to 80.
        canvas.translate(0, -top + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        int center = getHeight() / 2;
        // Outlines the centre row with centerPaint's stroke.
        canvas.drawRect(0, center - height / 2, getWidth() - 1, center + height / 2, centerPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animation so no step runs after the view leaves the window.
        removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }
}
