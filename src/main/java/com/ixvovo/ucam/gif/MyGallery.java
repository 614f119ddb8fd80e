/*
 * Extends HGallery so a frame can be dragged to a new position. A floating ImageView in its own
 * window follows the finger, and each new item position passed over is reported to the
 * GifFrameAdapter as a move. On release, a final committing move is made and the drag bitmap is
 * recycled. Move, up and cancel events are handled only while a drag view exists and dragItem is
 * not -1. A touch down is handed to a TouchEventTask through postTouchTask.
 */
package com.ixvovo.ucam.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

/*
 * Can drag image in Gallery
 */
public class MyGallery extends HGallery {
    /**
     * Last adapter position the drag passed over; each move reported to the adapter starts from
     * it.
     */
    int lastPosition = -1;

    private ImageView dragImageView;
    private WindowManager.LayoutParams dragLayoutParams;
    private WindowManager mWindowManager;
    int dragItem;
    Bitmap dragBitmap;
    int touchOffsetX;
    int touchOffsetY;
    int windowOffsetX;
    int windowOffsetY;
    int dragHeight;
    int dragWidth;
    int scrollEdge;

    Context mContext;

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * The window is offset so the point the user grabbed stays under the finger. The gallery
     * scrolls when the finger comes within a third of dragWidth of scrollEdge and is not over the
     * last item, or of the left edge and not over the first. With dragWidth 90, that means x + 30
     * > scrollEdge.
     */
    private void updateDrag(int x, int y) {
        // If we're dragging, move the window
        if (dragImageView != null) {
            // Transparency
            dragLayoutParams.alpha = 0.9f;
            dragLayoutParams.x = x - touchOffsetX + windowOffsetX;
            dragLayoutParams.y = y - touchOffsetY + windowOffsetY;
            mWindowManager.updateViewLayout(dragImageView, dragLayoutParams);
        }

        // Figure out which item we are over

        int curItem = pointToPosition(x, y);
        if ((x + dragWidth / 3) > scrollEdge && curItem < mItemCount - 1
                || (x - dragWidth / 3) < 0 && curItem > 0) {
            scrollToChild(curItem - mFirstPosition);
        }

        if (curItem != AdapterView.INVALID_POSITION) {
            if (curItem != lastPosition) {
                notifyDragSwap(lastPosition, curItem);
                lastPosition = curItem;
            }
        }
    }

    /**
     * Passes false, which marks this as an intermediate move during the drag rather than the final
     * one.
     */
    private void notifyDragSwap(int lastPosition, int currPosition) {
        GifFrameAdapter adapter = (GifFrameAdapter) this.getAdapter();
        adapter.moveItem(lastPosition, currPosition, false, dragBitmap);
    }

    /**
     * If the drag ends outside any item, the last hovered position is used, so the final move
     * still gets a valid target.
     */
    private void endDrag(int x, int y) {
        int curItem = pointToPosition(x, y);

        if (curItem == AdapterView.INVALID_POSITION) {
            // If we were no longer over a valid child, for example, if
            // the drag ended over the text box
            curItem = lastPosition;
        }

        GifFrameAdapter adapter = (GifFrameAdapter) this.getAdapter();
        adapter.moveItem(lastPosition, curItem, true, dragBitmap);

        // Bitmap item drag cache bitmap
        if (dragBitmap != null && !dragBitmap.isRecycled()) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    /**
     * Removes any earlier floating view so only one exists. The new window is 1.2 times the item
     * size and is neither focusable nor touchable, so touch events keep reaching the gallery.
     */
    final void showDragView(Bitmap bm, int touchX, int touchY) {
        removeDragView();

        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragLayoutParams.x = touchX - touchOffsetX + windowOffsetX;
        dragLayoutParams.y = touchY - touchOffsetY + windowOffsetY;
        dragLayoutParams.height = (int) (dragHeight * 1.2);
        dragLayoutParams.width = (int) (dragWidth * 1.2);
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;

        ImageView v = new ImageView(getContext());
        v.setImageBitmap(bm);
        mWindowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        mWindowManager.addView(v, dragLayoutParams);
        dragImageView = v;
    }

    private void removeDragView() {
        if (dragImageView != null) {
            mWindowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    public boolean handleTouchDown(MotionEvent event) {
        postTouchTask(new TouchEventTask(this, event));
        // Take super's
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            return handleTouchDown(ev);
        default:
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The floating view is removed before endDrag runs, and every event still goes on to
        // HGallery's handling.
        if (dragImageView != null && dragItem != -1) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeDragView();
                endDrag(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                updateDrag(x, y);
                break;
            }
        }

        return super.onTouchEvent(ev);
    }
}
