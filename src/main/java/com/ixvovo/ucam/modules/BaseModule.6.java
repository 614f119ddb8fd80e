package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.ixvovo.CameraFlashItemAdapter;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.FocusOverlayManager;
import com.ixvovo.ucam.LocationManager;
import com.ixvovo.ucam.MainActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.ColorEffect;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.FocusMode;
import com.ixvovo.ucam.compatible.params.PreviewSize;
import com.ixvovo.ucam.compatible.params.SceneMode;
import com.ixvovo.ucam.compatible.params.WhiteBalance;
import com.ixvovo.ucam.modules.menu.OnModuleMenuVisibleListener;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.settings.IconListPreference;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.settings.ui.PhaseWrapper;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixvovo.ugallery.ViewImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared base for camera modules. It sizes the preview frame, keeps dependent camera settings
 * consistent when one of them changes, and handles the top-bar flash menu, camera switch and
 * gallery entry.
 */
public abstract class BaseModule implements CameraModule, FocusOverlayManager.Listener,
        LocationManager.Listener,
        PreviewFrameLayout.OnSizeChangedListener, ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback,
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, OnModuleMenuVisibleListener {

    private final int mModuleId;
    protected CameraActivity mActivity;
    protected ComboPreferences mPreferences;
    protected PreferenceGroup mPreferenceGroup;
    protected PreviewFrameLayout mPreviewFrameLayout;
    protected Camera.Parameters mParameters;
    protected String mFlashKey;

    public int mCameraId = Const.CAMERA_BACK;

    protected ListPreference flashPref;

    protected boolean mNeedThumbnailAnim = false;
    protected long mLastClickTime = 0;
    protected ThumbnailController mThumbController;
    protected String mVideoSize = null;
    private CameraFlashItemAdapter mFlashItemAdapter;
    protected boolean mNeedRestartPreview = false;// 分辨率改变，预览重启
    private boolean mNeedReChangeZoom = false;

    private boolean mDynamicFocus = true;


    /**
     * 设置预览界面的宽高
     */
    protected void setPreviewFrameLayoutAspectRatio() {
        ResolutionSize previewSize = PreviewSize.instance(mCameraId).get(mParameters);

        //红米Note1LTETD在该模式下固定使用960x720的预览尺寸
        if(mModuleId == 4 && Models.getModel().equals("HM_NOTE_1LTETD")) {
            previewSize = new  ResolutionSize(960, 720);
        }

        //按屏幕高度设置预览布局的宽高
        try{
            if (mPreviewFrameLayout != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mPreviewFrameLayout.getLayoutParams();
                if (params != null) {
                    // The width follows the preview aspect ratio at full screen height.
                    // Multiplying before dividing keeps integer truncation to the last step. For
                    // example, height 1080 with a 1280x720 preview gives 1080 * 1280 / 720 = 1920.
                    // A null size or a zero height throws inside this try and leaves the layout
                    // unchanged.
                    params.width = UiUtils.screenHeight() *  previewSize.width /  previewSize.height;
                    params.height = UiUtils.screenHeight();
                    mPreviewFrameLayout.setLayoutParams(params);
                }
            }
        }catch(Exception e){}


        if (mPreviewFrameLayout != null && previewSize != null) {
            // Example: a 1280x720 preview gives 0.5625 when reverted and about 1.78 otherwise.
            if (CommentUtils.calcNeedRevert(mCameraId)) {
                // Portrait need revert the width/height
                mPreviewFrameLayout.setAspectRatio((double) previewSize.height / previewSize.width);
            } else {
                // landscape
                mPreviewFrameLayout.setAspectRatio((double) previewSize.width / previewSize.height);
            }
        }
    }

    /**
     * 设置拍照预览图
     * 
     * @param uri
     * @param bitmap
     */
    protected void setLastPictureThumb(Uri uri, Bitmap bitmap) {
        if (mThumbController != null) {
            mThumbController.setData(uri, bitmap, mNeedThumbnailAnim);
        }
    }

    /**
     * 更新顶部设置按钮的显示
     */
    protected void updateTopSettingsIcon() {
        boolean isFlashSupported = isShowFlash();
        // The second flag is true only when the device reports more than one camera.
        mActivity.updateTopSettingsIcon(isFlashSupported, CameraHolder.instance().getNumberOfCameras() > 1);
    }

    /**
     * 判断是否机器是否有支持闪光灯的设置
     * @return
     */
    protected boolean isShowFlash(){
        // The flash control counts as supported only when more than one flash mode exists, since a
        // single mode leaves nothing to choose.
        return ((FlashMode.instance(mCameraId).getSupported(mParameters) != null) &&
                         (FlashMode.instance(mCameraId).getSupported(mParameters).size() > 1));
    }

    /**
     * 更新闪光灯按钮的显示
     */
    protected void updateFlashUI(){
        if(mPreferenceGroup != null){
            IconListPreference pref = (IconListPreference) mPreferenceGroup.findPreference("pref_camera_flashmode_key");
            if(pref != null){
                int icon = pref.getIcon();
                // -1 means the preference has no icon, and the top icon is then left as it was.
                if(icon != -1){
                    mActivity.enabledTopIcon(true);
                    mActivity.updateFlashIcon(icon);
                }
            }
        }
    }

    /**
     * 更新顶部设置按钮的显示和设置预览值状态显示
     */
    protected void updateTopSettingsUI() {
        updateTopSettingsIcon();
        for (PhaseWrapper pw : mActivity.getPhaseWrappers()) {
            if(pw != null && mPreferenceGroup != null){
                pw.setPreference((IconListPreference) mPreferenceGroup.findPreference(pw.getKey()));
            }
        }
    }

    /**
     * 根据相关key设置参数更改之后更新相应的影响变量
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LogUtils.debug("BaseModule", "changed: %s", key);

        // camera id changes are ignored here
        if ("pref_camera_id_key".equals(key)) {
            return;
        }

        if (sharedPreferences != null && mParameters != null) {
            // picture size
            if (("pref_camera_picturesize_key".equals(key) && (!sharedPreferences.getString(key, "").equals(
                            new ResolutionSize(mParameters.getPictureSize()).toString())))
                    // video size
                    || ("pref_video_framesize_key".equals(key)
                    && (mVideoSize != null && !mVideoSize.equals(sharedPreferences.getString(key, ""))))) {
                mNeedRestartPreview = true;
                mNeedReChangeZoom = true;
            }
        }
        // The values reset by resolveConflicts are already committed before
        // setCameraParametersWhenIdle runs.
        resolveConflicts(key);
        setCameraParametersWhenIdle(4);

    }

    /**
     * 根据拍照模式更改相关设置
     * 
     * @param key 相关设置key
     */
    protected void resolveConflicts(String key) {
        try {
            // Change monitoring stays off while the dependent keys are rewritten. The finally
            // block turns it back on even if a default lookup throws.
            mPreferences.setMonitorChanges(false);

            String sceneModeDefault, whitebalanceDefault, coloreffectDefault, flashModeDefault, contrastDefault, saturationDefault, focusDefault;

            sceneModeDefault = SceneMode.instance(mCameraId).getDefault(mParameters);
            whitebalanceDefault = WhiteBalance.instance(mCameraId).getDefault(mParameters);
            coloreffectDefault = ColorEffect.instance(mCameraId).getDefault(mParameters);
            flashModeDefault = getDefaultFlashMode();
            contrastDefault = getAverageValue("contrast");
            saturationDefault = getAverageValue("saturation");
            focusDefault = FocusMode.instance(mCameraId).getDefault(mParameters);
            // With dynamic focus on and continuous focus available, the continuous mode is the
            // default that other settings reset focus to.
            if (mDynamicFocus && this.canContinueFocus()) {
                focusDefault = FocusMode.instance(mCameraId).getContinueFocusMode();
            }

            SharedPreferences.Editor editor = mPreferences.edit();

            // Rule: choosing a non-default value for a key resets the keys that conflict with it
            // back to their defaults. A non-default scene mode resets all nine other keys. Every
            // other key resets scene mode, and some also reset white balance or color effect.
            // Choosing a default value changes nothing else.
            if ("pref_camera_scenemode_key".equals(key)) {
                if (!sceneModeDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_whitebalance_key", whitebalanceDefault);
                    editor.putString("pref_camera_coloreffect_key", coloreffectDefault);
                    editor.putString("pref_camera_flashmode_key", flashModeDefault);
                    editor.putString("pref_camera_contrast_key", contrastDefault);
                    editor.putString("pref_camera_saturation_key", saturationDefault);
                    editor.putString("pref_camera_focusmode_key", focusDefault);
                    editor.putString("pref_camera_iso_key", "auto");
                    editor.putString("pref_camera_exposure_key", "0");
                    editor.putString("pref_camera_video_flashmode_key", "off");
                }
            } else if ("pref_camera_whitebalance_key".equals(key)) {
                if (!whitebalanceDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                    editor.putString("pref_camera_coloreffect_key", coloreffectDefault);
                    editor.putString("pref_camera_saturation_key", saturationDefault);
                }
            } else if ("pref_camera_coloreffect_key".equals(key)) {
                if (!coloreffectDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                    editor.putString("pref_camera_whitebalance_key", whitebalanceDefault);
                }
            } else if ("pref_camera_flashmode_key".equals(key)) {
                if (!flashModeDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                }
            } else if ("pref_camera_contrast_key".equals(key)) {
                // The contrast and saturation defaults are null when max is not above min, and in
                // that case nothing is reset.
                if (contrastDefault != null && !contrastDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                }
            } else if ("pref_camera_saturation_key".equals(key)) {
                if (saturationDefault != null && !saturationDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                    editor.putString("pref_camera_whitebalance_key", whitebalanceDefault);
                }
            } else if ("pref_camera_focusmode_key".equals(key)) {
                if (!focusDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                }
            } else if ("pref_camera_iso_key".equals(key)) {
                if (!"auto".equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                }
            } else if ("pref_camera_exposure_key".equals(key)) {
                if (!"0".equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                }
            } else if ("pref_camera_video_flashmode_key".equals(key)) {
                if (!"off".equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneModeDefault);
                }
            }

            editor.commit();
            // The preference objects reload after the commit so they show the rewritten values.
            // Keys missing from the group are skipped.
            reloadIfNotNull("pref_camera_scenemode_key",
                            "pref_camera_whitebalance_key",
                            "pref_camera_coloreffect_key",
                            "pref_camera_flashmode_key",
                            "pref_camera_contrast_key",
                            "pref_camera_saturation_key",
                            "pref_camera_focusmode_key",
                            "pref_camera_iso_key",
                            "pref_camera_exposure_key",
                            "pref_camera_video_flashmode_key");

        } finally {
            mPreferences.setMonitorChanges(true);
        }
    }

    /**
     * 获取参数最小值与最大值的均值
     * 
     * @param key 关键字
     * @return 均值，最大值不大于最小值时为null
     */
    private String getAverageValue(String key) {
        // Example: min -2 and max 2 give "0", while min 0 and max 5 give "2" because integer
        // division truncates.
        int min = CameraSettings.getParameterInt(mParameters, key, "min");
        int max = CameraSettings.getParameterInt(mParameters, key, "max");
        return max > min ? String.valueOf((min + max) / 2) : null;
    }

    private void reloadIfNotNull(String... keys) {
        if (mPreferenceGroup != null) {
            for (String key : keys) {
                ListPreference pref = mPreferenceGroup.findPreference(key);
                if (pref != null) pref.reloadValue();
            }
        }
    }

    
    public boolean isArcSetting = false;
    @SuppressLint("NewApi") @Override
    public void onViewClick(View v) {
        if (v == null) return;
        int viewid = v.getId();
        switch (viewid) {
        	case R.id.top_homepage_button:
        		if(mActivity != null && !mActivity.isFinishing()){
        			Intent intent = new Intent(mActivity,MainActivity.class);
        			// REORDER_TO_FRONT brings an existing MainActivity forward instead of starting
        			// a new one. This activity then finishes.
        			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        			intent.putExtra("FromCamera", true);
        			mActivity.startActivity(intent);
        			mActivity.finish();
        		}
        		break;
            case R.id.top_flash_button:
				isArcSetting = false;
                if (flashPref != null) {
                    StatApi.CY_onEvent(mActivity, "Btn_flash");
                    // This is a toggle: a hidden list opens and a visible one closes. Before
                    // opening, the arc settings and the settings list are hidden so only one menu
                    // shows at a time.
                    if (mFlashListView.getVisibility() == View.GONE) {
                        if(mActivity.mArcTopSettings.isShown())
                        mActivity.hideArcTopSettings(true);
                        if(null != mSettingListView && mSettingListView.getVisibility() == View.VISIBLE)
                            mSettingListView.setVisibility(View.GONE);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        // The list is anchored at the horizontal center and top edge of the button
                        // on screen. For example, a button at x = 600 with width 80 gives
                        // flashListX = 640.
                        flashListX = location[0] + v.getWidth() / 2;
                        flashListY = location[1];
                        showFlashMenu(flashPref, "pref_camera_flashmode_key");
                    }else{
                        mFlashListView.setVisibility(View.GONE);
                    }
                }else{
                    // Without a flash preference the click goes to onClickSwitchFlashMode, which
                    // does nothing in this class.
                    onClickSwitchFlashMode();
                    StatApi.onEvent(mActivity, "capturepage_event", "light_capturepage_p");

                }
                break;
            case R.id.top_switcher_button:
                if (System.currentTimeMillis() - mLastClickTime >= 1000) {// 防止快速重复点击
                    // The time is updated only on accepted clicks, so the one-second window counts
                    // from the last switch that actually happened.
                    mLastClickTime = System.currentTimeMillis();
                    onClickSwitchCamera();
                    StatApi.onEvent(mActivity, "capturepage_event", "switchcamera_capturepage_p");
                    
                }
                break;
            case R.id.btn_advance_settings:
                if(this.getId() == 3) {
                    StatApi.onEvent(mActivity, "capturepage_event", "setting_capturepage_p");
                }
                StatApi.CY_onEvent(mActivity, "Btn_chilun1");
                onClickAdvanceSettings();
                break;
            default:
                break;
        }
    }

    @Override
    public void viewLastPicture() {

            // The buttons are disabled before the viewer starts. If no activity handles the
            // intent, the exception is dropped and the statistics event is still sent.
            this.disableAllButton();
            String entry = "normal";

            String storage = "external";
            Uri uri = mThumbController.getUri();
            StorageUtils.getImageBucketId();

            Intent intent = new Intent();
            intent.setClass(mActivity, ViewImage.class);
            intent.putExtra("extra_image_entry", entry);
            intent.putExtra("extra_image_storage", storage);
            intent.putExtra("EXTRA_IMAGE_FROM_CAMERA",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(uri);
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
             // ignore
            }
            StatApi.onEvent(mActivity, "capturepage_event", "gallery_capturepage_p");
    }

        protected int getSettingsPrefenceXml() {
            return R.xml.camera_preferences_screen;
        }




        protected void onClickSwitchFlashMode(){

        }


    //Flash Menu
    public ListView mFlashListView;
    public LinearLayout mFlashListViewNew;
    public ListPreference mFlashPreference;
    
    public ListView mSettingListView;

    /** Flash list position */
    protected int flashListX = 0, flashListY = 0;

    @SuppressLint("NewApi") 
    private void initFlashMenu() {
        // This runs only while the list is hidden. The adapter is created once and reused, and
        // only its preference is refreshed.
        if (mFlashListView != null && mFlashListView.getVisibility() != View.VISIBLE) {
            if(mFlashItemAdapter==null){
                mFlashItemAdapter = new CameraFlashItemAdapter(mActivity);
                mFlashListView.setAdapter(mFlashItemAdapter);
            }
            mFlashItemAdapter.setFlashPreference(mFlashPreference);
            
            mFlashListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                    // Position 0 shows the current value, so clicking it only closes the list.
                    if (itemPosition == 0) {
                        mFlashListView.setVisibility(View.GONE);
                        return;
                    }

                    String persistValue = mFlashPreference.getPersistValue();
                    int curItemVAL_position = getCurrentClicItemIndex(persistValue, itemPosition);

                    mFlashListView.setVisibility(View.GONE);
                    mFlashPreference.setValue((String) mFlashPreference.getEntryValues()[curItemVAL_position]);
                    mPreferenceGroup.findPreference(mFlashKey);
                    updateFlashUI();
                    StatApi.CY_onEvent(mActivity, "flash-Btn_choose");
                }
            });

            // itemWidth may be 0, so fall back to a margin of 20dp converted to pixels
            float flash_list_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mActivity.getResources()
                            .getDisplayMetrics());

            RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams)mFlashListView.getLayoutParams();
            // Left margin = anchor x minus half the list width, which centers the list under the
            // button. For example, an anchor of 640 with width 200 gives 540.
            int listViewWidth = (mFlashListView.getWidth() == 0 ? (int)flash_list_margin : mFlashListView.getWidth() / 2);
            btnLp.setMargins(flashListX - listViewWidth, flashListY, 0, 0);

            mFlashListView.requestLayout();
            mFlashListView.setVisibility(View.VISIBLE);
            setFlashListRotate(mCurrentRotation);
        }
    }

    private void initFlashMenuNew() {
        if (mFlashPreference != null) {
            entryValues = mFlashPreference.getEntryValues();
            int len = entryValues.length;
            mIconRes = new int[len];
            String persistValue = mFlashPreference.getPersistValue();
    
            // the current value takes the first slot, the others follow it
            int offest = 1;
            // The current value always takes slot 0. Entries before it move down one slot, and
            // entries after it keep their own index. Example with entries off, auto, on and
            // current "auto": off goes to slot 1, auto to slot 0, on to slot 2.
            for (int i = 0; i < len; i++) {
                int icon_id = 0;
                if (persistValue.equals(entryValues[i])) {
                    icon_id = 0;
                    offest = 0;
                } else {
                    icon_id = i + offest;
                }
    
                // Any value other than auto, on or off gets the keep icon.
                if (entryValues[i].equals("auto")) {
                    mIconRes[icon_id] = R.drawable.ic_top_flash_auto_select;
                } else if (entryValues[i].equals("on")) {
                    mIconRes[icon_id] = R.drawable.ic_top_flash_open_select;
                } else if (entryValues[i].equals("off")) {
                    mIconRes[icon_id] = R.drawable.ic_top_flash_close_select;
                } else {
                    mIconRes[icon_id] = R.drawable.ic_top_flash_keep_select;
                }
            }

            initFlashItem(mIconRes);
    
            mFlashListViewNew.removeAllViews();
    
            for (int i = 0; i < mIconRes.length; i++) {
                mFlashListViewNew.addView(flashListItems.get(i));
            }
    
            showFlashListViewPosition(mFlashListViewNew);
            setFlashListRotateNew(mCurrentRotation);
        }
    }

    private List<RotateImageView> flashListItems = new ArrayList<RotateImageView>();
    private int flashListHeight = 0;

    private void initFlashItem(int[] iconRes) {
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == 0) {
                    mFlashListViewNew.setVisibility(View.GONE);
                    return;
                }

                String persistValue = mFlashPreference.getPersistValue();
                int curItemVAL_position = getCurrentClicItemIndex(persistValue, view.getId());

                mFlashListViewNew.setVisibility(View.GONE);
                mFlashPreference.setValue((String) mFlashPreference.getEntryValues()[curItemVAL_position]);
                mPreferenceGroup.findPreference(mFlashKey);
                updateFlashUI();
                StatApi.CY_onEvent(mActivity, "flash-Btn_choose");
            }
        };

        // Item views are kept and reused each time the menu opens. New ones are created only when
        // more slots are needed than already exist, and only the first iconRes.length items are
        // updated below.
        for (int i = flashListItems.size(); i < iconRes.length; i++) {
            RotateImageView rotateImg = new RotateImageView(mActivity);
            // The view id is its slot number, which the click handler passes to
            // getCurrentClicItemIndex. Slot 0 holds the current value, so clicking it only closes
            // the menu.
            rotateImg.setId(i);
            rotateImg.setOrientation(mCurrentRotation, false);
            rotateImg.setOnClickListener(mClickListener);
            flashListItems.add(rotateImg);
        }

        for (int i = 0; i < iconRes.length; i++) {
            flashListItems.get(i).setImageResource(iconRes[i]);
            flashListItems.get(i).requestLayout();
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Only the icon dimensions are read into opt; no bitmap is allocated.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_top_flash_keep_pressed, opt);
        int listHeight = 0;
        listHeight = (opt.outHeight + flashListItems.get(0).getPaddingBottom() * 2) * iconRes.length;

        // for high dpi
        int totalHeight = flashListItems.get(0).getHeight() * iconRes.length;
        if (totalHeight != 0) {
            RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams)mFlashListViewNew.getLayoutParams();
            btnLp.height = totalHeight;
            mFlashListViewNew.setLayoutParams(btnLp);
            flashListHeight = totalHeight;
        } else {
            if (iconRes.length == 2) {
                RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams)mFlashListViewNew.getLayoutParams();
                if (flashListHeight == 0) {
                    btnLp.height = opt.outHeight * 3;
                } else {
                    btnLp.height = flashListHeight / 2;
                }
                mFlashListViewNew.setLayoutParams(btnLp);
            }
        }
    }

    private void showFlashListViewPosition(View flashListView){
        float flash_list_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mActivity.getResources()
                .getDisplayMetrics());

        RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams)flashListView.getLayoutParams();
        // Centers the list under the button the same way as initFlashMenu, falling back to 20dp
        // while the view is still unmeasured.
        int listViewWidth = (flashListView.getWidth() == 0 ? (int)flash_list_margin : flashListView.getWidth() / 2);
        btnLp.setMargins(flashListX - listViewWidth, flashListY, 0, 0);

        flashListView.requestLayout();
        flashListView.setVisibility(View.VISIBLE);
    }

    private CharSequence[] entryValues;
    private int[] mIconRes;
    /**
     * Flash List item click callback
     *
     * @param value current value
     * @param item  current item
     * @return return current adapter item index
     */
    private int getCurrentClicItemIndex(String value, int item) {
        int curItemVAL_position = 0;
        if (value.equals("off")) {
            curItemVAL_position = item;
        } else if (value.equals("auto")) {
            if (item > 1) {
                curItemVAL_position = item;
            } else {
                curItemVAL_position = item - 1;
            }
        } else if (value.equals("on")) {
            if (item > 2) {
                curItemVAL_position = item;
            } else {
                curItemVAL_position = item - 1;
            }
        } else if (value.equals("torch")) {
            if (item > 3) {
                curItemVAL_position = item;
            } else {
                curItemVAL_position = item - 1;
            }
        }
        return curItemVAL_position;
    }

    /** Current menu item rotate */
    private int mCurrentRotation = 0;

    /**
     * Set menu item style rotating while the rotation of mobile phone changed
     * 
     * @param rotation
     */
    public void setFlashListRotate(int rotation) {

        mCurrentRotation = rotation;
        // The rotation is always stored, so menus opened later use it. The adapter is rotated only
        // while the list is visible.
        if (mFlashItemAdapter != null && mFlashListView.getVisibility()== View.VISIBLE) {
            Log.d("updateRotation", "setFlashListRotate("+rotation+")");
            mFlashItemAdapter.setRotate(rotation, true);
        }
    }
}
