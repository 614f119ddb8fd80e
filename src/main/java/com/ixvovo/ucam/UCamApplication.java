/*
 * Application object. On creation it builds AppConfig's Volley request queue, and, when
 * CommentUtils.shouldInit allows, it initialises utilities, constants, resources, the variant,
 * default preferences and statistics. It also holds state shared across activities: one-time
 * holders for preferences, initial camera parameters and the license check, a reference to the
 * camera activity, and the GIF frame array with its count. The BitMapArrayClass methods read and
 * write that array and count.
 */
package com.ixvovo.ucam;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.toolbox.Volley;
import com.ixvovo.ucam.exception.UncatchException;
import com.ixvovo.ucam.license.LicenseCheck;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.OnetimeUseObject;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.VariantInitializer;
import com.ixvovo.ucomm.stat.StatApi;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UCamApplication extends Application implements com.ixvovo.ucam.gif.BitMapArrayClass {
	public static final String TAG = "UCamApplication";
	private AppConfig mAppconfig = AppConfig.getInstance();
	public final OnetimeUseObject<PreferenceGroup> mPreferenceGroup = new OnetimeUseObject<PreferenceGroup>();
	public final OnetimeUseObject<Camera.Parameters> mInitParameters = new OnetimeUseObject<Camera.Parameters>();
	public final OnetimeUseObject<LicenseCheck> mLicenseCheck = new OnetimeUseObject<LicenseCheck>();

	private SharedPreferences mSharedPreference;

	public CameraActivity mCameraActivity;
	private HandlerThread mHandleCrashThread;
	private Handler mCrashHandler;

	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_KEY = "YOUR_APP_KEY";

	@Override
	public void onCreate() {
		super.onCreate();

		// The queue is created before the shouldInit check, so it exists whatever that check
		// returns.
		mAppconfig.requestQueue = Volley.newRequestQueue(this);

		if(CommentUtils.shouldInit(this)) {
			AppConfig.getInstance().appContext = getApplicationContext();
			AppUtils.init(this);
			UiUtils.initialize(this);
			Const.initialize(this);
			ResourceInitializer.initializeResource(this);
			VariantInitializer.initialize(this);
			mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
			StatApi.CY_launchApp(this);
			StatApi.init(getApplicationContext());
			AppUtils.init(this);
		}
	}

	//array bitmap number
	private int             mGifBitmapCount;
	/**
	 * The count is kept apart from the array length. setGifBitmaps sets both, while setBitmaps and
	 * setBitmapCount each set only one, so a caller using those must keep the two matched.
	 */
	private Bitmap[]        mGifBitmapArray; 
	

	public int getGifBitmapCount() {
		return mGifBitmapCount;
	} 

	public Bitmap[] getGifBitmapArray() {
		return mGifBitmapArray;
	}

	public void setGifBitmaps( Bitmap[] bmp, int len) {
		mGifBitmapArray  = bmp;
		mGifBitmapCount = len;
	} 

	public Bitmap[] getBitmaps() {
		return getGifBitmapArray();
	}

	public int getBitmapCount() {
		return getGifBitmapCount();
	}

	public void setBitmaps(Bitmap[] bmp) {
		mGifBitmapArray = bmp;
	}

	public void setBitmapCount(int len) {
		mGifBitmapCount = len;
	}

	/**
	 * This only drops the references and resets the count to 0; the bitmaps themselves are not
	 * recycled here.
	 */
	public void clearGifBitmap() {
		mGifBitmapArray = null;
		mGifBitmapCount = 0;
	}

	/**
	 * Starts a HandlerThread named crash-detector, creates a handler on its looper, and installs
	 * UncatchException as the default handler for uncaught exceptions. uncatchCrashException quits
	 * that thread if it was started.
	 */
	private void catchCrashException() {
		mHandleCrashThread = new HandlerThread("crash-detector");
		mHandleCrashThread.start();
		mCrashHandler = new Handler(mHandleCrashThread.getLooper());

		Thread.setDefaultUncaughtExceptionHandler(new UncatchException(this));
	}

	private void uncatchCrashException(){
		if (mHandleCrashThread != null)
			mHandleCrashThread.quit();
	}
	
	// true once the current date has reached the given date
	private boolean OutTime(int year,int month,int day)
	{
		// Formats today as year:month:day and splits on ':' so the fields can be compared in
		// order. Because the pattern's MM counts months from 1, the month argument must also start
		// at 1. For example, with the same year and month and a target day of 10, today being day
		// 10 returns true and day 9 returns false.
		SimpleDateFormat formatters = new SimpleDateFormat("yyyy:MM:dd");
		Date curDates = new Date(System.currentTimeMillis());
		String strs = formatters.format(curDates);
		String[] dds = strs.split(":");
		int tyear = Integer.parseInt(dds[0]);
		int tmonth = Integer.parseInt(dds[1]);
		int tday = Integer.parseInt(dds[2]);
		Log.d("DateCheck","tyear="+tyear+",tmonth="+tmonth+",tday="+tday);
		if( tyear > year || (tyear == year && tmonth > month ) ||(tyear == year && tmonth == month && tday >=day))
		{
			return true;		
		}
		return false;
	}
}
