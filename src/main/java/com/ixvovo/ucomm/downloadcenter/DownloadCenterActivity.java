/*
 * Lists downloadable resources and their download state, either for a single type or for every
 * type in tabbed pages, chosen by the "download_type" intent extra. onCreate maps that extra to an
 * edit-type constant and builds the views and fragments in initControls. It then calls
 * loadResources, which creates the folders and merges local files with an online JSON list on a
 * worker thread, then hands the lists to the fragments on the UI thread. The edit button sends the
 * completed items to DownloadCenterEditActivity. onResume applies that screen's outcome, which it
 * reads from AppConfig.mDownloadEdit. In all-types mode a banner pager also advances every three
 * seconds through a self-reposting Handler message.
 */
package com.ixvovo.ucomm.downloadcenter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixtanex.selfportrait.util.ToastUtil;
import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CrazyEmojiActivity;
import com.ixvovo.ucam.FilterCollageActivity;
import com.ixvovo.ucam.HerCameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.net.HostSetting;
import com.ixvovo.ucam.modules.menu.ViewPagerAdapter;
import com.ixvovo.ucam.ui.dialog.NoticeDialog;
import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucam.utils.NativeApp;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.stat.StatApi;

import java.io.Closeable;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the six type tabs (see onClick), switching the content pager
 * to the tab's page.
 */
public class DownloadCenterActivity extends FragmentActivity implements OnClickListener {

    private static final String TAG = "DownloadCenterActivity";


    /** Information status*/
    public static final int Status_Complete = 0;
    public static final int Status_Progress = 1;
    public static final int Status_Error = 2;
    public static final int Status_Delete = 3;

    /**
     * Given to online entries that have no matching local file, and restored in onResume for items
     * whose thumbnail is a web address; Status_Delete is set on completed items when they are
     * handed to the edit screen.
     */
    public static final int Status_Unknown = -1;
    /** Density bucket of the legacy thumbnail folders ("<type>_<density>"), from "screen_density". */
    public static String mScreenDensity = "hdpi";
    /** Storage root of the legacy download folders. */
    public static String mTempDownload = Environment.getExternalStorageDirectory().toString();
    /**
     * Used as the extra key for the single-type list, as the prefix of the per-type keys in
     * all-types mode, and as the key of the name list read back in onResume.
     */
    public static final String INTENT_DATA_TAG = "ucam_downloaded";
    public static final String INTENT_TYPE_TAG = "ucam_edittype";
    public static final int REQUEST_EDIT = 1000;

    /**
     * EDIT_ALL selects the tabbed mode; EDIT_FRAME through EDIT_FONT run from 0 to 5 and also
     * index Constants.mIntArrayTypeTitle for the single-type title.
     */
    public static final int EDIT_ALL = -1;
    public static final int EDIT_FRAME = 0;
    public static final int EDIT_COLLAGE = 1;
    public static final int EDIT_PHOTOFRAME = 2;
    public static final int EDIT_TEXTURE = 3;
    public static final int EDIT_DECORE = 4;
    public static final int EDIT_FONT = 5;

    /**
     * Position in this list serves as the content page index and as the index into
     * mListArrayItems, so tab i always shows type i.
     */
    private List<View> mListTabs = null;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mFragments;

    // Items of the single download type
    private ArrayList<DownloadThumbItem> mArrayItems = null;

    /**
     * One list per entry of Constants.mStrArrayAllType, appended in that order by the loader
     * thread and only in EDIT_ALL mode; index i matches page i and tab i.
     */
    private List<ArrayList<DownloadThumbItem>> mListArrayItems = new ArrayList<ArrayList<DownloadThumbItem>>();
    /**
     * Stays "all" and EDIT_ALL when the extra is absent or is not one of the six recognised type
     * names.
     */
    private String mStrDownloadType = "all";
    private int mIntEditType = EDIT_ALL;

    private FragmentManager mFragmentManger;

    /**
     * Shared singleton; its mDownloadEdit field carries the edit screen's outcome back to
     * onResume.
     */
    private AppConfig mAppConfig = AppConfig.getInstance();

    // App banner array
    private int[] mAppIconId = new int[] {
            R.drawable.store_banner_selfie,
            R.drawable.store_banner_filterc,
            R.drawable.store_banner_hercamera,
            R.drawable.store_banner_emoji
    };
    /**
     * Current banner page, advanced modulo the banner count by startBannerAnimation;
     * mLastBannerIndex is the dot that is currently highlighted.
     */
    private int mCurBannerIndex = 0;
    private int mLastBannerIndex = 0;
    private ViewPager mVpBanner = null;
    private LinearLayout mLlayoutDot = null;
    /**
     * Each banner ImageView's id is set to its drawable id in initControls, which is why this
     * switch compares view ids with drawable constants. Every case launches the target app if it
     * is installed and otherwise starts its download or install, then logs a "modeselect_event"
     * with the banner name.
     */
    OnClickListener mBannerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.drawable.store_banner_selfie:
                    try {
                        // Exceptions from launching or installing are swallowed so that the
                        // statistics event below is still recorded.
                        if (AppUtils.isAppInstalled(AppUtils.PackageNameAizipai, getApplicationContext())) {
                            AppUtils.launchAizipai();
                        } else {
                            File apk = new File(AppConfig.RES_LOCAL_PATH, AppUtils.LocalInitResApkName);
                            UiUtils.installApp(getApplicationContext(), apk.getPath());
                        }
                    }catch (ActivityNotFoundException e) {
                    }catch (Exception e) {
                    }
                    StatApi.onEvent(getApplicationContext(), "modeselect_event",
                            "store_banner_selfie");
                    break;
                case R.drawable.store_banner_emoji:
                    // These banners go through jumpToNativeApp with a descriptor that also names
                    // an in-app activity class, used when the package turns out not to be
                    // installed.
                    if(AppUtils.isAppInstalled(AppUtils.PackageNameCrazyEmoji, 
                            DownloadCenterActivity.this.getApplicationContext())){
                        NativeApp crazyEmoji = new NativeApp("CrazyEmoji",
                                AppUtils.PackageNameCrazyEmoji,
                                AppUtils.LaunchActivityCrazyEmoji,
                                null,
                                CrazyEmojiActivity.class);
                        jumpToNativeApp(crazyEmoji);
                    }else{
                        AppUtils.downloadCrazyEmoji(DownloadCenterActivity.this);
                    }
                    StatApi.onEvent(getApplicationContext(), "modeselect_event",
                            "store_banner_emoji");
                    break;
                case R.drawable.store_banner_filterc:
                    if(AppUtils.isAppInstalled("com.cam001.filtercollage", 
                            DownloadCenterActivity.this.getApplicationContext())){
                        NativeApp filterCollage = new NativeApp("FilterCollage",
                                "com.cam001.filtercollage",
                                "com.cam001.filtercollage.StartActivity",
                                null,
                                FilterCollageActivity.class);
                        jumpToNativeApp(filterCollage);
                    }else{
                        AppUtils.downloadFilterCollage(DownloadCenterActivity.this, false);
                    }
                    StatApi.onEvent(getApplicationContext(), "modeselect_event",
                            "store_banner_filterc");
                    break;
                case R.drawable.store_banner_hercamera:
                    if(AppUtils.isAppInstalled("com.ixtanex.hz.selfportrait", 
                            DownloadCenterActivity.this.getApplicationContext())){
                        NativeApp herCam = new NativeApp("HerCamera",
                                "com.ixtanex.hz.selfportrait",
                                "com.ixtanex.hz.selfportrait.StartActivity",
                                null,
                                HerCameraActivity.class);
                        jumpToNativeApp(herCam);
                    }else{
                        AppUtils.downloadHerCamera(DownloadCenterActivity.this);
                    }
                    StatApi.onEvent(getApplicationContext(), "modeselect_event",
                            "store_banner_hercamera");
                    break;
            }
        }
    };
    private ImageView[] mIvDots = null;

    // Top title menu Layout
    private OnClickListener mTopLayoutListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Handles the title bar: the edit button opens the edit screen with the downloaded
            // items, and the back button closes this activity.
            switch (v.getId()) {
                case R.id.download_title_edit:
                    Intent intent = new Intent(DownloadCenterActivity.this, DownloadCenterEditActivity.class);
                    intent.putExtra(INTENT_TYPE_TAG, mIntEditType);
                    // In all-types mode, one extra is written per type under "ucam_downloaded"
                    // plus that type's name, even when the list is empty, so the edit screen finds
                    // a key for every type.
                    if (mIntEditType == EDIT_ALL) {
                        for (int i = 0; i < mListArrayItems.size(); i++) {
                            ArrayList<DownloadThumbItem> tempItems = new ArrayList<DownloadThumbItem>();
                            ArrayList<DownloadThumbItem> arrayItems = mListArrayItems.get(i);
                            if (arrayItems != null) {
                                // Walking backwards puts the extra lists in reverse display order;
                                // the status change happens on the shared item objects, so they
                                // stay Status_Delete here until onResume rewrites them.
                                for (int k = arrayItems.size() - 1; k >= 0; k--) {
                                    DownloadThumbItem item = arrayItems.get(k);
                                    if (item != null) {
                                        if (item.status == Status_Complete) {
                                            item.status = Status_Delete;
                                            tempItems.add(item);
                                        }
                                    }
                                }
                            }
                            intent.putParcelableArrayListExtra(
                                    INTENT_DATA_TAG
                                            + Constants.mStrArrayAllType[i],
                                    tempItems);
                        }
                    } else {
                        ArrayList<DownloadThumbItem> downloadedItems = new ArrayList<DownloadThumbItem>();
                        if (mArrayItems != null) {
                            for (int i = mArrayItems.size() - 1; i >= 0; i--) {
                                DownloadThumbItem item = mArrayItems.get(i);
                                if (item != null) {
                                    if (item.status == Status_Complete) {
                                        item.status = Status_Delete;
                                        downloadedItems.add(item);
                                    }
                                }
                            }
                        }
                        intent.putParcelableArrayListExtra(INTENT_DATA_TAG,
                                downloadedItems);
                    }
                    // The result is not taken from the returned intent here; onResume picks it up
                    // from mAppConfig.mDownloadEdit.
                    startActivityForResult(intent, REQUEST_EDIT);
                    break;

                case R.id.download_title_back:
                    finish();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before initControls because findPagerFragment looks up restored fragments
        // through it.
        mFragmentManger = getSupportFragmentManager();
        setContentView(R.layout.activity_downloadcenter);
        String downType = getIntent().getStringExtra("download_type");
        if (downType != null)
            mStrDownloadType = downType;
        // Stored in a static field, so the value persists for later instances in the same process
        // until another launch supplies a new one.
        String density = getIntent().getStringExtra("screen_density");
        if (density != null)
            mScreenDensity = density;
        if (mStrDownloadType.equals("frame")) {
            mIntEditType = EDIT_FRAME;
        } else if (mStrDownloadType.equals("puzzle")) {
            mIntEditType = EDIT_COLLAGE;
        } else if (mStrDownloadType.equals("photoframe")) {
            mIntEditType = EDIT_PHOTOFRAME;
        } else if (mStrDownloadType.equals("texture")) {
            mIntEditType = EDIT_TEXTURE;
        } else if (mStrDownloadType.equals("decor")) {
            mIntEditType = EDIT_DECORE;
        } else if (mStrDownloadType.equals("font")) {
            mIntEditType = EDIT_FONT;
        }
        // Must run before loadResources, whose UI-thread callback reads mFragments.get(0), which
        // initControls creates.
        initControls();

        loadResources(mStrDownloadType, mIntEditType);

        // show Toast if network isn't available
        if (!UiUtils.isNetworkAvailable(this.getApplicationContext())) {
            ToastUtil.showShortToast(this.getApplicationContext(),
                    R.string.common_network_error);
        }
        // Selecting page 0 while it is already current does not fire onPageSelected, so in tabbed
        // mode the first tab is highlighted by hand; in single mode the tab row is hidden and
        // needs no highlight.
        mViewPager.setCurrentItem(0);
        if(mIntEditType == EDIT_ALL){
            resetStatus();
            mListTabs.get(0).setSelected(true);
        }

    }

    /**
     * For an installed package, starts its launcher component in a new task. If that component is
     * not found, it retries once with "StartActivity" replaced by "MainActivity" in the class name
     * (e.g. "a.b.StartActivity" becomes "a.b.MainActivity"). Without the package it opens the
     * in-app class mCls instead, and a null descriptor does nothing.
     */
    private void jumpToNativeApp(NativeApp nativeApp) {
        if(nativeApp != null){
            if(AppUtils.isAppInstalled(nativeApp.packName, getApplicationContext())){
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cn = new ComponentName(nativeApp.packName, nativeApp.launchAct);
                    intent.setComponent(cn);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cn = new ComponentName(nativeApp.packName, 
                            nativeApp.launchAct.replace("StartActivity", "MainActivity"));
                    intent.setComponent(cn);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }else{
                startActivity(new Intent(getApplicationContext(), nativeApp.mCls)); 
            }
        }
    }
    /**
     * Initial ui
     */
    private void initControls() {

        // The banner, dots and tab row exist only in all-types mode; single-type mode hides them
        // and shows a type title instead.
        if (mIntEditType == EDIT_ALL) {
            findViewById(R.id.rl_banner_root).setVisibility(View.VISIBLE); 

            mVpBanner = (ViewPager) findViewById(R.id.vp_downloadcenter_banner);
            mVpBanner.setVisibility(View.VISIBLE);
            // disable scrolled
            mVpBanner.setEnabled(false);
            List<View> mViews = new ArrayList<View>();
            // Using the drawable id as the view id lets mBannerClickListener tell the banners
            // apart without a lookup table.
            for(int i = 0; i < mAppIconId.length; i++){
                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setId(mAppIconId[i]);
                imageView.setScaleType(ScaleType.FIT_XY);
                imageView.setImageResource(mAppIconId[i]);
                imageView.setOnClickListener(mBannerClickListener);
                mViews.add(imageView);
            }
            ViewPagerAdapter adapterBanner = new ViewPagerAdapter(mViews);
            mVpBanner.setAdapter(adapterBanner);
            // Keeps the dot row in step with the banner page, both on automatic advances and on
            // direct page changes.
            mVpBanner.setOnPageChangeListener(new OnPageChangeListener() {

                @Override
                public void onPageSelected(int index) {
                    setCurrentDot(index);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int index) {
                }
            });
            mLlayoutDot = (LinearLayout) findViewById(R.id.ll_dotlayout);
            initDots(mViews.size());
            mVpBanner.setCurrentItem(mCurBannerIndex);
            // Starts the rotation loop: message 0 runs startBannerAnimation, which reposts itself
            // every 3 seconds until onPause removes message 0.
            mHandler.sendEmptyMessageDelayed(0, 3 * 1000);

            findViewById(R.id.ll_tab_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_banner_root).setVisibility(View.GONE);
            TextView tvTitle = (TextView)findViewById(R.id.tv_download_type);
            // mIntEditType is 0 to 5 here, as EDIT_ALL is handled by the branch above.
            tvTitle.setText(Constants.mIntArrayTypeTitle[mIntEditType]);
            findViewById(R.id.vp_downloadcenter_banner).setVisibility(View.GONE);
            findViewById(R.id.ll_tab_layout).setVisibility(View.GONE);
        }
        findViewById(R.id.download_title_edit).setOnClickListener(mTopLayoutListener);
        findViewById(R.id.download_title_back).setOnClickListener(mTopLayoutListener);
        // The tabs are collected and wired in both modes, even when their row is hidden.
        mListTabs = new ArrayList<View>();
        mListTabs.add(findViewById(R.id.tv_scenery));
        mListTabs.add(findViewById(R.id.tv_collage));
        mListTabs.add(findViewById(R.id.tv_photoframe));
        mListTabs.add(findViewById(R.id.tv_texture));
        mListTabs.add(findViewById(R.id.tv_decore));
        mListTabs.add(findViewById(R.id.tv_font));
        for (View v : mListTabs) {
            v.setOnClickListener(this);
        }

        mViewPager = (ViewPager) findViewById(R.id.viewpager_content);
        mFragments = new ArrayList<Fragment>();

        // The loop variable is not read; each pass adds the fragment for the next index (0, 1, 2,
        // …) so there is one page per type.
        if (mIntEditType == EDIT_ALL) {
            for (String info : Constants.mStrArrayAllType) {
                mFragments.add(findPagerFragment(mFragments.size()));
            }
        } else {
            mFragments.add(findPagerFragment(0));
        }
        // Returns the prebuilt fragments instead of creating them in getItem, so the references
        // held in mFragments are the ones shown.
        mAdapter = new FragmentPagerAdapter(mFragmentManger) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return mFragments.get(arg0);
            }
        };

        mViewPager.setAdapter(mAdapter);
        // Page changes from swipes or tab clicks both pass through setSelect, which updates the
        // tab highlight and the page's items.
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setSelect(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Initial dot
     * @param size Banner size
     * */
    private void initDots(int size) {
        // Rebuilds the dot row from scratch with one selector-backed dot per banner, padded by 7dp
        // converted to pixels, and selects only the dot at mCurBannerIndex.
        mIvDots = new ImageView[size];
        mLlayoutDot.removeAllViews();
        for (int i = 0; i < size; i++) {
            mIvDots[i] = new ImageView(getApplicationContext());
            mIvDots[i].setImageResource(R.drawable.mainpage_dot_selector);
            int padding = DensityUtil.dip2px(getApplicationContext(), 7);
            mIvDots[i].setPadding(0, padding, padding, padding);
            mLlayoutDot.addView(mIvDots[i]);
            if (i == mCurBannerIndex) {
                mIvDots[i].setSelected(true);
            } else {
                mIvDots[i].setSelected(false);
            }
        }
    }

    /**
     * Set the currently selected dot
     * @param position Banner current index
     */
    private void setCurrentDot(int position) {
        // Clears the previous dot unless it is the same one, then selects the new dot; the bound
        // check skips selection for a position beyond the dot row.
        if (mLastBannerIndex != -1) {
            if (mLastBannerIndex != position) {
                mIvDots[mLastBannerIndex].setSelected(false);
            }
        }
        mCurBannerIndex = position;
        mLastBannerIndex = position;
        if (position <= mLlayoutDot.getChildCount() - 1) {
            mIvDots[position].setSelected(true);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only the tab views are registered with this listener, so indexOf yields the tab's
        // position, which equals its page index.
        final int index = mListTabs.indexOf(v);
        mViewPager.setCurrentItem(index);
    }

    /**
     * Index of the visible page, used by onResume to refresh the right fragment after an edit.
     */
    private int mCurrentSelect = 0; // default is 0

    private void setSelect(int i) {
        mCurrentSelect = i;
        // restore title status
        resetStatus();
        // change the selected status
        mListTabs.get(i).setSelected(true);
        // In all-types mode, the page's list is handed to its fragment each time the page is
        // selected. loadResources fills only page 0, so the other pages get their items here.
        if (mIntEditType == EDIT_ALL) {
            ArrayList<DownloadThumbItem> items = mListArrayItems.get(i);
            Fragment f = mFragments.get(i);
            if (f != null && f instanceof FragmentDownloadCt && items != null) {
                ((FragmentDownloadCt) f).setItems(items);
            }
        }
    }

    private Fragment findPagerFragment(int position) {
        // FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>", so
        // after a recreation the restored fragment is reused and becomes the one that receives
        // setItems; otherwise a new FragmentDownloadCt is made.
        Fragment fragment = mFragmentManger.findFragmentByTag("android:switcher:" + R.id.viewpager_content + ":" + position);
        return fragment != null ? fragment : new FragmentDownloadCt();
    }

    /**
     * Initial Status
     */
    private void resetStatus() {
        for (View v : mListTabs) {
            v.setSelected(false);
        }
    }

    /** Loading dialog and banner animation handler */
    Dialog mProgressDlg = null;
    /**
     * Every message, whatever its what value, advances the banner; the default constructor binds
     * it to the thread that creates the activity, so it runs on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            startBannerAnimation();
        }

    };

    /**
     * Download data
     * @param urlload download resource URL
     * */
    private JSONArray load(String urlload) {

        String jstring = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        int responseCode = 0;
        InputStreamReader isr = null;
        JSONArray response = null;

        try {
            Log.d(TAG, "Load url = " + urlload);
            URL url = new URL(HostSetting.url(urlload));
            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(3 * 1000);
            connection.connect();
            responseCode = connection.getResponseCode();
            Log.d(TAG, "ResponseCode = " + responseCode);
            if (responseCode / 100 == 2) {
                is = connection.getInputStream();
            } else { // error
                return null;
            }

            isr = new InputStreamReader(is);
            char[] buffer = new char[512];
            StringBuilder sb = new StringBuilder();
            int octetsList = -1;
            while ((octetsList = isr.read(buffer)) > 0) {
                sb.append(buffer, 0, octetsList);
            }

            jstring = sb.toString();
            response = new JSONArray(jstring);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            closeSilently(isr);
            closeSilently(is);
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }

    /**
     * Ignores every Throwable from close so cleanup in finally blocks cannot replace the real
     * outcome.
     */
    public static void closeSilently(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onPause() {
        // Stops the banner rotation loop while the activity is not visible.
        mHandler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Ensure the appropriate directories exist
     */
    private void ensureFoldExists(String downloadType) {
        String strThumbSD = Environment.getExternalStorageDirectory()
                .toString() + "/UCam/.thumbnails";
        String fitPath = DownloadCenter.DOWNLOAD_DIRECTORY + downloadType
                + "/" + downloadType;
        String thumbPath = DownloadCenter.DOWNLOAD_DIRECTORY + downloadType
                + "/" + downloadType + "_thumb";
        File packageDir = new File(strThumbSD);
        File fitDir = new File(fitPath);
        File thumbDir = new File(thumbPath);
        if (!packageDir.exists()) {
            packageDir.mkdirs();
        }
        if (!fitDir.exists()) {
            fitDir.mkdirs();
        }

        if (!thumbDir.exists()) {
            thumbDir.mkdirs();
        }
    }

    /**
     * Load data from the local sd card and the network
     * @param downloadType current download type
     * */
    private ArrayList<DownloadThumbItem> loadThumbItemArray(
            String downloadType) {
        ArrayList<DownloadThumbItem> tempArrayItems = new ArrayList<DownloadThumbItem>();

        // delete the thumbnail cache when required
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean flag = DownLoadUtil.upgradeDownloadCenterThumbnail(settings);
        if (flag) {
            File pathFile = new File(Constants.THUMBNAILS_DIR);
            if (pathFile.exists()) {
                try {
                    DownLoadUtil.deletefile(pathFile.getAbsolutePath());
                } catch (Exception ex) {
                }
            }
        }

        // 1.get resource from local sdcard
        String strLocalPath = DownloadCenter.DOWNLOAD_DIRECTORY + downloadType
                + "/" + downloadType;
        File localUserResources = new File(strLocalPath);
        File[] listFiles = localUserResources.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String filename) {
                // Keeps files whose name ends with the type string, e.g. "rose.frame" for type
                // "frame".
                return filename.endsWith(downloadType);
            }
        });

        List<String> lfs = new ArrayList<String>();
        if (listFiles != null) {
            for (File f : listFiles) {
                lfs.add(f.getAbsolutePath());
            }
        }

        // 2.get resource from network
        JSONArray onlineResources = null;
        if (UiUtils.isNetworkAvailable(DownloadCenterActivity.this
                .getApplicationContext())) {
            // The request path embeds the type name, so each type is fetched from its own list.
            String urlload = "http://www.resource-host.example:9978/resource/api/download_online_" + downloadType
                    + "/get_resources.json";
            onlineResources = load(urlload);
        }

        if (onlineResources == null) {
            if (listFiles != null) {
                for (int i = 0; i < listFiles.length; i++) {
                    DownloadThumbItem item = new DownloadThumbItem();
                    // Maps the resource path to the thumbnail folder, keeping the file name. For
                    // type "frame", ".../frame/frame/rose.frame" gives thumbnail
                    // ".../frame/frame_thumb/rose.frame" and name "rose".
                    item.thumbUrl = listFiles[i].getAbsolutePath().replace(
                            downloadType + "/" + downloadType,
                            downloadType + "/" + downloadType + "_thumb");
                    item.name = listFiles[i].getName().replace(
                            "." + downloadType, "");
                    item.status = Status_Complete;
                    item.mDownloadType = downloadType;
                    tempArrayItems.add(item);
                }
            }
        } else {
            int iCount = 0;
            int jsonLength = onlineResources.length();
            List<DownloadThumbItem> listDownloaded = new ArrayList<DownloadThumbItem>();            
            for (int i = 0; i < jsonLength; i++) {
                try {
                    DownloadThumbItem item = new DownloadThumbItem();
                    // Each entry needs "fields.name" plus "extras.get_download_url" and
                    // "extras.get_icon_url"; an entry missing any of them throws JSONException and
                    // is skipped.
                    JSONObject jDown = onlineResources.getJSONObject(i);
                    JSONObject jField = jDown.getJSONObject("fields");
                    JSONObject jExtras = jDown.getJSONObject("extras");                    
                    item.name = jField.getString("name");
                    item.imageUrl = jExtras.getString("get_download_url");
                    item.thumbUrl = jExtras.getString("get_icon_url");
                    item.mDownloadType = downloadType;
                    // The expected local path of this entry is compared with the absolute paths
                    // collected in lfs, so the two must be built the same way for a download to be
                    // recognised.
                    String strDownloadFile = Environment.getExternalStorageDirectory().toString()
                            + "/UCam/download/"
                            + downloadType
                            + "/"
                            + downloadType
                            + "/"
                            + item.name
                            + "." + downloadType;
                    if (lfs.contains(strDownloadFile)) {
                        item.status = Status_Complete;
                        listDownloaded.add(item);
                    } else {
                        item.status = Status_Unknown;
                        tempArrayItems.add(item);
                    }
                } catch (JSONException e) {
                }
            }

            // Items already downloaded are appended after all the not-yet-downloaded ones, so they
            // appear at the end of the list.
            for(DownloadThumbItem item : listDownloaded){
                if(iCount < jsonLength){
                    tempArrayItems.add(item);
                }
            }
        }
        return tempArrayItems;
    }

    /**
     *  Load all data
     * @param strDownloadType current download type
     * @param intEditType current edit type
     * */
    private void loadResources(final String strDownloadType,
            final int intEditType) {
        // Shows a non-cancelable loading dialog, loads on a new thread and posts the result back
        // with runOnUiThread. In all-types mode the lists are appended in
        // Constants.mStrArrayAllType order so that list i belongs to page i. Only the first
        // fragment is filled here; the dialog is dismissed after that.
        mProgressDlg = NoticeDialog.showLoadingDialog(this,
                R.string.text_waiting);
        mProgressDlg.setCancelable(false);
        mProgressDlg.show();
        new Thread(new Runnable() {
            public void run() {
                if (intEditType == EDIT_ALL) {
                    for (String info : Constants.mStrArrayAllType) {
                        DownloadCenterActivity.this.ensureFoldExists(info);
                        ArrayList<DownloadThumbItem> items = DownloadCenterActivity.this
                                .loadThumbItemArray(info);
                        mListArrayItems.add(items);
                    }
                } else {
                    DownloadCenterActivity.this
                            .ensureFoldExists(strDownloadType);
                    mArrayItems = DownloadCenterActivity.this
                            .loadThumbItemArray(strDownloadType);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Index 0 exists in both modes, since initControls always creates at least
                        // one fragment.
                        Fragment f = mFragments.get(0);
                        switch (intEditType) {
                            case EDIT_ALL:
                                ArrayList<DownloadThumbItem> items = mListArrayItems
                                        .get(0);
                                if (f != null
                                        && f instanceof FragmentDownloadCt
                                        && items != null) {
                                    ((FragmentDownloadCt) f).setItems(items);
                                }
                                break;
                            default:
                                if (f != null
                                        && f instanceof FragmentDownloadCt
                                        && mArrayItems != null) {
                                    ((FragmentDownloadCt) f)
                                            .setItems(mArrayItems);
                                }
                                break;
                        }
                        if (mProgressDlg != null && mProgressDlg.isShowing()) {
                            mProgressDlg.dismiss();
                        }
                    }
                });

            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh item status from the edit result
        if(mAppConfig.mDownloadEdit != null){
            final ArrayList<String> arrayStrings = mAppConfig.mDownloadEdit.getStringArrayListExtra(
                    INTENT_DATA_TAG);
            if (mIntEditType == EDIT_ALL) {
                // Removing before reposting keeps a single rotation loop running; this restart
                // happens only when an edit outcome is pending.
                mHandler.removeMessages(0);                
                mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
                for (int i = 0; i < mListArrayItems.size(); i++) {
                    ArrayList<DownloadThumbItem> arrayItems = mListArrayItems.get(i);
                    int k = 0;
                    // k advances only when nothing is removed, because a removal shifts the next
                    // item into position k.
                    while (k < arrayItems.size()) {
                        DownloadThumbItem item = arrayItems.get(k);
                        if (arrayStrings.contains(item.name)) {
                            item.status = Status_Complete;
                            k++;
                        } else {
                            if(!item.thumbUrl.startsWith("http://") 
                                    && !item.thumbUrl.startsWith("www.")){
                                arrayItems.remove(item);
                            }else{
                                item.status = Status_Unknown;
                                k++;
                            }
                        }
                    }
                }
    
                ArrayList<DownloadThumbItem> downloadThumbItems = mListArrayItems
                        .get(mCurrentSelect);
                Fragment f = mFragments.get(mCurrentSelect);
                if (f != null && f instanceof FragmentDownloadCt
                        && downloadThumbItems != null) {
                    ((FragmentDownloadCt) f).setItems(downloadThumbItems);
                }
            } else {
                if (mArrayItems != null) {
                    int k = 0;
                    while (k < mArrayItems.size()) {
                        DownloadThumbItem item = mArrayItems.get(k);
                        if (arrayStrings.contains(item.name)) {
                            item.status = Status_Complete;
                            k++;
                        } else {
                            if(!item.thumbUrl.startsWith("http://") 
                                    && !item.thumbUrl.startsWith("www.")){
                                mArrayItems.remove(item);
                            }else{
                                item.status = Status_Unknown;
                                k++;
                            }
                        }
                    }
                }
                Fragment f = mFragments.get(0);
                if (f != null && f instanceof FragmentDownloadCt
                        && mArrayItems != null) {
                    ((FragmentDownloadCt) f).setItems(mArrayItems);
                }
            }
            // clear app config edit
            mAppConfig.mDownloadEdit = null;
        }
    }

    /**
     * Start banner images
     */
    private void startBannerAnimation() {
        // Runs only in all-types mode, where mVpBanner is set. The index wraps: with four banners,
        // 3 becomes (3 + 1) % 4 = 0. The page change then updates the dots through onPageSelected,
        // and the next message is queued 3 seconds ahead.
        if(mVpBanner != null){
            mCurBannerIndex = (mCurBannerIndex + 1) % mAppIconId.length;
            mVpBanner.setCurrentItem(mCurBannerIndex);
            mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
        }
    }

}
