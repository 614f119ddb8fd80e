/*
 * Shows a splash ad over a launch view: initControl fetches ad data on a background thread and
 * posts a success or failure message to mHandler. On success, mHandler loads the image with
 * Picasso, fires impression pings and starts a countdown on the skip label. A tap records raw
 * touch coordinates and fires click tracking. It then either opens click_url in another app or,
 * for a download ad, fetches a download link for ApkDownloader and reports download and install
 * progress. Setting mLaunchView to GONE is the shared stop signal, which the handler and the fetch
 * thread check before acting. initControl must run first, because every other method uses fields
 * it sets.
 */
package com.ixvovo.ucam.launchAds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.launchAds.download.ApkDownloader;
import com.ixvovo.ucam.launchAds.download.IApkListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏广告逻辑处理
 *
 */
public class XingZheTianXiaLaunchView {
	
	private ImageView mLaunchImage = null;
	private TextView mTvSkipView = null;
	private String SKIP_TEXT = null;
	public boolean mBlCanJump = false;
	private Timer timer;
	private TimerTask timerTask;
	private Activity mActivity;
	private AdsLaunchInfo mLaunchInfo = null;
	private AdsDownloadInfo mDownloadInfo = null;
	private int mWidth;
	private int mHeight;
	/**
	 * Seconds left in the countdown: startTimer shows it, each tick decrements it, and reaching 0
	 * closes the view; it is never reset.
	 */
	private int mCurrTime = 5;
	
	/**
	 * Its visibility is the state that all threads check; GONE means the ad is finished or
	 * skipped.
	 */
	public View mLaunchView;
	private static final int LAUNCH_RESPONSE_FAIL = 87;
	private static final int LAUNCH_RESPONSE_SUCCESS = 86;
	/**
	 * A Handler built without a Looper binds to the constructing thread, so this object must be
	 * created on the main thread for the view work below.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Once the view is GONE, a late response is ignored entirely.
			if (mLaunchView.getVisibility() != View.GONE) {
				switch (msg.what) {
				case LAUNCH_RESPONSE_SUCCESS:
					//发送前置展示url
					sendBeforeImpressUrls();
					Picasso.with(mActivity)
					.load(mLaunchInfo.image_url)
					.resize(mWidth, mHeight)
					.into(mLaunchImage, new com.squareup.picasso.Callback(){
						@Override
						public void onError() {
							Log.e("xuu", "onErrow bitmap========");
							closeLaunchView();
						}

						@Override
						public void onSuccess() {
							//发送后置展示url
							sendAfterImpressUrls();
							
							// Without a click URL the ad closes right after display; with one,
							// taps are tracked and the countdown begins.
							if(!TextUtils.isEmpty(mLaunchInfo.click_url)){
								mLaunchView.setOnTouchListener(mTouchListener);
								startTimer();
							}else {
								closeLaunchView();
							}
						}
						
					});
					break;
				case LAUNCH_RESPONSE_FAIL:
					Log.e("xuu", "onErrow uri========");
					closeLaunchView();
					break;
				default:
					break;
				}
			}
		};
	};

	public void initControl(Activity context,View launchView,int width,int height){
		mActivity = context;
		mWidth = width;
		mHeight = height;
		mLaunchView = launchView;
		// Made visible first, because the fetch thread below reports its result only while the
		// view is VISIBLE.
		launchView.setVisibility(View.VISIBLE);
		
		launchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//consume clicks on the launch view
			}
		});
		
		mLaunchImage = (ImageView)mActivity.findViewById(R.id.launch_image);
		mTvSkipView = (TextView)mActivity.findViewById(R.id.skip_view);
		mTvSkipView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeLaunchView();
			}
		});
		// Format string that takes the seconds left, filled in by String.format in startTimer.
		SKIP_TEXT =  mActivity.getResources().getString(R.string.text_gdt_skip);
		final PostAdsManager adsManager = new PostAdsManager(mActivity.getApplicationContext());
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Blocking network call, kept off the main thread; its result goes into the field
				// that the handler later reads.
				mLaunchInfo = adsManager.getAdsLaunchResponse();
				if(mLaunchView.getVisibility() == View.VISIBLE){
					Message msg = null;
					// Success needs both a non-null info and a non-empty image_url; any other
					// result closes the view.
					if(mLaunchInfo != null && !TextUtils.isEmpty(mLaunchInfo.image_url)){
						msg = mHandler.obtainMessage(LAUNCH_RESPONSE_SUCCESS);
					}else {
						msg = mHandler.obtainMessage(LAUNCH_RESPONSE_FAIL);
					}
					mHandler.sendEmptyMessage(msg.what);
				}
			}
		}).start();
	}
	
	/**
	 * Shows the starting count at once; the timer then updates it every second.
	 */
	private void startTimer(){
		mTvSkipView.setText(String.format(SKIP_TEXT, mCurrTime));
		if(timer == null){
			timer = new Timer();
		}
		
		if (timerTask == null) {
			timerTask = new TimerTask() {
				
				@Override
				public void run() {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mCurrTime--;
							if (mCurrTime == 0) {
								stopTimer();
								closeLaunchView();
							} else {
								mTvSkipView.setText(String.format(SKIP_TEXT, mCurrTime));
							}
						}
					});
				}
			};
		}
		
		// The first tick comes one second after start, then one every second, each posted to
		// mHandler's thread; with mCurrTime 5 the label reads 5, 4, 3, 2, 1, and the fifth tick
		// reaches 0 and closes.
		timer.schedule(timerTask, 1000, 1000);
	}
	
	/**
	 * A cancelled Timer cannot be scheduled again, so both fields are nulled and startTimer
	 * creates new ones.
	 */
	private void stopTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	/**
	 * Only hides the view; a running countdown keeps ticking until it reaches 0.
	 */
	private void closeLaunchView(){
		mLaunchView.setVisibility(View.GONE);
	}
	

	private void sendBeforeImpressUrls(){
		if(!TextUtils.isEmpty(mLaunchInfo.before_impress_notice_urls)){
			// splitString keeps the quote characters around each URL, so the substring below drops
			// the first and last character.
			final String[] urls  = splitString(mLaunchInfo.before_impress_notice_urls);
			if(urls != null && urls.length > 0){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						for(int i = 0;i<urls.length;i++){
							String  link = urls[i].substring(1, urls[i].length()-1);
							HttpUtil.doGet(link, "implese before"+i);
							Log.e("xuww", link+"***implese before***"+i);
						}
					}
				}).start();
			}
		}
	}

	private void sendAfterImpressUrls(){
		if(!TextUtils.isEmpty(mLaunchInfo.impress_notice_urls)){
			final String[] urls  = splitString(mLaunchInfo.impress_notice_urls);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					for(int i = 0;i<urls.length;i++){
						String link = urls[i].substring(1, urls[i].length()-1);
						HttpUtil.doGet(link, "implese after"+i);
						Log.e("xuww", link+"***implese after***"+i);
					}
				}
			}).start();
		}
	}

	private void sendClickUrils(){
		// The view closes here only when click tracking URLs exist.
		if(!TextUtils.isEmpty(mLaunchInfo.click_notice_urls)){
			final String[] urls= splitString(mLaunchInfo.click_notice_urls);
			closeLaunchView();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Tracking runs only for click_position 1: ac_type 1 pings every URL, while
					// ac_type 4 treats the first URL as a request for a download link.
					if(mLaunchInfo.click_position == 1){
						if(mLaunchInfo.ac_type == 1){
							for(int i=0;i<urls.length;i++){
								HttpUtil.doGet(urls[i].substring(1, urls[i].length()-1), "click "+i);
							}
						}else if(mLaunchInfo.ac_type == 4){
							String link ;
							try{
								JSONObject object = new JSONObject();
								object.put("down_x",""+mLaunchInfo.down_x);
								object.put("down_y",""+mLaunchInfo.down_y);
								object.put("up_x",""+mLaunchInfo.up_x);
								object.put("up_y",""+mLaunchInfo.up_y);
								link = urls[0].substring(1, urls[0].length()-1);
								// The coordinates are appended as raw JSON text, e.g.
								// {"down_x":"10","down_y":"20","up_x":"12","up_y":"22"}.
								link = link + object.toString();
								String json = HttpUtil.doGet(link, "");
								Log.e("xuww", link+"***click requst***");
								if(!TextUtils.isEmpty(json)){
									mDownloadInfo = new AdsDownloadInfo();
									JSONObject root = new JSONObject(json);
									// The reply is used only when ret is "0" and data holds a
									// dstlink; clickid is needed later by the download and install
									// pings.
									if(root.has("ret")){
										mDownloadInfo.ret = root.getString("ret");
										if(mDownloadInfo.ret.equals("0")&&root.has("data")){
											JSONObject data=root.getJSONObject("data");
											if(data.has("clickid")){
												mDownloadInfo.clickid = data.getString("clickid");
											}
											if(data.has("dstlink")){
												mDownloadInfo.dstlink = data.getString("dstlink");
											}
											if(!TextUtils.isEmpty(mDownloadInfo.dstlink)){
												// Download-start pings run on this background thread
												// before the download is queued.
												sendDownloadUrils(mLaunchInfo.download_start_notice_urls, "befor");
												long currentTime = System.currentTimeMillis();
												// The current millisecond count followed by .apk,
												// passed to the downloader as two of its arguments.
												String apkFileName = String.valueOf(currentTime + ".apk");
												ApkDownloader downloader = new ApkDownloader(mActivity.getApplicationContext());
												downloader.setListener(new IApkListener() {
													
													@Override
													public void onInstalledCompleted(String packName, Object obj) {
														Log.d("ApkDownloader", packName+"<--onInstalledCompleted-->"+obj);
														// Install pings fire only for the package name read
														// from the downloaded archive; before that the name
														// is empty and matches nothing.
														if(mDownloadedPackageName.equals(packName)){
															sendInstallUrils();
														}
													}
													
													@Override
													public void onDownloadCompleted(String fileName, Object obj) {
														Log.d("ApkDownloader", fileName+"<--onDownloadCompleted-->"+obj);
														new Thread(new Runnable() {
															
															@Override
															public void run() {
																sendDownloadUrils(mLaunchInfo.download_notice_urls, "after");
															}
														}).start();
														// Reads the package name out of the downloaded APK
														// so the install callback can match it.
														PackageInfo pInfo = mActivity.getPackageManager().getPackageArchiveInfo(fileName, PackageManager.GET_ACTIVITIES);
														if (pInfo != null) {
															mDownloadedPackageName = pInfo.packageName;
														}
													}
												});
												downloader.startDownload(mActivity, mDownloadInfo.dstlink, apkFileName, apkFileName, mLaunchInfo.title);
											}
										}
									}
								}
								
								// URLs from index 1 on are plain click pings, sent after the
								// download-link request.
								for(int i=1;i<urls.length;i++){
									link = urls[i].substring(1, urls[i].length()-1);
									HttpUtil.doGet(link, "downloadclick "+i);
									Log.e("xuww", link+"***downloadclick***"+i);
								}
								Log.e("xuuf", "*************");
								Log.e("xuuf", "dstlink****"+mDownloadInfo.dstlink);
							}catch (Exception e) {
							}
						}
					}
				}
			}).start();
		}
	}
	
	@SuppressLint("NewApi")
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						// Raw screen coordinates are stored in mLaunchInfo for the coordinate JSON
						// used in click links.
						mLaunchInfo.down_x = (int)event.getRawX();
						mLaunchInfo.down_y = (int)event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						mLaunchInfo.up_x = (int)event.getRawX();
						mLaunchInfo.up_y = (int)event.getRawY();
						sendClickUrils();
						if(mLaunchInfo.click_position == 1){
							// Download ads are handled entirely in sendClickUrils, so no viewer is
							// opened.
							if(mLaunchInfo.ac_type == 4){
								return true;
							}
							try{
								JSONObject object = new JSONObject();
								object.put("down_x",""+mLaunchInfo.down_x);
								object.put("down_y",""+mLaunchInfo.down_y);
								object.put("up_x",""+mLaunchInfo.up_x);
								object.put("up_y",""+mLaunchInfo.up_y);
								// For click_position 1 the coordinate JSON is appended to
								// click_url; any other position opens click_url unchanged.
								String link = mLaunchInfo.click_url + object.toString();
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(link));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mActivity.startActivity(intent);
							}catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(mLaunchInfo.click_url));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mActivity.startActivity(intent);
						}
						break;
					}
					return true;
				}
			};
			
			/**
			 * Filled from the downloaded archive in onDownloadCompleted.
			 */
			private String mDownloadedPackageName = "";
			
			/**
			 * Runs on the caller's thread and blocks on each GET; clickid from the download-link
			 * reply is appended to the first URL only.
			 */
			private void sendDownloadUrils(String urlString,String msg){//只有click_position == 1 
				if(!TextUtils.isEmpty(urlString)&&mDownloadInfo!=null&&!TextUtils.isEmpty(mDownloadInfo.clickid)){
					String[] urls = splitString(urlString);
					Log.e("xuff", "download "+msg+":"+urls[0].substring(1, urls[0].length()-1)+mDownloadInfo.clickid+"======"+urls.length);
					String link;
					for(int i = 0; i<urls.length;i++){
						link = urls[i].substring(1, urls[i].length()-1);
						Log.e("xww", "link:"+link);
						if(i==0){
							link+=mDownloadInfo.clickid;
						}
						HttpUtil.doGet(link, "download "+msg+"***"+i);
						Log.e("xuww", link+"***download "+msg+"***"+i);
					}
				}
			}
			
			/**
			 * Sends install pings on a new thread, appending clickid to the first URL only.
			 */
			private void sendInstallUrils(){
				if(!TextUtils.isEmpty(mLaunchInfo.install_notice_urls)){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							String[] urls = splitString(mLaunchInfo.install_notice_urls);
							String link ;
							String clickid = mDownloadInfo.clickid;
							Log.e("xuff","install==="+urls[0].substring(1, urls[0].length()-1)+clickid);
							for(int i = 0;i<urls.length;i++){
								link = urls[i].substring(1, urls[i].length()-1);
								if(i==0){
									link+=mDownloadInfo.clickid;
								}
								HttpUtil.doGet(link, "install***"+i);
								Log.e("xuww", link+"***install***"+i);
							}
						}
					}).start();
				}
			}
			
			/**
			 * Takes the text between the first '[' and the first ']' and splits it on commas; for
			 * ["u1","u2"], begin is 0 and end is 10, so content is "u1","u2" and the parts keep
			 * their quotes.
			 */
			private String[] splitString(String s){
				int beginIndex = s.indexOf('[');
				int endIndex = s.indexOf(']');
				String content = s.substring(beginIndex+1, endIndex-beginIndex);
				String[] urls = content.split(",");
				return urls;
			}
}
