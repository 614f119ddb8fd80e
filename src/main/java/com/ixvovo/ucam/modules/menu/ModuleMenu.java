/*
 * Builds and runs the camera's mode-selection menu. Its entries are Items filtered by build flags,
 * device cameras and locale. They are shown as ViewPager pages of GridViews (nine per page, with
 * dot indicators), as a GalleryFlow, or through a list layout. Taps go through onItemClick, which
 * closes the menu via the handler given to the constructor, asks OnChangeModuleListener to switch
 * module, or opens dialogs, activities, store listings and web pages. A background thread fills
 * listUri with image addresses, and mHandler cycles the background image while the menu is
 * visible. Callers construct it, set the listeners, call initModuleMenu before showing the menu
 * and call onDestroy at the end.
 */
package com.ixvovo.ucam.modules.menu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.params.StorageDirectory;
import com.ixvovo.ucam.hot.application.HotAppActivity;
import com.ixvovo.ucam.launcher.Item;
import com.ixvovo.ucam.launcher.OCRInstallDialog;
import com.ixvovo.ucam.launcher.ShowFilterDialog;
import com.ixvovo.ucam.launcher.event.EventActivity;
import com.ixvovo.ucam.modules.category.GalleryFlow;
import com.ixvovo.ucam.modules.category.RecommendAdapter;
import com.ixvovo.ucam.modules.manual.ManualDialog;
import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.CameraUtils;
import com.ixvovo.ucam.modules.ASDModule;
import com.ixvovo.ucam.net.HostSetting;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucam.variant.ModulesFilter;
import com.ixvovo.ucomm.sns.NetLayoutDialog;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixvovo.ucam.common.ImageGallery;
import com.ixvovo.ugallery.UphotoImagePicker;
import com.ixvovo.uphoto.ImageEditControlActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item-click listener for its own grid and gallery views; mModuleList is the single
 * item source, and positions stored in mCurrentPos are indexes into it.
 */
@SuppressWarnings("deprecation")
public class ModuleMenu implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "ModuleMenu";

	/** MODE ID */
	public static final int ID_SCENERY = 1;	
	/**
	 * Item ids matched by onItemClick's switch. They are separate from the CameraModule module ids
	 * an Item also carries, except that ID_YCAM, ID_FILTERCOLLAGE and ID_CRAZYFACE use their own
	 * id as module id.
	 */
	public static final int ID_PANORAMA = 2;	
	public static final int ID_PANORAMANEW = 3;
	public static final int ID_QRCODE = 4;	
	public static final int ID_UGALLERY = 5;
	public static final int ID_COLLAGE = 6;
	public static final int ID_EDITING = 7;
	public static final int ID_MAKEUP = 8;
	public static final int ID_YCAM = 9;
	public static final int ID_SNS = 10;
	public static final int ID_QCAMERA_HDR = 11;
	public static final int ID_VIV = 12;
	public static final int ID_OCR = 13;
	public static final int ID_NET_PRINT = 14;
	public static final int ID_STANDARD = 15;
	public static final int ID_EVENT = 16;
	public static final int ID_HOT_APP = 17;
	public static final int ID_VIDEO = 18;
	public static final int ID_WHITEBOARD = 19;
	public static final int ID_FILTER = 20;
	public static final int ID_BURST = 21;
	public static final int ID_MANUAL = 22;
	public static final int ID_IDPHOTO = 23;
	public static final int ID_CRAZYFACE = 24;
	public static final int ID_MAGICFILTER=25;
	public static final int ID_FOOD=26;
	public static final int ID_EVENT_END_TUNIU=27;
	public static final int ID_GAOXIAO = 28;
	public static final int ID_ASD = 29;
	public static final int ID_FILTERCOLLAGE=30; //滤镜拍摄
	public static final int ID_SUNING = 31;
	public static final int ID_METAO = 32;
	public static final int ID_YIJIA = 33;
	public static final int ID_YOUDAO_1 = 34;
	public static final int ID_YOUDAO_2 = 35;
	public static final int ID_YOUDAO_3 = 36;
	public static final int ID_YOUDAO_4 = 37;
	public static final int ID_WEIPHUI = 38;
	

	/**
	 * Request code given to the image picker for the editing and makeup entries.
	 */
	public static final int REQUEST_CODE_PICK = 699040;

	private static final boolean NATIVETEST = false;

	/**
	 * One adapter per ViewPager page, indexed by page number; only grid mode fills it, and
	 * refreshModuleAdapterHighlight reads it.
	 */
	private ArrayList<ModuleMenuAdapter> mModuleAdapters = null;

	private CameraActivity mActivity;
	private ViewGroup mMainRootView;
	private ViewGroup mModuleRoot;
	private GridView mListView;
	private GalleryFlow mGallery;
	private RecommendAdapter mRecommendAdapter;
	private View mTopBarView;
    /**
     * Module id of the highlighted mode; onItemClick compares a tapped item's module id with it to
     * decide whether the tap only closes the menu.
     */
    private int mCurrentModuleId = 1;
    /**
     * Absolute index into mModuleList of the highlighted item; its page is mCurrentPos /
     * perViewpageCount and its cell is mCurrentPos % perViewpageCount.
     */
    private int mCurrentPos = 0;
    private int mCurrentPagePos = 0;
    private String mEventUrl = null;
    private boolean mHotAppAvailable = true;
	/**
	 * Maps item id to whether that item may be shown; addData reads it when Build.LAUNCHERON is
	 * on.
	 */
	private HashMap<Integer, Boolean> mCameraModules;

	/**
	 * All menu items in display order, built once by initData.
	 */
	private ArrayList<Item> mModuleList;


	/**
	 * Endpoint returning a JSON array of background image entries, fetched by the constructor's
	 * thread.
	 */
	private final String MD_BG_URI="http://resources.example:9978/resource/api/online-mdbg-resource/get_resources.json";
	
	private OnChangeModuleListener mOnChangeModuleListener;
	private OnModuleMenuVisibleListener mOnModuleMenuVisibleListener;
	/**
	 * Owner's handler that receives close requests from sendCloseMsg.
	 */
	private Handler mCloseHandler;
 
	
	 /**
	  * What-codes for mHandler: NETWORK_FAILED shows a toast, and VIEWPAGERANIM returns the pager
	  * to page 0.
	  */
	 private static final int NETWORK_FAILED = 10;
	 private static final int VIEWPAGERANIM = 25;
	 
	 
	 /**
	  * Grid column count, lowered to 2 on the variant checked in the constructor.
	  */
	 private int MENU_GRID_COLUMNS = 3;
	    
	    private ImageView mBgImageView=null;
	    private ImageView[] cursonImage = new ImageView[2];
	    private  int[] cursionResId = { 
	    		R.id.main_first_tag,
	    		R.id.main_second_tag  };


	/**
	 * Local background drawables, used when no remote image addresses have been loaded.
	 */
	private int[] mOldBgResId = new int[]{
			R.drawable.module_menu_bg4
	};
	  private int[] mNewBgResId = new int[]{
	    R.drawable.module_menu_bg4
	    };
	    private int[] mBgResId = null;
	    private int mCurrentBgIndex;
	    /**
	     * BG_ANIM_OUT starts the outgoing background animation, BG_ANIM_IN swaps in the next
	     * image, and JUMPTOWEB opens WebActivity with the address in msg.obj.
	     */
	    private static final int BG_ANIM_IN = 12;
	    private static final int BG_ANIM_OUT = 13;
	    private static final int JUMPTOWEB = 24;
	    private Animation mModuleMenu0InAnim;
	    private Animation mModuleMenu0OutAnim;
	    private Animation mModuleMenu90InAnim;
	    private Animation mModuleMenu90OutAnim;
	    private ImageLoader mImageLoader=null;
		private Timer mTimer = null;
		
		private ViewPager mViewPager=null;
		private LinearLayout mLlayoutDot= null;
		private String mWebLoadUrl = null;
		/**
		 * True while a finger is down or moving on the pager, so that onPageSelected can cancel
		 * the pending return to page 0.
		 */
		private boolean mIsViewPagerTouchMove=false;

	private Animation mAnimOut = null, mAnimIn = null;
	/**
	 * Page whose adapter last got the highlight, so the highlight can be cleared there when it
	 * moves to another page.
	 */
	private int mLastModuleAdapter = 0;
	/**
	 * Items per ViewPager page; all page and cell arithmetic uses this value.
	 */
	private int perViewpageCount = 9;
	Dialog mYoudaoAdDlg = null;

        /**
	 * Constructor
	 */
	@SuppressLint("UseSparseArrays")
	public ModuleMenu(CameraActivity activity, ViewGroup viewRoot, Handler handler) {
       
		// The root view receives the inflated menu layout later, in initModuleMenu.
		mActivity = activity;
		mMainRootView = viewRoot;
		mCloseHandler = handler;
		
		if (Build.isHosin()) {
			MENU_GRID_COLUMNS = 2;
		}
		// Four 400 ms translate animations, paired as in and out for the 0-degree and 90-degree
		// orientations.
		long animDuring = 400;
		mModuleMenu0InAnim = UiUtils.createRelativeTranslateAnim(activity, -1, 0, 0, 0, animDuring);
		mModuleMenu0OutAnim = UiUtils.createRelativeTranslateAnim(activity, 0, -1, 0, 0, animDuring);
		mModuleMenu90InAnim = UiUtils.createRelativeTranslateAnim(activity, 0, 0, -1, 0, animDuring);
		mModuleMenu90OutAnim = UiUtils.createRelativeTranslateAnim(activity, 0, 0, 0, -1, animDuring);
		
		soundPoolMap = new HashMap<Integer, Integer>();
		// Single-stream pool; the swipe sound is stored under key 1 and played when the gallery
		// selection changes.
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap.put(1, pool.load(mActivity, R.raw.swipe, 1));
		
		
		mImageLoader=new ImageLoader(mActivity);
		  // Fetches background image addresses off the UI thread. Each array element must hold a
		  // fields object with a name string and an extras object with get_download_url; otherwise
		  // a JSONException skips that element. Each collected address is then passed to
		  // ImageLoader with a null target view.
		  new Thread(new Runnable() {
				@Override
				public void run() {
					
					
					JSONArray array = ModuleMenu.this.load(MD_BG_URI);
					if (array != null) {
						
						int len = array.length();
						for (int i = 0; i < len; i++) {
						
							try {
								JSONObject obj=array.getJSONObject(i);
								JSONObject jsonObject=obj.getJSONObject("fields");
								JSONObject jsonObject2=obj.getJSONObject("extras");
								jsonObject.getString("name");
								String imageuri=jsonObject2.getString("get_download_url");
								listUri.add(imageuri);
								
							} catch (JSONException e) {
							}
							
						}
					for (int i = 0; i < listUri.size(); i++) {
					  String str = listUri.get(i);
	                   if(str!=null){
	                	   if(mImageLoader==null){
	                		   Log.d("MenuTrace", "mImageLoader==null");
	                		   mImageLoader=new ImageLoader(mActivity);
	                	   }
	                	   if(mImageLoader!=null){
	                		   mImageLoader.DisplayImage(str,null);
	                	   }
	                	   
							}
					
					}
				}
					
			}}).start();
		  
		  mBgResId = mNewBgResId;
		  // Chooses the starting background index. With the one-entry array, Math.random()*1-1
		  // lies in [-1, 0), and the cast truncates toward zero to give 0.
		  mCurrentBgIndex = (int) (Math.random()*mBgResId.length-1);
	}
	
	/**
	 * Module Menu layout initial control
	 */
	private void initModuleMenuControl() {
		// Exactly one layout is inflated into the root: grid wins over gallery, and the list
		// layout is used when neither flag is on.
		if(Build.MODULE_MENU_GRID.isOn()) {
			mActivity.getLayoutInflater().inflate(R.layout.module_menu_grid, mMainRootView);
		} else if(Build.MODULE_MENU_GALLERY.isOn()) {
			mActivity.getLayoutInflater().inflate(R.layout.module_menu_gallery, mMainRootView);
		} else {
			mActivity.getLayoutInflater().inflate(R.layout.module_menu_list, mMainRootView);
		}
	}
	
	/**
     * Initial module menu
     */
    @SuppressLint("InflateParams")
	public void initModuleMenu(View topBarView) {
    	// Nothing is built until the activity has a current module, because the highlight comes
    	// from that module's id.
    	if (mActivity == null || mActivity.mCurrentModule == null){
    		return;
    	}
        mTopBarView = topBarView;
        
        // Inflation and item building happen only on the first call; later calls reuse mModuleList
        // and the inflated views but rebuild the adapters.
        if (mModuleList == null) {
        	initModuleMenuControl();
        	initData();
        }
        
        mModuleRoot = (ViewGroup)mMainRootView.findViewById(R.id.module_category_root);
         
        //get moudle current
        mCurrentModuleId = mActivity.mCurrentModule.getId();
        // Sets mCurrentPos and mCurrentPagePos from the active module; if no item matches, the
        // previous values stay.
        findIndexOfValue(mCurrentModuleId);
        
		mModuleAdapters = new ArrayList<ModuleMenuAdapter>();
		
          if(Build.MODULE_MENU_GRID.isOn()) {
            mBgImageView=(ImageView)mMainRootView.findViewById(R.id.main_bg);
           mViewPager = (ViewPager)mMainRootView.findViewById(R.id.module_menu_viewpager);
           mLlayoutDot = (LinearLayout)mMainRootView.findViewById(R.id.module_menu_llayoutdot);
           
            GridView gridViewSecond;
			List<View> tViews = new ArrayList<View>();
            ModuleMenuAdapter tModuleAdapter = null;
            
           // Splits the items into pages of perViewpageCount; for example, 20 items give pages of
           // 9, 9 and 2.
           ArrayList<ArrayList<Item>> tFirst=
                   getCalculateItem(mModuleList);
           // Must be set before initDots, which marks the dot at this page as the current one.
           mViewPagerItemPos = mCurrentPagePos;
           initDots(tFirst.size());
           // A single page shows no dot indicator.
           if (tFirst.size() == 1) {
        	   mLlayoutDot.setVisibility(View.GONE);
           }
		 // Each page gets its own GridView and adapter, all sharing this class as item-click
		 // listener; setHighlight gets the highlighted cell (mCurrentPos % 9) and this page's
		 // number i.
		 for (int i = 0; i < tFirst.size(); i++) {
			 tModuleAdapter= new ModuleMenuAdapter(mActivity, this);
			 mModuleAdapters.add(tModuleAdapter);
			 gridViewSecond = (GridView)LayoutInflater.from(mActivity).
					 inflate(R.layout.modulemenu_viewpager_item, null);
			 gridViewSecond.setAdapter(tModuleAdapter);
			 gridViewSecond.setOnItemClickListener(this);
			 
			 tViews.add(gridViewSecond);
                	
				if (tFirst.size() - 1 >= 0) {
					tModuleAdapter.updateModule(tFirst.get(i));
				}

				tModuleAdapter.setHighlight(mCurrentPos%perViewpageCount,i);

			}
			
			ViewPagerAdapter vAdapter = new ViewPagerAdapter(tViews);
			mViewPager.setAdapter(vAdapter);
			
			// Opens on the page that holds the active module.
			mViewPager.setCurrentItem(mCurrentPagePos);
			
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

					try {
						if (mActivity == null) {
							return;
						}
						// onItemClick turns cell positions into list indexes with this page
						// number.
						mViewPagerItemPos = position;

						setCurrentDot(mViewPagerItemPos);
						
						// A swipe by the user cancels the scheduled return to page 0 from the
						// first-show guide.
						if(mIsViewPagerTouchMove){
							mHandler.removeMessages(VIEWPAGERANIM);
						}

					} catch (IndexOutOfBoundsException e) {

					} catch (Exception e) {

					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			
			// Only records whether a touch is in progress; any action other than DOWN or MOVE
			// clears the flag. Returning false leaves the event to the pager.
			mViewPager.setOnTouchListener(new View.OnTouchListener() {
				
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						mIsViewPagerTouchMove= true;
						break;
					default:
						mIsViewPagerTouchMove= false;
						break;
					}

					return false;
				}
			});
           
		
        }else if(Build.MODULE_MENU_GALLERY.isOn()) {
            // Gallery mode shows the same item list in a GalleryFlow half the screen tall,
            // starting at the index computed by firstSelect.
            mGallery = (GalleryFlow) mActivity.findViewById(R.id.module_gallery);
               mRecommendAdapter = new RecommendAdapter(mActivity, mModuleList);
 	          mGallery.setAdapter(mRecommendAdapter);
 	          mGallery.setLayoutParams(new RelativeLayout.LayoutParams(
 	            RelativeLayout.LayoutParams.MATCH_PARENT, UiUtils.screenHeight()/2));
 	     	  mGallery.setSelection(firstSelect());
 	     	  mGallery.setOnItemClickListener(this);
 	     	  
 	     	 mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

    			@Override
    			public void onItemSelected(AdapterView<?> parent, View view,
    					int position, long id) {
    				// Plays the sound loaded under key 1 with volume 1 on both channels, priority
    				// 1, loop 1 and rate 1.
    				pool.play(soundPoolMap.get(1), 1, 1, 1, 1, 1);
    			}

    			@Override
    			public void onNothingSelected(AdapterView<?> parent) {
    			}});
 	    
        }
        // The hot-app button builds an Item on the spot instead of looking one up in mModuleList;
        // setOnChangeModuleListener must have been called before it is tapped.
        mMainRootView.findViewById(R.id.hot_image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Item item = new Item(ID_HOT_APP, CameraModule.MODULE_HOT_APP,
						getLabel(R.string.text_module_hot_app),R.drawable.module_menu_standard_selector, createHotAppIntent());
				mOnChangeModuleListener.onChangedNetworkModule(item);
			}
		});
        
        mMainRootView.findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Position 0 and isChange false ask the owner to close the menu without switching
				// module.
				sendCloseMsg(0, false);	
				StatApi.CY_onEvent(mActivity, "gongneng-Btn_back1");
			}
		});
        
        // 广告入口
        mMainRootView.findViewById(R.id.module_menu_guanggao).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// Opens a fixed promotional web page with ACTION_VIEW.
				Uri uri = Uri.parse("http://pages.example/commerce/promote/201503/other/hcp/cyzjl/index2.html");
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				mActivity.startActivity(intent);
			}
		});
	}
    /**
     * Find the index position of the selected item
     * @param id
     */
    private void findIndexOfValue(int id){
    	// Stops at the first item whose module id matches; for example, a match at index 10 gives
    	// mCurrentPos 10 and page 10 / 9 = 1.
    	for (int i = 0; i < mModuleList.size(); i++) {
    		Item item = mModuleList.get(i);
    		if(item.getModuleId() == id){
    			mCurrentPos = i;
    			mCurrentPagePos=mCurrentPos/perViewpageCount;
    			break;
    		}
    	}
    }
    /**
     * Rebuilds one dot per page with 7 dp padding converted to pixels. The dot at
     * mViewPagerItemPos is disabled to mark the current page, so that value must be below length.
     */
    private void initDots(int length) {
		mBannerItemsLength=length;
		mLlayoutDot.removeAllViews();
		mIvDots = new ImageView[length];
		for (int i = 0; i < length; i++) {
			ImageView imageView = new ImageView(mActivity);
			
			imageView.setImageResource(R.drawable.banner_dot_selector);
			int dip=DensityUtil.dip2px(mActivity,7f);
			imageView.setPadding(0, dip, dip, dip);
			mLlayoutDot.addView(imageView);
			mIvDots[i] = imageView;
		}
		mLastDotIndex = mViewPagerItemPos;
		mIvDots[mLastDotIndex].setEnabled(false);
	}
    
    private void setCurrentDot(int position) {
		// Out-of-range pages, and calls made before initDots, are ignored.
		if (mIvDots == null || position < 0 || position > mBannerItemsLength - 1) {
			return;
		}

		mIvDots[position].setEnabled(false);
		// The previous dot is re-enabled only when the page really changed, so selecting the same
		// page again keeps its dot disabled.
		if (mLastDotIndex != position) {
			mIvDots[mLastDotIndex].setEnabled(true);
		}
		mLastDotIndex = position;
	}
    
	private int mLastDotIndex = 0;
	private int mViewPagerItemPos = 0;
	/**
	 * Remote background addresses; the constructor's thread appends them and the UI thread reads
	 * them for the background cycle.
	 */
	private ArrayList<String> listUri=new ArrayList<String>();
	/**
	 * Bitmap decoded from local resources for the background; it is recycled before a replacement
	 * is decoded and in onDestroy.
	 */
	private Bitmap mLastBitmap=null;
	
	private SoundPool pool;//声音池
	private Map<Integer, Integer> soundPoolMap; // 用来存放SoundPool中的ID和音频流的ID

	private ImageView[] mIvDots = null;// 声明全局ImageView对象
	/**
	 * Number of dots last built by initDots; setCurrentDot checks positions against it.
	 */
	private int mBannerItemsLength=1;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Starts the outgoing animation, whose end listener in showBgAnim posts BG_ANIM_IN.
			case BG_ANIM_OUT:
				mBgImageView.startAnimation(mAnimOut);
				break;
			case BG_ANIM_IN:
				// Hides the view and frees the old local bitmap before the next image loads.
				mBgImageView.setVisibility(View.GONE);
				if(mLastBitmap!=null&&!mLastBitmap.isRecycled()){
					mLastBitmap.recycle();
					mLastBitmap=null;
				}
			    try {
			    	if(listUri.size()>0){
			    	// Advances in a cycle; for example, with 3 addresses and index 2, ++index
			    	// gives 3, and 3 % 3 selects address 0.
			    	int postion = (++mCurrentBgIndex)%listUri.size();
			    	String uri=listUri.get(postion);
			    	 if(uri!=null){
	                	  mImageLoader.DisplayImage(uri,mBgImageView);
			    	 }
			    	
			    	}else{   	
				      // Without remote addresses the next local drawable is decoded; with the
				      // one-entry array this always reloads the same image.
				      mLastBitmap=BitmapUtils.decodeBitmapResource(mActivity, mBgResId[(++mCurrentBgIndex)%mBgResId.length]);
				      mBgImageView.setImageBitmap(mLastBitmap);
			    	}
				    mBgImageView.startAnimation(mAnimIn);  
			    }  catch (OutOfMemoryError e) {
		    	// If decoding runs out of memory, the background falls back to opaque black.
		    	mBgImageView.setBackgroundColor(0xff000000);
				e.printStackTrace();
			}
				
				break;
		case NETWORK_FAILED:
			Toast.makeText(mActivity, mActivity.getString(R.string.sns_msg_network_unavailable), Toast.LENGTH_LONG).show();
			break;
		case VIEWPAGERANIM:
			// Ends the first-show guide by returning from page 1 to page 0.
			mViewPager.setCurrentItem(0);
			break;
	   // Opens the web page whose address a background thread put in msg.obj; the intent gets the
	   // NEW_TASK flag.
	   case JUMPTOWEB: {                    //跳转到webactivity
			String webLoadUrl = (String)msg.obj;
                Intent intent = new Intent(mActivity, WebActivity.class);
                intent.putExtra("url", webLoadUrl);
                intent.putExtra("needshowgetid", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
                StatApi.onEvent(mActivity, "BANNER_CLICK", "tuniuResult");
			break;
		}
	   default:
			break;
			}
		}
	};
	
	/**
	 * Ceiling division: 20 items with 9 per page give 2 + 1 = 3 pages, while 18 give exactly 2.
	 */
	private int getCalculateViewPagerCount(ArrayList<Item> list) {

		int mCount = list.size() / perViewpageCount + ((list.size() % perViewpageCount == 0) ? 0 : 1);
		return mCount;

	}

	private ArrayList<ArrayList<Item>> getCalculateItem(ArrayList<Item> list) {

		ArrayList<ArrayList<Item>> data = new ArrayList<ArrayList<Item>>();  //存储几个集合

		// Up to one full page, the original list object itself is returned as the only page, not a
		// copy.
		if (list.size() <= perViewpageCount) {  
			data.add(list);
		} else {
			int count = getCalculateViewPagerCount(list);

			for (int i = 0; i < count; i++) {

				ArrayList<Item> tdata = new ArrayList<Item>();

				for (int j = 0; j < perViewpageCount; j++) {
					// The bounds check leaves the last page short; for 20 items, page 2 holds
					// indexes 18 and 19.
					if (perViewpageCount * i + j <= list.size() - 1) {  // 确保不出现数组越界
						tdata.add(list.get(perViewpageCount * i + j));
					}

				}
				data.add(tdata);  //将集合添加到列表中
			}
		}
		return data;
	}

	
    
    /**
     * Starts the background loop. After 5 s, BG_ANIM_OUT runs the out animation; its end posts
     * BG_ANIM_IN, which swaps the image and starts the in animation; that animation's end
     * schedules BG_ANIM_OUT 5 s later. The loop stops only when hiding the menu removes both
     * messages or onDestroy clears the handler. New Animation objects are loaded on every call.
     */
    private void showBgAnim(){
    	
		mAnimOut = AnimationUtils.loadAnimation(mActivity,R.anim.anim_module_menu_bg_out);
		mAnimIn = AnimationUtils.loadAnimation(mActivity,R.anim.anim_module_menu_bg_in);
		
	    mAnimIn.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// BG_ANIM_IN hides the view during the swap; it becomes visible again as soon
					// as the incoming animation starts.
					mBgImageView.setVisibility(View.VISIBLE);
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mHandler.sendEmptyMessageDelayed(BG_ANIM_OUT, 5000);
					
				}
			});
	    
	    mAnimOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mHandler.sendEmptyMessage(BG_ANIM_IN);
			}
		});
	    mHandler.sendEmptyMessageDelayed(BG_ANIM_OUT,5000);
    }

	/**
	 * Add module to list view
	 */
	private void addData(Item item) {
		// With Build.LAUNCHERON on, an item is kept only if mCameraModules maps its id to true; a
		// missing key or false drops it. Otherwise every item is added.
		if (Build.LAUNCHERON.isOn()) {
			// 判断是否需要添加该模式
			if (mCameraModules.containsKey(item.getId())
					&& mCameraModules.get(item.getId())) {
				mModuleList.add(item);
			}
		} else {
			mModuleList.add(item);
		}
	}

	@SuppressLint("UseSparseArrays")
	private void initData() {
		mCameraModules = new HashMap<Integer, Boolean>();
		// Replaces the map created on the line above with the filter's own map; later lookups use
		// this one.
		mCameraModules = new ModulesFilter().getCameraModules();
		// camera moudle show control		
		mModuleList = new ArrayList<Item>();

		initMenuOrder();
    }	
	/**
	 * Rebuilds mModuleList in display order, passing each entry through addData. Entries whose
	 * action comes from createCameraIntent or makeQRCodeIntent are null and are switched in place
	 * by switchModeChange; other entries are handled by id in onItemClick.
	 */
	private void initMenuOrder() {
		mModuleList.clear();

		addData(new Item(ID_ASD, CameraModule.MODULE_ASD, getLabel(R.string.text_module_ASD),
				R.drawable.module_menu_asd_selector, createCameraIntent(CameraModule.MODULE_ASD)));
		addData(new Item(ID_STANDARD, CameraModule.MODULE_NORMAL,
				getLabel(R.string.text_module_standard_effects),
				R.drawable.module_menu_standard_selector, createCameraIntent(CameraModule.MODULE_NORMAL)));
		addData(new Item(ID_GAOXIAO, CameraModule.MODULE_GAOXIAO,getLabel(R.string.text_module_gaoxiao), R.drawable.module_menu_gaoxiao_selector, createCameraIntent(CameraModule.MODULE_GAOXIAO)));
		addData(new Item(ID_MAGICFILTER,CameraModule.MODULE_FILTER,getLabel(R.string.text_module_magicfilter), R.drawable.module_menu_filter_selector, createCameraIntent(CameraModule.MODULE_FILTER)));
		
		// Video, collage and several later entries are left out when the activity's moduleId is
		// ID_HOT_APP.
		if(mActivity.moduleId != ID_HOT_APP)
			addData(new Item(ID_VIDEO,CameraModule.MODULE_VIDEO,getLabel(R.string.text_module_video),
				R.drawable.module_menu_video_selector, createCameraIntent(CameraModule.MODULE_VIDEO)));
		
		// Needs a front camera. This entry uses ID_PANORAMANEW as its item id, with module
		// MODULE_SELFPMK.
		if (CameraUtils.isFrontCameraSupported() && mActivity.moduleId != ID_HOT_APP) {			
			addData(new Item(ID_PANORAMANEW, CameraModule.MODULE_SELFPMK, getLabel(R.string.text_module_selfpmk), R.drawable.module_menu_selfpmk_selector,  createCameraIntent(CameraModule.MODULE_SELFPMK)));
		}

		// Scenery is left out on one device model.
		if (!Models.getModel().equals("GN151")) {
			addData(new Item(ID_SCENERY, CameraModule.MODULE_SCENERY, getLabel(R.string.text_module_scenery), R.drawable.module_menu_scenery_selector, createCameraIntent(CameraModule.MODULE_SCENERY)));
		}
        if (mActivity.moduleId != ID_HOT_APP) {
        	addData(new Item(ID_COLLAGE,CameraModule.MODULE_COLLAGE,getLabel(R.string.text_module_collage),
        			R.drawable.module_menu_collage_selector, createCameraIntent(CameraModule.MODULE_COLLAGE)));
        }
		// Panorama and QR code depend on this block and the next. When ASDModule.isARMV5orV6() is
		// true, with panorama on, a back camera and no hot-app start, the else-if here adds QR
		// code and the next block adds MODULE_PANORAMA. Otherwise this if may add
		// MODULE_PANORAMANEW, and the next block's else may add QR code. Checked case by case, QR
		// code is added at most once.
		if (Build.PANORAMA.isOn() && CameraHolder.instance().getBackCameraId() != -1 && mActivity.moduleId != ID_HOT_APP
				&& !ASDModule.isARMV5orV6()) {
			addData(new Item(ID_PANORAMANEW, CameraModule.MODULE_PANORAMANEW, getLabel(R.string.text_module_panorama), R.drawable.module_menu_panorama_selector, createCameraIntent(CameraModule.MODULE_PANORAMANEW)));
		} else if (Build.PANORAMA.isOn() && mActivity.moduleId != ID_HOT_APP && CameraHolder.instance().getBackCameraId() != -1 && !Build.isQrd() && !Build.isTelecomCloud()) {			
			addData(new Item(ID_QRCODE, CameraModule.MODULE_QRCODE, getLabel(R.string.text_module_qrcode), R.drawable.module_menu_qrcode_selector, makeQRCodeIntent()));
		}

		// Locale checks use only the language code, so any Chinese region adds the food entry.
		if(Locale.getDefault().getLanguage().equals("zh")){
			addData(new Item(ID_FOOD ,CameraModule.MODULE_FOOD,getLabel(R.string.text_module_food),R.drawable.module_menu_food_selector,createCameraIntent(CameraModule.MODULE_FOOD)));
		}
		
		if(Build.PANORAMA.isOn() && CameraHolder.instance().getBackCameraId() != -1 && mActivity.moduleId != ID_HOT_APP
				&& ASDModule.isARMV5orV6()){
			addData(new Item(ID_PANORAMA, CameraModule.MODULE_PANORAMA, getLabel(R.string.text_module_panorama), R.drawable.module_menu_panorama_selector, createCameraIntent(CameraModule.MODULE_PANORAMA)));
		}else{
			if (mActivity.moduleId != ID_HOT_APP && CameraHolder.instance().getBackCameraId() != -1 && !Build.isQrd() && !Build.isTelecomCloud()) {			
				addData(new Item(ID_QRCODE, CameraModule.MODULE_QRCODE, getLabel(R.string.text_module_qrcode), R.drawable.module_menu_qrcode_selector, makeQRCodeIntent()));
			}
			if (!Locale.getDefault().getLanguage().equals("zh")){
				// In this branch, non-Chinese locales get the ID_YCAM entry and Chinese locales
				// get ID_FILTERCOLLAGE; both carry an empty Intent and are launched by id in
				// onItemClick.
				addData(new Item(ID_YCAM ,ID_YCAM, getLabel(R.string.text_module_ycamera ), R.drawable.module_menu_ycamera_selector, new Intent()));
			}
			if(Locale.getDefault().getLanguage().equals("zh")){
				addData(new Item(ID_FILTERCOLLAGE,ID_FILTERCOLLAGE,getLabel(R.string.text_module_filtercollage),R.drawable.module_menu_filtercollage_selector,new Intent()));
			}
		}
		if (mActivity.moduleId != ID_HOT_APP) {
			if(Locale.getDefault().getLanguage().equals("zh")){
	        	addData(new Item(ID_CRAZYFACE,ID_CRAZYFACE,getLabel(R.string.text_module_crazyface),R.drawable.module_menu_caiman_selector,new Intent()));
	        }
		}
	}

	/**
	 * Create module intent 
	 */
    private Intent createCameraIntent(int moduleId) {
    	// Returns null for every module, which switchModeChange treats as an in-app module switch.
    	return null;
	}

    /**
     * Create photoclean module intent
     */
    @SuppressWarnings("unused")
	private Intent createUPhotoIntent(int id) {
    	Intent intent = new Intent(mActivity, ImageEditControlActivity.class).putExtra("outCall", true);
    	return intent;
    }

	/**
	 * Create QRCode intent
	 */
	private Intent makeQRCodeIntent() {
    	// Also returns null, so the QR code item is switched in place like a camera module.
    	return null;
	}

	/**
	 * Manual page address used by createManualIntent.
	 */
	private static String DOCOMO_MANUAL_URL ="https://portal.example/cs/cpsite.html?url=https://manual.example/01cpn141001/import/camera/manual/v4/";

	/**
	 * Create manual activity intent
	 */
    public Intent createManualIntent() {
    	String url = DOCOMO_MANUAL_URL;
    	Intent intent = new Intent();
    	// When Build.isKDDI() is true, the intent is returned with no data or action; for
    	// ID_MANUAL, onItemClick shows ManualDialog in that case instead.
    	if(!Build.isKDDI()){
    		intent.setData(Uri.parse(url));
    		intent.setAction("android.intent.action.VIEW");
    	}
    	
    	return intent;
    }
    
	/**
	 * Create event intent
	 */
	public Intent createEventIntent() {
		Intent intent = null;
		// Carries mEventUrl as the url extra.
		intent = new Intent(mActivity, EventActivity.class);
		intent.putExtra("url", mEventUrl);
		return intent;
	}
	
	/**
	 * Create hotapps intent
	 */
	public Intent createHotAppIntent() {
		return new Intent(mActivity, HotAppActivity.class);
	}
    
    /**
     * Get string
     */
	private String getLabel(int resId) {
		return mActivity.getString(resId);
	}
	
	 public void setOnModuleMenuVisible(OnModuleMenuVisibleListener l) {
		 mOnModuleMenuVisibleListener = l;
	 }

	public void setOnChangeModuleListener(OnChangeModuleListener l) {
		mOnChangeModuleListener = l;
	}
	 
	/**
	 * Module menu change scene listener
	 */
    public interface OnChangeModuleListener {
    	void onChangedModule(Item item);
    	void onChangedNetworkModule(Item item);
	}

    /**
     * Check an app whether is installed
     */
    private boolean isAppInstalled(String packagename){
    	// NameNotFoundException is the only not-installed signal and maps to false.
    	PackageManager packageManager = mActivity.getPackageManager();
    	boolean app_installed = false;
    	try {
    		packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
    		app_installed = true;
    	} catch(PackageManager.NameNotFoundException e){
    		app_installed = false;
    	}
    	return app_installed;
    }
    
    /**
     * Write a stream object to SDCard
     */
    public int writeToSDCard(String fileName, InputStream input) {
		// Copies the stream to fileName under the system external storage directory in 2048-byte
		// chunks (2 << 10) and returns the number of bytes written. It returns 0 with a toast when
		// storage is not mounted, and the count reached so far on an I/O error.
		int count = 0;
		// If system is mount
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String dir = StorageDirectory.instance().getSystemExternalStorageDir();
			File file = new File(dir, fileName);
			try {
				FileOutputStream outStream = new FileOutputStream(file);
				byte[] b = new byte[2 << 10];
				int j = 0;
				while ((j = input.read(b)) != -1) {
					outStream.write(b, 0, j);
                    count += j;
				}
				outStream.flush();
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Toast t = Toast.makeText(mActivity, "NO SDCard", Toast.LENGTH_LONG);
			t.show();
		}
		
		return count;
	}
		
	private void sendCloseMsg(int pos, boolean isChange) {
		// arg1 is the absolute item index, and arg2 is 1 when a different item was chosen, 0 when
		// the menu only closes. The what field uses the BG_ANIM_IN value, but the message goes to
		// the owner's handler, not mHandler.
		Message msg = new Message();
		msg.what = BG_ANIM_IN;
		msg.arg1 = pos;
		msg.arg2 = isChange ? 1 : 0; // 1 mean a new selected item
		mCloseHandler.sendMessage(msg);
	}

	public void setEventUri(String uri) {
	}
	
	public void setHotAppResult(boolean isSuccess) {
	}	
	
	public View getModuleMenuView(){
		return mModuleRoot;
	}
	
	public boolean isShowModuleMenu(){
		// isShown is true only when the root and all its ancestors are visible and attached to a
		// window.
		return mModuleRoot.isShown();
	}
	
	public View getGridLayout(){
		// Returns the first child of the menu root, the same view getGalleryLayout returns.
		return mModuleRoot.getChildAt(0);
	}
	
	public View getGalleryLayout(){
		return mModuleRoot.getChildAt(0);
	}
	

	/**
	 * Set module menu root view's visibility(Animation)
	 * @param visibility 
	 * @param orientation display orientation
	 */
	public void setModuleMenuVisibility(int visibility, int orientation){
		// The listener is told before any animation or visibility change.
		if (mOnModuleMenuVisibleListener != null) {
			mOnModuleMenuVisibleListener.onVisible(visibility);
		}
		if(visibility==View.GONE){
			// Stops the background cycle so no image swap runs while the menu is hidden.
			mHandler.removeMessages(BG_ANIM_IN);
		    mHandler.removeMessages(BG_ANIM_OUT);
			mBgImageView.clearAnimation();
			Animation anim = null;
			// 0, 180 and any unrecognised value use the slide-out; 90 and 270 hide without
			// animation.
			switch (orientation) {
			case 0:
			case 180:
				anim = mModuleMenu0OutAnim;
				break;
			case 90:
			case 270:
				anim = null;
				break;
			default:
				anim = mModuleMenu0OutAnim;
				break;
			}
            // Slides run only when the grid and gallery flags are both off. The top bar comes back
            // when the slide ends, or at once when there is no slide.
            if(anim != null && Build.MODULE_MENU_GRID.isOff() && Build.MODULE_MENU_GALLERY.isOff()){
            	mModuleRoot.startAnimation(anim);
            	anim.setAnimationListener(new Animation.AnimationListener() {
        			
        			@Override
        			public void onAnimationStart(Animation animation) {
        			}
        			
        			@Override
        			public void onAnimationRepeat(Animation animation) {
        			}
        			
        			@Override
        			public void onAnimationEnd(Animation animation) {
        				mTopBarView.setVisibility(View.VISIBLE);
        			}
        		});
            }else {
            	mTopBarView.setVisibility(View.VISIBLE);
            }
            mModuleRoot.setVisibility(visibility);
		}else if(visibility==View.VISIBLE){
			// First-show guide: one second after showing, if there is more than one page, the
			// pager jumps to page 1. The viewpagerAnim flag is then saved as false so the guide
			// does not repeat, and VIEWPAGERANIM returns the pager to page 0 a second later unless
			// the user swipes.
			final SharedPreferences sp = mActivity.getSharedPreferences("viewpagerGuide", Context.MODE_PRIVATE);
			final boolean animGuide = sp.getBoolean("viewpagerAnim", true);
			
			if(animGuide && mViewPager!=null){
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(mModuleList.size()>perViewpageCount){
						mViewPager.setCurrentItem(1);
						
						//write shard prence value 
						SharedPreferences.Editor ed = sp.edit();
						ed.putBoolean("viewpagerAnim",false);
						ed.commit();
						mHandler.sendEmptyMessageDelayed(VIEWPAGERANIM, 1000);
						}

					}
				}, 1000);
			}
            // random select new background
			  mCurrentBgIndex = (int) (Math.random()*mBgResId.length-1);
					
			    // Frees the previously decoded local bitmap before a new one is decoded.
			    if(mLastBitmap!=null&&!mLastBitmap.isRecycled()){
					mLastBitmap.recycle();
					mLastBitmap=null;
				}
			   
			  try {
				
				// listUri is indexed with the freshly picked mCurrentBgIndex, which is 0 for the
				// one-entry array, so the first remote address is shown first.
				if (listUri.size() > 0) {
					String uri = listUri.get(mCurrentBgIndex);
					if (uri != null) {
						if (mImageLoader == null)
							mImageLoader = new ImageLoader(mActivity);
						if (mImageLoader != null) {
							mImageLoader.DisplayImage(uri, mBgImageView);
						}
					}
				} else {
					mLastBitmap = BitmapUtils.decodeBitmapResource(mActivity,
							mBgResId[mCurrentBgIndex]);
					mBgImageView.setImageBitmap(mLastBitmap);
				}
				// Starts the 5-second background cycle once the first image is set.
				showBgAnim();
			} catch (OutOfMemoryError e) {
				mBgImageView.setBackgroundColor(0xff000000);
				e.printStackTrace();
			}
			// Same orientation rule as on hide, using the slide-in animation.
			Animation anim = null;
			switch (orientation) {
			case 0:
			case 180:
				anim = mModuleMenu0InAnim;
				break;
			case 90:
			case 270:
				anim = null;
				break;
			default:
				anim = mModuleMenu0InAnim;
				break;
			}
			if(anim != null && Build.MODULE_MENU_GRID.isOff() && Build.MODULE_MENU_GALLERY.isOff()){
				mModuleRoot.startAnimation(anim);
			}
			mModuleRoot.setVisibility(visibility);
			// The top bar stays hidden while the menu is visible.
			mTopBarView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * show module menu
	 * 
	 * @param orientation
	 */
	public void showModuleMenu(int orientation) {
		// Logs a usage event, then shows the menu with the orientation-dependent animation.
		LogUtils.debug(TAG, "showModuleMenu():orientation is " + orientation);
		StatApi.CY_onEvent(mActivity, "Btn_gongneng");
		setModuleMenuVisibility(View.VISIBLE, orientation);
	}
	
	
	public void updateModuleAfter(ViewGroup viewRoot, int moduleId) {
		LogUtils.debug(TAG, "updateModuleAfter(): mCurrentPos is " + mCurrentPos + ", moduleId is " + moduleId);
		// Re-applies the stored highlight; moduleId is only logged, so mCurrentPos must already
		// point at the new module.
		refreshModuleAdapterHighlight(mCurrentPos%perViewpageCount, mCurrentPagePos);	
	}

	/**
	 * Switch to the module at the given position, or start its activity if it has one.
	 */
	public void switchModeChange(int pos){
		
		// pos is an absolute index into mModuleList. A null action means an in-app module: the
		// highlight state is updated and onChangedModule is called. Any other action is started as
		// an activity with no transition, and failures are logged, not thrown.
		final int position = pos;
		
		Item item = mModuleList.get(position);
		Intent moduleItem = item.getAction();
		LogUtils.debug(TAG, "onItemClick(): moduleItem is " + moduleItem);
		if (moduleItem == null) {
			mCurrentModuleId = item.getModuleId();
			mCurrentPos = position;
			mCurrentPagePos = mCurrentPos/perViewpageCount;
				refreshModuleAdapterHighlight(position%perViewpageCount,mCurrentPagePos);
			mOnChangeModuleListener.onChangedModule(item);
		} else {
			try {
				mActivity.startActivity(item.getAction());
				mActivity.overridePendingTransition(0, 0);
			} catch (Exception e) {
				LogUtils.error(TAG, "Fail start activity",e);
			}
		}
		
	}
	
	/**
	 * Highlights the cell on its page's adapter and, when the page changed, clears the previous
	 * page's adapter with (-1, -1). For example, moving from index 3 to 12 highlights cell 3 on
	 * page 1 and clears page 0. Needs mModuleAdapters to be filled, which only grid mode does.
	 */
	private void refreshModuleAdapterHighlight(int position,int currentPagePos){

			mModuleAdapters.get(currentPagePos).setHighlight(position,currentPagePos);
			if (mLastModuleAdapter != currentPagePos) {
				mModuleAdapters.get(mLastModuleAdapter).setHighlight(-1, -1);
			}
			mLastModuleAdapter = currentPagePos;
		
	}
	
	/**
	 * Starts near the middle of the gallery's count and rounds up to a multiple of the item count,
	 * so index % size is 0, the first item. For example, a count of 11 gives 6, and with 7 items 6
	 * + (7 - 6) = 7. With fewer than 5 items it starts at 0.
	 */
	private int firstSelect(){
		int index = mGallery.getCount();
		if(index%2 == 0)
			index = index/2;
		else
			index = index/2 + 1;
		
		int size = mModuleList.size();
		if(size < 5){
			index = 0;
		}else{
			int y = index % size;
			if(y != 0){
				index += size - y;
			}
		}
		
		return index;
	}
	
	public void onDestroy(){
		// Clearing all messages and callbacks stops the background cycle and any pending guide
		// steps; nulling mActivity makes onPageSelected return early.
		mHandler.removeCallbacksAndMessages(null);
		mActivity = null;
		if(mLastBitmap!=null&&!mLastBitmap.isRecycled()){
			mLastBitmap.recycle();
			mLastBitmap=null;
		}
		if(mImageLoader!=null){
			mImageLoader.onDestroy();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// The views set up in initModuleMenu use their own listeners; this switch has only a
		// default branch.
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	/**
	 * Load a JSON array from the given url; returns null on failure or a non-2xx response.
	 */
	private JSONArray load(String urlload) {
		JSONArray result = null;
		// The address is passed through HostSetting.url before use.
		String urlStr = HostSetting.url(urlload);
		LogUtils.debug(TAG, "Load url = %s", urlStr);
		HttpURLConnection con = null;
		InputStream is = null;
		InputStreamReader reader = null;

		try {
			URL url = new URL(urlStr);
			con = (HttpURLConnection) url.openConnection();
			con.setInstanceFollowRedirects(true);
			// 15-second connect timeout, with redirects followed.
			con.setConnectTimeout(15 * 1000);
			con.connect();
			int httpCode = con.getResponseCode();

			LogUtils.debug(TAG, "ResponseCode = %d", httpCode);

			// Any 2xx status is read; any other status leaves the result null.
			switch (httpCode / 100) {
			case 2:
				is = con.getInputStream();
				reader = new InputStreamReader(is);

				char[] cbuf = new char[512];
				StringBuilder contents = new StringBuilder();

				int len;
				// Reads in 512-char chunks until read returns -1.
				while ((len = reader.read(cbuf)) > 0) {
					contents.append(cbuf, 0, len);
				}
				try {
					// A body that is not a JSON array is logged and yields null.
					result = new JSONArray(contents.toString());
				} catch (JSONException e) {

					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		finally {
			// The reader, stream and connection are released on every path, errors included.
			com.ixtanex.selfportrait.util.Util.closeSilently(reader);
			com.ixtanex.selfportrait.util.Util.closeSilently(is);
			if (con != null) {
				con.disconnect();
			}
		}

		return result;
	}

	
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Taps are ignored until items exist.
		if(mModuleList == null || mModuleList.size()<=0) {
			return;
		}
		
		// In gallery mode only a tap on the currently selected item counts, and the position is
		// wrapped modulo the list size; for example, position 15 with 7 items gives 1.
		if (Build.MODULE_MENU_GALLERY.isOn()) {
			if((long)id != mGallery.getSelectedItemId()){
				return;
			}
			position = position %mModuleList.size();
		}
		
		Log.d("MenuTrace", "moduleMenu:pos="+ position);
		if(position < mModuleList.size()) {
			Item item;
			try {
				// position is a cell on the current page; for example, page 1, cell 2 gives index
				// 1 * 9 + 2 = 11. If that index is past the end of the list, the page is reset to
				// 0 and the cell is used as an index on the first page.
				item = mModuleList.get(mViewPagerItemPos * perViewpageCount + position);
			} catch (IndexOutOfBoundsException e) {
				mViewPagerItemPos = 0;
				item = mModuleList.get(mViewPagerItemPos * perViewpageCount + position);
				e.printStackTrace();
			}
			mCurrentPos = mViewPagerItemPos * perViewpageCount + position;
			
			// Leaving collage for any item other than the three launched-by-id entries drops the
			// visibility listener, so the onChangeModule call below and later onVisible calls are
			// skipped.
			if(mCurrentModuleId == CameraModule.MODULE_COLLAGE){
				if(item.getModuleId() != CameraModule.MODULE_COLLAGE){
					int itemId = item.getId();
					if(itemId != ID_CRAZYFACE && itemId != ID_YCAM && itemId != ID_FILTERCOLLAGE){
						mOnModuleMenuVisibleListener = null;
					}
				}
			}
			
			// The top bar is shown before any branch runs.
			mTopBarView.setVisibility(View.VISIBLE);
			// Tapping the module that is already active only closes the menu, with isChange false.
			if(mCurrentModuleId == item.getModuleId()) {
				sendCloseMsg(mViewPagerItemPos * perViewpageCount + position, false);
			}
			else {
				switch(item.getId()){
				case ModuleMenu.ID_EVENT:
					mActivity.startActivity(item.getAction());
					mActivity.overridePendingTransition(0, 0);
					break;
				case ModuleMenu.ID_HOT_APP:
					mOnChangeModuleListener.onChangedNetworkModule(item);
					break;
				
				// Filter and burst open a dialog. If the camera is not on MODULE_NORMAL, the first
				// list item is selected, highlighted at cell 0 of page 0, and mCurrentModuleId is
				// set to 1.
				case ModuleMenu.ID_FILTER:
					new ShowFilterDialog(mActivity,R.layout.module_menu_filter_dialog).show();
					if(mActivity.getCurrentMoudle().getId() != CameraModule.MODULE_NORMAL){
						mCurrentModuleId = 1;
						mOnChangeModuleListener.onChangedModule(mModuleList.get(0));
						refreshModuleAdapterHighlight(0,0);
					}
					break;
				case ModuleMenu.ID_BURST:
					new ShowFilterDialog(mActivity,R.layout.module_menu_burst_dialog).show();
					if(mActivity.getCurrentMoudle().getId()!=CameraModule.MODULE_NORMAL){
						mCurrentModuleId = 1;
						mOnChangeModuleListener.onChangedModule(mModuleList.get(0));
						refreshModuleAdapterHighlight(0,0);
					}
					break;
				case ModuleMenu.ID_MANUAL:
					// Goes on only when UiUtils.checkNetworkShowAlert returns true.
					if (UiUtils.checkNetworkShowAlert(mActivity)) {
						if (Build.isKDDI()) {
								new ManualDialog(mActivity).show();
						} else {
							mActivity.startActivity(item.getAction());
						}
					}
					break;
					
       			case ModuleMenu.ID_NET_PRINT:
       				new NetLayoutDialog(mActivity).showDialog();    				
					break;
				// OCR and whiteboard start their item action when a particular scanner package is
				// installed; otherwise they show OCRInstallDialog with the matching id.
				case ModuleMenu.ID_OCR:
					if(isAppInstalled("com.sourcenext.superscan.main")){
						mActivity.startActivity(item.getAction());
					}else{
						new OCRInstallDialog(mActivity,ModuleMenu.ID_OCR).show();
					}

					break;
				case ModuleMenu.ID_WHITEBOARD:
					if(isAppInstalled("com.sourcenext.superscan.main")){
						mActivity.startActivity(item.getAction());
					}else{
						new OCRInstallDialog(mActivity,ModuleMenu.ID_WHITEBOARD).show();
					}

					break;
				// ID_CRAZYFACE, ID_YCAM and ID_FILTERCOLLAGE launch their app if it is installed,
				// or else open its store listing through a market: URI. A missing store app or any
				// other failure is swallowed, and the stat event is logged either way.
				case ModuleMenu.ID_CRAZYFACE:
					try {//表情大变脸
						if (AppUtils.isAppInstalled("com.cam001.crazyface",mActivity)) {
							AppUtils.launchCrazyFace();
						}else {
			                Uri uri = Uri.parse("market://details?id=com.cam001.crazyface");
			                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,uri));
						}
					}
			        catch(ActivityNotFoundException noMarket){
			        }
			        catch(Exception e){
			        }
					StatApi.onEvent(mActivity, "BANNER_CLICK", "crazyface");
					break;
					
				case ModuleMenu.ID_YCAM:
					//  启动自拍神器
				try {
					if (AppUtils.isAppInstalled("com.ixtanex.hz.selfportrait",mActivity)) {
						AppUtils.launchHerCamera();
					}else {
		                Uri uri = Uri.parse("market://details?id=com.ixtanex.hz.selfportrait");
		                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,uri));
					}
				}
		        catch(ActivityNotFoundException noMarket){
		        }
		        catch(Exception e){
		        }
				StatApi.onEvent(mActivity, "modeselect_event", "ycam_modelselect_p");
					break;
				// The result page address is cached in mWebLoadUrl. The first use fetches it on a
				// new thread from the first array element's extras; later uses post JUMPTOWEB at
				// once. No network, or a failed fetch, posts NETWORK_FAILED instead.
				case ID_EVENT_END_TUNIU:
					if (!com.ixvovo.ucomm.sns.Util.isNetworkAvailable(mActivity)) {
						mHandler.sendEmptyMessage(NETWORK_FAILED);
					} else if (mWebLoadUrl == null) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								JSONArray arrays = load("http://resources.example:9978/resource/api/online-result-resource/get_resources.json");
								if (arrays == null) {
									mHandler.sendEmptyMessage(NETWORK_FAILED);
								} else {
									String webLoadUrl = null;
									try {
										webLoadUrl = ((JSONObject) arrays.get(0)).getJSONObject("extras")
												.getString("get_download_url");
										if (webLoadUrl != null) {
											mWebLoadUrl = webLoadUrl;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// msg.obj holds the parsed address, or null if reading it from
									// the JSON threw.
									Message msg = new Message();
									msg.what = JUMPTOWEB;
									msg.obj = webLoadUrl;
									mHandler.sendMessage(msg);
								}
							}
						}).start();
					} else {
						Message msg = new Message();
						msg.what = JUMPTOWEB;
						msg.obj = mWebLoadUrl;
						mHandler.sendMessage(msg);
					}
					break;
				
				case ID_SUNING: //suning id
					AppUtils.downloadSuning(mActivity);
					break;
				case ID_FILTERCOLLAGE://滤镜拍摄
					try {
						if (AppUtils.isAppInstalled("com.cam001.filtercollage",mActivity)) {
							AppUtils.launchFilterCollage();
						}else {
			                Uri uri = Uri.parse("market://details?id=com.cam001.filtercollage");
			                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,uri));
						}
					}
			        catch(ActivityNotFoundException noMarket){
			        }
			        catch(Exception e){
			        }
					
					StatApi.onEvent(mActivity, "modeselect_event", "filtercollage_modelselect_p");
					
					break;
					
				// These advertising entries need a network connection; without one, NETWORK_FAILED
				// shows a toast.
				case ID_METAO:
					if (!com.ixvovo.ucomm.sns.Util.isNetworkAvailable(mActivity)) {
						mHandler.sendEmptyMessage(NETWORK_FAILED);
					} else {
						AppUtils.jumpToPureWebActivity(mActivity,"http://resources.example:9978/resource/download/D0aBs2l3vlN?source=UCam");
						StatApi.onEvent(mActivity,"Ads","metao");
					}
				   	break;
					
				case ID_WEIPHUI:
					if (!com.ixvovo.ucomm.sns.Util.isNetworkAvailable(mActivity)) {
						mHandler.sendEmptyMessage(NETWORK_FAILED);
					} else {
						AppUtils.jumpToPureWebActivity(mActivity,"http://resources.example:9978/resource/download/KZr1WguqiEG?source=UCam");
						StatApi.onEvent(mActivity,"Ads","weipinhui");
					}
				   	break;
					
				case ID_YIJIA:
					if (!com.ixvovo.ucomm.sns.Util.isNetworkAvailable(mActivity)) {
						mHandler.sendEmptyMessage(NETWORK_FAILED);
					} else {
						AppUtils.jumpToPureWebActivity(mActivity,"http://resources.example:9978/resource/download/ENEa4QKOW44?source=UCam");
						StatApi.onEvent(mActivity,"Ads","yijiashouji");
					}
				   	break;
				// Editing and makeup both open the image picker with REQUEST_CODE_PICK; they
				// differ only in the last argument.
				case ID_EDITING:
						// open ucamera editor
					ImageGallery.showImagePicker(mActivity,UphotoImagePicker.class, REQUEST_CODE_PICK,
							1, "uphoto", 1);
				
					StatApi.CY_onEvent(mActivity, "gongneng-Btn_bianji");
				   	break;
				case ID_MAKEUP:
					// launch photo to edit
					ImageGallery.showImagePicker(mActivity,UphotoImagePicker.class, REQUEST_CODE_PICK,
		                    1, "uphoto", 9);
				   	break;

				default:
				    // Any other item asks the owner to close the menu and switch, passing isChange
				    // true and the absolute index.
				    sendCloseMsg(mViewPagerItemPos*perViewpageCount + position, true);
				    break;
				}
				
				// Runs after every branch where the tapped module differed, unless the collage
				// rule above removed the listener.
				if (mOnModuleMenuVisibleListener!=null) {
					mOnModuleMenuVisibleListener.onChangeModule();
				}
			}
		}
    }
	
	public void setmActEvent(boolean firstActEvent){
	}

	public int getmCurrentPagePos() {
		return mCurrentPagePos;
	}
	
	/**
	 * Finds the first MODULE_SELFPMK item and passes its absolute index to onItemClick as the
	 * position. Because onItemClick adds the current page offset, this selects that item when the
	 * pager is on page 0.
	 */
	public void jumpToSelfPmkModule() {
		int index = -1;
		for (int i = 0; i < mModuleList.size(); i++) {
			Item item = mModuleList.get(i);
			if(item.getModuleId() == CameraModule.MODULE_SELFPMK){
				index = i;
				break;
			}
		}
		
		if(index != -1){
			onItemClick(null, null, index, 0);
		}
	}
	
}
