/*
 * A scrolling grid of image thumbnails with a focus frame, driven by touch and by the D-pad. The
 * callback, painter, adapter and load listener are set before start(); each of those setters is
 * guarded by BitmapUtils.checkState(!mRunning). start() sets mRunning and requests a layout.
 * onLayout then picks a layout spec, works out the columns, margin, rows and scroll limit, builds
 * the frame bitmaps and a new GridDrawer, and sets ready. onDraw paints the background, the
 * visible thumbnails and the selection, then reports the visible rows to the drawer. Centre-key
 * taps, layout changes and scroll ratios go to the GridCallback.
 */
package com.ixvovo.ucam.gif;

import android.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ixvovo.ucam.quickshare.utils.BitmapUtils;
import com.ixvovo.ugallery.util.ImageCursor;
import com.ixvovo.ugallery.util.ImageItem;
import com.ixvovo.ugallery.util.ImageManager;
import com.ixvovo.ugallery.util.ThumbnailLoader;

class GridViewSpecial extends View {
    /**
     * Item count, read from the adapter when setAdapter is called.
     */
    int mCount;
    /**
     * Largest scroll offset, set in onLayout. It is negative when every row fits, and scrollTo
     * then clamps every offset to 0.
     */
    int mMaxScrollY;
    private GridLayoutSpec[] layouts;
    private GridLayoutSpec layoutSpec;
    private int columns;
    private int rowHeight;
    private int rowCount;
    private final Handler mHandler = new Handler();
    GridCallback callback = null;
    private ThumbnailPainter painter = null;
    /**
     * Starts as ImageManager's shared cursor; setAdapter replaces it.
     */
    private ImageCursor adapter = ImageManager.getImageCursor();
    private ThumbnailLoader loadListener;
    /**
     * Index into layouts: 0 selects the 67 by 67 spec and 1, the default, the 92 by 92 spec.
     */
    private int sizeIndex = 1;
    /**
     * Set only at the end of a layout pass made while running; together with mRunning it gates
     * drawing and input through isActive.
     */
    private boolean ready = false;
    private GestureDetector gestureDetector;
    private int selectedItem = -1;
    /**
     * Bit 1 is set while a touch is down and bit 2 while the centre key is held; either bit shows
     * the pressed frame.
     */
    int pressState = 0;
    private boolean mRunning = false;
    Scroller mScroller = null;
    private GridDrawer drawer;
    private final Runnable updateRunnable = new UpdateRunnable(this);

    public GridViewSpecial(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void smoothScrollToVisible(int item) {
        Rect r = getItemRect(item);
        int top = getScrollY();
        int bottom = top + getHeight();

        if (r.bottom > bottom) {
            mScroller = new Scroller(getContext());
            mScroller.startScroll(mScrollX, mScrollY, 0, r.bottom - getHeight() - mScrollY, 200);
            computeScroll();
        } else if (r.top < top) {
            mScroller = new Scroller(getContext());
            mScroller.startScroll(mScrollX, mScrollY, 0, r.top - mScrollY, 200);
            computeScroll();
        }
    }
    /**
     * Cell-sized frame bitmaps: 0 is the plain frame (given to the drawer), 1 the pressed frame
     * and 2 the focused frame. They are rebuilt on every layout made while running.
     */
    public Bitmap[] thumbs = new Bitmap[3];
    static int dpToPx(int dp, DisplayMetrics metrics) {
        // For example, 92 dp at density 2.0 gives 184 px; the cast truncates, so 67 dp at 1.5
        // gives 100 px, not 100.5.
        return (int) (metrics.density * dp);
    }
    private void drawThumbnails(Canvas canvas) {
        if (!painter.canDraw()) {
            return;
        }

        // With spacing 8 and itemHeight 92 (rowHeight 100), scroll 250 and view height 400:
        // startRow = 242/100 = 2 and endRow = 641/100 + 1 = 7. Both are then clamped to the real
        // rows.
        int startRow = (mScrollY - layoutSpec.spacing) / rowHeight;
        int endRow = (mScrollY + getHeight() - layoutSpec.spacing - 1) / rowHeight + 1;
        startRow = Math.max(Math.min(startRow, rowCount - 1), 0);
        endRow = Math.max(Math.min(endRow, rowCount), 0);

        int startItem = startRow * columns;
        // The last row may be only partly filled, so endItem is capped at mCount.
        int endItem = Math.min(endRow * columns, mCount);

        int x = layoutSpec.marginX;
        int y = layoutSpec.spacing + startRow * rowHeight;
        int c = 0;

        // x moves across by itemWidth plus spacing; after each full row of columns items it
        // returns to marginX while y moves down one row.
        for (int n = startItem; n < endItem; ++n) {
            ImageItem item = adapter.getItem(n);
            painter.drawItem(canvas, item, x, y, layoutSpec.itemWidth, layoutSpec.itemHeight);
            if (++c == columns) {
                x = layoutSpec.marginX;
                y += rowHeight;
                c = 0;
            } else {
                x += layoutSpec.itemWidth + layoutSpec.spacing;
            }
        }
    }

    private void drawSelection(Canvas canvas) {
        if (selectedItem == -1) {
            return;
        }

        // Uses the same cell pitch as drawThumbnails so the frame lands on the cell. For example,
        // item 7 with 3 columns is row 2, column 1.
        int row = selectedItem / columns;
        int col = selectedItem - row * columns;
        int pitch = layoutSpec.spacing;
        int x = col * (layoutSpec.itemWidth + pitch) + layoutSpec.marginX;
        int y = row * rowHeight + pitch;
        // Pressed frame while touched or the center key is held, otherwise the focused frame.
        int t = pressState != 0 ? 1 : 2;
        canvas.drawBitmap(thumbs[t], x, y, null);
    }
    final boolean isActive() {
        // mRunning alone is not enough: a layout must have run so that layoutSpec, columns and
        // drawer exist.
        return mRunning && ready;
    }

    private void createLayouts() {
        // The context must be an Activity; the cast fails otherwise.
        Activity activity = (Activity) getContext();
        DisplayMetrics display = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(display);

        layouts = new GridLayoutSpec[] {
                new GridLayoutSpec(67, 67, 8, 0, display),
                new GridLayoutSpec(92, 92, 8, 0, display)
        };
    }

    private void createThumbnails() {
        int width = layoutSpec.itemWidth;
        int height = layoutSpec.itemHeight;

        for (int i = 0; i < thumbs.length; ++i) {
            thumbs[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Drawable thumb = getResources().getDrawable(android.R.drawable.gallery_thumb);
        thumb.setBounds(0, 0, width, height);
        Canvas canvas = new Canvas();

        // One drawable is drawn three times with different state sets, once each for the plain,
        // pressed and focused looks.
        canvas.setBitmap(thumbs[0]);
        thumb.setState(EMPTY_STATE_SET);
        thumb.draw(canvas);

        canvas.setBitmap(thumbs[1]);
        thumb.setState(PRESSED_ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET);
        thumb.draw(canvas);

        canvas.setBitmap(thumbs[2]);
        thumb.setState(ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET);
        thumb.draw(canvas);
    }

    private void notifyVisibleRange() {
        // Same row range as drawThumbnails, so the drawer works on the rows that were just
        // painted.
        int startRow = (mScrollY - layoutSpec.spacing) / rowHeight;
        int endRow = (mScrollY + getHeight() - layoutSpec.spacing - 1) / rowHeight + 1;
        startRow = Math.max(Math.min(startRow, rowCount - 1), 0);
        endRow = Math.max(Math.min(endRow, rowCount), 0);
        drawer.updateRange(startRow, endRow);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(true);
        // R is the imported android.R, so this reads the platform View styleable that the
        // scrollbars need.
        initializeScrollbars(context.obtainStyledAttributes(R.styleable.View));
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        setFocusableInTouchMode(true);
        createLayouts();
    }

    public void setSizeIndex(int index) {
        BitmapUtils.checkState(!mRunning);
        if (sizeIndex != index) {
            sizeIndex = index;
        }
    }

    public void setSelectedItem(int index) {
        if (selectedItem != index) {
            // An index past the end is clamped to the last item; -1 clears the selection without
            // scrolling.
            selectedItem = Math.min(index, mCount - 1);
            if (selectedItem != -1) {
                smoothScrollToVisible(selectedItem);
            }
            invalidate();
        }
    }

    public void scrollToItemTop(int item) {
        Rect r = getItemRect(item);
        scrollTo(0, r.top);
    }

    public void scrollToVisible(int item) {
        Rect r = getItemRect(item);
        int top = getScrollY();
        int bottom = getScrollY() + getHeight();

        if (r.bottom > bottom) {
            scrollTo(0, r.bottom - getHeight());
        } else if (r.top < top) {
            scrollTo(0, r.top);
        }
    }

    /**
     * The rect spans a whole row band, from row*rowHeight to (row+1)*rowHeight, which covers the
     * gap above the cell and the cell itself. Across, it covers the cell and the gap to its right.
     */
    Rect getItemRect(int index) {
        int row = index / columns;
        int col = index - row * columns;

        int x = col * (layoutSpec.itemWidth + layoutSpec.spacing) + layoutSpec.marginX;
        int y = row * rowHeight;
        return new Rect(x, y, x + layoutSpec.itemWidth + layoutSpec.spacing, y
                + layoutSpec.itemHeight + layoutSpec.spacing);
    }

    public void setCallback(GridCallback callback) {
        BitmapUtils.checkState(!mRunning);
        this.callback = callback;
    }

    public void setPainter(ThumbnailPainter painter) {
        BitmapUtils.checkState(!mRunning);
        this.painter = painter;
    }

    public void setAdapter(ImageCursor adapter) {
        BitmapUtils.checkState(!mRunning);
        this.adapter = adapter;
        mCount = this.adapter.getCount();
    }

    public void setLoadListener(ThumbnailLoader loadListener) {
        BitmapUtils.checkState(!mRunning);
        this.loadListener = loadListener;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void computeScroll() {
        if (mScroller != null) {
            // Each frame moves to the scroller's current Y and invalidates again until the
            // scroller finishes. mScroller is then nulled so later frames use the default
            // behaviour.
            boolean more = mScroller.computeScrollOffset();
            scrollTo(0, mScroller.getCurrY());
            if (more) {
                invalidate();
            } else {
                mScroller = null;
            }
        } else {
            super.computeScroll();
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        // This equals spacing plus rowHeight times rowCount, the full content height, so the
        // scrollbar thumb matches the grid.
        return mMaxScrollY + getHeight();
    }

    int getItemAt(float x, float y) {
        int pitch = layoutSpec.spacing;
        int marginX = layoutSpec.marginX;
        // With spacing 8, itemHeight 92 and scroll 0, a tap at y=150 gives row 142/100 = 1. The
        // column is capped at columns-1, so a tap in the right margin maps to the last column.
        int row = ((int) y + mScrollY - pitch) / (layoutSpec.itemHeight + pitch);
        int col = Math.min(columns - 1, ((int) x - marginX) / (pitch + layoutSpec.itemWidth));
        return row * columns + col;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn before start() and a layout made while running, so drawer and
        // layoutSpec exist whenever they are used here.
        if (isActive()) {
            drawer.drawBackground(canvas, getWidth(), getHeight(), mScrollY);
            drawThumbnails(canvas);
            drawSelection(canvas);
            notifyVisibleRange();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isActive()) {
            return false;
        }
        int item = selectedItem;

        if (item != -1) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (event.getRepeatCount() == 0) {
                        // Only the first press, not auto-repeats, sets bit 2 and arms the
                        // long-press timer.
                        pressState |= 2;
                        mHandler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // item % columns is the column, so left and right stop at row edges. With 4
                    // columns, item 4 cannot move left and item 7 cannot move right.
                    if (item > 0 && (item % columns != 0)) {
                        --item;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (item != mCount - 1 && (item % columns < columns - 1)) {
                        ++item;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (item >= columns) {
                        item -= columns;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Moving down from the last row lands on the last item: with 10 items in 4
                    // columns, item 7 goes to 9. On the last item itself, the key passes to the
                    // default handler.
                    if (item != mCount - 1) {
                        item = Math.min(mCount - 1, item + columns);
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Select the first item of the first fully visible row.
                    int startRow = (mScrollY - layoutSpec.spacing) / rowHeight;
                    item = startRow * columns;
                    Rect r = getItemRect(item);
                    int top = getScrollY();

                    // If that row's band starts above the scroll offset, the row is partly hidden,
                    // so the next row's first item is used instead.
                    if (r.top < top) {
                        item += columns;
                    }

                    // With an empty grid this gives -1, which leaves the selection empty.
                    item = Math.min(mCount - 1, item);
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }

        setSelectedItem(item);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isActive()) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if ((pressState & 2) != 0) {
                // A tap is reported only if bit 2 is still set when the key is released; the
                // long-press timer is cancelled either way.
                callback.onItemTapped(selectedItem);
            }
            pressState &= ~2;
            invalidate();
            mHandler.removeCallbacks(longPressRunnable);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout made before start() leaves ready false, so the view stays blank.
        if (!mRunning) {
            return;
        }

        layoutSpec = layouts[sizeIndex];
        int width = right - left;
        // columns is how many cells fit with spacing between them. For example, width 720, item
        // 184 and spacing 16 give 536/200 + 1 = 3 columns, and marginX = (720 - (32 + 552))/2 =
        // 68, which centres the grid.
        columns = (width - layoutSpec.itemWidth)
                / (layoutSpec.itemWidth + layoutSpec.spacing) + 1;
        layoutSpec.marginX = (width - (layoutSpec.spacing * (columns - 1) + layoutSpec.itemWidth
                * columns)) / 2;

        // Ceiling division: 10 items in 3 columns give 4 rows.
        rowCount = (mCount + columns - 1) / columns;
        rowHeight = layoutSpec.spacing + layoutSpec.itemHeight;
        int height = bottom - top;
        // The content is a leading spacing plus every row band; the maximum scroll is how far that
        // exceeds the view height.
        mMaxScrollY = (layoutSpec.spacing + rowHeight * rowCount - height);

        int scrollY = mScrollY;
        // The offset is clamped into the new range by writing mScrollY directly, which bypasses
        // scrollTo and so sends no onScrollChanged.
        mScrollY = Math.max(0, Math.min(mMaxScrollY, scrollY));

        createThumbnails();
        // The previous drawer is recycled before it is replaced.
        if (drawer != null) {
            drawer.recycle();
        }
        drawer = new GridDrawer(mHandler, updateRunnable, adapter, loadListener,
            painter, layoutSpec, columns, width, thumbs[0]);
        // callback is not null-checked here; start() checks it before mRunning is set.
        callback.onLayoutChanged(changed);
        notifyVisibleRange();
        ready = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isActive()) {
            return false;
        }

        // Bit 1 tracks the finger for the pressed frame; every event still goes on to the gesture
        // detector.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressState |= 1;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                pressState &= ~1;
                invalidate();
                break;
            default:
                break;
        }


        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(mScrollX + x, mScrollY + y);
    }

    public void scrollTo(float ratio) {
        // The ratio maps linearly onto the scroll range; for example, 0.5 of 1200 scrolls to 600.
        scrollTo(0, Math.round(mMaxScrollY * ratio));
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including scrollBy and ratio scrolls, is clamped to 0..mMaxScrollY here.
        y = Math.max(0, Math.min(mMaxScrollY, y));

        if (layoutSpec != null) {
            // mScrollY still holds the old offset because super.scrollTo runs afterwards. When
            // mMaxScrollY is 0, the float division gives NaN.
            callback.onScrollChanged((float) mScrollY / mMaxScrollY);
        }

        super.scrollTo(x, y);
    }

    public void start() {
        // All three collaborators must be set before running; only the adapter has a default.
        BitmapUtils.checkState(loadListener != null);
        BitmapUtils.checkState(callback != null);
        BitmapUtils.checkState(painter != null);

        mRunning = true;
        // onLayout skips its work while stopped, so this request is what builds the grid.
        requestLayout();
    }

    public void stop() {
        mHandler.removeCallbacks(longPressRunnable);
        mScroller = null;
        if (drawer != null) {
            drawer.recycle();
            drawer = null;
        }
        mRunning = false;
        selectedItem = -1;
    }

    /** Paints and answers through a GridViewListener (the GIF frame picker's form). */
    public void setListener(GridViewListener listener) {
        // One bridge object serves as both callback and painter, so this must be called while the
        // grid is stopped.
        GridListenerBridge bridge = new GridListenerBridge(this, listener);
        setCallback(bridge);
        setPainter(bridge);
    }

    public void setImageList(ImageCursor list) {
        setAdapter(list);
    }

    public void setImageLoadListener(ImageLoadListener listener) {
        imageLoadListener = listener;
    }

    ImageLoadListener imageLoadListener;

    public void setThumbnailLoader(ThumbnailLoader loader) {
        setLoadListener(loader);
    }

    public void setSizeChoice(int index) {
        setSizeIndex(index);
    }

    public void setSelectedIndex(int index) {
        setSelectedItem(index);
    }

    public int getSelectedIndex() {
        return getSelectedItem();
    }

    public void scrollToImage(int index) {
        scrollToItemTop(index);
    }

    /** The loaded thumbnail of an item, or null while it loads. */
    Bitmap getThumbnail(ImageItem item) {
        return drawer == null ? null : drawer.getThumbnail(item);
    }

    private final Runnable longPressRunnable = new LongPressRunnable(this);
}
