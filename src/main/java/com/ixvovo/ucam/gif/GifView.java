/*
 * Draws GIF frames into a rectangle and advances them on a thread of its own. setFrames installs
 * the bitmaps and the target bounds. start launches a thread that sleeps frameDelay ms, posts a
 * redraw, bumps count and wraps it at frameCount. onDraw then picks the bitmap for count on the UI
 * thread. In single-frame mode the frames play in array order; otherwise frameOrder maps each step
 * to a frame index. stop clears the thread reference, which ends the loop.
 */
package com.ixvovo.ucam.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;


public class GifView extends View implements Runnable {

    /**
     * Current step; the playback thread writes it and onDraw reads it.
     */
    private int count = 0;
    private boolean playing = false;
    private int frameDelay = 300;
    private Thread thread = null;
    private boolean singleFrame;
    /**
     * disableDrawing clears this to stop onDraw from painting; setFrames and setFrameOrder set it
     * again.
     */
    private boolean ready = true;
    private int[] frameOrder;
    private int frameCount = 0;
    private String TAG = "GifView";
    private Bitmap[] frames;
    private RectF bounds;

    public GifView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrames(final Bitmap[] f, final boolean singleFrame, final RectF bounds) {
        if (singleFrame) {
            this.singleFrame = true;
        } else {
            this.singleFrame = false;
        }
        count = 0;
        this.bounds = bounds;
        frames = f;
        // Number of steps: the whole array in single-frame mode or when there is no order,
        // otherwise the order's length. For example, 10 bitmaps with order {0,2,4} give 3 steps.
        frameCount = (singleFrame || frameOrder == null) ? frames.length : frameOrder.length;
        ready = true;
    }

    public void setDelay(final int delay) {
        frameDelay = delay;
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(drawFilter);

        if (ready && frameCount > 0) {
            Bitmap b = null;
            // When stopped in ordered mode, the first frame of the order is shown as a still.
            if (!playing && !singleFrame) {
                b = frames[frameOrder[0]];
            } else {
                final int c = count;
                // count can equal frameCount between count++ and the wrap at the top of the loop,
                // and single-frame mode may be stopped; such a draw is skipped and logged.
                if (c < 0 || c > frameCount - 1 || !playing) {
                    Log.e(TAG, "the 'count' is out of control."
                            + "the count is "
                            + c + "and the endNum is " + frameCount);
                } else {
                    if (singleFrame) {
                        b = frames[c];
                    } else {
                        b = frames[frameOrder[c]];
                    }
                }
            }

            // A bitmap already recycled, for example by the activity's releaseFrames, is not
            // drawn.
            if (b != null && !b.isRecycled()) {
                canvas.drawBitmap(b, null, bounds, null);
            }
        }
    }

    public void setFrameOrder(final int[] order) {
        frameOrder = order;
        frameCount = frameOrder.length;
        count = 0;
        ready = true;
    }

    public void disableDrawing() {
        ready = false;
    }

    // Advances the frame index on the playback thread and requests a redraw.
    @Override
    public void run() {
        // The loop runs only while this thread is still the one held in thread, so once stop nulls
        // the field, the loop ends after its current step.
        while (!Thread.currentThread().isInterrupted() && thread == Thread.currentThread()) {
            try {
                // With 3 steps, count goes 0, 1, 2, 3 and wraps back to 0 on the next pass.
                if (count >= frameCount) {
                    count = 0;
                }
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag makes the loop condition fail on its next check.
                Thread.currentThread().interrupt();
            }
            postInvalidate();
            count++;
        }
    }

    public void start() {
        // Calling start again while playing does nothing, so one start launches only one thread.
        if (!playing) {
            playing = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public void stop() {
        if (playing) {
            // The thread is kept in a local so the field can be nulled before the interrupt.
            Thread t = thread;
            thread = null;
            t.interrupt();
            playing = false;
        }
    }
}
