/*
 * Singleton that fills up to four caller-supplied views with ads from AdvertiseManager, gated by
 * two online-config blacklist strings. The constructor reads the cached params and registers a
 * listener that overwrites them when new data arrives. requestMultiAd resets state and gathers the
 * views in initMultiRequest, then picks a channel with getTheAdvertiseChannel, then asks the
 * manager for one ad per view. Each answer comes back through listener with its view id, and
 * showAdvertise posts the image onto the matching ImageView through mHandler.
 */
package com.ixvovo.ucam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.stat.StatApi;
import com.cydelor.loveandpeace.modules.Advertise;
import com.cydelor.loveandpeace.modules.AdvertiseManager;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseUtil {

	private static final String TAG = "AdvertiseUtil"; 
	private static final double YOUDAO_RANDOM_RATE = 0.5;
	
	private static final int MAIN_ACTIVITY_AD_CODE = 100000;
	
	private static final int YOUDAO_CHANNEL = 1;
	private static final int LOVEANDPEACE_CHANNEL = 2;
	private static final int CLOSE_CHANNEL = -1;
	
	private static AdvertiseUtil mInstance = null;
	private Context mContext = null;
	private int requestNum = 0;
	private ArrayList<View> mContainerViews = new ArrayList<View>();
	private String mYdAdBkList = null;
	private String mLaPAdBkList = null;
	
	private String sChannel = null;
	private String[] adIDs = {"",""};
	private Runnable mRunnableRefresh = null;
	/**
	 * When true, isThisAdvertiseChannelClosed never reports LOVEANDPEACE_CHANNEL closed, whatever
	 * mLaPAdBkList holds.
	 */
	boolean isTest = false;

	
	private AdvertiseUtil(Context context){
		mContext = context;
		sChannel = UiUtils.sChannelName();
		
		loadUmengOnlineParams();
		mLoveAndPeaceManager = AdvertiseManager.getInstance(context);
	}
	
	/**
	 * Only the first caller's context is kept until onDestroy clears mInstance; the next call then
	 * builds a new instance and re-reads the online params.
	 */
	public static AdvertiseUtil getInstance(Context context){
		if(mInstance == null){
			mInstance = new AdvertiseUtil(context);
		}
		return mInstance;
	}
	
	/**
	 * True only when mYdAdBkList is exactly "off" or empty, the same values that make
	 * checkNotInBlackList report a list as closed; null gives false.
	 */
	public boolean isAd1Enable(){
		boolean ret = false;
		if(mYdAdBkList != null && (mYdAdBkList.equals("off") || mYdAdBkList.equals(""))){
			ret = true;
		} 
		return ret;
	}
	
	public void requestMultiAd(boolean isRefresh, final View mViewAd1, final View mViewAd2, final View mViewAd3 , final View mViewAd4){
		if(initMultiRequest(mViewAd1, mViewAd2, mViewAd3, mViewAd4)){
			int adChannel = getTheAdvertiseChannel();
			// Either open channel leads to the same request, so only CLOSE_CHANNEL skips fetching.
			switch (adChannel) {
			case YOUDAO_CHANNEL :
			case LOVEANDPEACE_CHANNEL :
				printLog("LOVEANDPEACE_CHANNEL");
				requestForLoveAndPeaceAdvertise();
				 break;
			default :
				break;
			}
		}
	}
	
	private void printLog(String string){
		if(BuildConfig.DEBUG){
			Log.d(TAG, string);
		}
	}
	
	@SuppressLint("NewApi")
	private void loadUmengOnlineParams(){
		try {
			if (mContext != null) {
					StatApi.updateOnlineConfig(mContext);
				    mYdAdBkList = StatApi.getParam(mContext, StatApi.YOUDAD);
				    mLaPAdBkList = StatApi.getParam(mContext, StatApi.LOVEANDPEACE);
					StatApi.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
						@Override
						public void onDataReceived(JSONObject data) {
							try {
								if (mContext != null) {
									   // getString throws when a key is absent, so if only the
									   // second key is missing the first field is already updated
									   // and the second keeps its old value.
									   mYdAdBkList = data.getString(StatApi.YOUDAD);
									   mLaPAdBkList = data.getString(StatApi.LOVEANDPEACE);
								}
							} catch (JSONException e) {
								Log.d(TAG, "err @method loadUmengOnlineParams():JSONException");
							}catch(Exception e){
								Log.d(TAG, "err @method loadUmengOnlineParams():Exception");
							}
						}
					});
			}
		} catch (Exception e) {
		}
	}
	
	private boolean initMultiRequest(final View mViewAd1, final View mViewAd2, final View mViewAd3 , final View mViewAd4){
		boolean ret = false;
		// The previous requests are recycled, the view list emptied and any queued refresh
		// removed, so a repeated call does not carry views over from the last one.
		if (mLoveAndPeaceManager != null) {
			mLoveAndPeaceManager.recycle();
		}
		if(mContainerViews != null){
			mContainerViews.clear();
		}
		if(mRunnableRefresh != null && mHandler != null){
			mHandler.removeCallbacks(mRunnableRefresh);
		}
		if(mViewAd1 != null){
			if(!mContainerViews.contains(mViewAd1)){
				mContainerViews.add(mViewAd1);
			}
		}
		if(mViewAd2 != null){
			if(!mContainerViews.contains(mViewAd2)){
				mContainerViews.add(mViewAd2);
			}
		}
		if(mViewAd3 != null){
			if(!mContainerViews.contains(mViewAd3)){
				mContainerViews.add(mViewAd3);
			}
		}
		if(mViewAd4 != null){
			if(!mContainerViews.contains(mViewAd4)){
				mContainerViews.add(mViewAd4);
			}
		}
		
		// This check comes after collecting, so a non-Chinese locale still leaves mContainerViews
		// filled but returns false and nothing is requested.
		if (!CommentUtils.isChinese() || mContext == null) {// 只针对中文版
			return ret;
		}
		int viewSize = mContainerViews.size();
		if(viewSize == 0){
			return ret;
		}
			// The refresh task replays requestMultiAd with the same four views; the removal step
			// above cancels it if it was queued on mHandler.
			mRunnableRefresh = new Runnable()
			{
			    public void run() 
			    {
			    	requestMultiAd(true, mViewAd1 , mViewAd2 , mViewAd3, mViewAd4) ;
			    }
			};
		ret = true;
		return ret;
	}
	
	private int getTheAdvertiseChannel(){
		Math.random();
		// Starts at LOVEANDPEACE_CHANNEL (2); if closed, 3 - 2 gives YOUDAO_CHANNEL (1); if that
		// is closed too, CLOSE_CHANNEL (-1) is returned.
		int retChannel = LOVEANDPEACE_CHANNEL;
		if (isThisAdvertiseChannelClosed(retChannel)) {
			retChannel = 3 - retChannel;
			if (isThisAdvertiseChannelClosed(retChannel)) {
				retChannel = CLOSE_CHANNEL;
			}
		}
		return retChannel;
	}
	
	private boolean isThisAdvertiseChannelClosed(int adChannel){
		boolean ret = false;
		switch (adChannel) {
			case YOUDAO_CHANNEL :
				if(!checkNotInBlackList(mYdAdBkList)){
					ret = true;
				}
				 break;
			case LOVEANDPEACE_CHANNEL :
				if((!isTest) && (!checkNotInBlackList(mLaPAdBkList))){
					ret = true;
				}
				 break;
			default :
				ret = true;
				break;
		} 
		return ret;
	}
	
	/**
	 * A list keeps its channel open only when it is non-null, non-empty, not "off" and does not
	 * contain sChannel; list "a,b" with sChannel "c" gives true, with sChannel "a" gives false.
	 */
	private boolean checkNotInBlackList(String blackList){
		boolean ret = false;
		if(blackList != null 
				&& !blackList.contains(sChannel) 
				&& !blackList.equals("") 
				&& !blackList.equals("off")){
			ret = true;
		}
		return ret;
	}
	
	public boolean isLoveAndPeaceNotInBlackList(){
		boolean ret = false;
		if(mLaPAdBkList != null 
				&& !mLaPAdBkList.contains(sChannel) 
				&& !mLaPAdBkList.equals("")
				&& !mLaPAdBkList.equals("off")){
			ret = true;
		}
		return ret;
	}
	
	AdvertiseManager mLoveAndPeaceManager;
	
	private void requestForLoveAndPeaceAdvertise(){
		for(View adView : mContainerViews){
			// Three known view ids get their own code and any other view gets 100032; the view id
			// travels with the request so the callback can find the view again.
			int codeAdId = 100032;
			if(adView.getId() == R.id.iv_top_shop_res){
				codeAdId = 100030;
			}else if(adView.getId() == R.id.iv_top_giftbox){
				codeAdId = 100031;
			}else if(adView.getId() == R.id.iv_banner_top){
				codeAdId = 100034;
			}
			mLoveAndPeaceManager.getAdvertise(codeAdId, adView.getId(), listener);
		}
	}
	
	/**
	 * Created with the instance, so posted UI updates run on the looper of the thread that first
	 * called getInstance.
	 */
	private Handler mHandler = new Handler(); //用来实现UI更新
	
	AdvertiseManager.AdvertiseGetListener listener = new AdvertiseManager.AdvertiseGetListener() {
       @Override
       public void OnAdvertiseGet(final Advertise advertise , final int viewId) {
    	   if(advertise != null){
           	showAdvertise(advertise , viewId);
    	   }
       }
     };
	
	private void showAdvertise(final Advertise advertise , final int viewId){
         ImageView mainPageView = null;
         for(View adView : mContainerViews){
			// There is no break, so if several views share the id the last ImageView wins; views
			// that are not ImageView are never filled.
			if(adView.getId() == viewId && adView instanceof ImageView){
				mainPageView = (ImageView) adView;
			}
		}
         
         if(mainPageView != null){
        	 final ImageView imageView = mainPageView;
        	 mHandler.post(new Runnable() { //更新UI
        		   public void run() {
        			   if(imageView == null || advertise == null){
        				   return;
        			   }
               			   Log.e("ucamAd", "currentImage " +imageView.getId() + " adReturnViewId=" + viewId);
               			   Log.e("ucamAd", advertise.imgUrl + "action=" + advertise.action);
               			   imageView.setImageBitmap(advertise.getImage() );
               			   imageView.setVisibility(View.VISIBLE);
               			   imageView.setTag(advertise);
        		   }
        	  });
         }
	}
	
	/**
	 * Afterwards getInstance creates a new object; this old instance keeps its views but has no
	 * manager or context.
	 */
	public void onDestroy(){
		if(mLoveAndPeaceManager != null){
			mLoveAndPeaceManager.recycle();
			mLoveAndPeaceManager = null;
		}
		mContext = null;
		mInstance = null;
	}
	
	@SuppressWarnings("unused")
	private boolean isExistInAdIDs(String ID, int index){
		boolean ret = false;
		for(int i= 0; i<adIDs.length; i++){
			if(index != i){
				if(ID.equals(adIDs[i])){
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
}
