/*
 * Main launcher screen of the camera app: it lays out a swipeable grid of feature modules with
 * page dots, top and bottom banners, a shop button and a gift-box button, and routes each tap to a
 * camera mode, the gallery, the resource store or an in-app web page. On creation it sets up push,
 * online parameters and the update manager, and, when the network is up, asks AdServer which
 * server-driven entries to show. Those answers set the mBlShowBXM* flags and action URLs, which
 * onClick and the module listener later read to choose the target. Every onResume re-checks for
 * updates and rebuilds the banner ad. The gift-box rotation loop and the ad views are torn down in
 * onDestroy.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.ixtanex.selfportrait.util.ToastUtil;
import com.ixvovo.ucam.ads.AdUtils;
import com.ixvovo.ucam.modules.menu.WebActivity;
import com.ixvovo.ucam.ads.server.AdInfo;
import com.ixvovo.ucam.ads.server.AdServer;
import com.ixvovo.ucam.ads.utils.HttpUtil;
import com.ixvovo.ucam.launchAds.XingZheTianXiaLaunchView;
import com.ixvovo.ucam.ui.UCamViewPager;
import com.ixvovo.ucam.ui.dialog.NoticeDialog;
import com.ixvovo.ucam.update.UpdateManager;
import com.ixvovo.ucam.update.UpdateManagerFactory;
import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.Rotate3dAnimation;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucomm.downloadcenter.DiskLruCache;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;
import com.ixtanex.selfportrait.util.Util;
import com.ixvovo.ucomm.stat.StatApi;
import com.cydelor.loveandpeace.modules.Advertise;
import com.cydelor.loveandpeace.modules.AdvertiseManager;
import com.cydelor.ugallery.module.GalleryLauncher;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import java.io.File;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActivityBase implements View.OnClickListener{

    protected AppConfig mAppConfig = AppConfig.getInstance();
    /**
     * Message code for mHandler's gift-box rotation loop; each handled message runs one rotation
     * and posts the next.
     */
    public static final int TYPE_3DROTATE = 0x1001;
    private UpdateManager mUpdateManager = null;
    private AdvertiseUtil mAdvertiseUtil = null;
    private UCamViewPager mViewPager = null;
    private LinearLayout mLlDotsLayout = null;
    private ImageView mIvGiftBox = null;
    private ImageView mIvTopBanner = null;
    private ImageView mIvTopShop = null;

    public ImageView mIvBottomBanner = null;
    private ImageView mIvBottomBannerXXXhdpi = null;

    RelativeLayout mRlAdContainer = null;
    BannerView mBannerView = null;

    InterstitialAD mInterstitialAD = null;

    private AdServer mAdServer = null;
    private AdInfo tAdInfo;

    private String mAdNativeBkList = "CHL_PPA,ANZHI,HUAWEI,CHL_OPPO";
    private String mShowLikeApp = null;
    private String mShowNews = null;

    private DownloadBitmap mDownloadBitmap = null;

    /**
     * Static, so the ad image cache is opened once per process and shared with the static
     * DownloadBitmap task.
     */
    private static DiskLruCache mDiskLruCache = null;
    private static final String DISK_CACHE_SUBDIR = "adimagefile";
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;// 20MB

    /**
     * Set only in initOtherAds when the server supplied a usable entry; onClick and the module
     * listener then open the matching action URL in WebActivity instead of the built-in target.
     */
    private boolean	mBlShowBXMBanner = false;
    private boolean mBlShowBXMGifBox = false;
    private boolean mBlShowBXMRecommend = false;
    private String mStrTopBannerActionUrl = null;
    private String mStrTopGiftBoxActionUrl = null;
    private String mStrRecommendActionUrl = null;

    private XingZheTianXiaLaunchView	mXingZheTianXiaLaunchView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Push is enabled or disabled before super.onCreate, ahead of every other setup step.
        initUmengPush();
        super.onCreate(savedInstanceState);

        mAdServer = new AdServer(getApplicationContext());

        loadUmengOnlineParams();
        CommentUtils.initPraiseVariable(this);
        setContentView(R.layout.activity_main_ucam);
        mUpdateManager = UpdateManagerFactory.getUpdateManager(getApplicationContext());
        mAdvertiseUtil = AdvertiseUtil.getInstance(this);
        initControls();

        // Server-driven entries and the launch view are set up only when the network is available
        // at creation; offline, the flags stay false and the built-in targets are used.
        if (Util.isNetworkAvailable(this)) {
            // 应用外广告条
            initOtherAds();

            String launchAds = StatApi.getParam(this, "XingZheTianXiaLaunchAds");
            if( launchAds.equals("on") ) {
                initXingZheTianXiaLaunchView();
            }
        }
    }

    // 开屏广告
    private void initXingZheTianXiaLaunchView() {
        // Caches the screen size in the shared AppConfig before the launch view is sized from it.
        mAppConfig.mScreenW = getWindowManager().getDefaultDisplay().getWidth();
        mAppConfig.mScreenH = getWindowManager().getDefaultDisplay().getHeight();
        mXingZheTianXiaLaunchView = new XingZheTianXiaLaunchView();
        mXingZheTianXiaLaunchView.initControl(this, findViewById(R.id.launch_view), mAppConfig.mScreenW, mAppConfig.mScreenH);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 开屏广告显示时屏蔽返回键和Home键
        if( (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            if( mXingZheTianXiaLaunchView != null && mXingZheTianXiaLaunchView.mLaunchView.getVisibility() == View.VISIBLE ) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The rating dialog is considered only when the online parameter is exactly "on";
        // otherwise, or when any condition below fails, back simply finishes the activity.
        if((null != mShowLikeApp && mShowLikeApp.equals("on"))){
            SharedPreferences sp = getSharedPreferences("likeapp20151104",Context.MODE_PRIVATE);
            // The first load after an app update wipes this prefs file, so counts and the "already
            // rated" flag start over.
            if (mAppConfig.isFirstLoadAfterUpdate("likeapp20151104")) {
                SharedPreferences.Editor edit = sp.edit();
                edit.clear();
                edit.commit();
            }
            // With the defaults (count 1, limit 2), 1 >= 2 is false, so the dialog never shows
            // until a stored count reaches the stored limit.
            int count = sp.getInt("launchCountIn7days", 1);
            int length = sp.getInt("limitlaunchlength", 2);
            boolean today = CommentUtils.isTodayJumpDialog(sp);

            // Shown at most once per day; when it shows, finish is not called and the dialog
            // decides what happens next.
            if (!today && count >=  length && Util.isNetworkAvailable(this) && !sp.getBoolean("likeappOk", false)) {
                CommentUtils.setTodayJumpStateTrue(sp);
                NoticeDialog.showLikeAppDialog(this, false);
            }else{
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loading toast is a static on AdUtils, so it is cancelled and cleared here to keep it
        // from outliving the screen.
        if (AdUtils.mLoadingToast != null) {
            AdUtils.mLoadingToast.cancel();
            AdUtils.mLoadingToast = null;
        }
        StatApi.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 检查更新
        mUpdateManager.checkUpdate(this);
        initAds();

        StatApi.onResume(this);
    }

    /**
     * Umeng OnlineParams Load
     */
    private void loadUmengOnlineParams() {
        // Reads the cached values now and registers a listener that overwrites them when fresh
        // data arrives; getString throws when a key is missing, so earlier keys in the listener
        // may already be updated when a later one fails. Any exception is swallowed.
        try {
            if (UiUtils.isNetworkAvailable(getApplicationContext())) {
                StatApi.updateOnlineConfig(this);
                mAdNativeBkList = StatApi.getParam(this, StatApi.ADNATIVE);
                mShowLikeApp = StatApi.getParam(this, StatApi.SHOWLIKEAPP);
                mShowNews = StatApi.getParam(this, StatApi.SHOWNEWS);

                if (mAdNativeBkList != null) {
                    Log.d("ActivityBase", "loadUmengOnlineParams mAdNativeBkList="
                            + mAdNativeBkList);
                }
                if(null != mShowLikeApp){
                    Log.d("ActivityBase", "loadUmengOnlineParams mShowLikeApp=" +
                            mShowLikeApp);
                }
                if(null!=mShowNews){
                    Log.d("umeng", "loadUmengOnlineParams mShowNews=" + mShowNews);
                }

                StatApi.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
                    @Override
                    public void onDataReceived(JSONObject data) {
                        try {
                            mAdNativeBkList = data.getString(StatApi.ADNATIVE);
                            mShowLikeApp = data.getString(StatApi.SHOWLIKEAPP);
                            mShowNews = data.getString(StatApi.SHOWNEWS);

                        } catch (JSONException e) {
                            Log.d("ActivityBase", "err @method loadUmengOnlineParams():JSONException");
                        } catch (Exception e) {
                            Log.d("ActivityBase", "err @method loadUmengOnlineParams():Exception");
                        }
                    }
                });
            }
        } catch (Exception ignor) {}
    }

    private void initUmengPush() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Push defaults to on when the preference is absent; it is enabled only when the build
        // variant also allows it.
        String push = preferences.getString("sf_pref_xiaomi_push_message_onoff_key", "on");
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        if (Build.UMENG_PUSH.isOn() && "on".equals(push)) {
            mPushAgent.enable();
            String device_token = UmengRegistrar.getRegistrationId(this);
            Log.d("xuan", "device_token=" + device_token);
        } else {
            mPushAgent.disable();
        }
    }

    private void initControls() {
        // The extra bottom entry exists only on screens denser than 3.0; above that density it is
        // shown and opens photo editing.
        if (UiUtils.screenDensity() > 3.0f) {
            mIvBottomBannerXXXhdpi = (ImageView) findViewById(R.id.iv_mainact_bottom_banner_extend_xxxhdpi);
            mIvBottomBannerXXXhdpi.setVisibility(View.VISIBLE);
            mIvBottomBannerXXXhdpi.setOnClickListener(this);
        }

        mLlDotsLayout = (LinearLayout) findViewById(R.id.ll_layout_dots);
        findViewById(R.id.iv_top_setting).setOnClickListener(this);
        mIvBottomBanner = (ImageView) findViewById(R.id.iv_mainact_bottom_banner);
        mIvTopShop = (ImageView) findViewById(R.id.iv_top_shop_res);
        mIvGiftBox = (ImageView) findViewById(R.id.iv_top_giftbox);
        mIvTopBanner = (ImageView) findViewById(R.id.iv_banner_top);
        mViewPager = (UCamViewPager) findViewById(R.id.viewpager_center_layout);
        mViewPager.setOnModuleClickListener(new UCamViewPager.onModuleClickListener() {

            @Override
            public void onModuleClick(UCamViewPager.Item item) {
                // Module 41 opens the gallery picker, 48 photo editing, 49 the shop or an
                // interstitial, 50 the recommend target; every other id starts CameraActivity with
                // the id as its mode.
                switch (item.moduleId) {
                    case 41:
                        onGalleryClick();
                        break;
                    case 49:
                        if (!Util.isNetworkAvailable(getApplicationContext())) {
                            ToastUtil.showShortToast(MainActivity.this, R.string.text_network_error_fk_way);
                            return;
                        }
                        // Any previous interstitial is destroyed before a new one is requested, so
                        // only one is held at a time.
                        if (mInterstitialAD != null) {
                            mInterstitialAD.destory();
                            mInterstitialAD = null;
                        }
                        AdInfo tAdInfo = mAdServer.requesetInfo(68);
                        // A type of 0 from the server means no ad, which falls back to opening the
                        // resource store.
                        if (tAdInfo.getType() == 0) {
                            onShopClick();
                        } else {
                            mInterstitialAD = AdUtils.loadInterstitialAD(mInterstitialAD, MainActivity.this, "YOUR_GDT_APP_ID", "YOUR_GDT_INTERSTITIAL_POS_ID");
                        }
                        break;
                    case 50:
                        if (!Util.isNetworkAvailable(getApplicationContext())) {
                            ToastUtil.showShortToast(MainActivity.this, R.string.text_network_error_fk_way);
                            return;
                        }
                        // Uses the server URL when initOtherAds found one; otherwise it opens the
                        // app store page for a fixed package.
                        if (mBlShowBXMRecommend) {
                            MainActivity.jumptoBXMAds(MainActivity.this, mStrRecommendActionUrl);
                        } else {
                            AppUtils.jumpToAppStore(MainActivity.this, "com.cam001.crazyface");
                        }
                        break;
                    case 48:
                        onGalleryEdit();
                        break;
                    default:
                        jumpToActivity(CameraActivity.class, item.moduleId);
                }
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                int childCount = mLlDotsLayout.getChildCount();
                // Only two dots are handled: page 0 highlights dot 0 and any later page highlights
                // dot 1. The guard skips indexes the dot row cannot hold, e.g. index 2 with two
                // dots.
                if (childCount > index) {
                    int normalIndex = 0;
                    int selectIndex = 0;
                    if (index == 0) {
                        selectIndex = 0;
                        normalIndex = 1;
                    } else {
                        selectIndex = 1;
                        normalIndex = 0;
                    }
                    View childAt = mLlDotsLayout.getChildAt(selectIndex);
                    if (childAt != null) {
                        childAt.setBackgroundResource(R.drawable.shape_mainact_dot_pressed);
                    }
                    childAt = mLlDotsLayout.getChildAt(normalIndex);
                    if (childAt != null) {
                        childAt.setBackgroundResource(R.drawable.shape_mainact_dot_normal);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void initAds() {
        // Called from every onResume; a non-zero type swaps the old banner for a newly loaded one
        // in the container.
        tAdInfo = mAdServer.requesetInfo(70);
        mRlAdContainer = (RelativeLayout) findViewById(R.id.rl_adContainer);
        if (tAdInfo.getType() != 0) {
            mRlAdContainer = (RelativeLayout) findViewById(R.id.rl_adContainer);
            if (mBannerView != null) {
                mBannerView.destroy();
                mBannerView = null;
            }
            mBannerView = AdUtils.loadBanner(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID", mRlAdContainer);
            mBannerView.loadAD();
        }
        // Click listeners are re-bound each time, covering views whose listener may have been
        // replaced by ad loading.
        setOnClickListener(mIvTopShop, mIvGiftBox, mIvTopBanner, mIvBottomBanner);
    }

    private void initOtherAds() {
        // 广告条
        tAdInfo = mAdServer.requesetInfo(67);
        if (tAdInfo.getType() != 0) {
            String  strImageUrl = tAdInfo.getImageUrl();
            if (null != strImageUrl && !TextUtils.isEmpty(strImageUrl)) {
                initDiskLruCache(getApplicationContext());
                Bitmap bmp = mDiskLruCache.get(strImageUrl);
                if (bmp == null) {
                    mDownloadBitmap = new DownloadBitmap(strImageUrl);
                    mDownloadBitmap.executeOnExecutor(Executors.newCachedThreadPool());
                } else {
                    // The banner is shown and the flag set only when there is also a click URL, so
                    // a tap always has a target.
                    if (null != tAdInfo.getUrl() && !TextUtils.isEmpty(tAdInfo.getUrl())) {
                        mIvTopBanner.setImageBitmap(bmp);
                        mBlShowBXMBanner = true;
                        mStrTopBannerActionUrl = tAdInfo.getUrl();
                    }
                }
            }
        }
        // giftbox入口
        tAdInfo = mAdServer.requesetInfo(66);
        if (tAdInfo.getType() != 0) {
            mStrTopGiftBoxActionUrl = tAdInfo.getUrl();
            if (null != mStrTopGiftBoxActionUrl && !TextUtils.isEmpty(mStrTopGiftBoxActionUrl)) {
                mBlShowBXMGifBox = true;
            }
        }

        // Without a server gift-box URL the icon is hidden; with one it gets its own icon and the
        // rotation loop starts.
        if (!mBlShowBXMGifBox) {
            mIvGiftBox.setVisibility(View.INVISIBLE);
            mIvGiftBox.setImageResource(R.drawable.ic_mainact_top_plane);
        } else {
            mIvGiftBox.setImageResource(R.drawable.ic_mainact_top_live);
            applyRotation(0, -360);
            mHandler.sendEmptyMessageDelayed(TYPE_3DROTATE, 2500);
        }

        if (mAdvertiseUtil != null) {
            // The gift-box view is handed to the ad helper only when the server entry did not
            // claim it, so the two never share it.
            mAdvertiseUtil.requestMultiAd(false, mIvTopShop, (mBlShowBXMGifBox ? null : mIvGiftBox), mIvBottomBanner, mIvTopBanner);
        }

        // 一元夺宝入口
        tAdInfo = mAdServer.requesetInfo(69);
        if (tAdInfo.getType() != 0) {
            mStrRecommendActionUrl = tAdInfo.getUrl();
            if (null != mStrRecommendActionUrl && !TextUtils.isEmpty(mStrRecommendActionUrl)) {
                mBlShowBXMRecommend = true;
            }
        }
        // Adds module 50 to the pager only when a recommend URL was supplied, so tapping it always
        // has a server URL.
        if (mBlShowBXMRecommend) {
            mViewPager.setImageText(R.drawable.ic_mainact_item_treasure, R.string.text_module_duobao, 50);
        }
    }

    /**
     * Built in a field initializer on the main thread, so it posts to the main looper. The loop is
     * self-rescheduling: a 1500 ms rotation every 2500 ms leaves about 1000 ms still between
     * turns, until onDestroy removes pending messages.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_3DROTATE:
                    applyRotation(0, -360);
                    mHandler.sendEmptyMessageDelayed(TYPE_3DROTATE, 2500);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fires on every focus change but only acts when AppConfig reports the first load for this
        // key, returning 1.
        if (1 == mAppConfig.isFirstLoad("ucam6.1.7_new_mainact")) {
            mViewPager.startAnimatorWhenFirstLaunch();
        }
    }

    private void setOnClickListener(View ... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // For the shop and gift box the network is checked before anything else; for both banners
        // it is checked only on the ad or web paths, so their camera-mode fallbacks work offline.
        switch (v.getId()) {
            case R.id.iv_top_setting:
                onSettingClick();
                break;
            case R.id.iv_top_shop_res:
                 if (!Util.isNetworkAvailable(getApplicationContext())) {
                     ToastUtil.showShortToast(MainActivity.this, R.string.text_network_error_fk_way);
                     return;
                 }
                Object tag = v.getTag();
                // An Advertise tag set by the ad helper takes priority: the click is reported and
                // the ad runs its own action.
                if (tag != null && tag instanceof Advertise) {
                    Advertise ad = (Advertise) tag;
                    AdvertiseManager.getInstance(getApplicationContext()).handleClick(ad);
                    ad.startAction(this);
                    return;
                }
                onShopClick();
                break;
            case R.id.iv_top_giftbox:
                if (!Util.isNetworkAvailable(getApplicationContext())) {
                    ToastUtil.showShortToast(MainActivity.this, R.string.text_network_error_fk_way);
                    return;
                }
                tag = v.getTag();
                if (tag != null && tag instanceof Advertise) {
                    Advertise ad = (Advertise) tag;
                    AdvertiseManager.getInstance(getApplicationContext()).handleClick(ad);
                    ad.startAction(this);
                    return;
                }

                // Without a server URL a gift-box tap that carries no ad tag does nothing.
                if (mBlShowBXMGifBox) {
                    jumptoBXMAds(this, mStrTopGiftBoxActionUrl);
                }
                break;
            case R.id.iv_banner_top:
                tag = v.getTag();
                if (tag != null && tag instanceof Advertise) {
                    if (!Util.isNetworkAvailable(getApplicationContext())) {
                        ToastUtil.showShortToast(MainActivity.this, R.string.text_network_error_fk_way);
                        return;
                    }
                    Advertise ad = (Advertise) tag;
                    AdvertiseManager.getInstance(getApplicationContext()).handleClick(ad);
                    ad.startAction(this);
                    return;
                }

                if (mBlShowBXMBanner) {
                    if (!Util.isNetworkAvailable(getApplicationContext())) {
                        ToastUtil.showShortToast(MainActivity.this, R.string.text_network_error_fk_way);
                    } else {
                        jumptoBXMAds(this, mStrTopBannerActionUrl);
                    }
                } else {
                    jumpToActivity(CameraActivity.class, 32);
                }
                break;
            case R.id.iv_mainact_bottom_banner:
                tag = v.getTag();
                if (tag != null && tag instanceof Advertise) {
                    if (!Util.isNetworkAvailable(getApplicationContext())) {
                        ToastUtil.showShortToast(MainActivity.this, R.string.text_network_error_fk_way);
                        return;
                    }
                    Advertise ad = (Advertise) tag;
                    AdvertiseManager.getInstance(getApplicationContext()).handleClick(ad);
                    ad.startAction(this);
                    return;
                }
                jumpToActivity(CameraActivity.class, 37);
                break;
            case R.id.iv_mainact_bottom_banner_extend_xxxhdpi:
                onGalleryEdit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending rotation messages are removed first so no new animation starts after the
        // animation is cleared.
        mHandler.removeMessages(TYPE_3DROTATE);
        if (mIvGiftBox != null) {
            mIvGiftBox.clearAnimation();
        }
        if (mAdvertiseUtil != null) {
            mAdvertiseUtil.onDestroy();
            mAdvertiseUtil = null;
        }
        if (mRlAdContainer != null) {
            mRlAdContainer.removeAllViews();
        }
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
        if (mInterstitialAD != null) {
            mInterstitialAD.destory();
            mInterstitialAD = null;
        }
        super.onDestroy();
    }

    /**
     * The target reads the mode from the "ucam-module" extra; moduleId values from the pager pass
     * through unchanged.
     */
    public void jumpToActivity(Class<?> cls, int module) {
        Intent intent = new Intent(getApplicationContext(), cls);
        intent.putExtra("ucam-module", module);
        startActivity(intent);
    }

    public void onSettingClick() {
        Intent intentSetting = new Intent(getApplicationContext(), MainSettingActivity.class);
        startActivity(intentSetting);
    }
    public void onGalleryEdit() {
        // Click mode 1 is the photo-edit flow, logged as a mode-select event.
        new GalleryLauncher.Builder()
        .clickMode(1)
        .build()
        .launch(this);
        StatApi.onEvent(getApplicationContext(), "modeselect_event", "UphotoEdit");
    }

    public void onGalleryClick() {
        // Gallery in multi mode with click mode 2 and videos listed, from module 41.
        new GalleryLauncher.Builder()
        .multiMode(3)
        .clickMode(2)
        .isShowVideo(true)
        .build()
        .launch(this);
    }

    public  void onShopClick() {
        DownloadCenter.openResourceCenter(this, null);
        StatApi.onEvent(getApplicationContext(), "modeselect_event", "MainPage_Store");
    }

    /**
     * Static so other screens can open a server action URL in WebActivity with only a Context.
     */
    public static void jumptoBXMAds(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Static nested class, so it holds no reference to the activity; it writes only to the shared
     * disk cache and returns nothing to the UI.
     */
    private static class DownloadBitmap extends AsyncTask<Void, Object, Void> {
        private String	mImageUrl = null;
        public DownloadBitmap(String imageUrl) {
            mImageUrl = imageUrl;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap bmp = null;
            if (null != mImageUrl && !TextUtils.isEmpty(mImageUrl)) {
                // Checks the cache again in the background, as another task may have stored the
                // image since the caller's lookup; a failed decode caches nothing.
                bmp = mDiskLruCache.get(mImageUrl);
                if (bmp == null) {
                     bmp = HttpUtil.decodeBitmapHttp(mImageUrl);
                     if (bmp != null)
                        mDiskLruCache.put(mImageUrl, bmp);
                }
            }
            return null;
        }
    }

    private static void initDiskLruCache(Context context) {
        // Opened lazily once per process; later calls reuse the static cache in the adimagefile
        // subdirectory, capped at 20 MB.
        if (mDiskLruCache == null) {
            File cacheDir = DiskLruCache.getDiskCacheDir(context, DISK_CACHE_SUBDIR);
            mDiskLruCache = DiskLruCache.openCache(context, cacheDir, DISK_CACHE_SIZE);
        }
    }

    private void applyRotation(float start, float end) {
        // 计算中心点
        if (null != mIvGiftBox) {
            // Before the view is laid out, as on the first call from onCreate, width and height
            // are 0, so this call does nothing and the handler's next tick 2500 ms later tries
            // again.
            final float centerX = mIvGiftBox.getWidth() / 2.0f;
            final float centerY = mIvGiftBox.getHeight() / 2.0f;

            if (0 != centerX && centerY !=0 ) {
                // 构建3D旋转动画对象，使ImageView围绕着它的中心旋转
                Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 0.0f, true);
            // 设置动画持续时间
                rotation.setDuration(1500);
            // 动画结束后不保持结束时的状态
                rotation.setFillAfter(false);
                // 设置插值器
                rotation.setInterpolator(new LinearInterpolator());
            // 开始动画
                mIvGiftBox.startAnimation(rotation);
            }
        }
    }
}
