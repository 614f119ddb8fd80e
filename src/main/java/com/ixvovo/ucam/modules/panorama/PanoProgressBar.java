/*
 * Draws a panorama capture progress bar in three layers: a background bitmap, a fill slice cropped
 * from a progress bitmap, and a narrow strip cropped from a fail bitmap. Each source bitmap is
 * processed once, when it is set, with a 0 or 90 argument chosen from the orientation at that
 * moment, so setOrientation must come first. setProgress and setSaveProgress recompute the slices
 * and a direction, and onDraw places them against bar edges worked out by getBackgroundPadding.
 * mOrientation starts at -1, which the setters and getBackgroundPadding treat as a vertical bar.
 */
package com.ixvovo.ucam.modules.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.UiUtils;

public class PanoProgressBar extends View {
    private static final int PROGRESS_PADDING = 30;
    /**
     * Dead zone: a rate whose magnitude is at most 0.03 gives no direction and no fill slice.
     */
    private static final float MIN_PROGRESS_RATE = 0.03f;
    private static final float MAX_PROGRESS_RATE = 1.0f;
    /**
     * Thickness in pixels of the fail strip along the bar, and also the smallest value
     * mFailProgressPosition can take.
     */
    private static final int FAIL_PROGRESS_WIDTH = 10;
    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_LEFT_TO_RIGHT = 1;
    private static final int DIRECTION_RIGHT_TO_LEFT = 2;
    public static final int PANORAMA_STATE_IDLE = 0;
    public static final int PANORAMA_STATE_SHOOTING = 1;
    private Paint mProgressPaint = new Paint();
    private int mMaxProgress = 100;
    private Bitmap mOriginalBitmap = null;
    private Bitmap mProgressBitmap = null;
    private Bitmap mBackgroundBitmap = null;
    private Bitmap mFailOriginalBitmap =null;
    private Bitmap mFailProgressBitmap =null;
    /**
     * Distance in pixels along the bar from the edge where the fill starts to the far side of the
     * fail strip.
     */
    private int mFailProgressPosition;
    private int mProgressDirection=0;
    /**
     * Controls only whether the background is drawn; the fill and the fail strip are drawn in any
     * state.
     */
    private int mPanoramaState = PANORAMA_STATE_IDLE;
    private int mOrientation = -1;

    public PanoProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PanoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * progress and moveDistance are divided by mMaxProgress to give signed rates. Positive rates
     * fill from the right end of a horizontal bar or from the top of a vertical one; negative
     * rates fill from the left or the bottom. Until a progress bitmap is set, only the direction
     * is updated and nothing is redrawn.
     */
    public void setProgress(float progress, boolean isUp, boolean isLeft, float moveDistance) {
        float progressRate = progress / mMaxProgress;
        // Example with mMaxProgress 100: progress 40 gives rate 0.4 and left-to-right, while
        // progress -2 gives -0.02 and no direction.
        if (progressRate > MIN_PROGRESS_RATE) {
            mProgressDirection = DIRECTION_LEFT_TO_RIGHT;
        } else if (progressRate < -MIN_PROGRESS_RATE) {
            mProgressDirection = DIRECTION_RIGHT_TO_LEFT;
        } else if (progressRate >= -MIN_PROGRESS_RATE && progressRate <= MIN_PROGRESS_RATE) {
            mProgressDirection = DIRECTION_NONE;
        }

        if (mOriginalBitmap != null) {
            int bitmapWidth = mOriginalBitmap.getWidth();
            int bitmapHeight = mOriginalBitmap.getHeight();
 
            if (mOriginalBitmap != null) {
                // the progress bitmap may be the original bitmap itself, which must stay usable
                if (mProgressBitmap != null && mProgressBitmap != mOriginalBitmap) {
                    try {
                        mProgressBitmap.recycle();
                    } catch (OutOfMemoryError err) {
                        err.printStackTrace();
                    }
                }

                if (mOrientation == 0 || mOrientation == 180) {
                    if ((progressRate > MIN_PROGRESS_RATE) && (progressRate < MAX_PROGRESS_RATE)) {
                        // Example: width 200 and rate 0.25 crop x 150 to 200, the right quarter,
                        // which onDraw aligns to the bar's right edge.
                        mProgressBitmap = Bitmap.createBitmap(mOriginalBitmap, (int) (bitmapWidth * (1.0f - progressRate)),
                                0, (int) (bitmapWidth * progressRate), bitmapHeight);
                    } else if ((progressRate >= MAX_PROGRESS_RATE) || (progressRate <= -MAX_PROGRESS_RATE))  {
                        mProgressBitmap = mOriginalBitmap ;
                    } else if ((progressRate <= MIN_PROGRESS_RATE) && (progressRate >= -MIN_PROGRESS_RATE)) {
                        mProgressBitmap = null;
                    } else if ((progressRate < -MIN_PROGRESS_RATE) && (progressRate > -MAX_PROGRESS_RATE)) {
                        // Example: rate -0.25 on width 200 keeps x 0 to 50, which onDraw aligns to
                        // the left edge.
                        mProgressBitmap = Bitmap.createBitmap(mOriginalBitmap, 0, 0,
                                (int) (bitmapWidth * (-progressRate)), bitmapHeight);
                    }
                } else {
                    if ((progressRate > MIN_PROGRESS_RATE) && (progressRate < MAX_PROGRESS_RATE)) {
                        // Vertical bars: positive rates keep the top rows and negative rates keep
                        // the bottom rows, starting at height*(1+rate).
                        mProgressBitmap = Bitmap.createBitmap(mOriginalBitmap, 0, 0, bitmapWidth,
                                (int) (bitmapHeight * progressRate));
                    } else if ((progressRate >= MAX_PROGRESS_RATE) || (progressRate <= -MAX_PROGRESS_RATE))  {
                        mProgressBitmap = mOriginalBitmap ;
                    } else if ((progressRate <= MIN_PROGRESS_RATE) && (progressRate >= -MIN_PROGRESS_RATE)) {
                        mProgressBitmap = null;
                    } else if ((progressRate < -MIN_PROGRESS_RATE) && (progressRate > -MAX_PROGRESS_RATE)) {
                        mProgressBitmap = Bitmap.createBitmap(mOriginalBitmap, 0, (int) (bitmapHeight * (1.0f + progressRate)),
                                bitmapWidth, (int) (bitmapHeight * (-progressRate)));
                    }
                }
            } else {
                mProgressBitmap = null;
            }
 
            // With isLeft set, the fail strip follows moveDistance instead of progress. The fill
            // slice above has already used progress.
            if (isLeft) {
                progressRate = moveDistance / mMaxProgress;
            }

            if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
                if (mOrientation == 0 || mOrientation == 180) {
                    // Example: width 200 and rate 0.3 give position 60. Any value at or below 10
                    // is raised to the strip width.
                    mFailProgressPosition = (int)Math.abs(bitmapWidth*progressRate);
                } else {
                    mFailProgressPosition = (int)Math.abs(bitmapHeight*progressRate);
                }
                if (mFailProgressPosition <= FAIL_PROGRESS_WIDTH) {
                    mFailProgressPosition = FAIL_PROGRESS_WIDTH;
                }
            }

            // A strip exists only while isUp or isLeft is true. If no fail bitmap has been set,
            // the previous strip is left as it was.
            if (isUp || isLeft) {
                if (mFailOriginalBitmap != null) {
                    // The strip is FAIL_PROGRESS_WIDTH pixels wide and sits at the current fill
                    // edge; the length check along the bar keeps the crop from starting at a negative offset.
                    int barLength = (mOrientation == 0 || mOrientation == 180) ? bitmapWidth : bitmapHeight;
                    if ((progressRate > MIN_PROGRESS_RATE) && (progressRate < MAX_PROGRESS_RATE)&&(barLength*progressRate>FAIL_PROGRESS_WIDTH)) {
                        if (mOrientation == 0 || mOrientation == 180) {
                            // Example: width 200 and rate 0.3 crop x 140 to 150, just inside the
                            // right-aligned fill.
                            mFailProgressBitmap = Bitmap.createBitmap(mFailOriginalBitmap, (int)(bitmapWidth*(1.0f-progressRate)), 0,
                                    FAIL_PROGRESS_WIDTH, bitmapHeight);
                        } else {
                            // Example: height 300 and rate 0.5 crop rows 140 to 150, ending at the
                            // bottom of the top-aligned fill.
                            mFailProgressBitmap = Bitmap.createBitmap(mFailOriginalBitmap, 0, (int)(bitmapHeight*progressRate)-FAIL_PROGRESS_WIDTH,
                                    bitmapWidth, FAIL_PROGRESS_WIDTH);
                        }
                    } else if ((progressRate < -MIN_PROGRESS_RATE) && (progressRate > -MAX_PROGRESS_RATE)&&(barLength*progressRate < -FAIL_PROGRESS_WIDTH)) {
                        if (mOrientation == 0 || mOrientation == 180) {
                            // The strip ends at width*(-rate), the right edge of the left-aligned
                            // fill.
                            mFailProgressBitmap = Bitmap.createBitmap(mFailOriginalBitmap, (int)(bitmapWidth*(-progressRate))-FAIL_PROGRESS_WIDTH, 0,
                                    FAIL_PROGRESS_WIDTH, bitmapHeight);
                        } else {
                            // The strip starts at height*(1+rate), the top of the bottom-aligned
                            // fill.
                            mFailProgressBitmap = Bitmap.createBitmap(mFailOriginalBitmap, 0, (int)(bitmapHeight*(1.0f+progressRate)),
                                    bitmapWidth, FAIL_PROGRESS_WIDTH);
                        }
                    } else {
                        mFailProgressBitmap = null;
                    }
                }
            } else {
                mFailProgressBitmap=null;
            }
            invalidate();
        }
    }

    /**
     * Crops a fill with no direction. Each orientation takes a different end of the bar, matching
     * where onDraw's no-direction branch draws it: 0 left, 180 right, 90 bottom, anything else
     * top. A progress of 0 or a missing progress bitmap leaves everything unchanged.
     */
    public void setSaveProgress(float progress) {
        if (mOriginalBitmap != null && progress != 0) {
            float progressRate = progress/mMaxProgress;
            mProgressDirection = DIRECTION_NONE;
            int bitmapWidth = mOriginalBitmap.getWidth();
            int bitmapHeight = mOriginalBitmap.getHeight();

            if (mOrientation == 0) {
                mProgressBitmap = Bitmap.createBitmap(mOriginalBitmap, 0, 0, (int) (bitmapWidth * progressRate), bitmapHeight);
            } else if (mOrientation == 180) {
                mProgressBitmap = Bitmap.createBitmap(mOriginalBitmap, (int) (bitmapWidth * (1.0f - progressRate)), 0,(int) (bitmapWidth * progressRate), bitmapHeight);
            } else if (mOrientation == 90) {
                // Example: height 400 and rate 0.25 crop rows 300 to 400.
                mProgressBitmap = Bitmap.createBitmap(mOriginalBitmap, 0, (int) (bitmapHeight * (1.0f - progressRate)), bitmapWidth, (int) (bitmapHeight * progressRate));
            } else if ((int) (bitmapHeight * progressRate) <= bitmapHeight){
                mProgressBitmap = Bitmap.createBitmap(mOriginalBitmap, 0, 0, bitmapWidth, (int) (bitmapHeight * progressRate));
            } else {
                mProgressBitmap = Bitmap.createBitmap(mOriginalBitmap, 0, 0, bitmapWidth, bitmapHeight);
            }
            invalidate();
        }
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public int getOrientation() {
        return this.mOrientation;
    }

    /**
     * Returns bar coordinates in view pixels: index 0 and 2 are x values, and 1 and 3 are y
     * values. All are derived from the background bitmap's size, so that bitmap must be set. For a
     * horizontal bar, 0 and 2 are the edges of the centred background; for example, view width
     * 1080 and background width 600 give 240 and 840. For a vertical bar, 1 and 3 are the top and
     * bottom of the vertically centred background.
     */
    private int getBackgroundPadding(int index) {
        int padding = PROGRESS_PADDING;
        if (mOrientation != 0 && mOrientation != 180) {
            if (index == 0) {
                // Vertical bars sit 30 pixels from the left edge at 270 and 30 pixels from the
                // right edge otherwise.
                if (mOrientation != 270) {
                    padding = getWidth() - mBackgroundBitmap.getWidth() - PROGRESS_PADDING;
                }
            } else if (index == 1) {
                padding = (getHeight() - mBackgroundBitmap.getHeight()) / 2;
            } else if (index == 2) {
                if (mOrientation == 270) {
                    padding = getWidth() - mBackgroundBitmap.getWidth() - PROGRESS_PADDING;
                }
            } else {
                padding = (getHeight() + mBackgroundBitmap.getHeight()) / 2;
            }
        } else {
            // Horizontal bars sit one eighth of the screen height plus 30 pixels from the bottom
            // at 0, and the same distance from the top at 180.
            int height = UiUtils.screenHeight()/8;
            if (index == 0) {
                padding = (getWidth() - mBackgroundBitmap.getWidth()) / 2;
            } else if (index == 1) {
                if (mOrientation == 0) {
                    padding = getHeight() - mBackgroundBitmap.getHeight() - PROGRESS_PADDING - height;
                } else {
                    padding = height + PROGRESS_PADDING;
                }
            } else if (index == 2) {
                padding = (getWidth() + mBackgroundBitmap.getWidth()) / 2;
            } else {
                if (mOrientation == 0) {
                    padding = height + PROGRESS_PADDING;
                } else {
                    padding = getHeight() - mBackgroundBitmap.getHeight() - PROGRESS_PADDING - height;
                }
            }
        }
        return padding;
    }

    /**
     * Stores the result of CommentUtils.rotate with 0 for a horizontal bar and 90 otherwise. A
     * later orientation change does not redo this.
     */
    public void setProgressBitmap(Bitmap bitmap) {
        if (mOrientation == 0 || mOrientation == 180) {
            mOriginalBitmap = CommentUtils.rotate(bitmap,0);
        } else {
            mOriginalBitmap = CommentUtils.rotate(bitmap,90);
        }
    }

    /**
     * Follows the same orientation rule as setProgressBitmap.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        if (mOrientation == 0 || mOrientation == 180) {
            mBackgroundBitmap = CommentUtils.rotate(bitmap,0);
        } else {
            mBackgroundBitmap = CommentUtils.rotate(bitmap,90);
        }
    }
    /**
     * Follows the same orientation rule as setProgressBitmap.
     */
    public void setFailProgresssBitmap(Bitmap bitmap) {
        if (mOrientation == 0 || mOrientation == 180) {
            mFailOriginalBitmap = CommentUtils.rotate(bitmap,0);
        } else {
            mFailOriginalBitmap = CommentUtils.rotate(bitmap,90);
        }
    }

    /**
     * True only when all three source bitmaps are set; the derived slices are not checked.
     */
    public boolean progressIsInitailized() {
        return (mOriginalBitmap != null) && (mBackgroundBitmap != null) && (mFailOriginalBitmap != null);
    }

    /**
     * After this, onDraw's null and isRecycled checks draw nothing until new bitmaps are set.
     */
    public void clear() {
        if (mOriginalBitmap != null) {
            mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }
        if (mBackgroundBitmap != null) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }
        if (mFailOriginalBitmap != null) {
            mFailOriginalBitmap.recycle();
            mFailOriginalBitmap = null;
        }
        if (mProgressBitmap != null) {
            mProgressBitmap.recycle();
            mProgressBitmap = null;
        }
        if (mFailProgressBitmap != null) {
            mFailProgressBitmap.recycle();
            mFailProgressBitmap = null;
        }
        invalidate();
    }

    public void setPanoramaState(int state) {
        this.mPanoramaState = state;
    }

    /**
     * The fill and the fail strip are drawn only while a background bitmap is present. Each is
     * placed against an edge from getBackgroundPadding, chosen by direction and orientation.
     */
    protected void onDraw(Canvas canvas) {
        if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled() && mPanoramaState == PANORAMA_STATE_SHOOTING) {
            canvas.drawBitmap(mBackgroundBitmap, getBackgroundPadding(0), getBackgroundPadding(1), mProgressPaint);
        }

        if (mProgressBitmap != null && !mProgressBitmap.isRecycled() && mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
            // Positive fills are right-aligned on a horizontal bar and top-aligned on a vertical
            // one, matching the slices setProgress cuts.
            if (mProgressDirection == DIRECTION_LEFT_TO_RIGHT) {
                if (mOrientation == 0 || mOrientation == 180) {
                    canvas.drawBitmap(mProgressBitmap, getBackgroundPadding(2) - mProgressBitmap.getWidth(), getBackgroundPadding(1), mProgressPaint);
                } else {
                    canvas.drawBitmap(mProgressBitmap, getBackgroundPadding(0), getBackgroundPadding(1), mProgressPaint);
                }
            } else if (mProgressDirection == DIRECTION_RIGHT_TO_LEFT) {
                // Negative fills are bottom-aligned on a vertical bar and left-aligned on a
                // horizontal one.
                if (mOrientation == 90 || mOrientation == 270) {
                    canvas.drawBitmap(mProgressBitmap, getBackgroundPadding(0), getBackgroundPadding(3) - mProgressBitmap.getHeight(), mProgressPaint);
                } else {
                    canvas.drawBitmap(mProgressBitmap, getBackgroundPadding(0), getBackgroundPadding(1), mProgressPaint);
                }
            } else if (mProgressDirection == DIRECTION_NONE) {
                // Places setSaveProgress slices: 0 and 270 from the top-left, 90 bottom-aligned,
                // and 180 or any other value right-aligned.
                if (mOrientation == 0 || mOrientation == 270) {
                    canvas.drawBitmap(mProgressBitmap, getBackgroundPadding(0), getBackgroundPadding(1), mProgressPaint);
                } else if (mOrientation == 90) {
                    canvas.drawBitmap(mProgressBitmap, getBackgroundPadding(0), getBackgroundPadding(3) - mProgressBitmap.getHeight(), mProgressPaint);
                } else {
                    canvas.drawBitmap(mProgressBitmap, getBackgroundPadding(2) - mProgressBitmap.getWidth(), getBackgroundPadding(1), mProgressPaint);
                }
            }
        }

        // No fail strip is drawn without a direction. Example: a horizontal left-to-right bar with
        // right edge 840 and position 60 draws the strip from x 780 to 790.
        if (mFailProgressBitmap != null && !mFailProgressBitmap.isRecycled() && mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
            if (mProgressDirection == DIRECTION_LEFT_TO_RIGHT) {
                if (mOrientation == 90 || mOrientation == 270) {
                    canvas.drawBitmap(mFailProgressBitmap, getBackgroundPadding(0), getBackgroundPadding(1) + mFailProgressPosition - FAIL_PROGRESS_WIDTH, mProgressPaint);
                } else {
                    canvas.drawBitmap(mFailProgressBitmap, getBackgroundPadding(2) - mFailProgressPosition, getBackgroundPadding(1), mProgressPaint);
                }
            } else if (mProgressDirection == DIRECTION_RIGHT_TO_LEFT) {
                if (mOrientation == 90 || mOrientation == 270) {
                    canvas.drawBitmap(mFailProgressBitmap, getBackgroundPadding(0), getBackgroundPadding(3) - mFailProgressPosition, mProgressPaint);
                } else {
                    canvas.drawBitmap(mFailProgressBitmap, getBackgroundPadding(0) + mFailProgressPosition - FAIL_PROGRESS_WIDTH, getBackgroundPadding(1), mProgressPaint);
                }
            }
        }
        super.onDraw(canvas);
    }
}
