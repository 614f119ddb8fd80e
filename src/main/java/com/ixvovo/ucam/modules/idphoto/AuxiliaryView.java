/*
 * Draws a focus-frame overlay: setRect supplies the frame rectangle, and each onDraw shades
 * everything outside it with translucent black, outlines it in white and stamps four corner
 * bitmaps decoded in init. The rectangle is held by reference and the path is rebuilt from it;
 * until a rectangle is set, onDraw draws nothing. clearCornerBitmap frees the four corner bitmaps.
 */
package com.ixvovo.ucam.modules.idphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvovo.ucam.R;

public class AuxiliaryView extends ImageView {

    private Context mContext;
    private Path mPath = new Path();
    private Paint mOutlinePaint = new Paint();
    private final Paint mFocusPaint = new Paint();
    private Rect mDrawRect;
    /**
     * Pixels by which each corner bitmap is pushed outward past the frame edge.
     */
    private static final int CORNER_OFFSET = 5;
    private Bitmap mLTbmp;
    private Bitmap mRTbmp;
    private Bitmap mRBbmp;
    private Bitmap mLBbmp;
    /**
     * Width of the top-left corner bitmap, used as both the horizontal and vertical offset for all
     * four corners.
     */
    private int mWidth;

    public AuxiliaryView(Context context) {
        super(context);
        init(context);
    }

    public AuxiliaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AuxiliaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        mOutlinePaint.setStrokeWidth(6f);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setAntiAlias(true);
        mOutlinePaint.setColor(Color.WHITE);
        // Alpha 186 of 255 gives a mostly opaque black shade for the area outside the frame.
        mFocusPaint.setARGB(186, 0, 0, 0);

        mLTbmp = BitmapFactory.decodeResource(mContext.getResources(),
            R.drawable.box_lift_above);

        mRTbmp = BitmapFactory.decodeResource(mContext.getResources(),
            R.drawable.box_right_above);

        mLBbmp = BitmapFactory.decodeResource(mContext.getResources(),
            R.drawable.box_lift_following);

        mRBbmp = BitmapFactory.decodeResource(mContext.getResources(),
            R.drawable.box_right_following);

        mWidth = mLTbmp.getWidth();
    }

    public void setRect(Rect r) {
        mDrawRect = r;
        // Clearing the path here lets the next onDraw build it from the new rectangle alone.
        mPath.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawRect == null)
            return;
        mPath.addRect(new RectF(mDrawRect), Path.Direction.CW);
        // DIFFERENCE keeps drawing outside the rectangle only, so only the outer half of the
        // outline shows, and the shade and corner bitmaps never cover the frame interior.
        canvas.clipPath(mPath, Region.Op.DIFFERENCE);
        canvas.drawPath(mPath, mOutlinePaint);
        drawAuxiliary(canvas);
        drawCorner(canvas);
    }

    private void drawCorner(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStrokeWidth(CORNER_OFFSET);
        p.setAntiAlias(true);

        canvas.drawBitmap(mLTbmp, mDrawRect.left - CORNER_OFFSET,
                mDrawRect.top - CORNER_OFFSET, p);

        // Right-hand corners start at right minus bitmap width plus the offset: with right 500,
        // width 40 and offset 5, the bitmap spans x 465 to 505 and overhangs the edge by 5.
        canvas.drawBitmap(mRTbmp, mDrawRect.right - mWidth + CORNER_OFFSET,
                mDrawRect.top - CORNER_OFFSET, p);

        canvas.drawBitmap(mLBbmp, mDrawRect.left - CORNER_OFFSET,
                mDrawRect.bottom - mWidth + CORNER_OFFSET, p);

        canvas.drawBitmap(mRBbmp, mDrawRect.right - mWidth + CORNER_OFFSET,
                mDrawRect.bottom - mWidth + CORNER_OFFSET, p);

    }

    private void drawAuxiliary(Canvas canvas) {
        // The four strips tile the view minus the frame without overlapping. Top and bottom span
        // the full width, while left and right cover only the frame's height, so no pixel is
        // shaded twice.
        Rect preview = new Rect();
        getDrawingRect(preview);

        // top region
        Rect top = new Rect(preview.left, preview.top, preview.right,
                mDrawRect.top);
        canvas.drawRect(top, mFocusPaint);

        // left region
        Rect left = new Rect(preview.left, mDrawRect.top, mDrawRect.left,
                mDrawRect.bottom);
        canvas.drawRect(left, mFocusPaint);

        // right region
        Rect right = new Rect(mDrawRect.right, mDrawRect.top, preview.right,
                mDrawRect.bottom);
        canvas.drawRect(right, mFocusPaint);

        // bottom region
        Rect buttom = new Rect(preview.left, mDrawRect.bottom, preview.right,
                preview.bottom);
        canvas.drawRect(buttom, mFocusPaint);
    }

    public void clearCornerBitmap() {
        // Null or already recycled bitmaps are skipped, so calling this more than once does no
        // harm.
        recycleBitmap(new Bitmap[] {mLBbmp, mLTbmp, mRBbmp, mRTbmp});
    }

    private void recycleBitmap(Bitmap[] bms) {
        for (Bitmap tbmp : bms) {
            if (tbmp != null && !tbmp.isRecycled()) {
                tbmp.recycle();
            }
        }
    }
}
