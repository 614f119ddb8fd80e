/*
 * Shows an image scaled to fit and lets the user draw add strokes (blue) or remove strokes (red)
 * in view coordinates. After each stroke, a background job renders the strokes into a mask one
 * quarter the image's size and passes it, with the full image, to SmartCutEngine. The engine
 * returns contours as flat x,y int arrays in image coordinates, which become dashed white paths
 * drawn through the display matrix. On construction the image is loaded into the engine and face
 * detection seeds a first add mask. If no face is found, a toast appears through the handler.
 * doFaceCut and doSmartCut are synchronized on the view, so the two never run at once, and
 * mContourPath is written by these jobs and read by onDraw.
 */
package com.ixvovo.ucomm.smartcut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ixtanex.hz.selfportrait.detect.FaceDetect;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixtanex.selfportrait.util.Util;
import com.ixtanex.smartcut.SmartCutEngine;
import com.ixvovo.ucam.R;

public class SmartCutView extends View {
    private static final boolean DISPLAY_TIME = false;
    private static final int NOFACE = 1;
    private static final int PEN_WIDTH = 8; // 画笔的宽度
    private static final int CONTOUR_WIDTH = 2; 
    private static final int DASH_WIDTH = 5;
    /**
     * Screen pixels a finger must move on either axis before a move is added to the stroke.
     */
    private static final float TOUCH_TOLERANCE = 4;
    
    private SmartCutEngine mEngine = SmartCutEngine.getInstance();
    /**
     * Chooses which path receives strokes and whether the engine is asked to add or remove region.
     */
    private boolean mIsAddPath = true;
    private Bitmap mBmpImage = null; // 原始图像
    /**
     * Maps image pixels to view pixels; it is rebuilt on every size change.
     */
    private Matrix mMatImage = new Matrix(); // 用于显示的转换矩阵
    private boolean mbMultiThread = false; // 是否开启多线程
    private int mCostTime = 0; // 处理时间（毫秒），目前未开启
    private Paint mPaintTime = null;
    private Paint mViewPaint; // 背景画笔
    
    private Path mAddPath = null;
    private Paint mAddPaint;
    
    private Path mDelPath = null;
    private Paint mDelPaint;
    
    /**
     * Always aliases mAddPath or mDelPath, so drawing into it grows the selected mode's path.
     */
    private Path mCurPath = null;
    /**
     * Last accepted touch point; touch_move uses it as the curve control point.
     */
    private float mX, mY;
    
    private Paint mContourPaint = null;
    /**
     * One path per contour in image coordinates, replaced wholesale after each engine call.
     */
    private Path[] mContourPath = null;
    private int mContourPhase = 0;
    private float[] mContourDash = null;
    
    private FaceInfo mFace = null;

    private Paint mInAddPaint; // 添加轮廓
    private Paint mInDelPaint; // 去掉轮廓
    private Handler mHandler;
    private String mMsg;
    /**
     * Set only in onSizeChanged, so onDraw needs a size pass before it runs.
     */
    RectF viewRect;
    public SmartCutView(Context context, Bitmap image) {
        super(context);
        mBmpImage = image;
        
        mAddPath = new Path();
        mDelPath = new Path();
        
        // Called before any touch so mCurPath is never null.
        setMode(true);
        mEngine.loadImage(image);
        DisplayMetrics disp = context.getResources().getDisplayMetrics();
        int penWidth = DensityUtil.dip2px(context, PEN_WIDTH);
        int contourWidth = DensityUtil.dip2px(context, CONTOUR_WIDTH);

        // Contours are drawn in image pixels and then shrunk by the display matrix, so widths are
        // scaled up first. For example, a 2000x1000 image on a 1000x1000 screen gives scale 2, and
        // a 4 px contour width becomes 8 image pixels. The int field truncates any fraction.
        float scaleX = (float)mBmpImage.getWidth() / disp.widthPixels;
        float scaleY = (float)mBmpImage.getHeight() / disp.heightPixels;
        float scale = Math.max(scaleX, scaleY);
        contourWidth *= scale;
        float dashWidth = DensityUtil.dip2px(context, DASH_WIDTH);        
        mContourDash = new float[]{ dashWidth*scale, dashWidth*scale};
        
        mViewPaint = new Paint();
        mViewPaint.setAntiAlias(true);
        mViewPaint.setDither(true);
        mViewPaint.setColor(Color.TRANSPARENT);
        mViewPaint.setStrokeJoin(Paint.Join.ROUND);
        mViewPaint.setStrokeCap(Paint.Cap.ROUND);
        mViewPaint.setStrokeWidth(penWidth);

        mAddPaint = new Paint();
        mAddPaint.setAntiAlias(true);
        mAddPaint.setDither(true);
        mAddPaint.setColor(Color.BLUE);
        mAddPaint.setStyle(Paint.Style.STROKE);
        mAddPaint.setStrokeJoin(Paint.Join.ROUND);
        mAddPaint.setStrokeCap(Paint.Cap.ROUND);
        mAddPaint.setStrokeWidth(penWidth);
        
        mDelPaint = new Paint();
        mDelPaint.setAntiAlias(true);
        mDelPaint.setDither(true);
        mDelPaint.setColor(Color.RED);
        mDelPaint.setStyle(Paint.Style.STROKE);
        mDelPaint.setStrokeJoin(Paint.Join.ROUND);
        mDelPaint.setStrokeCap(Paint.Cap.ROUND);
        mDelPaint.setStrokeWidth(penWidth);
        
        mContourPaint =  new Paint();
        mContourPaint.setStyle(Paint.Style.STROKE);
        mContourPaint.setColor(Color.WHITE);
        mContourPaint.setStrokeWidth(contourWidth);
        mContourPaint.setPathEffect(new DashPathEffect(mContourDash, mContourPhase));
        
        mPaintTime = new Paint();        
        mPaintTime.setTextSize(24.0f);
        mPaintTime.setColor(Color.RED);
        
        mInAddPaint = new Paint();
        // Add and remove strokes differ in the mask only by colour and alpha: near-opaque
        // near-white versus half-transparent grey. Width 12 is applied in mask canvas units, not
        // dp.
        mInAddPaint.setColor(Color.argb(250, 250, 250, 250));
        mInAddPaint.setStyle(Paint.Style.STROKE);
        mInAddPaint.setStrokeJoin(Paint.Join.ROUND);
        mInAddPaint.setStrokeCap(Paint.Cap.ROUND);
        mInAddPaint.setStrokeWidth(12);

        mInDelPaint = new Paint();
        mInDelPaint.setColor(Color.argb(128, 128, 128, 128));
        mInDelPaint.setStyle(Paint.Style.STROKE);
        mInDelPaint.setStrokeJoin(Paint.Join.ROUND);
        mInDelPaint.setStrokeCap(Paint.Cap.ROUND);
        mInDelPaint.setStrokeWidth(12);
        // Created on the thread building the view, so the NOFACE message from the background job
        // shows its toast on that thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case NOFACE:
                        Toast.makeText(getContext(), R.string.auto_smartcut_wrong, Toast.LENGTH_LONG).show();
                        break;
                    default: break;
                }
            }
        };
        
        mMsg = getResources().getString(R.string.operate_wait);
        // Runs the face seeding off the calling thread, then posts a redraw so the first contour
        // appears.
        Util.startBackgroundJob((Activity)getContext(), 
                null, mMsg, 
                new Runnable() {
                    public void run() {
                        doFaceCut();
                        postInvalidate();
                    }
                }, mHandler);
    }
    
    /*
     * 设置处理模式，true：添加前景，false：删除前景
     */
    public void setMode(boolean bAdd) {
        // Switching mode keeps both paths; only the target of new touch points changes.
        mIsAddPath = bAdd;
        if (bAdd) {
            mCurPath = mAddPath;
        } else {
            mCurPath = mDelPath;
        }
    }
    
    /**
     * 设置是否开启多线程加速处理
     * @param bMultithread 是否开启多线程
     */
    public void useMultiThread(boolean bMultithread) {
        mbMultiThread = bMultithread;
    }

    /** 
     * 重置编辑轨迹，相当于重来一次
     */
    public void reset() {
        mEngine.reset(mBmpImage);
        // New Path objects leave mCurPath pointing at the old one, so setMode(true) below re-aims
        // it.
        mAddPath = new Path();
        mDelPath = new Path();
        
        mContourPath = null;
        
        setMode(true);
        invalidate();
    }
    
    /**
     * 保存功能未实现
     * @return 总是返回null
     */
    public Uri save(int backType) {
        return null;
    }
    
    /**
     * CENTER keeps the aspect ratio. For example, an 800x600 image in a 400x400 view scales by 0.5
     * to 400x300 and sits 50 px from the top.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RectF bmp = new RectF(0, 0, mBmpImage.getWidth(), mBmpImage.getHeight());
        RectF view = new RectF(0, 0, w, h);
        viewRect = new RectF(0, 0, w, h);
        mMatImage = new Matrix();
        mMatImage.setRectToRect(bmp, view, Matrix.ScaleToFit.CENTER);
    }

    protected void onDraw(Canvas canvas) {
        // Paints in layers: transparent fill, image, contours in image space, then live strokes in
        // view space.
        canvas.drawRect(viewRect, mViewPaint);
        canvas.drawBitmap(mBmpImage, mMatImage, null);
        
        if (mContourPath!=null && mContourPath.length>0) {
            canvas.save();
            // Contour points are image coordinates, so the image matrix is concatenated only for
            // them and restored afterwards.
            canvas.concat(mMatImage);
            for (Path contourPath : mContourPath) {
                if (contourPath!=null) {
                    canvas.drawPath(contourPath, mContourPaint);
                }
            }
            canvas.restore();
        }
        
        // Strokes were recorded in view coordinates, so they are drawn without the matrix.
        canvas.drawPath(mAddPath, mAddPaint);
        canvas.drawPath(mDelPath, mDelPaint);
    }

    protected void touch_start(float x, float y) {
        mCurPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    protected void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Small moves are dropped and the curve ends at the midpoint. From (10,10), a move to
        // (12,11) is ignored, while (16,10) adds quadTo(10,10,13,10).
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mCurPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }

    protected void touch_up() {
        // Closes the stroke at the last accepted point before handing it to the engine.
        mCurPath.lineTo(mX, mY);
        Util.startBackgroundJob((Activity)getContext(), 
                null, mMsg, 
                new Runnable() {
                    public void run() {
                        long startTime = System.currentTimeMillis();
                        doSmartCut(mbMultiThread);
                        mCostTime = (int)(System.currentTimeMillis() - startTime);
                        // Clears the whole path of the current mode once the cut is done, so
                        // normally only the newest stroke reaches the next mask.
                        mCurPath.reset();
                        postInvalidate();
                    }
                }, getHandler());
    }
    
    /**
     * 中断当前绘制
     */
    protected void touch_reset() {
        // Discards every stroke in the current mode's path, not only the last one.
        mCurPath.reset();
    }

    /**
     * Builds an add mask from face landmarks and runs one engine pass. Returns true only when
     * contours come back.
     */
    private synchronized boolean doFaceCut() {
        FaceDetect detect = new FaceDetect();
        detect.initialize();
        FaceInfo[] faces = detect.dectectFeatures(mBmpImage);
        // With no face, the toast is requested and mContourPath stays as it was.
        if (faces==null || faces.length<1) {
            mHandler.sendEmptyMessage(NOFACE);
            return false;
        }
        detect.uninitialize();
        
        FaceInfo face = faces[0];
        mFace = face;
        
        // The mask is a quarter of the image on each side, so a 1200x1600 image gives a 300x400
        // mask; odd sizes are truncated.
        Bitmap inPath = Bitmap.createBitmap(mBmpImage.getWidth()/4, mBmpImage.getHeight()/4, Bitmap.Config.ARGB_8888);
        Canvas inCanvas = new Canvas(inPath);
        Matrix mat = new Matrix();
        // Face coordinates are in image pixels, so a 0.25 scale lets the helpers draw them
        // directly into the mask.
        mat.setScale(0.25f, 0.25f);
        inCanvas.setMatrix(mat);
        
        // Marks the inner face oval, the three hair boxes, the shoulder oval, then the lines down
        // to the image bottom.
        drawFaceCut1(face, inCanvas);
        drawFaceCut4(face, inCanvas);
        drawFaceCut2(face, inCanvas);
        drawFaceCut3(face, inCanvas);
        
        int[][] contour = mEngine.doSmartCut(inPath, mBmpImage, 
                SmartCutEngine.Mode.CUT_REGION_ADD, mbMultiThread);
        
        if (contour!=null) {
            // Each entry holds x0,y0,x1,y1 and so on. A length of 6 gives moveTo(p0,p1),
            // lineTo(p2,p3) and lineTo(p4,p5), and a trailing odd value is ignored. Null entries
            // become empty paths.
            mContourPath = new Path[contour.length];
            for (int i=0; i<mContourPath.length; i++) {
                mContourPath[i] = new Path();
                int[] points = contour[i];
                if (points != null) {
                    mContourPath[i].moveTo(points[0], points[1]);
                    for (int j=1; j<(points.length/2); j++) {
                        mContourPath[i].lineTo(points[j*2], points[j*2 + 1]);
                    }
                }
            }
        }

        inPath.recycle();
        
        return contour!=null;
    }
    
    /**
     * Uses the middle half of the face box, full height. A face from x=100 to 300 gives an oval
     * from 150 to 250.
     */
    private void drawFaceCut1(FaceInfo face, Canvas canvas) {
        RectF rect = new RectF();
        rect.left = face.face.left + face.face.width()/4;
        rect.right = face.face.right - face.face.width()/4;
        rect.top = face.face.top;
        rect.bottom = face.face.bottom;
        
        canvas.drawOval(rect, mInAddPaint);
    }

    /**
     * Spans the face width plus a quarter on each side, from the chin down one face height,
     * clamped to the image bottom, and then drops its top by a quarter. For a face bottom of 500,
     * height 240 and image height 1000, the oval spans y 560 to 740.
     */
    private void drawFaceCut2(FaceInfo face, Canvas canvas) {
        RectF rect = new RectF();

        rect.left = face.face.left - face.face.width()/4;
        rect.right = face.face.right + face.face.width()/4;
        rect.top = face.face.bottom;
        rect.bottom = face.face.bottom + face.face.height();
        if (rect.bottom > mBmpImage.getHeight()) {
            rect.bottom = mBmpImage.getHeight();
        }
        rect.top += (rect.height()/4);
        
        canvas.drawOval(rect, mInAddPaint);
    }
    
    /**
     * Recomputes the oval from drawFaceCut2 and draws a V from its lower corners to the image's
     * bottom centre. If the oval was clamped to the bottom, both lines run along that edge.
     */
    private void drawFaceCut3(FaceInfo face, Canvas canvas) {
        RectF rect = new RectF();

        rect.left = face.face.left - face.face.width()/4;
        rect.right = face.face.right + face.face.width()/4;
        rect.top = face.face.bottom;
        rect.bottom = face.face.bottom + face.face.height();
        if (rect.bottom > mBmpImage.getHeight()) {
            rect.bottom = mBmpImage.getHeight();
        }
        rect.top += (rect.height()/4);

        float[] lines = new float[]{rect.left, rect.bottom, rect.centerX(), mBmpImage.getHeight(),
                rect.centerX(), mBmpImage.getHeight(), rect.right, rect.bottom};
        
        canvas.drawLines(lines, mInAddPaint);
    }
    
    /**
     * Reads hair entries 0 to 2, so FaceInfo must supply at least three.
     */
    private void drawFaceCut4(FaceInfo face, Canvas canvas) {
        canvas.drawRect(face.hair[0], mInAddPaint);
        canvas.drawRect(face.hair[1], mInAddPaint);
        canvas.drawRect(face.hair[2], mInAddPaint);
    }
    
    private synchronized void doSmartCut(boolean bMultithread) {
        Bitmap inPath = Bitmap.createBitmap(mBmpImage.getWidth()/4, mBmpImage.getHeight()/4, Bitmap.Config.ARGB_8888);
        Canvas inCanvas = new Canvas(inPath);
        RectF bmpRect = new RectF(0, 0, mBmpImage.getWidth(), mBmpImage.getHeight());
        // The strokes are in view space, so the displayed image rectangle is mapped onto the whole
        // mask. For an 800x600 image shown at 400x300, 50 px from the top, a view point (200,200)
        // lands at mask (100,75).
        mMatImage.mapRect(bmpRect);
        
        RectF pathRect = new RectF(0, 0, inPath.getWidth(), inPath.getHeight());
        Matrix mat = new Matrix();
        mat.setRectToRect(bmpRect, pathRect, Matrix.ScaleToFit.FILL);
        inCanvas.setMatrix(mat);
        inCanvas.drawPath(mAddPath, mInAddPaint);
        inCanvas.drawPath(mDelPath, mInDelPaint);
        
        int[][] contour = mEngine.doSmartCut(inPath, mBmpImage, 
                mIsAddPath ? SmartCutEngine.Mode.CUT_REGION_ADD : SmartCutEngine.Mode.CUT_REGION_REMOVE, bMultithread);
        if (contour!=null) {
            mContourPath = new Path[contour.length];
            for (int i=0; i<mContourPath.length; i++) {
                mContourPath[i] = new Path();
                int[] points = contour[i];
                if (points != null) {
                    mContourPath[i].moveTo(points[0], points[1]);
                    for (int j=1; j<(points.length/2); j++) {
                        mContourPath[i].lineTo(points[j*2], points[j*2 + 1]);
                    }
                }
            }
        }
        inPath.recycle();
    }
    
    public void getCutBitmap(Bitmap bitmap) {
    	// The activity passes a bitmap of the original image's size, pre-filled white, and the
    	// engine writes the cut into it.
    	mEngine.save(bitmap, 4);
    }
    
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
            default: break;
        }
        // Claiming every event keeps the gesture coming to this view. ACTION_CANCEL is ignored, so
        // an interrupted stroke stays in the path without a cut.
        return true;
    }
    
    public boolean onBackPressed() {
        boolean bCancel = false;
        // Only drops the contours and always returns false.
        if (mContourPath != null) {
            mContourPath = null;
        }
        
        return bCancel;
    }

}
