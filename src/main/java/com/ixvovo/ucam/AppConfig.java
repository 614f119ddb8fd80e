/*
 * Process-wide singleton holding shared app state: the application context, top activity, screen
 * size, effect slider values and a map of ListPreference objects. Its preference methods lazily
 * open the private "config_pref" SharedPreferences from appContext, so appContext must be set
 * before any of them or getVersionCode is called. isFirstLoad and isFirstLoadAfterUpdate store the
 * current versionCode under the caller's key and compare against it on the next call, which is how
 * launches after install and after update are told apart.
 */
package com.ixvovo.ucam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.ixvovo.ucam.modules.menu.WebActivity;
import com.ixvovo.ucam.settings.ListPreference;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class AppConfig {
	/**
	 * Computed once when the class loads, from the external storage root.
	 */
	public static final String RES_LOCAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Selfie";
	private static final String SP_NAME = "config_pref";	// 持久化数据的名称，可单独创建
	public static final int NOT_FIRSTLOAD = 0;
	public static final int FISRTLOAD_ATER_INSTALL = 1;	 // The application has been loaded after installation
	public static final int FIRSTLOAD_ATER_UPDATE = 2;		 // The application has been loaded after updated
	private static final String TAG = "AppConfig";
	
	private static AppConfig sInstance = null;	// 自身的实例
	private SharedPreferences mPref = null;
	
	public RequestQueue requestQueue;
	public Context appContext = null;	// 代表手机全局上下文，常用于启动某个服务
	public Activity topActivity = null; // 代表最顶层的activity，常用于某个类由于context的限制无法触发某个操作时替代context的使用
	public ArrayList<CameraActivity> cameraActivity = new ArrayList<CameraActivity>();
	public int mScreenW;			// 手机屏幕的宽
	public int mScreenH;			// 手机屏幕的高
	private String versionName = null;
	/**
	 * Stays -1 until getVersionInfo succeeds, and keeps its last value if the package lookup
	 * fails.
	 */
	private int versionCode = -1;
	public UpdateResponse mUpdateResponeInfo;
	private boolean mIs16x9Visiable  = true;
	private boolean mBooleanSplashFirstLoad  = true;
	public static final String SP_KEY_INIT_RESOURCE="init_res";
	
	public boolean mIsSceneryMode = false; //是否进入景色模式
	public String mMagicSelectName = null; // 魔幻效果名称
	public String mEffectSelectName = null; // 普通效果名称
	public WebActivity mWebActivity = null;
	public int mContrastProgress = 50; // 设置缺省值
	public int mLightProgress = 50;
	public int mSaturationProgress = 50;
	public int mSoftMakeupProgress = 0;
	public int mWhiteMakeupProgress = 0;
	public int mDeblemisMakeupProgress = 0;
	public int mThinMakeupProgress = 0;
	public int mBigMakeupProgress = 0;
	
	private HashMap<String, ListPreference> mListPreferenceHashMap = new HashMap<String, ListPreference>();
	public Intent mDownloadEdit = null;
	
	public void setmIs16x9Visiable(boolean mIs16x9Visiable) {
		this.mIs16x9Visiable = mIs16x9Visiable;
	}
	
	public boolean getmIs16x9Visiable() {
		return mIs16x9Visiable;
	}
	public boolean getmBooleanSplashFirstLoad() {
		return mBooleanSplashFirstLoad;
	}

	public void setmBooleanSplashFirstLoad() {
		mBooleanSplashFirstLoad = false;
	}
	
	// 全局唯一实例
	public static AppConfig getInstance(){
		if(sInstance == null){
			sInstance = new AppConfig();
		}
		return sInstance;
	}
	
	private AppConfig(){
		
	}
	
	public int isFirstLoad(String key) {
		int result = NOT_FIRSTLOAD;
		if(mPref == null){
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		
		int currenVersion = mPref.getInt(key, NOT_FIRSTLOAD);
		// A changed version is written back at once with commit, so only the first call per key
		// and version reports a first load.
		if(getVersionCode() != currenVersion){
			SharedPreferences.Editor editor = mPref.edit();
			editor.putInt(key, getVersionCode());
			editor.commit();
			
			// Example: stored 0 with current code 12 writes 12 and returns FISRTLOAD_ATER_INSTALL;
			// the next call reads 12 and returns NOT_FIRSTLOAD; after an update to 13 it returns
			// FIRSTLOAD_ATER_UPDATE.
			if(currenVersion == 0){
				result = FISRTLOAD_ATER_INSTALL;
			}else{
				result = FIRSTLOAD_ATER_UPDATE;
			}
		}
		
	   return result;
	}
	
	/**
	 * True after both install and update; it stores the version exactly as isFirstLoad does, so
	 * using one key with both methods lets whichever runs first consume the change.
	 */
	public boolean isFirstLoadAfterUpdate(String key) {
	   boolean bFirstLoad = false;
	   if(mPref == null){
		   mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	   }
	   int currenVersion = mPref.getInt(key, 0);
	   if(getVersionCode() != currenVersion){
		   SharedPreferences.Editor editor = mPref.edit();
		   editor.putInt(key, getVersionCode());
		   editor.commit();
		   bFirstLoad = true;
		}
       return bFirstLoad;
    }
	
    /**
     * Returns 0 for a key that was never set.
     */
    public int getPreferencesKey(String key){
	   if(mPref == null){
		   mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	   }
	   int preferencesKey = mPref.getInt(key, 0);
	   return preferencesKey;
    }
	public void setPreferencesKey(String key, int preferencesKey){
	   if(mPref == null){
		   mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	   }
	   SharedPreferences.Editor editor = mPref.edit();
	   editor.putInt(key, preferencesKey);
	   editor.commit();
	}
	
    /**
     * Returns null until setLastMiPushTag has stored a tag.
     */
    public String getLastMiPushTag(){
	   if(mPref == null){
		   mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	   }
	   String tag = mPref.getString("MiPushTag", null);
	   return tag;
    }
    
	public void setLastMiPushTag(String tag){
	   if(mPref == null){
		   mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	   }
	   SharedPreferences.Editor editor = mPref.edit();
	   editor.putString("MiPushTag", tag);
	   editor.commit();
	}
	
	/**
	 * Re-reads the package info on every call; isFirstLoad calls it twice per check.
	 */
	public int getVersionCode(){
		getVersionInfo();
		return versionCode;
	}
	
	private void getVersionInfo(){
		PackageManager packageManager = appContext.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
			versionCode = packInfo.versionCode;
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null pref is ignored, so an earlier entry for the key stays; getPreference returns null
	 * for unknown keys.
	 */
	public void setPreFerence(String key, ListPreference pref){
		if (pref != null) {
			mListPreferenceHashMap.put(key, pref);
		}
	}
	
	public ListPreference getPreference(String key){
		return mListPreferenceHashMap.get(key);
	}
}
