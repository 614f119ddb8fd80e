/*
 * Runs the camera screen around one swappable module and forwards each lifecycle, key, touch and
 * result event to it. Pause and resume are split into the module's before-super and after-super
 * calls around the activity's own. changeModule and resumeCamera use mPaused to decide whether the
 * new module must be paused or resumed by hand. Overlays share the lower screen and are closed in
 * a fixed order by back, clicks, review and menu opening. A Handler carries the screen-on timeout
 * and the module menu's close requests, and a battery receiver keeps mPowerLow and the module's
 * power status in step.
 */
package com.ixvovo.ucam;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvovo.ucam.launcher.Item;
import com.ixvovo.ucam.launcher.settings.CheckVersion;
import com.ixvovo.ucam.license.LicenseCheck;
import com.ixvovo.ucam.modules.BaseModule;
import com.ixvovo.ucam.modules.ModuleCreator;
import com.ixvovo.ucam.modules.QRCodeModule;
import com.ixvovo.ucam.modules.menu.ModuleMenu;
import com.ixvovo.ucam.modules.menu.OnModuleMenuVisibleListener;
import com.ixvovo.ucam.settings.IconListPreference;
import com.ixvovo.ucam.settings.ui.PhaseWrapper;
import com.ixvovo.ucam.ui.PhaseSeekBar;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The camera screen: hosts one {@link CameraModule} at a time, chosen by the int extra
 * "ucam-module", and owns what every module shares: the top bar, the arc settings bar, the flash
 * and setting lists, the module menu, storage space and power status.
 */
public class CameraActivity extends ActivityBase implements View.OnClickListener,
        PhaseSeekBar.ChangedSelectListener, ModuleMenu.OnChangeModuleListener {

    private static final String TAG = "CameraActivity";

    public static final String EXTRA_MODULE = "ucam-module";

    /** What ModuleMenu sends to close itself; arg2 is 1 when a new item was picked. */
    private static final int MSG_CLOSE_MODULE_MENU = 12;
    /**
     * Posted with a delay by keepScreenOnAwhile. Each new touch removes the pending one first, so
     * only the latest timeout can clear the keep-screen-on flag.
     */
    private static final int MSG_CLEAR_SCREEN_ON = 1;
    /** The screen stays on this long after the last touch. */
    private static final long SCREEN_ON_DELAY = 2 * 60 * 1000;

    /** Below this charge (percent) while not charging the shutter is held. */
    private static final int LOW_BATTERY_PERCENT = 5;

    /**
     * The horizontal distance, in the pixels MotionEvent reports, that a fling must cover before
     * it opens or closes the module menu.
     */
    private static final int FLING_MIN_DISTANCE = 120;

    /**
     * Kept in step with mCurrentModule by startModule. initArcTopSettings reads it to filter the
     * settings bar, and onChangedModule reads it to skip a re-pick of the running module.
     */
    public int moduleId = CameraModule.MODULE_NORMAL;
    public CameraModule mCurrentModule;
    public View mArcTopSettings;
    public PhaseSeekBar mPhaseSeekBar;
    public ImageView mFlashButton;
    public ImageView mHomePageButton;
    public ImageView mSettingButton;
    public ImageView mSwitcherButton;

    private ViewGroup mModuleRoot;
    private ViewGroup mModuleMenuRoot;
    private View mTopBar;
    private ModuleMenu mModuleMenu;
    /**
     * Set once, on the first OnClickShowModuleMenu. Until then isShowModuleMenu answers false
     * without touching mModuleMenu, which may still be null.
     */
    private boolean mModuleMenuInitialized;
    /**
     * Filled on the first getPhaseWrappers call. onResetListen walks this list directly, so a
     * reset before that call changes nothing.
     */
    private final ArrayList<PhaseWrapper> mPhaseWrappers = new ArrayList<PhaseWrapper>();
    private LicenseCheck mLicenseCheck;
    private OrientationEventListener mOrientationListener;
    /**
     * Device orientation snapped to 0, 90, 180 or 270; the module menu is shown and hidden with
     * it.
     */
    private int mOrientation = 0;
    /**
     * -1 until the first updateStorageSpaceAndHint, and -1 again whenever the storage can't be
     * read.
     */
    private long mStorageSpace = -1;
    /**
     * Changed only by the battery receiver, and handed to every new module in startModule.
     */
    private boolean mPowerLow;
    /**
     * Starts true, so a changeModule or resumeCamera before the first onResume skips the module's
     * pause and resume calls; onResume runs them instead.
     */
    private boolean mPaused = true;
    private boolean mReviewing;
    /**
     * Off by default, so flings open nothing until a module turns the detector on.
     */
    private boolean mNeedGestureDetector;
    private GestureDetector mGestureDetector;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CLEAR_SCREEN_ON) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (msg.what == MSG_CLOSE_MODULE_MENU) {
                // The menu is hidden before switchModeChange runs, and that call is made only when
                // arg2 says a new item was picked.
                hideModuleMenu();
                if (msg.arg2 == 1 && mModuleMenu != null) {
                    mModuleMenu.switchModeChange(msg.arg1);
                }
            }
        }
    };

    private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            // The charge is counted as low only with a real level and scale and while not
            // charging. For example, level 4 of 100 gives 4 percent, which is low. Level 12 of 200
            // gives 6 percent, which is not. A missing level of -1, or a charging or full status,
            // is never low.
            boolean low = level >= 0 && scale > 0 && !charging && level * 100 / scale <= LOW_BATTERY_PERCENT;
            // Acts only when the state flips, so the toast shows once per crossing and not on
            // every battery broadcast.
            if (low != mPowerLow) {
                mPowerLow = low;
                if (low) {
                    Toast.makeText(CameraActivity.this, R.string.text_low_battery, Toast.LENGTH_LONG).show();
                }
                // Only BaseModule modules take the power status; other modules are not told.
                if (mCurrentModule instanceof BaseModule) {
                    ((BaseModule) mCurrentModule).setPowerStatus(low);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera_main);
        setScreenBrightness();

        mModuleRoot = (ViewGroup) findViewById(R.id.camera_module_root);
        mModuleMenuRoot = (ViewGroup) findViewById(R.id.module_menu_root);
        mTopBar = findViewById(R.id.top_bar);
        mHomePageButton = (ImageView) findViewById(R.id.top_homepage_button);
        mFlashButton = (ImageView) findViewById(R.id.top_flash_button);
        mSwitcherButton = (ImageView) findViewById(R.id.top_switcher_button);
        mSettingButton = (ImageView) findViewById(R.id.btn_advance_settings);
        mHomePageButton.setOnClickListener(this);
        mFlashButton.setOnClickListener(this);
        mSwitcherButton.setOnClickListener(this);
        mSettingButton.setOnClickListener(this);
        mArcTopSettings = findViewById(R.id.arc_top_settings);
        mPhaseSeekBar = (PhaseSeekBar) findViewById(R.id.phase_seekbar);
        mPhaseSeekBar.setOnChangedSelectListener(this);

        // The application keeps a reference to this activity; onDestroy clears it only if no newer
        // activity has replaced it.
        mLicenseCheck = LicenseCheck.createStoreLicense();
        mLicenseCheck.init(this);
        ((UCamApplication) getApplication()).mCameraActivity = this;

        // Runs only while a module has set mNeedGestureDetector (see dispatchTouchEvent).
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector never saw the down event of the gesture.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // The fling has to be long and mostly sideways. dx 150 with dy 40 counts, while dx
                // 150 with dy 200 or dx 100 does not. A right fling opens the menu and a left
                // fling closes it. A sideways fling is consumed even when the menu is already in
                // the wanted state.
                if (Math.abs(dx) > FLING_MIN_DISTANCE && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
                    if (dx > 0 && !isShowModuleMenu()) {
                        OnClickShowModuleMenu();
                    } else if (dx < 0 && isShowModuleMenu()) {
                        hideModuleMenu();
                    }
                    return true;
                }
                return false;
            }
        });
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    // Rounds to the nearest quarter turn. 44 gives 89/90*90 = 0, 46 gives 91 → 90,
                    // and 316 gives 361 → 360 % 360 = 0. An unknown orientation leaves the last
                    // value.
                    mOrientation = ((orientation + 45) / 90 * 90) % 360;
                }
                if (mCurrentModule != null) {
                    // The module gets the raw degrees, including ORIENTATION_UNKNOWN.
                    mCurrentModule.onOrientationChanged(orientation);
                }
            }
        };

        moduleId = readModuleId(getIntent());
        startModule(moduleId);
    }

    /** The module an intent asks for: 17/18 for another app's capture request, else "ucam-module" (1). */
    static int readModuleId(Intent intent) {
        // A capture request from another app wins over the extra. Without either, or without an
        // intent, the normal module starts.
        if (intent == null) {
            return CameraModule.MODULE_NORMAL;
        }
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            return CameraModule.MODULE_CAMERA_INTERFACE;
        }
        if (MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction())) {
            return CameraModule.MODULE_VIDEO_INTERFACE;
        }
        return intent.getIntExtra(EXTRA_MODULE, CameraModule.MODULE_NORMAL);
    }

    /** ModuleCreator reads moduleId and BaseModule.init reads mCurrentModule: both are set first. */
    private void startModule(int id) {
        moduleId = id;
        mCurrentModule = ModuleCreator.createModule(this, id);
        mCurrentModule.init(this, mModuleRoot);
        // The menu doesn't exist before its first showing; OnClickShowModuleMenu sets this
        // listener again when it is built.
        if (mModuleMenu != null && mCurrentModule instanceof OnModuleMenuVisibleListener) {
            mModuleMenu.setOnModuleMenuVisible((OnModuleMenuVisibleListener) mCurrentModule);
        }
        // The receiver reports only changes, so a fresh module must be told the current state
        // here.
        if (mCurrentModule instanceof BaseModule) {
            ((BaseModule) mCurrentModule).setPowerStatus(mPowerLow);
        }
    }

    /** Swaps the running module for another in place. */
    public void changeModule(int id) {
        LogUtils.debug(TAG, "changeModule %d -> %d", moduleId, id);
        // Shared overlays are closed so that none stay over the new module's views.
        hideArcTopSettings(false);
        hideFlashListView();
        hideSettingListView();
        if (mCurrentModule != null) {
            // A paused activity has already run these calls in onPause, so running them again is
            // skipped.
            if (!mPaused) {
                mCurrentModule.onPauseBeforeSuper();
                mCurrentModule.onPauseAfterSuper();
            }
            mCurrentModule.uninit();
            mCurrentModule.onDestroy();
        }
        // The root is emptied so the new module's init starts from no views.
        mModuleRoot.removeAllViews();
        ActivityBase.resetFirstStartAfterScreenOn();
        startModule(id);
        // While paused, the new module is resumed later by onResume instead.
        if (!mPaused) {
            mCurrentModule.onResumeBeforeSuper();
            mCurrentModule.onResumeAfterSuper();
        }
        // A menu that has not been built yet is built later, by OnClickShowModuleMenu.
        if (mModuleMenu != null && mModuleMenuInitialized) {
            mModuleMenu.updateModuleAfter(mModuleMenuRoot, id);
        }
    }

    public CameraModule getCurrentMoudle() {
        return mCurrentModule;
    }

    /**
     * Applies changed settings: the module reopens the camera (false), or is built again
     * (true) for settings only a new module picks up.
     */
    public void resumeCamera(boolean rebuildModule) {
        // Does nothing while paused; onResume later runs the module's resume calls anyway.
        if (mPaused || mCurrentModule == null) {
            return;
        }
        if (rebuildModule) {
            changeModule(moduleId);
        } else {
            mCurrentModule.onPauseBeforeSuper();
            mCurrentModule.onPauseAfterSuper();
            mCurrentModule.onResumeBeforeSuper();
            mCurrentModule.onResumeAfterSuper();
        }
    }

    @Override
    protected void onResume() {
        // Cleared first, so calls made during resume see a running activity.
        mPaused = false;
        // Split order: module before-call, activity super, then module after-call. onPause mirrors
        // it.
        mCurrentModule.onResumeBeforeSuper();
        super.onResume();
        mCurrentModule.onResumeAfterSuper();
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state at once.
        // onPause unregisters it.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        mOrientationListener.enable();
        keepScreenOnAwhile();
        // A module that shows its own storage hint returns true; otherwise the activity checks and
        // toasts.
        if (!mCurrentModule.updateStorageHintOnResume()) {
            updateStorageSpaceAndHint();
        }
    }

    @Override
    protected void onPause() {
        mPaused = true;
        mOrientationListener.disable();
        // The pending timeout is dropped and the flag cleared at once, so a paused screen isn't
        // kept on.
        mHandler.removeMessages(MSG_CLEAR_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unregisterReceiver(mBatteryReceiver);
        mCurrentModule.onPauseBeforeSuper();
        super.onPause();
        mCurrentModule.onPauseAfterSuper();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCurrentModule.onStop();
    }

    @Override
    protected void onDestroy() {
        mCurrentModule.uninit();
        mCurrentModule.onDestroy();
        if (mModuleMenu != null) {
            mModuleMenu.onDestroy();
        }
        UCamApplication app = (UCamApplication) getApplication();
        // Clears the reference only when it is still this activity.
        if (app.mCameraActivity == this) {
            app.mCameraActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch restarts the two-minute screen-on timer.
        keepScreenOnAwhile();
        mCurrentModule.onUserInteraction();
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time, in this order: module menu, arc bar, flash or setting
        // list, then the module. Only when the module declines does the activity itself go back.
        if (isShowModuleMenu()) {
            hideModuleMenu();
            return;
        }
        if (hideArcTopSettings(true)) {
            return;
        }
        if (isShowFlashListView() || isShowSettingListView()) {
            hideFlashListView();
            hideSettingListView();
            return;
        }
        if (!mCurrentModule.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The module sees the key first; the activity's handling runs only when the module returns
        // false.
        return mCurrentModule.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mCurrentModule.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the module menu shows, its touches are its own: not the module's nor the fling's.
        if (mCurrentModule == null || isShowModuleMenu()) {
            return super.dispatchTouchEvent(ev);
        }
        // The module is shown every event here, even one the fling detector then consumes.
        mCurrentModule.onFlipTouchEvent(ev);
        // A consumed fling never reaches the module's dispatchTouchEvent or the views.
        if (mNeedGestureDetector && mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return mCurrentModule.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCurrentModule.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked QR picture is decoded first. The module is still told about every result, this
        // one included.
        if (requestCode == QRCodeModule.ERWEIMA_SINGLE_PICKER && resultCode == RESULT_OK) {
            mCurrentModule.decodePic(data);
        }
        mCurrentModule.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Any top-bar click closes an open menu first and is then handled by the module.
        if (isShowModuleMenu()) {
            hideModuleMenu();
        }
        mCurrentModule.onViewClick(v);
    }

    // ---- top bar ----

    public void showTopSettingsIcon() {
        mTopBar.setVisibility(View.VISIBLE);
    }

    public void hideTopSettingsIcon() {
        mTopBar.setVisibility(View.GONE);
    }

    public void enabledTopIcon(boolean enabled) {
        mHomePageButton.setEnabled(enabled);
        mFlashButton.setEnabled(enabled);
        mSwitcherButton.setEnabled(enabled);
        mSettingButton.setEnabled(enabled);
    }

    public void updateTopSettingsIcon(boolean showFlash, boolean showSwitcher) {
        // INVISIBLE keeps the button's space, so the other top icons don't move.
        mFlashButton.setVisibility(showFlash ? View.VISIBLE : View.INVISIBLE);
        mSwitcherButton.setVisibility(showSwitcher ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateFlashIcon(int resId) {
        mFlashButton.setImageResource(resId);
    }

    /** A see-through top bar over a preview that runs under it (16:9), opaque otherwise. */
    public void setTopBarBGAlpha(boolean alpha) {
        mTopBar.setBackgroundColor(getResources().getColor(
                alpha ? R.color.color_alpha_bottom_color_bg : R.color.color_top_bottom_bg));
    }

    /** The picture-ratio switch changed: true when the preview now runs under the top bar. */
    public void setPczSwitchAlter(boolean alter) {
        setTopBarBGAlpha(alter);
    }

    /** While a taken picture is reviewed the top bar and the arc settings stay out of reach. */
    public void setReviewState(boolean reviewing) {
        mReviewing = reviewing;
        enabledTopIcon(!reviewing);
        if (reviewing) {
            hideArcTopSettings(false);
            hideFlashListView();
            hideSettingListView();
        }
    }

    public void setmNeedGestureDetector(boolean need) {
        mNeedGestureDetector = need;
    }

    /** The magic-lens menu and the arc settings share the screen's lower part: one at a time. */
    public void setMagiclensSettingMenuState(boolean menuShown) {
        if (menuShown) {
            hideArcTopSettings(false);
        }
    }

    // ---- arc settings bar ----

    public Iterable<PhaseWrapper> getPhaseWrappers() {
        // Built once. This order is only the input to the sort in initArcTopSettings.
        if (mPhaseWrappers.isEmpty()) {
            mPhaseWrappers.add(new PhaseWrapper(this, "pref_camera_scenemode_key",
                    R.string.arc_title_scene, R.drawable.ic_function_scene));
            mPhaseWrappers.add(new PhaseWrapper(this, "pref_camera_exposure_key",
                    R.string.arc_title_exposure, R.drawable.ic_function_exposure));
            mPhaseWrappers.add(new PhaseWrapper(this, "pref_camera_picturesize_key",
                    R.string.arc_title_picturesize, R.drawable.ic_larger_picsize_normal));
            mPhaseWrappers.add(new PhaseWrapper(this, "pref_camera_whitebalance_key",
                    R.string.arc_title_whitebalance, R.drawable.ic_function_whitebalance));
            mPhaseWrappers.add(new PhaseWrapper(this, "camera_reset",
                    R.string.text_cameraparam_reset, R.drawable.xarcseekbar_reset_normal));
        }
        return mPhaseWrappers;
    }

    /** Puts the settings the camera supports for this module on the bar, longest first. */
    public void initArcTopSettings() {
        ArrayList<PhaseWrapper> shown = new ArrayList<PhaseWrapper>();
        for (PhaseWrapper pw : getPhaseWrappers()) {
            // The reset item is always shown; every other item only where canShow allows it for
            // the running module.
            if (pw.getKey().equals("camera_reset") || pw.canShow(moduleId)) {
                shown.add(pw);
            }
        }
        Collections.sort(shown, new PhaseWrapperComparator());
        // Old items are cleared first, so repeated calls don't add duplicates.
        mPhaseSeekBar.recycle();
        for (PhaseWrapper pw : shown) {
            mPhaseSeekBar.addItem(pw);
        }
        mPhaseSeekBar.invalidate();
    }

    public void showArcTopSettings() {
        // Ignored during review or when the bar already shows.
        if (mReviewing || isShowArcTopSettings()) {
            return;
        }
        hideFlashListView();
        hideSettingListView();
        mArcTopSettings.setVisibility(View.VISIBLE);
        mPhaseSeekBar.invalidate();
        mPhaseSeekBar.setVisibility(View.VISIBLE);
    }

    /** @return true when the bar was showing and is now hidden */
    public boolean hideArcTopSettings(boolean animate) {
        // False when nothing was shown, which lets onBackPressed fall through to the next layer.
        if (mArcTopSettings == null || mArcTopSettings.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (animate) {
            mPhaseSeekBar.setVisibility(View.GONE);
        } else {
            mPhaseSeekBar.setFastVisibility(View.GONE);
        }
        mArcTopSettings.setVisibility(View.GONE);
        return true;
    }

    public boolean isShowArcTopSettings() {
        return mArcTopSettings != null && mArcTopSettings.isShown();
    }

    @Override
    public void onChanged(PhaseWrapper item, boolean showcorrect) {
        mPhaseSeekBar.invalidate();
    }

    @Override
    public void onResetListen() {
        for (PhaseWrapper pw : mPhaseWrappers) {
            IconListPreference pref = pw.getPreference();
            // Items without a preference, such as the reset item, are skipped.
            if (pref == null) {
                continue;
            }
            // A default value missing from the entries falls back to the first entry.
            int index = pref.findIndexOfValue(pref.getDefaultValue());
            if (index < 0) {
                index = 0;
            }
            // Both the stored value and the bar's position are set, so the two agree.
            pw.setValueIndex(index);
            pw.setmCurrentPosition(index);
        }
        mPhaseSeekBar.invalidate();
    }

    @Override
    public void onOutArcs(int index) {
        hideArcTopSettings(true);
    }

    @Override
    public void refresh() {
        mPhaseSeekBar.invalidate();
    }

    // ---- flash and setting lists ----

    public boolean isShowFlashListView() {
        // Either flash list layout counts as showing.
        return isVisible(R.id.act_flash_list) || isVisible(R.id.act_flash_list_new);
    }

    public void hideFlashListView() {
        setGone(R.id.act_flash_list);
        setGone(R.id.act_flash_list_new);
    }

    public boolean isShowSettingListView() {
        return isVisible(R.id.setting_list);
    }

    public void hideSettingListView() {
        setGone(R.id.setting_list);
    }

    private boolean isVisible(int id) {
        // A view the current layout lacks is treated as hidden.
        View v = findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private void setGone(int id) {
        View v = findViewById(id);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    // ---- module menu ----

    public void OnClickShowModuleMenu() {
        // The menu can't open while a picture is reviewed.
        if (mReviewing) {
            return;
        }
        if (mModuleMenu == null) {
            // The handler passed here receives MSG_CLOSE_MODULE_MENU from the menu.
            mModuleMenu = new ModuleMenu(this, mModuleMenuRoot, mHandler);
            mModuleMenu.setOnChangeModuleListener(this);
        }
        if (!mModuleMenuInitialized) {
            mModuleMenu.initModuleMenu(mTopBar);
            mModuleMenuInitialized = true;
        }
        // Set again on every showing, since the module may have changed since the menu was built.
        if (mCurrentModule instanceof OnModuleMenuVisibleListener) {
            mModuleMenu.setOnModuleMenuVisible((OnModuleMenuVisibleListener) mCurrentModule);
        }
        // The other overlays close first, so only the menu is on screen.
        hideArcTopSettings(false);
        hideFlashListView();
        hideSettingListView();
        mModuleMenu.showModuleMenu(mOrientation);
    }

    public boolean isShowModuleMenu() {
        return mModuleMenuInitialized && mModuleMenu.isShowModuleMenu();
    }

    public void hideModuleMenu() {
        if (isShowModuleMenu()) {
            mModuleMenu.setModuleMenuVisibility(View.GONE, mOrientation);
        }
    }

    @Override
    public void onChangedModule(Item item) {
        // Picking the running module again does nothing.
        if (item.getModuleId() != moduleId) {
            changeModule(item.getModuleId());
        }
    }

    @Override
    public void onChangedNetworkModule(Item item) {
        hideModuleMenu();
        // Items without an action only close the menu.
        if (item.getAction() != null) {
            startActivity(item.getAction());
        }
    }

    // ---- storage, power, licence, update ----

    /** Bytes free in the image folder; -1 when the storage isn't mounted. */
    public long getStorageSpace() {
        // Unmounted storage gives -1, and updateStorageSpaceAndHint then shows the no-storage
        // toast.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        try {
            File dir = new File(StorageUtils.getImageDirectory());
            if (!dir.exists()) {
                // The folder is created first, so StatFs has a real path. Any exception there ends
                // in the catch and gives -1.
                dir.mkdirs();
            }
            StatFs stat = new StatFs(dir.getPath());
            // Free space is available blocks times block size, for example 1000 blocks × 4096 =
            // 4,096,000 bytes. The long getters avoid int overflow on large cards.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            LogUtils.error(TAG, "Fail to access image directory", e);
            return -1;
        }
    }

    public void updateStorageSpaceAndHint() {
        mStorageSpace = getStorageSpace();
        // -1 gives the no-storage toast. A value at or below the low threshold gives the low-space
        // toast, and anything above shows nothing.
        if (mStorageSpace < 0) {
            Toast.makeText(this, R.string.no_storage, Toast.LENGTH_LONG).show();
        } else if (mStorageSpace <= StorageUtils.LOW_STORAGE_THRESHOLD) {
            Toast.makeText(this, R.string.spaceIsLow_content, Toast.LENGTH_LONG).show();
        }
    }

    /** True while the battery is too low to take pictures. */
    public boolean getPowerStatus() {
        return mPowerLow;
    }

    public LicenseCheck getLicenseCheck() {
        return mLicenseCheck;
    }

    public void installNewVersion(String newVersion, String updateinfo) {
        CheckVersion.installNewVersion(this, newVersion, updateinfo);
    }

    private void keepScreenOnAwhile() {
        // Any pending timeout is removed before the new one is posted, so only one is ever queued.
        mHandler.removeMessages(MSG_CLEAR_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SCREEN_ON, SCREEN_ON_DELAY);
    }

    /** Keeps the screen on until the next touch (a panorama being taken). */
    public void removeTimeoutMessage() {
        // No timeout is posted, so the flag stays until the next touch restarts the timer or
        // onPause clears it.
        mHandler.removeMessages(MSG_CLEAR_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
