/*
 * Drives the horizontal effect strip of the camera screen: it takes the shader items for the
 * current category from MagiclensUIResource, lays them out in a one-row GridView inside a
 * horizontal scroll view, and reports the chosen item through MenuChangeCallBack. Taps, flings and
 * category changes set mCurrentMagicIndex and mCurrentMagicCategoryIndex, then call
 * changeMenuSelectedItem, which posts a CHANGE_TYPE message that MyHandler turns into typeChanged.
 * typeChanged notifies the callback, updates the indicator, saves the choice in AppConfig for the
 * module and scrolls the strip. The module id given to the constructor decides which item lists,
 * saved keys and views are used, and MagiclensShowed is given the same handler.
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.ui.MagiclenCategory;
import com.ixvovo.ucam.ui.dialog.NoticeDialog;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.stat.StatApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens both to the MagiclensShowed screen, whose effectMenuVisibleChanged is passed on to
 * mCallBack, and to the category bar, whose onCategoryChanged reloads the strip.
 */
public class MagiclensMenu
	implements MagiclensShowed.MagiclensShowedCallBack, MagiclenCategory.OnCategoryChangedListener {

	private static final String TAG = "MagiclensMenu";

	protected Context mContext;
	protected MagiclensMenuCategoryAdapter mCategoryAdapter;
	protected HorizontalScrollView mScrollCate = null;
	protected String[] mFrames;
	protected GridView mCateGridView;

	protected int perScrnNumber;  //每屏显示凑的滤镜个数

	private int scrnNumber; //多少屏
	/**
	 * Position that typeChanged last handled; it is passed to typeChange as the previous type, and
	 * stays -1 until the first change.
	 */
	protected int mCurrentMagicType = -1;
	/**
	 * Index of the highlighted item within the liked list of the current category.
	 */
	protected int mCurrentMagicIndex = 0;
	/**
	 * Category key for getLikedList: 1 to 3 in the normal module, and -1, -2 and -3 for the
	 * filter, food and gaoxiao modules.
	 */
	protected int mCurrentMagicCategoryIndex = 0;
	protected MenuChangeCallBack mCallBack = null;
	protected View mMagiclensView = null;
	protected View mLlCategory = null;
	protected MagiclensUIResource mUIResource = MagiclensUIResource.getInstance();
	/**
	 * Handler built with no looper argument, so it runs on the thread that creates the menu; it
	 * queues CHANGE_TYPE and is also handed to MagiclensShowed.
	 */
	private Handler mHandler = new MyHandler();
	private MagiclensShowed magiclensShowed;
	private Dialog magiclensTipDlg;
	View mShowOriginalPreview = null;
	private int mModuleId = -1;
	private MagiclenCategory mCateMenu = null;

	private ViewGroup mRootView;
	private MagiclensIndicator mIndicator = null;
	private AppConfig mAppConfig = AppConfig.getInstance();
	private SharedPreferences msharedPrf;

	private boolean mFirstInit = true;//First open Magiclens
	private boolean mFirstOpenLj = false;//First open liuJing
	private boolean mIsChanged = false;//category by click gridview
	private View topBarView;
	private View bottomBarView;
	/**
	 * While true, openMagiclensShowed may still create the showed screen but does not display it
	 * or hide the bars.
	 */
	private boolean isDelayCapture;

	private Animation mFadeInFromBottom = null;
	private Animation mFadeOutFromBottom = null;
	protected HorizontalScrollView gridScrllV;
	private Dialog mDlgLock = null;


	/**
	 * Tells the next category load where to start (defaultOrder: index from init, reverseOrder:
	 * last item) and lets typeChanged scroll once; typeChanged then resets it to nullOrder.
	 */
	private int mMagicItemOrder = defaultOrder;
	private static final int nullOrder = -1;
	private static final int defaultOrder = 0;
	private static final int reverseOrder = 1;
	/**
	 * Set just before a fling changes the item, so that typeChanged scrolls the strip to the page
	 * holding the new item, then cleared.
	 */
	private boolean mGestureFlip = false;
	/**
	 * Stat labels indexed by cate - 1 in typeChanged; the array length of 3 also sets where
	 * category flings wrap around.
	 */
	private String[] mMagicCates = {"text_magiclen_cate_zengqiang_p","text_magiclen_cate_qingxin_p","text_magiclen_cate_laika_p"};
	/**
	 * onFling does nothing while this is true, which is the starting value.
	 */
	private boolean mIsInMagiclens = true;
	private boolean mIsMenuVisiable = false;


	/**
	 * Receives selection and visibility changes; showOriginalPreivew is called with true on press
	 * of the compare button and false on release.
	 */
	public static interface MenuChangeCallBack {
		public void categoryChange(int from, int to);
		public void typeChange(int currentType, int previousType, String value);
		public void effectMenuVisibleChanged(boolean visible);
		public void isUploadPreview(boolean b);
        public void showOriginalPreivew(boolean show);
	}
	public void setCallback(MenuChangeCallBack cb) {
		mCallBack = cb;
	}

	/**
	 * Message codes for mHandler; the public ones can be sent from outside this class, CHANGE_TYPE
	 * only by changeMenuSelectedItem.
	 */
	private static final int CHANGE_TYPE = 1;
	public static final int CHANGE_CATEGORY = 0;
	public static final int  EXCHANGE_CATEGORY = 2;
	public static final int BACK_CAMERA_PREVIEW = 3;

	public static final String MAGICLENFILTER = "magiclen_filter";
	public static final String MAGICLENGAOXIAO = "magiclen_gaoxiao";
	public static final String MAGICLENNORMAL = "magiclen_normal";
	private static int INIT_FILTER_TYPE = 2;

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Brings the bars back and reloads the strip with category 0.
			case CHANGE_CATEGORY:
		       	backFromMagiclensShowed(true);
		       	updateCategorys(0);
		       	break;
			case CHANGE_TYPE:
				typeChanged(msg.arg1, msg.arg2);
				break;
			case EXCHANGE_CATEGORY:
				backFromMagiclensShowed(true);
				exchangeCategorys();
				break;
			// Only brings the bars back; the missing break just falls into default, which does
			// nothing more.
			case BACK_CAMERA_PREVIEW:
				backFromMagiclensShowed(true);
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * context must be an Activity, because the top bar is looked up through a cast to Activity.
	 */
	public MagiclensMenu(Context context, ViewGroup root, String[] frames,int moduleId) {
		mFadeInFromBottom = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		mFadeOutFromBottom = AnimationUtils.loadAnimation(context, R.anim.fade_out);

		mRootView = root;
		mContext = context;
		mFrames = frames;
		mModuleId = moduleId;

		topBarView = ((Activity)context).findViewById(R.id.top_bar);
		bottomBarView = root.findViewById(R.id.bottom_bar);
		gridScrllV = (HorizontalScrollView) root.findViewById(R.id.hs_magiclens_cate);
		// Private preference file holding the liked lists and the tip flag;
		// upgradeEffectPreferences runs on it before any list is read.
		msharedPrf = context.getSharedPreferences("MagiclensMenu",Context.MODE_PRIVATE);
		CameraSettings.upgradeEffectPreferences(msharedPrf);
		mCateGridView = (GridView) mRootView.findViewById(R.id.gv_magiclens_category);
		mCateGridView.setSelector(R.color.transparent);  //去除按下时背景变色问题

		mMagiclensView = mRootView.findViewById(R.id.magiclens_menu_layout);

		// Only the normal module has the category bar; its saved category picks the list and the
		// bar position.
		if (mModuleId == CameraModule.MODULE_NORMAL) {
			mScrollCate = (HorizontalScrollView)root.findViewById(R.id.hs_magiclens_menu_cate);
			mCateMenu = (MagiclenCategory)root.findViewById(R.id.magiclens_category);
			mCateMenu.setOnCategoryChangedListener(this);
			mLlCategory = mCateMenu;
			mUIResource.initLikedList(msharedPrf);
			mFirstInit = true;
			int cate = mAppConfig.getPreferencesKey("normal_cate");
			// A saved value of 0 means no category was stored yet, so category 2 is opened and
			// mFirstOpenLj makes init start on item 1.
			if (cate ==0 ) {
				mFirstOpenLj = true;
				init(2);
			} else {
			    init(cate);
			    // The bar is 0-based while categories are 1-based, so category 3 moves the bar to
			    // slot 2.
			    switch (cate) {
			    case 1:
			    	mCateMenu.tempmove(0);
			    	break;
			    case 2:
			    	mCateMenu.tempmove(1);
			    	break;
			    case 3:
			    	mCateMenu.tempmove(2);
			    	break;
			    }
			}
		} else if (mModuleId == CameraModule.MODULE_FILTER) {

			// Filter, food and gaoxiao modules each load their own list and use fixed negative
			// category keys with no category bar, except that food keeps its own layout in
			// mLlCategory.
			mUIResource.initFilterLinkedList(msharedPrf);
			init(-1);
		} else if (mModuleId == CameraModule.MODULE_FOOD) {
			mLlCategory = (LinearLayout) root.findViewById(R.id.magiclens_menu_layout_cate);

			mUIResource.initFoodFilterLinkedList(msharedPrf);
			init(-2);
		} else if (mModuleId == CameraModule.MODULE_GAOXIAO) {
			mUIResource.initGaoxiaoFilterLinkedList(msharedPrf);
			init(-3);
		}

		mShowOriginalPreview = mRootView.findViewById(R.id.magiclens_show_original_preview);
		mIndicator = (MagiclensIndicator)mRootView.findViewById(R.id.magiclens_indicator1);
		// Holding the compare button shows the unfiltered preview; the listener returns true so
		// that it also receives the matching ACTION_UP.
		mShowOriginalPreview.setOnTouchListener(new View.OnTouchListener() {
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
	    		if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
	    			mCallBack.showOriginalPreivew(true);
	    			mShowOriginalPreview.setPressed(true);
	    			Map<String, String> tempMap = new HashMap <String,String>();
	    			tempMap.put("klvjing", AppConfig.getInstance().mMagicSelectName);
	    			StatApi.CY_onEvent(StatApi.CY_activity, "Btn_duibi", tempMap);
	    		} else if (event.getAction() ==  MotionEvent.ACTION_UP) {
	    			mCallBack.showOriginalPreivew(false);
	    			mShowOriginalPreview.setPressed(false);
	    		}
	    		return true;
	    	}
	    });

		isDelayCapture = false;
	}

	 public void updateMagiclensGridview(String[] frames) {
	 }

	/**
	 * Loads category cate into the strip and picks the starting index from saved preferences or
	 * the first-open rule, then highlights it through changeMenuSelectedItem.
	 */
	protected void init(int cate) {
	    mCurrentMagicCategoryIndex = cate;
	    ArrayList<MagiclensUIResource.ShaderItem> likedlist = mUIResource.getLikedList(cate);
		//grid水平排列
		perScrnNumber = 5;
		cumputeScrnNumber(likedlist.size());
        int columnsNumber = likedlist.size() / perScrnNumber;

		float gridSize =  UiUtils.effectItemWidth();
		perScrnNumber = (int)((float)UiUtils.screenWidth() / gridSize);
		int itemCount = likedlist.size();
		// One column per item keeps the grid in a single row; e.g. 10 items at an item width of
		// 120 px give a grid 1200 px wide inside the scroll view.
		mCateGridView.setNumColumns(itemCount);
		int layout_width = (int)(gridSize * itemCount);
		mCateGridView.setLayoutParams(new LinearLayout.LayoutParams(layout_width, ViewGroup.LayoutParams.WRAP_CONTENT));
		setOnItemClick();
		
		// Filter and gaoxiao restore their saved index; the others start at 0.
		if(mModuleId == CameraModule.MODULE_FILTER){
			mCurrentMagicIndex = mAppConfig.getPreferencesKey(MAGICLENFILTER);
		}else if(mModuleId == CameraModule.MODULE_GAOXIAO){
			mCurrentMagicIndex = mAppConfig.getPreferencesKey(MAGICLENGAOXIAO);
		}else{
			mCurrentMagicIndex = 0;
		}

		// In the normal module, the first-ever open forces item 1, and otherwise the saved index
		// is used unless the category was changed on the bar (mIsChanged), in which case it stays
		// 0.
		if(mModuleId == CameraModule.MODULE_NORMAL && mFirstInit && mFirstOpenLj) {
			mCurrentMagicIndex = 1;
		} else if (mModuleId == CameraModule.MODULE_NORMAL && !mIsChanged) {
			mCurrentMagicIndex = mAppConfig.getPreferencesKey(MAGICLENNORMAL);
		}
		// With an empty list, no adapter is set and no CHANGE_TYPE message is sent.
		if (mUIResource.getLikedList(cate).size() > 0) {
			mCategoryAdapter = new MagiclensMenuCategoryAdapter(mContext, mUIResource.getLikedList(cate));
			mCateGridView.setAdapter(mCategoryAdapter);
			changeMenuSelectedItem();
		}
	    
	}

	protected void setOnItemClick() {
		mCateGridView.setOnItemClickListener(new MagicLensCategoryOnItemClickListener());
	}

	public View getOriginalPreviewView() {
		return mShowOriginalPreview;
	}

	public View getMenuView() {
		return gridScrllV;
	}

	public View getCateView() {
		return mLlCategory;
	}


	/**
	 * Ceiling division of total by perScrnNumber; e.g. 12 items at 5 per screen give 12 / 5 = 2
	 * plus 1 for the remainder 2, so 3 screens.
	 */
	protected void cumputeScrnNumber(int total){
		scrnNumber = total / perScrnNumber;
		if (total % perScrnNumber > 0) {
			scrnNumber++;
		}
	}

	/**
	 * Builds the showed screen once, loading its list and showing its tip on first creation, then
	 * shows it and hides the top and bottom bars unless a delayed capture is running.
	 */
	private void openMagiclensShowed() {
		if (magiclensShowed == null) {
			mUIResource.initMagiclensShowedList(msharedPrf);
			magiclensShowed = new MagiclensShowed(mContext, mRootView, mHandler);
			magiclensShowed.setListener(this); //设置监听事件
			magiclensShowed.showTipDlg(msharedPrf);
		}
		if (!isDelayCapture) {
			magiclensShowed.showMagiclens();
			backFromMagiclensShowed(false);
		}
	}
	
	public void onDestroy() {
		if (magiclensShowed != null) {
			magiclensShowed.onDestroy();
		}
	}

	/**
	 * Like init but keeps mCurrentMagicIndex and the click listener, and sizes the grid through
	 * setDisplayItemCountsInWindow.
	 */
	protected void updateCategorys(int newCate) {
		mCurrentMagicCategoryIndex = newCate;
		ArrayList<MagiclensUIResource.ShaderItem> likedlist = mUIResource.getLikedList(newCate);
	    cumputeScrnNumber(likedlist.size());
	    setDisplayItemCountsInWindow(mCateGridView, likedlist.size(), perScrnNumber);
		if (mUIResource.getLikedList(newCate).size() > 0) {
	        mCategoryAdapter = new MagiclensMenuCategoryAdapter(mContext, mUIResource.getLikedList(newCate));
			mCateGridView.setAdapter(mCategoryAdapter);
			changeMenuSelectedItem();
		}
	}

	/**
	 * Resets to the first item of the current adapter and schedules its type change.
	 */
	private void exchangeCategorys() {
		mCurrentMagicIndex = 0;
		mCategoryAdapter.notifyDataSetChanged();
		changeMenuSelectedItem();
	}

	/**
	 * true restores the bars and scrolls to the current item; false hides them; in both cases
	 * isUploadPreview receives the same flag.
	 */
	private void backFromMagiclensShowed(boolean visiable) {
		if (visiable) {
			// Falls back to item 0 when the current index is the last one or past the end; e.g.
			// with 8 items, index 7 is reset to 0.
			if (mCategoryAdapter.getCount() <= mCurrentMagicIndex + 1) {
				mCurrentMagicIndex = 0;//回到第一项
				changeMenuSelectedItem();
			}
			 com.ixvovo.ucomm.downloadcenter.UiUtils.scrollToCurrentPosition(gridScrllV, UiUtils.effectItemWidth(),
	                mCurrentMagicIndex);
			topBarView.setVisibility(View.VISIBLE);
			bottomBarView.setVisibility(View.VISIBLE);
		} else {
			topBarView.setVisibility(View.GONE);
			bottomBarView.setVisibility(View.GONE);
		}
		if (mCallBack != null) {
            mCallBack.isUploadPreview(visiable);
		}
	}

	/**
	 * Sets one column per item and a width of item width times count, and recomputes perScrnNumber
	 * from the screen width; perScreenCount does not change the layout.
	 */
	protected void setDisplayItemCountsInWindow(GridView gridView, int totalCount,
                                                int perScreenCount) {
		int columnsNumber = totalCount / perScreenCount;
		float gridSize =  UiUtils.effectItemWidth();
		perScrnNumber = (int)((float)UiUtils.screenWidth() / gridSize);
		int itemCount = totalCount;
		gridView.setNumColumns(itemCount);
        int layout_width = (int)(gridSize * itemCount);
        gridView.setLayoutParams(new LinearLayout.LayoutParams(layout_width, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows the full-screen tip only while the flag in prefs is false, then stores true; it
	 * returns the commit result, so false also when the tip was already shown.
	 */
	private boolean magiclensMenuTipDlg(SharedPreferences msharedPrf) {
		final String MAGICLENS_MENU_TIP = "Magiclens_Menu_Tip";
		boolean isShowedDlg = msharedPrf.getBoolean(MAGICLENS_MENU_TIP, false);
		boolean commitResult = false;
		//是第一次打开
		if (!isShowedDlg) {
			int width = UiUtils.screenWidth();
			int height = UiUtils.screenHeight();
			magiclensTipDlg = MagiclensShowedTipDlg.createMagiclensShowedDlg(mContext, 
					0, 0, width, height);
			magiclensTipDlg.show();

			SharedPreferences.Editor editor = msharedPrf.edit();
			editor.putBoolean(MAGICLENS_MENU_TIP, true);
			commitResult = editor.commit();
		}
		return commitResult;
	}
	/**
	 * Hides without animation; the fade-in plays only when showing with isAnim.
	 */
	public void ShowOrHideLinearLayout(boolean showed ,boolean isAnim) {
		if (showed) {
			mMagiclensView.setVisibility(View.VISIBLE);
	    	if (isAnim) {
	    		mMagiclensView.startAnimation(mFadeInFromBottom);
	    	}
	    } else {
	    	mMagiclensView.setVisibility(View.GONE);
	    }
	}
	public void ShowOrHideMaigcLayout(boolean show) {
		if(show) {
			mMagiclensView.setVisibility(View.VISIBLE);
			mLlCategory.setVisibility(View.VISIBLE);
		}else{
			mMagiclensView.setVisibility(View.GONE);
			mLlCategory.setVisibility(View.GONE);
		}
	}
	/**
	 * The food module never toggles mMagiclensView here, and only the normal and camera-interface
	 * modules toggle the category view; showing also re-sends the current item and scrolls to it.
	 */
	public void setVisibility(int visiable, final boolean isAnim) {
		if (visiable == View.VISIBLE) {
			if (mModuleId != CameraModule.MODULE_FOOD) {
				mMagiclensView.setVisibility(visiable);
				if (isAnim) {
					mMagiclensView.startAnimation(mFadeInFromBottom);
				}
			}
			if ((mModuleId == CameraModule.MODULE_NORMAL) 
				|| (mModuleId == CameraModule.MODULE_CAMERA_INTERFACE)) {
				mLlCategory.setVisibility(visiable);

				if (isAnim) {
		    		mLlCategory.startAnimation(mFadeInFromBottom);
		    	}
			}
				changeMenuSelectedItem();
                com.ixvovo.ucomm.downloadcenter.UiUtils.scrollToCurrentPosition(gridScrllV, UiUtils.effectItemWidth(),
                        mCurrentMagicIndex);
		} else {
			// When the tip dialog is open, it is dismissed first and the menu is hidden 100 ms
			// later on mHandler; in that delayed path only the normal module hides the category
			// view.
			if (magiclensTipDlg != null) {
				magiclensTipDlg.dismiss();
				magiclensTipDlg = null;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mModuleId != CameraModule.MODULE_FOOD) {
							if (isAnim) {
								mMagiclensView.startAnimation(mFadeOutFromBottom);
							}
							mMagiclensView.setVisibility(View.GONE);
						}
						if(mModuleId == CameraModule.MODULE_NORMAL) {
							if(isAnim) {
								mLlCategory.startAnimation(mFadeOutFromBottom);
							}
							mLlCategory.setVisibility(View.GONE);
						}
					}
				}, 100);
			} else {
				if (mModuleId != CameraModule.MODULE_FOOD) {
					if (isAnim) {
						mMagiclensView.startAnimation(mFadeOutFromBottom);
					}
					mMagiclensView.setVisibility(visiable);
				}
				if ((mModuleId == CameraModule.MODULE_NORMAL) 
						|| (mModuleId == CameraModule.MODULE_CAMERA_INTERFACE)) {
				    if (isAnim) {
				    	mLlCategory.startAnimation(mFadeOutFromBottom);
					}
					mLlCategory.setVisibility(visiable);
				}
			}
		}
	}

	/**
	 * Shows only, with no animation; any other value does nothing.
	 */
	public void setVisibilityInFilterMode(int visiable) {
		if (visiable == View.VISIBLE) {
			mMagiclensView.setVisibility(visiable);

			if ((mModuleId == CameraModule.MODULE_NORMAL)) {
				mLlCategory.setVisibility(visiable);
			}
				changeMenuSelectedItem();
				com.ixvovo.ucomm.downloadcenter.UiUtils.scrollToCurrentPosition(gridScrllV, UiUtils.effectItemWidth(),
						mCurrentMagicIndex);
		}
	}

    public void onSwitchCamera(int camera) {
    }

	/**
	 * Keeps the top bar hidden when the camera reopens while the showed screen is up.
	 */
	public void afterCameraOpen() {
		if (magiclensShowed != null && magiclensShowed.isShowed()) {
			topBarView.setVisibility(View.GONE);
		}
	}

	/**
	 * Key events go to the showed screen once it exists; before that, false is returned.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return magiclensShowed != null ? magiclensShowed.onKeyEvent(keyCode, event) : false;
	}

	public void delayCaptureStart() {
		this.isDelayCapture = true;
	}
	public void delayCaptureStop() {
		this.isDelayCapture = false;
	}

	/**
	 * Highlights the current item right away but debounces the type change: a pending CHANGE_TYPE
	 * is dropped and a new one is posted 10 ms later with the index and category, so quick
	 * repeated calls produce one typeChanged for the last values.
	 */
	protected void changeMenuSelectedItem() {
		if(mCategoryAdapter != null){
			mCategoryAdapter.setHighlight(mCurrentMagicIndex);
		}
		if (mHandler.hasMessages(CHANGE_TYPE)) {
			mHandler.removeMessages(CHANGE_TYPE);
		}
		Message msg = Message.obtain();
		msg.what = CHANGE_TYPE;
		msg.arg1 = mCurrentMagicIndex;
		msg.arg2 = mCurrentMagicCategoryIndex;
		mHandler.sendMessageDelayed(msg, 10);
	}

	/**
	 * Handles a user choice of position in the current category: a locked item shows the lock
	 * dialog, an unlocked item that differs from the current one becomes current.
	 */
	private void changeMagiclenItem(int position) {
		// Only one lock dialog is kept; an earlier one still showing is dismissed before the new
		// one is opened.
		if (mDlgLock != null && mDlgLock.isShowing()) {
			mDlgLock.dismiss();
			mDlgLock = null;
		}

		final MagiclensUIResource.ShaderItem item = (MagiclensUIResource.ShaderItem) mUIResource
				.getLikedList(mCurrentMagicCategoryIndex).get(position);
		final int finalPos = position;

		if (item.mLocked) {
			// Picks the dialog picture from the item's shader name; names not matched keep thumb1.
			int dlgThumbId = R.drawable.dlg_filter_thumb1;
			if (item.mStringValue.equals("filter_lock005.fs")) {
				dlgThumbId = R.drawable.dlg_filter_thumb1;
			} else if (item.mStringValue.equals("filter_lock002.fs")) {
				dlgThumbId = R.drawable.dlg_filter_thumb3;
			} else if (item.mStringValue.equals("filter_lock004.fs")) {
				dlgThumbId = R.drawable.dlg_filter_thumb2;
			} else if (item.mStringValue.equals("filter_lock006.fs")) {
				dlgThumbId = R.drawable.dlg_filter_thumb4;
			} else if (item.mStringValue.equals("filter_lock007.fs")) {
				dlgThumbId = R.drawable.dlg_filter_thumb5;
			}

			final Dialog dlg = NoticeDialog.showFilterLockDialog(mContext, dlgThumbId, null);
			mDlgLock = dlg;
			// On confirm, and only when a network is available, the app's store details page is
			// opened through an ACTION_VIEW intent, with a toast if no app can handle it.
			dlg.findViewById(R.id.dialog_confirmbtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
					if (UiUtils.checkNetworkShowAlert(mContext)) {
						try {
						    Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
				            mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
						} catch (ActivityNotFoundException e) {
						    Toast.makeText(mContext, R.string.text_not_installed_market_app,
						            Toast.LENGTH_SHORT).show();
						}
						StatApi.onEvent(mContext, "page_event", "filter_lock_haopingBtn");

						// Updates the stored item, reloads the adapter with the refreshed list,
						// then calls this method again with the same position so the refreshed
						// item goes through the same checks.
						mUIResource.refreshSharedPreferenceItems(msharedPrf, item, 
								mCurrentMagicCategoryIndex, finalPos);
						mCategoryAdapter.updateItems(mUIResource.getLikedList(mCurrentMagicCategoryIndex));
						changeMagiclenItem(finalPos);
					}
				}
			});
			dlg.show();
			StatApi.onEvent(mContext, "page_event", "filter_lock_dialog_show");
		} else if (mCurrentMagicIndex != position) {
			mCurrentMagicIndex = position;
			changeMenuSelectedItem();
			if (mCallBack != null) {
				mCallBack.categoryChange(position, mCurrentMagicIndex);
			}
		}
	}

	/**
	 * Runs from MyHandler; it ignores positions outside the liked list of cate, then reports,
	 * saves and scrolls.
	 */
	protected void typeChanged(int position, int cate) {
		Log.d(TAG, "select magic lens " + position);
		if (position < 0 || position >= mUIResource.getLikedList(cate).size()) {
			return ;
		}
		MagiclensUIResource.ShaderItem item = (MagiclensUIResource.ShaderItem) mUIResource.getLikedList(cate)
				.get(position);

		// Nothing is reported, shown or saved without a callback; the normal module saves both
		// category and position so that the constructor can restore them.
		if (mCallBack != null) {
			if (item != null) {
				mCallBack.typeChange(position, mCurrentMagicType, item.mStringValue);
				int strId = RLoader.getStringId(item.rStringName);
				if(mIndicator != null) {
				  mIndicator.setText(strId);
				}
				if(mModuleId == CameraModule.MODULE_FILTER){
					mAppConfig.setPreferencesKey(MAGICLENFILTER , position);
				}else if(mModuleId == CameraModule.MODULE_GAOXIAO){
					mAppConfig.setPreferencesKey(MAGICLENGAOXIAO, position);
				} else if(mModuleId == CameraModule.MODULE_NORMAL) {
				    mAppConfig.setPreferencesKey("normal_cate", cate);
				    mAppConfig.setPreferencesKey(MAGICLENNORMAL, position);
				}
			}
		}
		// Updated even without a callback, so the next typeChange receives this position as the
		// previous type.
		mCurrentMagicType = position;

		// 调用统计方法
        if (item != null) {
            // The first call after construction returns here, so it sends no stat events and does
            // no scrolling; later calls go on.
            if (mFirstInit) {
                mFirstInit = false;
                return;
            }
            String temp = item.rStringName;
    		AppConfig.getInstance().mMagicSelectName = temp;
            if (mModuleId == CameraModule.MODULE_NORMAL){
                StatApi.onEvent(mContext, "realfilterselect_event", AppConfig.getInstance().mMagicSelectName);
                // cate is 1 to 3 in the normal module, so cate - 1 stays within the three labels.
                StatApi.onEvent(mContext, "realfiltermodeselect_event", mMagicCates[cate-1]);
            }
            if (mModuleId == CameraModule.MODULE_FILTER){
                StatApi.onEvent(mContext, "beautyfilterselect_event", AppConfig.getInstance().mMagicSelectName);
            }
        }
		
		
		// Scrolls to the start of the six-item page holding the position; e.g. position 8 gives 8
		// / 6 * 6 = 6 item widths.
		if (mMagicItemOrder == defaultOrder) {
			gridScrllV.scrollTo( ((int)position/6)*6 * UiUtils.effectItemWidth(), 0);
			mMagicItemOrder = nullOrder;
		} else if (mMagicItemOrder == reverseOrder) {
			gridScrllV.scrollTo(
					((int)position/6)*6 * UiUtils.effectItemWidth(), 0);
			mMagicItemOrder = nullOrder;
		}

		// A fling-driven item change also scrolls to its page, even when mMagicItemOrder has
		// already been reset to nullOrder.
		if (mGestureFlip) {
			gridScrllV.scrollTo(
					((int)position/6)*6 * UiUtils.effectItemWidth(), 0);
			mGestureFlip = false;
		}
	}

	@Override
	public void effectMenuVisibleChanged(boolean visiable) {
		if (mCallBack != null) {
			mCallBack.effectMenuVisibleChanged(visiable);
		}
	}

	/**
	 * Returns a new listener each time; it reads this menu's shared state.
	 */
	public GestureDetector.OnGestureListener getMagiclensGestureListener() {
	    return new MagiclensGestureListener();
	}

	/**
	 * Turns horizontal flings into next or previous item, or category, changes; the handler
	 * constructor argument is stored but not used.
	 */
	class MagiclensGestureListener extends GestureDetector.SimpleOnGestureListener {
		private final static String TAG = "MagiclensGestureListener";
		private Handler mHandler = null;
		public MagiclensGestureListener(){
		}
		public MagiclensGestureListener(Handler handler){
			this.mHandler = handler;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			boolean flag = false;

			try {
				// Flings are ignored while mIsInMagiclens is true or when either event is missing.
				if (e1 != null &&e2 != null && !mIsInMagiclens) {
					// A swipe left of more than 120 px moves forward, a swipe right of more than
					// 120 px moves back; anything shorter returns false.
					if ((e1.getX() - e2.getX()) > 120) {
						if (mCategoryAdapter != null && mCategoryAdapter.getCount() > 1
								&& mCurrentMagicIndex >=0 && mCurrentMagicIndex <= (mCategoryAdapter.getCount()-1)) {
							// In the normal module, a forward fling on the last item moves to the
							// next category, starting at the index init chooses.
							if (mModuleId == CameraModule.MODULE_NORMAL && ((mCurrentMagicIndex+1) > (mCategoryAdapter.getCount()-1)) ) {
								int cate = 0;
								// Wraps 1 to 2, 2 to 3 and 3 to 1: (2 + 1) % 3 is 0, so 3 is used,
								// and (3 + 1) % 3 gives 1.
								if ((mCurrentMagicCategoryIndex + 1)%mMagicCates.length == 0) {
									cate = mMagicCates.length;
								} else {
									cate = (mCurrentMagicCategoryIndex + 1)%mMagicCates.length;
								}
								if (mScrollCate != null) {
									mScrollCate.scrollTo((cate/6)*6 * UiUtils.effectItemWidth(), 0);
								}
								changeCateItem(cate, defaultOrder);
							} else if (mModuleId == CameraModule.MODULE_FILTER || mModuleId == CameraModule.MODULE_GAOXIAO) {
								mGestureFlip = true;
								changeMagiclenItem( (mCurrentMagicIndex + 1) >= mCategoryAdapter.getCount() ? 0 : (mCurrentMagicIndex + 1));
							} else if (((mCurrentMagicIndex+1) >= 0) && ((mCurrentMagicIndex+1) <= (mCategoryAdapter.getCount()-1))) {
								mGestureFlip = true;
								changeMagiclenItem(mCurrentMagicIndex + 1);
							}
						}

						// Any long enough swipe is reported as handled, even when no change was
						// made.
						return true;
					} else if ((e1.getX() - e2.getX()) < -120) {
						if (mCategoryAdapter != null && mCategoryAdapter.getCount() > 1
								&& mCurrentMagicIndex >=0 && mCurrentMagicIndex <= (mCategoryAdapter.getCount()-1)) {
							// In the normal module, a back fling on item 0 opens the previous
							// category at its last item.
							if (mModuleId == CameraModule.MODULE_NORMAL && ((mCurrentMagicIndex-1) < 0) ) {
								int cate;
								// Wraps 1 to 3, 2 to 1 and 3 to 2: category 1 gives 1 - 1 = 0, so
								// the length 3 is used.
								if ((mCurrentMagicCategoryIndex-1)== 0) {
									cate = mMagicCates.length;
								} else {
									cate = (mCurrentMagicCategoryIndex-1);
								}
								if (mScrollCate != null) {
									mScrollCate.scrollTo((cate/6)*6 * UiUtils.effectItemWidth(), 0);
								}
								changeCateItem(cate, reverseOrder);
							} else if (mModuleId == CameraModule.MODULE_FILTER || mModuleId == CameraModule.MODULE_GAOXIAO) {
								mGestureFlip = true;
								changeMagiclenItem( (mCurrentMagicIndex-1) < 0 ?
										mCategoryAdapter.getCount()-1 : (mCurrentMagicIndex-1));
							} else if (((mCurrentMagicIndex-1) >= 0) && ((mCurrentMagicIndex-1) <= (mCategoryAdapter.getCount()-1))) {
								mGestureFlip = true;
								changeMagiclenItem(mCurrentMagicIndex-1);
							}
						}
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only reached for short swipes, ignored flings or a caught exception, and it is
			// always false.
			return flag;
		}
	}

	public void setIsInMagicLens(boolean isinMagiclens) {
		mIsInMagiclens = isinMagiclens;
	}

	/**
	 * Only stores the flag for getEnableStat; nothing else in this class reads it.
	 */
	public void setEnableStat(boolean enablestate) {
		mIsMenuVisiable = enablestate;
	}

	public boolean getEnableStat() {
		return mIsMenuVisiable;
	}


	/**
	 * Same layout steps as init, but always starts on the last item of the category, used when a
	 * back fling crosses into it.
	 */
	protected void reverseOrderInit(int cate) {
	    mCurrentMagicCategoryIndex = cate;
	    ArrayList<MagiclensUIResource.ShaderItem> likedlist = mUIResource.getLikedList(cate);
		//grid水平排列
		perScrnNumber = 5;
		cumputeScrnNumber(likedlist.size());
        int columnsNumber = likedlist.size() / perScrnNumber;

		float gridSize =  UiUtils.effectItemWidth();
		perScrnNumber = (int)((float)UiUtils.screenWidth() / gridSize);
		int itemCount = likedlist.size();
		mCateGridView.setNumColumns(itemCount);
		int layout_width = (int)(gridSize * itemCount);
		mCateGridView.setLayoutParams(new LinearLayout.LayoutParams(layout_width, ViewGroup.LayoutParams.WRAP_CONTENT));
		setOnItemClick();
		mCurrentMagicIndex = likedlist.size()-1;

		if (mUIResource.getLikedList(cate).size() > 0) {
			mCategoryAdapter = new MagiclensMenuCategoryAdapter(mContext, mUIResource.getLikedList(cate));
			mCateGridView.setAdapter(mCategoryAdapter);
			changeMenuSelectedItem();
		}
	}
	
    /**
     * Stores the order for onCategoryChanged, then moves the category bar to the 0-based slot for
     * the 1-based index; other values leave the bar as it is.
     */
    private void changeCateItem(int index, int order) {
    	mMagicItemOrder = order;
    	switch (index) {
	    case 1:
	    	mCateMenu.moveTo(0);
	    	break;
	    case 2:
	    	mCateMenu.moveTo(1);
	    	break;
	    case 3:
	    	mCateMenu.moveTo(2);
	    	break;
	    }
    }

	@Override
	public void onCategoryChanged(int newIndex) {
        mIsChanged = true;
		int cate = newIndex + 1;
		if (mMagicItemOrder == defaultOrder) {
			init(cate);
		} else if (mMagicItemOrder == reverseOrder) {
			reverseOrderInit(cate);
		} else {
			init(cate);
            gridScrllV.scrollTo(0, 0);
		}
	}

	/**
	 * Each tap on the grid goes through changeMagiclenItem, so locked items show their dialog and
	 * a tap on the current item does nothing.
	 */
	class MagicLensCategoryOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d(TAG, "select magic lens category is " + position + ", mCurrentMagicCategory = "
					+ mCurrentMagicIndex);
			changeMagiclenItem(position);
		}
	}
}
