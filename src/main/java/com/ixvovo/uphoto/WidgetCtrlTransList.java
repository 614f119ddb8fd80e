/*
 * Keeps an ordered stack of movable stamp widgets over an edited photo. The photo is drawn into
 * the image rectangle and each widget is drawn over it in list order, so the last entry is the
 * topmost. Single-touch events go from the top down to the first widget that accepts them, and on
 * ACTION_DOWN that widget is moved to the end. Multi-touch events go only to the top widget.
 * Raising a widget hides every other widget's controls and requeues a delayed handler message.
 * save and restore keep a cloned snapshot of the list, and saveToBitmap renders the photo at its
 * own pixel size.
 */
package com.ixvovo.uphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.ixtanex.selfportrait.util.ToastUtil;
import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetCtrlTransList implements WidgetCtrlTrans.OnButtonClickListener{
    private List<WidgetCtrlTrans> mListWidget = null;
    /**
     * Limits addWidget(Bitmap,float) and onCopyClick; the positioned addWidget does not check this
     * count.
     */
    private static final int MAX_STAMP_SIZE = 10;
    private static WidgetCtrlTransList sInstance = null;

    /**
     * Created lazily on first call; destroyInstance releases its bitmaps, and the next call builds
     * a fresh instance.
     */
    public static WidgetCtrlTransList getInstance(){
        if(null == sInstance){
            sInstance = new WidgetCtrlTransList();
        }
        return sInstance;
    }

    public static void destroyInstance(){
        if(null != sInstance){
            sInstance.recycle();
            sInstance = null;
        }
    }
    private static final int DLY_HIDE_CTRL = 2000;//延时两秒消失
    private static final int MSG_HIDE_CTRL = 0;//消息
    /**
     * The no-argument Handler binds to the looper of the thread creating this object, so the
     * instance must be built on a looper thread.
     */
    private Handler mHandler = new DispHandler();
    private Bitmap mBmpCtrl = null;
    private Bitmap mBmpDel = null;
    private Bitmap mBmpCpy = null;

    private RectF mRectImagCanv = null;//声明了两个RectF
    private RectF mRectCtrlCanv = null;
    private Matrix mMat = null;

    /**
     * Flag mask 0 clears nothing; anti-aliasing and bitmap filtering are added to whatever canvas
     * uses it.
     */
    private PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private List<WidgetCtrlTrans> mSavedWidget = null;//保存编辑操作
    private Paint mPaint;
    public Bitmap mEditBmp;//编辑图片bmp

    public WidgetCtrlTransList(){//构造函数初始化
        mListWidget = new ArrayList<WidgetCtrlTrans>();
        mSavedWidget = new ArrayList<WidgetCtrlTrans>();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mMat = new Matrix();
    }

    public void setControllers(Bitmap controller,Bitmap delete,Bitmap copy){//设置控制图片
        mBmpCtrl = controller ;
        mBmpDel = delete;
        mBmpCpy = copy;
    }

    /**
     * The rect is stored for widgets added later and pushed to every existing one.
     */
    public void setImageDispRect(RectF rect){
        mRectImagCanv = rect;
        if(null == mListWidget || mListWidget.size() < 1){
            return;
        }
        for(WidgetCtrlTrans widget : mListWidget){
            widget.setImagDispRect(mRectImagCanv);
        }
    }

    public void setCtrlDispRect(RectF rect){
        mRectCtrlCanv = rect;
        if(null == mListWidget || mListWidget.size() < 1){
            return;
        }
        for(WidgetCtrlTrans widget : mListWidget){
            widget.setDisplayRect(mRectCtrlCanv);
        }
    }

    public synchronized void loadImage(Bitmap bmp){
        mEditBmp = bmp;
    }

    public void addWidget(Bitmap display,float scale){ //贴图或者文字  中间区域
//		当前编辑的图片加入到链表中去！
        if(this.getCount()>= MAX_STAMP_SIZE){
            Context c = AppConfig.getInstance().appContext;
            String msg = c.getString(R.string.edt_tst_stamp_exceed_limit);
            msg = String.format(msg, MAX_STAMP_SIZE);
            ToastUtil.showShortToast(c, msg);
        }
        else{
            WidgetCtrlTrans widget = new WidgetCtrlTrans(display,mBmpCtrl,mBmpDel,mBmpCpy);//构造函数的参数都已经确定，因为初始化赋值了一次
            widget.scale(scale,scale);
            widget.mCenterLoad = true; // 第一次加入显示需要居中显示。
            if(mRectImagCanv != null){
                widget.setImagDispRect(mRectImagCanv);//设置图片显示区域
            }
            if(mRectCtrlCanv != null){
                widget.setDisplayRect(mRectCtrlCanv);
            }
            widget.setOnDeleteClickListener(this);
            mListWidget.add(widget);
            // The widget is already in the list, so showCtrl removes it and re-appends it, leaving
            // it topmost with controls shown.
            showCtrl(widget, true);//显示拖动缩放的相关小组件！
        }
    }

    public void addWidget(Bitmap display,RectF point,int degreen){//按指定位置和角度加入，不带删除按钮

        // Passes no delete bitmap, so only this widget gets no delete button.
        WidgetCtrlTrans widget = new WidgetCtrlTrans(display,mBmpCtrl,null,mBmpCpy);
        widget.mCenterLoad = false;
        if(mRectImagCanv != null){
            widget.setImagDispRect(mRectImagCanv);
        }
        if(mRectCtrlCanv != null){
            widget.setDisplayRect(mRectCtrlCanv);
        }
        widget.setInitPosition(point,degreen);
        widget.setOnDeleteClickListener(this);
        mListWidget.add(widget);
        showCtrl(widget, true);
    }

    //显示或隐藏最上层部件的控制组件
    public void showCtrl(boolean bShow){
        // Acts only on the last (topmost) entry and restarts the delayed message whether showing
        // or hiding.
        if(null == mListWidget || mListWidget.size() < 1){
            return;
        }
        int nCount = mListWidget.size();
        WidgetCtrlTrans topWidget = mListWidget.get(nCount - 1);
        topWidget.showCtrl(bShow,bShow);
        mHandler.removeMessages(MSG_HIDE_CTRL);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_CTRL, DLY_HIDE_CTRL);
    }

    public void removeTopWidget(){
        if(null == mListWidget || mListWidget.size() < 1){
            return;
        }
        int nCount = mListWidget.size();
        // Drops the last entry without touching any other widget's controls.
        mListWidget.remove(nCount - 1);
    }
    public int getCount(){
        return mListWidget == null?0:mListWidget.size();
    }
    public void reset(){
        // Clears only the active list; any snapshot taken by save is kept.
        mListWidget.clear();
    }

    public void draw(Canvas canvas){//重点
        if(null == mListWidget){
            return;
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if(mRectImagCanv != null && mEditBmp != null){
            canvas.drawBitmap(mEditBmp, null, mRectImagCanv, mPaint);
            // The clip is set after the photo is drawn, so widgets are cut to the image area;
            // callers keep it from persisting by saving and restoring the canvas.
            canvas.clipRect(mRectImagCanv);
        }
        for(WidgetCtrlTrans widget : mListWidget){
            widget.draw(canvas);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent event) {//重点
        if(null == mListWidget || mListWidget.size() < 1){
            return false;
        }
        boolean bHandled = false;
        int length = mListWidget.size();
        if(event.getPointerCount() == 1){ //单点
            // Scanning from the end gives the topmost widget the first chance at the event.
            for(int i= length - 1; i >= 0;i--){
                WidgetCtrlTrans focusedWidget = mListWidget.get(i);
                if(focusedWidget.dispatchTouchEvent(event)){//拖动的事件和拉伸的事件？旋转
                    bHandled = true;
                    switch(event.getAction()){ //单点事件的处理——拖动 旋转 缩放，这个是单点事件，需要进行操作，整个显示部件与图片等所有！
                        case MotionEvent.ACTION_DOWN:
                            // ACTION_DOWN raises the accepting widget to the top and shows its
                            // controls.
                            showCtrl(focusedWidget, true);
                            break;
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_UP:
                            break;
                    }
                    // Stops after the first accepting widget, so widgets beneath it never see the
                    // event.
                    break;
                }
            }
        }
        else{ //多点事件的处理，缩放，旋转操作
            // The top widget gets every multi-pointer event wherever the pointers are.
            WidgetCtrlTrans focusedWidget = mListWidget.get(length - 1);
            if(focusedWidget.dispatchTouchEvent(event)){
                focusedWidget.showCtrl(false,true);//把拖动的那个框框显识
                bHandled = true;
            }
        }
        return bHandled;
    }

    /**
     * Raising reorders the list: with [A,B,C], raising A gives [B,C,A]. If the widget was not in
     * the list, remove does nothing and it is simply appended.
     */
    private void showCtrl(WidgetCtrlTrans widget,boolean bShow){
        if(bShow){
            mListWidget.remove(widget);
            for(WidgetCtrlTrans w : mListWidget){
                w.showCtrl(false,false);
            }
            mListWidget.add(widget);
            widget.showCtrl(true,true);
            mHandler.removeMessages(MSG_HIDE_CTRL);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_CTRL, DLY_HIDE_CTRL);
        }
        else{
            widget.showCtrl(false,false);
        }
    }

    /**
     * Being static, it holds no reference to the list. It consumes MSG_HIDE_CTRL with no further
     * action and passes other codes to Handler.
     */
    private static class DispHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_HIDE_CTRL:
                    break;
                default: super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onDeleteClick(WidgetCtrlTrans w) {
        // Invoked by the widget's delete button; the widget is removed from the stack.
        mListWidget.remove(w);
    }

    @Override
    public void onCopyClick(WidgetCtrlTrans w) {
        // At the limit, the source widget's controls stay visible and a toast explains why nothing
        // was copied.
        if(this.getCount() >= MAX_STAMP_SIZE){
            w.showCtrl(true, true);
            Context c = AppConfig.getInstance().appContext;
            String msg = c.getString(R.string.edt_tst_stamp_exceed_limit);
            msg = String.format(msg, MAX_STAMP_SIZE);
            ToastUtil.showShortToast(c, msg);
        }
        else{
            w.showCtrl(false, false);
            WidgetCtrlTrans cpy = w.clone();
            // The clone is offset by 50 on each axis, the three ensure checks run in this order,
            // and the clone is appended as the topmost entry.
            cpy.move(50,50);
            cpy.ensureWidgetPosition();
            cpy.ensureCtrlInDisplay();
            cpy.ensureCtrlPosition();
            mListWidget.add(cpy);
            cpy.showCtrl(true, true);
        }
    }

    /**
     * mat fits a width×height rect centred into mRectCtrlCanv, and its inverse maps control space
     * back to output pixels. For example, 1000×500 into a 500×500 rect gives scale 0.5 and a 125
     * shift down; the inverse scales by 2 and shifts 125 up. Requires mRectCtrlCanv to be set.
     */
    public void compose(Canvas canvas,int width,int height){//点击保存之后则合成 bitmap,描点到底图上
        if(null == mListWidget || mListWidget.size() < 1){
            return;
        }
        // Controls are hidden first so they do not end up in the composed image.
        this.showCtrl(false);
        Matrix mat = new Matrix();
        RectF bmpRect = new RectF(0,0,width,height);//新建一个矩形，得到原始bitmap
        mat.setRectToRect(bmpRect, mRectCtrlCanv, Matrix.ScaleToFit.CENTER);//计算矩阵数值
        Matrix matInv = new Matrix();
        mat.invert(matInv);
        // save and restore undo both the concat and the clip that draw applies.
        canvas.save();
        canvas.concat(matInv);//得到底图尺寸
        this.draw(canvas);
        canvas.restore();
    }

    /**
     * Requires mEditBmp and mRectImagCanv to be set. FILL maps the image rect onto the whole
     * bitmap: a 500×300 rect at (100,200) into 2000×1200 gives scale 4 and a shift of (-400,-800),
     * so the photo fills the output at its own size.
     */
    public Bitmap saveToBitmap(){
        showCtrl(false);//不显示控制控件
        int width = mEditBmp.getWidth();
        int height = mEditBmp.getHeight();//新建bitmap，得到位置
        Matrix matrix = new Matrix();
        RectF rectBmp = new RectF(0, 0, width, height);
        matrix.setRectToRect(mRectImagCanv, rectBmp, Matrix.ScaleToFit.FILL);
        // ARGB_8888 uses 4 bytes per pixel, so the output needs width × height × 4 bytes.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);//描点，bitmap的写入操作
        canvas.setDrawFilter(mDrawFilter);
        canvas.setMatrix(matrix);
        draw(canvas);
        return bmp;
    }

    /**
     * Recycles the control bitmaps and the edited photo, so none of them may be drawn after
     * destroyInstance.
     */
    private void recycle(){
        if(null != mListWidget){
            mListWidget.clear();
            mListWidget = null;
        }
        if(null != mBmpCtrl){
            mBmpCtrl.recycle();
            mBmpCtrl = null;
        }
        if(null != mBmpDel){
            mBmpDel.recycle();
            mBmpDel = null;
        }
        if(null != mBmpCpy){
            mBmpCpy.recycle();
            mBmpCpy = null;
        }
        if(null != mEditBmp){
            mEditBmp.recycle();
            mEditBmp = null;
        }
    }

    /**
     * The snapshot holds clones, so later edits to the active widgets do not change it.
     */
    public void save(){
        mSavedWidget.clear();
        for(WidgetCtrlTrans w : this.mListWidget){
            mSavedWidget.add(w.clone());
        }
    }

    /**
     * Moves the snapshot objects themselves into the active list and empties the snapshot. A
     * second restore without a new save therefore leaves the list empty.
     */
    public void restore(){
        mListWidget.clear();
        for(WidgetCtrlTrans w : this.mSavedWidget){
            mListWidget.add(w);
        }
        mSavedWidget.clear();
    }
}
