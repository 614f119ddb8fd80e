/*
 * Shows a list of recommended apps fetched from a per-channel JSON endpoint, with a rotating
 * banner pager above it. onCreate picks the endpoint and cache path from the channel name and
 * starts DownloadXmlThread, which saves the response to disk; the main-thread mHandler then parses
 * that file into the list adapter once the thread reports success or failure. Banner entries come
 * from a second JSON fetch on a plain thread and are posted back as Banner_load_success, where the
 * handler builds the pages and dots and starts an auto-scroll loop driven by delayed
 * START_BANNER_ANIMATION messages. Tapping a list row queues a DownApkRunnable on the executor,
 * which saves the APK to external storage, starts installation and clears the in-progress mark.
 */
package com.ixvovo.ucam.hot.application;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.params.StorageDirectory;
import com.ixvovo.ucam.modules.menu.ImageLoader;
import com.ixvovo.ucam.net.HostSetting;
import com.ixvovo.ucam.modules.menu.ViewPagerAdapter;
import com.ixvovo.ucam.modules.menu.WebActivity;
import com.ixvovo.ucam.ui.dialog.NoticeDialog;
import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucam.utils.CommentUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixtanex.selfportrait.util.Util;
import com.ixvovo.ucomm.stat.StatApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotAppActivity extends ActivityBase implements OnClickListener {
	/**
	 * Shared prefix for the list endpoint and for the relative download paths that parserJSON
	 * turns into absolute URLs.
	 */
	private static final String HOST = "http://www.hotapp-server.example:9978";
    /**
     * Default list endpoint; onCreate may swap it for a channel-specific one before
     * DownloadXmlThread reads it.
     */
    private String REQUEST_HTTP_URL = HOST + "/resource/api/ucam-app/get_recommendations.json";
	
    /**
     * Message codes read by mHandler: the ACTION_* pair comes from DownloadXmlThread,
     * NETWORK_FAILED and START_DOWNLOAD from DownApkRunnable or a banner click,
     * START_BANNER_ANIMATION from the rotation loop, and Banner_load_success from onCreate.
     */
    private static final int ACTION_DOWNLOAD_SUCCESSED = 0;
    private static final int ACTION_DOWNLOAD_FAILED = 1;
    private static final int NETWORK_FAILED = 10;
    private static final int START_DOWNLOAD = 11;
    private static final int START_BANNER_ANIMATION = 20;
    private static final int Banner_load_success = 21;
    
    /**
     * Passed to DownApkRunnable so its finally block knows which in-progress record to clear: a
     * list row index or an entry in mBannerDownloadList.
     */
    private static final int TYPE_HOT_APP_DOWNLOAD = 0;
    private static final int TYPE_BANNER_DOWNLOAD = 1;
    
    private static final String TAG = "HotAppActivity";

    /**
     * Base folder for the cached list file and for downloaded APKs; writeToSDCard asks
     * StorageDirectory for the same folder again.
     */
    private final String mDirectory = StorageDirectory.instance().getSystemExternalStorageDir();
	private ExecutorService executorService;
	private Dialog mLoadingDialog = null;
	/**
	 * Local copy of the list response. Despite the .xml name, parserJSON reads its contents as a
	 * JSON array.
	 */
	private String mDownloadPath = mDirectory + "/UCam/download/app_list.xml";
	private Context mContext = null;
    private ListView mUcamListView;
    private HotAppAdapter mHotAppAdapter;
    /**
     * Reused on every parse: cleared first, then refilled and copied into the adapter.
     */
    private ArrayList<HotApp> mHotAppList = new ArrayList<HotApp>();
    
	private int mCurrentBannerIndex = -1;
    /**
     * URLs of banner-started downloads still running. downloadApp adds to it and DownApkRunnable
     * removes from it, so a repeat request for a URL already here is ignored.
     */
    private ArrayList<String> mBannerDownloadList = new ArrayList<String>();
    
    private ViewPager mViewPager = null;
    private LinearLayout mLlayoutDot =null;
    /**
     * Banner data kept after the first load; the handler fills it from msg.obj only while it is
     * still null.
     */
    private JSONArray mJsonArray = null;
    /**
     * Page count, used as the modulus when the banner position advances. It starts at 1 so the
     * step in onResume cannot divide by zero before any banner is built, and the handler always
     * sets it to at least 1.
     */
    private int mBannerItemsLength = 1;
	/**
	 * Index of the banner page to show on the next tick; also the dot that initDots marks.
	 */
	private int mCurrentBannerPos = 0;
    /**
     * Sets the endpoint and cache path for the channel, sizes the list rows and the banner to the
     * screen, then starts the list download and the banner load in parallel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatApi.onEvent(this, "page_event", "page_hotapp");
        setScreenBrightness();
        mContext = this;
        
        // Each channel check is separate, but equalsIgnoreCase against distinct names means at
        // most one of them can match.
        String channelName = UiUtils.sChannelName();
		if (channelName.equalsIgnoreCase("QH")) {
			REQUEST_HTTP_URL = HOST
					+ "/resource/api/ucam-app-360/get_recommendations.json";

			mDownloadPath = mDirectory + "/UCam/download/app_list_360.xml";
		}
        if (channelName.equalsIgnoreCase("BAIDU")) {
			REQUEST_HTTP_URL = HOST
					+ "/resource/api/ucam-app-baidu/get_recommendations.json";

			mDownloadPath = mDirectory + "/UCam/download/app_list_baidu.xml";
		}
		
        if (channelName.equalsIgnoreCase("MYAPP")) {
			REQUEST_HTTP_URL = HOST
					+ "/resource/api/ucam-app-qq/get_recommendations.json";

			mDownloadPath = mDirectory + "/UCam/download/app_list_qq.xml";
		}
        
        if (channelName.equalsIgnoreCase("ANZHI")) {
			REQUEST_HTTP_URL = HOST
					+ "/resource/api/ucam-app-anzhi/get_recommendations.json";

			mDownloadPath = mDirectory + "/UCam/download/app_list_anzhi.xml";
		}
        
        if (channelName.equalsIgnoreCase("MI")) {
			REQUEST_HTTP_URL = HOST
					+ "/resource/api/ucam-app-xiaomi/get_recommendations.json";

			mDownloadPath = mDirectory + "/UCam/download/app_list_xiaomi.xml";
		}
        
        if (channelName.equalsIgnoreCase("WANDOUJIA")) {
			REQUEST_HTTP_URL = HOST
					+ "/resource/api/ucam-app-wandoujia/get_recommendations.json";

			mDownloadPath = mDirectory + "/UCam/download/app_list_wandoujia.xml";
		}
		
        setContentView(R.layout.hot_app);
        findViewById(R.id.hot_app_back).setOnClickListener(this);
        findViewById(R.id.hot_app_refresh).setOnClickListener(this);
        
        // Up to 10 APK downloads run at once; any further ones wait in the pool's queue.
        executorService = Executors.newFixedThreadPool(10);
        
        mCurrentBannerIndex = 0;
        
        mHotAppAdapter = new HotAppAdapter(this);
        
        Drawable drawable = getResources().getDrawable(R.drawable.edit_label_topbar_bg);
        int topBarHeight = drawable.getIntrinsicHeight();
        // The row height shares the space left under the top bar and banner strip among six rows,
        // minus 6. Example: height 1280, top bar 90, width 720 gives 720*182/480 = 273, then
        // (1280-90-273)/6 = 152, minus 6 = 146.
        int hotAppItemHeight = (UiUtils.screenHeight() - topBarHeight - UiUtils.screenWidth() * 182 / 480) / 6 - 6;
        mHotAppAdapter.setItemHeight(hotAppItemHeight);
        
        mUcamListView = (ListView) findViewById(R.id.hot_app_list);
        mUcamListView.setAdapter(mHotAppAdapter);
        mUcamListView.setClickable(true);
        mUcamListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Rows already downloading are skipped. The adapter's index set gains a row
                // through START_DOWNLOAD and loses it in DownApkRunnable's finally block.
                if (!mHotAppAdapter.containDownloadIndex(pos)) {
                    String url = mHotAppAdapter.getItem(pos).getAppDownloadUrl();
                    // Any older file with the same name is removed first, so the new download
                    // starts from an empty file.
                    File file = new File(mDirectory, getNameFromUrl(url));
                    if (file.exists()) {
                        file.delete();
                    }
                    executorService.submit(new DownApkRunnable(url, TYPE_HOT_APP_DOWNLOAD, pos));
                    Toast.makeText(mContext, getString(R.string.hot_app_start_download), Toast.LENGTH_LONG).show();
                    StatApi.onEvent(HotAppActivity.this, "CAMERA_HOTAPP", mHotAppAdapter.getItem(pos)
                			.getAppDisplayName());
                }
            }
        });
        // Shows the loading dialog and starts DownloadXmlThread; the first message mHandler
        // handles dismisses the dialog.
        startDownload();
        
        StatApi.updateOnlineConfig(this);
        
        
        Drawable drawableBanner = getResources().getDrawable(R.drawable.banner);
		// Banner height is scaled to the screen width, keeping the drawable's aspect ratio.
		// Example: a 640x200 drawable on a 720-wide screen gives 720*200/640 = 225.
		int y = UiUtils.screenWidth() * drawableBanner.getIntrinsicHeight()
				/ drawableBanner.getIntrinsicWidth();
		mViewPager = (ViewPager) findViewById(R.id.module_menu_viewpager);
		RelativeLayout.LayoutParams paramViewPager = (RelativeLayout.LayoutParams)mViewPager.getLayoutParams();
		paramViewPager.width = UiUtils.screenWidth();
		paramViewPager.height = y;
		mViewPager.setLayoutParams(paramViewPager);
		mLlayoutDot = (LinearLayout) findViewById(R.id.module_menu_llayoutdot);
		mImageLoader = new ImageLoader(this);
        
        // Remote banners are fetched only when the network is up, the locale is Chinese and the
        // channel is not CHL_GPLAY. Otherwise a null array is posted, so the handler builds only
        // local pages.
        if (Util.isNetworkAvailable(HotAppActivity.this) && CommentUtils.isZh(HotAppActivity.this) && !channelName.equals("CHL_GPLAY")) {
        	ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        	mViewPager.setLayoutParams(params);
        	new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread. load returns null on any failure, and that null is
					// handed to the handler as-is.
					JSONArray arrays = load(HostSetting.url("http://www.hotapp-server.example:9978/resource/api/online-bannertuniusecond-resource/get_resources.json"));
                    Message.obtain(mHandler, Banner_load_success, arrays).sendToTarget();
				}
			}).start();
		} else {
			Message.obtain(mHandler, Banner_load_success, null).sendToTarget();
		}
    }
    
	/**
	 * Connects with a 15-second timeout and follows redirects. A 2xx body is read in full and
	 * parsed as one JSON array. Any other status, an I/O error or bad JSON yields null. The
	 * reader, stream and connection are released in finally on every path.
	 */
	private JSONArray load(String urlload) {
		String urlStr = urlload;
		LogUtils.debug(TAG, "Load url = %s", urlStr);
		HttpURLConnection con = null;
		InputStream is = null;
		InputStreamReader reader = null;
		JSONArray array = null;

		try {
			URL url = new URL(urlStr);
			con = (HttpURLConnection) url.openConnection();
			con.setInstanceFollowRedirects(true);
			con.setConnectTimeout(15 * 1000);
			con.connect();

			int httpCode = con.getResponseCode();
			LogUtils.debug(TAG, "ResponseCode = %d", httpCode);

			// check its response
			if ((httpCode / 100) == 2) {
				is = con.getInputStream();
				reader = new InputStreamReader(is);

				char[] buffer = new char[512];
				int len;
				StringBuilder sb = new StringBuilder();
				// Reads in 512-char chunks until read returns -1, building the whole body before
				// parsing.
				while ((len = reader.read(buffer)) > 0) {
					sb.append(buffer, 0, len);
				}
				array = new JSONArray(sb.toString());
			} else {
				array = null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			com.ixtanex.selfportrait.util.Util.closeSilently(reader);
			com.ixtanex.selfportrait.util.Util.closeSilently(is);

			if (null != con) {
				con.disconnect();
			}
		}

		return array;
	}
    
    /**
     * Shows the current page, then, unless a touch has paused rotation, moves the index on with
     * wrap-around and schedules itself 3 seconds later. Example with 3 pages: position 2 becomes
     * (2+1)%3 = 0. If mIsContinue is false at this point, no further tick is queued until onResume
     * posts one.
     */
    private void startBannerAnimation() {
		if (mViewPager != null)
			mViewPager.setCurrentItem(mCurrentBannerPos);

		if (mIsContinue) {
			mCurrentBannerPos = (mCurrentBannerPos + 1) % mBannerItemsLength;
			mHandler.sendEmptyMessageDelayed(START_BANNER_ANIMATION, 3000);
		}
	}
    
    private void startDownload() {
    	// Runs on the refresh button as well as at startup, so each refresh rewrites the cache
    	// file and reparses it.
    	showProgressDialog();
        new DownloadXmlThread().start();
    }
    
    /**
     * Reuses a dialog that exists but is hidden, and otherwise creates one. The handler nulls the
     * field after dismissing, so most calls create a new dialog.
     */
    public void showProgressDialog() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        } else {
            mLoadingDialog = NoticeDialog.showLoadingDialog(this,
                                R.string.text_download_progress_message);
        }
    }
    
    /**
     * Built during field setup on the main thread, so all cases here run on the UI thread. Any
     * message, whatever its code, first closes a loading dialog that is showing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (!isFinishing() && mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
            switch (what) {
            case NETWORK_FAILED:
                Toast.makeText(mContext, getString(R.string.sns_msg_network_unavailable), Toast.LENGTH_LONG).show();
                break;
            case ACTION_DOWNLOAD_SUCCESSED:
                parserJSON(mDownloadPath);
                break;
            case ACTION_DOWNLOAD_FAILED:
                Toast.makeText(mContext,
                        getString(R.string.download_text_network_link_exception),
                        Toast.LENGTH_LONG).show();
                // On failure the cached file from an earlier successful download is still parsed,
                // so the last known list can appear along with the toast.
                parserJSON(mDownloadPath);
                break;
            case START_DOWNLOAD:
            	// Banner downloads pass -1 as the index, so only list rows are marked as
            	// downloading.
            	if (msg.arg1 > -1) {
                    mHotAppAdapter.addDownloadIndex(msg.arg1);
            	}
                break;
            case START_BANNER_ANIMATION:
            	startBannerAnimation();
            	break;
            case Banner_load_success:
            {
            	Log.d(TAG, "Banner_load_success");
                if (mJsonArray == null) {
					mJsonArray = (JSONArray) msg.obj;
				}
				if (mViewPager != null) {
					List<View> gViews = new ArrayList<View>();
					int jsonLength = 0;
					if (mJsonArray != null) {
						jsonLength = mJsonArray.length();
						// Each remote page starts with the placeholder banner drawable; a worker
						// thread then loads its image and click target through load(ImageView,
						// JSONObject).
						for (int i = 0; i < jsonLength; i++) {
							final int index = i;
							final ImageView imageview = new ImageView(
									HotAppActivity.this);
							imageview.setImageResource(R.drawable.banner);
							imageview.setScaleType(ScaleType.FIT_CENTER);
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {							
										JSONObject obj = mJsonArray.getJSONObject(index);
										load(imageview, obj);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}).start();
							gViews.add(imageview);
						}
					}
					
					// Local pages are appended after the remote ones. Their view ids are set to
					// drawable ids so onClick can tell which page was tapped.
					String tChannelName = UiUtils.sChannelName();
					if (tChannelName.equalsIgnoreCase("QH")) {
						ImageView timageview = new ImageView(HotAppActivity.this);
						timageview.setScaleType(ScaleType.FIT_CENTER);
						timageview.setImageResource(R.drawable.banner_360shouzhu);
						timageview.setId(R.drawable.banner_360shouzhu);
						timageview.setOnClickListener(HotAppActivity.this);
						gViews.add(timageview);
						jsonLength++;
					}
					if (tChannelName.equalsIgnoreCase("ANZHI")) {
						ImageView timageview = new ImageView(HotAppActivity.this);
						timageview.setScaleType(ScaleType.FIT_CENTER);
						timageview.setImageResource(R.drawable.banner_anzhi);
						timageview.setId(R.drawable.banner_anzhi);
						timageview.setOnClickListener(HotAppActivity.this);
						gViews.add(timageview);
						jsonLength++;
					}
					if (tChannelName.equalsIgnoreCase("BAIDU")) {
						ImageView timageview = new ImageView(HotAppActivity.this);
						timageview.setScaleType(ScaleType.FIT_CENTER);
						timageview.setImageResource(R.drawable.banner_baidushouzhu);
						timageview.setId(R.drawable.banner_baidushouzhu);
						timageview.setOnClickListener(HotAppActivity.this);
						gViews.add(timageview);
						jsonLength++;
					}
					if (CommentUtils.isZh(HotAppActivity.this) && !tChannelName.equals("CHL_GPLAY")) {
						ImageView timageview = new ImageView(HotAppActivity.this);
						timageview.setScaleType(ScaleType.FIT_CENTER);
						timageview.setImageResource(R.drawable.banner_caiman);
						timageview.setId(R.drawable.banner_caiman);
						timageview.setOnClickListener(HotAppActivity.this);
						gViews.add(timageview);
						jsonLength++;
					}
				
					// Fallback page used when there is no remote or local page, so the pager
					// always has one page and mBannerItemsLength stays at least 1.
					if (jsonLength == 0) {
						ImageView timageview = new ImageView(HotAppActivity.this);
						timageview.setScaleType(ScaleType.FIT_CENTER);
						timageview.setImageResource(R.drawable.banner);
						gViews.add(timageview);
						jsonLength++;
					}
					
					mBannerItemsLength = jsonLength;
					// Dots are only built when there is more than one page; with a single page
					// mIvDots stays null and setCurrentDot does nothing.
					if (jsonLength > 1) {
						initDots(jsonLength);
					}
					ViewPagerAdapter ad = new ViewPagerAdapter(gViews);
					mViewPager.setAdapter(ad);
					mViewPager.setCurrentItem(mCurrentBannerPos);
					mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

						@Override
						public void onPageScrollStateChanged(int state) {

						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {

						}

						@Override
						public void onPageSelected(int position) {
							// Keeps the auto-scroll index in step with manual swipes, so the next
							// tick continues from the page the user chose.
							mCurrentBannerPos = position;
							setCurrentDot(mCurrentBannerPos);
						}

					});
					mViewPager.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// pause the auto-scrolling while the user drags the banner
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_MOVE:
								// Returning false below lets the pager still handle the drag
								// itself. Lifting or cancelling the touch sets the flag back to
								// true.
								mIsContinue = false;
								break;
							default:
								mIsContinue = true;
								break;
							}
							return false;
						}
					});
				}
            }
				break;
            
            default:
                break;
            }
        }
    };
    
    /**
     * Downloads the list endpoint to mDownloadPath with a 5-second connect timeout. It posts
     * ACTION_DOWNLOAD_SUCCESSED only after the whole body is written, and ACTION_DOWNLOAD_FAILED
     * on a non-200 status, a null stream, a failed file creation or an exception.
     */
    private class DownloadXmlThread extends Thread {
        @Override
        public void run() {
            try {
                URL url = new URL(HostSetting.url(REQUEST_HTTP_URL));
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setConnectTimeout(5000);
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream input = httpURLConnection.getInputStream();
                    if (input == null) {
                        mHandler.sendEmptyMessage(ACTION_DOWNLOAD_FAILED);
                        return;
                    }
                    FileOutputStream output = null;
                    try {
                        File file = new File(mDownloadPath);
                        // The old copy is deleted so createNewFile can succeed; if it still
                        // returns false the download is reported as failed.
                        if (file.exists()) {
                            file.delete();
                        }
                        
                        // The download folder is created on first use, before createNewFile needs
                        // it.
                        File directory = new File(mDirectory + "/UCam/download/");
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }
                        
                        if (file.createNewFile()) {
                            output = new FileOutputStream(file);
                        } else {
                            mHandler.sendEmptyMessage(ACTION_DOWNLOAD_FAILED);
                            return;
                        }
                        
                        byte buffer[] = new byte[256];
                        int numRead;
                        // Copies in 256-byte chunks until the stream ends.
                        while ((numRead = input.read(buffer)) > 0) {
                            output.write(buffer, 0, numRead);
                            }
                        httpURLConnection.disconnect();
                        mHandler.sendEmptyMessage(ACTION_DOWNLOAD_SUCCESSED);
                    } catch (MalformedURLException e) {
                        mHandler.sendEmptyMessage(ACTION_DOWNLOAD_FAILED);
                        e.printStackTrace();
                    } catch (IOException e) {
                        mHandler.sendEmptyMessage(ACTION_DOWNLOAD_FAILED);
                    } finally {
                        if (output != null) {
                            output.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                    }
                } else {
                    mHandler.sendEmptyMessage(ACTION_DOWNLOAD_FAILED);
                }
            } catch (MalformedURLException e) {
                mHandler.sendEmptyMessage(ACTION_DOWNLOAD_FAILED);
                e.printStackTrace();
            } catch (Exception e) {
                mHandler.sendEmptyMessage(ACTION_DOWNLOAD_FAILED);
            }
        }
    };
    
    /**
     * Each array element must have pk, extras with get_desc, get_icon_url and get_download_url,
     * and fields.resource.fields with name, version and upload_at. A missing key throws
     * JSONException, which is only logged; the adapter is replaced only after every element has
     * parsed, so one bad entry leaves the adapter showing its previous items.
     */
    private void parserJSON(String path) {
        if (mHotAppList != null && mHotAppList.size() > 0) {
            mHotAppList.clear();
        }
        String json = readFile(path);
        // readFile returns null only when the file is missing or is a directory; an empty string
        // fails JSON parsing and ends in the catch below.
        if (json != null) {
            try {
                JSONArray data = new JSONArray(json);
                
                for (int i=0;i<data.length();i++) {
                    HotApp hotApp = new HotApp();
                    
                    JSONObject dataJson = data.getJSONObject(i);
                    hotApp.setAppId(dataJson.getString("pk"));
                    
                    JSONObject extras = dataJson.getJSONObject("extras");
                    hotApp.setAppDescription(extras.getString("get_desc"));
                    hotApp.setAppIconUrl(extras.getString("get_icon_url"));
                    
                    // The relative path is joined to HOST and passed through HostSetting.url, and
                    // a trailing slash is dropped so getNameFromUrl gets a real last segment.
                    // Example: ".../files/app.apk/" becomes ".../files/app.apk".
                    String downloadUrl = HostSetting.url(HOST + extras.getString("get_download_url"));
                    if (downloadUrl.endsWith("/")) {
                    	downloadUrl = downloadUrl.substring(0, downloadUrl.length() - 1);
                    }
                    hotApp.setAppDownloadUrl(downloadUrl);
                    
                    JSONObject fields = dataJson.getJSONObject("fields");
                    JSONObject resource = fields.getJSONObject("resource");
                    JSONObject ucamAppJson = resource.getJSONObject("fields");
                    hotApp.setAppDisplayName(ucamAppJson.getString("name"));
                    hotApp.setAppVersion(ucamAppJson.getString("version"));
                    hotApp.setAppPackageName(ucamAppJson.getString("upload_at"));
                    
                    mHotAppList.add(hotApp);
                }
                
                mHotAppAdapter.clearAllItem();
                mHotAppAdapter.addAllItem(mHotAppList);
            } catch (JSONException e) {
                LogUtils.error(TAG, "JSONException : " + e);
            }
        }
    }
    
    /**
     * Joins all lines without line breaks. It returns null if the path is missing or is a
     * directory; on a read error it logs the error and returns whatever was read before the error.
     */
    private String readFile(String path) {
        StringBuffer content = new StringBuffer();
        try {
            File file = new File(path);
            if (!file.exists() || file.isDirectory()) {
                return null;
            }
            
            BufferedReader br = new BufferedReader(new FileReader(file));

            String temp = null;
            temp = br.readLine();
            while (temp != null) {
                content.append(temp);
                temp = br.readLine();
            }
        } catch (FileNotFoundException e) {
            LogUtils.error(TAG, "FileNotFoundException : " + e);
        } catch (IOException e) {
            LogUtils.error(TAG, "IOException : " + e);
        }

        return content.toString();
    }
    
    /**
     * Takes the text after the last '/', URL-decodes it and strips characters not allowed in file
     * names. Example: ".../x/My%20App.apk" becomes "My App.apk", and "a?b" becomes "ab".
     */
    private String getNameFromUrl(String url) {
        String name = url.substring(url.lastIndexOf("/") + 1);
        name = URLDecoder.decode(name);
        if (name != null) {
            name = name.replace("?", "").replace("/", "").replace("\\", "")
                    .replace(":", "").replace("*", "").replace("\"", "")
                    .replace("<", "").replace(">", "").replace("|", "");
        }
        return name;
    }
    
    /**
     * Downloads one APK to the storage folder and starts its install. The file name comes from
     * getNameFromUrl, the same name the click handler deleted beforehand.
     */
    private class DownApkRunnable implements Runnable {
        private int mType = -1;
        private int mIndex = -1;
        private String mUrl = null;
        
        public DownApkRunnable(String url, int type, int index) {
            mType = type;
            mUrl = url;
            mIndex = index;
        }
        
        @Override
        public void run() {
            String fileName = getNameFromUrl(mUrl);
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(HostSetting.url(mUrl));
                HttpResponse response;
                response = client.execute(get);
                // The row is marked as downloading only once the server answers 200; any other
                // status is reported as a network failure.
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    mHandler.obtainMessage(START_DOWNLOAD, mIndex, 0, null).sendToTarget();
                    HttpEntity entity = response.getEntity();
                    InputStream input = entity.getContent();
                    writeToSDCard(fileName, input);
                    input.close();
                    File file = new File(mDirectory, fileName);
                    // Hands the saved file's path to the install helper once writing has finished.
                    UiUtils.installApp(mContext, file.getPath());
                } else {
                    mHandler.sendEmptyMessage(NETWORK_FAILED);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(NETWORK_FAILED);
                e.printStackTrace();
            } finally {
                // Runs on success and on failure alike, so a failed download can be retried from
                // the same row or banner URL.
                if (mType == TYPE_HOT_APP_DOWNLOAD) {
                    mHotAppAdapter.removeDownloadIndex(mIndex);
                } else if (mType == TYPE_BANNER_DOWNLOAD) {
                    mBannerDownloadList.remove(mUrl);
                }
            }
        }
    }
    
    /**
     * Copies the stream into a file under the external storage folder in 2 KB chunks, but only
     * while storage is mounted; otherwise it shows a toast and writes nothing.
     */
    public void writeToSDCard(String fileName,InputStream input){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String directory = StorageDirectory.instance().getSystemExternalStorageDir();
            File file = new File(directory, fileName);
            
        try {
                FileOutputStream fos = new FileOutputStream(file);
                byte[] b = new byte[2048];
                int j = 0;
                while( (j = input.read(b)) != -1){
                    fos.write(b,0,j);
                }
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            Toast t = Toast.makeText(mContext, "NO SDCard", Toast.LENGTH_LONG);
            t.show();
        }
    }

    /**
     * Banner pages use their drawable id as the view id, which is why drawable ids appear as cases
     * here beside the two toolbar buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.hot_app_back:
            finish();
            break;
        case R.id.hot_app_refresh:
            startDownload();
            break;
        case R.drawable.banner_anzhi:
			AppUtils.downloadAnzhiApp(this);
        	break;
        case R.drawable.banner_baidushouzhu:
        	AppUtils.downloadBaiduApp(this);
        	break;
        case R.drawable.banner_caiman:
			AppUtils.downloadCrazyFace(this);
			break;
        default:
            break;
        }
    }
    
    /**
     * Banner-side entry point for downloads. A URL that is already in mBannerDownloadList returns
     * at once, so repeated taps queue only one download.
     */
    private void downloadApp(String url) {
    	if (mBannerDownloadList.contains(url))
    		return;

    	File file = new File(mDirectory, getNameFromUrl(url));
    	if (file.exists()) {
    		file.delete();
    	}

    	executorService.submit(new DownApkRunnable(url, TYPE_BANNER_DOWNLOAD, -1));
    	mBannerDownloadList.add(url);
    	Toast.makeText(mContext, getString(R.string.hot_app_start_download), Toast.LENGTH_LONG).show();
    	StatApi.onEvent(HotAppActivity.this, "CAMERA_HOTAPP", "hotappclick");
    }

    private ImageLoader mImageLoader = null;
    /**
     * Reads the icon and target URL from extras and a name and description from fields; any
     * missing key returns false and leaves the placeholder image. On success, a tap opens
     * WebActivity with the target URL, or posts NETWORK_FAILED when offline.
     */
    private boolean load(ImageView imageview, JSONObject obj) {
		String iconUrl;
		String name;
		String webLoadUrl;
		String desc;
		try {
			JSONObject extras = obj.getJSONObject("extras");
			iconUrl = extras.getString("get_icon_url");
			webLoadUrl = extras.getString("get_download_url");
			JSONObject fields = obj.getJSONObject("fields");
			name = fields.getString("name");
			desc = fields.getString("desc");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		mImageLoader.DisplayImage(iconUrl, imageview);
		final String clickUrl = webLoadUrl;
		imageview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Util.isNetworkAvailable(HotAppActivity.this))
				{
				    mHandler.sendEmptyMessage(NETWORK_FAILED);
				}
				else {
					Intent intent = new Intent(HotAppActivity.this, WebActivity.class);
					intent.putExtra("url", clickUrl);
					intent.putExtra("needshowgetid", true);
					// Sets the new-task flag on the WebActivity intent.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					StatApi.onEvent(HotAppActivity.this, "BANNER_CLICK", "tuniu");
				}
			}
		});
		return true;
	}
    
    /**
     * Restarts rotation after a pause: the index moves on one page and the first tick fires after
     * 3 seconds. With one page, (0+1)%1 keeps it at 0.
     */
    @Override
	protected void onResume() {
		super.onResume();
		StatApi.onResume(this);
		mIsContinue = true;
		if (mIsContinue) {
			mCurrentBannerPos = (mCurrentBannerPos + 1) % mBannerItemsLength;
			mHandler.sendEmptyMessageDelayed(START_BANNER_ANIMATION, 3000);
		}

	}

	/**
	 * Removing pending ticks stops the loop while the screen is hidden; onResume starts it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatApi.onPause(this);
		mHandler.removeMessages(START_BANNER_ANIMATION);
	}

	/**
	 * False while a finger is down or moving on the pager; startBannerAnimation reads it to decide
	 * whether to queue the next tick.
	 */
	private boolean mIsContinue = false;
	/**
	 * Dot currently shown as selected, which setCurrentDot re-enables when selection moves.
	 */
	private int mLastDotIndex = 0;

	/**
	 * Rebuilds one dot per page with 7dp padding on top, right and bottom. The current page's dot
	 * is set disabled, and that disabled state is how it differs through the selector drawable.
	 */
	private void initDots(int length) {
		mLlayoutDot.removeAllViews();
		mIvDots = new ImageView[length];
		for (int i = 0; i < length; i++) {
			ImageView imageView = new ImageView(HotAppActivity.this);
			imageView.setImageResource(R.drawable.banner_dot_selector);
			int padding = DensityUtil.dip2px(HotAppActivity.this, 7);
			imageView.setPadding(0, padding, padding, padding);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mLlayoutDot.addView(imageView, param);
			mIvDots[i] = imageView;
		}
		mLastDotIndex = mCurrentBannerPos;
		mIvDots[mLastDotIndex].setEnabled(false);
	}

	private ImageView[] mIvDots = null;

	/**
	 * Ignores positions outside 0..mBannerItemsLength-1 and does nothing before any dots exist.
	 * Otherwise it disables the new dot, re-enables the previous one and records the new index.
	 */
	private void setCurrentDot(int position) {
		if (mIvDots != null && position >= 0
				&& position <= mBannerItemsLength - 1) {
			mIvDots[position].setEnabled(false);
			mIvDots[mLastDotIndex].setEnabled(true);
			mLastDotIndex = position;
		}
	}
}
