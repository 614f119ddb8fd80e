/*
 * Fetches advertisements for numbered ad slots from a server, caches the slot data, the per-slot
 * version list and each ad image as private app files, and passes results to listeners on the
 * Handler's thread. A config list, refreshed at most once per day of month, gives the latest
 * version for each slot code. checkAdConfigNeedToUpdate compares that version with the cached slot
 * file to decide whether the slot is read from the file or fetched again. Images are read from
 * their cache file and downloaded and saved on a miss. Random picks avoid repeating an ad id until
 * the slot is used up, and handleClick reports clicks and can drop a stopped ad from the last
 * single-ad slot.
 */
package com.cydelor.loveandpeace.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cydelor.loveandpeace.service.AdvertiseSever;
import com.cydelor.loveandpeace.service.response.AdClickPostNewResponse;
import com.cydelor.loveandpeace.service.response.AdConfigResponse;
import com.cydelor.loveandpeace.service.response.SlotResponse;
import com.ixtanex.selfportrait.util.LogUtil;
import com.cydelor.loveandpeace.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseManager
{
	// 从网络拉
	private static final int AD_FROM_NET = 0;
	// 从文件拉
	private static final int AD_FROM_LOCAL = 1;
	// 本次广告关闭
	private static final int AD_CLOSED = -1;

	/**
	 * Version values from getAdvertiseConfigVersion: -1 when the config list or the code is
	 * unavailable, 0 when the slot is switched off. The switches in getAdvertise and
	 * getMultiAdvertise use these as case labels for status codes, so -1 (AD_CLOSED) reaches the
	 * failure case and 0 (AD_FROM_NET) reaches the network case.
	 */
	private static final int ADVERTISE_CONFIG_GET_FAILED = -1;
	private static final int ADVERTISE_CONFIG_CLOSED = 0;

	/**
	 * Prefix for every cache file: the config list (prefix + "config"), each slot (prefix + "slot"
	 * + code) and each image (prefix + title + id + ".image").
	 */
	private static final String fileName = "loveANDpeaceList";
	/**
	 * Preference key holding the day of month of the last successful config fetch.
	 */
	private static final String KEY_ADVERTISE_CONFIG_DATA = "advertiseConfigData";
	private static final String TAG = "AdvertiseManager";
	
	/**
	 * When true, getAdvertiseConfigList ignores the day stamp and checkAdConfigNeedToUpdate always
	 * answers AD_FROM_NET.
	 */
	private boolean isTesting = false;

	private static AdvertiseManager mAdvertiseManager = null;
	
	private Context mContext;
	private AdvertiseSever mServer;
	private Handler mHandler;
	/**
	 * Slot last loaded by the single-ad loaders; handleClick removes stopped ads from it and saves
	 * it again.
	 */
	private Slot mSlot;
	private List<Advertise> advertiseList = new ArrayList<Advertise>();
	/**
	 * Ids already handed out by the random pickers, kept across calls so consecutive picks differ
	 * until every ad in the slot has been shown.
	 */
	private List<Integer> adCodeList = new ArrayList<Integer>();

	private AdvertiseManager(Context context)
	{
		mContext = context;
		// A Handler built with no argument binds to the looper of the constructing thread, so
		// every listener callback posted here runs on the thread that first called getInstance.
		mHandler = new Handler();
		mServer = new AdvertiseSever(context);
	}

	public static AdvertiseManager getInstance(Context context)
	{
		// Only the first call builds the instance, so the context passed then is the one used for
		// later calls.
		if (mAdvertiseManager == null)
		{
			mAdvertiseManager = new AdvertiseManager(context);
		}
		return mAdvertiseManager;
	}

	/**
	 * 资源回收
	 */
	public void recycle()
	{
		// Recycles each non-null cached ad before emptying the list.
		for (Advertise advertise: advertiseList)
		{
			if (advertise != null)
			{
				advertise.recycle();
			}
		}
		advertiseList.clear();
	}
	
	/**
	 * 获取单个广告
	 * @param code 广告的辅助编码
	 * @param adViewId listener的标示符
	 * @param listener 当广告图片获取完毕时的监听器
	 */
	public void getAdvertise(final int code, final int adViewId, final AdvertiseGetListener listener)
	{
		// When this check fails, the listener is called directly on the caller's thread with null
		// instead of being posted.
		if (!checkNetworkAndSwitch())
		{
			Log.e("Advertise Manager", "switch off");
			listener.OnAdvertiseGet(null, adViewId);
			return;
		}
		
		// The config check and the slot and image loading do network and file I/O, so they run on
		// a new thread and post their result back through mHandler.
		Thread getAdvertiseThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Status -1 tells the listener there is no ad, 0 fetches the slot from the network
				// and 1 reads the cached slot file.
				switch (checkAdConfigNeedToUpdate(code))
				{
				case ADVERTISE_CONFIG_GET_FAILED:
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.OnAdvertiseGet(null, adViewId);
						}
					});
					break;
				case ADVERTISE_CONFIG_CLOSED:
					getAdvertiseFromNetworkNew(adViewId, code, listener);
					break;
				case AD_FROM_LOCAL:
					getAdvertiseFromLocalNew(adViewId, code, listener);
					break;
				}
			}
		});
		getAdvertiseThread.setName("getAdvertiseThread" + adViewId);
		getAdvertiseThread.start();
	}
	
	/**
	 * 获取多个广告
	 * @param requestNum 所要请求的广告数
	 * @param code 广告的辅助编码
	 * @param listener 当所有图片都加载完成时的监听器
	 */
	public void getMultiAdvertise(final int requestNum, final int code, final MultiAdvertiseGetListener listener)
	{
		// Created before the check so every exit path, including the early one, hands the listener
		// a non-null list, empty when nothing is found.
		final List<Advertise> advertiseListForReturn = new ArrayList<Advertise>(); 
		if (!checkNetworkAndSwitch())
		{
			Log.e("Advertise Manager", "switch off");
			listener.OnMultiAdvertiseGet(advertiseListForReturn);
			return;
		}
		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// This local variable hides the mSlot field, so slots loaded here are never seen
				// or edited by handleClick.
				Slot mSlot = null;
				switch (checkAdConfigNeedToUpdate(code))
				{
				case ADVERTISE_CONFIG_GET_FAILED:
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.OnMultiAdvertiseGet(advertiseListForReturn);
						}
					});
					return;
					
				case ADVERTISE_CONFIG_CLOSED:
					// The fetched slot is saved so the next call can read it locally;
					// saveSlotToJsonFile does nothing for null.
					mSlot = getSlotFromNetwork(code);
					saveSlotToJsonFile(mSlot);
					break;
					
				case AD_FROM_LOCAL:
					mSlot = getSlotFromFile(code);
					break;
				}
				
				if (mSlot == null || (mSlot.bindingList == null || mSlot.bindingList.size() == 0))
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.OnMultiAdvertiseGet(advertiseListForReturn);
						}
					});
					return;
				}

				// Clamped to the slot size: asking for 5 ads from a slot with 3 returns 3.
				int actualRequestNum = requestNum;
				if (requestNum > mSlot.bindingList.size())
				{
					actualRequestNum = mSlot.bindingList.size();
				}
				// The picker returns null only for a null or empty slot, which the check above has
				// already excluded.
				advertiseListForReturn.addAll(getRandomAdvertiseInSlot(mSlot, actualRequestNum));
				for (Advertise advertise: advertiseListForReturn)
				{
					if (advertise != null)
					{
						// Each image comes from its cache file or, on a miss, is downloaded and
						// cached on this worker thread.
						advertise.setImage(getAdvertiseImageFromFile(advertise));
					}
				}
				
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.OnMultiAdvertiseGet(advertiseListForReturn);
					}
				});			
			}			
		});		
		thread.setName("request for multi advertise");
		thread.start();
	}
	
	/**
	 * 获取开屏广告图片
	 * @param code 广告的辅助编码
	 * @return 开屏广告图片
	 */
	public Bitmap getOpenScreenImage(final int code)
	{
		// Runs on the caller's thread and returns a bitmap only when both the slot file and the
		// chosen ad's image file are already cached; otherwise it returns null and may warm the
		// cache for a later call.
		Bitmap openScreenBitmap = null; 
		if (!checkNetworkAndSwitch())
		{
			Log.e("Advertise Manager", "switch off");
			return openScreenBitmap;
		}
		
		Slot localSlot = getSlotFromFile(code);
		if (localSlot == null)
		{
			// No cached slot: fetch and save it and its image in the background so the next call
			// can answer from files.
			Thread getOpenScreenImageThread = new Thread(new Runnable()
			{				
				@Override
				public void run()
				{
					Slot mSlot = getSlotFromNetwork(code);
					saveSlotToJsonFile(mSlot);
					Advertise advertise = getRandomAdvertiseInSlot(mSlot);
					if (advertise != null)
					{
						advertise.setImage(getAdvertiseImageFromFile(advertise));
					}
				}
			});
			getOpenScreenImageThread.setName("getOpenScreenImageThread");
			getOpenScreenImageThread.start();
			Log.e(TAG, "getOpenScreenImage ,localSlot NULL");
			
		}
		else if (localSlot.bindingList == null || localSlot.bindingList.size() == 0)
		{
			Log.e(TAG, "getOpenScreenImage ,bindingList NULL or SIZE 0");
			return openScreenBitmap;
			
		}
		else
		{
			final Advertise advertise = getRandomAdvertiseInSlot(localSlot);
			if(advertise == null)
			{
				Log.e(TAG, "getOpenScreenImage ,getRandomAdvertiseInSlot NULL ");
				return openScreenBitmap;
			}
			
			// Passing true reads only the cache file, so no download happens on the caller's
			// thread.
			advertise.setImage(getAdvertiseImageFromFile(advertise, true));
			if (advertise.getImage() == null)
			{
				// The image is not cached yet: download and save it in the background, and return
				// null for now.
				Thread getOpenScreenAdvertiseBitmapThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						advertise.setImage(getAdvertiseImageFromFile(advertise));
					}
				});
				
				getOpenScreenAdvertiseBitmapThread.setName("getOpenScreenAdvertiseBitmapThread");
				getOpenScreenAdvertiseBitmapThread.start();
				Log.e(TAG, "getOpenScreenImage ,getOpenScreenAdvertiseBitmap NULL ");
				return openScreenBitmap;
			}
			
			openScreenBitmap = advertise.getImage();
		}

		return openScreenBitmap;
	}
	
	/**
	 * 开关与网络检测，当前始终返回true
	 * @return 是否可以获取广告
	 */
	private boolean checkNetworkAndSwitch()
	{
		return true;
	}
	
	
	
	/**
	 * 获得所有广告版本号，按天更新
	 * @return 包含广告版本号的列表
	 */
	private List<AdvertiseConfig> getAdvertiseConfigList()
	{
		// Only the day of month is compared, so a new fetch happens when the day changes,
		// including between the same day of two months.
		SimpleDateFormat formatter = new SimpleDateFormat("dd"); 
		Date curDate = new Date(System.currentTimeMillis());
		int data = Integer.valueOf(formatter.format(curDate));
		List<AdvertiseConfig> advertiseConfigList;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = settings.edit();
		// With no saved value the default is 1: on the 1st the cached file is tried first, on any
		// other day the network is used.
		int savedData = settings.getInt(KEY_ADVERTISE_CONFIG_DATA, 1);
		
		// Example: saved 15 and today the 15th reads the file; today the 16th fetches again.
		if (data == savedData && !isTesting)
		{
			advertiseConfigList = getAdvertiseConfigFromJsonFile();
			if (advertiseConfigList == null)
			{
				Log.d(TAG, "Get advertise config list from file failed.");
				advertiseConfigList = getAdvertiseConfigListFromNet();
			}
		}	
		else
		{
			advertiseConfigList = getAdvertiseConfigListFromNet();
			// The day is recorded only after a successful fetch, so a failed fetch is retried on
			// the next call.
			if (advertiseConfigList != null)
			{
				editor.putInt(KEY_ADVERTISE_CONFIG_DATA, data);
				editor.commit();
			}
		}
		return advertiseConfigList;
	}
	
	/**
	 * 从网络获取广告版本
	 * @return 获得的广告版本列表
	 */
	private List<AdvertiseConfig> getAdvertiseConfigListFromNet()
	{
		List<AdvertiseConfig> advertiseConfigList = null;
		AdConfigResponse response = mServer.getConfig();
		// A failed response leaves the result null; a successful one is also written to the config
		// file.
		if (response.isSuccess())
		{
			advertiseConfigList = response.getAdvertiseList();
			saveAdvertiseConfigToJsonFile(advertiseConfigList);
		}
		return advertiseConfigList;
	}
	
	/**
	 * 得到该广告版本号
	 * @param code 广告辅助编码
	 * @return 广告版本号
	 */
	private int getAdvertiseConfigVersion(int code)
	{
		// Stays -1 (ADVERTISE_CONFIG_GET_FAILED) when the list is missing or has no entry for the
		// code.
		int version = -1;
		List<AdvertiseConfig> configs = getAdvertiseConfigList();
		if (configs == null)
		{
			Log.e(TAG, "getAdvertiseConfigList() failed.");
			return version;
		}

		// 查找请求的code是否在配置list中
		for (AdvertiseConfig config: configs)
		{
			// The first entry whose code matches gives the version.
			if (config.code == code)
			{
				version = config.version;
				return version;
			}
		}
		Log.e(TAG, "Request code is not in config list.");
		return version;
	}
	
	/**
	 * 获取广告状况
	 * @return  是否需要更新本地广告|本地广告是否可用
	 */
	private int checkAdConfigNeedToUpdate(int adCode)
	{
		int status = AD_FROM_NET;
	    // The version is looked up before the test check, so the config list is still loaded or
	    // refreshed in testing.
	    int latestVersion = getAdvertiseConfigVersion(adCode);
	    
		if(isTesting)
		{
			return status;
        }

		/* 获取广告失败，关闭广告 */
	    if (latestVersion == ADVERTISE_CONFIG_GET_FAILED)
	    {
	        // A version of -1 (lookup failed) and a version of 0 (slot off) both answer AD_CLOSED.
	        return AD_CLOSED;
	    }
		
		/* 本次广告关闭 */
	    if(latestVersion == ADVERTISE_CONFIG_CLOSED)
	    {
	        return AD_CLOSED;
	    }

	    // 获取本地slot
	    Slot localSlot = getSlotFromFile(adCode);
	    // A missing or empty cached slot forces a network fetch.
	    if (localSlot == null)
	    {
	        return AD_FROM_NET;
	    }

		/* 本地的广告列表的list为空 */
	    if(localSlot.bindingList.size() == 0)
	    {
	        return AD_FROM_NET;
	    }
		
		/* 本地广告版本与服务器一致 */
	    if(latestVersion <= localSlot.version)
	    {
	        // Server version 3 with cached version 3 uses the file; server version 4 with cached
	        // version 3 refetches.
	        return AD_FROM_LOCAL;
	    }
		else
		{
		/* 本地广告版本和服务器上的版本不一致 */
	    	return AD_FROM_NET;
	    }
	}
	
	/**
	 * 从网络中获取广告
	 * @param adViewId listener的标示符
	 * @param adCode 广告的辅助编码
	 * @param listener 当广告图片获取完毕时的监听器
	 */
	private synchronized void getAdvertiseFromNetworkNew(final int adViewId, final int adCode
			, final AdvertiseGetListener listener)
	{
		// Both single-ad loaders are synchronized on the manager, so their writes to mSlot do not
		// interleave.
		Log.d(TAG, "getAdvertiseFromNetworkNew:" + adViewId + "," + adCode + ";");
		mSlot = getSlotFromNetwork(adCode);
		saveSlotToJsonFile(mSlot);
		// The slot is null when the fetch failed, and the picker then returns null.
		final Advertise advertise = getRandomAdvertiseInSlot(mSlot);
		if (advertise != null)
		{
			advertise.setImage(getAdvertiseImageFromFile(advertise));
		}
		// The listener is always called, with null when no ad could be loaded.
		mHandler.post(new Runnable()
		{					
			@Override
			public void run()
			{
				listener.OnAdvertiseGet(advertise, adViewId);
			}
		});
	}
	
	/**
	 * 从网络获得广告的详细信息
	 * @param code 广告辅助编码
	 * @return 广告的详细信息
	 */
	private Slot getSlotFromNetwork(int code)
	{
		// Returns null on an unsuccessful response after logging it.
		Slot slot = null;
		SlotResponse response = mServer.getSourceNew(code);
		if (response.isSuccess())
		{
			slot = response.getSlot();
		}
		else
		{
			Log.e(TAG, "mServer.getSourceNew() failed.");
		}
		return slot;
	}
	
	/**
	 * 从本地文件中获取广告
	 * @param adViewId listener的标示符
	 * @param code 广告的辅助编码
	 * @param listener 当广告图片获取完毕时的监听器
	 */
	private synchronized void getAdvertiseFromLocalNew(final int adViewId, final int code
			, final AdvertiseGetListener listener)
	{
		Log.d(TAG, "getAdvertiseFromLocalNew:" + adViewId + "," + code + ";");
		// If the file cannot be read, or no ad can be picked from it, this falls back to the
		// network loader; Java monitors are reentrant, so that synchronized call from inside this
		// one does not block.
		mSlot = getSlotFromFile(code);
		if (mSlot == null)
		{
			Log.e(TAG, "getSlotFromFile() failed.");
			getAdvertiseFromNetworkNew(adViewId, code, listener);
		}
		else 
		{
			final Advertise advertise = getRandomAdvertiseInSlot(mSlot);
			if (advertise != null)
			{
				advertise.setImage(getAdvertiseImageFromFile(advertise));
				mHandler.post(new Runnable()
				{					
					@Override
					public void run()
					{
						listener.OnAdvertiseGet(advertise, adViewId);
					}
				});
			}
			else
			{
				Log.e(TAG, "getRandomAdvertiseInSlot() failed.");
				getAdvertiseFromNetworkNew(adViewId, code, listener);
			}
		}
	}
	
	/**
	 * 保存广告图片
	 * @param advertise 存储的广告
	 * @return advertise中的广告位图
	 */
	private Bitmap saveAdvertiseImage(Advertise advertise)
	{
		// Downloads the image, sets it on the ad and writes it to the cache file. A write failure
		// is only printed, and the downloaded bitmap is still returned.
		Bitmap bitmap = null;
		if (advertise != null)
		{
			// 从网络中获得图片
			if (advertise.imgUrl != null)
			{
				bitmap = Util.decodeBitmapHttp(advertise.imgUrl);
			}
			if (bitmap == null)
			{
				return null;
			}
		
			advertise.setImage(bitmap);
			
			// 保存图片
			try
			{
				// The name must match the one the readers build: title "Sale" with id 7 gives the
				// prefix followed by "Sale7.image".
				FileOutputStream outStream = mContext.openFileOutput(fileName + advertise.title + advertise.id + ".image", Context.MODE_PRIVATE);
				// PNG is lossless, so the quality argument of 80 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, outStream);
				outStream.flush();
				outStream.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * 从本地读取广告图片
	 * @param advertise 获取的广告
	 * @return advertise中保存的广告位图
	 */
	private Bitmap getAdvertiseImageFromFile(Advertise advertise)
	{
		Bitmap bitmap = null;
		if (advertise == null)
		{
			return bitmap;
		}
		else
		{
			try
			{
				// A missing file is caught here, and an undecodable file gives null; both cases
				// fall through to a download.
				bitmap = BitmapFactory.decodeStream(mContext.openFileInput(fileName + advertise.title + advertise.id + ".image"));
			}
			catch (FileNotFoundException e)
			{
				bitmap = null;
				e.printStackTrace();
			}
			
			if (bitmap == null)
			{
				bitmap = saveAdvertiseImage(advertise);
			}
			
			return bitmap;
		}
	}
	
	/**
	 * 获得开屏广告的本地图片
	 * @param advertise 广告
	 * @param isOpenScreen 开屏广告标志
	 * @return advertise中存储的图片
	 */
	private Bitmap getAdvertiseImageFromFile(Advertise advertise, boolean isOpenScreen)
	{
		// With false this behaves like the one-argument version; with true it only reads the cache
		// file and returns null on a miss.
		if (isOpenScreen == false)
		{
			return getAdvertiseImageFromFile(advertise);
		}
		else 
		{
			if (advertise == null)
			{
				return null;
			}
			else
			{
				Bitmap bitmap = null;
				try
				{
					bitmap = BitmapFactory.decodeStream(mContext.openFileInput(fileName + advertise.title + advertise.id + ".image"));
				}
				catch (FileNotFoundException e)
				{
					bitmap = null;
					e.printStackTrace();

				}
				return bitmap;
			}
		}
	}
	
	/**
	 *处理广告点击事件
	 *@param advertise要处理的广告
	 */
	public void handleClick(final Advertise advertise)
	{
		// Posts the click on a new thread. If the server reports the ad as stopped, it is removed
		// from mSlot and the slot is saved again, so local reads stop picking it.
		Runnable clickRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				AdClickPostNewResponse response = mServer.postClickNew(advertise.id);
						
				// With no response there is nothing to inspect, so the stop check and the logging
				// are skipped.
				if (response == null)
				{
					LogUtil.logE("Advertise", "response null");
					return;
				}
				
				if (response.isAdStop())
				{
					if (mSlot != null)
					{
						if (mSlot.bindingList.contains(advertise))
						{
							// 从slot中删除该广告
							mSlot.bindingList.remove(advertise);
							// 保存更新广告到json文件
							saveSlotToJsonFile(mSlot);
						}
					}
				}
				
				if (response.isSuccess())
				{
					LogUtil.logE("Advertise", "click post succeed");
				}
				else
				{
					LogUtil.logE("Advertise", "click post failed. " + response.getMsg());
				}
			}
		};
		Thread thread = new Thread(clickRunnable);
		thread.start();
	}
	
	/**
	 *保存广告版本编号
	 *@param advertiseConfigList 广告版本编号列表
	 */
	private void saveAdvertiseConfigToJsonFile(List<AdvertiseConfig> advertiseConfigList)
	{
		// Builds the JSON by hand, with a comma after every entry but the last. Two entries give
		// {"config":[{"code":..,"version":..},{"code":..,"version":..}]}; an empty list gives an
		// empty array.
		String jsonString = "";
		jsonString += "{\n";
		jsonString += "\"config\":[\n";
		for (int i = 0; i < advertiseConfigList.size() - 1; i++)
		{
			jsonString += "{\n";
			jsonString += "\"code\":" + advertiseConfigList.get(i).code + ",\n";
			jsonString += "\"version\":" + advertiseConfigList.get(i).version + "\n";
			jsonString += "},\n";
		}
		if (advertiseConfigList.size() != 0)
		{
			jsonString += "{\n";
			jsonString += "\"code\":" + advertiseConfigList.get(advertiseConfigList.size() - 1).code + ",\n";
			jsonString += "\"version\":" + advertiseConfigList.get(advertiseConfigList.size() - 1).version + "\n";
			jsonString += "}\n";
		}
		jsonString += "]\n";
		jsonString += "}\n";
		
		FileOutputStream outStream;
		try 
		{
			// Write errors are ignored. If the file is missing on a later read,
			// getAdvertiseConfigList gets null and goes back to the network.
			outStream = mContext.openFileOutput(fileName + "config", Context.MODE_PRIVATE);
			outStream.write(jsonString.getBytes());
			outStream.close();
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}
	}
	
	/**
	 *从本地获取广告版本编号
	 *@return 广告版本编号列表
	 */
	private ArrayList<AdvertiseConfig> getAdvertiseConfigFromJsonFile()
	{		
		FileInputStream inStream;
		byte[] buffer;
		int length;
		String jsonString = "";
		
		try 
		{
			// Reads the whole file in 1024-byte chunks before parsing.
			inStream = mContext.openFileInput(fileName + "config");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			buffer = new byte[1024];
			while ((length = inStream.read(buffer)) != -1)
			{
				stream.write(buffer, 0, length);
			}
			stream.close();
			inStream.close();
			jsonString = stream.toString();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}

		JSONObject root;
		ArrayList<AdvertiseConfig> advertiseConfigList = null;
		try
		{
			// Parse errors are caught and leave the result null, which callers treat as having no
			// cached config.
			root = new JSONObject(jsonString);
			advertiseConfigList = getAdvertiseConfigFromJson(root);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return advertiseConfigList;
	}

	/**
	 *解析广告编号
	 *@param joAd 广告编号json串
	 *@return 广告版本编号列表
	 */
	private ArrayList<AdvertiseConfig> getAdvertiseConfigFromJson(JSONObject joAd)
			throws JSONException
	{
		ArrayList<AdvertiseConfig> advertiseConfigList = new ArrayList<AdvertiseConfig>();
		// The same builder instance is reused for every array entry.
		AdvertiseConfig.Builder builder = new AdvertiseConfig.Builder();
		// A missing "config" array throws JSONException, which getAdvertiseConfigFromJsonFile
		// catches.
		JSONArray joArray = joAd.getJSONArray("config");
		for (int i = 0; i < joArray.length(); i++)
		{
			JSONObject joConfig = joArray.getJSONObject(i);
			if (joConfig.has("code"))
			{
				builder.code(joConfig.getInt("code"));
			}
			if (joConfig.has("version"))
			{
				builder.version(joConfig.getInt("version"));
			}
			
			advertiseConfigList.add(builder.build());
		}

		return advertiseConfigList;
	}
	
	/**
	 * 在slot中随机获得一个广告
	 * @param slot 包含若干广告的slot
	 * @return 随机获得的广告
	 */
	private Advertise getRandomAdvertiseInSlot(Slot slot)
	{
		Advertise advertise = null;
		// A null or empty slot gives null.
		if (slot == null || slot.bindingList.size() == 0)
		{
			Log.e(TAG, "getRandomAdvertiseInSlot() input slot == null || binding list == 0.");
			return advertise;
		}
		
		// Once every ad has been handed out, the history is cleared so picks can start over.
		if (adCodeList.size() >= slot.bindingList.size())
		{
			adCodeList.clear();
		}
		
		Random random = new Random();
		int index;
		int adCode;
		do
		{
			// The remainder of a negative int is negative and is mirrored: with 3 ads, nextInt -7
			// gives -7 % 3 = -1, so the index is 1.
			index = random.nextInt() % slot.bindingList.size();
			if (index < 0)
			{
				index = -index;
			}
		}
		while (adCodeList.contains(slot.bindingList.get(index).id));
		// The accepted id is recorded so later picks skip it until the history is cleared.
		adCode = slot.bindingList.get(index).id;
		adCodeList.add(adCode);
		Log.d("jdoe", "adCode random:" + adCode);
		advertise = slot.bindingList.get(index);
		return advertise;
	}
	
	/**
	 *@param slot 包含若干广告的广告集合 
	 *@param length 要获得的广告数量
	 *@return 随机获得的多个广告
	 */
	private List<Advertise> getRandomAdvertiseInSlot(Slot slot, int length)
	{
		if (slot == null || slot.bindingList.size() == 0)
		{
			Log.e(TAG, "getRandomAdvertiseInSlot() input slot == null || binding list == 0.");
			return null;
		}
		
		// Cleared in advance when the batch would reach the slot size. With 5 ads, 2 ids recorded
		// and 3 requested, 2 + 3 >= 5 clears the history, so the three picks in the batch are all
		// different.
		if (adCodeList.size() + length >= slot.bindingList.size())
		{
			adCodeList.clear();
		}
		
		List<Advertise> returnList = new ArrayList<Advertise>();
		for (int i = 0; i < length; i++)
		{			
			returnList.add(getRandomAdvertiseInSlot(slot)); 
			
		}
		return returnList;
	}
	
	/**
	 * 保存广告到json文件
	 * @param slot 保存的广告
	 */
	private void saveSlotToJsonFile(Slot slot)
	{
		if (slot == null)
		{
			return;
		}
		// The keys written here are the ones getSlotFromJson reads back. String values are written
		// as they are between quotes and URL-decoded when read.
		String jsonString = "";
		jsonString += "{\n";
		jsonString += "\"code\":" + slot.adCode + ",\n";
		jsonString += "\"appid\":" + slot.appId + ",\n";
		jsonString += "\"title\":" + "\"" + slot.title + "\",\n";
		jsonString += "\"version\":" + slot.version + ",\n";
		jsonString += "\"dimgurl\":" + "\"" + slot.dimgurl + "\",\n";
		jsonString += "\"binding\":[\n";
		for (int i = 0; i < slot.bindingList.size() - 1; i++)
		{
			jsonString += "{\n";
			jsonString += "\"id\":" + slot.bindingList.get(i).id + ",\n";
			jsonString += "\"title\":\"" + slot.bindingList.get(i).title + "\",\n";
			jsonString += "\"description\":\"" + slot.bindingList.get(i).description + "\",\n";
			jsonString += "\"imgurl\":\"" + slot.bindingList.get(i).imgUrl + "\",\n";
			jsonString += "\"action\":\"" + slot.bindingList.get(i).action + "\",\n";
			jsonString += "\"version\":" + slot.bindingList.get(i).version + ",\n";
			jsonString += "\"state\":" + slot.bindingList.get(i).state + ",\n";
			jsonString += "\"enable\":" + slot.bindingList.get(i).enable + "\n";
			jsonString += "},\n";
		}
		if (slot.bindingList.size() != 0)
		{
			jsonString += "{\n";
			jsonString += "\"id\":" + slot.bindingList.get(slot.bindingList.size() - 1).id + ",\n";
			jsonString += "\"title\":\"" + slot.bindingList.get(slot.bindingList.size() - 1).title + "\",\n";
			jsonString += "\"description\":\"" + slot.bindingList.get(slot.bindingList.size() - 1).description + "\",\n";
			jsonString += "\"imgurl\":\"" + slot.bindingList.get(slot.bindingList.size() - 1).imgUrl + "\",\n";
			jsonString += "\"action\":\"" + slot.bindingList.get(slot.bindingList.size() - 1).action + "\",\n";
			jsonString += "\"version\":" + slot.bindingList.get(slot.bindingList.size() - 1).version + ",\n";
			jsonString += "\"state\":" + slot.bindingList.get(slot.bindingList.size() - 1).state + ",\n";
			jsonString += "\"enable\":" + slot.bindingList.get(slot.bindingList.size() - 1).enable + "\n";
			jsonString += "}\n";
		}
		jsonString += "]\n";
		jsonString += "}\n";
		
		FileOutputStream outStream;
		try 
		{
			// The file name uses slot.adCode, while getSlotFromFile builds it from the requested
			// code, so the two match only when the server's code equals the code that was
			// requested.
			outStream = mContext.openFileOutput(fileName + "slot" + slot.adCode, Context.MODE_PRIVATE);
			outStream.write(jsonString.getBytes());
			outStream.close();
		}
		catch (FileNotFoundException e)
		{
			Log.e(TAG, "saveSlotToJsonFile() failed.");
		}
		catch (IOException e)
		{
			Log.e(TAG, "saveSlotToJsonFile() failed.");
		}
	}
	
	/**
	 * 从本地获得广告
	 * @param code 广告辅助编码
	 * @return 广告本体
	 */
	private Slot getSlotFromFile(int code)
	{
		FileInputStream inStream;
		byte[] buffer;
		int length;
		String jsonString = "";
		
		try 
		{
			// If reading fails the text stays unparsed, the JSON step throws, and null is returned
			// to the caller.
			inStream = mContext.openFileInput(fileName + "slot" + code);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			buffer = new byte[1024];
			while ((length = inStream.read(buffer)) != -1)
			{
				stream.write(buffer, 0, length);
			}
			stream.close();
			inStream.close();
			jsonString = stream.toString();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}

		JSONObject root;
		Slot slot = null;
		
		try
		{
			root = new JSONObject(jsonString);
			slot = getSlotFromJson(root);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return slot;
	}
	
	/**
	 * 从slotObject中解析广告信息
	 * @param slotObject json中的广告串
	 * @return 广告信息
	 */
	private Slot getSlotFromJson(JSONObject slotObject) throws JSONException
	{
		Slot.Builder builder = new Slot.Builder();
		// Each field is set only when its key is present; an absent key leaves the builder's
		// default.
		if (slotObject.has("code"))
		{
			builder.code(slotObject.getInt("code"));
		}
		if (slotObject.has("appid"))
		{
			builder.appId(slotObject.getInt("appid"));
		}
		if (slotObject.has("title"))
		{
			// The one-argument URLDecoder.decode uses the platform default charset and turns '+'
			// into a space.
			builder.title(URLDecoder.decode(slotObject.getString("title")));
		}
		if (slotObject.has("version"))
		{
			builder.version(slotObject.getInt("version"));
		}
		if (slotObject.has("dimgurl"))
		{
			builder.dImgUrl(URLDecoder.decode(slotObject.getString("dimgurl")));
		}
		if (slotObject.has("binding"))
		{
			List<Advertise> advertiseList = new ArrayList<Advertise>();
			JSONArray advertiseArray = slotObject.getJSONArray("binding");
			for (int j = 0; j < advertiseArray.length(); j++)
			{
				JSONObject advertiseObject = advertiseArray.getJSONObject(j);
				Advertise.Builder advertiseBuilder = new Advertise.Builder();
				if (advertiseObject.has("id"))
				{
					advertiseBuilder.id(advertiseObject.getInt("id"));
				}
				if (advertiseObject.has("version"))
				{
					advertiseBuilder.version(advertiseObject.getInt("version"));
				}
				if (advertiseObject.has("title"))
				{
					advertiseBuilder.title(URLDecoder.decode(advertiseObject.getString("title")));
				}
				if (advertiseObject.has("description"))
				{
					advertiseBuilder.description(URLDecoder.decode(advertiseObject.getString("description")));
				}
				if (advertiseObject.has("imgurl"))
				{
					advertiseBuilder.imgUrl(URLDecoder.decode(advertiseObject.getString("imgurl")));
				}			
				if (advertiseObject.has("action"))
				{
					advertiseBuilder.action(URLDecoder.decode(advertiseObject.getString("action")));
				}
				if (advertiseObject.has("state"))
				{
					advertiseBuilder.state(advertiseObject.getInt("state"));
				}
				if (advertiseObject.has("enable"))
				{
					advertiseBuilder.enable(advertiseObject.getBoolean("enable"));
				}
				// Each binding entry gets a fresh Advertise builder, so its fields do not carry
				// over from the previous entry.
				advertiseList.add(advertiseBuilder.build());
			}
			builder.bindingList(advertiseList);
		}
		return builder.build();
	}
	
	/**
	 * Receives the loaded ad, or null when none could be loaded, together with the adViewId that
	 * was passed in, so one listener can serve several views.
	 */
	public interface AdvertiseGetListener
	{
		void OnAdvertiseGet(Advertise advertise, int id);
	}
	
	/**
	 * The list is empty, not null, when no ads are available.
	 */
	public interface MultiAdvertiseGetListener
	{
		void OnMultiAdvertiseGet(List<Advertise> advertiseList);
	}
}
