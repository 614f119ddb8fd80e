/*
 * Shows the resource shop: six category tabs over a swipeable pager of ResourceFragment pages,
 * plus a banner pager that rotates every three seconds. Category data is loaded on a worker thread
 * in each onResume, then handed on the UI thread to the fragment of the selected tab. Tab clicks
 * and page swipes share one path: a click moves the pager, and the pager's page-selected callback
 * runs setSelect. The banner starts with four bundled app promotions, and ads fetched at creation
 * replace the last of them. A Handler message loop drives the rotation and is removed in
 * onDestroy.
 */
package com.ixvovo.ucomm.resourceshop.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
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

import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.AdvertiseUtil;
import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CrazyEmojiActivity;
import com.ixvovo.ucam.FilterCollageActivity;
import com.ixvovo.ucam.HerCameraActivity;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.modules.menu.ViewPagerAdapter;
import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.NativeApp;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.resourceshop.module.resource.ResourcesFileManager;
import com.ixvovo.ucomm.resourceshop.module.resource.ShopResource;
import com.ixvovo.ucomm.resourceshop.ui.fragment.ResourceFragment;
import com.ixvovo.ucomm.resourceshop.util.NetworkUtil;
import com.ixtanex.selfportrait.util.ToastUtil;
import com.ixvovo.ucomm.stat.StatApi;
import com.cydelor.loveandpeace.modules.Advertise;
import com.cydelor.loveandpeace.modules.AdvertiseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ResourceShopActivity extends BaseActivity implements OnClickListener{
	/**
	 * One pager page per category; the six tab views in mListTabs are matched to pages by list
	 * position, so this length and the tab order must agree.
	 */
	private final static int RES_CATEGORY_NUM= ResourcesFileManager.mStrArrayAllType.length;
	private List<View> mListTabs = null;// 总checkbox数组，包含所有view
	private int mCurrentSelect;
	private FragmentManager mFragmentManger;
	private List<Fragment> mFragments;
	private FragmentPagerAdapter mFragmentAdapter;
	private ViewPager mViewPager;
	/**
	 * Per-category resource lists indexed like the tabs; filled with nulls in initControls so
	 * lookups work before the first load finishes.
	 */
	private List<ArrayList<ShopResource>> mListArrayItems = new ArrayList<ArrayList<ShopResource>>();
	private ResourcesFileManager mResourcesFileManager = ResourcesFileManager.getInstance();
	private AppConfig mAppConfig = AppConfig.getInstance();
	private AdvertiseManager mAdvertiseManager;
	
	/**
	 * resource shop banner part, 4 banners
	 */
	private int[] mAppIconId = { R.drawable.store_banner_selfie,  R.drawable.store_banner_filterc, R.drawable.store_banner_hercamera, R.drawable.store_banner_emoji};
	
	private final static int AUTO_ANIMATION_INTERVAL = 3000;//auto animation interval
	private int mCurBannerIndex = 0;
	private int mLastBannerIndex = 0;
	private ViewPager mVpBanner = null;
	private ViewPagerAdapter mVpBannerAdapter = null;
	private LinearLayout mLlayoutDot = null;	// dot btn's container
	/**
	 * The bundled banners in display order; refreshBannerAdapter copies the leading ones and keeps
	 * this list unchanged.
	 */
	List<View> mOriginalBannerViews = new ArrayList<View>(); // promoted app banner that from native
	
	// love & peace advertise settings
	private int MAX_ADVERTISE_NUM = 4;
	/**
	 * Ad slot code passed with MAX_ADVERTISE_NUM to the ad manager.
	 */
	private int RES_BANNER_AD_CODE = 100024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Brightness is applied before the layout is set, so the screen opens at the chosen level.
		setScreenBrightness();
		setContentView(R.layout.activity_resource_shop);
		mFragmentManger = this.getSupportFragmentManager();
		// Controls are built first because initAdvertise and the ad callback work on the banner
		// pager that initControls creates.
		initControls();

		initAdvertise();
		// Ads are only requested when the network is up; otherwise a toast is shown and the
		// bundled banners stay.
		if (!NetworkUtil.isNetworkAvailable(this.getApplicationContext())){
			ToastUtil.showShortToast(this.getApplicationContext(), R.string.common_network_error);
		}else{
			requestForLoveAndPeaceAdvertise();			
		}

		//hide the new mark at first time
		findViewById(R.id.iv_new_scenery).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_new_decore).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the lists are reloaded after returning from the edit screen.
		loadResources();
	}

	/**
	 * Applies a stored brightness unless the preference to follow the system is on (it defaults to
	 * true). The system value 0–255 is scaled and rounded to one decimal: 128 gives 0.50196,
	 * Math.round(5.0196) is 5, and 5/10 is 0.5. That result is only the default when no brightness
	 * string is stored yet. The stored or default string is written back and then passed to
	 * CommentUtils.
	 */
	protected void setScreenBrightness() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this); 
        int mSystemProgress = 0;
        try {
        	// If the setting is missing, the trace is printed and the value stays 0, which gives a
        	// default of 0.0.
        	mSystemProgress = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
        float screen = mSystemProgress / 255.0f;
        screen = (float)Math.round(screen*10)/10;
        if (!pref.getBoolean("sf_pref_camera_screen_assystembrightness_key", true)) {
            String screenBrightness = pref.getString("sf_pref_camera_screen_brightness_key", String.valueOf(screen));
            pref.edit().putString("sf_pref_camera_screen_brightness_key", String.valueOf(screenBrightness)).commit();
            CommentUtils.setScreenBrightness(this,Float.parseFloat(screenBrightness));
        }else{
            String.valueOf(screen);
        }
    }
	
	private void initControls() {
		findViewById(R.id.download_title_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ResourceShopActivity.this.finish();
			}
		});

		findViewById(R.id.download_title_edit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(ResourceShopActivity.this,ResourceShopEditActivity.class);
				ResourceShopActivity.this.startActivity(intent);

			}
		});
		
		
		// The banner is set up before the tabs, which also starts the three-second rotation loop.
		initAppBanner();

		mListTabs = new ArrayList<View>();
		View tv_scenery = findViewById(R.id.tv_scenery);
		View tv_collage = findViewById(R.id.tv_collage);
		View tv_photo_frame = findViewById(R.id.tv_photoframe);
		View tv_texture = findViewById(R.id.tv_texture);
		View tv_decore = findViewById(R.id.tv_decore);
		View tv_font = findViewById(R.id.tv_font);
		mListTabs.add(tv_scenery);
		mListTabs.add(tv_collage);
		mListTabs.add(tv_photo_frame);
		mListTabs.add(tv_texture);
		mListTabs.add(tv_decore);
		mListTabs.add(tv_font);
		// All tabs share this activity's onClick, which turns the tab's list position into a page
		// index.
		for (View view : mListTabs)
			// 给每个view添加点击事件
			view.setOnClickListener(this);

		mFragments = new ArrayList<Fragment>();

		int index = 0;

		while (index < RES_CATEGORY_NUM) {
			// FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager
			// id>:<position>". Looking them up reuses fragments the FragmentManager restored after
			// the activity was recreated, instead of adding duplicates.
			Fragment downloadFragment = mFragmentManger.findFragmentByTag("android:switcher:" + R.id.viewpager_content + ":" + index);
			if (downloadFragment == null) {
				downloadFragment = new ResourceFragment();
			}
			mFragments.add(downloadFragment);
			index++;
		}

		mFragmentAdapter = new FragmentPagerAdapter(mFragmentManger) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};

		mViewPager = (ViewPager) this.findViewById(R.id.viewpager_content);
		mViewPager.setAdapter(mFragmentAdapter);
		// Swipes and tab clicks both arrive here, so setSelect is the single place that marks the
		// tab and pushes data to the page.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setSelect(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// One null per category keeps get(index) in setSelect and refreshResource in range before
		// data exists; a null entry means nothing is pushed to the fragment.
		for (int i = 0; i < RES_CATEGORY_NUM; i++) {
			mListArrayItems.add(null);
		}

		resetStatus();

		mViewPager.setCurrentItem(0);
		mListTabs.get(0).setSelected(true);
		mCurrentSelect = 0;
	}
	
	private void initAppBanner() {
		findViewById(R.id.rl_banner_root).setVisibility(View.VISIBLE);
		mVpBanner = (ViewPager) findViewById(R.id.vp_downloadcenter_banner);
        mVpBanner.setVisibility(View.VISIBLE);
        // Disabled here; page changes come from the handler loop in startBannerAnimation.
        mVpBanner.setEnabled(false);

		for (int i = 0; i < mAppIconId.length; i++) {
			ImageView imageView = new ImageView(this.getApplicationContext());
			// The drawable id doubles as the view id, so mBannerClickListener can tell the banners
			// apart with a switch on the drawable ids.
			imageView.setId(mAppIconId[i]);
            imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setImageResource(mAppIconId[i]);
			imageView.setOnClickListener(mBannerClickListener);
			mOriginalBannerViews.add(imageView);
		}
		
		mVpBannerAdapter = new ViewPagerAdapter(mOriginalBannerViews);
		mVpBanner.setAdapter(mVpBannerAdapter);
        mVpBanner.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                setCurrentDot(index);
            }
			
			@Override
			public void onPageScrolled(int position, float scaleOffsetx,
					int offsetPixel) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
        });
        
        mLlayoutDot = (LinearLayout) findViewById(R.id.ll_dotlayout);
        // One dot per bundled banner; ads only replace banners, so with up to MAX_ADVERTISE_NUM
        // (4) ads the dot count still matches the page count.
        initDots(mOriginalBannerViews.size());
        mVpBanner.setCurrentItem(mCurBannerIndex);
        
        mAnimationHandler.sendEmptyMessageDelayed(0, AUTO_ANIMATION_INTERVAL);
	}
	
	/**
	 * Every message, whatever its what-code, advances the banner once; startBannerAnimation then
	 * posts the next message, which makes a loop with a 3000 ms period.
	 */
	private Handler mAnimationHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			startBannerAnimation();
		};
	};
	
	private void initAdvertise(){
		mAdvertiseManager = AdvertiseManager.getInstance(this.getApplicationContext());
		// clear local cache
		mAdvertiseManager.recycle();
	}
	
	private void requestForLoveAndPeaceAdvertise() {
		// Ads are requested only when this ad provider is not on the AdvertiseUtil blacklist.
		if (AdvertiseUtil.getInstance(getApplicationContext()).isLoveAndPeaceNotInBlackList()) {
			mAdvertiseManager.getMultiAdvertise(MAX_ADVERTISE_NUM, RES_BANNER_AD_CODE, multiAdvertiseGetListener);
		}
	}

	/**
	 * the load complete listener for getting advertise
	 */
	AdvertiseManager.MultiAdvertiseGetListener multiAdvertiseGetListener = new AdvertiseManager.MultiAdvertiseGetListener() {

		@Override
		public void OnMultiAdvertiseGet(List<Advertise> advertiseList) {

			// Null entries are skipped, so the list may hold fewer views than advertiseList.
			List<View> adViewList = new LinkedList<View>();
			for (final Advertise advertise : advertiseList) {
				if (advertise != null) {

					ImageView view = new ImageView(getApplicationContext());
					view.setImageBitmap(advertise.getImage());
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.d("BannerAd", "banner ad click");
							// The click is reported to the manager first, then the ad runs its own
							// action with this activity as context.
							mAdvertiseManager.handleClick(advertise);
							advertise.startAction(ResourceShopActivity.this);
						}
					});
					adViewList.add(view);
				}
			}

			refreshBannerAdapter(adViewList);
		}
	};

	/**
	 * A null or empty list leaves the current adapter alone. Otherwise the banners keep their
	 * total count and ads fill the tail. With 4 bundled banners and 1 ad, originalRemainNum is 3,
	 * so the pages are bundled 0, 1 and 2, then ad 0. A new adapter is set rather than updating
	 * the old one.
	 */
	private void refreshBannerAdapter(List<View> adViewList) {
		if(adViewList!=null && adViewList.size()!=0){
			
			List<View> mViews = new ArrayList<View>();
			
			// the last banners are replaced by the advertises
			int originalRemainNum = mOriginalBannerViews.size() - adViewList.size();
			for(int i=0 ; i<mOriginalBannerViews.size(); i++){
				if(i<originalRemainNum){
					mViews.add(mOriginalBannerViews.get(i));
				}else{
					mViews.add(adViewList.get(i-originalRemainNum));
				}
			}
			
			mVpBannerAdapter = new ViewPagerAdapter(mViews);
			mVpBanner.setAdapter(mVpBannerAdapter);
		}

	}

	/**
	 * banner click listener
	 */
	OnClickListener mBannerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each case opens the promoted app if it is installed, or starts its download or
			// install otherwise, and logs a stat event under the same key in both branches.
			switch (v.getId()) {
			case R.drawable.store_banner_emoji:
				if (AppUtils.isAppInstalled(AppUtils.PackageNameCrazyEmoji,getApplicationContext())) {
					jumpToNativeApp(new NativeApp("CrazyEmoji", AppUtils.PackageNameCrazyEmoji, AppUtils.LaunchActivityCrazyEmoji, null, CrazyEmojiActivity.class));
				}else{
					AppUtils.downloadCrazyEmoji(ResourceShopActivity.this);
				}
				
				StatApi.onEvent(getApplicationContext(), "modeselect_event","store_banner_emoji");
				break;
			case R.drawable.store_banner_filterc:
				if (AppUtils.isAppInstalled("com.cam001.filtercollage",getApplicationContext())) {
					jumpToNativeApp(new NativeApp("FilterCollage", "com.cam001.filtercollage", "com.cam001.filtercollage.StartActivity", null, FilterCollageActivity.class));
				}else{
					AppUtils.downloadFilterCollage(ResourceShopActivity.this,false);
				}
				
				StatApi.onEvent(getApplicationContext(), "modeselect_event","store_banner_filterc");
				break;
			case R.drawable.store_banner_hercamera:
				if (AppUtils.isAppInstalled("com.ixtanex.hz.selfportrait", getApplicationContext())) {
					jumpToNativeApp(new NativeApp("HerCamera", "com.ixtanex.hz.selfportrait", "com.ixtanex.hz.selfportrait.StartActivity", null, HerCameraActivity.class));
				}else{
					AppUtils.downloadHerCamera(ResourceShopActivity.this);
				}
				
				StatApi.onEvent(getApplicationContext(), "modeselect_event","store_banner_hercamera");
				break;
			case R.drawable.store_banner_selfie:
				// Any exception from launching or installing is caught, so the click neither
				// crashes nor shows an error; the stat event is still logged afterward.
				try {
                    if(AppUtils.isAppInstalled(AppUtils.PackageNameAizipai,getApplicationContext())) {
                        AppUtils.launchAizipai();
                    } else {
                        // Installs the APK named AppUtils.LocalInitResApkName from the
                        // AppConfig.RES_LOCAL_PATH folder.
                        File file = new File(AppConfig.RES_LOCAL_PATH, AppUtils.LocalInitResApkName);
                        UiUtils.installApp(getApplicationContext(),file.getPath());
                    }
                } catch (ActivityNotFoundException e) {
                } catch (Exception e) {
                }
				StatApi.onEvent(getApplicationContext(), "modeselect_event","store_banner_selfie");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * launches the installed app, or the bundled activity when it is not installed
	 */
	private void jumpToNativeApp(NativeApp app){
		// A null app does nothing.
		if(app==null){
			return ;
		}
		
		// Opens the installed package through an explicit launcher intent. If that component is
		// missing, it retries with "StartActivity" replaced by "MainActivity" in the class name,
		// so "com.cam001.filtercollage.StartActivity" becomes
		// "com.cam001.filtercollage.MainActivity". An exception from the retry is not caught. When
		// the package is absent, it opens the activity class the NativeApp carries.
		if(AppUtils.isAppInstalled(app.packName, getApplicationContext())){
			// launch the installed app, falling back to its MainActivity
			try{
                Intent intent = new Intent(Intent.ACTION_MAIN);   
                ComponentName cn = new ComponentName(app.packName, app.launchAct);   
                intent.setComponent(cn);   
                intent.addCategory(Intent.CATEGORY_LAUNCHER);  
                // NEW_TASK starts the other app in its own task instead of on top of this
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);  
              }catch(ActivityNotFoundException notFoundEx){
                Intent intent = new Intent(Intent.ACTION_MAIN);   
                ComponentName cn = new ComponentName(app.packName, app.launchAct.replace("StartActivity", "MainActivity"));   
                intent.setComponent(cn);   
                intent.addCategory(Intent.CATEGORY_LAUNCHER);  
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);  
              }
		}else{
	        startActivity(new Intent(getApplicationContext(), app.mCls));
		}
	}
	
	/**
	 * Clears the previously selected dot, selects the dot at index, and stores index as both
	 * current and last, so the next rotation step counts on from a swipe's position as well.
	 */
	private void setCurrentDot(int index) {
		
        if(mLastBannerIndex != -1 && mLastBannerIndex!=index){
             mIvDots[mLastBannerIndex].setSelected(false);
            }
        
        mCurBannerIndex = index;
        mLastBannerIndex = index;

        // The bounds check skips selection for a page index beyond the number of dots.
        if (index <= mLlayoutDot.getChildCount() - 1) {
            mIvDots[index].setSelected(true);
        }
        
    }
	
	private ImageView[] mIvDots = null;
	private void initDots(int length) {
		mIvDots = new ImageView[length];
        mLlayoutDot.removeAllViews();
        for (int i = 0; i < length; i++) {
            mIvDots[i] = new ImageView(this.getApplicationContext());
            mIvDots[i].setImageResource(R.drawable.mainpage_dot_selector);
            // The 7 dp is converted to pixels for the current screen density and used on the top,
            // right and bottom sides.
            int padding = DensityUtil.dip2px(this.getApplicationContext(), 7);
            mIvDots[i].setPadding(0, padding, padding, padding);
            
            mLlayoutDot.addView(mIvDots[i]);
            
            if (i == mCurBannerIndex) {
                mIvDots[i].setSelected(true);
            } else {
                mIvDots[i].setSelected(false);
            }
        }
    }
	
	private void startBannerAnimation() {
		if (mVpBanner!=null) {
            // Wraps around the four bundled banners: from index 3 the next is (3+1)%4 = 0.
            mCurBannerIndex = (mCurBannerIndex + 1)%mAppIconId.length;
            mVpBanner.setCurrentItem(mCurBannerIndex);
            // Re-arms the loop; the null check on the pager stops the chain only if the pager was
            // never created.
            mAnimationHandler.sendEmptyMessageDelayed(0,AUTO_ANIMATION_INTERVAL);
        }
	}

	private void loadResources() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				// make sure key folder exists
				mResourcesFileManager.ensureResFoldExists();

				// load contents
				mResourcesFileManager.loadShopResourceList(getApplicationContext());

				
				// The UI thread is needed because refreshResource touches fragments and views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshResource();
					}
				});
			}
		}).start();
	}

	private void refreshResource() {
		// The categorized list replaces the array of nulls. Only the current tab's fragment gets
		// data now; other pages receive theirs in setSelect when they become selected.
		mListArrayItems = mResourcesFileManager.getShopResourceCategoriedList();
		Fragment fg = mFragments.get(mCurrentSelect);
		ArrayList<ShopResource> downloadThumbItems = mListArrayItems.get(mCurrentSelect);
		if (fg != null && (fg instanceof ResourceFragment) && downloadThumbItems!=null) {
			((ResourceFragment) fg).setItems(downloadThumbItems);
		}
	}

	private void setSelect(int index) {
		mCurrentSelect = index;
		// All tabs are cleared first, so exactly one tab is shown as selected.
		resetStatus();
		mListTabs.get(index).setSelected(true);

		ArrayList<ShopResource> downloadThumbItems = mListArrayItems.get(index);
		Fragment fragment = mFragments.get(index);
		if (fragment != null && (fragment instanceof ResourceFragment)  && downloadThumbItems!=null) {
			((ResourceFragment) fragment).setItems(downloadThumbItems);
		}
	}

	private void resetStatus() {
		for (View view : mListTabs) {
			view.setSelected(false);
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked tab's position in mListTabs is the page index. Moving the pager makes
		// onPageSelected call setSelect.
		int index = mListTabs.indexOf(v);
		mViewPager.setCurrentItem(index);
	}

	@Override
	protected void onDestroy() {
		// Removes pending rotation messages so the handler stops driving the banner after the
		// activity is gone.
		mAnimationHandler.removeMessages(0);
		super.onDestroy();
	}

}
