/*
 * Draws a background bitmap that is stretched to fill the view and shows a window half the
 * bitmap's width, panned sideways by setoffsetX. The host is expected to call onResume to decode a
 * bitmap when none is held, onPause to recycle it, and onDestory to release the image loader as
 * well. Decoding falls back to smaller, lower-colour copies of a default drawable on
 * OutOfMemoryError. A separate path reads a remote switch through StatApi and, when it is "on",
 * fetches a JSON list of image URLs on a worker thread and hands each one to ImageLoader.
 */
package com.ixvovo.ucam.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ixtanex.selfportrait.util.Util;
import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.modules.menu.ImageLoader;
import com.ixvovo.ucam.net.HostSetting;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.stat.StatApi;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainBgView extends View {
	
	private final static String TAG   = "MainBgView";
	/**
	 * Endpoint that returns the JSON array of background resources read by the worker thread.
	 */
	private  final  String MD_BG_URI   ="http://www.bg-resources.example:9978/resource/api/online-mpbg-resource/get_resources.json";
	
    private   Bitmap bmp  = null;
    private   int bmpW, bmpH;
    private   int screenW, screenH;
    private   ImageLoader mImageLoader = null;
    private   File file = null;
    private  String mCanLoadBgRes = null;
 	    
    /**
     * Resource ids that onResume picks from at random; while it is empty, onResume always uses the
     * default drawable.
     */
    private   int[] mBgResId = new int[] {};
    
    AppConfig mAppConfig;
	
	public MainBgView(Context context) {
		super(context);
		 mAppConfig  = AppConfig.getInstance();
	}

	/**
	 * Only this constructor calls init; with the other two, mImageLoader stays null and screenW
	 * and screenH come only from onSizeChanged.
	 */
	public MainBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAppConfig  = AppConfig.getInstance();
		init();
	}

	public MainBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		 mAppConfig  = AppConfig.getInstance();
	}
	
	private void init() {
		
		mImageLoader = new ImageLoader(getContext(),-1);

		screenW = UiUtils.screenWidth();
		screenH = UiUtils.screenHeight();
	}
	
	public void onResume() {
		// With an empty mBgResId, Math.random()*0 gives 0, the upper clamp turns it into -1, and
		// the default bitmap is decoded instead.
		int index = (int)(Math.random()*mBgResId.length);
		if (index<0) index = 0;
		if (index>=mBgResId.length) index = mBgResId.length-1;
		if (index < 0) initDefaultBmp(); else initBmp(mBgResId[index]);
		invalidate();
	}
	
	private void initBmp(int resId) {
		// Decodes only when no live bitmap is held, so after onPause has recycled the bitmap the
		// next onResume loads a fresh one.
		if (null == bmp  || bmp.isRecycled()) {
			try {
				bmp = BitmapFactory.decodeResource(getResources(), resId);
			} catch (OutOfMemoryError e) {
				// Each retry decodes the default drawable, not resId, first at half and then at
				// quarter size in RGB_565; if both fail, a blank 30×30 bitmap is used so that
				// onDraw still has something to draw.
				try{
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mainpage_bg08,options);
				}catch(OutOfMemoryError error){
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					try{
						bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mainpage_bg08,options);
					}catch(OutOfMemoryError error1){
						bmp = Bitmap.createBitmap(30, 30, Bitmap.Config.RGB_565);
					}
				}
			}
		}
		
	    // bmpW and bmpH feed the source rectangle in onDraw and the pan scale in setoffsetX.
	    if (null != bmp && !bmp.isRecycled()) {
			bmpW = bmp.getWidth();
			bmpH = bmp.getHeight();
	    }
	}
	
	public void onPause() {
		if (null != bmp  && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
			
		}
		
	}

	private void  loadUmengOnlineParams(){
		try {
			final Context mContext = this.getContext();
			if (null != mContext) {				
				// load mopi bkg resources				
				StatApi.updateOnlineConfig(mContext);
				
				mCanLoadBgRes = StatApi.getParam(mContext,StatApi.LOADBGRES);
				if (null != mCanLoadBgRes){
					Log.d(TAG, "loadUmengOnlineParams mCanLoadBgRes=" + mCanLoadBgRes);
				}
								
				StatApi.setOnlineConfigureListener(new UmengOnlineConfigureListener() {	
					@Override
					public void onDataReceived(JSONObject data) {
						try{	
							if (null != mContext) {
								mCanLoadBgRes = data.getString(StatApi.LOADBGRES);
							}							
						} catch (JSONException e) {
							Log.d(TAG, "err @method loadUmengOnlineParams():JSONException");							
						} catch (Exception e) {
							Log.d(TAG, "err @method loadUmengOnlineParams():Exception");
						}					
					}
				});
			}
		} catch (Exception ex) {
		}
	}
		
		
	private void loadThunderResourceMainBgs() {
		try{
			loadUmengOnlineParams();
			
			final Activity activity = (Activity) this.getContext();
			// The context is cast to Activity, so this path needs the view to be hosted in an
			// Activity; any exception, including a failed cast, is swallowed.
			if (null != activity && !activity.isFinishing() ){				
	        	if (getContext()!= null && mCanLoadBgRes != null) {
	        		if (mCanLoadBgRes.equals("on")) {
	        			Thread thread = new Thread(new Runnable() {
	    					public void run() {
	    						String jsonString = MainBgView.this.MD_BG_URI;
	    						JSONArray array = load(jsonString);
	    						if (array != null) {
	    							int length = array.length();
	    							ArrayList<String> uris = new ArrayList<String>();
	    							for (int index = 0; index < length; index++) {
	    							    try {
	    							        JSONObject data = array.getJSONObject(index);
	    							        JSONObject fields = data.getJSONObject("fields");
	    							        JSONObject extras = data.getJSONObject("extras");
	    							        
	    							        final String category = fields.getString("name");
	    							        final String imageuri = extras.getString("get_download_url");
	    							        
	    							        uris.add(imageuri);
	    							        
	    							    } catch (JSONException e) {	    							        
	    							    	// An element that lacks fields, extras or a download
	    							    	// URL is skipped, and the rest are still collected.
	    							    	continue;
	    							    } 
	    							} 
	    							
	    							for (int i = 0; i < uris.size(); i++) {
	    								final String uri = uris.get(i);
	    								if (null != uri) {
	    								    if (null == mImageLoader){
	    								    	Log.d("devlog","mImageLoader==null");
	    								    	mImageLoader = new ImageLoader(MainBgView.this.getContext(),-1);
	    								    }
	    								    if (null != mImageLoader) {
	        								    mImageLoader.DisplayImage(uri, null);
	    								    }
	    								}	
	    								
	    							}
	    						}
	        				}
	       				});
	        			
	       				thread.start();
	        		}
	        	}
				
			}
		} catch (Exception e) {}
	}
	
	private void initDefaultBmp() {
		if (null == bmp  || bmp.isRecycled()) {
			try{
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mainpage_bg08);
			}catch (OutOfMemoryError e) {
				try{				
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mainpage_bg08,options);
				}catch (OutOfMemoryError e1) {
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					try{
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mainpage_bg08,options);
					}catch(OutOfMemoryError error){
						bmp = Bitmap.createBitmap(30, 30, Bitmap.Config.RGB_565);
					}
				}
			}
		}
		
	    if (null != bmp && !bmp.isRecycled()) {
			bmpW = bmp.getWidth();
			bmpH = bmp.getHeight();
	    }		
	}
	
	public void onDestory() {
		if (null != mImageLoader) mImageLoader.onDestroy();
		if (null != bmp && !bmp.isRecycled()) {
		    bmp.recycle();
		    bmp = null;
		}
		if (null != file) {
			file = null;
		}
		
	}
	
	public void setBackgroundRes(int res) {
		bmp = BitmapFactory.decodeResource(getResources(), res);
	    if (null !=bmp && !bmp.isRecycled()) {
	    	bmpW = bmp.getWidth();
	        bmpH = bmp.getHeight();
	    }
		
	}
	
	/**
	 * set background bitmap
	 * @param tbmp bitmap
	 */
	public void setBackroundBitmap(Bitmap tbmp) {
		bmp = tbmp;
		if (null != bmp && !bmp.isRecycled()) {
			bmpW = bmp.getWidth();
			bmpH = bmp.getHeight();
		}
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (null != bmp && !bmp.isRecycled()) {
		    // The source rectangle is half the bitmap wide, from offsetX, at full height, and it
		    // is scaled to the whole view.
		    canvas.drawBitmap(bmp, new Rect((int)offsetX, 0,(int) (offsetX + bmpW / 2), bmpH), 
				  new Rect(0, 0, screenW, screenH), null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		screenW = w;
		screenH = h;
	}
	
	/**
	 * Horizontal pan in bitmap pixels, set by setoffsetX and read by onDraw.
	 */
	private float startX = 0, offsetX = 0;
	
	public void setoffsetX(float offsetx) {
		// The scale maps a pan of three view widths to half the bitmap width: with bmpW 2000 and
		// screenW 1000, offsetx 3000 gives 2000·3000/6000 = 1000, so the half-width window reaches
		// the bitmap's right edge.
		offsetX = bmpW * offsetx / (screenW * 2 * 3);
		invalidate();
	}
	
	private JSONArray load(String url) {
	    String temp = url;
	    LogUtils.debug(TAG, "Load url = %s", temp);
	    HttpURLConnection con = null;
	    InputStream is = null;
	    InputStreamReader r = null;
	    try {
	        // The URL is passed through HostSetting.url before the connection opens; connecting
	        // times out after 15 seconds.
	        URL u = new URL(HostSetting.url(url));
	        con = (HttpURLConnection) u.openConnection();
	        con.setInstanceFollowRedirects(true);
	        con.setConnectTimeout(15000);
	        con.connect();
	        int responseCode = con.getResponseCode();
	        LogUtils.debug(TAG, "ResponseCode = %d", responseCode);
	        // Any status outside 200–299 returns null, as does any URL, I/O or JSON error caught
	        // below, so callers only need to check for null.
	        if (responseCode / 100 != 2)
	            return null;
	        is = con.getInputStream();
	        r = new InputStreamReader(is);
	        StringBuilder buf = new StringBuilder();
	        char[] cs = new char[512];
	        for (int n = 0; (n = r.read(cs)) > 0; )
	            buf.append(cs, 0, n);
	        return new JSONArray(buf.toString());
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (JSONException e) {
	        e.printStackTrace();
	    } finally {
	        // The reader, the stream and the connection are closed in finally, whether parsing
	        // succeeds or fails.
	        Util.closeSilently(r);
	        Util.closeSilently(is);
	        if (con != null)
	            con.disconnect();
	    }
	    return null;
  }
}
