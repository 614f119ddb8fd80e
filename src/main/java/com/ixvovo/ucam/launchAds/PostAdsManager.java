/*
 * Fetches launch ad data by sending a JSON description of the device and app to an ad endpoint in
 * a POST request, then parsing the reply. getAdsLaunchResponse drives the flow: httpConnectionPost
 * builds the body through getJsonStringFromContextInfo, writes it, and reads the whole response as
 * text, which AdsLaunchConfig then turns into an AdsLaunchInfo. A network failure yields null, so
 * callers must treat null as no ad. The call blocks on network I/O, so it has to run off the main
 * thread.
 */
package com.ixvovo.ucam.launchAds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.net.HostSetting;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAdsManager {

	/**
	 * Base endpoint, passed through HostSetting.url before each request rather than used directly.
	 */
	private static final String HOST = "http://203.0.113.10:18080/yd3/mApiView";
	/**
	 * Used only to read device and app details for the request body.
	 */
	Context mContext;
	 
	public PostAdsManager(Context context){
		mContext = context;
	}
	
	/**
	 * 获取开屏广告数据
	 * @return
	 */
	public AdsLaunchInfo getAdsLaunchResponse(){
		AdsLaunchConfig config;
		AdsLaunchInfo info = null;
		
		// Null on any exception, or an empty string when the server sends no body;
		// TextUtils.isEmpty covers both, so info stays null.
		String resp = httpConnectionPost();
		Log.e("xuu","****************");
		Log.e("xuu","resp:"+resp);
		if(!TextUtils.isEmpty(resp)){
			config = new AdsLaunchConfig(resp);
			info = config.getLaunchInfo();
		}
		return info;
	}
	
	@SuppressLint("NewApi")
	private String httpConnectionPost(){
		HttpURLConnection conn = null;
		StringBuilder result = new StringBuilder();
		OutputStream os = null;
		OutputStreamWriter writer = null;
		InputStream is = null;
		InputStreamReader reader = null;
		
		try {
			URL url = new URL(HostSetting.url(HOST));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
			conn.setRequestProperty("Content-Type", "application/json");
			
			conn.connect();

			//写入提交数据
			os = conn.getOutputStream();//得到输出流
			writer = new OutputStreamWriter(os);
			// The body is rebuilt on every call, so device details are read fresh each time; the
			// slot id is fixed here.
			writer.write(getJsonStringFromContextInfo("AD_SLOT_ID_PLACEHOLDER"));
			writer.flush();
			//读取返回数据
			is = conn.getInputStream();
			reader = new InputStreamReader(is);
			char[] buff = new char[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop, and only the chars actually
			// read are appended.
			while((len = reader.read(buff))>0){
				result.append(buff, 0, len);
			}
		} catch (Exception e) {
			// The finally block still runs, closing the streams and disconnecting before null is
			// returned.
			return null;
		}finally{
			// Readers and writers are closed before the streams they wrap.
			HttpUtil.closeSilently(reader);
			HttpUtil.closeSilently(is);
			HttpUtil.closeSilently(writer);
			HttpUtil.closeSilently(os);
			//断开连接
			if(conn!=null){
				conn.disconnect();
			}
		}
		
		return result.toString();
	}
	
	/**
	 * 获取发送的json数据
	 * @param mid 广告位id
	 * @return
	 */
	private String getJsonStringFromContextInfo(String mid){
	    new Long(System.currentTimeMillis()/1000).intValue();
		String uid = ManifestUtil.getDeviceId(mContext); 
		// If a put throws JSONException, the fields added before it stay in the object, and that
		// partial object is still sent.
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("version:", ManifestUtil.getVersionCode(mContext));//版本
			jsonObject.put("c_type", 1);
			jsonObject.put("mid", mid);//广告位id
			jsonObject.put("uid", uid);//设备id
			jsonObject.put("os", "ANDROID");
			jsonObject.put("mac", ManifestUtil.getLocalMacAddress(mContext));
			jsonObject.put("osv", android.os.Build.VERSION.RELEASE);
			jsonObject.put("make", android.os.Build.MANUFACTURER);
			jsonObject.put("brand", android.os.Build.BRAND);
			jsonObject.put("model", android.os.Build.MODEL);
			jsonObject.put("devicetype", "0");
			jsonObject.put("imei", ManifestUtil.getIMei(mContext));
			jsonObject.put("androidid", ManifestUtil.getDeviceId(mContext));
			jsonObject.put("width", AppConfig.getInstance().mScreenW);
			jsonObject.put("height", AppConfig.getInstance().mScreenH);
			jsonObject.put("orientation", "1");//横竖屏，横屏:0，竖屏:1
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("xuu", "json:"+jsonObject.toString());
		return jsonObject.toString();
	}



}
