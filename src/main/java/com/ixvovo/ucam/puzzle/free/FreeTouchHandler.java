/*
 * Moves a free-puzzle picture by the finger's travel between move events, keeping the last point
 * between calls.
 */
package com.ixvovo.ucam.puzzle.free;

import android.view.MotionEvent;

import com.ixvovo.ucam.puzzle.PuzzleItem;

/**
 * Drags a free-puzzle picture with one finger.
 */
public class FreeTouchHandler {
    private float mLastX;
    private float mLastY;

    public boolean onTouch(PuzzleItem item, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.round(event.getX() - mLastX);
                int dy = Math.round(event.getY() - mLastY);
                if (dx != 0 || dy != 0) {
                    ((FreePuzzleItem) item).offset(dx, dy);
                    // Advancing by the rounded step keeps the remainder for later moves. For
                    // example, a move to 0.4 px gives no move, then a move to 0.8 px gives a 1 px
                    // move.
                    mLastX += dx;
                    mLastY += dy;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return false;
        }
    }
}
