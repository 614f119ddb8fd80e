/*
 * Builds a label image from drawable resources named in a ViewAttributes, and draws one line of
 * text on it along a path. configure is the entry point and must run before the first measure or
 * draw, because onMeasure and onDraw read mainBitmap without a null check. It decodes a background
 * and, when both suffixes are set, a left and a right piece. With a positive rotation it rotates
 * them all by minus that angle, stretches the background horizontally to fit the text, and lays
 * the path across it. onMeasure sizes the view to the bitmaps and stores that size in contentWidth
 * and contentHeight, and onDraw places bitmaps and text in the same arrangement.
 */
package com.ixvovo.ucam.tools;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixvovo.ucam.AttributeIds;
import com.ixvovo.ucam.CameraUtil;
import com.ixvovo.ucam.download.center.TypefaceLoader;

/**
* The LabelView draws a text label over a background bitmap, optionally
* flanked by two side bitmaps. It can draw its own content and it is resizeable.
*/
public class LabelView extends View {

    private Context mContext;
    private Path textPath = null;
    private Paint textPaint = null;
    private Resources mResources;
    private String mPackageName;
    /**
     * Any value above zero selects the rotated layout in configure, onMeasure and onDraw; zero or
     * negative keeps the background upright.
     */
    private int rotation;
    private int contentWidth;
    private int contentHeight;
    private String text;
    private Bitmap mainBitmap;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private Matrix mMatrix;
    private BitmapFactory.Options decodeOptions;
    private int screenWidth;
    private Matrix scaleMatrix;

    public LabelView(Context context) {
        super(context);
        mContext = context;
        mResources = context.getResources();
        mPackageName = context.getPackageName();
        decodeOptions = CameraUtil.createDecodeOptions();
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResources = context.getResources();
        mPackageName = context.getPackageName();
        decodeOptions = CameraUtil.createDecodeOptions();
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // The styled attributes are obtained and recycled without reading any value, so XML
        // attributes do not change this view.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, AttributeIds.LABEL_VIEW, 0, 0);
        ta.recycle();
    }

    /**
     * Can be called again on the same view: the old path, paint and matrix are reset, but the old
     * bitmaps are recycled only when all three were present.
     */
    public void configure(ViewAttributes vAttrs, String strAttr, int rt) {
        rotation = rt;
        if (textPath != null) {
            textPath.reset();
        }
        textPath = new Path();
        if (textPaint != null) {
            textPaint.reset();
        }
        if (mMatrix != null) {
            mMatrix.reset();
        }
        mMatrix = new Matrix();
        if (leftBitmap != null && rightBitmap != null && mainBitmap != null) {
            mainBitmap.recycle();
            mainBitmap = null;
            leftBitmap.recycle();
            leftBitmap = null;
            rightBitmap.recycle();
            rightBitmap = null;
        }

        text = strAttr;

        // create text painter
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        int   textColor   = 0;

        String color = vAttrs.getColor();
        // Without a color starting with "#" the text color stays 0, which is fully transparent;
        // Color.parseColor throws IllegalArgumentException on a malformed value.
        if (color != null && color.startsWith("#")) {
            textColor = Color.parseColor(color);
        }
        // The text size is a fixed 24 pixels and is not read from the attributes.
        textPaint.setTextSize(24);
        textPaint.setColor(textColor);
        textPaint.setTypeface(TypefaceLoader.getTypeface(mContext, vAttrs.getFontName()));
  
        String label = vAttrs.getLabel();
        String bitmapPath = "drawable/" + label;
        int resID = mResources.getIdentifier(bitmapPath, null, mPackageName);
        mainBitmap = BitmapFactory.decodeResource(mResources, resID, decodeOptions);
        String left = vAttrs.getLeftSuffix();
        String right = vAttrs.getRightSuffix();
        // Side pieces load only when both suffixes are non-empty, named by substitution: label
        // "tag", left "tag_l", right "tag_r" gives "drawable/tag", then "drawable/tag_l", then
        // "drawable/tag_r".
        if (left != null && left.length() > 0 && right != null && right.length() > 0) {
            String leftPath = bitmapPath.replace(label, left);
            resID = mResources.getIdentifier(leftPath, null, mPackageName);
            leftBitmap = BitmapFactory.decodeResource(mResources, resID, decodeOptions);
            
            String rightPath = leftPath.replace(left, right);
            resID = mResources.getIdentifier(rightPath, null, mPackageName);
            rightBitmap = BitmapFactory.decodeResource(mResources, resID, decodeOptions);
        }

        Rect bounds = new Rect();
        textPaint.getTextBounds(strAttr, 0, strAttr.length(), bounds);
        float h = bounds.height();
        float w = bounds.width();
        if (rotation > 0) {
            // height of the unrotated background, used as the reference for scaling
            float bitmapHeight = mainBitmap.getHeight();
            // textWidth starts at the background height, the axis that turns horizontal after
            // rotation, and grows to the text width when the text is wider, capped by the screen
            // width minus both side heights minus 10. Screen 720, side heights 40, text 700 gives
            // a cap of 630, so textWidth is 630.
            float textWidth = bitmapHeight;
            if (w > textWidth) {
                if (leftBitmap != null && rightBitmap != null) {
                    textWidth = (w < screenWidth - leftBitmap.getHeight() - rightBitmap.getHeight() - 10 ? w : screenWidth
                            - leftBitmap.getHeight() - rightBitmap.getHeight() - 10);
                } else {
                    textWidth = (w > screenWidth - 10 ? screenWidth - 10 : w);
                }
            }
            mMatrix.setRotate(-rotation);
            mainBitmap = Bitmap.createBitmap(mainBitmap, 0, 0, mainBitmap.getWidth(),
                    mainBitmap.getHeight(), mMatrix, false);
            // Background height 100 with textWidth 630 gives 6.3, applied to x only. If the cap
            // falls below the background height, the factor is under 1, nothing is stretched and
            // scaleMatrix keeps its earlier value.
            float scaleFactor = textWidth / bitmapHeight;
            if (scaleFactor >= 1) {
                Matrix downloadScaleMatrix = new Matrix();
                downloadScaleMatrix.setScale(scaleFactor, 1);
                if (scaleMatrix != null) {
                    scaleMatrix.reset();
                }
                scaleMatrix = downloadScaleMatrix;
                mainBitmap = Bitmap.createBitmap(mainBitmap, 0, 0, mainBitmap.getWidth(),
                        mainBitmap.getHeight(), downloadScaleMatrix, false);
            }
            if (leftBitmap != null && rightBitmap != null) {
                leftBitmap = Bitmap.createBitmap(leftBitmap, 0, 0, leftBitmap.getWidth(),
                        leftBitmap.getHeight(), mMatrix, false);
                rightBitmap = Bitmap.createBitmap(rightBitmap, 0, 0, rightBitmap.getWidth(),
                        rightBitmap.getHeight(), mMatrix, false);
                // The path runs at half the background height plus a third of the text height and
                // spans only the background, so centered text sits over it, after the left piece.
                textPath.moveTo(leftBitmap.getWidth(), mainBitmap.getHeight() / 2 + h / 3);
                textPath.lineTo(leftBitmap.getWidth() + mainBitmap.getWidth(),
                        mainBitmap.getHeight() / 2 + h / 3);
            } else {
                textPath.moveTo(0, mainBitmap.getHeight() / 2 + h / 3);
                textPath.lineTo(mainBitmap.getWidth(), mainBitmap.getHeight() / 2 + h / 3); 
            }
        } else {
            // Upright case: a vertical path near the middle of the background, so the text runs
            // top to bottom; no stretch is applied and scaleMatrix is left as it was.
            textPath.moveTo((mainBitmap.getWidth() - h) / 2, 0);
            textPath.lineTo((mainBitmap.getWidth() - h) / 2, mainBitmap.getHeight());
        }
        requestLayout();
        invalidate();
    }

    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * Null until a rotated configure stretches by a factor of at least 1; the next such call
     * resets this instance and replaces it.
     */
    public Matrix getScaleMatrix() {
        return scaleMatrix;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotated: left piece, background and right piece sit side by side at y 0. Upright: only
        // the right piece is drawn, below the background.
        if (rotation > 0) {
            if (rightBitmap != null && leftBitmap != null) {
                canvas.drawBitmap(leftBitmap, 0, 0, new Paint());
                canvas.drawBitmap(mainBitmap, leftBitmap.getWidth(), 0, new Paint());
                canvas.drawBitmap(rightBitmap, leftBitmap.getWidth() + mainBitmap.getWidth(), 0, new Paint());
                canvas.drawTextOnPath(text, textPath, 0, 0, textPaint);
            } else {
                canvas.drawBitmap(mainBitmap, 0, 0, new Paint());
                canvas.drawTextOnPath(text, textPath, 0, 0, textPaint);
            }
        } else {
            canvas.drawBitmap(mainBitmap, 0, 0, new Paint());
            if (rightBitmap != null && leftBitmap != null) {
                canvas.drawBitmap(rightBitmap, 0, mainBitmap.getHeight(), new Paint());
            }
            canvas.drawTextOnPath(text, textPath, 0, 0, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size always comes from the bitmaps, matching the
        // arrangement used in onDraw.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width;
        int height;
        if (rotation > 0) {
            width = mainBitmap.getWidth();
            height = mainBitmap.getHeight();
            if (rightBitmap != null && leftBitmap != null) {
                width = width + rightBitmap.getWidth() + leftBitmap.getWidth();
            }
        } else {
            width = mainBitmap.getWidth();
            height = mainBitmap.getHeight();
            if (rightBitmap != null && leftBitmap != null) {
                height += rightBitmap.getHeight();
            }
        }
        contentWidth = width;
        contentHeight = height;
        setMeasuredDimension(contentWidth, contentHeight);
    }
}
