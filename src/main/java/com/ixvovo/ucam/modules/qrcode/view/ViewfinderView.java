/*
 * Draws the barcode-scanner overlay on top of the camera preview. It dims everything outside the
 * framing rectangle that CameraManager supplies. Inside that rectangle it draws either a decoded
 * result bitmap or a live scanning display: a two-pixel border, a pulsing horizontal line,
 * candidate points and a status string above the frame. Candidate points arrive through
 * addPossibleResultPoint, and both adding and drawing lock the point list, so the two can run on
 * different threads. onDraw shows the newest batch of points at full size and the previous batch
 * faded, and drawResultBitmap holds the result on screen until drawViewfinder or clearResultBitmap
 * clears it.
 */
package com.ixvovo.ucam.modules.qrcode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.modules.qrcode.camera.CameraManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation and result points.
 * 
 */
public final class ViewfinderView extends View {

    /**
     * Alpha steps for the scanning line, one per frame. With 8 entries and an 80 ms redraw delay,
     * the fade pattern repeats about every 640 ms.
     */
    private static final int[] SCANNER_ALPHAS = { 0, 64, 128, 192, 255, 192, 128, 64 };
    
    private final Paint paint;
    private final int maskColor;
    private final int resultColor;
    private final int frameColor;
    private final int laserColor;
    private final int resultPointColor;
    private final int statusTextColor;
    /**
     * Index of the alpha for the next frame. The modulo in onDraw keeps it within 0..7.
     */
    private int scannerAlphaIndex;
    /**
     * When non-null, onDraw draws this bitmap over the frame instead of the scanning display, and
     * the mask uses resultColor.
     */
    private Bitmap resultBitmap;
    /**
     * Candidate points gathered since the last frame. onDraw swaps in a new empty list and keeps
     * the old one as the previous batch.
     */
    private List possibleResultPoints;
    /**
     * Previous batch, drawn faded on the next frame. It becomes null once a frame finds no new
     * points, so each batch is shown for at most two frames.
     */
    private List lastPossibleResultPoints;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for loading the status string in onDraw; the field is declared further down the
        // class.
        mContext = context;
        
        // Initialize these once for performance rather than calling them every time in onDraw().
        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        frameColor = resources.getColor(R.color.viewfinder_frame);
        laserColor = resources.getColor(R.color.viewfinder_laser);
        resultPointColor = resources.getColor(R.color.possible_result_points);
        scannerAlphaIndex = 0;
        // 5 is only the starting capacity; addPossibleResultPoint limits the size separately.
        possibleResultPoints = new ArrayList(5);
        lastPossibleResultPoints = null;
        statusTextColor = resources.getColor(R.color.status_text);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        // Without a framing rectangle there is nothing to place the overlay around, so nothing is
        // drawn and no further redraw is scheduled.
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The four rectangles tile the canvas around the frame: above, left, right and below. The
        // +1 on the right and bottom edges counts frame.right and frame.bottom as inside the
        // frame, so those pixels stay unmasked.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the result bitmap semi-transparently over the scanning rectangle
            paint.setAlpha(CURRENT_POINT_OPACITY);
            // The null source rect scales the whole bitmap into frame. The alpha of 0xA0 (160 of
            // 255) leaves the bitmap partly see-through.
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {

            // Draw a two pixel solid border around the framing rect
            paint.setColor(frameColor);
            // Top, left, right and bottom strips, each two pixels thick, using the same inclusive
            // right and bottom edges as the mask.
            canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
            canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
            canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
            canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

            // Draw a "laser scanner" line through the middle to show decoding is active
            paint.setColor(laserColor);
            // setAlpha has to follow setColor, because setColor replaces the alpha as well.
            paint.setAlpha(SCANNER_ALPHAS[scannerAlphaIndex]);
            scannerAlphaIndex = (scannerAlphaIndex + 1) % SCANNER_ALPHAS.length;
            // Example: a frame with top 100 and height 300 gives middle 250, so the line covers
            // rows 249 and 250.
            int middle = frame.height() / 2 + frame.top;
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 1, paint);

            // Points arrive in preview-image coordinates, so each one is scaled by the ratio of
            // the on-screen frame to the frame in the preview. For example, a 600-pixel frame over
            // a 300-pixel preview frame gives scaleX 2, which maps x=40 to frame.left+80.
            Rect previewFrame = CameraManager.get().getFramingRectInPreview();
            float scaleX = frame.width() / (float) previewFrame.width();
            float scaleY = frame.height() / (float) previewFrame.height();

            List currentPossible = possibleResultPoints;
            List currentLast = lastPossibleResultPoints;
            // An empty batch drops the previous one, so the faded points vanish one frame after
            // new points stop arriving.
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                // The list is swapped before drawing, so later addPossibleResultPoint calls fill
                // the new list while this one is read under its lock.
                possibleResultPoints = new ArrayList(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(CURRENT_POINT_OPACITY);
                paint.setColor(resultPointColor);
                synchronized (currentPossible) {
                    for (Iterator i = currentPossible.iterator(); i.hasNext();) {
                    	ResultPoint point = (ResultPoint) i.next();
                    	canvas.drawCircle(frame.left + (int) (point.getX() * scaleX),
                                          frame.top + (int) (point.getY() * scaleY),
                                          POINT_SIZE, paint);
                    }
                }
            }
            // The previous batch is drawn at half opacity (0x50) with a radius of 3.
            if (currentLast != null) {
                paint.setAlpha(CURRENT_POINT_OPACITY / 2);
                paint.setColor(resultPointColor);
                synchronized (currentLast) {
                    for (Iterator i = currentLast.iterator(); i.hasNext();) {
                    	ResultPoint point = (ResultPoint) i.next();
                    	canvas.drawCircle(frame.left + (int) (point.getX() * scaleX),
                                          frame.top + (int) (point.getY() * scaleY),
                                          POINT_SIZE / 2.0f, paint);
                    }
                }
            }

            // Request another update at the animation interval, but only
            // repaint the laser line,
            // not the entire viewfinder mask.
            postInvalidateDelayed(80L,
                    frame.left,
                    frame.top,
                    frame.right,
                    frame.bottom);

            String status = mContext.getString(R.string.text_tips_default_status);
            Paint text = new Paint();
            text.setColor(statusTextColor);
            // 按屏幕大小设置文字尺寸
            if (width <= 320) {
                text.setTextSize(18.0f);
            } else if (width > 320 && width <= 640) {
                text.setTextSize(27.0f);
            } else if (width > 640) {
                text.setTextSize(36.0f);
            }

            // The text is centred over the frame when it fits, otherwise centred on the whole
            // canvas, and clamped at 0 if it is wider than the canvas. For example, text 200 wide
            // over a frame with left 100 and width 400 starts at x 200.
            float textLen = text.measureText(status);
            float textLeft = (textLen > frame.width()) ? (width - textLen) / 2.0f
                    : (frame.left + (frame.width() - textLen) / 2.0f);
            if (textLeft < 0.0f) {
                textLeft = 0.0f;
            }
            text.setAntiAlias(true);
            text.setTypeface(Typeface.SANS_SERIF);
            Paint.FontMetrics fontMetrics = text.getFontMetrics();
            float textHeight = fontMetrics.descent - fontMetrics.ascent;
            // The baseline sits at half the frame's top offset (integer division) plus half the
            // text height, which places the text in the band above the frame.
            canvas.drawText(status, textLeft, frame.top / 2 + textHeight / 2.0f, text);
        }
    }

    /**
     * Returns to scanning mode. invalidate redraws the whole view, so the mask switches back to
     * maskColor.
     */
    public void clearResultBitmap() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Has the same effect as clearResultBitmap.
     */
    public void drawViewfinder() {
        clearResultBitmap();
    }

    /** Shows the decoded barcode's picture over the framing rectangle until drawViewfinder. */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    private Context mContext;
    /**
     * 0xA0 is 160 out of 255.
     */
    private static final int CURRENT_POINT_OPACITY = 0xA0;
    private static final float POINT_SIZE = 6.0f;
    
    /**
     * Adds the point under the list's lock. Once the list passes 20 entries, the oldest are
     * dropped so that only the newest 10 remain: at size 21, the first 11 are removed.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        List points = possibleResultPoints;
        synchronized (points) {
            points.add(point);
            int size = points.size();
            if (size > 20) {
                // trim it
                points.subList(0, size - 10).clear();
            }
        }
    }

}
