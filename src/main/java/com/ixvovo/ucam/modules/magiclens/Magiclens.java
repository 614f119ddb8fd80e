/*
 * Connects a camera module to the live filter effect. It owns the effect menu, finds the GL filter
 * view in the activity layout, and forwards settings, preview frames and capture requests to the
 * shared MagiclensGlRenderData singleton, which notifies the GL view as its only registered
 * observer. The menu reports changes back through the MenuChangeCallBack methods, and capture
 * results and menu visibility are passed on to the MagiclensCallback set by the owner. mIsEnable
 * tracks whether the GL view is shown, and mIsPreview tracks whether preview frames are passed on.
 * The constructor runs init, and unInit detaches the GL view and destroys the menu.
 */
package com.ixvovo.ucam.modules.magiclens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.modules.magiclens.filtershade.FilterResInfo;
import com.ixvovo.ucam.modules.magiclens.glprocess.GlFilterView;
import com.ixvovo.ucam.modules.magiclens.glprocess.SingleColorView;
import com.ixvovo.ucam.modules.magiclens.glprocess.TouchView;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensMenu;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;

public class Magiclens implements MagiclensMenu.MenuChangeCallBack {
    private static final String TAG = "Magiclens";

    public enum CaptureMode {
        OFF,
        SNAP,
        BURST
    }

    public interface MagiclensCallback {
        void addBuffer(boolean enter);
        void captureComplete(Bitmap bitmap, int targetWidth, int targetHeight);
        void effectMenuVisibleChanged(boolean isShow);
    }

    private MagiclensMenu mMagiclensMenu = null;
    private View mRootView;
    private GlFilterView mGlFilterView = null;
    private Context mContext = null;
    private MagiclensCallback mCallback = null;
    /**
     * True only after showEffectView(true); toggleEnable and getMagiclensInfo read it.
     */
    private boolean mIsEnable = false;
    /**
     * Set by the menu through isUploadPreview; while it is false, preview frames are dropped.
     */
    private boolean mIsPreview = true;
    /**
     * Effect that was active before a hold-to-show-original press, restored on release.
     */
    private String mLastEffectType;

    public Magiclens(Context context, ViewGroup viewGroup, int moduleId) {
        mContext = context;
        // The module id goes into the singleton before the menu and GL view are built.
        MagiclensGlRenderData.getInstance().setModuleId(moduleId);
        mMagiclensMenu = new MagiclensMenu(context, viewGroup, null, moduleId);
        mMagiclensMenu.setCallback(this);
        LogUtils.debug(TAG, "module is:", moduleId);
        init(viewGroup);
    }

    public void setCallback(MagiclensCallback callback) {
        mCallback = callback;
    }

    public void updateMangaMagiclensMenu() {
        // Loading finishes asynchronously. A null or empty result leaves the menu unchanged;
        // otherwise the filter map is filled before the grid is rebuilt from the same names.
        DownloadCenter.loadMangaFrame(mContext, new DownloadCenter.OnLoadCallback() {
            @Override
            public void onLoadComplete(String[] result) {
                if(result!=null && result.length>0){
                    LogUtils.debug(TAG,"result"+result+"..."+result.length);
                    FilterResInfo.initMangaFilterMap(result);
                    mMagiclensMenu.updateMagiclensGridview(result);
                }
            }
        });
    }

    private void init(ViewGroup motherView) {
        // A ViewStub is replaced by its layout on first inflate, so on later constructions the
        // stub is gone and the already inflated layout is looked up instead. The context must be
        // an Activity for either lookup.
        ViewStub vs = (ViewStub) ((Activity) mContext)
                .findViewById(R.id.magiclens_view_stub);
        if (vs != null) {
            mRootView = vs.inflate();
        } else {
            mRootView = ((Activity) mContext)
                    .findViewById(R.id.magiclens_layout);
        }

        mRootView.setVisibility(View.VISIBLE);

        mGlFilterView = (GlFilterView) mRootView
                .findViewById(R.id.camera_filter_view);
        TouchView glTouchView = (TouchView) mRootView
                .findViewById(R.id.camera_filter_touch_view);
        mGlFilterView.setTouchView(glTouchView);
        mGlFilterView.setMagiclens(this);

        SingleColorView singleColorView = (SingleColorView) mRootView
                .findViewById(R.id.camera_filter_single_color);
        mGlFilterView.setTouchImageview(singleColorView);

        // Clearing also resets the singleton's preview size, camera id, filter and frame data, so
        // each new instance starts from defaults with this GL view as the sole observer.
        MagiclensGlRenderData.getInstance().clearObserver();
        MagiclensGlRenderData.getInstance().addObserver(mGlFilterView);
    }

    public void unInit() {
        // Without this, the singleton would keep notifying this GL view after teardown.
        MagiclensGlRenderData.getInstance().clearObserver();
        if (mMagiclensMenu != null) {
            mMagiclensMenu.onDestroy();
        }
    }

    public void ShowOrHideLayout(boolean type, boolean visuable) {
        if (mMagiclensMenu != null) {
            mMagiclensMenu.ShowOrHideLinearLayout(type, visuable);
        }
    }

    public void ShowOrHideMagicLayout(boolean b) {
        if (mMagiclensMenu != null) {
            mMagiclensMenu.ShowOrHideMaigcLayout(b);
        }
    }

    public void setMagicMenuVisibility(int visibility, boolean animate) {
        mMagiclensMenu.setVisibility(visibility, animate);
        // Hiding the menu clears the selected effect name in AppConfig. Only VISIBLE counts as
        // enabled, so INVISIBLE also disables the menu.
        if (visibility == View.GONE) {
            AppConfig.getInstance().mMagicSelectName = null;
        }
        mMagiclensMenu.setEnableStat(visibility == View.VISIBLE);
    }

    /**
     * get filter effect menu status
     * 
     * @return true-if menu in visible state
     * 
     * @see MagiclensMenu#setVisibility(int, boolean)
     */
    public boolean isMagicMenuVisible() {
        return mMagiclensMenu.getEnableStat();
    }

    public void setMangaView() {
        mMagiclensMenu.setVisibility(View.VISIBLE, true);
        mGlFilterView.setVisibility(View.VISIBLE);        
    }

    public void toggleEnable(boolean isAnimate) {
        // Flips both the menu and the effect view. With mIsEnable false, the menu is shown and
        // showEffectView(true) sets mIsEnable to true; a second call hides both and sets it back
        // to false.
        setMagicMenuVisibility(mIsEnable ? View.GONE : View.VISIBLE,
                isAnimate);
        showEffectView(!mIsEnable);
    }
    
    public void toggleMangaEnable(){
        // Only shows the menu, leaving mIsEnable and the effect view as they are.
        if(!mIsEnable)
            setMagicMenuVisibility(View.VISIBLE,true);
    }

    /**
     * 特效隐藏控制
     * @return 原始图
     */
    public View getOriginalPreviewView() {
        return mMagiclensMenu.getOriginalPreviewView();
    }

    /**
     * 获取特效filter 对应的图片
     * @return 菜单视图
     */
    public View getMenuView() {
        return mMagiclensMenu.getMenuView();
    }

    /**
     * 获取特效filter名字
     * @return 分类视图
     */
    public View getCateView() {
        return mMagiclensMenu.getCateView();
    }

    public void showFilterView(boolean visibility) {
        // The GL view resumes before its touch view appears; on hiding, the touch view goes first
        // and then the GL view pauses.
        if (visibility) {
            mGlFilterView.onResume();
            mGlFilterView.setTouchViewVisibility(View.VISIBLE);
        } else {
            mGlFilterView.setTouchViewVisibility(View.INVISIBLE);
            mGlFilterView.onPause();
        }
    }

    public void setPreviewSize(Camera.Size s) {
        MagiclensGlRenderData.getInstance().setPreviewSize(s);
    }

    /**
     * set camera preview callback data
     * 
     * @param data camera preview data
     * 
     * @see MagiclensGlRenderData#setPreviewData(byte[], int)
     */
    public void setPreviewData(byte[] data,int bitPerPixels) {
        // Frames arriving while mIsPreview is false never reach the singleton, so observers get no
        // CHANGE_PREVIEW_DATA for them.
        if(mIsPreview){
            MagiclensGlRenderData.getInstance().setPreviewData(data,bitPerPixels);
        }
    }

    /**
     * @return the mIsEnable
     */
    public boolean isMagiclenEnable() {
        return mIsEnable;
    }

    public void capture(CaptureMode mode) {
        MagiclensGlRenderData.getInstance().capture(mode);
    }

    public void captureComplete(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (mCallback != null) {
            mCallback.captureComplete(bitmap, targetWidth, targetHeight);
        }
    }

    public void showEffectView(boolean isEnable) {
        if (isEnable) {
            mGlFilterView.setVisibility(View.VISIBLE);
            // mCallback is used without a null check here, so setCallback must come before
            // enabling.
            mCallback.addBuffer(true);
            mIsEnable = true;
        } else {
            mGlFilterView.setVisibility(View.GONE);
            mIsEnable = false;
        }
    }

    /**
     * 原始预览
     */
    public void setEmptyEffect() {
        // Switches the singleton to the fixed no-filter shader name.
        MagiclensGlRenderData.getInstance().setEffectType("filter_nofilter.fs");
    }

    public void setEffectType(String type) {
        MagiclensGlRenderData.getInstance().setEffectType(type);
    }

    /* (non-Javadoc)
     * @see com.ixvovo.ucam.modules.magiclens.menu.MagiclensMenu.MenuChangeCallBack#categoryChange(int, int)
     */
    @Override
    public void categoryChange(int lastCategory, int currentCategory) {
    }

    /* (non-Javadoc)
     * @see com.ixvovo.ucam.modules.magiclens.menu.MagiclensMenu.MenuChangeCallBack#typeChange(int, int, java.lang.String)
     */
    @Override
    public void typeChange(int lastType, int currentType, String newType) {
        // The singleton ignores a name equal to the current one, ignoring case, so reselecting an
        // effect sends no change.
        MagiclensGlRenderData.getInstance().setEffectType(newType);
    }
    
    @Override
    public void isUploadPreview(boolean uploadFlag) {
        mIsPreview = uploadFlag;
    }
    
    /**
     * take effect on camera switching
     * @param id camera id
     */
    public void setCameraId(int id) {
        MagiclensGlRenderData.getInstance().setCameraId(id);
    }

    /**
     * take effect when camera open
     */
    public void afterCameraOpen() {
        if(mMagiclensMenu != null) {
            mMagiclensMenu.afterCameraOpen();
        }
    }

    /**
     * handle key down event
     * 
     * @param keyCode key code
     * @param event key event
     * @return true if process key
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(mMagiclensMenu != null) {
            return mMagiclensMenu.onKeyDown(keyCode,event);
        }
        return false;
    }

    /**
     * notify the menu that a delayed capture starts
     * 
     * @see MagiclensMenu#delayCaptureStart()
     */
    public void delayCaptureStart() {
        if(mMagiclensMenu != null) {
            mMagiclensMenu.delayCaptureStart();
        }
    }

    /**
     * notify the menu that a delayed capture stops
     * 
     * @see MagiclensMenu#delayCaptureStop()
     */
    public void delayCaptureStop() {
        if(mMagiclensMenu != null) {
            mMagiclensMenu.delayCaptureStop();
        }
    }

    @Override
    public void showOriginalPreivew(boolean holdToShow) {
        // Holding swaps in "filter_001.fs" and remembers the prior effect; if "filter_001.fs" is
        // already active, nothing is saved and mLastEffectType stays null.
        if(holdToShow) {
            if(!mGlFilterView.getCurrentEffectType().equals("filter_001.fs")) {
                mLastEffectType = mGlFilterView.getCurrentEffectType();
                MagiclensGlRenderData.getInstance().setEffectType("filter_001.fs");
            }
        } else {
            // On release, if "filter_001.fs" is still shown, the saved effect comes back, and a
            // null saved value is ignored by the singleton. Otherwise the current effect is set
            // again, which the singleton ignores when it already holds that name.
            String currentEffectType = mGlFilterView.getCurrentEffectType();
            if(currentEffectType.equals("filter_001.fs")) {
                MagiclensGlRenderData.getInstance().setEffectType(mLastEffectType);
            } else {
                MagiclensGlRenderData.getInstance().setEffectType(currentEffectType);
            }
            mLastEffectType = null;
        }
    }

    @Override
    public void effectMenuVisibleChanged(boolean isVisible) {
        if (mCallback != null) {
            mCallback.effectMenuVisibleChanged(isVisible);
        }
    }
    
    public void onSwitchCamera(int cameraId) {
        if (mMagiclensMenu != null) {
           mMagiclensMenu.onSwitchCamera(cameraId);
        }
    }

    public void applyBitmap(Bitmap bitmap, int rotation) {
        // Same as the three-argument form with the final flag false.
        mGlFilterView.applayBitmap(bitmap, rotation, false);
    }

    public void applyBitmap(Bitmap bitmap, int rotation,boolean is) {
        mGlFilterView.applayBitmap(bitmap, rotation, is);
    }
    
    /**
     * get current effect information.
     * 
     * @return object of {@link MagiclensInfo}, or null if effect is disabled
     */
    public MagiclensInfo getMagiclensInfo() {
        // effect disable
        if(!mIsEnable) return null;

        // rotation is not filled and stays 0. The touch point and surface size come from the
        // singleton, while the percent comes from the GL view.
        MagiclensInfo info = new MagiclensInfo();
        MagiclensGlRenderData mlgrd = MagiclensGlRenderData.getInstance();
        info.type = mlgrd.getCurrentEffectType();
        info.camId = mlgrd.getCameraId();
        info.touchWidth = mlgrd.getSurfaceWidth();
        info.touchHeight = mlgrd.getSurfaceHeight();
        info.touchX = mlgrd.getTouchPoint().x;
        info.touchY = mlgrd.getTouchPoint().y;
        info.specParam = mlgrd.getSpecParam();
        info.fpercent = mGlFilterView.getPercent();
        return info;
    }
    
    /**
     * get current effect type
     * 
     * @return effect type
     */
    public String getEffectType() {
        return mGlFilterView.getCurrentEffectType();
    }

    /**
     * get magiclens gesture listener in magiclens view
     * 
     * @return root layout's gesture listener
     */
    public GestureDetector.OnGestureListener getMagiclensGestureListener() {
        // Null when no menu exists.
        return mMagiclensMenu != null ? mMagiclensMenu.getMagiclensGestureListener() : null;
    }
    
    public void setIsInMagicLens(boolean IsInMagicLens) {
        if (mMagiclensMenu != null) {
           mMagiclensMenu.setIsInMagicLens(IsInMagicLens);
        }
    }

    public void setfPercent(float percent){
        // Forwards the percent straight to the GL view, which getMagiclensInfo later reads back as
        // fpercent.
        mGlFilterView.setFpercent(percent);
    }

}
